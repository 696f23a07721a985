/*
 * Fills each view field of EventDetailsActivity from a root view by resource id and clears them
 * again on unbind. The constructor looks up every id in the given root and casts where the field
 * has a narrower type than View. Utils.findRequiredView and findRequiredViewAsType fail with the
 * quoted field name when an id is absent or the view has the wrong type. unbind works once per
 * binding: it drops the target reference first, then nulls every field, and a second call throws.
 */
package com.valtalor.arca.app.event;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

public class EventDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; this doubles as the marker that the bindings are cleared.
   */
  private EventDetailsActivity target;

  @UiThread
  public EventDetailsActivity_ViewBinding(EventDetailsActivity target) {
    // Uses the window's decor view as the root, so the content must already be set, as onCreate
    // does with setContentView before ButterKnife.bind runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EventDetailsActivity_ViewBinding(EventDetailsActivity target, View source) {
    this.target = target;

    // Plain View fields use findRequiredView, which does no cast.
    target.mBackView = Utils.findRequiredView(source, R.id.btnBack, "field 'mBackView'");
    // The string names the field in the failure message; the class argument is the type the found
    // view is cast to.
    target.mBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'mBarLayout'", AppBarLayout.class);
    target.mImgView = Utils.findRequiredViewAsType(source, R.id.img, "field 'mImgView'", ImageView.class);
    target.mCollapsingTitleLayout = Utils.findRequiredView(source, R.id.layoutCollapsingTitle, "field 'mCollapsingTitleLayout'");
    target.mCollapsingTitleView = Utils.findRequiredViewAsType(source, R.id.txtCollapsingTitle, "field 'mCollapsingTitleView'", TextView.class);
    target.mCollapsingSubtitleView = Utils.findRequiredViewAsType(source, R.id.txtCollapsingSubtitle, "field 'mCollapsingSubtitleView'", TextView.class);
    target.mCollapsingPriceView = Utils.findRequiredViewAsType(source, R.id.txtCollapsingPrice, "field 'mCollapsingPriceView'", TextView.class);
    target.mTitleLayout = Utils.findRequiredView(source, R.id.layoutTitle, "field 'mTitleLayout'");
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'mTitleView'", TextView.class);
    target.mSubtitleView = Utils.findRequiredViewAsType(source, R.id.txtSubtitle, "field 'mSubtitleView'", TextView.class);
    target.mDescriptionView = Utils.findRequiredViewAsType(source, R.id.txtDescription, "field 'mDescriptionView'", TextView.class);
    target.mCalendarLayout = Utils.findRequiredView(source, R.id.layoutCalendar, "field 'mCalendarLayout'");
    target.mShowCalendarLayout = Utils.findRequiredView(source, R.id.layoutShowCalendar, "field 'mShowCalendarLayout'");
    target.mShowCalendarView = Utils.findRequiredView(source, R.id.btnShowCalendar, "field 'mShowCalendarView'");
    target.mShoppingCarLayout = Utils.findRequiredView(source, R.id.layoutShoppingCar, "field 'mShoppingCarLayout'");
    target.mShoppingCarDateView = Utils.findRequiredViewAsType(source, R.id.txtShoppingCarDate, "field 'mShoppingCarDateView'", TextView.class);
    target.mShoppingCarBuyView = Utils.findRequiredViewAsType(source, R.id.btnShoppingCarBuy, "field 'mShoppingCarBuyView'", TextView.class);
    target.mShoppingCarRemoveView = Utils.findRequiredView(source, R.id.btnRemove, "field 'mShoppingCarRemoveView'");
    target.mShoppingCarAddView = Utils.findRequiredView(source, R.id.btnAdd, "field 'mShoppingCarAddView'");
    target.mShoppingCarAmountView = Utils.findRequiredViewAsType(source, R.id.txtAmount, "field 'mShoppingCarAmountView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EventDetailsActivity target = this.target;
    // Guards against a second unbind on the same binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views once the binding is cleared.
    target.mBackView = null;
    target.mBarLayout = null;
    target.mImgView = null;
    target.mCollapsingTitleLayout = null;
    target.mCollapsingTitleView = null;
    target.mCollapsingSubtitleView = null;
    target.mCollapsingPriceView = null;
    target.mTitleLayout = null;
    target.mTitleView = null;
    target.mSubtitleView = null;
    target.mDescriptionView = null;
    target.mCalendarLayout = null;
    target.mShowCalendarLayout = null;
    target.mShowCalendarView = null;
    target.mShoppingCarLayout = null;
    target.mShoppingCarDateView = null;
    target.mShoppingCarBuyView = null;
    target.mShoppingCarRemoveView = null;
    target.mShoppingCarAddView = null;
    target.mShoppingCarAmountView = null;
  }
}
