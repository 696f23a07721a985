/*
 * Connects VipTablesFragment's image, title and subtitle fields to its inflated layout and clears
 * them again. Each typed lookup throws if an id is missing or a view has another class, and unbind
 * nulls the three fields once.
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

public class VipTablesFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private VipTablesFragment target;

  @UiThread
  public VipTablesFragment_ViewBinding(VipTablesFragment target, View source) {
    this.target = target;

    target.mImgView = Utils.findRequiredViewAsType(source, R.id.img, "field 'mImgView'", ImageView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'mTitleView'", TextView.class);
    target.mSubtitleView = Utils.findRequiredViewAsType(source, R.id.txtSubtitle, "field 'mSubtitleView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VipTablesFragment target = this.target;
    // A second unbind call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgView = null;
    target.mTitleView = null;
    target.mSubtitleView = null;
  }
}
