/*
 * Asks whether to keep the card before paying the amount passed in, and hands the choice back to
 * the caller. initData reads "total" (0 when the extra is absent) and starts with saving off.
 * showData writes the formatted total into the pay button and syncs the two checkbox layouts.
 * Tapping a layout flips mSave, pay returns RESULT_OK with a "save" extra, and back finishes
 * without setting a result.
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
import com.valtalor.arca.util.StringUtil;

public class CreditCardSaveActivity extends AppCompatActivity {

    // -----------------------------------------------
    // ------------------ UI members -----------------
    // -----------------------------------------------
    @BindView(R.id.btnBack) View mBackView;
    @BindView(R.id.layoutUnchecked) View mUncheckedView;
    @BindView(R.id.layoutChecked) View mCheckedView;
    @BindView(R.id.btnPay) TextView mPayView;

    // Temp data
    private double mTotal;
    private boolean mSave;


    // -----------------------------------------------
    // ------------------ Activity -------------------
    // -----------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card_save);

        initViews();
        initData(getIntent());
        showData();
    }

    // -----------------------------------------------
    // ------------------ Initialize -----------------
    // -----------------------------------------------

    private void initViews(){
        ButterKnife.bind(this);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mUncheckedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each layout is visible only in its own state, so tapping the visible one flips
                // mSave and swaps which layout shows.
                mSave = true;
                updateCheckUI();
            }
        });
        mCheckedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSave = false;
                updateCheckUI();
            }
        });

        mPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit();
            }
        });
    }

    private void initData(Intent intent){
        mTotal = intent.getDoubleExtra("total", 0);
        mSave = false;
    }

    private void showData(){
        // The pay label's format string receives the total as formatted by
        // StringUtil.formatDecimal.
        mPayView.setText(getResources().getString(R.string.credit_card_save_btn_pay
                , StringUtil.formatDecimal(mTotal)));
        updateCheckUI();
    }

    // -----------------------------------------------
    // ----------------- Actions ---------------------
    // -----------------------------------------------

    private void updateCheckUI(){
        // Exactly one of the two layouts is visible at any time, chosen by mSave.
        mUncheckedView.setVisibility(mSave?View.GONE:View.VISIBLE);
        mCheckedView.setVisibility(mSave?View.VISIBLE:View.GONE);
    }

    private void exit() {
        // PaymentActivity reads this "save" boolean when the request comes back as
        // REQUEST_CREDIT_CARD_SAVE.
        setResult(RESULT_OK, new Intent().putExtra("save", mSave));
        finish();
    }
}
