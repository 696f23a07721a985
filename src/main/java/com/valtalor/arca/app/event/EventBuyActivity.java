/*
 * Runs a four-step ticket purchase for one event: pick a date on a calendar, choose ticket
 * amounts, confirm an email address, then review a summary and pay. The event arrives as JSON in
 * the launching intent, and the ticket list for the chosen date comes from EventsService. Each
 * ticket picked is kept as a cart item plus a matching fee item, and every change to those lists
 * is followed by updateTabsUI, which recomputes totals and shows only the current step. Paying
 * first asks the server to recheck stock: a shortage keeps the summary open with adjust controls,
 * otherwise the cart becomes combined payment items, the email is saved and payment starts through
 * the inherited payment flow.
 */
package com.valtalor.arca.app.event;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.valtalor.arca.R;
import com.valtalor.arca.app.payments.PaymentActivity;
import com.valtalor.arca.config.Constants;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.custom.CustomCalendarView;
import com.valtalor.arca.models.Event;
import com.valtalor.arca.models.EventTicket;
import com.valtalor.arca.models.EventTicketStock;
import com.valtalor.arca.models.Product;
import com.valtalor.arca.models.ShoppingCartItem;
import com.valtalor.arca.models.WSError;
import com.valtalor.arca.services.AuthService;
import com.valtalor.arca.services.BaseService;
import com.valtalor.arca.services.EventsService;
import com.valtalor.arca.services.PaymentsService;
import com.valtalor.arca.util.DateUtil;
import com.valtalor.arca.util.ImageUtil;
import com.valtalor.arca.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class EventBuyActivity extends PaymentActivity {

    @BindView(R.id.btnBack)                  View  mBackView;
    @BindView(R.id.txtCollapsingTitle)       TextView mCollapsingTitleView;
    @BindView(R.id.txtCollapsingSubtitle)    TextView mCollapsingSubtitleView;

    @BindView(R.id.layoutTabCalendar)        View mTabCalendarView;
    @BindView(R.id.imgTabCalendar)           ImageView mTabCalendarImageView;
    @BindView(R.id.txtTabCalendar)           TextView mTabCalendarTextView;
    @BindView(R.id.indicatorTabCalendar)     View mTabCalendarIndicatorView;

    @BindView(R.id.layoutTabProducts)        View mTabProductsView;
    @BindView(R.id.imgTabProducts)           ImageView mTabProductsImageView;
    @BindView(R.id.txtTabProducts)           TextView mTabProductsTextView;
    @BindView(R.id.indicatorTabProducts)     View mTabProductsIndicatorView;

    @BindView(R.id.layoutTabConfirm)         View mTabConfirmView;
    @BindView(R.id.imgTabConfirm)            ImageView mTabConfirmImageView;
    @BindView(R.id.txtTabConfirm)            TextView mTabConfirmTextView;
    @BindView(R.id.indicatorTabConfirm)      View mTabConfirmIndicatorView;

    @BindView(R.id.layoutTabResume)          View mTabResumeView;
    @BindView(R.id.imgTabResume)             ImageView mTabResumeImageView;
    @BindView(R.id.txtTabResume)             TextView mTabResumeTextView;
    @BindView(R.id.indicatorTabResume)       View mTabResumeIndicatorView;

    @BindView(R.id.layoutCalendar)            View mCalendarLayout;
    @BindView(R.id.layoutCalendarContainer)   RelativeLayout mCalendarContentView;

    /**
     * Created in initViews rather than bound, because it is built in code inside
     * mCalendarContentView; showData later sets its date range and allowed weekday.
     */
    private CustomCalendarView mCalendarView;

    @BindView(R.id.layoutProducts)            View mProductsLayout;
    @BindView(R.id.layoutProductsItems)       LinearLayout mProductsView;
    @BindView(R.id.btnSelectProducts)         TextView mSelectProductsView;

    @BindView(R.id.layoutConfirm)             View mConfirmLayout;
    @BindView(R.id.txtConfirmMessage)         TextView mConfirmMessageView;
    @BindView(R.id.btnConfirm)                TextView mConfirmView;
    @BindView(R.id.txtEmail)                  TextView mEmailView;

    @BindView(R.id.layoutResume)              View mResumeLayout;
    @BindView(R.id.txtResumeInfo)             TextView mResumeInfoView;
    @BindView(R.id.layoutResumeItems)         LinearLayout mResumeItemsLayout;
    @BindView(R.id.btnPay)                    TextView mPayView;

    @BindView(R.id.img)                       ImageView mImgView;

    /**
     * Tint for the icon of the current tab; the other tab icons get mColorDisabled. Both are read
     * from resources in initData.
     */
    private int mColorActive;
    private int mColorDisabled;

    /**
     * Parsed from the "event" intent extra; showData, loadProducts and setUpItems all read it.
     */
    private Event mEvent;

    /**
     * Holds the selected purchase day. Only year, month and day are changed on selection, and its
     * formatted date goes with every ticket request and cart item.
     */
    private Calendar mCalendar;
    /**
     * Ticket list returned for the selected date; buildProductsUI draws one row per entry, so it
     * must be loaded before that method runs.
     */
    private List<EventTicket> mTickets;

    /**
     * mSelectedTickets and mFees are kept in step. Each selected ticket has one fee item with the
     * same product id, and both amounts change together. mSelectedTicketsStock holds the last
     * stock check result and is cleared when returning to the products tab.
     */
    private List<ShoppingCartItem> mSelectedTickets = new ArrayList<>();
    private List<ShoppingCartItem> mFees = new ArrayList<>();
    private List<EventTicketStock> mSelectedTicketsStock = new ArrayList<>();

    /**
     * Step shown: 0 calendar, 1 products, 2 confirm, 3 summary and pay. Tab clicks only move back
     * to an earlier step; moving forward needs a date selection, a non-empty cart or a valid
     * email.
     */
    private int mCurrentTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before showData, which configures mCalendarView and the bound views;
        // showData also relies on mEvent and mUser set by initData.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_buy);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen bounds so the header
            // can draw under the status bar; it is applied on KitKat and later.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        initViews();
        initData(getIntent());

        showData();
    }

    private void initViews() {
        ButterKnife.bind(this);

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The loading overlay is an inherited field, so it is looked up here instead of being
        // bound.
        mLoadingLayout = findViewById(R.id.layoutLoading);

        mTabCalendarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an earlier step can be reached by tapping its tab, so a tap on the current
                // or a later tab does nothing.
                if (mCurrentTab > 0) {
                    mCurrentTab = 0;
                    updateTabsUI();
                }
            }
        });
        mTabProductsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentTab > 1) {
                    mCurrentTab = 1;
                    // Going back to the products step drops the last stock check, so the summary
                    // no longer shows stock errors or a disabled pay button from old results until
                    // the next check.
                    mSelectedTicketsStock.clear();
                    updateTabsUI();
                    // Reloads tickets for the same date so the cart is reconciled again with
                    // current stock.
                    loadProducts();
                }
            }
        });
        mTabConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentTab > 2) {
                    mCurrentTab = 2;
                    updateTabsUI();
                }
            }
        });

        mCalendarView = new CustomCalendarView(this, getSupportFragmentManager(), mCalendarContentView);
        mCalendarView.setOnDateSelectedListener(new CustomCalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int day, int month, int year) {
                // Only the date fields change; the time of day stays as set when mCalendar was
                // created.
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, month);
                mCalendar.set(Calendar.DAY_OF_MONTH, day);
                // Picking a date always jumps to the products step and fetches that day's tickets.
                mCurrentTab = 1;
                updateTabsUI();
                loadProducts();
            }
        });

        mSelectProductsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button looks disabled when the cart is empty, but this check is what
                // actually blocks moving on.
                if (mSelectedTickets.size() > 0) {
                    mCurrentTab = 2;
                    updateTabsUI();
                }
            }
        });

        mConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Email is validated again on tap because the button style alone does not block
                // clicks. buildResumeUI runs before updateTabsUI so the summary rows exist when
                // the summary step becomes visible.
                if (StringUtil.isValidEmail(mEmailView.getText().toString().trim())) {
                    mCurrentTab = 3;
                    buildResumeUI();
                    updateTabsUI();
                }
            }
        });

        mPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment never starts directly from the button; checkStock must first confirm
                // availability.
                checkStock();
            }
        });

        // Initial lower bound is today at 22:00:00; showData replaces it when the event dates can
        // be parsed.
        Calendar minDate = Calendar.getInstance();
        minDate.set(Calendar.HOUR_OF_DAY, 22);
        minDate.set(Calendar.MINUTE, 0);
        minDate.set(Calendar.SECOND, 0);
        mCalendarView.setMinDate(minDate.getTime());

        mEmailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Restyles the confirm button after every edit, whether typed or set by code.
                updateConfirmUI();
            }
        });
    }

    private void initData(Intent intent) {
        try {
            // Any failure here, such as a missing or malformed event extra, is only printed, and
            // the rest of the screen setup still runs.
            mUser = Preferences.getUser();
            mEvent = new Event(new JSONObject(intent.getStringExtra("event")));
            mCalendar = Calendar.getInstance();

            mColorActive = getResources().getColor(R.color.colorAccent);
            mColorDisabled = getResources().getColor(R.color.textGrey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showData() {
        mCollapsingTitleView.setText(mEvent.name);

        // The image is fetched only when the event has a non-empty image name; otherwise mImgView
        // keeps its layout content.
        if (mEvent.image.length() > 0) {
            ImageUtil.loadBitmap(this, Constants.urlLocalImage(mEvent.image), new ImageUtil.OnBitmapLoadedListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    mImgView.setImageBitmap(bitmap);
                }
            });
        }
        Date startDate = DateUtil.parseDateTime(mEvent.start_date);
        Date endDate = DateUtil.parseDateTime(mEvent.expiration_date);

        Date now = Calendar.getInstance().getTime();

        // An unreadable start or end date leaves the subtitle unset and the calendar range open.
        if (startDate != null && endDate != null) {

            String date = DateUtil.formatLongDate(startDate);

            // Compares the first ten characters of the start and expiration strings. When they
            // match, the subtitle is only the long start date; otherwise it reads start date, " a
            // ", end date, " - " and the start time.
            if (!mEvent.start_date.substring(0, 10).equals(mEvent.expiration_date.substring(0, 10))) {
                String startTime = DateUtil.formatTime(startDate);

                date = date + " a " + DateUtil.formatLongDate(endDate) + " - " + startTime;
            }
            mCollapsingSubtitleView.setText(date);

            // The range spans whole days: from midnight of the start day to 23:59:59 of the end
            // day.
            final Calendar minDate = Calendar.getInstance();
            minDate.setTime(startDate);
            minDate.set(Calendar.HOUR_OF_DAY, 0);
            minDate.set(Calendar.MINUTE, 0);
            minDate.set(Calendar.SECOND, 0);

            final Calendar maxDate = Calendar.getInstance();
            maxDate.setTime(endDate);
            maxDate.set(Calendar.HOUR_OF_DAY, 23);
            maxDate.set(Calendar.MINUTE, 59);
            maxDate.set(Calendar.SECOND, 59);

            // The earliest selectable moment is the later of the start-day midnight and now, so
            // past days of a running event cannot be picked.
            mCalendarView.setMinDate(minDate.getTimeInMillis() > now.getTime() ? minDate.getTime() : now);
            mCalendarView.setMaxDate(maxDate.getTime());
        }
        if (mEvent.day_of_week != 0) {
            // Maps the event's weekday number to Calendar constants: 1 to 6 become 2 to 7
            // (Calendar.MONDAY to SATURDAY) and 7 becomes Calendar.SUNDAY (1). A value of 0 leaves
            // every weekday available.
            mCalendarView.setAvailableWeekdays(Arrays.asList(mEvent.day_of_week != 7 ? mEvent.day_of_week + 1 : Calendar.SUNDAY));
        }
        // Redraws the calendar once all the limits above have been applied.
        mCalendarView.refresh();

        mResumeInfoView.setText(mEvent.information);

        // When the stored user has no email, the field takes the one the server holds; without
        // one it stays empty and Confirm stays disabled until a valid address is typed.
        if (mUser.email.length() == 0) {
            AuthService.getEmail(mUser.id, mUser.phone, new AuthService.ResponseGetEmailListener() {
                @Override
                public void onResponse(String email, WSError error, VolleyError err) {
                    if (email != null) {
                        mEmailView.setText(email);
                        updateConfirmUI();
                    }
                }
            });
        } else {
            mEmailView.setText(mUser.email);
            // Setting the text already triggers the text watcher; the check is also posted to the
            // view's queue, so it runs again after the current UI work.
            mEmailView.post(new Runnable() {
                @Override
                public void run() {
                    updateConfirmUI();
                }
            });
        }

        // First call shows the calendar step, since mCurrentTab starts at 0.
        updateTabsUI();
    }

    /**
     * Rebuilds the visible state of all four tabs from mCurrentTab and the cart. Any code that
     * changes mCurrentTab, mSelectedTickets, mFees or mSelectedTicketsStock calls this afterwards
     * to keep the header counts and the pay total current.
     */
    private void updateTabsUI() {
        // totalItems counts tickets only, while totalAmount also adds the fees. For example, two
        // tickets at 10.0 with a 1.5 fee each give totalItems 2 and totalAmount 23.0.
        int totalItems = 0;
        double totalAmount = 0.0d;

        for(ShoppingCartItem item : mSelectedTickets) {
            totalItems += item.amount;
            totalAmount += item.amount * item.product.price;
        }

        for(ShoppingCartItem item : mFees) {
            totalAmount += item.amount * item.product.price;
        }

        if (mCurrentTab == 0) {
            mCalendarLayout.setVisibility(View.VISIBLE);
            mTabCalendarImageView.setVisibility(View.VISIBLE);
            mTabCalendarImageView.setColorFilter(mColorActive);
            // On the calendar step the date tab shows its icon instead of the chosen date text.
            mTabCalendarTextView.setText("");
            mTabCalendarIndicatorView.setVisibility(View.VISIBLE);

            mProductsLayout.setVisibility(View.GONE);
            mTabProductsImageView.setVisibility(View.VISIBLE);
            mTabProductsImageView.setColorFilter(mColorDisabled);
            mTabProductsTextView.setText("");
            mTabProductsIndicatorView.setVisibility(View.GONE);

            mConfirmLayout.setVisibility(View.GONE);
            mTabConfirmImageView.setVisibility(View.VISIBLE);
            mTabConfirmImageView.setColorFilter(mColorDisabled);
            mTabConfirmIndicatorView.setVisibility(View.GONE);

            mResumeLayout.setVisibility(View.GONE);
            mTabResumeImageView.setVisibility(View.VISIBLE);
            mTabResumeImageView.setColorFilter(mColorDisabled);
            mTabResumeIndicatorView.setVisibility(View.GONE);

        } else if (mCurrentTab == 1) {
            mCalendarLayout.setVisibility(View.GONE);
            mTabCalendarImageView.setVisibility(View.GONE);
            // Once past the calendar, the date tab replaces its icon with the selected date.
            mTabCalendarTextView.setText(DateUtil.formatSimpleDate(mCalendar.getTime()));
            mTabCalendarIndicatorView.setVisibility(View.GONE);

            mProductsLayout.setVisibility(View.VISIBLE);
            // An empty cart keeps the products icon and the disabled button style; otherwise the
            // tab shows the ticket count and the button turns primary.
            if (totalItems == 0) {
                mTabProductsImageView.setVisibility(View.VISIBLE);
                mTabProductsImageView.setColorFilter(mColorActive);
                mTabProductsTextView.setText("");
                mSelectProductsView.setBackgroundResource(R.drawable.btn_disabled);
            } else {
                mTabProductsImageView.setVisibility(View.INVISIBLE);
                mTabProductsTextView.setText(getResources().getString(R.string.event_buy_tickets, totalItems));
                mSelectProductsView.setBackgroundResource(R.drawable.btn_primary);
            }
            mTabProductsIndicatorView.setVisibility(View.VISIBLE);

            mConfirmLayout.setVisibility(View.GONE);
            mTabConfirmImageView.setVisibility(View.VISIBLE);
            mTabConfirmImageView.setColorFilter(mColorDisabled);
            mTabConfirmIndicatorView.setVisibility(View.GONE);

            mResumeLayout.setVisibility(View.GONE);
            mTabResumeImageView.setVisibility(View.VISIBLE);
            mTabResumeImageView.setColorFilter(mColorDisabled);
            mTabResumeIndicatorView.setVisibility(View.GONE);

        } else if (mCurrentTab == 2) {
            mCalendarLayout.setVisibility(View.GONE);
            mTabCalendarImageView.setVisibility(View.GONE);
            mTabCalendarTextView.setText(DateUtil.formatSimpleDate(mCalendar.getTime()));
            mTabCalendarIndicatorView.setVisibility(View.GONE);

            mProductsLayout.setVisibility(View.GONE);
            mTabProductsImageView.setVisibility(View.GONE);
            mTabProductsTextView.setText(getResources().getString(R.string.event_buy_tickets, totalItems));
            mTabProductsIndicatorView.setVisibility(View.GONE);

            mConfirmLayout.setVisibility(View.VISIBLE);
            mTabConfirmImageView.setVisibility(View.VISIBLE);
            mTabConfirmImageView.setColorFilter(mColorActive);
            mTabConfirmIndicatorView.setVisibility(View.VISIBLE);

            mResumeLayout.setVisibility(View.GONE);
            mTabResumeImageView.setVisibility(View.VISIBLE);
            mTabResumeImageView.setColorFilter(mColorDisabled);
            mTabResumeIndicatorView.setVisibility(View.GONE);

        } else {
            mCalendarLayout.setVisibility(View.GONE);
            mTabCalendarImageView.setVisibility(View.GONE);
            mTabCalendarTextView.setText(DateUtil.formatSimpleDate(mCalendar.getTime()));
            mTabCalendarIndicatorView.setVisibility(View.GONE);

            mProductsLayout.setVisibility(View.GONE);
            mTabProductsImageView.setVisibility(View.GONE);
            mTabProductsTextView.setText(getResources().getString(R.string.event_buy_tickets, totalItems));
            mTabProductsIndicatorView.setVisibility(View.GONE);

            mConfirmLayout.setVisibility(View.GONE);
            mTabConfirmImageView.setVisibility(View.VISIBLE);
            mTabConfirmImageView.setColorFilter(mColorDisabled);
            mTabConfirmIndicatorView.setVisibility(View.GONE);

            mResumeLayout.setVisibility(View.VISIBLE);
            mTabResumeImageView.setVisibility(View.VISIBLE);
            mTabResumeImageView.setColorFilter(mColorActive);
            mTabResumeIndicatorView.setVisibility(View.VISIBLE);

            // Same shortage test as checkStock: any selected ticket whose amount exceeds its
            // reported total_stock disables the pay button style. With mSelectedTicketsStock
            // empty, no shortage is found.
            boolean hasStockError = false;
            for(ShoppingCartItem item : mSelectedTickets) {
                for (EventTicketStock stock : mSelectedTicketsStock) {
                    if (stock.id == item.product.id && stock.total_stock < item.amount) {
                        hasStockError = true;
                        break;
                    }
                }
                if (hasStockError) {
                    break;
                }
            }

            mPayView.setBackgroundResource(hasStockError ? R.drawable.btn_disabled : R.drawable.btn_primary);

            // The pay label carries totalAmount with fees included, formatted by StringUtil with a
            // euro sign.
            mPayView.setText(getResources().getString(R.string.event_buy_btn_pay, StringUtil.formatDecimal(totalAmount) + "€"));
        }
    }

    /**
     * Shows the loading layer, fetches tickets for the event and the selected date, reconciles the
     * cart with their stock, then rebuilds the product rows. A null list only hides the loading
     * layer, leaving the cart and the rows as they were.
     */
    private void loadProducts() {
        mLoadingLayout.setVisibility(View.VISIBLE);

        EventsService.getEventTickets(mUser.id, mUser.token, mEvent.id, DateUtil.formatDate(mCalendar.getTime()),
                new EventsService.ResponseEventTicketsListener() {
                    @Override
                    public void onResponse(List<EventTicket> tickets, VolleyError error) {
                        mLoadingLayout.setVisibility(View.GONE);
                        if (tickets == null) {
                            return;
                        }
                        mTickets = tickets;
                        // Reconciles the cart with fresh stock. Sold-out tickets, and tickets not
                        // on sale for this date, such as those picked for another date, are removed
                        // along with their fees. Amounts above stock are lowered to the stock, e.g.
                        // 5 selected with stock 3 become 3, and the fee follows.
                        if (mSelectedTickets.size() > 0) {

                            // Ids are gathered first and removed afterwards, so no list is changed
                            // while it is being walked.
                            List<Long> idsToRemove = new ArrayList<>();

                            for(ShoppingCartItem item : mSelectedTickets) {
                                boolean onSale = false;
                                for(EventTicket ticket : mTickets) {
                                    if (ticket.id == item.product.id) {
                                        onSale = true;
                                        if (ticket.stock == 0) {
                                            idsToRemove.add(ticket.id);
                                        } else if (ticket.stock < item.amount) {
                                            item.amount = ticket.stock;

                                            for(ShoppingCartItem fee: mFees) {
                                                if (fee.product.id == item.product.id) {
                                                    fee.amount = item.amount;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (!onSale) {
                                    idsToRemove.add(item.product.id);
                                }
                            }

                            // Each id removes at most one ticket and one fee, because each ticket
                            // has one fee with the same product id. The break right after each
                            // remove ends that loop before it would touch the changed list again.
                            for(Long id : idsToRemove) {
                                for(ShoppingCartItem item : mSelectedTickets) {
                                    if (item.product.id == id) {
                                        mSelectedTickets.remove(item);
                                        break;
                                    }
                                }
                                for(ShoppingCartItem fee : mFees) {
                                    if (fee.product.id == id) {
                                        mFees.remove(fee);
                                        break;
                                    }
                                }
                            }
                        }

                        buildProductsUI();
                    }
                });
    }

    /**
     * Draws one row per entry in mTickets, prefilled with the amount already in the cart, so rows
     * keep earlier picks after a reload. Rows of sold-out tickets show a sold-out label instead of
     * the add and remove controls.
     */
    private void buildProductsUI() {
        mProductsView.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for(EventTicket ticket : mTickets) {
            View view = inflater.inflate(R.layout.layout_event_buy_ticket_item, null);
            ((TextView)view.findViewById(R.id.txtTitle)).setText(ticket.name);
            ((TextView)view.findViewById(R.id.txtPrice)).setText(StringUtil.formatDecimal(ticket.price).replace(".", ",") + "€");

            // The original price and the percentage are shown only for a positive discount.
            if (ticket.discount > 0) {
                ((TextView)view.findViewById(R.id.txtDiscountOriginal)).setText(StringUtil.formatDecimal(ticket.original_price).replace(".", ",") + "€");
                ((TextView)view.findViewById(R.id.txtDiscountPercentage)).setText("Dto - " + StringUtil.roundDecimal(ticket.discount) + "%");
                view.findViewById(R.id.layoutDiscount).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
            }

            int amount = 0;
            for(ShoppingCartItem item : mSelectedTickets) {
                if (item.product.id == ticket.id) {
                    amount = item.amount;
                    break;
                }
            }

            // With nothing in the cart, txtAmount and the button alphas stay as the layout defines
            // them; updateProductItemUI parses that text, so the layout must hold a number there.
            if (amount > 0) {
                ((TextView)view.findViewById(R.id.txtAmount)).setText(String.valueOf(amount));

                view.findViewById(R.id.btnRemove).setAlpha(1);
                // The add button fades once the cart amount reaches the ticket's stock.
                view.findViewById(R.id.btnAdd).setAlpha(amount < ticket.stock ? 1 : 0.5f);
            }

            if (ticket.stock > 0) {
                // updateProductItemUI reads the ticket from the tag on each button's parent, so
                // the buttons must be direct children of layoutAddActions.
                view.findViewById(R.id.layoutAddActions).setTag(ticket);
                view.findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateProductItemUI(v, 1);
                    }
                });
                view.findViewById(R.id.btnRemove).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateProductItemUI(v, -1);
                    }
                });
            } else {
                view.findViewById(R.id.layoutAddActions).setVisibility(View.GONE);
                view.findViewById(R.id.txtSoldOut).setVisibility(View.VISIBLE);
            }

            // The separator is hidden on the last row only.
            if (mTickets.indexOf(ticket) == mTickets.size() - 1) {
                view.findViewById(R.id.separator).setVisibility(View.GONE);
            }

            mProductsView.addView(view);
        }
    }

    /**
     * Applies a +1 or -1 step to a product row and mirrors it in both cart lists. The count shown
     * in the row is the starting value, and any exception, such as a non-numeric amount text, is
     * only printed.
     */
    private void updateProductItemUI(View btn, int amount) {
        View parent = (View)btn.getParent();
        EventTicket ticket = (EventTicket)parent.getTag();

        try {
            TextView txtAmount = parent.findViewById(R.id.txtAmount);
            int currentAmount = Integer.parseInt(txtAmount.getText().toString());
            int newAmount = currentAmount + amount;

            // Steps are accepted only while the result stays between 0 and the ticket stock; for
            // example, with stock 3 and 3 shown, +1 gives 4 and is ignored.
            if (newAmount >= 0 && newAmount <= ticket.stock) {

                txtAmount.setText(String.valueOf(newAmount));

                if (newAmount == ticket.stock) {
                    parent.findViewById(R.id.btnAdd).setAlpha(0.5f);
                } else {
                    parent.findViewById(R.id.btnAdd).setAlpha(1.0f);
                }
                if (newAmount == 0) {
                    parent.findViewById(R.id.btnRemove).setAlpha(0.5f);
                } else {
                    parent.findViewById(R.id.btnRemove).setAlpha(1.0f);
                }

                // An existing cart entry and its fee move by the same step, and both are removed
                // when they reach 0. The method returns right after, so the loop never continues
                // over a changed list.
                for(ShoppingCartItem item : mSelectedTickets) {
                    if (item.product.id == ticket.id) {
                        item.amount += amount;
                        if (item.amount == 0) {
                            mSelectedTickets.remove(item);
                        }
                        for(ShoppingCartItem fee : mFees) {
                            if (fee.product.id == ticket.id) {
                                fee.amount += amount;
                                if (fee.amount == 0) {
                                    mFees.remove(fee);
                                }
                                break;
                            }
                        }
                        updateTabsUI();
                        return;
                    }
                }
                // Reached only when no cart entry has this ticket id, which with the range check
                // means a +1 from 0. The ticket gets amount 1 at the ticket price and its fee twin
                // gets amount 1 at ticket.fee; both carry the selected date.
                mSelectedTickets.add(new ShoppingCartItem(new Product(ticket.id, ticket.name, "", "", ticket.price, 0, 0, ticket.stock, 0), 1, ShoppingCartItem.TYPE_EVENT, DateUtil.formatDate(mCalendar.getTime())));
                mFees.add(new ShoppingCartItem(new Product(ticket.id, ticket.name, "", "", ticket.fee, 0, 0, ticket.stock, 0), 1, ShoppingCartItem.TYPE_EVENT_COMMISSION, DateUtil.formatDate(mCalendar.getTime())));
                updateTabsUI();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateConfirmUI() {
        // Only the button style changes here; the click handler repeats the same email check
        // before moving on.
        mConfirmView.setBackgroundResource(StringUtil.isValidEmail(mEmailView.getText().toString().trim()) ? R.drawable.btn_primary : R.drawable.btn_disabled);
    }

    /**
     * The server check replaces mSelectedTicketsStock. A null result only hides the loading layer.
     * Any shortage reopens the summary with adjust controls, and otherwise payment begins.
     */
    private void checkStock() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        EventsService.checkEventTicketsStock(mUser.id, mUser.token, mSelectedTickets,
                new EventsService.ResponseEventTicketsStockListener() {
                    @Override
                    public void onResponse(List<EventTicketStock> stock, VolleyError error) {
                        mLoadingLayout.setVisibility(View.GONE);
                        if (stock == null) {
                            return;
                        }

                        mSelectedTicketsStock = stock;

                        // Stops at the first ticket whose amount exceeds its total_stock, for
                        // example 4 selected against 2 left. Tickets missing from the response
                        // count as available.
                        boolean hasStockError = false;
                        for(ShoppingCartItem item : mSelectedTickets) {
                            for (EventTicketStock s : mSelectedTicketsStock) {
                                if (s.id == item.product.id && s.total_stock < item.amount) {
                                    hasStockError = true;
                                    break;
                                }
                            }
                            if (hasStockError) {
                                break;
                            }
                        }

                        if (hasStockError) {
                            // A shortage keeps the user on the summary step, now redrawn with
                            // adjust controls and a disabled pay button.
                            buildResumeUI();
                            updateTabsUI();
                        } else {
                            setUpItems();
                        }
                    }
                });
    }

    /**
     * Rebuilds the summary rows: one per selected ticket, then a last row that totals the fees.
     * When any ticket is short of stock, every row gets adjust controls, and rows with enough
     * stock get their date and unit price shown again.
     */
    private void buildResumeUI() {
        mResumeItemsLayout.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();

        boolean hasStockError = false;
        for(ShoppingCartItem item : mSelectedTickets) {
            for (EventTicketStock s : mSelectedTicketsStock) {
                if (s.id == item.product.id && s.total_stock < item.amount) {
                    hasStockError = true;
                    break;
                }
            }
            if (hasStockError) {
                break;
            }
        }
        for(ShoppingCartItem item : mSelectedTickets) {
            // Each row shows the amount and name, the selected date, the line total and the unit
            // price, for example "2x" and 20.0 for two tickets at 10.0.
            View view = inflater.inflate(R.layout.layout_event_buy_resume_item, null);
            ((TextView)view.findViewById(R.id.txtTitle)).setText(item.amount + "x " + item.product.name);
            ((TextView)view.findViewById(R.id.txtDate)).setText(DateUtil.formatLongDate(mCalendar.getTime()));
            ((TextView)view.findViewById(R.id.txtPrice)).setText(StringUtil.formatDecimal(item.amount * item.product.price) + "€");
            ((TextView)view.findViewById(R.id.txtUnitPrice)).setText(getResources().getString(R.string.event_buy_label_unit_price, StringUtil.formatDecimal(item.product.price) + "€"));

            // The stock entry for this ticket stays null when the last check returned none for it,
            // which leaves only the shared error layout and no message.
            EventTicketStock s = null;
            for (EventTicketStock stock : mSelectedTicketsStock) {
                if (stock.id == item.product.id) {
                    s = stock;
                    break;
                }
            }

            if (hasStockError) {
                view.findViewById(R.id.txtDate).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.txtUnitPrice).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.layoutStockError).setVisibility(View.VISIBLE);
                if (s != null) {
                    ((TextView)view.findViewById(R.id.txtStockError)).setText(s.type);
                }

                // updateResumeItemUI reads the cart item from the tag on each button's parent, so
                // the buttons must be direct children of layoutActions.
                view.findViewById(R.id.layoutActions).setTag(item);
                ((TextView)view.findViewById(R.id.txtAmount)).setText(String.valueOf(item.amount));

                view.findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateResumeItemUI(v, 1);
                    }
                });
                view.findViewById(R.id.btnRemove).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateResumeItemUI(v, -1);
                    }
                });

                if (s != null) {
                    if (s.total_stock < item.amount) {
                        view.findViewById(R.id.txtDate).setVisibility(View.INVISIBLE);
                        view.findViewById(R.id.txtUnitPrice).setVisibility(View.INVISIBLE);
                        view.findViewById(R.id.layoutStockError).setVisibility(View.VISIBLE);
                        ((TextView)view.findViewById(R.id.txtStockError)).setText(s.type);

                        // With no stock left, the adjust controls are hidden; otherwise the add
                        // button fades once the amount reaches the remaining stock.
                        view.findViewById(R.id.layoutActions).setVisibility(s.total_stock == 0 ? View.GONE : View.VISIBLE);
                        view.findViewById(R.id.btnAdd).setAlpha(item.amount >= s.total_stock ? 0.5f : 1.0f);
                    } else {
                        view.findViewById(R.id.txtDate).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.txtUnitPrice).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.txtStockError).setVisibility(View.INVISIBLE);
                    }
                }
            }

            mResumeItemsLayout.addView(view);
        }

        // Fee row: names go in the date field one per line, "amount x price€" lines go in the unit
        // price field, and the price field holds the sum; for example, fees of 2 x 1.5 and 1 x 2.0
        // sum to 5.0.
        View view = inflater.inflate(R.layout.layout_event_buy_resume_item, null);
        StringBuilder sbfees = new StringBuilder();
        StringBuilder sbfeesAmount = new StringBuilder();
        double feesAmount = 0;
        for(ShoppingCartItem item : mFees) {
            sbfees.append(item.product.name).append("\n");
            sbfeesAmount.append(item.amount).append(" x ").append(StringUtil.formatDecimal(item.product.price)).append("€").append("\n");
            feesAmount += item.amount * item.product.price;
        }
        ((TextView)view.findViewById(R.id.txtTitle)).setText(getResources().getString(R.string.event_buy_label_management_fees));
        ((TextView)view.findViewById(R.id.txtDate)).setText(sbfees.toString());
        ((TextView)view.findViewById(R.id.txtPrice)).setText(StringUtil.formatDecimal(feesAmount)  + "€");
        ((TextView)view.findViewById(R.id.txtUnitPrice)).setText(sbfeesAmount.toString());

        mResumeItemsLayout.addView(view);
    }

    /**
     * Applies a +1 or -1 step to a summary row after a failed stock check, updating the cart entry
     * and its fee, then redraws the totals and the whole summary. Exceptions are only printed.
     */
    private void updateResumeItemUI(View btn, int amount) {
        View parent = (View)btn.getParent();
        ShoppingCartItem item = (ShoppingCartItem) parent.getTag();

        try {
            TextView txtAmount = parent.findViewById(R.id.txtAmount);
            int currentAmount = Integer.parseInt(txtAmount.getText().toString());
            EventTicketStock s = null;
            for (EventTicketStock stock : mSelectedTicketsStock) {
                if (stock.id == item.product.id) {
                    s = stock;
                    break;
                }
            }
            int newAmount = currentAmount + amount;

            // A decrease is always accepted down to 0, while an increase must stay within
            // total_stock when a stock entry exists; for example, with stock 3, an amount of 5 can
            // go to 4, but 3 cannot go to 4.
            if (newAmount >= 0 && (s == null || amount < 0 || newAmount <= s.total_stock)) {
                txtAmount.setText(String.valueOf(newAmount));

                // The add button fades when the stock is unknown or the new amount has reached it.
                parent.findViewById(R.id.btnAdd).setAlpha(s == null || s.total_stock <= newAmount ? 0.5f : 1.0f);
                parent.findViewById(R.id.btnRemove).setAlpha(newAmount == 0 ? 0.5f : 1.0f);

                for(ShoppingCartItem i : mSelectedTickets) {
                    if (i.product.id == item.product.id) {
                        i.amount += amount;

                        for(ShoppingCartItem fee : mFees) {
                            if (fee.product.id == item.product.id) {
                                fee.amount += amount;
                                break;
                            }
                        }
                        // updateTabsUI re-runs the shortage check, so the pay button regains its
                        // primary style once no amount exceeds its stock.
                        updateTabsUI();
                        buildResumeUI();
                        return;
                    }
                }
                // Appended only when no cart entry has the tagged product id, with amount 1 and
                // the selected date.
                mSelectedTickets.add(new ShoppingCartItem(new Product(item.product.id, item.product.name, "", "", item.product.price, 0, 0, item.product.stock, 0), 1, 5, DateUtil.formatDate(mCalendar.getTime())));
                updateTabsUI();
                buildResumeUI();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the cart into the inherited payment item list, saves the entered email and then starts
     * payment. Each ticket becomes one event item whose unit price includes its fee, for example a
     * ticket at 10.0 with a 1.5 fee becomes 11.5 per unit with the same amount.
     */
    private void setUpItems() {
        mItems = new ArrayList<>();
        for(ShoppingCartItem t : mSelectedTickets) {

            // Only the first fee with the same product id is added, and only its unit price, since
            // the item amount already multiplies it.
            double itemFee = 0.0d;
            for(ShoppingCartItem fee : mFees) {
                if (t.product.id == fee.product.id) {
                    itemFee += fee.product.price;
                    break;
                }
            }

            mItems.add(new ShoppingCartItem(new Product(
                    mEvent.id, mEvent.name + " - " + t.product.name, "", "", t.product.price + itemFee, 0, 0, 0, 0
            ), t.amount, ShoppingCartItem.TYPE_EVENT));
        }

        mLoadingLayout.setVisibility(View.VISIBLE);

        // The email is sent first; whatever success is reported, the local user takes the entered
        // email, is stored in Preferences, and startPayment runs.
        AuthService.updateEmail(mUser.id, mUser.phone, mEmailView.getText().toString().trim(),
                new BaseService.SimpleResponseListener() {
                    @Override
                    public void onResponse(boolean success) {
                        mUser.email = mEmailView.getText().toString().trim();
                        Preferences.setUser(mUser);
                        startPayment();
                    }
                });
    }

    @Override
    protected void makePayment() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        PaymentsService.payEvent(mUser.id, mUser.token, mUser.username, mCardToken, mItems, mSelectedTickets,
                new BaseService.SimpleResponseListener() {
                    @Override
                    public void onResponse(boolean success) {
                        mLoadingLayout.setVisibility(View.GONE);
                        if (success) {
                            makePaymentSuccess();
                        } else {
                            makePaymentError();
                        }
                    }
                });
    }
}
