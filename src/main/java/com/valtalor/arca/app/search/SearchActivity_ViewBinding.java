/*
 * Assigns SearchActivity's view fields by looking up each id in a root view, which defaults to the
 * window's decor view. Every lookup is required, so a missing id, or a view of the wrong type for
 * the two typed fields, fails with a message naming the field. unbind nulls all five fields and
 * drops the target, so a second call throws IllegalStateException.
 */
package com.valtalor.arca.app.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target) {
    // Using the decor view means the content view must already be set, which is why bind runs
    // after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    target.mMainView = Utils.findRequiredView(source, R.id.main, "field 'mMainView'");
    target.mLoadingView = Utils.findRequiredView(source, R.id.layoutLoading, "field 'mLoadingView'");
    target.mBackView = Utils.findRequiredView(source, R.id.btnBack, "field 'mBackView'");
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.txtSearch, "field 'mSearchView'", EditText.class);
    target.mItemsLayout = Utils.findRequiredViewAsType(source, R.id.layoutItems, "field 'mItemsLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchActivity target = this.target;
    // Clearing target before the fields are nulled is what makes the repeat-call check work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMainView = null;
    target.mLoadingView = null;
    target.mBackView = null;
    target.mSearchView = null;
    target.mItemsLayout = null;
  }
}
