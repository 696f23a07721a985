/*
 * Connects LocalDetailsActivity's view fields to views found by id and clears them again. The
 * one-argument constructor searches the whole window, and the two-argument constructor searches
 * any given root, so the activity's content must already be set before either runs. Each lookup
 * throws if the id is missing, and typed lookups also throw if the view has another class. unbind
 * nulls every field it set and refuses a second call.
 */
package com.valtalor.arca.app.local;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtalor.arca.R;

public class LocalDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Held between construction and unbind; null afterwards marks the bindings as cleared.
   */
  private LocalDetailsActivity target;

  @UiThread
  public LocalDetailsActivity_ViewBinding(LocalDetailsActivity target) {
    // The window's decor view is used as the search root, so the ids can sit anywhere in the
    // activity's view tree, including the app bar.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LocalDetailsActivity_ViewBinding(LocalDetailsActivity target, View source) {
    // The target is stored first, so that unbind can later find the same activity whose fields
    // were filled here.
    this.target = target;

    // findRequiredView without a class returns a plain View, which is used for fields that only
    // need click or visibility handling and no specific widget methods.
    target.mBackView = Utils.findRequiredView(source, R.id.btnBack, "field 'mBackView'");
    target.mMainView = Utils.findRequiredView(source, R.id.main, "field 'mMainView'");
    // Typed as AppBarLayout, so the field can use that widget's own methods and not only those of
    // View.
    target.mBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'mBarLayout'", AppBarLayout.class);
    target.mTitleLayout = Utils.findRequiredView(source, R.id.layoutTitle, "field 'mTitleLayout'");
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'mTitleView'", TextView.class);
    target.mSubtitleView = Utils.findRequiredViewAsType(source, R.id.txtSubtitle, "field 'mSubtitleView'", TextView.class);
    target.mBackgroundTitleView = Utils.findRequiredViewAsType(source, R.id.txtBackgroundTitle, "field 'mBackgroundTitleView'", TextView.class);
    target.mBackgroundSubtitleView = Utils.findRequiredViewAsType(source, R.id.txtBackgroundSubtitle, "field 'mBackgroundSubtitleView'", TextView.class);
    target.mBackgroundLocationView = Utils.findRequiredViewAsType(source, R.id.txtBackgroundLocation, "field 'mBackgroundLocationView'", TextView.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.txtLocalName, "field 'mNameView'", TextView.class);
    target.mAddressView = Utils.findRequiredViewAsType(source, R.id.txtLocalAddress, "field 'mAddressView'", TextView.class);
    target.mDistanceView = Utils.findRequiredViewAsType(source, R.id.txtLocalDistance, "field 'mDistanceView'", TextView.class);
    // Each of the three sections (VIP tables, events, promotions) is bound as three views: an
    // outer plain View, a ViewPager, and a LinearLayout ribbon next to the pager.
    target.mVipTablesLayout = Utils.findRequiredView(source, R.id.layoutVipTables, "field 'mVipTablesLayout'");
    target.mVipTablesPager = Utils.findRequiredViewAsType(source, R.id.layoutVipTablesPager, "field 'mVipTablesPager'", ViewPager.class);
    target.mVipTablesRibbonLayout = Utils.findRequiredViewAsType(source, R.id.layoutVipTablesRibbon, "field 'mVipTablesRibbonLayout'", LinearLayout.class);
    target.mEventsLayout = Utils.findRequiredView(source, R.id.layoutEvent, "field 'mEventsLayout'");
    target.mEventsPager = Utils.findRequiredViewAsType(source, R.id.layoutEventsPager, "field 'mEventsPager'", ViewPager.class);
    target.mEventsRibbonLayout = Utils.findRequiredViewAsType(source, R.id.layoutEventsRibbon, "field 'mEventsRibbonLayout'", LinearLayout.class);
    target.mPromotionsLayout = Utils.findRequiredView(source, R.id.layoutPromotions, "field 'mPromotionsLayout'");
    target.mPromotionsPager = Utils.findRequiredViewAsType(source, R.id.layoutPromotionsPager, "field 'mPromotionsPager'", ViewPager.class);
    target.mPromotionsRibbonLayout = Utils.findRequiredViewAsType(source, R.id.layoutPromotionsRibbon, "field 'mPromotionsRibbonLayout'", LinearLayout.class);
    // Unlike the other section containers, the products container is typed as LinearLayout and not
    // as a plain View.
    target.mProductsLayout = Utils.findRequiredViewAsType(source, R.id.layoutProducts, "field 'mProductsLayout'", LinearLayout.class);
    target.mLocationView = Utils.findRequiredViewAsType(source, R.id.txtLocation, "field 'mLocationView'", TextView.class);
    target.mMapImgView = Utils.findRequiredViewAsType(source, R.id.imgMap, "field 'mMapImgView'", ImageView.class);
    target.mImgView = Utils.findRequiredViewAsType(source, R.id.img, "field 'mImgView'", ImageView.class);
    target.mShoppingCarLayout = Utils.findRequiredView(source, R.id.layoutShoppingCar, "field 'mShoppingCarLayout'");
    target.mCloseShoppingCarView = Utils.findRequiredView(source, R.id.btnShoppingCarClose, "field 'mCloseShoppingCarView'");
    // The buy button's id is bound as a TextView, so the field can set text on that button.
    target.mShoppingCarValueView = Utils.findRequiredViewAsType(source, R.id.btnShoppingCarBuy, "field 'mShoppingCarValueView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding's own reference is dropped before the fields are nulled, so a second call fails
    // at the check above even if nulling the fields were interrupted.
    this.target = null;

    // Every field set in the constructor is reset here, so the activity holds no view references
    // after unbinding.
    target.mBackView = null;
    target.mMainView = null;
    target.mBarLayout = null;
    target.mTitleLayout = null;
    target.mTitleView = null;
    target.mSubtitleView = null;
    target.mBackgroundTitleView = null;
    target.mBackgroundSubtitleView = null;
    target.mBackgroundLocationView = null;
    target.mNameView = null;
    target.mAddressView = null;
    target.mDistanceView = null;
    target.mVipTablesLayout = null;
    target.mVipTablesPager = null;
    target.mVipTablesRibbonLayout = null;
    target.mEventsLayout = null;
    target.mEventsPager = null;
    target.mEventsRibbonLayout = null;
    target.mPromotionsLayout = null;
    target.mPromotionsPager = null;
    target.mPromotionsRibbonLayout = null;
    target.mProductsLayout = null;
    target.mLocationView = null;
    target.mMapImgView = null;
    target.mImgView = null;
    target.mShoppingCarLayout = null;
    target.mCloseShoppingCarView = null;
    target.mShoppingCarValueView = null;
  }
}
