/*
 * Binds HomePromotionsFragment's list and loading view to their ids in the layout and clears them
 * on unbind. Each lookup fails if its view is missing, and a second unbind throws
 * IllegalStateException.
 */
package com.valtalor.arca.app.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

public class HomePromotionsFragment_ViewBinding implements Unbinder {
  private HomePromotionsFragment target;

  @UiThread
  public HomePromotionsFragment_ViewBinding(HomePromotionsFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
    target.mLoadingView = Utils.findRequiredView(source, R.id.prb, "field 'mLoadingView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    HomePromotionsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mLoadingView = null;
  }
}
