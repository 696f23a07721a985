/*
 * Shows the stored user's profile and payment card, and routes from it to the other screens.
 * onCreate binds the views and wires the click handlers, then reads the user from Preferences and
 * fills the user section and the card section. The card section is filled asynchronously from
 * CreditCardService, and its result is kept in mCreditCard, which decides whether a card tap opens
 * the add screen or the info screen. Returning from the profile edit, card add or card info
 * screens with RESULT_OK repeats that fill. The PIN switch sends its changes to AuthService, and
 * the user is stored locally only when the server accepts them.
 */
package com.valtalor.arca.app.auth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.valtalor.arca.R;
import com.valtalor.arca.app.common.WebViewActivity;
import com.valtalor.arca.app.home.HomeActivity;
import com.valtalor.arca.app.payments.CreditCardAddActivity;
import com.valtalor.arca.app.payments.CreditCardInfoActivity;
import com.valtalor.arca.app.tickets.TicketsActivity;
import com.valtalor.arca.config.Constants;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.models.CreditCard;
import com.valtalor.arca.models.User;
import com.valtalor.arca.models.WSError;
import com.valtalor.arca.services.AuthService;
import com.valtalor.arca.services.BaseService;
import com.valtalor.arca.services.CreditCardService;
import com.valtalor.arca.util.ImageUtil;
import com.valtalor.arca.util.StringUtil;

public class ProfileActivity extends AppCompatActivity {
    @BindView(R.id.img)
    ImageView mImgView;
    @BindView(R.id.txtName)
    TextView mNameView;
    @BindView(R.id.txtPhone)
    TextView mPhoneView;
    @BindView(R.id.txtUsername)
    TextView mUsernameView;
    @BindView(R.id.btnTabTickets)
    View mTicketsView;
    @BindView(R.id.layoutProfile)
    View mProfileView;
    @BindView(R.id.btnTabHome)
    View mHomeView;
    @BindView(R.id.swtUsePin)
    Switch mUsePinView;

    @BindView(R.id.paymentLayout)
    View mPaymentLayout;
    @BindView(R.id.btnCreditCard)
    View mCreditCardView;
    @BindView(R.id.txtCreditCard)
    TextView mCreditCardNumberView;
    @BindView(R.id.imgCreditCard)
    ImageView mCreditCardImageView;

    @BindView(R.id.btnPrivacySettings)
    View mPrivacyView;
    @BindView(R.id.btnTerms)
    View mTermsView;
    @BindView(R.id.btnPolicy)
    View mPolicyView;

    /**
     * Both links are built once, when the activity instance is created, with the language from
     * StringUtil.getLanguage() appended. A language change therefore only affects a new instance.
     */
    private String mTermsUrl = "http://portal.example/application/webs/terminos.php?lan=" + StringUtil.getLanguage();
    private String mPolicyUrl = "http://portal.example/application/webs/politica.php?lan=" + StringUtil.getLanguage();

    /**
     * Shared by the user section, the PIN switch listener and the card lookup. It is replaced on
     * each showUserUI call, and the listener reads the current field rather than a captured copy.
     */
    private User mUser;
    /**
     * Null until the card lookup answers, and it stays null when no card comes back.
     * openCreditCard reads it, so a tap before the answer arrives opens the add screen.
     */
    private CreditCard mCreditCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Views must be bound before showData writes to them.
        initViews();
        initData();
        showData();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 comes from the card add screen, and 1 comes from the profile edit or card
        // info screens. Each refreshes both sections only on RESULT_OK, and any other code is
        // ignored.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    showData();
                }
                break;

            case 1:
                if (resultCode == RESULT_OK) {
                    showData();
                }
                break;
        }
    }

    private void initViews() {
        ButterKnife.bind(this);

        mProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfile();
            }
        });

        mHomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tab buttons finish this activity after starting the next one, so it does not
                // stay on the back stack. The privacy screen is started without finish, so back
                // returns here.
                startActivity(new Intent(ProfileActivity.this, HomeActivity.class));
                finish();
            }
        });

        mTicketsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ProfileActivity.this, TicketsActivity.class));
                finish();
            }
        });

        mCreditCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCreditCard();
            }
        });

        mTermsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, WebViewActivity.class)
                        .putExtra("title", getResources().getString(R.string.link_terms))
                        .putExtra("url", mTermsUrl));
            }
        });

        mPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, WebViewActivity.class)
                        .putExtra("title", getResources().getString(R.string.link_policy))
                        .putExtra("url", mPolicyUrl));
            }
        });

        mPrivacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, UserPrivacyActivity.class));
            }
        });
    }

    private void initData() {
        try {
            // A failure while reading the stored user is only logged and leaves mUser null.
            // showUserUI then reads Preferences again itself.
            mUser = Preferences.getUser();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showData() {
        showUserUI();
        showCreditCardUI();
    }

    private void showUserUI() {
        mUser = Preferences.getUser();
        if (mUser == null) {
            return;
        }

        // The avatar is loaded only when its name is non-empty. A null bitmap from the loader
        // leaves the current image untouched, and a loaded one is shown rounded.
        if (mUser.avatar != null && mUser.avatar.length() > 0) {
            ImageUtil.loadBitmap(this, Constants.urlLocalImage(mUser.avatar), new ImageUtil.OnBitmapLoadedListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    if (bitmap != null) {
                        mImgView.setImageBitmap(ImageUtil.round(bitmap));
                    }
                }
            });
        }

        mNameView.setText(mUser.name + " " + mUser.surname);
        mPhoneView.setText(mUser.phone);
        mUsernameView.setText(mUser.username);

        // On the first call the switch is set before the listener exists, so the initial state
        // sends no request. On later calls the old listener is still attached, but it finds the
        // value already equal to mUser.use_pin and returns.
        mUsePinView.setChecked(mUser.use_pin);
        mUsePinView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The local flag changes right away. The user is written back to Preferences only
                // when the server takes it; otherwise the flag and the switch go back.
                if (isChecked == mUser.use_pin) {
                    return;
                }
                mUser.use_pin = isChecked;
                AuthService.setUsePin(mUser.id, mUser.token, mUser.use_pin, new BaseService.SimpleResponseListener() {
                    @Override
                    public void onResponse(boolean success) {
                        if (success) {
                            Preferences.setUser(mUser);
                        } else {
                            // Putting the switch back fires the listener again. Because use_pin
                            // was restored first, the equality check stops it and no second
                            // request is sent.
                            mUser.use_pin = !isChecked;
                            mUsePinView.setChecked(mUser.use_pin);
                        }
                    }
                });
            }
        });
    }

    private void showCreditCardUI() {
        if (mUser == null) {
            return;
        }
        // The lookup is keyed by user id and phone. Any answer, including one that carries an
        // error, overwrites mCreditCard, so a failed lookup shows the add-card label.
        CreditCardService.checkCreditCard(mUser.id, mUser.phone, new CreditCardService.ResponseCreditCardListener() {
            @Override
            public void onResponse(CreditCard creditCard, WSError wsError, VolleyError error) {
                mCreditCard = creditCard;
                if (mCreditCard != null) {
                    // Only the stored number is shown, after three masked groups; for example, a
                    // number of 1234 displays as XXXX XXXX XXXX 1234.
                    mCreditCardNumberView.setText("XXXX XXXX XXXX " + mCreditCard.number);
                    mCreditCardImageView.setImageResource(mCreditCard.getIcon());
                } else {
                    mCreditCardNumberView.setText(R.string.profile_label_add_credit_card);
                    mCreditCardImageView.setImageResource(R.drawable.ic_credit_card_dark);
                }
            }
        });
    }

    private void openProfile() {
        startActivityForResult(new Intent(this, ProfileEditActivity.class), 1);
    }

    private void openCreditCard() {
        try {
            if (mCreditCard==null) {
                startActivityForResult(new Intent(this, CreditCardAddActivity.class), 0);
            }
            else {
                // The card is passed as a JSON string in the card extra. If building it throws,
                // the exception is logged and no screen opens.
                startActivityForResult(new Intent(this, CreditCardInfoActivity.class).putExtra("card", mCreditCard.toJs().toString()), 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
