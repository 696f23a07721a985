/*
 * Assigns each view field of TicketReceivedActivity from the view with the matching id, and clears
 * those fields on unbind. The single-argument constructor searches the activity window's decor
 * view, while the other searches a given root. unbind succeeds once, and a second call throws.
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

public class TicketReceivedActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. It is set to null by unbind, which marks the bindings as cleared.
   */
  private TicketReceivedActivity target;

  @UiThread
  public TicketReceivedActivity_ViewBinding(TicketReceivedActivity target) {
    // Using the window's decor view as the root lets any id in the activity's layout be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TicketReceivedActivity_ViewBinding(TicketReceivedActivity target, View source) {
    this.target = target;

    // findRequiredView throws when the id is absent, with a message naming the field.
    // findRequiredViewAsType also casts to the given class, so a wrong widget type fails here
    // rather than at first use.
    target.mMainView = Utils.findRequiredView(source, R.id.main, "field 'mMainView'");
    target.mLoadingView = Utils.findRequiredView(source, R.id.layoutLoading, "field 'mLoadingView'");
    target.mBackView = Utils.findRequiredView(source, R.id.btnBack, "field 'mBackView'");
    target.mImgView = Utils.findRequiredViewAsType(source, R.id.img, "field 'mImgView'", ImageView.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'mNameView'", TextView.class);
    target.mDetailsShowView = Utils.findRequiredView(source, R.id.btnDetails, "field 'mDetailsShowView'");
    target.mUserImgView = Utils.findRequiredViewAsType(source, R.id.imgUser, "field 'mUserImgView'", ImageView.class);
    target.mUserNameView = Utils.findRequiredViewAsType(source, R.id.txtUserName, "field 'mUserNameView'", TextView.class);
    target.mBarCodeView = Utils.findRequiredViewAsType(source, R.id.imgBarCode, "field 'mBarCodeView'", ImageView.class);
    target.mDetailsView = Utils.findRequiredView(source, R.id.layoutDetails, "field 'mDetailsView'");
    target.mDetailsItemsLayout = Utils.findRequiredViewAsType(source, R.id.layoutDetailsItems, "field 'mDetailsItemsLayout'", LinearLayout.class);
    target.mDetailsCloseView = Utils.findRequiredView(source, R.id.btnDetailsClose, "field 'mDetailsCloseView'");
    target.mDetailsLocalNameView = Utils.findRequiredViewAsType(source, R.id.txtLocalName, "field 'mDetailsLocalNameView'", TextView.class);
    target.mDetailsLocalAddressView = Utils.findRequiredViewAsType(source, R.id.txtLocalAddress, "field 'mDetailsLocalAddressView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TicketReceivedActivity target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the guard above catches any later
    // call.
    this.target = null;

    // Nulls every bound field so the activity no longer holds its views. Any code using them after
    // this gets null.
    target.mMainView = null;
    target.mLoadingView = null;
    target.mBackView = null;
    target.mImgView = null;
    target.mNameView = null;
    target.mDetailsShowView = null;
    target.mUserImgView = null;
    target.mUserNameView = null;
    target.mBarCodeView = null;
    target.mDetailsView = null;
    target.mDetailsItemsLayout = null;
    target.mDetailsCloseView = null;
    target.mDetailsLocalNameView = null;
    target.mDetailsLocalAddressView = null;
  }
}
