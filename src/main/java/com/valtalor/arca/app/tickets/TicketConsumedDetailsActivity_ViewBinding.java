/*
 * Connects TicketConsumedDetailsActivity's @BindView fields to the views of its layout and later
 * clears them. The one-argument constructor searches the activity window's decor view. The
 * two-argument one assigns each field from the given view tree, and a missing id or a view of the
 * wrong type ends in an exception whose message names the field. unbind() nulls the stored target
 * first and then every field, so a second call throws IllegalStateException.
 */
package com.valtalor.arca.app.tickets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

public class TicketConsumedDetailsActivity_ViewBinding implements Unbinder {
  private TicketConsumedDetailsActivity target;

  @UiThread
  public TicketConsumedDetailsActivity_ViewBinding(TicketConsumedDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TicketConsumedDetailsActivity_ViewBinding(TicketConsumedDetailsActivity target,
      View source) {
    // The activity calls ButterKnife.bind(this) after setContentView, so the decor view already
    // holds the layout these lookups search.
    this.target = target;

    target.mBackView = Utils.findRequiredView(source, R.id.btnBack, "field 'mBackView'");
    target.mLocalNameView = Utils.findRequiredViewAsType(source, R.id.txtLocalName, "field 'mLocalNameView'", TextView.class);
    target.mTicketView = Utils.findRequiredViewAsType(source, R.id.txtTicket, "field 'mTicketView'", TextView.class);
    target.mDateView = Utils.findRequiredViewAsType(source, R.id.txtDate, "field 'mDateView'", TextView.class);
    target.mProductsLayout = Utils.findRequiredViewAsType(source, R.id.layoutProducts, "field 'mProductsLayout'", LinearLayout.class);
    target.mTotalView = Utils.findRequiredViewAsType(source, R.id.txtTotal, "field 'mTotalView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TicketConsumedDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackView = null;
    target.mLocalNameView = null;
    target.mTicketView = null;
    target.mDateView = null;
    target.mProductsLayout = null;
    target.mTotalView = null;
  }
}
