/*
 * Binds the cropper's image view and OK button into the activity's fields and clears them on
 * unbind. The activity's layout must be set first, because both lookups are required.
 */
package com.valtalor.arca.custom;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

/**
 * Binds the cropper's preview and OK button.
 */
public class CropImageActivity_ViewBinding implements Unbinder {
  private CropImageActivity target;

  @UiThread
  public CropImageActivity_ViewBinding(CropImageActivity target) {
    // The decor view makes the whole window the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CropImageActivity_ViewBinding(CropImageActivity target, View source) {
    this.target = target;

    target.mImgView = Utils.findRequiredViewAsType(source, R.id.img, "field 'mImgView'", ImageView.class);
    target.mOkView = Utils.findRequiredView(source, R.id.btnOk, "field 'mOkView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CropImageActivity target = this.target;
    // Unbinding twice throws rather than clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgView = null;
    target.mOkView = null;
  }
}
