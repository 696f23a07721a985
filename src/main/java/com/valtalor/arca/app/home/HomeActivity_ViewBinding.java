/*
 * Fills HomeActivity's six bound view fields by looking up their ids in a root view, and clears
 * them again on unbind. The one-argument constructor uses the window's decor view as that root.
 */
package com.valtalor.arca.app.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    // A required view that is not found throws, and the message names the field that could not be
    // bound.
    target.mSearchView = Utils.findRequiredView(source, R.id.btnSearch, "field 'mSearchView'");
    target.mTabsContainerLayout = Utils.findRequiredView(source, R.id.layoutTabsContainer, "field 'mTabsContainerLayout'");
    target.mTabsLayout = Utils.findRequiredViewAsType(source, R.id.layoutTabs, "field 'mTabsLayout'", LinearLayout.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    target.mProfileView = Utils.findRequiredView(source, R.id.btnTabProfile, "field 'mProfileView'");
    target.mTicketsView = Utils.findRequiredView(source, R.id.btnTabTickets, "field 'mTicketsView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    // A second unbind call throws. The target reference is cleared before the fields are, so the
    // object cannot be reused.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchView = null;
    target.mTabsContainerLayout = null;
    target.mTabsLayout = null;
    target.mPager = null;
    target.mProfileView = null;
    target.mTicketsView = null;
  }
}
