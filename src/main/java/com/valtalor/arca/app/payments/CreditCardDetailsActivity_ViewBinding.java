/*
 * Connects CreditCardDetailsActivity's annotated view fields to the views with matching ids, and
 * clears them again later. The one-argument constructor searches the activity window's decor view,
 * while the two-argument one searches whatever root it is given. unbind releases the activity and
 * nulls every field set here, and a second call throws IllegalStateException.
 */
package com.valtalor.arca.app.payments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

public class CreditCardDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind. After that it is null, which marks the bindings as
   * cleared.
   */
  private CreditCardDetailsActivity target;

  @UiThread
  public CreditCardDetailsActivity_ViewBinding(CreditCardDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreditCardDetailsActivity_ViewBinding(CreditCardDetailsActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing from source. The
    // AsType lookups also check the view's class, so the layout must keep all nine ids with
    // compatible view types.
    target.mBackView = Utils.findRequiredView(source, R.id.btnBack, "field 'mBackView'");
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'mTitleView'", TextView.class);
    target.mLoadingView = Utils.findRequiredView(source, R.id.layoutLoading, "field 'mLoadingView'");
    target.mNoCreditCardLayout = Utils.findRequiredView(source, R.id.layoutNoCreditCard, "field 'mNoCreditCardLayout'");
    target.mHomeView = Utils.findRequiredView(source, R.id.btnHome, "field 'mHomeView'");
    target.mCreditCardLayout = Utils.findRequiredView(source, R.id.layoutCreditCard, "field 'mCreditCardLayout'");
    target.mCardImgView = Utils.findRequiredViewAsType(source, R.id.imgCreditCard, "field 'mCardImgView'", ImageView.class);
    target.mExpirationView = Utils.findRequiredViewAsType(source, R.id.txtExpiration, "field 'mExpirationView'", TextView.class);
    target.mDeleteView = Utils.findRequiredView(source, R.id.btnDelete, "field 'mDeleteView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CreditCardDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are nulled, so an unbind that runs again hits the check
    // above instead of touching the activity a second time.
    this.target = null;

    target.mBackView = null;
    target.mTitleView = null;
    target.mLoadingView = null;
    target.mNoCreditCardLayout = null;
    target.mHomeView = null;
    target.mCreditCardLayout = null;
    target.mCardImgView = null;
    target.mExpirationView = null;
    target.mDeleteView = null;
  }
}
