/*
 * Base activity for checkout that drives a payment through several screens and services.
 * startPayment asks CreditCardService whether the user has a card. If so it pays at once; if not
 * it opens CreditCardAddActivity and pays when that returns OK. Paying posts the cart to
 * PaymentsService and shows a success or error dialog. openTPV launches TPVActivity with the cart
 * total and transaction ids, and its result triggers a ticket refresh and the success dialog.
 * mLoadingLayout, mUser and mItems are never assigned here, so a subclass must set them before
 * startPayment.
 */
package com.valtalor.arca.app.payments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.android.volley.VolleyError;
import com.valtalor.arca.R;
import com.valtalor.arca.models.CreditCard;
import com.valtalor.arca.models.ProductTransaction;
import com.valtalor.arca.models.ShoppingCartItem;
import com.valtalor.arca.models.TicketLocal;
import com.valtalor.arca.models.User;
import com.valtalor.arca.models.WSError;
import com.valtalor.arca.services.CreditCardService;
import com.valtalor.arca.services.PaymentsService;
import com.valtalor.arca.services.TicketsService;

import java.util.List;

public class PaymentActivity extends AppCompatActivity {

    // Requests
    private final int REQUEST_TPV = 9990;
    /**
     * Each screen is launched with its own request code, so onActivityResult can tell which one is
     * answering.
     */
    private final int REQUEST_CREDIT_CARD = 9999;
    private final int REQUEST_CREDIT_CARD_SAVE = 9998;

    // Flags
    protected boolean mDemoHasCard = false;
    /**
     * mHasCard is passed unchanged to PaymentsService.pay, and nothing in this class sets it to
     * true.
     */
    protected boolean mHasCard = false;
    protected boolean mSaveCard = false;

    // UI Members
    protected View mLoadingLayout;

    // Member Data
    protected User mUser;
    protected String mCardToken;
    protected List<ShoppingCartItem> mItems;
    protected List<ProductTransaction> mTransactions;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState,
                         @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        // mCardToken starts null and is sent as-is as the card token in makePayment.
        mCardToken = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Select or add new credit card
        if(requestCode == REQUEST_CREDIT_CARD){
            if(resultCode == RESULT_OK ){
                // The default of true means a missing extra counts as saved. Only an explicit
                // false stores the returned id and token through setPTPVInfo before paying. data
                // must be non-null whenever the result is RESULT_OK.
                if(data.getBooleanExtra("saved", true) == false){
                    PaymentsService.setPTPVInfo(data.getStringExtra("id"), data.getStringExtra("token"));
                }
                makePayment();
            }
        } else if (requestCode == REQUEST_CREDIT_CARD_SAVE){
            if(resultCode == RESULT_OK ){
                // mSaveCard is later sent to TPVActivity as its "save" extra, and it defaults to
                // false when the extra is missing.
                mSaveCard = data.getBooleanExtra("save", false);
                makePayment();

            }
        } else if (requestCode == REQUEST_TPV) { // TPV activity
            // RESULT_OK refreshes local tickets and shows success, and RESULT_CANCELED does
            // nothing. Any other code shows the error dialog.
            if (resultCode == RESULT_OK) {
                updateLocalTickets();
                makePaymentSuccess();
            } else if (resultCode != RESULT_CANCELED) {
                makePaymentError();
            }
        }
    }

    // ------------------------------------------------------------------------------------
    // --------------------------------------- METHODS ------------------------------------
    // ------------------------------------------------------------------------------------
    protected void startPayment()   {
        mLoadingLayout.setVisibility(View.VISIBLE);

        // The loading layout is hidden before branching. Any non-null card goes straight to
        // payment, and a null card opens card selection, whatever error objects came back.
        CreditCardService.checkCreditCard(mUser.id, mUser.phone, new CreditCardService.ResponseCreditCardListener() {
            @Override
            public void onResponse(CreditCard creditCard, WSError wsError, VolleyError volleyError) {
                mLoadingLayout.setVisibility(View.GONE);
                if(creditCard != null ){
                    makePayment();
                } else {
                    selectCreditCard();
                }
            }
        });
    }

    private void selectCreditCard(){
        // The total is the sum of amount times product price over the cart. For example, 2 at 3.5
        // plus 1 at 4.0 gives 11.0.
        double total = 0;
        double price;
        for (ShoppingCartItem item: mItems){
            price = item.product.price;
            total += item.amount * price;
        }
        startActivityForResult(
                new Intent(this, CreditCardAddActivity.class)
                        .putExtra("payMode", true)
                        .putExtra("total", total),
                REQUEST_CREDIT_CARD
        );
    }

    private void askForCreditCardSave(){
        double total = 0;
        double price;
        for (ShoppingCartItem item: mItems){
            price = item.product.price;
            total += item.amount * price;
        }
        // Reset before asking, so a cancelled choice leaves the card unsaved.
        mSaveCard = false;
        startActivityForResult(
                new Intent(this, CreditCardSaveActivity.class)
                        .putExtra("payMode", true)
                        .putExtra("total", total),
                REQUEST_CREDIT_CARD_SAVE
        );
    }

    protected void makePayment(){
        mLoadingLayout.setVisibility(View.VISIBLE);
        // A non-null transaction list counts as success and is kept for openTPV. A null list shows
        // the error dialog, whichever error object is set.
        PaymentsService.pay(mUser.id, mUser.token, mUser.username, mCardToken, mItems
                , mHasCard, new PaymentsService.ResponsePaymentListener() {
                    @Override
                    public void onResponse(List<ProductTransaction> transactions
                            , WSError wsError, VolleyError volleyError) {
                        mLoadingLayout.setVisibility(View.GONE);
                        if(transactions != null){
                            mTransactions = transactions;
                            makePaymentSuccess();
                        } else {
                            makePaymentError();
                        }
                    }
                });
    }

    protected void makePaymentSuccess() {
        // The dialog cannot be cancelled, so the only way out is its button. That button empties
        // mItems in place, sets RESULT_OK and closes the activity.
        new AlertDialog.Builder(this)
                .setTitle("Compra realizada")
                .setMessage("Compra realizada correctamente")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mItems.clear();

                        // Close itself
                        setResult(RESULT_OK);
                        PaymentActivity.this.finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    protected void makePaymentError() {
        // The button has no listener, so it only dismisses the dialog. The activity stays open and
        // the cart is untouched, so the user can try again.
        new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage(R.string.common_error_payment)
                .setPositiveButton(R.string.common_ok, null)
                .show();
    }

    // ----------------------------------------------------------------------------------------
    // ------------------------------------------- TPV ----------------------------------------
    // ----------------------------------------------------------------------------------------


    protected void openTPV(){
        double total = 0;
        double price;
        for (ShoppingCartItem item: mItems){
            price = item.product.price;
            total += item.amount * price;
        }
        // The data extra is the user id followed by each transaction id, separated by commas. For
        // example, user 7 with transactions 11 and 12 gives "7,11,12", and with no transactions it
        // is just "7".
        StringBuilder extra = new StringBuilder();
        extra.append(mUser.id);
        if(mTransactions != null){
            for (ProductTransaction productTransaction : mTransactions) {
                extra.append(",").append(productTransaction.transaction_id);
            }
        }
        startActivityForResult(
                new Intent(this, TPVActivity.class)
                        .putExtra("amount", total)
                        .putExtra("save", mSaveCard)
                        .putExtra("data", extra.toString())
                , REQUEST_TPV);
    }




    protected void updateLocalTickets(){
        // Requests the user's local tickets using the stored id and token.
        TicketsService.getLocals(mUser.id, mUser.token, new TicketsService.ResponseLocalsListener() {
            @Override
            public void onResponse(List<TicketLocal> tickets, WSError wsError, VolleyError volleyError) {

            }
        });
    }
}
