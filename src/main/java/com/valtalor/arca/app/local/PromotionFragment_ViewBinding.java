/*
 * Connects PromotionFragment's image, name and details views to its inflated layout and clears
 * them again. Lookups throw if an id is missing or a view has another type, and unbind nulls the
 * same three fields once.
 */
package com.valtalor.arca.app.local;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

public class PromotionFragment_ViewBinding implements Unbinder {
  private PromotionFragment target;

  @UiThread
  public PromotionFragment_ViewBinding(PromotionFragment target, View source) {
    this.target = target;

    target.mImgView = Utils.findRequiredViewAsType(source, R.id.img, "field 'mImgView'", ImageView.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'mNameView'", TextView.class);
    // btnDetails is looked up untyped and kept as a plain View.
    target.mDetailsView = Utils.findRequiredView(source, R.id.btnDetails, "field 'mDetailsView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PromotionFragment target = this.target;
    // A second unbind call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgView = null;
    target.mNameView = null;
    target.mDetailsView = null;
  }
}
