/*
 * Assigns each view field of TicketsActivity from the view with the matching id, including the two
 * tab containers as ViewGroups, and nulls them again on unbind. The single-argument constructor
 * searches the activity window's decor view. unbind can succeed only once.
 */
package com.valtalor.arca.app.tickets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

public class TicketsActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. Null after unbind, which marks the bindings as cleared.
   */
  private TicketsActivity target;

  @UiThread
  public TicketsActivity_ViewBinding(TicketsActivity target) {
    // Binds against the whole window so every id in the activity layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TicketsActivity_ViewBinding(TicketsActivity target, View source) {
    this.target = target;

    // A missing id throws at bind time with the field name in the message. The typed lookups also
    // cast the view to the requested class.
    target.mMainView = Utils.findRequiredView(source, R.id.main, "field 'mMainView'");
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
    target.mLoadingView = Utils.findRequiredView(source, R.id.layoutLoading, "field 'mLoadingView'");
    target.mTabPendingView = Utils.findRequiredViewAsType(source, R.id.tab1, "field 'mTabPendingView'", ViewGroup.class);
    target.mTabConsumedView = Utils.findRequiredViewAsType(source, R.id.tab2, "field 'mTabConsumedView'", ViewGroup.class);
    target.mTicketLayout = Utils.findRequiredView(source, R.id.layoutTicket, "field 'mTicketLayout'");
    target.mTicketView = Utils.findRequiredView(source, R.id.btnTicket, "field 'mTicketView'");
    target.mHomeView = Utils.findRequiredView(source, R.id.btnTabHome, "field 'mHomeView'");
    target.mProfileView = Utils.findRequiredView(source, R.id.btnTabProfile, "field 'mProfileView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TicketsActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls each bound field, so the activity stops referring to its views.
    target.mMainView = null;
    target.mListView = null;
    target.mLoadingView = null;
    target.mTabPendingView = null;
    target.mTabConsumedView = null;
    target.mTicketLayout = null;
    target.mTicketView = null;
    target.mHomeView = null;
    target.mProfileView = null;
  }
}
