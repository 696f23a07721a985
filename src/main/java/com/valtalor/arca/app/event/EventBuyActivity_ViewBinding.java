/*
 * Connects the views of EventBuyActivity to its fields by resource id and releases them on unbind.
 * The bound views form a collapsing header with a back button, image, title and subtitle. They
 * also include four tabs (calendar, products, confirm and resume), each made of a container, icon,
 * label and indicator, plus one content layout per tab with its own inner views and action
 * buttons. A binding lives from construction until a single unbind call.
 */
package com.valtalor.arca.app.event;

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

public class EventBuyActivity_ViewBinding implements Unbinder {
  private EventBuyActivity target;

  @UiThread
  public EventBuyActivity_ViewBinding(EventBuyActivity target) {
    // Delegates with the window's decor view as the root, so the activity's content must already
    // be set or every required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EventBuyActivity_ViewBinding(EventBuyActivity target, View source) {
    // Keeps the activity so that unbind can clear the same instance later.
    this.target = target;

    // Plain lookups return a View and fail only when the id is absent; the quoted string names the
    // field in the error message.
    target.mBackView = Utils.findRequiredView(source, R.id.btnBack, "field 'mBackView'");
    // Typed lookups also cast to the given class and throw, naming the field, if the view found is
    // of another type.
    target.mImgView = Utils.findRequiredViewAsType(source, R.id.img, "field 'mImgView'", ImageView.class);
    target.mCollapsingTitleView = Utils.findRequiredViewAsType(source, R.id.txtCollapsingTitle, "field 'mCollapsingTitleView'", TextView.class);
    target.mCollapsingSubtitleView = Utils.findRequiredViewAsType(source, R.id.txtCollapsingSubtitle, "field 'mCollapsingSubtitleView'", TextView.class);
    // The tab views come in groups of four per tab, in the order calendar, products, confirm,
    // resume: container, icon, label, indicator.
    target.mTabCalendarView = Utils.findRequiredView(source, R.id.layoutTabCalendar, "field 'mTabCalendarView'");
    target.mTabCalendarImageView = Utils.findRequiredViewAsType(source, R.id.imgTabCalendar, "field 'mTabCalendarImageView'", ImageView.class);
    target.mTabCalendarTextView = Utils.findRequiredViewAsType(source, R.id.txtTabCalendar, "field 'mTabCalendarTextView'", TextView.class);
    target.mTabCalendarIndicatorView = Utils.findRequiredView(source, R.id.indicatorTabCalendar, "field 'mTabCalendarIndicatorView'");
    target.mTabProductsView = Utils.findRequiredView(source, R.id.layoutTabProducts, "field 'mTabProductsView'");
    target.mTabProductsImageView = Utils.findRequiredViewAsType(source, R.id.imgTabProducts, "field 'mTabProductsImageView'", ImageView.class);
    target.mTabProductsTextView = Utils.findRequiredViewAsType(source, R.id.txtTabProducts, "field 'mTabProductsTextView'", TextView.class);
    target.mTabProductsIndicatorView = Utils.findRequiredView(source, R.id.indicatorTabProducts, "field 'mTabProductsIndicatorView'");
    target.mTabConfirmView = Utils.findRequiredView(source, R.id.layoutTabConfirm, "field 'mTabConfirmView'");
    target.mTabConfirmImageView = Utils.findRequiredViewAsType(source, R.id.imgTabConfirm, "field 'mTabConfirmImageView'", ImageView.class);
    target.mTabConfirmTextView = Utils.findRequiredViewAsType(source, R.id.txtTabConfirm, "field 'mTabConfirmTextView'", TextView.class);
    target.mTabConfirmIndicatorView = Utils.findRequiredView(source, R.id.indicatorTabConfirm, "field 'mTabConfirmIndicatorView'");
    target.mTabResumeView = Utils.findRequiredView(source, R.id.layoutTabResume, "field 'mTabResumeView'");
    target.mTabResumeImageView = Utils.findRequiredViewAsType(source, R.id.imgTabResume, "field 'mTabResumeImageView'", ImageView.class);
    target.mTabResumeTextView = Utils.findRequiredViewAsType(source, R.id.txtTabResume, "field 'mTabResumeTextView'", TextView.class);
    target.mTabResumeIndicatorView = Utils.findRequiredView(source, R.id.indicatorTabResume, "field 'mTabResumeIndicatorView'");
    // One content layout per tab follows; the calendar container is bound as a RelativeLayout, and
    // the products and resume item holders are bound as LinearLayouts.
    target.mCalendarLayout = Utils.findRequiredView(source, R.id.layoutCalendar, "field 'mCalendarLayout'");
    target.mCalendarContentView = Utils.findRequiredViewAsType(source, R.id.layoutCalendarContainer, "field 'mCalendarContentView'", RelativeLayout.class);
    target.mProductsLayout = Utils.findRequiredView(source, R.id.layoutProducts, "field 'mProductsLayout'");
    target.mProductsView = Utils.findRequiredViewAsType(source, R.id.layoutProductsItems, "field 'mProductsView'", LinearLayout.class);
    // The select, confirm and pay buttons are bound as TextViews, so the layout must declare each
    // as a TextView or a subclass of it.
    target.mSelectProductsView = Utils.findRequiredViewAsType(source, R.id.btnSelectProducts, "field 'mSelectProductsView'", TextView.class);
    target.mConfirmLayout = Utils.findRequiredView(source, R.id.layoutConfirm, "field 'mConfirmLayout'");
    target.mEmailView = Utils.findRequiredViewAsType(source, R.id.txtEmail, "field 'mEmailView'", TextView.class);
    target.mConfirmMessageView = Utils.findRequiredViewAsType(source, R.id.txtConfirmMessage, "field 'mConfirmMessageView'", TextView.class);
    target.mConfirmView = Utils.findRequiredViewAsType(source, R.id.btnConfirm, "field 'mConfirmView'", TextView.class);
    target.mResumeLayout = Utils.findRequiredView(source, R.id.layoutResume, "field 'mResumeLayout'");
    target.mResumeItemsLayout = Utils.findRequiredViewAsType(source, R.id.layoutResumeItems, "field 'mResumeItemsLayout'", LinearLayout.class);
    target.mResumeInfoView = Utils.findRequiredViewAsType(source, R.id.txtResumeInfo, "field 'mResumeInfoView'", TextView.class);
    target.mPayView = Utils.findRequiredViewAsType(source, R.id.btnPay, "field 'mPayView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads the field into a local so that the check and the clearing act on the same reference.
    EventBuyActivity target = this.target;
    // Calling unbind twice throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference means the binding no longer holds the activity.
    this.target = null;

    // Every field set in the constructor is cleared here, so the activity keeps no view references
    // after unbind; a field added above must also be added here.
    target.mBackView = null;
    target.mImgView = null;
    target.mCollapsingTitleView = null;
    target.mCollapsingSubtitleView = null;
    target.mTabCalendarView = null;
    target.mTabCalendarImageView = null;
    target.mTabCalendarTextView = null;
    target.mTabCalendarIndicatorView = null;
    target.mTabProductsView = null;
    target.mTabProductsImageView = null;
    target.mTabProductsTextView = null;
    target.mTabProductsIndicatorView = null;
    target.mTabConfirmView = null;
    target.mTabConfirmImageView = null;
    target.mTabConfirmTextView = null;
    target.mTabConfirmIndicatorView = null;
    target.mTabResumeView = null;
    target.mTabResumeImageView = null;
    target.mTabResumeTextView = null;
    target.mTabResumeIndicatorView = null;
    target.mCalendarLayout = null;
    target.mCalendarContentView = null;
    target.mProductsLayout = null;
    target.mProductsView = null;
    target.mSelectProductsView = null;
    target.mConfirmLayout = null;
    target.mEmailView = null;
    target.mConfirmMessageView = null;
    target.mConfirmView = null;
    target.mResumeLayout = null;
    target.mResumeItemsLayout = null;
    target.mResumeInfoView = null;
    target.mPayView = null;
  }
}
