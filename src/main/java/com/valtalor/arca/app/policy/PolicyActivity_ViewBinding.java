/*
 * Wires the policy screen: the constructor looks up each view by id under a root view and stores
 * it in a field of the activity, and unbind clears those fields again. The activity's layout must
 * already be set when binding starts, because every lookup is required and fails when its id is
 * absent. Each instance binds once; a second unbind throws.
 */
package com.valtalor.arca.app.policy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

/**
 * Binds the policy screen's views to the activity's fields.
 */
public class PolicyActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. It is null after unbind, which is how a repeated unbind is detected.
   */
  private PolicyActivity target;

  @UiThread
  public PolicyActivity_ViewBinding(PolicyActivity target) {
    // The window's decor view is the root, so each id is searched across the whole window content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PolicyActivity_ViewBinding(PolicyActivity target, View source) {
    this.target = target;

    // A required lookup throws, naming the field, when the id is not found under source. Plain
    // View fields skip the type check.
    target.mMainView = Utils.findRequiredView(source, R.id.main, "field 'mMainView'");
    target.mLoadingView = Utils.findRequiredView(source, R.id.layoutLoading, "field 'mLoadingView'");
    // The AsType variant also fails when the view it finds is not an instance of the given class.
    target.mPolicyTitleView = Utils.findRequiredViewAsType(source, R.id.txtPolicyTitle, "field 'mPolicyTitleView'", TextView.class);
    target.mPolicyView = Utils.findRequiredViewAsType(source, R.id.txtPolicy, "field 'mPolicyView'", TextView.class);
    target.mAgeTitleView = Utils.findRequiredViewAsType(source, R.id.txtAgeTitle, "field 'mAgeTitleView'", TextView.class);
    target.mAgeSubtitleView = Utils.findRequiredViewAsType(source, R.id.txtAgeSubtitle, "field 'mAgeSubtitleView'", TextView.class);
    target.mAgeOption1View = Utils.findRequiredViewAsType(source, R.id.rbAgeOption1, "field 'mAgeOption1View'", RadioButton.class);
    target.mAgeOption2View = Utils.findRequiredViewAsType(source, R.id.rbAgeOption2, "field 'mAgeOption2View'", RadioButton.class);
    target.mSettingsTitleView = Utils.findRequiredViewAsType(source, R.id.txtSettingsTitle, "field 'mSettingsTitleView'", TextView.class);
    target.mSettingsSubtitleView = Utils.findRequiredViewAsType(source, R.id.txtSettingsSubtitle, "field 'mSettingsSubtitleView'", TextView.class);
    target.mSettingsTextView = Utils.findRequiredViewAsType(source, R.id.txtSettingsText, "field 'mSettingsTextView'", TextView.class);
    target.mSettingsLayout = Utils.findRequiredViewAsType(source, R.id.layoutPrivacySettings, "field 'mSettingsLayout'", LinearLayout.class);
    target.mAcceptView = Utils.findRequiredView(source, R.id.btnAccept, "field 'mAcceptView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PolicyActivity target = this.target;
    // A second call throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference lets the activity release its views. The fields must not be
    // used after this point.
    target.mMainView = null;
    target.mLoadingView = null;
    target.mPolicyTitleView = null;
    target.mPolicyView = null;
    target.mAgeTitleView = null;
    target.mAgeSubtitleView = null;
    target.mAgeOption1View = null;
    target.mAgeOption2View = null;
    target.mSettingsTitleView = null;
    target.mSettingsSubtitleView = null;
    target.mSettingsTextView = null;
    target.mSettingsLayout = null;
    target.mAcceptView = null;
  }
}
