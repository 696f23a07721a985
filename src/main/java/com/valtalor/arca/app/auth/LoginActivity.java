/*
 * PIN screen with two modes, chosen by whether a PIN is stored. The first time, digits typed into
 * a text field are saved as the PIN, with optional fingerprint enrolment. Later, a 4-digit keypad
 * is compared with the stored PIN, or a fingerprint is used. Both the text field and the keypad
 * write into the same mDigits buffer. Success finishes with RESULT_OK, which MainActivity turns
 * into opening the home screen.
 */
package com.valtalor.arca.app.auth;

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

import com.valtalor.arca.R;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.util.FingerprintUtil;
import com.valtalor.arca.util.VibratorUtil;

public class LoginActivity extends AppCompatActivity {

    @BindView(R.id.layoutFirstTime) View mFirstTimeLayout;
    @BindView(R.id.txtTitle) TextView mTitleView;
    @BindView(R.id.txtPin) EditText mPinView;
    @BindView(R.id.txtFirstTimeDigit1) TextView mFirstTimeDigit1View;
    @BindView(R.id.txtFirstTimeDigit2) TextView mFirstTimeDigit2View;
    @BindView(R.id.txtFirstTimeDigit3) TextView mFirstTimeDigit3View;
    @BindView(R.id.txtFirstTimeDigit4) TextView mFirstTimeDigit4View;

    @BindView(R.id.txtHeaderWithTouchId) View mHeaderWithTouchIdView;
    @BindView(R.id.txtHeaderWithoutTouchId) View mHeaderWithoutTouchIdView;
    @BindView(R.id.layoutTouchIdEnabled) View mTouchIdEnabledLayout;
    @BindView(R.id.swtTouchIdEnabled) Switch mTouchIdEnabledView;
    @BindView(R.id.btnDoLogin) View mDoLoginView;

    @BindView(R.id.layoutAccess) View mAccessLayout;
    @BindView(R.id.accessPin1) View mAccessPin1View;
    @BindView(R.id.accessPin2) View mAccessPin2View;
    @BindView(R.id.accessPin3) View mAccessPin3View;
    @BindView(R.id.accessPin4) View mAccessPin4View;
    @BindView(R.id.btnDelete) View mDeleteView;
    @BindView(R.id.btnAccessDigit0) TextView mAccessDigit0View;
    @BindView(R.id.btnAccessDigit1) TextView mAccessDigit1View;
    @BindView(R.id.btnAccessDigit2) TextView mAccessDigit2View;
    @BindView(R.id.btnAccessDigit3) TextView mAccessDigit3View;
    @BindView(R.id.btnAccessDigit4) TextView mAccessDigit4View;
    @BindView(R.id.btnAccessDigit5) TextView mAccessDigit5View;
    @BindView(R.id.btnAccessDigit6) TextView mAccessDigit6View;
    @BindView(R.id.btnAccessDigit7) TextView mAccessDigit7View;
    @BindView(R.id.btnAccessDigit8) TextView mAccessDigit8View;
    @BindView(R.id.btnAccessDigit9) TextView mAccessDigit9View;
    @BindView(R.id.btnAccessTouchId) View mAccessTouchIdView;
    /**
     * These arrays are built in initView after binding and give index-aligned access to the
     * circles and keys.
     */
    private View[] mAccessPinViews;
    private TextView[] mAccessDigitViews;

    private TextView[] mFirstTimeDigitViews;

    private boolean mIsFirstTime;
    private boolean mHasTouchId;

    /**
     * Holds the digits being entered in either mode. It is reset to empty in initData.
     */
    private String mDigits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        initView();
        initData(getIntent());
        showData();
    }

    private void initView() {
        ButterKnife.bind(this);

        mFirstTimeDigitViews = new TextView[] {mFirstTimeDigit1View, mFirstTimeDigit2View, mFirstTimeDigit3View, mFirstTimeDigit4View};
        mPinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Only the first four characters are drawn as filled circles. The login button
                // appears at four or more characters, for example "12345" still shows it.
                mDigits = s.toString();
                for (int i = 0; i < mFirstTimeDigitViews.length; i++) {
                    if (mDigits.length() > i) {
                        mFirstTimeDigitViews[i].setText(String.valueOf(mDigits.charAt(i)));
                        mFirstTimeDigitViews[i].setBackgroundResource(R.drawable.filled_circle_dark);
                    } else {
                        mFirstTimeDigitViews[i].setText("");
                        mFirstTimeDigitViews[i].setBackgroundResource(R.drawable.bordered_circle_dark);
                    }
                }

                mDoLoginView.setVisibility(mDigits.length() < 4 ? View.GONE : View.VISIBLE);
            }
        });

        mDoLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doLogin();
            }
        });

        mAccessPinViews = new View[] {mAccessPin1View, mAccessPin2View, mAccessPin3View, mAccessPin4View};
        mAccessDigitViews = new TextView[] {mAccessDigit0View, mAccessDigit1View, mAccessDigit2View, mAccessDigit3View, mAccessDigit4View,
            mAccessDigit5View, mAccessDigit6View, mAccessDigit7View, mAccessDigit8View, mAccessDigit9View};
        // Each key's visible text is appended as the digit, so the labels must be exactly "0" to
        // "9".
        for (TextView digitView : mAccessDigitViews) {
            digitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addDigit(((TextView)view).getText().toString());
                }
            });
        }
        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearDigits();
            }
        });
        mAccessTouchIdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestTouchId();
            }
        });
    }

    private void initData(Intent intent) {
        // An empty stored PIN means first-time mode, and this is decided once per creation.
        mIsFirstTime = Preferences.getPin().length() == 0;
        mHasTouchId = FingerprintUtil.canUseFingerPrint(this);
        mDigits = "";
    }

    private void showData() {
        if (mIsFirstTime) {
            mFirstTimeLayout.setVisibility(View.VISIBLE);
            mAccessLayout.setVisibility(View.GONE);

            mHeaderWithTouchIdView.setVisibility(mHasTouchId ? View.VISIBLE : View.GONE);
            mHeaderWithoutTouchIdView.setVisibility(mHasTouchId ? View.GONE : View.VISIBLE);
            mTouchIdEnabledLayout.setVisibility(!mHasTouchId ? View.GONE : View.VISIBLE);
        } else {
            mFirstTimeLayout.setVisibility(View.GONE);
            mAccessLayout.setVisibility(View.VISIBLE);

            mTitleView.setText(R.string.login_title_unlock);

            // In unlock mode, the fingerprint key follows only the saved preference, not
            // mHasTouchId.
            mAccessTouchIdView.setVisibility(Preferences.getTouchIdEnabled() ? View.VISIBLE : View.GONE);
        }
    }

    private void addDigit(String digit) {
        // Each tap appends, repaints the four circles, and checks the PIN exactly when the length
        // reaches 4. For example, the fourth tap of "1234" triggers checkDigits.
        mDigits = mDigits + digit;

        for (int i = 0; i < mAccessPinViews.length; i++) {
            mAccessPinViews[i].setBackgroundResource(mDigits.length() > i ? R.drawable.filled_circle_dark : R.drawable.bordered_circle_dark);
        }

        if (mDigits.length() == 4) {
            checkDigits();
        }
    }

    private void clearDigits() {
        mDigits = "";
        // Appending an empty string just repaints all circles as empty. The length is 0, so no
        // check runs.
        addDigit("");
    }

    private void checkDigits() {
        if (mDigits.equals(Preferences.getPin())) {
            setResult(RESULT_OK);
            finish();
        } else {
            // On a mismatch the device vibrates and the entry is wiped after 500 ms, which leaves
            // the wrong dots visible briefly.
            VibratorUtil.vibrate(this);

            mTitleView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clearDigits();
                }
            }, 500);
        }
    }

    /**
     * Does nothing once a PIN is stored. Input longer than four is cut to four, for example
     * "123456" is saved as "1234".
     */
    private void doLogin() {
        if (mIsFirstTime) {
            // The PIN is saved before the fingerprint dialog. If enrolment then fails, the PIN
            // stays saved, the touch-id preference is left unchanged, and the screen stays open.
            Preferences.setPin(mDigits.length() > 4 ? mDigits.substring(0, 4) : mDigits);

            if (mTouchIdEnabledView.isChecked()) {
                requestTouchId();
            } else {
                Preferences.setTouchIdEnabled(false);
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Serves both enrolment and unlock. Success sets the touch-id preference true and finishes OK,
     * while an error only shows a toast and leaves the screen open for retry.
     */
    private void requestTouchId() {
        FingerprintUtil.showDialog(
            this,
            new Runnable() {
                @Override
                public void run() {
                    // Successful
                    Preferences.setTouchIdEnabled(true);
                    setResult(RESULT_OK);
                    finish();
                }
            },
            new Runnable() {
                @Override
                public void run() {
                    // Error
                    Toast.makeText(LoginActivity.this, R.string.login_error_touch_id, Toast.LENGTH_SHORT).show();
                }
            });
    }
}
