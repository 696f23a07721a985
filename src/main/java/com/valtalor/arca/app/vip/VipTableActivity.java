/*
 * Guides a user through booking a VIP table in four steps (date, table, drinks, confirm and pay),
 * shown as tabs whose content and headers are redrawn by updateTabsUI from mCurrentTab. The table
 * arrives as JSON in the launching intent; prices and then the drink menu are fetched one after
 * the other from VipTablesService. Picking a date builds the table list priced by
 * calculateTablePrice, picking a table fixes its price and empties the drinks cart, and the plus
 * and minus buttons keep mSelectedDrinks in step with the amount labels. Confirming saves the
 * email, builds mItems, and hands over to the inherited payment flow, which ends in makePayment
 * posting the order to PaymentsService.
 */
package com.valtalor.arca.app.vip;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import com.valtalor.arca.models.Product;
import com.valtalor.arca.models.ShoppingCartItem;
import com.valtalor.arca.models.VipTable;
import com.valtalor.arca.models.VipTableCategory;
import com.valtalor.arca.models.VipTableDrinkCategory;
import com.valtalor.arca.models.VipTableDrinkItem;
import com.valtalor.arca.models.VipTablePriceAdvanceDiscount;
import com.valtalor.arca.models.VipTablePriceDiscount;
import com.valtalor.arca.models.VipTablePriceSpecial;
import com.valtalor.arca.models.VipTablePrices;
import com.valtalor.arca.models.VipTableProduct;
import com.valtalor.arca.models.WSError;
import com.valtalor.arca.services.AuthService;
import com.valtalor.arca.services.BaseService;
import com.valtalor.arca.services.PaymentsService;
import com.valtalor.arca.services.VipTablesService;
import com.valtalor.arca.util.DateUtil;
import com.valtalor.arca.util.ImageUtil;
import com.valtalor.arca.util.Logs;
import com.valtalor.arca.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Extends PaymentActivity, which supplies mItems, mUser, mLoadingLayout, mCardToken, startPayment
 * and the payment success and error handlers used below.
 */
public class VipTableActivity extends PaymentActivity{
    @BindView(R.id.btnBack)
    View mBackView;
    @BindView(R.id.imgZoom)
    ImageView mZoomImgView;
    @BindView(R.id.layoutZoom)
    View mZoomLayout;
    @BindView(R.id.btnZoomClose)
    View mZoomCloseView;
    @BindView(R.id.img)
    ImageView mImgView;
    @BindView(R.id.layoutTabCalendar)
    View mTabCalendarView;
    @BindView(R.id.imgTabCalendar)
    ImageView mTabCalendarImageView;
    @BindView(R.id.txtTabCalendar)
    TextView mTabCalendarTextView;
    @BindView(R.id.indicatorTabCalendar)
    View mTabCalendarIndicatorView;
    @BindView(R.id.layoutTabProducts)
    View mTabProductsView;
    @BindView(R.id.imgTabProducts)
    ImageView mTabProductsImageView;
    @BindView(R.id.txtTabProducts)
    TextView mTabProductsTextView;
    @BindView(R.id.indicatorTabProducts)
    View mTabProductsIndicatorView;
    @BindView(R.id.layoutTabDrinks)
    View mTabDrinksView;
    @BindView(R.id.imgTabDrinks)
    ImageView mTabDrinksImageView;
    @BindView(R.id.txtTabDrinks)
    TextView mTabDrinksTextView;
    @BindView(R.id.indicatorTabDrinks)
    View mTabDrinksIndicatorView;
    @BindView(R.id.layoutTabConfirm)
    View mTabConfirmView;
    @BindView(R.id.imgTabConfirm)
    ImageView mTabConfirmImageView;
    @BindView(R.id.txtTabConfirm)
    TextView mTabConfirmTextView;
    @BindView(R.id.indicatorTabConfirm)
    View mTabConfirmIndicatorView;

    @BindView(R.id.layoutCalendar)
    View mCalendarLayout;
    @BindView(R.id.layoutCalendarContainer)
    RelativeLayout mCalendarContentView;

    @BindView(R.id.layoutProducts)
    View mProductsLayout;
    @BindView(R.id.layoutProductsItems)
    LinearLayout mProductsView;
    @BindView(R.id.txtProductsInformation)
    TextView mProductsInformationView;

    @BindView(R.id.layoutDrinks)
    View mDrinksLayout;
    @BindView(R.id.layoutDrinksItems)
    LinearLayout mDrinksView;

    @BindView(R.id.layoutConfirm)
    View mConfirmLayout;
    @BindView(R.id.txtEmail)
    TextView mEmailView;
    @BindView(R.id.txtConfirmMessage)
    TextView mConfirmMessageView;
    @BindView(R.id.btnSelectDrinks)
    TextView mSelectDrinksView;
    @BindView(R.id.btnConfirm)
    TextView mConfirmView;

    /**
     * Table parsed from the "vip_table" intent extra; its categories hold the bookable table
     * products shown in the products tab.
     */
    private VipTable mVipTable;
    /**
     * Table product the user picked; null until selectProduct runs, which is why only tabs 2 and 3
     * read its pax, price_to_pay and advert.
     */
    private VipTableProduct mProduct;
    /**
     * Special-date, weekday and advance-purchase price rules; set by the first request in loadData
     * and read by calculateTablePrice and updateCalendarUI.
     */
    private VipTablePrices mPrices;
    private List<VipTableDrinkCategory> mDrinks = new ArrayList<>();

    /**
     * Current step: 0 calendar, 1 tables, 2 drinks, any other value (3 in practice) confirm.
     */
    private int mCurrentTab = 0;
    /**
     * Booking date. It is created from the current time, so only year, month and day change later
     * and the time of day stays at creation time.
     */
    private Calendar mCalendar;
    private CustomCalendarView mCalendarView;
    private long mIdLocal;
    /**
     * Drinks cart, one entry per drink id, with amounts kept equal to the row labels built by
     * buildDrinksUI.
     */
    private List<ShoppingCartItem> mSelectedDrinks;

    /**
     * Table price for the chosen date, which works as a minimum spend against the drinks total.
     */
    private double mTableCalculatedPrice;
    private double mDrinksPrice;
    /**
     * Amount shown on the pay button: the larger of drinks total and table price when the product
     * must be paid, otherwise 0.
     */
    private double mFinalPrice;

    private int mColorActive;
    private int mColorDisabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_table);

        // On API 19 and later the window may draw outside the screen bounds, under the system
        // bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // Order matters: initViews binds views and creates mCalendarView, initData sets mUser,
        // mVipTable and the cart, and only then can loadData and showData use them.
        initViews();
        initData(getIntent());
        loadData();
        showData();
    }

    @Override
    public void onBackPressed() {
        // An open image zoom is closed first; only a second back press leaves the screen.
        if(mZoomLayout.getVisibility() == View.VISIBLE){
            hideZoomLayout();
        } else{
            finish();
        }
    }

    /* Initialization */
    private void initViews(){
        ButterKnife.bind(this);

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // mLoadingLayout is inherited and not bound by ButterKnife, so it is looked up by id here
        // before loadData shows it.
        mLoadingLayout = findViewById(R.id.layoutLoading);
        mTabCalendarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab headers only move backwards: a tab is reachable by tapping only when it lies
                // before the current step, so unfinished steps cannot be skipped.
                if(mCurrentTab > 0){
                    mCurrentTab = 0;
                    updateTabsUI();
                }
            }
        });
        mTabProductsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCurrentTab > 1){
                    mCurrentTab = 1;
                    updateTabsUI();
                }
            }
        });
        mTabDrinksView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCurrentTab > 2){
                    mCurrentTab = 2;
                    // Returning to the drinks tab from confirm empties the cart, and the drink
                    // rows are rebuilt so their amount labels start at 0 again.
                    mSelectedDrinks.clear();
                    buildDrinksUI();
                    updateTabsUI();
                }
            }
        });
        // The calendar widget draws into mCalendarContentView; its limits are set later by
        // updateCalendarUI once prices arrive.
        mCalendarView = new CustomCalendarView(this, getSupportFragmentManager(), mCalendarContentView);
        mCalendarView.setOnDateSelectedListener(new CustomCalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int day, int month, int year) {
                try {
                    // The date must be stored before buildProductsUI, because every table price in
                    // the list is worked out for mCalendar.
                    mCalendar.set(Calendar.YEAR, year);
                    mCalendar.set(Calendar.MONTH, month);
                    mCalendar.set(Calendar.DATE, day);

                    mCurrentTab = 1;
                    buildProductsUI();
                    updateTabsUI();
                }catch (Exception e){
                    // Any exception while setting the date or building the list is shown to the
                    // user as a dialog with its message.
                    new AlertDialog.Builder(VipTableActivity.this).setTitle("Error en activity").setMessage(e.getMessage()+"\n"+e.getLocalizedMessage()).setPositiveButton("Ok", null).show();
                }
            }
        });
        mSelectDrinksView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDrinksSelected();
            }
        });
        // Each edit of the email field recolours the confirm button by email validity.
        mEmailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmUI();
            }
        });
        // The confirm button always responds to taps; setUpItems itself refuses an invalid email.
        mConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUpItems();
            }
        });
        mImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showZoomLayout();
            }
        });
        mZoomCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideZoomLayout();
            }
        });
    }

    /**
     * Reads the local id (0 if absent) and the table JSON from the intent, then sets up the date,
     * tab colours, current user and an empty cart.
     */
    private void initData(Intent intent){
        try {
            mIdLocal = intent.getLongExtra("id_local", 0);
            mVipTable = new VipTable(new JSONObject(intent.getStringExtra("vip_table")));
            mCalendar = Calendar.getInstance();
            mColorActive = getResources().getColor(R.color.colorAccent);
            mColorDisabled = getResources().getColor(R.color.textGrey);
            mUser = Preferences.getUser();
            mSelectedDrinks = new ArrayList<>();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Chains two requests: drinks are only asked for after prices came back non-null, and the
     * loading overlay stays until the drinks reply, or is hidden early if prices fail.
     */
    private void loadData(){
        mLoadingLayout.setVisibility(View.VISIBLE);
        VipTablesService.getVipTablePrices(mUser.id, mUser.token, mIdLocal, mVipTable.id, new VipTablesService.ResponseVipTablePricesListener() {
            @Override
            public void onResponse(VipTablePrices item, VolleyError error) {
                mPrices = item;
                if (mPrices == null) {
                    mLoadingLayout.setVisibility(View.GONE);
                    Logs.alert(VipTableActivity.this, R.string.common_attention, R.string.common_error_default);
                    return;
                }
                // The calendar can only be limited once the weekday rules are known, so it is set
                // up inside the price callback.
                updateCalendarUI();

                VipTablesService.getVipTableDrinks(mUser.id, mUser.token, mIdLocal, new VipTablesService.ResponseVipTableDrinksListener() {
                    @Override
                    public void onResponse(List<VipTableDrinkCategory> items, VolleyError error) {
                        mLoadingLayout.setVisibility(View.GONE);
                        if (items == null) {
                            Logs.alert(VipTableActivity.this, R.string.common_attention, R.string.common_error_default);
                            return;
                        }

                        mDrinks = items;
                        buildDrinksUI();
                    }
                });
            }
        });
    }

    /**
     * Loads the detail image into both the header and the zoom view, draws the first tab, and
     * fills the email field from the stored user or, if that is empty, from AuthService.
     */
    private void showData(){
        // An empty image_detail skips loading, leaving both image views as the layout defines
        // them.
        if(mVipTable.image_detail.length() > 0){
            ImageUtil.loadBitmap(this, Constants.urlLocalImage(mVipTable.image_detail), new ImageUtil.OnBitmapLoadedListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    mImgView.setImageBitmap(bitmap);
                    mZoomImgView.setImageBitmap(bitmap);
                }
            });
        }
        updateTabsUI();

        if(mUser.email.length() == 0){
            AuthService.getEmail(mUser.id, mUser.phone, new AuthService.ResponseGetEmailListener() {
                @Override
                public void onResponse(String email, WSError error, VolleyError ve) {
                    if(email != null){
                        mEmailView.setText(email);

                        // Refresh the confirm button once the text has been applied
                        mEmailView.post(new Runnable() {
                            @Override
                            public void run() {
                                updateConfirmUI();
                            }
                        });
                    }
                }
            });
        }else{
            mEmailView.setText(mUser.email);

            // Refresh the confirm button once the text has been applied
            mEmailView.post(new Runnable() {
                @Override
                public void run() {
                    updateConfirmUI();
                }
            });
        }
    }

    /* UI */
    private void updateTabsUI(){
        // The drinks total is recomputed from the cart on every call, e.g. 2 × 50 and 1 × 30 give
        // 130, so callers only need to change the cart and call this method.
        mDrinksPrice = 0d;
        for(ShoppingCartItem item : mSelectedDrinks){
            mDrinksPrice += item.product.price * item.amount;
        }

        // Each branch sets all four tabs: the active one is tinted and underlined, finished ones
        // replace their icon with a summary (date, pax, amount), later ones stay grey.
        if(mCurrentTab == 0){
            mCalendarLayout.setVisibility(View.VISIBLE);
            mTabCalendarImageView.setVisibility(View.VISIBLE);
            mTabCalendarImageView.setColorFilter(mColorActive);
            mTabCalendarTextView.setText("");
            mTabCalendarIndicatorView.setVisibility(View.VISIBLE);

            mProductsLayout.setVisibility(View.GONE);
            mTabProductsImageView.setVisibility(View.VISIBLE);
            mTabProductsImageView.setColorFilter(mColorDisabled);
            mTabProductsTextView.setText("");
            mTabProductsIndicatorView.setVisibility(View.GONE);

            mDrinksLayout.setVisibility(View.GONE);
            mTabDrinksImageView.setVisibility(View.VISIBLE);
            mTabDrinksImageView.setColorFilter(mColorDisabled);
            mTabDrinksTextView.setText("");
            mTabDrinksIndicatorView.setVisibility(View.GONE);

            mConfirmLayout.setVisibility(View.GONE);
            mTabConfirmImageView.setVisibility(View.VISIBLE);
            mTabConfirmImageView.setColorFilter(mColorDisabled);
            mTabConfirmIndicatorView.setVisibility(View.GONE);
        } else if(mCurrentTab == 1){
            mCalendarLayout.setVisibility(View.GONE);
            mTabCalendarImageView.setVisibility(View.GONE);
            mTabCalendarTextView.setText(DateUtil.formatSimpleDate(mCalendar.getTime()));
            mTabCalendarIndicatorView.setVisibility(View.GONE);

            mProductsLayout.setVisibility(View.VISIBLE);
            mTabProductsImageView.setVisibility(View.VISIBLE);
            mTabProductsImageView.setColorFilter(mColorActive);
            mTabProductsTextView.setText("");
            mTabProductsIndicatorView.setVisibility(View.VISIBLE);

            mDrinksLayout.setVisibility(View.GONE);
            mTabDrinksImageView.setVisibility(View.VISIBLE);
            mTabDrinksImageView.setColorFilter(mColorDisabled);
            mTabDrinksTextView.setText("");
            mTabDrinksIndicatorView.setVisibility(View.GONE);

            mConfirmLayout.setVisibility(View.GONE);
            mTabConfirmImageView.setVisibility(View.VISIBLE);
            mTabConfirmImageView.setColorFilter(mColorDisabled);
            mTabConfirmIndicatorView.setVisibility(View.GONE);
        } else if (mCurrentTab == 2) {
            mCalendarLayout.setVisibility(View.GONE);
            mTabCalendarImageView.setVisibility(View.GONE);
            mTabCalendarTextView.setText(DateUtil.formatSimpleDate(mCalendar.getTime()));
            mTabCalendarIndicatorView.setVisibility(View.GONE);

            mProductsLayout.setVisibility(View.GONE);
            mTabProductsImageView.setVisibility(View.GONE);
            mTabProductsTextView.setText(mProduct.pax+" pax");
            mTabProductsIndicatorView.setVisibility(View.GONE);

            mDrinksLayout.setVisibility(View.VISIBLE);
            // With no drinks chosen the continue button takes the disabled look; onDrinksSelected
            // also ignores taps while the total is 0.
            if(mDrinksPrice > 0){
                mTabDrinksImageView.setVisibility(View.INVISIBLE);
                mTabDrinksImageView.setColorFilter(mColorActive);
                mTabDrinksTextView.setText(StringUtil.roundDecimal(mDrinksPrice)+"\u20AC");
                mSelectDrinksView.setBackgroundResource(R.drawable.btn_primary);
            }else{
                mTabDrinksImageView.setVisibility(View.VISIBLE);
                mTabDrinksImageView.setColorFilter(mColorActive);
                mTabDrinksTextView.setText("");
                mSelectDrinksView.setBackgroundResource(R.drawable.btn_disabled);
            }
            mTabDrinksIndicatorView.setVisibility(View.VISIBLE);

            mConfirmLayout.setVisibility(View.GONE);
            mTabConfirmImageView.setVisibility(View.VISIBLE);
            mTabConfirmImageView.setColorFilter(mColorDisabled);
            mTabConfirmIndicatorView.setVisibility(View.GONE);
        } else {
            mCalendarLayout.setVisibility(View.GONE);
            mTabCalendarImageView.setVisibility(View.GONE);
            mTabCalendarTextView.setText(DateUtil.formatSimpleDate(mCalendar.getTime()));
            mTabCalendarIndicatorView.setVisibility(View.GONE);

            mProductsLayout.setVisibility(View.GONE);
            mTabProductsImageView.setVisibility(View.GONE);
            mTabProductsTextView.setText(mProduct.pax+" pax");
            mTabProductsIndicatorView.setVisibility(View.GONE);

            mDrinksLayout.setVisibility(View.GONE);
            mTabDrinksImageView.setVisibility(View.INVISIBLE);
            mTabDrinksImageView.setColorFilter(mColorActive);
            // The drinks header on the confirm step shows what will count: the larger of drinks
            // total and table price, e.g. drinks 130 against table 200 shows 200.
            mTabDrinksTextView.setText(StringUtil.roundDecimal((mDrinksPrice > mTableCalculatedPrice) ? mDrinksPrice : mTableCalculatedPrice)+"\u20AC");
            mTabDrinksIndicatorView.setVisibility(View.GONE);

            mConfirmLayout.setVisibility(View.VISIBLE);
            mTabConfirmImageView.setVisibility(View.VISIBLE);
            mTabConfirmImageView.setColorFilter(mColorActive);
            mTabConfirmIndicatorView.setVisibility(View.VISIBLE);

            // An advert equal to the literal text "null" is shown as an empty message.
            mConfirmMessageView.setText(mProduct.advert.equals("null") ? "" : mProduct.advert);
            // price_to_pay of 1 means the amount is charged now; any other value gives 0, and the
            // button then reads as a plain booking instead of a payment.
            mFinalPrice = (mProduct.price_to_pay == 1) ? ((mDrinksPrice > mTableCalculatedPrice) ? mDrinksPrice : mTableCalculatedPrice) : 0;
            mConfirmView.setText((mFinalPrice == 0) ? getString(R.string.vip_tables_btn_book) : (getString(R.string.vip_tables_btn_pay)+" - "+StringUtil.roundDecimal(mFinalPrice)+"\u20AC"));
        }
    }

    /* Calendar */
    private double calculateTablePrice(VipTableProduct table){
        // Resolves a table's price for mCalendar's date. A special-date entry wins outright and
        // skips all discounts; otherwise the base price gets the weekday discount and then any
        // advance-purchase discount.
        String date = DateUtil.formatDate(mCalendar.getTime());

        // Special dates
        for(VipTablePrices.Specials s : mPrices.precio_mesas_dias_especiales){
            // Dates are compared as strings, so the special entry must use the same format
            // DateUtil.formatDate produces.
            if(s.date.equals(date)){
                for(VipTablePriceSpecial pp : s.precio_mesas){
                    if(pp.vip_table_id == table.id){
                        return pp.price;
                    }
                }
            }
        }

        // Weekday
        double price = table.price;
        int dayOfWeek = mCalendar.get(Calendar.DAY_OF_WEEK);
        // Only the first weekday entry that matches applies, e.g. base 200 with a 25 discount
        // becomes 200 × 0.75 = 150.
        for(VipTablePriceDiscount d : mPrices.precio_mesas_dia_semana){
            if(dayOfWeek == d.getCalendarDay()){
                price *= (1.0 - (d.discount / 100.0));
                break;
            }
        }

        // Advance purchase
        Calendar tmp = Calendar.getInstance();
        tmp.set(Calendar.HOUR_OF_DAY, mCalendar.get(Calendar.HOUR_OF_DAY));
        tmp.set(Calendar.MINUTE, mCalendar.get(Calendar.MINUTE));
        tmp.set(Calendar.SECOND, mCalendar.get(Calendar.SECOND));
        tmp.set(Calendar.MILLISECOND, mCalendar.get(Calendar.MILLISECOND));

        int daysBefore = 0;
        while(tmp.getTimeInMillis() < mCalendar.getTimeInMillis()){
            daysBefore++;
            tmp.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Every advance entry for this table with a matching day count applies, each multiplying
        // in turn, e.g. 150 with a 10 discount at 1 day gives 135.
        for(VipTablePrices.Advanceds ad : mPrices.precio_compra_anticipada){
            if(ad.table_id == table.id){
                for(VipTablePriceAdvanceDiscount adp : ad.compra_anticipada){
                    if(adp.dias_antelacion == daysBefore){
                        price *= (1.0 - (adp.descuento / 100.0));
                    }
                }
            }
        }
        return price;
    }

    /**
     * Sets the earliest selectable date to today at midnight and passes the weekdays that have a
     * weekday price entry, then redraws the calendar.
     */
    private void updateCalendarUI(){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        mCalendarView.setMinDate(calendar.getTime());

        List<Integer> weekdays = new ArrayList<>();
        for(VipTablePriceDiscount d : mPrices.precio_mesas_dia_semana){
            weekdays.add(d.getCalendarDay());
        }
        mCalendarView.setAvailableWeekdays(weekdays);
        mCalendarView.refresh();
    }

    /* Products */
    private void buildProductsUI(){
        mProductsView.removeAllViews();

        LayoutInflater inflater = getLayoutInflater();
        String labelPax = getResources().getString(R.string.vip_tables_label_people);
        for(VipTableCategory category : mVipTable.categorias){
            if(category.mesas.size() == 0){
                continue;
            }

            View view = inflater.inflate(R.layout.layout_vip_table_category, null);

            ((TextView) view.findViewById(R.id.txtTitle)).setText(category.name);
            ((TextView) view.findViewById(R.id.txtSubtitle)).setText(category.description);
            ((ImageView) view.findViewById(R.id.img)).setColorFilter(Color.parseColor(category.icon_color));

            view.findViewById(R.id.layoutHeader).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleProductCategory(v);
                }
            });

            LinearLayout layout = view.findViewById(R.id.layoutItems);
            for(VipTableProduct p : category.mesas){
                View cv = inflater.inflate(R.layout.layout_vip_table_category_item, null);

                double tmpPrice = calculateTablePrice(p);
                ((TextView) cv.findViewById(R.id.txtTitle)).setText(p.pax+" "+labelPax);
                ((TextView) cv.findViewById(R.id.txtSubtitle)).setText(StringUtil.roundDecimal(tmpPrice)+"\u20AC");
                // The product is stored as the row's tag so the shared click handler can tell
                // which table was tapped.
                cv.setTag(p);
                cv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectProduct((VipTableProduct) v.getTag());
                    }
                });
                // The last row of a category and the last category card hide their separators.
                if(category.mesas.indexOf(p) == category.mesas.size()-1){
                    cv.findViewById(R.id.separator).setVisibility(View.GONE);
                }
                layout.addView(cv);
            }
            if(mVipTable.categorias.indexOf(category) == mVipTable.categorias.size()-1){
                view.findViewById(R.id.separator).setVisibility(View.GONE);
            }
            mProductsView.addView(view);
        }
        mProductsInformationView.setText(mVipTable.information);
    }

    /**
     * The tapped header's parent holds the items; collapsing turns the arrow to -90 degrees and
     * expanding to 90, over 250 ms.
     */
    private void toggleProductCategory(View v){
        View layout = ((View) v.getParent()).findViewById(R.id.layoutItems);
        if(layout.getVisibility() == View.VISIBLE){
            layout.setVisibility(View.GONE);
            v.findViewById(R.id.imgArrow).animate().rotation(-90f).setDuration(250);
        }else{
            layout.setVisibility(View.VISIBLE);
            v.findViewById(R.id.imgArrow).animate().rotation(90f).setDuration(250);
        }
    }

    /**
     * Choosing a table resets the drinks cart and its rows and fixes the table price for the
     * current date. That price is the minimum later compared with the drinks total.
     */
    private void selectProduct(VipTableProduct product){
        mProduct = product;
        mCurrentTab = 2;
        mSelectedDrinks.clear();
        buildDrinksUI();
        mTableCalculatedPrice = calculateTablePrice(mProduct);
        updateTabsUI();
    }

    /* Drinks */
    private void buildDrinksUI(){
        mDrinksView.removeAllViews();

        LayoutInflater inflater = getLayoutInflater();
        for(VipTableDrinkCategory category : mDrinks){
            View view = inflater.inflate(R.layout.layout_vip_table_drink_category, null);

            ((TextView) view.findViewById(R.id.txtTitle)).setText(category.name);

            view.findViewById(R.id.layoutHeader).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleDrinkCategory(v);
                }
            });

            LinearLayout layout = view.findViewById(R.id.layoutItems);
            for(VipTableDrinkItem dr : category.drinks){
                View cv = inflater.inflate(R.layout.layout_vip_table_drink_category_item, null);

                ((TextView) cv.findViewById(R.id.txtTitle)).setText(dr.name);
                // A description that is null, empty or the literal text "null" hides the
                // description line.
                if((dr.description != null) && (dr.description.length()) > 0 && !dr.description.equals("null")){
                    cv.findViewById(R.id.txtDescription).setVisibility(View.VISIBLE);
                    ((TextView) cv.findViewById(R.id.txtDescription)).setText(dr.description);
                }else{
                    cv.findViewById(R.id.txtDescription).setVisibility(View.GONE);
                }
                ((TextView) cv.findViewById(R.id.txtPrice)).setText(StringUtil.roundDecimal(dr.price)+"\u20AC");
                // The drink is tagged on layoutAdd, the view that updateDrinkItemUI reaches as the
                // parent of the plus and minus buttons.
                cv.findViewById(R.id.layoutAdd).setTag(dr);
                cv.findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDrinkItemUI(v, 1);
                    }
                });
                cv.findViewById(R.id.btnRemove).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDrinkItemUI(v, -1);
                    }
                });
                if(category.drinks.indexOf(dr) == category.drinks.size()-1){
                    cv.findViewById(R.id.separator).setVisibility(View.GONE);
                }
                layout.addView(cv);
            }
            if(mDrinks.indexOf(category) == mDrinks.size()-1){
                view.findViewById(R.id.separator).setVisibility(View.GONE);
            }
            mDrinksView.addView(view);
        }
    }

    /**
     * Same collapse and expand behaviour as the table categories, applied to drink categories.
     */
    private void toggleDrinkCategory(View v){
        View layout = ((View) v.getParent()).findViewById(R.id.layoutItems);
        if(layout.getVisibility() == View.VISIBLE){
            layout.setVisibility(View.GONE);
            v.findViewById(R.id.imgArrow).animate().rotation(-90f).setDuration(250);
        }else{
            layout.setVisibility(View.VISIBLE);
            v.findViewById(R.id.imgArrow).animate().rotation(90f).setDuration(250);
        }
    }

    /**
     * Changes a drink's amount by delta, using the row label as the count: 0 with -1 gives -1 and
     * nothing changes; otherwise the label is updated and the cart follows.
     */
    private void updateDrinkItemUI(View v, int delta){
        View row = (View) v.getParent();
        VipTableDrinkItem item = (VipTableDrinkItem) row.getTag();
        try {
            TextView text = row.findViewById(R.id.txtAmount);
            int amount = Integer.parseInt(text.getText().toString());

            amount += delta;
            if(amount >= 0){
                text.setText(String.valueOf(amount));

                // Update the existing cart entry if the drink is already selected
                for(ShoppingCartItem i : mSelectedDrinks){
                    if(i.product.id == item.id){
                        i.amount += delta;
                        if(i.amount == 0){
                            mSelectedDrinks.remove(i);
                        }
                        updateTabsUI();
                        return;
                    }
                }

                // Create a new Product Item
                Product product = new Product(item.id, item.name, "", "", item.price, 0d, 0d, item.stock, 0);

                mSelectedDrinks.add(new ShoppingCartItem(product, 1, ShoppingCartItem.TYPE_VIP_DRINK, DateUtil.formatDate(mCalendar.getTime())));
                updateTabsUI();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Moves from drinks to confirm. When drinks total less than the table price a dialog says the
     * table minimum will be charged, and only its positive button moves on; e.g. drinks 130, table
     * 200.
     */
    private void onDrinksSelected(){
        if(mDrinksPrice == 0d){
            return;
        }

        if(mDrinksPrice < mTableCalculatedPrice){
            new AlertDialog.Builder(VipTableActivity.this).setTitle("INFORMACI\u00d3N").setMessage("Al realizar el pago se te cobrar\u00e1 el importe m\u00ednimo correspondiente a esta mesa l no haber elegido consumiciones que hayan igualado o superado dicho importe")
                    .setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mCurrentTab = 3;
                            updateTabsUI();
                        }
                    })
                    .setNegativeButton("Elegir m\u00e1s", null)
                    .show();
        }else{
            mCurrentTab = 3;
            updateTabsUI();
        }
    }

    /* Confirm */
    private void updateConfirmUI(){
        mConfirmView.setBackgroundResource(StringUtil.isValidEmail(mEmailView.getText().toString().trim()) ? R.drawable.btn_primary : R.drawable.btn_disabled);
    }

    /* Payment */
    private void setUpItems(){
        if(!StringUtil.isValidEmail(mEmailView.getText().toString().trim())){
            return;
        }

        mItems = new ArrayList<>();
        mItems.add(new ShoppingCartItem(new Product(mProduct.id, getString(R.string.vip_tables_label_name)+" "+mProduct.pax+" pax", "", "", mFinalPrice, 0, 0, 0, 0), 1, ShoppingCartItem.TYPE_VIP, DateUtil.formatDate(mCalendar.getTime())));
        mItems.addAll(mSelectedDrinks);

        mLoadingLayout.setVisibility(View.VISIBLE);
        // The reply's success value is not read: the trimmed email is stored in the user
        // preferences and payment starts either way.
        AuthService.updateEmail(mUser.id, mUser.phone, mEmailView.getText().toString().trim(), new BaseService.SimpleResponseListener() {
            @Override
            public void onResponse(boolean success) {
                mUser.email = mEmailView.getText().toString().trim();
                Preferences.setUser(mUser);

                startPayment();
            }
        });
    }

    /**
     * Sends the user's card token, local id, chosen table and mItems to PaymentsService, hides the
     * loading overlay and hands the result to the inherited success or error handler.
     */
    @Override
    protected void makePayment() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        PaymentsService.payVipTable(mUser.id, mUser.token, mUser.username, mCardToken, mIdLocal, mProduct, mItems, new BaseService.SimpleResponseListener() {
            @Override
            public void onResponse(boolean success) {
                mLoadingLayout.setVisibility(View.GONE);

                if(success){
                    makePaymentSuccess();
                }else{
                    makePaymentError();
                }
            }
        });
    }

    /* Zoom */
    private void showZoomLayout(){
        mZoomLayout.setVisibility(View.VISIBLE);
        mZoomLayout.post(new Runnable() {
            @Override
            public void run() {
                mZoomLayout.animate().alpha(1).setDuration(250);
            }
        });
    }

    /**
     * The overlay becomes GONE only after the 250 ms fade ends, so back presses during the fade
     * still find it visible.
     */
    private void hideZoomLayout(){
        mZoomLayout.animate().alpha(0).setDuration(250);
        mZoomLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mZoomLayout.setVisibility(View.GONE);
            }
        }, 250);
    }
}
