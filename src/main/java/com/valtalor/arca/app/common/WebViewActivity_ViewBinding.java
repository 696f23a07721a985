/*
 * Puts five views of a WebViewActivity into its fields by resource id, and unbind sets those
 * fields back to null. Both constructors are meant for the UI thread. If an id is missing, or a
 * typed view has a different class, the lookup throws, and the message names the field.
 */
package com.valtalor.arca.app.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  @UiThread
  public WebViewActivity_ViewBinding(WebViewActivity target) {
    // The window's decor view is the root of the search, so every view in the activity's layout
    // can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebViewActivity_ViewBinding(WebViewActivity target, View source) {
    this.target = target;

    target.mBackView = Utils.findRequiredView(source, R.id.btnBack, "field 'mBackView'");
    target.mLogoView = Utils.findRequiredView(source, R.id.imgLogo, "field 'mLogoView'");
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'mTitleView'", TextView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
    target.mPrbView = Utils.findRequiredView(source, R.id.prb, "field 'mPrbView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewActivity target = this.target;
    // The first unbind clears target, so a second call fails here instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its link to the activity before it clears the activity's fields.
    this.target = null;

    target.mBackView = null;
    target.mLogoView = null;
    target.mTitleView = null;
    target.mWebView = null;
    target.mPrbView = null;
  }
}
