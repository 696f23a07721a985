/*
 * Looks up seven views of the privacy screen by id and stores them in the activity's fields, and
 * on unbind sets those same fields back to null so the activity no longer holds the views. If any
 * id is missing from the searched root, construction fails and the error message names the field.
 * The two constructors differ only in which root view they search.
 */
package com.valtalor.arca.app.auth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

public class UserPrivacyActivity_ViewBinding implements Unbinder {
  private UserPrivacyActivity target;

  @UiThread
  public UserPrivacyActivity_ViewBinding(UserPrivacyActivity target) {
    // With no root given, the search starts from the window's decor view, so the activity's
    // content view must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserPrivacyActivity_ViewBinding(UserPrivacyActivity target, View source) {
    this.target = target;

    target.mMainView = Utils.findRequiredView(source, R.id.main, "field 'mMainView'");
    target.mLoadingView = Utils.findRequiredView(source, R.id.layoutLoading, "field 'mLoadingView'");
    target.mBackView = Utils.findRequiredView(source, R.id.btnBack, "field 'mBackView'");
    target.mSaveView = Utils.findRequiredView(source, R.id.btnSave, "field 'mSaveView'");
    target.mSettingsLayout = Utils.findRequiredViewAsType(source, R.id.layoutPrivacySettings, "field 'mSettingsLayout'", LinearLayout.class);
    target.mAgeTextView = Utils.findRequiredViewAsType(source, R.id.txtAge, "field 'mAgeTextView'", TextView.class);
    target.mAgeView = Utils.findRequiredViewAsType(source, R.id.swtAge, "field 'mAgeView'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserPrivacyActivity target = this.target;
    // A second unbind finds the target already null and throws instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMainView = null;
    target.mLoadingView = null;
    target.mBackView = null;
    target.mSaveView = null;
    target.mSettingsLayout = null;
    target.mAgeTextView = null;
    target.mAgeView = null;
  }
}
