/*
 * Shows one event passed in as JSON, lets the user pick a date on a calendar and a ticket count,
 * and hands a single cart item to the payment flow inherited from PaymentActivity. onCreate runs
 * initViews, initData and showData in that order: listeners are attached first, then the event,
 * amount and calendar are loaded, then the views and the Caldroid calendar are filled. A date pick
 * slides the cart bar in and stores the date in mCalendar. The add and remove buttons change
 * mShoppingCarAmount and redraw the price, and the buy button builds mItems and calls
 * startPayment.
 */
package com.valtalor.arca.app.event;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalor.arca.R;
import com.valtalor.arca.app.payments.PaymentActivity;
import com.valtalor.arca.config.Constants;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.models.Event;
import com.valtalor.arca.models.Product;
import com.valtalor.arca.models.ShoppingCartItem;
import com.valtalor.arca.util.DateUtil;
import com.valtalor.arca.util.ImageUtil;
import com.valtalor.arca.util.StringUtil;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class EventDetailsActivity extends PaymentActivity {
    @BindView(R.id.btnBack)
    View mBackView;
    @BindView(R.id.appBarLayout)
    AppBarLayout mBarLayout;
    @BindView(R.id.img)
    ImageView mImgView;
    @BindView(R.id.layoutCollapsingTitle)
    View mCollapsingTitleLayout;
    @BindView(R.id.txtCollapsingTitle)
    TextView mCollapsingTitleView;
    @BindView(R.id.txtCollapsingSubtitle)
    TextView mCollapsingSubtitleView;
    @BindView(R.id.txtCollapsingPrice)
    TextView mCollapsingPriceView;
    @BindView(R.id.layoutTitle)
    View mTitleLayout;
    @BindView(R.id.txtTitle)
    TextView mTitleView;
    @BindView(R.id.txtSubtitle)
    TextView mSubtitleView;
    @BindView(R.id.txtDescription)
    TextView mDescriptionView;
    @BindView(R.id.layoutCalendar)
    View mCalendarLayout;
    @BindView(R.id.layoutShowCalendar)
    View mShowCalendarLayout;
    @BindView(R.id.btnShowCalendar)
    View mShowCalendarView;
    @BindView(R.id.layoutShoppingCar)
    View mShoppingCarLayout;
    @BindView(R.id.txtShoppingCarDate)
    TextView mShoppingCarDateView;
    @BindView(R.id.btnShoppingCarBuy)
    TextView mShoppingCarBuyView;
    @BindView(R.id.btnRemove)
    View mShoppingCarRemoveView;
    @BindView(R.id.btnAdd)
    View mShoppingCarAddView;
    @BindView(R.id.txtAmount)
    TextView mShoppingCarAmountView;
    /**
     * True once the title bar has been faded in; it keeps the offset listener from restarting the
     * same animation on every scroll frame.
     */
    private boolean mTitleLayoutVisible = false;
    /**
     * Set on the first date pick so the cart bar is slid in only once.
     */
    private boolean mShoppingCarVisible = false;
    private int mShoppingCarOffset;
    /**
     * Ticket count; it starts at 1 and the remove button never takes it below 1.
     */
    private int mShoppingCarAmount;
    private Event mEvent;
    /**
     * Holds the last picked date, which setUpItems reads for the cart item; if no date was picked
     * it still holds the moment initData ran.
     */
    private Calendar mCalendar;
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);
        // Order matters: showData reads mEvent and the bound views, so both must be set before it
        // runs.
        initViews();
        initData(getIntent());
        showData();
    }

    private void initViews() {
        ButterKnife.bind(this);

        // mLoadingLayout is not one of this class's @BindView fields, so it is looked up by id
        // here.
        mLoadingLayout = findViewById(R.id.layoutLoading);

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Zero only when the bar is fully collapsed, e.g. offset -300 with a scroll range
                // of 300 gives 300 - 300 = 0; any smaller offset gives a negative value and fades
                // the title out.
                int totalRange = Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange();
                if (totalRange == 0) {
                    if (!mTitleLayoutVisible) {
                        mTitleLayoutVisible = true;
                        mTitleLayout.animate().alpha(1f).setDuration(250);
                    }
                } else if (mTitleLayoutVisible) {
                    mTitleLayoutVisible = false;
                    mTitleLayout.animate().alpha(0f).setDuration(250);
                }
            }
        });
        mShowCalendarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens EventBuyActivity rather than the inline calendar.
                openEventBuy();
            }
        });
        mShoppingCarRemoveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the count at least 1; at 1 the button is also dimmed by
                // updateShoppingCarUI.
                if (mShoppingCarAmount > 1) {
                    mShoppingCarAmount--;
                    updateShoppingCarUI();
                }
            }
        });
        mShoppingCarAddView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShoppingCarAmount++;
                updateShoppingCarUI();
            }
        });
        mShoppingCarBuyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUpItems();
            }
        });
    }

    private void initData(Intent intent) {
        try {
            // Reads the 'event' extra that openEventBuy also writes; if it is missing or bad JSON
            // the exception is printed and the assignments below are skipped, leaving mCalendar
            // null and the amount at 0.
            mEvent = new Event(new JSONObject(intent.getStringExtra("event")));

            mShoppingCarOffset = getResources().getDimensionPixelSize(R.dimen.shopping_car_size);
            mShoppingCarAmount = 1;
            mCalendar = Calendar.getInstance();

            // mUser is inherited from PaymentActivity and filled here for the payment step.
            mUser = Preferences.getUser();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showData() {
        try {
            mCollapsingTitleView.setText(mEvent.name);
            mTitleView.setText(mEvent.name);
            if (mEvent.image.length() > 0) {
                String url = Constants.urlLocalImage(mEvent.image);
                ImageUtil.loadBitmap(this, url, new ImageUtil.OnBitmapLoadedListener() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        mImgView.setImageBitmap(bitmap);
                    }
                });
            }
            mDescriptionView.setText(Html.fromHtml(StringUtil.convertBoldAndItalicToHtml(mEvent.description)));
            mCollapsingPriceView.setText(StringUtil.formatDecimal(mEvent.price) + "€");

            Date sdate = DateUtil.parseDateTime(mEvent.start_date);
            Date edate = DateUtil.parseDateTime(mEvent.expiration_date);
            if (sdate != null && edate != null) {
                String date = DateUtil.formatLongDate(sdate);
                // Compares the first ten characters of the two date strings; only when they differ
                // are the end date and the start time appended to the subtitle.
                if (!mEvent.start_date.substring(0, 10).equals(mEvent.expiration_date.substring(0, 10))) {
                    date += " a " + DateUtil.formatLongDate(edate) + " - " + DateUtil.formatTime(sdate);
                }
                // Moves the first selectable day to now when the event has already started, so
                // past days cannot be picked.
                Date today = Calendar.getInstance().getTime();
                if (today.getTime() > sdate.getTime()) {
                    sdate = today;
                }

                CaldroidFragment fragment = new CaldroidFragment();
                Bundle args = new Bundle();
                Calendar cal = Calendar.getInstance();
                // Calendar.MONTH counts from 0, so +1 gives the 1–12 month the fragment opens on;
                // it opens on the current month, not the event's.
                args.putInt("month", cal.get(Calendar.MONTH) + 1);
                args.putInt("year", cal.get(Calendar.YEAR));
                args.putInt("startDayOfWeek", CaldroidFragment.MONDAY);
                fragment.setArguments(args);

                FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                t.replace(R.id.layoutCalendar, fragment);
                t.commit();
                fragment.setMinDate(sdate);
                fragment.setMaxDate(edate);
                if (mEvent.day_of_week != 0) {
                    // Disable every day in the range that isn't the event's day of the week
                    ArrayList<Date> disabledDates = new ArrayList<>();
                    Calendar c = Calendar.getInstance();
                    c.setTime(sdate);
                    // Each step keeps sdate's time of day, and steps at or past edate's exact
                    // instant are not checked.
                    while (c.getTimeInMillis() < edate.getTime()) {
                        // day_of_week counts 1 = Monday ... 7 = Sunday, as in EventBuyActivity:
                        // 7 becomes Calendar.SUNDAY and any other n becomes n + 1.
                        if (c.get(Calendar.DAY_OF_WEEK) != (mEvent.day_of_week != 7 ? mEvent.day_of_week + 1 : Calendar.SUNDAY)) {
                            disabledDates.add(c.getTime());
                        }
                        c.add(Calendar.DAY_OF_MONTH, 1);
                    }
                    fragment.setDisableDates(disabledDates);
                }
                fragment.setCaldroidListener(new CaldroidListener() {
                    @Override
                    public void onSelectDate(Date date, View view) {
                        onDateSelected(date);
                    }
                });

                mCollapsingSubtitleView.setText(date);
                mSubtitleView.setText(date);
            }
            // Runs even when a date fails to parse, so the amount and buy label are always filled
            // once mEvent is set.
            updateShoppingCarUI();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showCalendar() {
        mDescriptionView.setVisibility(View.GONE);
        mCalendarLayout.setVisibility(View.VISIBLE);
        mShowCalendarLayout.setVisibility(View.GONE);
    }

    private void openEventBuy() {
        try {
            // Sends the event back as JSON under the same 'event' key that initData reads.
            Intent i = new Intent(this, EventBuyActivity.class).putExtra("event", mEvent.toJs().toString());
            startActivityForResult(i, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onDateSelected(Date date) {
        mCalendar.setTime(date);
        if (!mShoppingCarVisible) {
            // Moves the cart bar to its laid-out position; later picks only update the shown date.
            mShoppingCarLayout.animate().translationY(0).setDuration(250);
            mShoppingCarVisible = true;
        }
        mShoppingCarDateView.setText(DateUtil.formatLongDate(date));
    }

    private void updateShoppingCarUI() {
        mShoppingCarAmountView.setText(String.valueOf(mShoppingCarAmount));
        // E.g. price 12.5 with amount 3 appends formatDecimal(37.5) and '€' to the label string.
        mShoppingCarBuyView.setText(getResources().getString(R.string.event_details_add_tickets) +
                StringUtil.formatDecimal(mEvent.price * mShoppingCarAmount) + "€");
        // Half opacity at a count of 1 shows that remove does nothing there.
        mShoppingCarRemoveView.setAlpha(mShoppingCarAmount > 1 ? 1f : 0.5f);
    }


    private void setUpItems() {
        // A new list on each tap, so repeated taps never add up items.
        mItems = new ArrayList<>();
        // One item with the chosen count and the picked date formatted by DateUtil.formatDate;
        // apart from id, name, description and price, the Product arguments are fixed values.
        mItems.add(new ShoppingCartItem(new Product(mEvent.id, mEvent.name, mEvent.description, "", mEvent.price, 0, 0, 1, 0), mShoppingCarAmount, ShoppingCartItem.TYPE_EVENT, DateUtil.formatDate(mCalendar.getTime())));
        startPayment();
    }
}
