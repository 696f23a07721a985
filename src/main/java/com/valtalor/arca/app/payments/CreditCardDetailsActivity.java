/*
 * Shows one saved credit card that arrives as JSON through the intent, or an empty state when none
 * could be read, and lets the user delete it. onCreate sets the layout, binds views and click
 * handlers in initViews, parses the card and loads the stored user in initData, and then picks
 * which layout to show in showData. Deleting sends the user's id and phone and the card id to
 * CreditCardService. Once the service answers, the activity returns RESULT_OK to its caller and
 * closes.
 */
package com.valtalor.arca.app.payments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalor.arca.R;
import com.valtalor.arca.app.home.HomeActivity;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.models.CreditCard;
import com.valtalor.arca.models.User;
import com.valtalor.arca.services.BaseService;
import com.valtalor.arca.services.CreditCardService;

import org.json.JSONObject;

public class CreditCardDetailsActivity extends AppCompatActivity {

    // ----------------------------------------------------------------------------------------
    // -------------------------------------------- MEMBERS -----------------------------------
    // ----------------------------------------------------------------------------------------

    // UI
    @BindView(R.id.btnBack) View mBackView;

    @BindView(R.id.txtTitle) TextView mTitleView;
    @BindView(R.id.layoutLoading) View mLoadingView;
    @BindView(R.id.layoutNoCreditCard) View mNoCreditCardLayout;
    @BindView(R.id.btnHome) View mHomeView;
    @BindView(R.id.layoutCreditCard) View mCreditCardLayout;
    @BindView(R.id.imgCreditCard) ImageView mCardImgView;
    @BindView(R.id.txtExpiration) TextView mExpirationView;
    @BindView(R.id.btnDelete) View mDeleteView;



    // Data
    private User mUser;
    private CreditCard mCreditCard;


    // ----------------------------------------------------------------------------------------
    // ---------------------------------------- ACTIVITY METHODS ------------------------------
    // ----------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initViews, because binding looks up every annotated view
        // by id inside it.
        setContentView(R.layout.activity_credit_card_details);
        // Views
        initViews();

        // initData has to run before showData, which reads mCreditCard to choose between the card
        // layout and the empty layout.
        initData(getIntent());
        showData();
    }

    // ----------------------------------------------------------------------------------------
    // ---------------------------------------- INITIALIZE ------------------------------------
    // ----------------------------------------------------------------------------------------

    private void initViews(){
        ButterKnife.bind(this);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreditCardDetailsActivity.this.finish();
            }
        });
        mHomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Together, these three flags start HomeActivity as the root of a fresh task and
                // drop this screen, and everything beneath it, from the back stack.
                CreditCardDetailsActivity.this.startActivity(new Intent(
                                CreditCardDetailsActivity.this, HomeActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                );

                CreditCardDetailsActivity.this.finish();
            }
        });
        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCreditCard();
            }
        });
    }

    /**
     * Reads the "credit_card" extra as a JSON string. Any failure, whether a missing extra, bad
     * JSON or a throwing CreditCard constructor, is only printed. In that case mCreditCard stays
     * null, and showData falls back to the empty "add" layout.
     */
    private void initData(Intent intent){
        try {
            mUser = Preferences.getUser();
            mCreditCard = new CreditCard(new JSONObject(intent.getStringExtra("credit_card")));

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showData(){
        // A null card shows the add title and the no-card layout, and hides the card layout.
        if(mCreditCard == null){
            mTitleView.setText(R.string.credit_card_details_title_add);
            mNoCreditCardLayout.setVisibility(View.VISIBLE);
            mCreditCardLayout.setVisibility(View.GONE);

        } else {
            mTitleView.setText(R.string.credit_card_details_title);
            mNoCreditCardLayout.setVisibility(View.GONE);
            mCreditCardLayout.setVisibility(View.VISIBLE);

            mCardImgView.setImageResource(mCreditCard.getIcon());
            // expiration needs at least four characters. Its two 2-character halves are swapped
            // around a slash, so "2512" is shown as "12/25".
            mExpirationView.setText(
                    mCreditCard.expiration.substring(2,4) + "/" + mCreditCard.expiration.substring(0,2));
        }

    }


    // ----------------------------------------------------------------------------------------
    // ----------------------------------------- API METHODS ----------------------------------
    // ----------------------------------------------------------------------------------------

    private void deleteCreditCard(){
        // The callback ignores the success flag. Either way the caller gets RESULT_OK and this
        // screen closes, which is why the loading view is never hidden again here.
        mLoadingView.setVisibility(View.VISIBLE);
        CreditCardService.deleteCreditCard(mUser.id, mUser.phone
                , mCreditCard.id, new BaseService.SimpleResponseListener() {
                    @Override
                    public void onResponse(boolean success) {
                        CreditCardDetailsActivity.this.setResult(RESULT_OK);
                        CreditCardDetailsActivity.this.finish();
                    }
                });
    }
}
