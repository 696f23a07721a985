/*
 * Connects CreditCardSaveActivity's four annotated view fields to views with matching ids, and
 * nulls them again on unbind. The one-argument constructor searches the window's decor view, and a
 * second unbind throws IllegalStateException.
 */
package com.valtalor.arca.app.payments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

public class CreditCardSaveActivity_ViewBinding implements Unbinder {
  private CreditCardSaveActivity target;

  @UiThread
  public CreditCardSaveActivity_ViewBinding(CreditCardSaveActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreditCardSaveActivity_ViewBinding(CreditCardSaveActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when its id is missing. mPayView is also
    // checked to be a TextView.
    target.mBackView = Utils.findRequiredView(source, R.id.btnBack, "field 'mBackView'");
    target.mUncheckedView = Utils.findRequiredView(source, R.id.layoutUnchecked, "field 'mUncheckedView'");
    target.mCheckedView = Utils.findRequiredView(source, R.id.layoutChecked, "field 'mCheckedView'");
    target.mPayView = Utils.findRequiredViewAsType(source, R.id.btnPay, "field 'mPayView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreditCardSaveActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a repeated unbind trips the check above.
    this.target = null;

    target.mBackView = null;
    target.mUncheckedView = null;
    target.mCheckedView = null;
    target.mPayView = null;
  }
}
