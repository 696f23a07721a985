/*
 * Lets the signed-in user change their profile fields and avatar. onCreate binds the views, takes
 * the stored user from Preferences and fills the form. The stored avatar then loads asynchronously
 * and is shown rounded, unless a picture has already come back through showImage from the
 * TakeImageActivity dialog. save checks the fields, encodes any picked picture and sends the form.
 * After a successful reply it copies the edited values into the stored user.
 */
package com.valtalor.arca.app.auth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.valtalor.arca.R;
import com.valtalor.arca.config.Constants;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.custom.TakeImageActivity;
import com.valtalor.arca.models.User;
import com.valtalor.arca.models.WSError;
import com.valtalor.arca.services.AuthService;
import com.valtalor.arca.util.ImageUtil;
import com.valtalor.arca.util.Logs;
import com.valtalor.arca.util.StringUtil;

import java.io.ByteArrayOutputStream;

/**
 * Edits the stored user through AuthService.signup with the user's id. A new avatar goes as
 * base64 of a JPEG; without one the avatar param is left out. Saving ends with RESULT_OK.
 */
public class ProfileEditActivity extends TakeImageActivity {

    @BindView(R.id.main) View mMainView;
    @BindView(R.id.layoutLoading) View mLoadingView;
    @BindView(R.id.btnBack) View mBackView;
    @BindView(R.id.img) ImageView mImgView;
    @BindView(R.id.txtUsername) EditText mUsernameView;
    @BindView(R.id.txtName) EditText mNameView;
    @BindView(R.id.txtSurname) EditText mSurnameView;
    @BindView(R.id.txtEmail) EditText mEmailView;
    @BindView(R.id.btnSave) View mSaveView;

    /**
     * The stored user. It is changed in place and written back only after a successful save.
     */
    private User mUser;
    /**
     * Set only by showImage. While it is null, the loaded avatar is shown and save sends no photo.
     */
    private Bitmap mAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        // Must run before showData, which writes into the views bound here.
        initViews();
        initData(getIntent());
        showData();
    }

    @Override
    protected void showImage(Bitmap bitmap) {
        // Kept so that save can encode it. It is shown as given, while the loaded avatar is
        // rounded.
        mAvatar = bitmap;
        mImgView.setImageBitmap(bitmap);
    }

    private void initViews() {
        ButterKnife.bind(this);

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getImageDialog();
            }
        });

        mSaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void initData(Intent intent) {
        // The intent is not read, so the form always edits the user held in Preferences.
        mUser = Preferences.getUser();
    }

    private void showData() {
        mUsernameView.setText(mUser.username);
        mNameView.setText(mUser.name);
        mSurnameView.setText(mUser.surname);
        mEmailView.setText(mUser.email);

        // A null or empty avatar name skips the network load and leaves the layout's image in
        // place.
        if (mUser.avatar != null && mUser.avatar.length() > 0) {
            ImageUtil.loadBitmap(this, Constants.urlLocalImage(mUser.avatar), new ImageUtil.OnBitmapLoadedListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    // A picture picked meanwhile is not replaced.
                    if (bitmap != null && mAvatar == null) {
                        mImgView.setImageBitmap(ImageUtil.round(bitmap));
                    }
                }
            });
        }
    }

    private void save() {
        // Trimmed, so input made only of spaces counts as empty. The values are final because the
        // response callback reads them.
        final String username = mUsernameView.getText().toString().trim();
        final String name = mNameView.getText().toString().trim();
        final String surname = mSurnameView.getText().toString().trim();
        final String email = mEmailView.getText().toString().trim();

        if (username.length() == 0 || name.length() == 0 || surname.length() == 0 || email.length() == 0) {
            Logs.show(mMainView, getString(R.string.signup_error_empty));
            return;
        }
        if (!StringUtil.isValidEmail(email)) {
            Logs.show(mMainView, getString(R.string.signup_error_email));
            return;
        }

        String photo = null;
        if (mAvatar != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // 90 is the JPEG quality on a 0 to 100 scale. NO_WRAP keeps the base64 text on one
            // line with no line breaks.
            mAvatar.compress(Bitmap.CompressFormat.JPEG, 90, out);
            photo = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }

        mLoadingView.setVisibility(View.VISIBLE);
        // The stored phone and id are sent unchanged with the edited fields.
        AuthService.signup(username, mUser.phone, name, surname, email, photo, mUser.id, new AuthService.ResponseSignupListener() {
            @Override
            public void onResponse(User user, WSError error, VolleyError volleyError) {
                mLoadingView.setVisibility(View.GONE);
                if (user != null) {
                    // id, token and phone stay as stored; the server names the avatar file.
                    mUser.username = username;
                    mUser.name = name;
                    mUser.surname = surname;
                    mUser.email = email;
                    mUser.avatar = user.avatar;
                    Preferences.setUser(mUser);
                    setResult(RESULT_OK);
                    finish();
                } else if (error != null) {
                    Logs.show(mMainView, error.error_msg);
                } else {
                    // Neither a user nor a parsed WSError came back. volleyError is not inspected,
                    // so a generic message is shown.
                    Logs.showDefaultError(mMainView);
                }
            }
        });
    }

}
