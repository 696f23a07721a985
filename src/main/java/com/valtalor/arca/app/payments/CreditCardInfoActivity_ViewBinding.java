/*
 * Connects CreditCardInfoActivity's annotated view fields to the views with matching ids, and
 * clears them again later. The one-argument constructor searches the activity window's decor view,
 * while the two-argument one searches a given root. unbind releases the activity and nulls every
 * field set here, and calling it twice throws IllegalStateException.
 */
package com.valtalor.arca.app.payments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

public class CreditCardInfoActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind. After that it is null, which marks the bindings as
   * cleared.
   */
  private CreditCardInfoActivity target;

  @UiThread
  public CreditCardInfoActivity_ViewBinding(CreditCardInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreditCardInfoActivity_ViewBinding(CreditCardInfoActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is absent from source. The
    // AsType variants also check the view class, so the layout must keep all eleven ids, with
    // TextViews where a TextView is expected.
    target.mBackView = Utils.findRequiredView(source, R.id.btnBack, "field 'mBackView'");
    target.mNumberView = Utils.findRequiredViewAsType(source, R.id.txtNumber, "field 'mNumberView'", TextView.class);
    target.mBrandVisaView = Utils.findRequiredView(source, R.id.imgCardVisa, "field 'mBrandVisaView'");
    target.mBrandMastercardView = Utils.findRequiredView(source, R.id.imgCardMastercard, "field 'mBrandMastercardView'");
    target.mBrandAmexView = Utils.findRequiredView(source, R.id.imgCardAmex, "field 'mBrandAmexView'");
    target.mDateView = Utils.findRequiredViewAsType(source, R.id.txtDate, "field 'mDateView'", TextView.class);
    target.mCVVView = Utils.findRequiredViewAsType(source, R.id.txtCVV, "field 'mCVVView'", TextView.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'mNameView'", TextView.class);
    target.mLoadingView = Utils.findRequiredView(source, R.id.layoutLoading, "field 'mLoadingView'");
    target.mEditView = Utils.findRequiredViewAsType(source, R.id.btnEdit, "field 'mEditView'", TextView.class);
    target.mDeleteView = Utils.findRequiredViewAsType(source, R.id.btnDelete, "field 'mDeleteView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreditCardInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the fields, so a repeated unbind fails at the check above rather
    // than clearing the activity again.
    this.target = null;

    target.mBackView = null;
    target.mNumberView = null;
    target.mBrandVisaView = null;
    target.mBrandMastercardView = null;
    target.mBrandAmexView = null;
    target.mDateView = null;
    target.mCVVView = null;
    target.mNameView = null;
    target.mLoadingView = null;
    target.mEditView = null;
    target.mDeleteView = null;
  }
}
