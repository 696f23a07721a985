/*
 * Launch screen that routes the user one second after creation. It shows the policy screen until
 * the policy is accepted. Otherwise it checks the stored user with the server, refreshes the
 * cached profile and compares app versions, then offers login (with an optional fingerprint
 * shortcut) or signup. It also copies any deep-link share id and any push-notification target into
 * Variables. Request codes chain the screens: phone auth, then signup, then login, then home; each
 * step only advances on RESULT_OK.
 */
package com.valtalor.arca.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.valtalor.arca.R;
import com.valtalor.arca.app.auth.LoginActivity;
import com.valtalor.arca.app.auth.SignupActivity;
import com.valtalor.arca.app.home.HomeActivity;
import com.valtalor.arca.app.policy.PolicyActivity;
import com.valtalor.arca.app.version.VersionActivity;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.config.Variables;
import com.valtalor.arca.models.User;
import com.valtalor.arca.models.Version;
import com.valtalor.arca.models.WSError;
import com.valtalor.arca.services.AuthService;
import com.valtalor.arca.services.VersionService;
import com.valtalor.arca.util.FingerprintUtil;
import com.valtalor.arca.util.StringUtil;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;

import java.util.Arrays;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    @BindView(R.id.prb) View mPrbView;
    @BindView(R.id.btnSignup) View mSignupView;
    @BindView(R.id.btnLogin) View mLoginView;

    private User mUser;

    private static int R_AUTH_PHONE = 0;
    private static int R_AUTH_SIGNUP = 1;
    private static int R_AUTH_LOGIN = 2;
    private static int R_VERSION = 10;

    /**
     * Demo switches: each is only read here. When one is set, it forces a branch (policy screen,
     * fixed phone numbers, a fixed share id, a forced update, or skipping the fingerprint prompt).
     */
    private boolean demoPrivacy = false;
    private boolean demoMode = false;
    private boolean skipTouchId = false;
    private String demoShareId = null;
    private boolean demoVersion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // The stored credit card is cleared each time this screen is created, before any routing
        // happens.
        Preferences.clearCreditCard();

        initViews();
        initData(getIntent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, so a cancelled child screen leaves this
        // screen as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == R_AUTH_PHONE) {
                // Any exception while reading the phone-auth response is printed and the flow
                // stops here, with no signup screen opened.
                try {
                    IdpResponse response = IdpResponse.fromResultIntent(data);
                    validatePhone(response.getPhoneNumber());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == R_AUTH_SIGNUP) {
                startActivityForResult(new Intent(this, LoginActivity.class), R_AUTH_LOGIN);
            } else if (requestCode == R_AUTH_LOGIN) {
                startActivity(new Intent(this, HomeActivity.class));
                finish();
            } else if (requestCode == R_VERSION) {
                // The user only reaches the login/fingerprint access from the version screen if it
                // returns RESULT_OK.
                showHomeAccess();
            }
        }
    }

    private void initViews() {
        ButterKnife.bind(this);

        // A one-second delay on the progress view defers routing until after the layout is shown.
        mPrbView.postDelayed(new Runnable() {
            @Override
            public void run() {
                nextStep();
            }
        }, 1000);

        mSignupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Demo mode skips the phone-auth provider and opens signup directly with a fixed
                // number.
                if (demoMode) {
                    startActivityForResult(new Intent(MainActivity.this, SignupActivity.class).putExtra("number", "+34111111135"), R_AUTH_SIGNUP);
                    return;
                }

                startActivityForResult(
                        AuthUI.getInstance().createSignInIntentBuilder()
                                .setAvailableProviders(Arrays.asList(
                                        new AuthUI.IdpConfig.PhoneBuilder()
                                                .build()))
                                .setTheme(R.style.FirebaseTheme).build()
                        , R_AUTH_PHONE);

            }
        });

        mLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), R_AUTH_LOGIN);
            }
        });
    }

    /**
     * The share id is taken from a demoShareId when one is set, otherwise from the launch URI's
     * "sid" query parameter.
     */
    private void initData(Intent intent) {
        if ((intent.getData() != null && intent.getData().getQueryParameter("sid") != null) || demoShareId != null) {
            Variables.contentReceivedFromLink = true;
            Variables.contentIdFromLink = demoShareId != null ? demoShareId : getIntent().getData().getQueryParameter("sid");
        }

        if (intent.getStringExtra("fcm_params") != null) {
            try {
                JSONObject data = new JSONObject(intent.getStringExtra("fcm_params"));
                // Only the first non-empty key among local, promo and event is stored. For example
                // {"local":"","promo":"7"} sets only fromFCM_promo_id to 7. A non-numeric value or
                // malformed JSON throws inside the try, is printed, and stores nothing.
                if (data.has("local") && !data.isNull("local") && data.getString("local").length() > 0) {
                    Variables.fromFCM_local_id = Integer.parseInt(data.getString("local"));
                } else if (data.has("promo") && !data.isNull("promo") && data.getString("promo").length() > 0) {
                    Variables.fromFCM_promo_id = Integer.parseInt(data.getString("promo"));
                } else if (data.has("event") && !data.isNull("event") && data.getString("event").length() > 0) {
                    Variables.fromFCM_event_id = Integer.parseInt(data.getString("event"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void nextStep() {
        // The policy check wins over everything else. This screen finishes, so routing continues
        // from PolicyActivity, not here.
        if (!Preferences.isPolicyAccepted() || demoPrivacy) {
            startActivity(new Intent(this, PolicyActivity.class));
            finish();
        } else {
            if (demoMode) {
                validatePhone("+341111111");
            } else {
                if (Preferences.hasUser()) {
                    mUser = Preferences.getUser();
                    // The stored phone and id are sent to the server. A null serverUser (an
                    // unknown user or a failed request) sends the user to signup.
                    AuthService.validateLogin(mUser.phone, mUser.id, new AuthService.ResponseValidateListener() {
                        @Override
                        public void onResponse(User serverUser, WSError error, VolleyError volleyError) {
                            if (serverUser != null) {
                                // Only these five profile fields are refreshed from the server.
                                // The id and phone stay as stored, and the merged user is saved
                                // back to Preferences.
                                mUser.name = serverUser.name;
                                mUser.surname = serverUser.surname;
                                mUser.username = serverUser.username;
                                mUser.avatar = serverUser.avatar;
                                mUser.use_pin = serverUser.use_pin;

                                Preferences.setUser(mUser);

                                VersionService.getVersion(mUser.id, mUser.phone, new VersionService.ResponseVersionListener() {
                                    @Override
                                    public void onResponse(Version serverVersion, WSError error, VolleyError volleyError) {
                                        if (mustUpdate(serverVersion)) {
                                            // The server version is left in Variables for
                                            // VersionActivity to read, and the result comes back
                                            // as R_VERSION.
                                            Variables.sVersion = serverVersion;
                                            startActivityForResult(new Intent(MainActivity.this, VersionActivity.class), R_VERSION);
                                        } else {
                                            showHomeAccess();
                                        }
                                    }
                                });
                            } else {
                                mSignupView.setVisibility(View.VISIBLE);
                                mLoginView.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    mSignupView.setVisibility(View.VISIBLE);
                    mLoginView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A null version, for example when the request failed, counts as no update. Any string
     * mismatch triggers one, not only an older installed version. For example, server "1.2.0"
     * against installed "1.3.0" returns true.
     */
    private boolean mustUpdate(Version version) {
        if (version == null) {
            return false;
        } else {
            return !version.version.equals(StringUtil.getVersion(this)) || demoVersion;
        }
    }

    /**
     * The login button replaces signup. If fingerprint unlock was enabled in LoginActivity, the
     * prompt is shown at once.
     */
    private void showHomeAccess() {
        mLoginView.setVisibility(View.VISIBLE);
        mSignupView.setVisibility(View.GONE);

        if (Preferences.getTouchIdEnabled()) {
            requestTouchId();
        }
    }

    private void requestTouchId() {
        // Success here opens HomeActivity directly, bypassing the PIN screen. If the device cannot
        // use fingerprints, nothing is shown and the user taps the login button instead.
        if (skipTouchId) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else {
            if (FingerprintUtil.canUseFingerPrint(this)) {
                FingerprintUtil.showDialog(
                        this,
                        new Runnable() {
                            @Override
                            public void run() {
                                // Successful
                                startActivity(new Intent(MainActivity.this, HomeActivity.class));
                                finish();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                // Error
                                Toast.makeText(MainActivity.this, "No se reconoció la huella introducida", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }
    }

    /**
     * SignupActivity always receives a "user" string. It is the server user's JSON when the phone
     * is known, and otherwise the raw number itself. The response's error arguments are not
     * inspected.
     */
    private void validatePhone(final String number) {
        AuthService.validatePhone(number, new AuthService.ResponseValidatePhoneListener() {
            @Override
            public void onResponse(User serverUser, WSError error, VolleyError volleyError) {
                try {
                    startActivityForResult(
                            new Intent(MainActivity.this, SignupActivity.class).putExtra("number", number).putExtra("user", serverUser != null ? serverUser.toJs().toString() : number),
                            R_AUTH_SIGNUP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
