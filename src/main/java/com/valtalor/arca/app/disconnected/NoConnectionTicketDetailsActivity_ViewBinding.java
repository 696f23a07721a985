/*
 * Looks up the eighteen views of NoConnectionTicketDetailsActivity by id and stores them in its
 * fields; unbind sets each one back to null. If an id is missing, or a typed view is not the
 * declared class, the lookup throws with the field name in the message. Calling unbind twice
 * throws because target is cleared on the first call.
 */
package com.valtalor.arca.app.disconnected;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

public class NoConnectionTicketDetailsActivity_ViewBinding implements Unbinder {
  private NoConnectionTicketDetailsActivity target;

  @UiThread
  public NoConnectionTicketDetailsActivity_ViewBinding(NoConnectionTicketDetailsActivity target) {
    // Searches from the window's decor view, so all views of the activity's content are reachable.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NoConnectionTicketDetailsActivity_ViewBinding(NoConnectionTicketDetailsActivity target, View source) {
    // target is kept so unbind can later null the same activity's fields.
    this.target = target;

    // findRequiredView returns a plain View. These fields are only shown, hidden, animated or
    // clicked, so no type check is needed.
    target.mMainView = Utils.findRequiredView(source, R.id.main, "field 'mMainView'");
    target.mBackView = Utils.findRequiredView(source, R.id.btnBack, "field 'mBackView'");
    target.mLoadingView = Utils.findRequiredView(source, R.id.layoutLoading, "field 'mLoadingView'");
    // Typed lookups also check the view's class, because the activity sets bitmaps and text on
    // these fields.
    target.mImgView = Utils.findRequiredViewAsType(source, R.id.img, "field 'mImgView'", ImageView.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'mNameView'", TextView.class);
    target.mDetailsShowView = Utils.findRequiredView(source, R.id.btnDetails, "field 'mDetailsShowView'");
    // The PIN panel and the barcode panel are bound separately because showNextBarcode animates
    // each one on its own.
    target.mPinCodeLayout = Utils.findRequiredView(source, R.id.layoutPinCode, "field 'mPinCodeLayout'");
    target.mPinCodeView = Utils.findRequiredViewAsType(source, R.id.txtCode, "field 'mPinCodeView'", TextView.class);
    target.mPinBarCodeView = Utils.findRequiredViewAsType(source, R.id.imgPinBarCode, "field 'mPinBarCodeView'", ImageView.class);
    target.mBarCodeLayout = Utils.findRequiredView(source, R.id.layoutBarCode, "field 'mBarCodeLayout'");
    target.mBarCodeView = Utils.findRequiredViewAsType(source, R.id.imgBarCode, "field 'mBarCodeView'", ImageView.class);
    // The confirm button is bound even though it starts out of reach; showNextBarcode makes it
    // visible later.
    target.mConfirmView = Utils.findRequiredView(source, R.id.btnConfirm, "field 'mConfirmView'");
    target.mNextView = Utils.findRequiredViewAsType(source, R.id.btnNext, "field 'mNextView'", TextView.class);
    target.mDetailsView = Utils.findRequiredView(source, R.id.layoutDetails, "field 'mDetailsView'");
    // Has to be a LinearLayout, since buildDetailsUI adds one inflated block per category to it.
    target.mDetailsItemsLayout = Utils.findRequiredViewAsType(source, R.id.layoutDetailsItems, "field 'mDetailsItemsLayout'", LinearLayout.class);
    target.mDetailsCloseView = Utils.findRequiredView(source, R.id.btnDetailsClose, "field 'mDetailsCloseView'");
    target.mDetailsLocalNameView = Utils.findRequiredViewAsType(source, R.id.txtLocalName, "field 'mDetailsLocalNameView'", TextView.class);
    target.mDetailsLocalAddressView = Utils.findRequiredViewAsType(source, R.id.txtLocalAddress, "field 'mDetailsLocalAddressView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoConnectionTicketDetailsActivity target = this.target;
    // Guards against a second unbind after target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity no longer refers to any bound view, so an access after unbind sees
    // null.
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
    target.mNextView = null;
    target.mDetailsView = null;
    target.mDetailsItemsLayout = null;
    target.mDetailsCloseView = null;
    target.mDetailsLocalNameView = null;
    target.mDetailsLocalAddressView = null;
  }
}
