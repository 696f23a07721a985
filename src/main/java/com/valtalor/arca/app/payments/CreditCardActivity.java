/*
 * Collects a card holder's name, card number, expiry and CVC, and either returns a Stripe card
 * token to the caller or saves the card through CreditCardService first. Text watchers on the
 * number and expiry fields insert and remove separators as the user types, and every edit of any
 * field runs checkCard. checkCard rebuilds mCard from the fields and shows the submit button only
 * when the card passes validation. Pressing submit runs saveData, which tokenizes the last mCard
 * and then sets RESULT_OK and closes. It saves the card only when the screen was opened from the
 * profile or the save switch is on.
 */
package com.valtalor.arca.app.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.valtalor.arca.R;
import com.valtalor.arca.config.Constants;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.models.CreditCard;
import com.valtalor.arca.models.User;
import com.valtalor.arca.models.WSError;
import com.valtalor.arca.services.CreditCardService;
import com.valtalor.arca.util.StringUtil;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import org.json.JSONObject;

public class CreditCardActivity extends AppCompatActivity {

    @BindView(R.id.btnBack) View mBackView;

    @BindView(R.id.txtName) EditText mNameView;
    @BindView(R.id.txtCreditCard) EditText mCreditCardNumberView;
    @BindView(R.id.txtCreditCardExpiration) EditText mCreditCardExpirationView;
    @BindView(R.id.txtCreditCardCVC) EditText mCreditCardCVCView;
    @BindView(R.id.layoutSave) View mSaveLayout;
    @BindView(R.id.swtSave) Switch mSaveView;
    @BindView(R.id.layoutSubmit) View mSubmitLayout;
    @BindView(R.id.btnSubmit) TextView mSubmitView;
    /**
     * Shown while the token and save requests run; every failure path hides it again so the form
     * can be used for a retry.
     */
    @BindView(R.id.layoutLoading) View mLoadingLayout;

    /**
     * Token from the last successful createToken, read inside the save callback.
     */
    private Token mToken;
    /**
     * Card passed in the "credit_card" extra as JSON; its id (0 when absent) goes to
     * saveCreditCard, and the server response replaces it on success.
     */
    private CreditCard mCreditCard;

    /**
     * Amount from the "total" extra; only a value above zero changes the submit button text.
     */
    private double mTotal;

    /**
     * When true the save switch is hidden and the card is always saved.
     */
    private boolean mFromProfile;
    private User mUser;
    /**
     * Rebuilt by checkCard on each edit where every field has its full length; saveData tokenizes
     * whatever it holds.
     */
    private Card mCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card);
        // Views must be bound before initData writes the name field, and showData reads the flags
        // initData sets.
        initViews();
        initData(getIntent());
        showData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void initViews() {
        ButterKnife.bind(this);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mCreditCardNumberView.addTextChangedListener(new TextWatcher() {
            // Text before the edit; comparing its length with the new text tells typing from
            // deleting.
            String prevValue;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                prevValue = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                String value = editable.toString();
                if (value.length() > prevValue.length()) {
                    // Lengths 4, 9 and 14 fall right after a group of four digits, so a full
                    // number reads "1234 5678 9012 3456".
                    if (value.length() == 4 || value.length() == 9 || value.length() == 14)  {
                        // setText runs this watcher again: with prevValue "1234" and value "1234 "
                        // the length is 5 but the last char is a space, so no branch fires and
                        // only checkCard runs.
                        mCreditCardNumberView.setText(editable.toString() + " ");
                        // setText leaves the caret away from the end, so it is moved back to the
                        // end in a posted runnable after the rewrite.
                        mCreditCardNumberView.post(new Runnable() {
                            @Override
                            public void run() {
                                mCreditCardNumberView.setSelection(mCreditCardNumberView.getText().length());
                            }
                        });
                    } else if ((value.length() == 5 || value.length() == 10 || value.length() == 15)
                            && value.charAt(value.length() - 1) != ' ') {
                        // A digit typed where an erased separator was gets the separator back in
                        // front of it: "12345" becomes "1234 5".
                        mCreditCardNumberView.setText(value.substring(0, value.length() - 1) + " " + value.substring(value.length() - 1));
                        mCreditCardNumberView.post(new Runnable() {
                            @Override
                            public void run() {
                                mCreditCardNumberView.setSelection(mCreditCardNumberView.getText().length());
                            }
                        });
                    } else if (value.length() == 19) {
                        mCreditCardExpirationView.requestFocus();
                    }
                } else {
                    // Deleting the "5" from "1234 5" leaves "1234 "; trimming gives "1234", so one
                    // backspace removes the digit and its separator, and the re-entered pass
                    // changes nothing.
                    if (value.length() != value.trim().length()) {
                        mCreditCardNumberView.setText(value.trim());
                        mCreditCardNumberView.post(new Runnable() {
                            @Override
                            public void run() {
                                mCreditCardNumberView.setSelection(mCreditCardNumberView.getText().length());
                            }
                        });

                    }
                }
                checkCard();
            }
        });
        mCreditCardExpirationView.addTextChangedListener(new TextWatcher() {
            String prevValue;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                prevValue = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                String value = editable.toString();
                if (value.length() > prevValue.length()) {
                    // Two month digits get the slash appended: "12" becomes "12/", and the
                    // re-entered pass at length 3 matches no branch.
                    if (value.length() == 2) {
                        mCreditCardExpirationView.setText(value + "/");
                        mCreditCardExpirationView.post(new Runnable() {
                            @Override
                            public void run() {
                                mCreditCardExpirationView.setSelection(mCreditCardExpirationView.getText().length());
                            }
                        });
                    } else if (value.length() == 5) {
                        mCreditCardCVCView.requestFocus();
                    }
                } else {
                    // Deleting the first year digit from "12/2" leaves "12/", which is cut to "12"
                    // so the slash goes with it.
                    if (value.length() == 3) {
                        mCreditCardExpirationView.setText(value.substring(0, 2));
                        mCreditCardExpirationView.post(new Runnable() {
                            @Override
                            public void run() {
                                mCreditCardExpirationView.setSelection(mCreditCardExpirationView.getText().length());
                            }
                        });
                    }
                }
                checkCard();
            }
        });
        // CVC and name edits only run checkCard again.
        TextWatcher checkCardWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkCard();
            }
        };
        mCreditCardCVCView.addTextChangedListener(checkCardWatcher);
        mNameView.addTextChangedListener(checkCardWatcher);
        mSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveData();
            }
        });
    }

    private void initData(Intent intent) {
        // An exception stops the remaining reads and leaves those fields at their defaults; it is
        // only printed.
        try {
            mUser = Preferences.getUser();
            mFromProfile = intent.getBooleanExtra("from_profile", false);
            mTotal = intent.getDoubleExtra("total", 0);
            if (intent.hasExtra("credit_card") && intent.getStringExtra("credit_card") != null) {
                mCreditCard = new CreditCard(new JSONObject(intent.getStringExtra("credit_card")));
                mNameView.setText(mCreditCard.name);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void showData() {
        // The save switch is offered only at checkout, because from the profile the card is always
        // saved.
        mSaveLayout.setVisibility(mFromProfile? View.GONE: View.VISIBLE);
        if (mTotal > 0)
            mSubmitView.setText(getResources().getString(R.string.shopping_cart_btn_pay) + " - " + StringUtil.formatDecimal(mTotal) + "\u20ac");
    }

    /**
     * Shows the submit button only when every field is complete and Stripe's validateCard accepts
     * the card. Runs after each edit of name, number, expiry or CVC.
     */
    private void checkCard() {
        try {
            if (mNameView.getText().length() > 0
                    && mCreditCardNumberView.getText().length() == 19
                    && mCreditCardExpirationView.getText().length() == 5
                    && mCreditCardCVCView.getText().length() >= 3) {
                // Stripping the three spaces leaves the 16 digits Stripe expects.
                String number = mCreditCardNumberView.getText().toString().replace(" ", "");
                int month = Integer.parseInt(mCreditCardExpirationView.getText().toString().split("/")[0]);
                // The two-digit year is taken as 20YY: "12/25" gives month 12 and year 2025; text
                // without a slash throws here and is caught below.
                int year = Integer.parseInt(mCreditCardExpirationView.getText().toString().split("/")[1]) + 2000;
                String CVC = mCreditCardCVCView.getText().toString();
                mCard = new Card(number, month, year, CVC);
                if (mCard.validateCard()) {
                    mSubmitLayout.setVisibility(View.VISIBLE);
                } else {
                    mSubmitLayout.setVisibility(View.GONE);
                }
            } else {
                mSubmitLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // A parse failure hides the submit button, so the last mCard is not sent.
            mSubmitLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Reached only from the submit button, which checkCard shows only after mCard passed
     * validation.
     */
    private void saveData() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        Stripe stripe = new Stripe(this, Constants.STRIPE_KEY);
        stripe.createToken(mCard, new TokenCallback() {
            @Override
            public void onSuccess(Token token) {
                mToken = token;
                // The card is saved when opened from the profile or when the user turned the save
                // switch on; otherwise only the token is returned.
                if (mFromProfile || mSaveView.isChecked()) {
                    // For the 16-digit number, characters 12 to 15 are its last four digits, and
                    // the type is 4 when the first digit is '4' and 5 otherwise.
                    CreditCardService.saveCreditCard(
                            mUser.id,
                            mUser.phone,
                            mUser.username,
                            mCard.getNumber().substring(12, 16),
                            mCard.getNumber().charAt(0) == '4'? 4: 5,
                            mNameView.getText().toString(),
                            mToken.getId(),
                            mCreditCard == null? 0L: mCreditCard.id,
                            new CreditCardService.ResponseCreditCardListener() {
                                @Override
                                public void onResponse(CreditCard response, WSError wsError, VolleyError error) {
                                    // The response is filled with the details known on the device,
                                    // kept as mCreditCard, and the activity closes with RESULT_OK.
                                    if (response != null) {
                                        response.name = mNameView.getText().toString();
                                        response.cvc = mCard.getCVC();
                                        response.expiration = mCreditCardExpirationView.getText().toString();
                                        response.number = mCard.getNumber().substring(12, 16);
                                        response.token = mToken.getId();
                                        response.type = mCard.getNumber().charAt(0) == '4'? "4": "5";
                                        mCreditCard = response;
                                        setResult(Activity.RESULT_OK, new Intent().putExtra("token", ""));
                                        finish();
                                    } else {
                                        // A save failure keeps the form open with a message; the
                                        // token already created is not reused.
                                        mLoadingLayout.setVisibility(View.GONE);
                                        Toast.makeText(CreditCardActivity.this, R.string.credit_card_error_save_card, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                    );
                } else {
                    // Without saving, the caller gets the Stripe token id in the "token" extra.
                    setResult(Activity.RESULT_OK, new Intent().putExtra("token", token.getId()));
                    finish();
                }
            }

            @Override
            public void onError(Exception error) {
                // Stripe could not tokenize the card, so the form stays open with the verify error
                // message.
                error.printStackTrace();
                mLoadingLayout.setVisibility(View.GONE);
                Toast.makeText(CreditCardActivity.this, R.string.credit_card_error_verify_card, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
