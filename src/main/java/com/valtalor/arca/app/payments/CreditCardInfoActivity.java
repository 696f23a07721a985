/*
 * Shows a saved card with masked details and its brand icon, and offers edit and delete. The card
 * arrives as JSON in the "card" extra, and the user is loaded from Preferences. Editing opens
 * CreditCardAddActivity in edit mode, and whatever that screen returns closes this one, passing
 * RESULT_OK back up when it was given. Deleting calls CreditCardService and closes with RESULT_OK
 * once it answers.
 */
package com.valtalor.arca.app.payments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalor.arca.R;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.models.CreditCard;
import com.valtalor.arca.models.User;
import com.valtalor.arca.services.BaseService;
import com.valtalor.arca.services.CreditCardService;

import org.json.JSONObject;

public class CreditCardInfoActivity extends AppCompatActivity {

    // ----------------------------------------------------------------------------------------
    // -------------------------------------------- MEMBERS -----------------------------------
    // ----------------------------------------------------------------------------------------
    // UI
    @BindView(R.id.btnBack) View mBackView;
    @BindView(R.id.txtNumber)
    TextView mNumberView;
    @BindView(R.id.imgCardVisa) View mBrandVisaView;
    @BindView(R.id.imgCardMastercard) View mBrandMastercardView;
    @BindView(R.id.imgCardAmex) View mBrandAmexView;
    @BindView(R.id.txtDate) TextView mDateView;
    @BindView(R.id.txtCVV) TextView mCVVView;
    @BindView(R.id.txtName) TextView mNameView;

    @BindView(R.id.layoutLoading) View mLoadingView;
    @BindView(R.id.btnEdit) TextView mEditView;
    @BindView(R.id.btnDelete) TextView mDeleteView;


    // Data
    private User mUser;
    private CreditCard mCard;

    // ----------------------------------------------------------------------------------------
    // ---------------------------------------- ACTIVITY METHODS ------------------------------
    // ----------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card_info);

        initViews();
        // initData must come before showData, which reads mCard with no null check. The "card"
        // extra therefore has to hold JSON that CreditCard can parse.
        initData(getIntent());
        showData();
    }

    /**
     * Only editCard launches anything from here, so requestCode is not checked. Any result closes
     * this screen, but only RESULT_OK is passed on, so cancelling the edit also closes the info
     * screen without setting a result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            setResult(RESULT_OK);
        }

        // Close activity
        finish();
    }

    // ----------------------------------------------------------------------------------------
    // ---------------------------------------- INITIALIZE ------------------------------------
    // ----------------------------------------------------------------------------------------

    private void initViews(){
        ButterKnife.bind(this);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreditCardInfoActivity.this.finish();
            }
        });
        mEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCard();
            }
        });
        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCard();
            }
        });
    }

    /**
     * Parse or lookup failures are only printed. If the card parse throws, mUser is also left
     * unset, because it is assigned after the card.
     */
    private void initData(Intent intent){
        try {
            mCard = new CreditCard(new JSONObject(intent.getStringExtra("card")));
            mUser = Preferences.getUser();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showData(){
        // Only mCard.number is shown in clear text, after a fixed masked prefix. For example,
        // "1234" is shown as "XXXX XXXX XXXX 1234".
        mNumberView.setText("XXXX XXXX XXXX " + mCard.number);
        // Date and CVV always show fixed placeholders and are never read from the card.
        mDateView.setText("XX/XX");
        mCVVView.setText("XXX");
        mNameView.setText(mCard.name);

        // All three brand views are hidden first, so at most one of them ends up visible.
        mBrandVisaView.setVisibility(View.GONE);
        mBrandMastercardView.setVisibility(View.GONE);
        mBrandAmexView.setVisibility(View.GONE);

        // type must be non-empty. Its first one or two characters choose the view: "4" gives
        // mBrandVisaView, "51" to "55" give mBrandMastercardView, and "34" or "37" give
        // mBrandAmexView. Anything else, such as "56" or "36", leaves all three hidden.
        if(mCard.type.charAt(0) == '4'){
            mBrandVisaView.setVisibility(View.VISIBLE);
        } else if(mCard.type.charAt(0) == '5'){
            // The length check keeps charAt(1) in range for a one-character type such as "5".
            if(mCard.type.length() > 1
                    && (mCard.type.charAt(1) == '1'
                    || mCard.type.charAt(1) == '2'
                    || mCard.type.charAt(1) == '3'
                    || mCard.type.charAt(1) == '4'
                    || mCard.type.charAt(1) == '5'
            )){
                mBrandMastercardView.setVisibility(View.VISIBLE);
            }
        } else if(mCard.type.charAt(0) == '3'){
            if(mCard.type.length() > 1 &&
                    (mCard.type.charAt(1) == '4' || mCard.type.charAt(1) == '7')){
                mBrandAmexView.setVisibility(View.VISIBLE);
            }
        }
    }

    // ----------------------------------------------------------------------------------------
    // ------------------------------------------ ACTIONS -------------------------------------
    // ----------------------------------------------------------------------------------------

    private void editCard(){
        // The card is serialized back to JSON under the same "card" key. Request code 0 brings the
        // answer back to onActivityResult. If toJs throws, the error is only printed and nothing
        // opens.
        try {
            startActivityForResult(new Intent(this, CreditCardAddActivity.class)
                    .putExtra("editMode", true)
                    .putExtra("card", mCard.toJs().toString()), 0);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void deleteCard(){
        // As in the callback below, success is ignored. The loading view is hidden, RESULT_OK is
        // set and the screen finishes whatever the service reports.
        mLoadingView.setVisibility(View.VISIBLE);
        CreditCardService.deleteCreditCard(mUser.id, mUser.phone, mCard.id
                , new BaseService.SimpleResponseListener() {
                    @Override
                    public void onResponse(boolean success) {
                        mLoadingView.setVisibility(View.GONE);
                        CreditCardInfoActivity.this.setResult(RESULT_OK);
                        CreditCardInfoActivity.this.finish();
                    }
                });
    }


}
