/*
 * Fills MainActivity's three view fields by resource id, from either its window's decor view or a
 * given root view, and nulls them again on unbind.
 */
package com.valtalor.arca.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // findRequiredView throws, naming the field, when the id is absent from the layout.
    target.mPrbView = Utils.findRequiredView(source, R.id.prb, "field 'mPrbView'");
    target.mSignupView = Utils.findRequiredView(source, R.id.btnSignup, "field 'mSignupView'");
    target.mLoginView = Utils.findRequiredView(source, R.id.btnLogin, "field 'mLoginView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPrbView = null;
    target.mSignupView = null;
    target.mLoginView = null;
  }
}
