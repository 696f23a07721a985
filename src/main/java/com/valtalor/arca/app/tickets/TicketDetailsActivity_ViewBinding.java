/*
 * Links TicketDetailsActivity's eighteen @BindView fields to the views of its layout and releases
 * them again. A binding built from the activity alone searches the activity window's decor view.
 * Either constructor assigns the fields in declaration order. findRequiredView throws if an id is
 * absent, and findRequiredViewAsType also throws if the view is not the declared ImageView,
 * TextView or LinearLayout; in both cases the message names the field.
 */
package com.valtalor.arca.app.tickets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

public class TicketDetailsActivity_ViewBinding implements Unbinder {
  private TicketDetailsActivity target;

  @UiThread
  public TicketDetailsActivity_ViewBinding(TicketDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TicketDetailsActivity_ViewBinding(TicketDetailsActivity target, View source) {
    // target is kept so that unbind reaches the same activity, and it is the only state this
    // object holds.
    this.target = target;

    target.mMainView = Utils.findRequiredView(source, R.id.main, "field 'mMainView'");
    target.mBackView = Utils.findRequiredView(source, R.id.btnBack, "field 'mBackView'");
    target.mLoadingView = Utils.findRequiredView(source, R.id.layoutLoading, "field 'mLoadingView'");
    target.mImgView = Utils.findRequiredViewAsType(source, R.id.img, "field 'mImgView'", ImageView.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'mNameView'", TextView.class);
    target.mDetailsShowView = Utils.findRequiredView(source, R.id.btnDetails, "field 'mDetailsShowView'");
    target.mPinCodeLayout = Utils.findRequiredView(source, R.id.layoutPinCode, "field 'mPinCodeLayout'");
    target.mPinCodeView = Utils.findRequiredViewAsType(source, R.id.txtCode, "field 'mPinCodeView'", TextView.class);
    target.mPinBarCodeView = Utils.findRequiredViewAsType(source, R.id.imgPinBarCode, "field 'mPinBarCodeView'", ImageView.class);
    target.mBarCodeLayout = Utils.findRequiredView(source, R.id.layoutBarCode, "field 'mBarCodeLayout'");
    target.mBarCodeView = Utils.findRequiredViewAsType(source, R.id.imgBarCode, "field 'mBarCodeView'", ImageView.class);
    target.mConfirmView = Utils.findRequiredView(source, R.id.btnConfirm, "field 'mConfirmView'");
    target.mShareView = Utils.findRequiredView(source, R.id.btnShare, "field 'mShareView'");
    target.mDetailsView = Utils.findRequiredView(source, R.id.layoutDetails, "field 'mDetailsView'");
    target.mDetailsItemsLayout = Utils.findRequiredViewAsType(source, R.id.layoutDetailsItems, "field 'mDetailsItemsLayout'", LinearLayout.class);
    target.mDetailsCloseView = Utils.findRequiredView(source, R.id.btnDetailsClose, "field 'mDetailsCloseView'");
    // txtLocalName and txtLocalAddress belong to the sliding details panel, which the activity
    // fills in buildDetailsUI.
    target.mDetailsLocalNameView = Utils.findRequiredViewAsType(source, R.id.txtLocalName, "field 'mDetailsLocalNameView'", TextView.class);
    target.mDetailsLocalAddressView = Utils.findRequiredViewAsType(source, R.id.txtLocalAddress, "field 'mDetailsLocalAddressView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TicketDetailsActivity target = this.target;
    // A null target means unbind already ran, so a second call fails instead of quietly doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field lets the views be collected even while the activity object is still
    // referenced. The activity must not touch these fields after this.
    target.mMainView = null;
    target.mBackView = null;
    target.mLoadingView = null;
    target.mImgView = null;
    target.mNameView = null;
    target.mDetailsShowView = null;
    target.mPinCodeLayout = null;
    target.mPinCodeView = null;
    target.mPinBarCodeView = null;
    target.mBarCodeLayout = null;
    target.mBarCodeView = null;
    target.mConfirmView = null;
    target.mShareView = null;
    target.mDetailsView = null;
    target.mDetailsItemsLayout = null;
    target.mDetailsCloseView = null;
    target.mDetailsLocalNameView = null;
    target.mDetailsLocalAddressView = null;
  }
}
