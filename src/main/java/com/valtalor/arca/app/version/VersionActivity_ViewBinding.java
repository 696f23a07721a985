/*
 * Fills the three view fields of VersionActivity from views found under a source view, and sets
 * them back to null in unbind.
 */
package com.valtalor.arca.app.version;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

public class VersionActivity_ViewBinding implements Unbinder {
  private VersionActivity target;

  @UiThread
  public VersionActivity_ViewBinding(VersionActivity target) {
    // Searches the whole window through its decor view, so the activity's layout must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VersionActivity_ViewBinding(VersionActivity target, View source) {
    this.target = target;

    // Required lookups throw when an id is missing, with the field named in the message.
    // findRequiredViewAsType also checks that the view has the given class.
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.txt, "field 'mTextView'", TextView.class);
    target.mSkipView = Utils.findRequiredView(source, R.id.btnSkip, "field 'mSkipView'");
    target.mUpdateView = Utils.findRequiredView(source, R.id.btnUpdate, "field 'mUpdateView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    VersionActivity target = this.target;
    // target is read and nulled first, so a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextView = null;
    target.mSkipView = null;
    target.mUpdateView = null;
  }
}
