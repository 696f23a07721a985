/*
 * Runs a card entry screen with four fields drawn on a card graphic, which are reformatted and
 * checked as the user types. The card flips between an empty and a filled look when the number
 * field goes from empty to non-empty and back. Each field's watcher updates its own validity flag
 * and then calls checkCard, which moves the submit bar to its shown position only when all four
 * flags are set. Submitting sends number, expiry and CVV to the PayTPV SDK for a user id and
 * token. In pay mode with the save toggle off these go straight back to the caller; otherwise they
 * are stored through CreditCardService.
 */
package com.valtalor.arca.app.payments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.valtalor.arca.R;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.models.CreditCard;
import com.valtalor.arca.models.User;
import com.valtalor.arca.models.WSError;
import com.valtalor.arca.services.CreditCardService;
import com.valtalor.arca.util.CardUtil;
import com.valtalor.arca.util.Logs;
import com.valtalor.arca.util.StringUtil;
import com.paytpv.androidsdk.Interfaces.PTPVCallbacks;
import com.paytpv.androidsdk.Model.Basic.PTPVCard;
import com.paytpv.androidsdk.Model.Basic.PTPVConfiguration;
import com.paytpv.androidsdk.Model.Basic.PTPVError;
import com.paytpv.androidsdk.Model.PTPVRequests.User.PTPVAddUser;
import com.paytpv.androidsdk.PTPVApiClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Activity to add a new card
 * Receive if we have to save the card after payment or only store data
 */
public class CreditCardAddActivity extends AppCompatActivity {
    /**
     * Length in milliseconds of each half of the card flip. showEmptyCard and showFilledCard also
     * use it as the postDelayed delay, so the second half starts when the first one ends.
     */
    private final int ANIMATION_DURATION = 250;

    /**
     * Set from the "payMode" extra. It shows the save toggle and lets onPTPVCardCreated return the
     * token without storing it.
     */
    private boolean mPayMode;
    /**
     * Set from the "editMode" extra. Only then is mCard parsed and its id sent when saving.
     */
    private boolean mEditMode;
    /**
     * Toggled by the save row and starts false. It is only read in pay mode, where true means the
     * card is also stored.
     */
    private boolean mSaveChecked;
    private User mUser;
    private CreditCard mCard;

    // Card
    private int mColorDisabledLabel;
    private int mColorDisabledInput;
    private int mColorEnabledLabel;
    private int mColorEnabledInput;
    private int mColorTransparent;
    private int mColorGrey;
    private int mColorRed;
    /**
     * Set by updateBrandUI for numbers starting 34 or 37. It lets an 18-character (15-digit)
     * number count as complete.
     */
    private boolean mIsAmex;
    /**
     * True after showFilledCard. The number and date checks use it to pick the enabled or disabled
     * text color when a field is not in error.
     */
    private boolean mCardFilled;
    /**
     * One validity flag per field. checkCard needs all four to be true before it shows the submit
     * bar.
     */
    private boolean mNumberValid;
    private boolean mDateValid;
    private boolean mCVVValid;
    private boolean mNameValid;
    /**
     * Filled in initData in the order number, date, CVV, name. Both flip animations recolor every
     * entry.
     */
    private List<TextView> mLabels = new ArrayList<>();
    private List<EditText> mInputs = new ArrayList<>();

    // Submit
    int mSubmitLayoutHeight;

    // PayTPV
    private PTPVApiClient mPayTPVClient;

    // Views
    @BindView(R.id.txtTitle) TextView mTitleView;
    @BindView(R.id.btnBack) View mBackView;
    @BindView(R.id.layoutLoading) View mLoadingView;

    // Card
    @BindView(R.id.layoutCard) View mCardView;
    @BindView(R.id.layoutOverlap) View mOverlapView;
    @BindView(R.id.lblNumber) TextView mNumberLabelView;
    @BindView(R.id.txtNumber) EditText mNumberView;
    @BindView(R.id.imgCardVisa) View mBrandVisaView;
    @BindView(R.id.imgCardMastercard) View mBrandMastercardView;
    @BindView(R.id.imgCardAmex) View mBrandAmexView;
    @BindView(R.id.lblDate) TextView mDateLabelView;
    @BindView(R.id.txtDate) EditText mDateView;
    @BindView(R.id.lblCVV) TextView mCVVLabelView;
    @BindView(R.id.txtCVV) EditText mCVVView;
    @BindView(R.id.lblName) TextView mNameLabelView;
    @BindView(R.id.txtName) EditText mNameView;
    @BindView(R.id.imgCard3DS) ImageView mCard3DSView;
    @BindView(R.id.imgCardSantander) ImageView mCardSantanderView;

    // Submit
    @BindView(R.id.layoutSubmit) View mSubmitLayout;
    @BindView(R.id.btnSubmit) TextView mSubmitView;
    @BindView(R.id.layoutSave) View mSaveView;
    @BindView(R.id.imgCheck) View mSaveCheckedView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card_add);

        // initViews must run before initData, because initData puts the bound label and input
        // views into mLabels and mInputs. showData then relies on the flags and the card that
        // initData read.
        initViews();
        initData(getIntent());
        showData();
    }

    private void initViews(){
        // Fills every @BindView field from the layout set above; the listeners below need those
        // views.
        ButterKnife.bind(this);

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Formats the number as groups of four separated by spaces, so a full 16-digit number is
        // 19 characters and a 15-digit Amex number is 18.
        mNumberView.addTextChangedListener(new TextWatcher() {
            // Text before the current edit, compared with the new text to tell typing from
            // deleting.
            String prevValue;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevValue = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The card flips back when the last character is removed, and flips to the filled
                // look when the first one is typed.
                if (s.length() == 0 && prevValue.length() > 0){
                    showEmptyCard();
                }

                if (s.length() == 1 && prevValue.length() == 0){
                    showFilledCard();
                }

                String value = s.toString();

                // Add a space after each group of 4 digits
                if (value.length() > prevValue.length()){
                    // After the 4th, 8th and 12th digit the text is 4, 9 or 14 characters long, so
                    // a space is appended: "1234" becomes "1234 ". setText fires this watcher
                    // again with "1234 ", and because its last character is a space the next
                    // branch leaves it alone.
                    if (value.length() == 4 || value.length() == 9 || value.length() == 14){
                        mNumberView.setText(s.toString() + " ");
                        // setText resets the caret, so it is moved back to the end once this edit
                        // has been handled.
                        mNumberView.post(new Runnable() {
                            @Override
                            public void run() {
                                mNumberView.setSelection(mNumberView.getText().length());
                            }
                        });
                    } else if ((value.length() == 5 || value.length() == 10 || value.length() == 15)
                            && value.charAt(value.length() - 1) != ' ') {
                        // A digit typed where an erased separator was gets the separator back in
                        // front of it: "12345" becomes "1234 5".
                        mNumberView.setText(value.substring(0, value.length() - 1) + " " + value.substring(value.length() - 1));
                        mNumberView.post(new Runnable() {
                            @Override
                            public void run() {
                                mNumberView.setSelection(mNumberView.getText().length());
                            }
                        });
                    } else if (value.length() == 19 || value.length() == 18 && mIsAmex){
                        // Once the number is complete (19 characters, or 18 when the brand is
                        // Amex) focus jumps to the expiry field. && binds tighter than ||, so 18
                        // counts only for Amex.
                        mDateView.requestFocus();
                    }
                } else {
                    // On deletion a trailing separator goes with the digit: deleting "5" from
                    // "1234 5" leaves "1234 ", which becomes "1234".
                    if (value.length() != value.trim().length()){
                        mNumberView.setText(value.trim());
                        mNumberView.post(new Runnable() {
                            @Override
                            public void run() {
                                mNumberView.setSelection(mNumberView.getText().length());
                            }
                        });
                    }
                }

                // The brand is updated first because checkNumber reads mIsAmex.
                updateBrandUI(value);
                checkNumber(value);
            }
        });

        // Formats the expiry as MM/YY. The slash is added after the second digit, and focus moves
        // to the CVV field at five characters.
        mDateView.addTextChangedListener(new TextWatcher() {
            String prevValue;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevValue = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();

                if (value.length() > prevValue.length()){
                    if (value.length() == 2){
                        // Typing "1" then "2" gives "12/". The nested watcher call sees length 3
                        // and adds nothing.
                        mDateView.setText(value + "/");
                        mDateView.post(new Runnable() {
                            @Override
                            public void run() {
                                mDateView.setSelection(mDateView.getText().length());
                            }
                        });
                    } else if (value.length() == 5){
                        mCVVView.requestFocus();
                    }
                } else {
                    // Deleting the digit after the slash ("12/3" to "12/") also removes the slash,
                    // leaving "12". The nested call sees length 2 and stops.
                    if (value.length() == 3){
                        mDateView.setText(value.substring(0,2));
                        mDateView.post(new Runnable() {
                            @Override
                            public void run() {
                                mDateView.setSelection(mDateView.getText().length());
                            }
                        });
                    }
                }

                checkDate(value);
            }
        });

        // The CVV and name watchers only refresh their validity flag through CardUtil. They apply
        // no formatting.
        mCVVView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkCVV(s.toString());
            }
        });

        mNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkName(s.toString());
            }
        });

        // Flips mSaveChecked and shows or hides the check mark by fading and scaling it between 0
        // and 1 over 150 ms.
        mSaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSaveChecked = !mSaveChecked;

                mSaveCheckedView.animate()
                        .alpha(mSaveChecked ? 1 : 0)
                        .scaleX(mSaveChecked ? 1 : 0)
                        .scaleY(mSaveChecked ? 1 : 0)
                        .setDuration(150);
            }
        });

        mSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outcome of the request arrives later in the SDK callbacks set up in
                // createPTPVCard.
                createPTPVCard();
            }
        });
    }

    private void initData(Intent data) {
        // Both flags default to false when the extra is missing.
        mPayMode = data.getBooleanExtra("payMode", false);
        mEditMode = data.getBooleanExtra("editMode", false);

        if (mEditMode) {
            try {
                // The card arrives as a JSON string. If parsing fails the stack trace is printed
                // and mCard stays null, so showData shows the add title.
                mCard = new CreditCard(new JSONObject(data.getStringExtra("card")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mLabels.add(mNumberLabelView);
        mLabels.add(mDateLabelView);
        mLabels.add(mCVVLabelView);
        mLabels.add(mNameLabelView);

        mInputs.add(mNumberView);
        mInputs.add(mDateView);
        mInputs.add(mCVVView);
        mInputs.add(mNameView);

        // The distance checkCard moves the submit bar down to hide it.
        mSubmitLayoutHeight = getResources().getDimensionPixelSize(R.dimen.add_card_size);

        // Colors used by the flip animations, the number and date checks, and updateBrandUI's logo
        // tint.
        mColorGrey = getResources().getColor(R.color.backgroundGreyDark);
        mColorDisabledLabel = getResources().getColor(R.color.card_disabled_label);
        mColorDisabledInput = getResources().getColor(R.color.card_disabled_input);
        mColorEnabledLabel = getResources().getColor(R.color.card_enabled_label);
        mColorEnabledInput = getResources().getColor(R.color.card_enabled_input);
        mColorTransparent = getResources().getColor(R.color.transparent);
        mColorRed = getResources().getColor(R.color.red_danger);

        // PayTPV SDK
        mPayTPVClient = PTPVApiClient.getInstance(getApplicationContext());
        // The shared SDK client gets its merchant configuration here, before any addUser call in
        // createPTPVCard.
        PTPVConfiguration newConfiguration = new PTPVConfiguration.PTPVConfigurationBuilder(
                "YOUR_MERCHANT_CODE",
                "YOUR_TERMINAL",
                "YOUR_PASSWORD")
                .setJetId("YOUR_JET_ID").build();
        mPayTPVClient.setConfiguration(newConfiguration);

        // User data
        mUser = Preferences.getUser();
    }

    private void showData() {
        // Pay mode shows the save toggle and the pay label and keeps the layout's title. Otherwise
        // the title depends on whether an existing card was loaded.
        if (mPayMode) {
            mSaveView.setVisibility(View.VISIBLE);
            mSubmitView.setText(R.string.credit_card_add_btn_pay);
        } else {
            mSaveView.setVisibility(View.GONE);
            mSubmitView.setText(R.string.credit_card_add_btn_save);
            mTitleView.setText(mCard == null ? R.string.credit_card_add_title : R.string.credit_card_add_title_edit);
        }
    }

    /**
     * Anim card when it's empty
     */
    private void showEmptyCard() {
        // Set at once, before the animation, so checks that run during the flip already use the
        // disabled colors.
        mCardFilled = false;

        // The flip runs in two halves. The card is squashed to zero height while the overlay dims;
        // then the empty background and disabled colors are applied and the card grows back.
        mCardView.animate()
                .scaleY(0)
                .translationY(20f)
                .setInterpolator(new LinearInterpolator())
                .setDuration(ANIMATION_DURATION);
        mOverlapView.animate()
                .alpha(0.5f)
                .setInterpolator(new LinearInterpolator())
                .setDuration(ANIMATION_DURATION);


        // The delay matches the first half, so the look changes while the card is flat.
        mCardView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCardView.setBackgroundResource(R.drawable.card_empty);

                for (TextView label : mLabels)
                    label.setTextColor(mColorDisabledLabel);
                for (EditText input : mInputs){
                    input.setTextColor(mColorDisabledInput);
                    input.setHintTextColor(mColorDisabledInput);
                }

                mCardView.animate()
                        .scaleY(1)
                        .translationY(0)
                        .setInterpolator(new LinearInterpolator())
                        .setDuration(ANIMATION_DURATION);
                mOverlapView.animate()
                        .alpha(0)
                        .setInterpolator(new LinearInterpolator())
                        .setDuration(ANIMATION_DURATION);
            }
        }, ANIMATION_DURATION);
    }

    /**
     * Anim card to show text
     */
    private void showFilledCard() {
        mCardFilled = true;

        // Same two-step flip as showEmptyCard, without the vertical offset, ending on the filled
        // background and the enabled colors.
        mCardView.animate()
                .scaleY(0)
                .setInterpolator(new LinearInterpolator())
                .setDuration(ANIMATION_DURATION);
        mOverlapView.animate()
                .alpha(0.5f)
                .setInterpolator(new LinearInterpolator())
                .setDuration(ANIMATION_DURATION);

        mCardView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCardView.setBackgroundResource(R.drawable.card_filled);

                for (TextView label : mLabels)
                    label.setTextColor(mColorEnabledLabel);
                for (EditText input : mInputs){
                    input.setTextColor(mColorEnabledInput);
                    input.setHintTextColor(mColorEnabledInput);
                }

                mCardView.animate()
                        .scaleY(1)
                        .setInterpolator(new LinearInterpolator())
                        .setDuration(ANIMATION_DURATION);
                mOverlapView.animate()
                        .alpha(0)
                        .setInterpolator(new LinearInterpolator())
                        .setDuration(ANIMATION_DURATION);

            }
        }, ANIMATION_DURATION);
    }

    /**
     * Show card brand depending on its number
     * @param value Number of card
     */
    private void updateBrandUI(String value){
        // Every non-empty number first clears the logo tint and hides all brand logos, so at most
        // one brand logo is visible afterwards.
        if (value.length() > 0){
            mCard3DSView.setColorFilter(mColorTransparent);
            mCardSantanderView.setColorFilter(mColorTransparent);
            mBrandVisaView.setVisibility(View.GONE);
            mBrandMastercardView.setVisibility(View.GONE);
            mBrandAmexView.setVisibility(View.GONE);

            if (value.charAt(0) == '4'){
                // Visa card starts with 4...
                mBrandVisaView.setVisibility(View.VISIBLE);
                mIsAmex = false;
            } else if (value.charAt(0) == '5'){
                // Mastercard starts with 51, 52, 53, 54 or 55
                mIsAmex = false;

                // A lone "5" shows no logo until the second digit arrives: "54" shows Mastercard,
                // "56" shows none.
                if (value.length() > 1 && (
                        value.charAt(1) == '1' ||
                        value.charAt(1) == '2' ||
                        value.charAt(1) == '3' ||
                        value.charAt(1) == '4' ||
                        value.charAt(1) == '5'))
                    mBrandMastercardView.setVisibility(View.VISIBLE);
            } else if (value.charAt(0) == '3') {
                // AMEX cards starts with 34 or 37
                if (value.length() > 1 && (
                        value.charAt(1) == '4' ||
                                value.charAt(1) == '7')){
                    // For example "37" sets the Amex flag, so the watcher and checkNumber accept
                    // 18 characters as a complete number.
                    mIsAmex = true;
                    mBrandAmexView.setVisibility(View.VISIBLE);
                } else mIsAmex = false;
            }
        } else {
            // With an empty number, the logos are greyed out and no brand is known.
            mIsAmex = false;
            mCard3DSView.setColorFilter(mColorGrey);
            mCardSantanderView.setColorFilter(mColorGrey);
        }
    }

    /**
     * Check if number is valid
     * @param value Number
     */
    private void checkNumber(String value){
        // Only a complete number is validated (19 characters, or 18 for Amex). A complete number
        // that fails CardUtil.validateNumber turns red; an incomplete one keeps the normal color
        // but still counts as invalid.
        if (value.length() == 19 || value.length() == 18 && mIsAmex){
            if (CardUtil.validateNumber(value)){
                mNumberValid = true;
                mNumberView.setTextColor(mCardFilled ? mColorEnabledInput : mColorDisabledInput);
            } else {
                mNumberView.setTextColor(mColorRed);
                mNumberValid = false;
            }
        } else {
            mNumberView.setTextColor(mCardFilled ? mColorEnabledInput : mColorDisabledInput);
            mNumberValid = false;
        }
        checkCard();
    }

    /**
     * Check if date is valid
     * @param value Date
     */
    private void checkDate(String value){
        // Five characters is a full MM/YY value. A complete date that fails CardUtil.validateDate
        // turns red, while shorter input is simply invalid.
        if (value.length() == 5){
            if (CardUtil.validateDate(value)){
                mDateValid = true;
                mDateView.setTextColor(mCardFilled ? mColorEnabledInput : mColorDisabledInput);
            } else {
                mDateValid = false;
                mDateView.setTextColor(mColorRed);
            }
        } else {
            mDateView.setTextColor(mCardFilled ? mColorEnabledInput : mColorDisabledInput);
            mDateValid = false;
        }

        checkCard();
    }

    /**
     * Check if CVV is valid
     * @param value CVV
     */
    private void checkCVV(String value){
        // CVV errors are not shown in color; only the flag changes.
        if (CardUtil.validateCVV(value))
            mCVVValid = true;
        else
            mCVVValid = false;

        checkCard();
    }

    /**
     * Check if name is valid
     * @param value Name
     */
    private void checkName(String value){
        if (CardUtil.validateName(value))
            mNameValid = true;
        else
            mNameValid = false;

        checkCard();
    }

    /**
     * Check if card is valid. If true, button should be visible
     */
    private void checkCard(){
        // Runs after every field check, so the bar animates on each keystroke. It goes to
        // translationY 0 when all four flags are true, and down by mSubmitLayoutHeight otherwise.
        if (mNumberValid && mDateValid && mCVVValid && mNameValid)
            mSubmitLayout.animate().translationY(0).setDuration(150);
        else
            mSubmitLayout.animate().translationY(mSubmitLayoutHeight).setDuration(150);
    }

    /**
     * Create a new card in PayTPV and get token and id
     */
    private void createPTPVCard(){
        // The loading overlay stays up until saveDataError hides it; the success paths finish the
        // activity instead.
        mLoadingView.setVisibility(View.VISIBLE);

        // Separators are stripped for the SDK: "1234 5678 9012 3456" becomes "1234567890123456"
        // and "12/25" becomes "1225".
        PTPVCard ptpvCard = new PTPVCard(mNumberView.getText().toString().trim().replace(" ", ""),
                mDateView.getText().toString().replace("/", ""),
                mCVVView.getText().toString());

        // A response goes on to onPTPVCardCreated, and any error goes to saveDataError.
        mPayTPVClient.addUser(ptpvCard, new PTPVCallbacks.AddUserResponse() {
            @Override
            public void returnAddUserResponse(PTPVAddUser returnCard) {
                onPTPVCardCreated(returnCard);
            }

            @Override
            public void returnAddUserError(PTPVError error) {
                saveDataError();
            }
        });
    }

    /**
     * PayTPV user was created; return it directly or save data with our webservice
     * @param returnCard PayTPV card
     */
    private void onPTPVCardCreated(PTPVAddUser returnCard) {
        // The SDK's user id and token are what the caller or the service receive in place of the
        // full card number.
        String userId = returnCard.getUserId();
        String userToken = returnCard.getUserToken();

        // Pay mode with the save toggle off returns the id and token with saved=false and stores
        // nothing. Every other case goes through CreditCardService.
        if (mPayMode && !mSaveChecked){
            setResult(RESULT_OK, new Intent()
                    .putExtra("saved", false)
                    .putExtra("id", userId)
                    .putExtra("token", userToken));
            finish();
        } else {
            // Only the last and first groups of the number are sent, Base64-encoded: for "1234
            // 5678 9012 3456" they are "3456" and "1234". The card id sent is mCard.id in edit
            // mode and 0 otherwise.
            CreditCardService.saveCreditCard(
                    mUser.id,
                    mUser.phone,
                    mUser.username,
                    StringUtil.base64Encode(mNumberView.getText().toString().trim().split(" ")[3]),
                    StringUtil.base64Encode(mNumberView.getText().toString().trim().split(" ")[0]),
                    userToken,
                    userId,
                    mNameView.getText().toString().trim(),
                    mEditMode ? mCard.id : 0,
                    new CreditCardService.ResponseCreditCardListener() {
                        @Override
                        public void onResponse(CreditCard creditCard, WSError error, VolleyError volleyError) {
                            // A null card is treated as a failed save, whatever the error objects
                            // hold.
                            if (creditCard != null) {
                                saveDataSuccess(creditCard);
                            } else {
                                saveDataError();
                            }
                        }
                    });
        }
    }

    private void saveDataError(){
        // Hiding the overlay makes the form usable again after the alert.
        mLoadingView.setVisibility(View.GONE);

        Logs.alert(CreditCardAddActivity.this, R.string.common_error, R.string.credit_card_add_error_save);
    }

    private void saveDataSuccess(CreditCard creditCard){
        // The caller only receives saved=true; the stored card itself is not put in the result.
        setResult(RESULT_OK, new Intent().putExtra("saved", true));
        finish();
    }
}
