/*
 * Shows and edits the signed-in user's privacy choices. Data arrive through three chained
 * requests: the policy definitions, the age texts, then the user's saved values for mUser.id. Each
 * request starts only after the previous one succeeds, and any failure stops the chain with an
 * error message. showData builds one switch per policy item and keeps it in mItemViews in item
 * order, and save relies on that order to pair each switch with its item. A successful save also
 * updates the cached policy objects in Preferences before closing.
 */
package com.valtalor.arca.app.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.valtalor.arca.R;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.models.PolicyAge;
import com.valtalor.arca.models.PolicySettings;
import com.valtalor.arca.models.PolicySettingsItem;
import com.valtalor.arca.models.PolicyUserSettings;
import com.valtalor.arca.models.User;
import com.valtalor.arca.models.WSError;
import com.valtalor.arca.services.BaseService;
import com.valtalor.arca.services.PolicyService;
import com.valtalor.arca.util.Logs;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's saved age and privacy choices. Item texts come from the policy definitions, since the
 * user settings carry only ids. The age switch is option1 (age 1) when on, option2 (age 2) when off.
 */
public class UserPrivacyActivity extends AppCompatActivity {

    @BindView(R.id.main) View mMainView;
    @BindView(R.id.layoutLoading) View mLoadingView;
    @BindView(R.id.btnBack) View mBackView;
    @BindView(R.id.btnSave) View mSaveView;
    @BindView(R.id.layoutPrivacySettings) LinearLayout mSettingsLayout;
    @BindView(R.id.txtAge) TextView mAgeTextView;
    @BindView(R.id.swtAge) Switch mAgeView;

    /**
     * Read from Preferences in initData. Its id keys both the load and the save requests.
     */
    private User mUser;
    private PolicySettings mPolicySettings;
    private PolicyAge mPolicyAge;
    /**
     * Null until the third request succeeds. save returns early while it is null, so a tap before
     * loading finishes, or after a failure, does nothing.
     */
    private PolicyUserSettings mUserSettings;
    /**
     * Entry i is the switch for mPolicySettings.items.get(i).
     */
    private List<Switch> mItemViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_privacy);

        initViews();
        initData(getIntent());
    }

    private void initViews() {
        ButterKnife.bind(this);

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Loads the item texts, the age texts and the user's values one after the other.
     */
    private void initData(Intent intent) {
        mUser = Preferences.getUser();

        // The overlay stays visible across all three requests. loadUserSettings hides it on
        // success, and showError hides it on any failed step.
        mLoadingView.setVisibility(View.VISIBLE);
        PolicyService.getPolicySettings(new PolicyService.ResponsePolicySettingsListener() {
            @Override
            public void onResponse(PolicySettings policySettings, WSError error, VolleyError volleyError) {
                if (policySettings != null) {
                    mPolicySettings = policySettings;
                    loadAge();
                } else {
                    showError(error);
                }
            }
        });
    }

    private void loadAge() {
        PolicyService.getPolicyAge(new PolicyService.ResponsePolicyAgeListener() {
            @Override
            public void onResponse(PolicyAge policyAge, WSError error, VolleyError volleyError) {
                if (policyAge != null) {
                    mPolicyAge = policyAge;
                    loadUserSettings();
                } else {
                    showError(error);
                }
            }
        });
    }

    private void loadUserSettings() {
        PolicyService.getUserSettings(mUser.id, new PolicyService.ResponseUserSettingsListener() {
            @Override
            public void onResponse(PolicyUserSettings policyUserSettings, WSError error, VolleyError volleyError) {
                // Hidden before the branch because this is the last request whichever way it ends.
                mLoadingView.setVisibility(View.GONE);
                if (policyUserSettings != null) {
                    mUserSettings = policyUserSettings;
                    showData();
                } else {
                    showError(error);
                }
            }
        });
    }

    /**
     * Only the WSError is used. A failure without one, such as a network error, shows the default
     * message.
     */
    private void showError(WSError error) {
        mLoadingView.setVisibility(View.GONE);
        if (error != null) {
            Logs.show(mMainView, error.error_msg);
        } else {
            Logs.showDefaultError(mMainView);
        }
    }

    private void showData() {
        // Only option1's text labels the switch.
        mAgeTextView.setText(mPolicyAge.option1);
        // On only when the saved age is 1, so any other value, including 2, leaves it off.
        mAgeView.setChecked(mUserSettings.age == 1);

        // One switch per policy item. The user's value wins; an item the user never answered keeps
        // the policy default.
        mSettingsLayout.removeAllViews();
        mItemViews.clear();
        for (PolicySettingsItem item : mPolicySettings.items) {
            boolean checked = item.checked;
            // There is no break, so if an id repeats in the user's list, the last match wins. For
            // example, if item 4 defaults to on and the user list holds id 4 as off, the switch
            // starts off.
            for (PolicySettingsItem userItem : mUserSettings.privacy) {
                if (userItem.id == item.id) {
                    checked = userItem.checked;
                }
            }
            Switch itemView = new Switch(this);
            itemView.setText(item.text);
            itemView.setChecked(checked);
            // setPadding takes raw pixels, so the spacing does not scale with screen density.
            itemView.setPadding(0, 12, 0, 12);
            mSettingsLayout.addView(itemView);
            mItemViews.add(itemView);
        }
    }

    private void save() {
        if (mUserSettings == null) {
            return;
        }

        // Off always saves 2, so a user whose stored age was neither value ends up with 2 after
        // saving.
        final int age = mAgeView.isChecked() ? 1 : 2;
        final List<PolicySettingsItem> items = new ArrayList<>();
        // Iterates the policy definitions, so every defined item is sent. A user entry whose id no
        // longer appears in the definitions is not sent.
        for (int i = 0; i < mPolicySettings.items.size(); i++) {
            PolicySettingsItem item = mPolicySettings.items.get(i);
            // Each new item copies the id and text and takes its checked state from the switch at
            // the same index.
            items.add(new PolicySettingsItem(item.id, item.text, mItemViews.get(i).isChecked()));
        }

        mLoadingView.setVisibility(View.VISIBLE);
        // The listener reports only a boolean, so every failure shows the default message.
        PolicyService.saveUserSettings(mUser.id, new PolicyUserSettings(age, items), new BaseService.SimpleResponseListener() {
            @Override
            public void onResponse(boolean success) {
                mLoadingView.setVisibility(View.GONE);
                if (success) {
                    // AuthService.signup re-sends the stored choices, so they follow the saved ones.
                    mPolicyAge.selection = age;
                    // The cached definitions now carry the user's choices in place of the policy
                    // defaults.
                    mPolicySettings.items = items;
                    Preferences.setPolicyAge(mPolicyAge);
                    Preferences.setPolicySettings(mPolicySettings);
                    // Closes without setting a result.
                    finish();
                } else {
                    Logs.showDefaultError(mMainView);
                }
            }
        });
    }

}
