package com.valtalor.arca.app.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.valtalor.arca.R;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.models.User;
import com.valtalor.arca.models.WSError;
import com.valtalor.arca.services.AuthService;
import com.valtalor.arca.util.Logs;
import com.valtalor.arca.util.StringUtil;

import org.json.JSONObject;

/**
 * Profile form for the verified phone in "number". "user" holds the User JSON when the phone is
 * already registered (its fields prefill the form and its id is updated), or the bare number.
 * On success the returned user is stored with the phone, and the result is RESULT_OK.
 */
public class SignupActivity extends AppCompatActivity {

    @BindView(R.id.main) View mMainView;
    @BindView(R.id.layoutLoading) View mLoadingView;
    @BindView(R.id.txtPhone) TextView mPhoneView;
    @BindView(R.id.txtUsername) EditText mUsernameView;
    @BindView(R.id.txtName) EditText mNameView;
    @BindView(R.id.txtSurname) EditText mSurnameView;
    @BindView(R.id.txtEmail) EditText mEmailView;
    @BindView(R.id.btnSignup) View mSignupView;

    private String mNumber;
    private User mExistingUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        initViews();
        initData(getIntent());
        showData();
    }

    private void initViews() {
        ButterKnife.bind(this);

        mSignupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signup();
            }
        });
    }

    private void initData(Intent intent) {
        mNumber = intent.getStringExtra("number");
        // A bare number or a missing extra does not parse, and means a new account.
        try {
            mExistingUser = new User(new JSONObject(intent.getStringExtra("user")));
        } catch (Exception e) {
            mExistingUser = null;
        }
    }

    private void showData() {
        mPhoneView.setText(mNumber);
        if (mExistingUser != null) {
            mUsernameView.setText(mExistingUser.username);
            mNameView.setText(mExistingUser.name);
            mSurnameView.setText(mExistingUser.surname);
            mEmailView.setText(mExistingUser.email);
        }
    }

    private void signup() {
        String username = mUsernameView.getText().toString().trim();
        String name = mNameView.getText().toString().trim();
        String surname = mSurnameView.getText().toString().trim();
        String email = mEmailView.getText().toString().trim();

        if (username.length() == 0 || name.length() == 0 || surname.length() == 0 || email.length() == 0) {
            Logs.show(mMainView, getString(R.string.signup_error_empty));
            return;
        }
        if (!StringUtil.isValidEmail(email)) {
            Logs.show(mMainView, getString(R.string.signup_error_email));
            return;
        }

        mLoadingView.setVisibility(View.VISIBLE);
        // A null photo leaves the avatar param out.
        AuthService.signup(username, mNumber, name, surname, email, null,
                mExistingUser != null ? mExistingUser.id : 0, new AuthService.ResponseSignupListener() {
                    @Override
                    public void onResponse(User user, WSError error, VolleyError volleyError) {
                        mLoadingView.setVisibility(View.GONE);
                        if (user != null) {
                            // The phone is needed by MainActivity's validateLogin on later launches.
                            user.phone = mNumber;
                            Preferences.setUser(user);
                            setResult(RESULT_OK);
                            finish();
                        } else if (error != null) {
                            Logs.show(mMainView, error.error_msg);
                        } else {
                            Logs.showDefaultError(mMainView);
                        }
                    }
                });
    }

}
