/*
 * Connects EventFragment's view fields to the views of its inflated layout and clears them again.
 * The constructor looks up each id in the source view and casts it to the field's type; a missing
 * view or a view of another type makes it throw. unbind nulls the same fields and may run only
 * once per binding.
 */
package com.valtalor.arca.app.local;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

public class EventFragment_ViewBinding implements Unbinder {
  /**
   * Kept until unbind; null from then on marks the bindings as cleared.
   */
  private EventFragment target;

  @UiThread
  public EventFragment_ViewBinding(EventFragment target, View source) {
    this.target = target;

    // The "field '...'" text only names the field in the exception thrown when the view is missing
    // or of the wrong type.
    target.mImgView = Utils.findRequiredViewAsType(source, R.id.img, "field 'mImgView'", ImageView.class);
    target.mDateView = Utils.findRequiredViewAsType(source, R.id.txtDate, "field 'mDateView'", TextView.class);
    target.mDiscountView = Utils.findRequiredViewAsType(source, R.id.txtPrice, "field 'mDiscountView'", TextView.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'mNameView'", TextView.class);
    target.mDiscountLayout = Utils.findRequiredViewAsType(source, R.id.layoutDiscount, "field 'mDiscountLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EventFragment target = this.target;
    // A second unbind call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgView = null;
    target.mDateView = null;
    target.mDiscountView = null;
    target.mNameView = null;
    target.mDiscountLayout = null;
  }
}
