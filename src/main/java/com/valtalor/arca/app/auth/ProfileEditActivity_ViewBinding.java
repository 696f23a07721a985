/*
 * Wires ProfileEditActivity's annotated view fields to the views in its layout and clears them
 * again on unbind. The one-argument constructor searches the window's decor view, and the
 * two-argument one searches any root it is given. Every lookup is required, so a missing id or a
 * wrong widget type fails at bind time, naming the field in the message.
 */
package com.valtalor.arca.app.auth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

/**
 * Binds the profile editor's views to the activity's fields.
 */
public class ProfileEditActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private ProfileEditActivity target;

  @UiThread
  public ProfileEditActivity_ViewBinding(ProfileEditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProfileEditActivity_ViewBinding(ProfileEditActivity target, View source) {
    this.target = target;

    target.mMainView = Utils.findRequiredView(source, R.id.main, "field 'mMainView'");
    target.mLoadingView = Utils.findRequiredView(source, R.id.layoutLoading, "field 'mLoadingView'");
    target.mBackView = Utils.findRequiredView(source, R.id.btnBack, "field 'mBackView'");
    // The typed lookups cast to the declared widget class, while the others stay plain View.
    target.mImgView = Utils.findRequiredViewAsType(source, R.id.img, "field 'mImgView'", ImageView.class);
    target.mUsernameView = Utils.findRequiredViewAsType(source, R.id.txtUsername, "field 'mUsernameView'", EditText.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'mNameView'", EditText.class);
    target.mSurnameView = Utils.findRequiredViewAsType(source, R.id.txtSurname, "field 'mSurnameView'", EditText.class);
    target.mEmailView = Utils.findRequiredViewAsType(source, R.id.txtEmail, "field 'mEmailView'", EditText.class);
    target.mSaveView = Utils.findRequiredView(source, R.id.btnSave, "field 'mSaveView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileEditActivity target = this.target;
    // Bindings can be cleared only once, and a second call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropped before the fields are cleared, so the binding keeps no reference to the activity.
    this.target = null;

    target.mMainView = null;
    target.mLoadingView = null;
    target.mBackView = null;
    target.mImgView = null;
    target.mUsernameView = null;
    target.mNameView = null;
    target.mSurnameView = null;
    target.mEmailView = null;
    target.mSaveView = null;
  }
}
