/*
 * Connects the view fields of VipTableActivity to views found under a source view, and sets them
 * back to null in unbind. The fields form a header with a back button and an image, then four tabs
 * named calendar, products, drinks and confirm, then one content panel for each of those tabs, and
 * finally a zoom overlay. Every lookup is required, so the constructor fails as soon as any one of
 * these ids is absent from the layout.
 */
package com.valtalor.arca.app.vip;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

public class VipTableActivity_ViewBinding implements Unbinder {
  private VipTableActivity target;

  @UiThread
  public VipTableActivity_ViewBinding(VipTableActivity target) {
    // Uses the window's decor view as the source, which holds the activity's layout once
    // setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VipTableActivity_ViewBinding(VipTableActivity target, View source) {
    // target is kept so that unbind can clear the same activity later.
    this.target = target;

    // Each lookup throws when its id is missing and names the field in the message, so a layout
    // change shows up here rather than later as a null field.
    target.mBackView = Utils.findRequiredView(source, R.id.btnBack, "field 'mBackView'");
    target.mImgView = Utils.findRequiredViewAsType(source, R.id.img, "field 'mImgView'", ImageView.class);
    // Each tab has four views, found through parallel ids: a tappable container, its icon, its
    // label and an indicator.
    target.mTabCalendarView = Utils.findRequiredView(source, R.id.layoutTabCalendar, "field 'mTabCalendarView'");
    target.mTabCalendarImageView = Utils.findRequiredViewAsType(source, R.id.imgTabCalendar, "field 'mTabCalendarImageView'", ImageView.class);
    target.mTabCalendarTextView = Utils.findRequiredViewAsType(source, R.id.txtTabCalendar, "field 'mTabCalendarTextView'", TextView.class);
    target.mTabCalendarIndicatorView = Utils.findRequiredView(source, R.id.indicatorTabCalendar, "field 'mTabCalendarIndicatorView'");
    target.mTabProductsView = Utils.findRequiredView(source, R.id.layoutTabProducts, "field 'mTabProductsView'");
    target.mTabProductsImageView = Utils.findRequiredViewAsType(source, R.id.imgTabProducts, "field 'mTabProductsImageView'", ImageView.class);
    target.mTabProductsTextView = Utils.findRequiredViewAsType(source, R.id.txtTabProducts, "field 'mTabProductsTextView'", TextView.class);
    target.mTabProductsIndicatorView = Utils.findRequiredView(source, R.id.indicatorTabProducts, "field 'mTabProductsIndicatorView'");
    target.mTabDrinksView = Utils.findRequiredView(source, R.id.layoutTabDrinks, "field 'mTabDrinksView'");
    target.mTabDrinksImageView = Utils.findRequiredViewAsType(source, R.id.imgTabDrinks, "field 'mTabDrinksImageView'", ImageView.class);
    target.mTabDrinksTextView = Utils.findRequiredViewAsType(source, R.id.txtTabDrinks, "field 'mTabDrinksTextView'", TextView.class);
    target.mTabDrinksIndicatorView = Utils.findRequiredView(source, R.id.indicatorTabDrinks, "field 'mTabDrinksIndicatorView'");
    target.mTabConfirmView = Utils.findRequiredView(source, R.id.layoutTabConfirm, "field 'mTabConfirmView'");
    target.mTabConfirmImageView = Utils.findRequiredViewAsType(source, R.id.imgTabConfirm, "field 'mTabConfirmImageView'", ImageView.class);
    target.mTabConfirmTextView = Utils.findRequiredViewAsType(source, R.id.txtTabConfirm, "field 'mTabConfirmTextView'", TextView.class);
    target.mTabConfirmIndicatorView = Utils.findRequiredView(source, R.id.indicatorTabConfirm, "field 'mTabConfirmIndicatorView'");
    target.mCalendarLayout = Utils.findRequiredView(source, R.id.layoutCalendar, "field 'mCalendarLayout'");
    // Typed lookups also fail when the view is of another class, so the layoutCalendarContainer
    // view must be a RelativeLayout.
    target.mCalendarContentView = Utils.findRequiredViewAsType(source, R.id.layoutCalendarContainer, "field 'mCalendarContentView'", RelativeLayout.class);
    target.mProductsLayout = Utils.findRequiredView(source, R.id.layoutProducts, "field 'mProductsLayout'");
    // mProductsView and mDrinksView must be LinearLayouts, while plain View fields such as
    // mProductsLayout accept any view type.
    target.mProductsView = Utils.findRequiredViewAsType(source, R.id.layoutProductsItems, "field 'mProductsView'", LinearLayout.class);
    target.mProductsInformationView = Utils.findRequiredViewAsType(source, R.id.txtProductsInformation, "field 'mProductsInformationView'", TextView.class);
    target.mDrinksLayout = Utils.findRequiredView(source, R.id.layoutDrinks, "field 'mDrinksLayout'");
    target.mDrinksView = Utils.findRequiredViewAsType(source, R.id.layoutDrinksItems, "field 'mDrinksView'", LinearLayout.class);
    // These btn ids are bound as TextView, so the views behind them must be TextView or a subclass
    // such as Button.
    target.mSelectDrinksView = Utils.findRequiredViewAsType(source, R.id.btnSelectDrinks, "field 'mSelectDrinksView'", TextView.class);
    target.mConfirmLayout = Utils.findRequiredView(source, R.id.layoutConfirm, "field 'mConfirmLayout'");
    target.mEmailView = Utils.findRequiredViewAsType(source, R.id.txtEmail, "field 'mEmailView'", TextView.class);
    target.mConfirmMessageView = Utils.findRequiredViewAsType(source, R.id.txtConfirmMessage, "field 'mConfirmMessageView'", TextView.class);
    target.mConfirmView = Utils.findRequiredViewAsType(source, R.id.btnConfirm, "field 'mConfirmView'", TextView.class);
    // The zoom overlay's container, close button and image are required like the rest, so all
    // three views must exist in the layout.
    target.mZoomLayout = Utils.findRequiredView(source, R.id.layoutZoom, "field 'mZoomLayout'");
    target.mZoomCloseView = Utils.findRequiredView(source, R.id.btnZoomClose, "field 'mZoomCloseView'");
    target.mZoomImgView = Utils.findRequiredViewAsType(source, R.id.imgZoom, "field 'mZoomImgView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VipTableActivity target = this.target;
    // target is read and nulled first, so a second unbind throws instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views, so using any of them after
    // unbind throws a NullPointerException.
    target.mBackView = null;
    target.mImgView = null;
    target.mTabCalendarView = null;
    target.mTabCalendarImageView = null;
    target.mTabCalendarTextView = null;
    target.mTabCalendarIndicatorView = null;
    target.mTabProductsView = null;
    target.mTabProductsImageView = null;
    target.mTabProductsTextView = null;
    target.mTabProductsIndicatorView = null;
    target.mTabDrinksView = null;
    target.mTabDrinksImageView = null;
    target.mTabDrinksTextView = null;
    target.mTabDrinksIndicatorView = null;
    target.mTabConfirmView = null;
    target.mTabConfirmImageView = null;
    target.mTabConfirmTextView = null;
    target.mTabConfirmIndicatorView = null;
    target.mCalendarLayout = null;
    target.mCalendarContentView = null;
    target.mProductsLayout = null;
    target.mProductsView = null;
    target.mProductsInformationView = null;
    target.mDrinksLayout = null;
    target.mDrinksView = null;
    target.mSelectDrinksView = null;
    target.mConfirmLayout = null;
    target.mEmailView = null;
    target.mConfirmMessageView = null;
    target.mConfirmView = null;
    target.mZoomLayout = null;
    target.mZoomCloseView = null;
    target.mZoomImgView = null;
  }
}
