/*
 * Looks up the loading layer and the two buttons of NoConnectionActivity by id and stores them in
 * its fields. unbind sets them back to null. A missing id throws with the field name in the
 * message. Unbinding twice throws because target is cleared on the first call.
 */
package com.valtalor.arca.app.disconnected;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

public class NoConnectionActivity_ViewBinding implements Unbinder {
  private NoConnectionActivity target;

  @UiThread
  public NoConnectionActivity_ViewBinding(NoConnectionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NoConnectionActivity_ViewBinding(NoConnectionActivity target, View source) {
    // target is stored first so that unbind can reach the same activity later.
    this.target = target;

    target.mLoadingView = Utils.findRequiredView(source, R.id.layoutLoading, "field 'mLoadingView'");
    target.mTryAgainView = Utils.findRequiredView(source, R.id.btnTryAgain, "field 'mTryAgainView'");
    target.mConsumeView = Utils.findRequiredView(source, R.id.btnConsume, "field 'mConsumeView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    NoConnectionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoadingView = null;
    target.mTryAgainView = null;
    target.mConsumeView = null;
  }
}
