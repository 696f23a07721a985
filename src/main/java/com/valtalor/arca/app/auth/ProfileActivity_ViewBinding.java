/*
 * Binds the profile screen's views into ProfileActivity's fields and clears them again. The
 * constructor finds each id under the given root, or under the window's decor view in the
 * one-argument form. unbind then nulls the target reference and each bound field.
 */
package com.valtalor.arca.app.auth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

public class ProfileActivity_ViewBinding implements Unbinder {
  private ProfileActivity target;

  @UiThread
  public ProfileActivity_ViewBinding(ProfileActivity target) {
    // The one-argument form searches the whole window, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProfileActivity_ViewBinding(ProfileActivity target, View source) {
    this.target = target;

    // Every lookup here is required, so a layout missing one of these ids throws at construction,
    // naming the field. The typed lookups also fail when the view is of another class.
    target.mHomeView = Utils.findRequiredView(source, R.id.btnTabHome, "field 'mHomeView'");
    target.mTicketsView = Utils.findRequiredView(source, R.id.btnTabTickets, "field 'mTicketsView'");
    target.mProfileView = Utils.findRequiredView(source, R.id.layoutProfile, "field 'mProfileView'");
    target.mImgView = Utils.findRequiredViewAsType(source, R.id.img, "field 'mImgView'", ImageView.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'mNameView'", TextView.class);
    target.mPhoneView = Utils.findRequiredViewAsType(source, R.id.txtPhone, "field 'mPhoneView'", TextView.class);
    target.mUsernameView = Utils.findRequiredViewAsType(source, R.id.txtUsername, "field 'mUsernameView'", TextView.class);
    target.mPaymentLayout = Utils.findRequiredView(source, R.id.paymentLayout, "field 'mPaymentLayout'");
    target.mCreditCardView = Utils.findRequiredView(source, R.id.btnCreditCard, "field 'mCreditCardView'");
    target.mCreditCardImageView = Utils.findRequiredViewAsType(source, R.id.imgCreditCard, "field 'mCreditCardImageView'", ImageView.class);
    target.mCreditCardNumberView = Utils.findRequiredViewAsType(source, R.id.txtCreditCard, "field 'mCreditCardNumberView'", TextView.class);
    target.mUsePinView = Utils.findRequiredViewAsType(source, R.id.swtUsePin, "field 'mUsePinView'", Switch.class);
    target.mPrivacyView = Utils.findRequiredView(source, R.id.btnPrivacySettings, "field 'mPrivacyView'");
    target.mTermsView = Utils.findRequiredView(source, R.id.btnTerms, "field 'mTermsView'");
    target.mPolicyView = Utils.findRequiredView(source, R.id.btnPolicy, "field 'mPolicyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileActivity target = this.target;
    // A second unbind throws here because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each field drops the activity's hold on its views. Activity code that reads these
    // fields afterwards gets null.
    target.mHomeView = null;
    target.mTicketsView = null;
    target.mProfileView = null;
    target.mImgView = null;
    target.mNameView = null;
    target.mPhoneView = null;
    target.mUsernameView = null;
    target.mPaymentLayout = null;
    target.mCreditCardView = null;
    target.mCreditCardImageView = null;
    target.mCreditCardNumberView = null;
    target.mUsePinView = null;
    target.mPrivacyView = null;
    target.mTermsView = null;
    target.mPolicyView = null;
  }
}
