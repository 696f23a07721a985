/*
 * Fills HomeEventsFragment's list and loading-indicator fields from the fragment's root view. The
 * constructor throws if either id is missing from that view. unbind clears both fields, and
 * calling it a second time throws IllegalStateException.
 */
package com.valtalor.arca.app.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

public class HomeEventsFragment_ViewBinding implements Unbinder {
  private HomeEventsFragment target;

  @UiThread
  public HomeEventsFragment_ViewBinding(HomeEventsFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
    target.mLoadingView = Utils.findRequiredView(source, R.id.prb, "field 'mLoadingView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeEventsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mLoadingView = null;
  }
}
