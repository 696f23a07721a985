/*
 * Walks a user through accepting the policy. Three requests run in order: the policy text, the
 * privacy settings, then the age question. Each starts only after the previous one succeeds, and
 * the screen is filled only after the last. The radio buttons and switches write straight into the
 * loaded PolicyAge and PolicySettings objects, so those same objects hold the user's choices when
 * accept stores them. Accepting is refused until an age option is selected, and the button's
 * colour shows that state.
 */
package com.valtalor.arca.app.policy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.valtalor.arca.R;
import com.valtalor.arca.app.MainActivity;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.models.Policy;
import com.valtalor.arca.models.PolicyAge;
import com.valtalor.arca.models.PolicySettings;
import com.valtalor.arca.models.PolicySettingsItem;
import com.valtalor.arca.models.WSError;
import com.valtalor.arca.services.PolicyService;
import com.valtalor.arca.util.Logs;

/**
 * First-run screen: policy text, age question and privacy switches. Accepting stores the three
 * in Preferences and goes back to MainActivity. The age selection is 1 for option1, 2 for option2.
 */
public class PolicyActivity extends AppCompatActivity {

    @BindView(R.id.main) View mMainView;
    @BindView(R.id.layoutLoading) View mLoadingView;
    @BindView(R.id.txtPolicyTitle) TextView mPolicyTitleView;
    @BindView(R.id.txtPolicy) TextView mPolicyView;
    @BindView(R.id.txtAgeTitle) TextView mAgeTitleView;
    @BindView(R.id.txtAgeSubtitle) TextView mAgeSubtitleView;
    @BindView(R.id.rbAgeOption1) RadioButton mAgeOption1View;
    @BindView(R.id.rbAgeOption2) RadioButton mAgeOption2View;
    @BindView(R.id.txtSettingsTitle) TextView mSettingsTitleView;
    @BindView(R.id.txtSettingsSubtitle) TextView mSettingsSubtitleView;
    @BindView(R.id.txtSettingsText) TextView mSettingsTextView;
    @BindView(R.id.layoutPrivacySettings) LinearLayout mSettingsLayout;
    @BindView(R.id.btnAccept) View mAcceptView;

    /**
     * Each of these three stays null until its request succeeds.
     */
    private Policy mPolicy;
    private PolicySettings mPolicySettings;
    private PolicyAge mPolicyAge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        initViews();
        initData(getIntent());
    }

    private void initViews() {
        ButterKnife.bind(this);

        mAcceptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();
            }
        });
    }

    /**
     * The three texts are loaded one after the other; the screen is drawn once all have arrived.
     */
    private void initData(Intent intent) {
        // Hidden again by loadAge's callback or by showError, whichever step ends the chain.
        mLoadingView.setVisibility(View.VISIBLE);
        PolicyService.getPolicy(new PolicyService.ResponsePolicyListener() {
            @Override
            public void onResponse(Policy policy, WSError error, VolleyError volleyError) {
                if (policy != null) {
                    mPolicy = policy;
                    loadSettings();
                } else {
                    showError(error);
                }
            }
        });
    }

    private void loadSettings() {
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
                // Hidden before the branch because this is the last request in the chain.
                mLoadingView.setVisibility(View.GONE);
                if (policyAge != null) {
                    mPolicyAge = policyAge;
                    showData();
                } else {
                    showError(error);
                }
            }
        });
    }

    private void showError(WSError error) {
        mLoadingView.setVisibility(View.GONE);
        if (error != null) {
            Logs.show(mMainView, error.error_msg);
        } else {
            Logs.showDefaultError(mMainView);
        }
    }

    private void showData() {
        mPolicyTitleView.setText(mPolicy.title);
        mPolicyView.setText(mPolicy.text);

        mAgeTitleView.setText(mPolicyAge.title);
        mAgeSubtitleView.setText(mPolicyAge.subtitle);
        mAgeOption1View.setText(mPolicyAge.option1);
        mAgeOption2View.setText(mPolicyAge.option2);
        // A selection of -1 leaves both buttons unchecked. If the server sends 1, option1 starts
        // checked and Accept is enabled at once.
        mAgeOption1View.setChecked(mPolicyAge.selection == 1);
        mAgeOption2View.setChecked(mPolicyAge.selection == 2);
        // Attached only here, once mPolicyAge exists.
        mAgeOption1View.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the button being checked writes the selection, so an uncheck event from its
                // partner changes nothing.
                if (isChecked) {
                    mPolicyAge.selection = 1;
                    updateAcceptUI();
                }
            }
        });
        mAgeOption2View.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPolicyAge.selection = 2;
                    updateAcceptUI();
                }
            }
        });

        mSettingsTitleView.setText(mPolicySettings.title);
        mSettingsSubtitleView.setText(mPolicySettings.subtitle);
        mSettingsTextView.setText(mPolicySettings.text_settings);

        // One switch per item; each writes its state straight back into the item.
        mSettingsLayout.removeAllViews();
        // The item is final so that its switch listener can capture it.
        for (final PolicySettingsItem item : mPolicySettings.items) {
            Switch itemView = new Switch(this);
            itemView.setText(item.text);
            itemView.setChecked(item.checked);
            itemView.setPadding(0, 12, 0, 12);
            itemView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // This is the same list that accept stores, so no copy step is needed.
                    item.checked = isChecked;
                }
            });
            mSettingsLayout.addView(itemView);
        }

        // Sets the first colour once the data exist. Before this the button keeps its layout
        // colour, and accept still refuses because mPolicyAge is null.
        updateAcceptUI();
    }

    private boolean canAccept() {
        // False while loading, when mPolicyAge is null, and while selection is -1. Any other
        // value, such as 1 or 2, is accepted.
        return mPolicyAge != null && mPolicyAge.selection != -1;
    }

    private void updateAcceptUI() {
        mAcceptView.setBackgroundColor(getResources().getColor(canAccept() ? R.color.colorAccent : R.color.backgroundGreyDark));
    }

    private void accept() {
        if (!canAccept()) {
            Logs.show(mMainView, getString(R.string.policy_error_age));
            return;
        }

        // Written before MainActivity starts, so the stored choices already exist when it opens.
        Preferences.setPolicyAccepted(true);
        Preferences.setPolicyAge(mPolicyAge);
        Preferences.setPolicySettings(mPolicySettings);

        // Starts MainActivity directly instead of returning a result, and finish removes this
        // screen from the back stack.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

}
