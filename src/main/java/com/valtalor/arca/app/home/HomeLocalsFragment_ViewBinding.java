/*
 * Connects HomeLocalsFragment's view fields to the views with matching ids in its layout, and
 * clears them on unbind. The constructor fails if a required view is missing or has the wrong
 * type. unbind nulls the fields and the stored target, so a second call throws
 * IllegalStateException.
 */
package com.valtalor.arca.app.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

public class HomeLocalsFragment_ViewBinding implements Unbinder {
  private HomeLocalsFragment target;

  @UiThread
  public HomeLocalsFragment_ViewBinding(HomeLocalsFragment target, View source) {
    this.target = target;

    // This lookup also checks that the view is a ListView.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
    target.mLoadingView = Utils.findRequiredView(source, R.id.prb, "field 'mLoadingView'");
    target.mFiltersContainerLayout = Utils.findRequiredView(source, R.id.layoutFilters, "field 'mFiltersContainerLayout'");
    target.mFiltersLayout = Utils.findRequiredViewAsType(source, R.id.layoutFiltersItems, "field 'mFiltersLayout'", LinearLayout.class);
    target.mToggleFiltersView = Utils.findRequiredView(source, R.id.btnToggleFilters, "field 'mToggleFiltersView'");
    target.mEmptyView = Utils.findRequiredView(source, R.id.txtEmpty, "field 'mEmptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeLocalsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mLoadingView = null;
    target.mFiltersContainerLayout = null;
    target.mFiltersLayout = null;
    target.mToggleFiltersView = null;
    target.mEmptyView = null;
  }
}
