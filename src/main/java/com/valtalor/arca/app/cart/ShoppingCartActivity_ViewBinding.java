/*
 * Looks up the six views of the shopping cart screen by id, assigns them to the activity's fields,
 * and sets the same fields back to null on unbind. If any id is missing from the searched root,
 * construction fails and the error message names the field.
 */
package com.valtalor.arca.app.cart;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

public class ShoppingCartActivity_ViewBinding implements Unbinder {
  private ShoppingCartActivity target;

  @UiThread
  public ShoppingCartActivity_ViewBinding(ShoppingCartActivity target) {
    // The search starts from the decor view, so the content view must be set first;
    // ShoppingCartActivity binds right after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShoppingCartActivity_ViewBinding(ShoppingCartActivity target, View source) {
    this.target = target;

    target.mBackView = Utils.findRequiredView(source, R.id.btnBack, "field 'mBackView'");
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'mTitleView'", TextView.class);
    target.mDeleteView = Utils.findRequiredView(source, R.id.btnDelete, "field 'mDeleteView'");
    target.mPriceTotalView = Utils.findRequiredViewAsType(source, R.id.txtPriceTotal, "field 'mPriceTotalView'", TextView.class);
    target.mItemsLayout = Utils.findRequiredViewAsType(source, R.id.layoutItems, "field 'mItemsLayout'", LinearLayout.class);
    target.mPayView = Utils.findRequiredView(source, R.id.btnPay, "field 'mPayView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ShoppingCartActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind throw rather than null the fields again.
    this.target = null;

    target.mBackView = null;
    target.mTitleView = null;
    target.mDeleteView = null;
    target.mPriceTotalView = null;
    target.mItemsLayout = null;
    target.mPayView = null;
  }
}
