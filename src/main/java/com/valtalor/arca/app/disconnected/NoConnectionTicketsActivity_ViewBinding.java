/*
 * Binds the six views of NoConnectionTicketsActivity by id into its fields and clears those fields
 * again on unbind.
 */
package com.valtalor.arca.app.disconnected;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

public class NoConnectionTicketsActivity_ViewBinding implements Unbinder {
  private NoConnectionTicketsActivity target;

  @UiThread
  public NoConnectionTicketsActivity_ViewBinding(NoConnectionTicketsActivity target) {
    // Uses the window's decor view as the root, so ids are looked up in the activity's whole view
    // tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NoConnectionTicketsActivity_ViewBinding(NoConnectionTicketsActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing, and the quoted text names the field in that error.
    target.mMainView = Utils.findRequiredView(source, R.id.main, "field 'mMainView'");
    // This lookup also checks that the view found is a ListView.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
    target.mLoadingView = Utils.findRequiredView(source, R.id.layoutLoading, "field 'mLoadingView'");
    target.mTicketLayout = Utils.findRequiredView(source, R.id.layoutTicket, "field 'mTicketLayout'");
    target.mTicketView = Utils.findRequiredView(source, R.id.btnTicket, "field 'mTicketView'");
    target.mTryView = Utils.findRequiredView(source, R.id.btnTry, "field 'mTryView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    NoConnectionTicketsActivity target = this.target;
    // A second unbind throws, and the target is nulled first so this binding cannot clear it
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMainView = null;
    target.mListView = null;
    target.mLoadingView = null;
    target.mTicketLayout = null;
    target.mTicketView = null;
    target.mTryView = null;
  }
}
