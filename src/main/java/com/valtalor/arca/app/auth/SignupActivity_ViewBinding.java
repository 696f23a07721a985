/*
 * Wires SignupActivity's annotated view fields to its layout's views and nulls them on unbind. The
 * single-argument constructor searches the window's decor view, and the other searches a given
 * root. Every lookup is required, so a missing id or a wrong widget type fails at bind time with
 * the field name.
 */
package com.valtalor.arca.app.auth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

/**
 * Binds the signup form's views to the activity's fields.
 */
public class SignupActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which makes a repeated unbind detectable.
   */
  private SignupActivity target;

  @UiThread
  public SignupActivity_ViewBinding(SignupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignupActivity_ViewBinding(SignupActivity target, View source) {
    this.target = target;

    target.mMainView = Utils.findRequiredView(source, R.id.main, "field 'mMainView'");
    target.mLoadingView = Utils.findRequiredView(source, R.id.layoutLoading, "field 'mLoadingView'");
    // The phone field is bound as a TextView, not an EditText, matching its declared type in the
    // activity.
    target.mPhoneView = Utils.findRequiredViewAsType(source, R.id.txtPhone, "field 'mPhoneView'", TextView.class);
    target.mUsernameView = Utils.findRequiredViewAsType(source, R.id.txtUsername, "field 'mUsernameView'", EditText.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'mNameView'", EditText.class);
    target.mSurnameView = Utils.findRequiredViewAsType(source, R.id.txtSurname, "field 'mSurnameView'", EditText.class);
    target.mEmailView = Utils.findRequiredViewAsType(source, R.id.txtEmail, "field 'mEmailView'", EditText.class);
    target.mSignupView = Utils.findRequiredView(source, R.id.btnSignup, "field 'mSignupView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SignupActivity target = this.target;
    // A second unbind throws rather than clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMainView = null;
    target.mLoadingView = null;
    target.mPhoneView = null;
    target.mUsernameView = null;
    target.mNameView = null;
    target.mSurnameView = null;
    target.mEmailView = null;
    target.mSignupView = null;
  }
}
