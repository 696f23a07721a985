/*
 * Binds the login screen's views into the fields of a LoginActivity and clears them again. The
 * constructor looks up each view by its resource id under a root view and assigns it to the
 * matching field of the target. unbind later drops the stored target and sets every one of those
 * fields to null. Construction must come after the layout holding all these ids is in place, and
 * unbind may run only once per binding.
 */
package com.valtalor.arca.app.auth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

/**
 * This is the only link from the binding back to its activity. It is non-null from construction
 * until unbind, and its null state marks the binding as spent.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Uses the window's decor view as the search root, so each id is looked up across the whole
   * window. The activity's content view has to be set before this runs, or the required lookups
   * fail.
   */
  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Accepts any root view, so the same field assignments work when the views live under something
   * other than the activity window.
   */
  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // Each findRequiredViewAsType call throws an IllegalStateException when the id is absent, and
    // its message names the field from the description string. It also fails when the view is not
    // of the given class, so a layout change surfaces here rather than as a later null field.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'mTitleView'", TextView.class);
    // Fields bound with plain findRequiredView are typed as View. Only their presence is required
    // and no class is checked.
    target.mFirstTimeLayout = Utils.findRequiredView(source, R.id.layoutFirstTime, "field 'mFirstTimeLayout'");
    target.mHeaderWithTouchIdView = Utils.findRequiredView(source, R.id.txtHeaderWithTouchId, "field 'mHeaderWithTouchIdView'");
    target.mHeaderWithoutTouchIdView = Utils.findRequiredView(source, R.id.txtHeaderWithoutTouchId, "field 'mHeaderWithoutTouchIdView'");
    target.mPinView = Utils.findRequiredViewAsType(source, R.id.txtPin, "field 'mPinView'", EditText.class);
    target.mFirstTimeDigit1View = Utils.findRequiredViewAsType(source, R.id.txtFirstTimeDigit1, "field 'mFirstTimeDigit1View'", TextView.class);
    target.mFirstTimeDigit2View = Utils.findRequiredViewAsType(source, R.id.txtFirstTimeDigit2, "field 'mFirstTimeDigit2View'", TextView.class);
    target.mFirstTimeDigit3View = Utils.findRequiredViewAsType(source, R.id.txtFirstTimeDigit3, "field 'mFirstTimeDigit3View'", TextView.class);
    target.mFirstTimeDigit4View = Utils.findRequiredViewAsType(source, R.id.txtFirstTimeDigit4, "field 'mFirstTimeDigit4View'", TextView.class);
    target.mTouchIdEnabledLayout = Utils.findRequiredView(source, R.id.layoutTouchIdEnabled, "field 'mTouchIdEnabledLayout'");
    target.mTouchIdEnabledView = Utils.findRequiredViewAsType(source, R.id.swtTouchIdEnabled, "field 'mTouchIdEnabledView'", Switch.class);
    target.mDoLoginView = Utils.findRequiredView(source, R.id.btnDoLogin, "field 'mDoLoginView'");
    target.mAccessLayout = Utils.findRequiredView(source, R.id.layoutAccess, "field 'mAccessLayout'");
    target.mAccessPin1View = Utils.findRequiredView(source, R.id.accessPin1, "field 'mAccessPin1View'");
    target.mAccessPin2View = Utils.findRequiredView(source, R.id.accessPin2, "field 'mAccessPin2View'");
    target.mAccessPin3View = Utils.findRequiredView(source, R.id.accessPin3, "field 'mAccessPin3View'");
    target.mAccessPin4View = Utils.findRequiredView(source, R.id.accessPin4, "field 'mAccessPin4View'");
    target.mAccessDigit0View = Utils.findRequiredViewAsType(source, R.id.btnAccessDigit0, "field 'mAccessDigit0View'", TextView.class);
    target.mAccessDigit1View = Utils.findRequiredViewAsType(source, R.id.btnAccessDigit1, "field 'mAccessDigit1View'", TextView.class);
    target.mAccessDigit2View = Utils.findRequiredViewAsType(source, R.id.btnAccessDigit2, "field 'mAccessDigit2View'", TextView.class);
    target.mAccessDigit3View = Utils.findRequiredViewAsType(source, R.id.btnAccessDigit3, "field 'mAccessDigit3View'", TextView.class);
    target.mAccessDigit4View = Utils.findRequiredViewAsType(source, R.id.btnAccessDigit4, "field 'mAccessDigit4View'", TextView.class);
    target.mAccessDigit5View = Utils.findRequiredViewAsType(source, R.id.btnAccessDigit5, "field 'mAccessDigit5View'", TextView.class);
    target.mAccessDigit6View = Utils.findRequiredViewAsType(source, R.id.btnAccessDigit6, "field 'mAccessDigit6View'", TextView.class);
    target.mAccessDigit7View = Utils.findRequiredViewAsType(source, R.id.btnAccessDigit7, "field 'mAccessDigit7View'", TextView.class);
    target.mAccessDigit8View = Utils.findRequiredViewAsType(source, R.id.btnAccessDigit8, "field 'mAccessDigit8View'", TextView.class);
    target.mAccessDigit9View = Utils.findRequiredViewAsType(source, R.id.btnAccessDigit9, "field 'mAccessDigit9View'", TextView.class);
    target.mAccessTouchIdView = Utils.findRequiredView(source, R.id.btnAccessTouchId, "field 'mAccessTouchIdView'");
    target.mDeleteView = Utils.findRequiredView(source, R.id.btnDelete, "field 'mDeleteView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Taking the target into a local and checking it first makes a second unbind call throw
    // instead of quietly writing nulls again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The stored target is cleared before the fields, so afterwards this binding holds no
    // reference to the activity.
    this.target = null;

    // Nulling each bound field releases the activity's references to its views. Any activity code
    // that reads these fields after unbind gets null.
    target.mTitleView = null;
    target.mFirstTimeLayout = null;
    target.mHeaderWithTouchIdView = null;
    target.mHeaderWithoutTouchIdView = null;
    target.mPinView = null;
    target.mFirstTimeDigit1View = null;
    target.mFirstTimeDigit2View = null;
    target.mFirstTimeDigit3View = null;
    target.mFirstTimeDigit4View = null;
    target.mTouchIdEnabledLayout = null;
    target.mTouchIdEnabledView = null;
    target.mDoLoginView = null;
    target.mAccessLayout = null;
    target.mAccessPin1View = null;
    target.mAccessPin2View = null;
    target.mAccessPin3View = null;
    target.mAccessPin4View = null;
    target.mAccessDigit0View = null;
    target.mAccessDigit1View = null;
    target.mAccessDigit2View = null;
    target.mAccessDigit3View = null;
    target.mAccessDigit4View = null;
    target.mAccessDigit5View = null;
    target.mAccessDigit6View = null;
    target.mAccessDigit7View = null;
    target.mAccessDigit8View = null;
    target.mAccessDigit9View = null;
    target.mAccessTouchIdView = null;
    target.mDeleteView = null;
  }
}
