/*
 * Runs a single card purchase through the PayTPV SDK with no form of its own. onCreate shows a
 * centred spinner, reads the amount and order data from the intent, and starts the purchase at
 * once. Each SDK callback sets the activity result and finishes, so the caller learns the outcome
 * only through onActivityResult.
 */
package com.valtalor.arca.app.payments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.paytpv.androidsdk.Interfaces.PTPVCallbacks;
import com.paytpv.androidsdk.Model.Basic.PTPVConfiguration;
import com.paytpv.androidsdk.Model.Basic.PTPVError;
import com.paytpv.androidsdk.Model.Basic.PTPVPurchaseDetails;
import com.paytpv.androidsdk.Model.PTPVRequests.Purchase.PTPVExecutePurchase;
import com.paytpv.androidsdk.PTPVApiClient;

/**
 * Pays "amount" for the order in "data" ("userId,txId,...") at PayTPV. Returns RESULT_OK when paid,
 * RESULT_FIRST_USER on a gateway error; back returns RESULT_CANCELED.
 */
public class TPVActivity extends AppCompatActivity {

    // Data
    private double mAmount;
    /**
     * Passed unchanged as the purchase details' third argument.
     */
    private String mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        initData(getIntent());
        pay();
    }

    private void initViews() {
        // Loading view only
        FrameLayout layout = new FrameLayout(this);
        // No layout resource is used, and the centred spinner is the only content.
        layout.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(layout);
    }

    private void initData(Intent intent) {
        // A missing amount defaults to 0 and is sent as "0" cents.
        mAmount = intent.getDoubleExtra("amount", 0);
        mData = intent.getStringExtra("data");
    }

    /**
     * Configures the shared client, then submits the purchase. Math.round matters rather than a
     * cast: 19.99 * 100 is 1998.999... in double arithmetic, which rounds to 1999 but would
     * truncate to 1998.
     */
    private void pay() {
        // Given the application context, so the shared client does not keep this activity alive.
        PTPVApiClient client = PTPVApiClient.getInstance(getApplicationContext());
        client.setConfiguration(new PTPVConfiguration.PTPVConfigurationBuilder(
                "YOUR_MERCHANT_CODE",
                "YOUR_TERMINAL",
                "YOUR_PASSWORD")
                .setJetId("YOUR_JET_ID").build());

        // The amount goes in cents, e.g. 12.5 becomes "1250".
        PTPVPurchaseDetails details = new PTPVPurchaseDetails(
                String.valueOf(Math.round(mAmount * 100)), "EUR", mData);

        client.executePurchase(details, new PTPVCallbacks.ExecutePurchaseResponse() {
            @Override
            public void returnExecutePurchaseResponse(PTPVExecutePurchase response) {
                // The response object is not inspected, and any success callback counts as paid.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void returnExecutePurchaseError(PTPVError error) {
                // RESULT_FIRST_USER keeps a gateway error apart from a back press, which leaves
                // RESULT_CANCELED.
                setResult(RESULT_FIRST_USER);
                finish();
            }
        });
    }
}
