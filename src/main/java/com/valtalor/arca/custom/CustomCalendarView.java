/*
 * Shows a month calendar as horizontally paged fragments, one per month, with a month title and
 * previous/next buttons, and adds it to the container passed in. The adapter maps each pager
 * position to a month offset from the current month. It builds each month's fragment once, caches
 * it, and pushes the selection, events, date range and allowed weekdays to every cached month. A
 * tap on a selectable day goes from the month fragment to the adapter's listener, which stores the
 * new selection and redraws all cached months before passing the date on to the outside listener.
 */
package com.valtalor.arca.custom;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtalor.arca.R;
import com.valtalor.arca.util.StringUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CustomCalendarView {

    public static final int EVENT_PENDING = 0;
    public static final int EVENT_COMPLETE = 1;

    private ViewPager mPager;

    private CalendarAdapter mAdapter;

    private TextView mMonthView;

    private OnDateSelectedListener mDayListener;

    private OnMonthChangedListener mMonthListener;

    private DateFormat mFormat = new SimpleDateFormat("MMMM yyyy");


    /**
     * The layout is inflated without a parent and only added to contentView at the end. The
     * page-change listener is registered after setCurrentItem, so it does not fire for the first
     * page, and the starting title has to be set by hand.
     */
    public CustomCalendarView(Context context, FragmentManager manager, ViewGroup contentView) {

        View view = LayoutInflater.from(context).inflate(R.layout.custom_calendar_view, null);

        mMonthView = view.findViewById(R.id.txtMonth);
        mPager = view.findViewById(R.id.pager);

        mAdapter = new CalendarAdapter(manager);
        // Internal listener: it builds a Calendar from the tapped day, which keeps today's time of
        // day, and stores it as the selection. It then redraws every cached month before calling
        // the outside listener, so the adapter state changes even when no outside listener is set.
        mAdapter.setOnDateSelectedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(int day, int month, int year) {
                Calendar selectedDate = Calendar.getInstance();
                selectedDate.set(Calendar.DAY_OF_MONTH, day);
                selectedDate.set(Calendar.MONTH, month);
                selectedDate.set(Calendar.YEAR, year);
                mAdapter.setSelectedDate(selectedDate);
                mAdapter.notifyDataSetChanged();
                mAdapter.refresh();
                if (mDayListener != null) {
                    mDayListener.onDateSelected(day, month, year);
                }
            }
        });
        mPager.setAdapter(mAdapter);

        // With 1000 pages the start is page 500, which getItem maps to offset zero, the current
        // month. That leaves 500 months of paging back and 499 forward.
        int currentItem = mAdapter.getCount() / 2;
        mPager.setCurrentItem(currentItem);
        showCurrentMonth(currentItem);

        view.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving the pager from code fires onPageSelected below, so the buttons need no
                // title or listener handling of their own.
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            }
        });

        view.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        });

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                showCurrentMonth(position);
                if (mMonthListener != null) {
                    // getItem returns the cached fragment for this page or builds and caches one,
                    // so the month and year reported here match the page shown.
                    CalendarFragment fragment = (CalendarFragment) mAdapter.getItem(position);
                    mMonthListener.onMonthChanged(fragment.getMonth(), fragment.getYear());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        contentView.addView(view);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener){
        this.mDayListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener){
        this.mMonthListener = listener;
    }

    /**
     * Same state update as a tap, but the outside date listener is not called and the pager is not
     * moved to the date's month.
     */
    public void selectDate(Date date){
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(date);
        mAdapter.setSelectedDate(selectedDate);
        mAdapter.notifyDataSetChanged();
        mAdapter.refresh();
    }

    /**
     * Only the adapter's list changes; months show it after refresh() hands them a copy.
     */
    public void clearEvents(){
        mAdapter.clearEvents();
    }

    public void addEvent(DateEvent event){
        mAdapter.addEvent(event);
    }

    public void refresh(){
        mAdapter.notifyDataSetChanged();
        mAdapter.refresh();
    }

    /**
     * Stored for months built later and applied to months already built, without redrawing them;
     * out-of-range days are drawn half transparent and are not clickable.
     */
    public void setMinDate(Date date){
        mAdapter.setMinDate(date);
    }

    public void setMaxDate(Date date){
        mAdapter.setMaxDate(date);
    }

    /**
     * Values are Calendar DAY_OF_WEEK constants such as Calendar.MONDAY; an empty list leaves
     * every weekday selectable.
     */
    public void setAvailableWeekdays(List<Integer> weekDays){
        mAdapter.setAvailableWeekdays(weekDays);
    }

    private void showCurrentMonth(int position){
        CalendarFragment fragment = (CalendarFragment) mAdapter.getItem(position);
        Calendar date = Calendar.getInstance();
        // Day 1 exists in every month, so a 31st never rolls the shown month over.
        date.set(Calendar.DAY_OF_MONTH, 1);
        date.set(Calendar.YEAR, fragment.getYear());
        date.set(Calendar.MONTH, fragment.getMonth());
        mMonthView.setText(StringUtil.uppercaseFirst(mFormat.format(date.getTime())));
    }

    /**
     * Fixed-size pager adapter whose pages are month fragments, cached in mItems under the year
     * and month pair that getItem computes, before normalization.
     */
    public static class CalendarAdapter extends FragmentStatePagerAdapter {

        private List<DateEvent> mEvents = new ArrayList<>();
        private List<FragmentWrapper> mItems;
        private OnDateSelectedListener mListener;
        /**
         * Month and year at construction time; every page is an offset from them.
         */
        private int mInitialMonth;
        private int mInitialYear;
        private Calendar mSelectedDate;
        private Date mMinDate;
        private Date mMaxDate;
        private List<Integer> mAvailableWeekdays;
        private FragmentManager mFragmentManager;

        public CalendarAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
            Calendar today = Calendar.getInstance();
            mInitialMonth = today.get(Calendar.MONTH);
            mInitialYear = today.get(Calendar.YEAR);
            mItems = new ArrayList<>();
        }

        public void setOnDateSelectedListener(OnDateSelectedListener listener) {
            mListener = listener;
        }

        /**
         * Months that the system restored after a recreation have lost their year, month, range
         * and listener, so they are removed and getItem builds them again.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            for (Fragment fragment : mFragmentManager.getFragments()) {
                if (fragment instanceof CalendarFragment) {
                    transaction.remove(fragment);
                }
            }
            transaction.commitNowAllowingStateLoss();
        }

        @Override
        public Fragment getItem(int position) {
            // Converts the page into a month offset, with page 500 as offset 0. Java's / and %
            // truncate toward zero, so a negative sum gives a negative month that init folds back.
            // Example: April (3) with offset -17 gives a sum of -14, so year is initial minus 1
            // and month is -2, and init turns this into November (10) of initial minus 2. Forward,
            // April with offset 9 gives a sum of 12, which is January (0) of the next year.
            position = position - mCount/2;
            final int year = mInitialYear + (mInitialMonth + position) / 12;
            final int month = (mInitialMonth + position) % 12;
            // The search uses the same unnormalized pair that is stored, so a page always finds
            // its own cached fragment.
            for (FragmentWrapper wrapper : mItems) {
                if (wrapper.year == year && wrapper.month == month) {
                    return wrapper.fragment;
                }
            }
            // The current selection and the internal listener are fixed into the new month at
            // build time.
            FragmentWrapper wrapper = new FragmentWrapper(year, month, CalendarFragment.init(year, month, mSelectedDate, mListener));
            // Min and max dates and the weekdays are applied at creation time, because months
            // built later missed the earlier setter calls.
            if(mMinDate != null){
                wrapper.fragment.setMinDate(mMinDate);
            }
            if(mMaxDate != null){
                wrapper.fragment.setMaxDate(mMaxDate);
            }
            if(mAvailableWeekdays != null){
                wrapper.fragment.setAvailableWeekdays(mAvailableWeekdays);
            }
            mItems.add(wrapper);
            return wrapper.fragment;
        }

        private int mCount = 1000;

        @Override
        public int getCount() {
            return mCount;
        }

        public void setSelectedDate(Calendar date) {
            mSelectedDate = date;
        }

        public void clearEvents(){
            mEvents.clear();
        }

        public void addEvent(DateEvent event){
            mEvents.add(event);
        }

        /**
         * Months with no view yet only store the values, because buildDaysUI returns early until
         * onCreateView has run.
         */
        public void refresh() {
            for (FragmentWrapper wrapper : mItems) {
                wrapper.fragment.refresh(mSelectedDate, mEvents);
            }
        }

        public void setMinDate(Date date){
            this.mMinDate = date;
            for (FragmentWrapper wrapper : mItems) {
                wrapper.fragment.setMinDate(date);
            }
        }

        public void setMaxDate(Date date){
            this.mMaxDate = date;
            for (FragmentWrapper wrapper : mItems) {
                wrapper.fragment.setMaxDate(date);
            }
        }

        public void setAvailableWeekdays(List<Integer> weekDays){
            // The adapter keeps the caller's list itself, while each fragment copies its contents.
            this.mAvailableWeekdays = weekDays;
            for (FragmentWrapper wrapper : mItems) {
                wrapper.fragment.setAvailableWeekdays(weekDays);
            }
        }
    }

    public static class DateEvent {
        public int day, month, year, type;
        public DateEvent(int day, int month, int year, int type){
            this.day = day;
            this.month = month;
            this.year = year;
            this.type = type;
        }
    }

    public static class FragmentWrapper {
        public int year;
        public int month;
        public CalendarFragment fragment;
        public FragmentWrapper(int year, int month, CalendarFragment f){
            this.year = year;
            this.month = month;
            fragment = f;
        }
    }

    /**
     * One month page: it holds its own range, weekdays, selection and events, and redraws the
     * existing day cells in place.
     */
    public static class CalendarFragment extends Fragment {

        private int mYear;
        private int mMonth;
        private Calendar mSelectedDate;
        private List<DateEvent> mEvents = new ArrayList<>();

        private OnDateSelectedListener mListener;

        private LinearLayout mDaysLayout;
        private Date mMinDate;
        private Date mMaxDate;
        private List<Integer> mAvailableWeekdays = new ArrayList<>();

        /**
         * Values are set through fields rather than arguments. A negative month is folded up one
         * year at a time, so month -2 of year Y becomes month 10 of Y-1.
         */
        public static CalendarFragment init(int year, int month, Calendar selectedDate, OnDateSelectedListener listener){
            CalendarFragment fragment = new CalendarFragment();
            fragment.mYear = year;
            fragment.mMonth = month;

            while(fragment.mMonth < 0){
                fragment.mMonth += 12;
                fragment.mYear--;
            }

            fragment.mSelectedDate = selectedDate;
            fragment.mListener = listener;
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.custom_calendar_view_month, null);

            mDaysLayout = view.findViewById(R.id.layoutDays);
            buildDaysUI();

            return view;
        }

        /**
         * The events are copied, so later changes to the adapter's list do not reach this month
         * until the next refresh.
         */
        public void refresh(Calendar selectedDate, List<DateEvent> events){
            mSelectedDate = selectedDate;
            mEvents.clear();
            mEvents.addAll(events);
            buildDaysUI();
        }

        public void buildDaysUI(){

            if(mDaysLayout == null){ // Esto pasa cuando aún no se ha pasado
                return;          // el método onCreateView()
            }

            // The start point is seven days before the 1st, then forward to Monday, which gives
            // the latest Monday strictly before the 1st. A 1st on Wednesday starts two days
            // earlier. A 1st on Monday starts a full week earlier, and that leading row has none
            // of this month's days, so it ends up GONE.
            Calendar date = Calendar.getInstance();
            date.set(Calendar.YEAR, mYear);
            date.set(Calendar.MONTH, mMonth);
            date.set(Calendar.DAY_OF_MONTH, 1);
            date.add(Calendar.DAY_OF_MONTH, -7);
            // asegurar que se empiezan a poner días a partir del lunes anterior
            while(date.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                date.add(Calendar.DAY_OF_MONTH, 1);
            }

            // Each child of mDaysLayout is a week row and each row child is a day cell, whose
            // child 0 is the event marker and child 1 the number. The date moves one day per cell
            // across all rows.
            for(int i = 0; i < mDaysLayout.getChildCount(); i++){

                ViewGroup week = (ViewGroup) mDaysLayout.getChildAt(i);
                int weekDaysCount = 0;

                for (int j = 0; j < week.getChildCount(); j++) {
                    ViewGroup dayLayout = (ViewGroup) week.getChildAt(j);
                    TextView txtDay = (TextView) dayLayout.getChildAt(1);
                    View viewEvent = dayLayout.getChildAt(0);
                    int day = date.get(Calendar.DAY_OF_MONTH);
                    // The tag carries the day number to the click handler, which reads it from the
                    // clicked view because the loop's date keeps changing.
                    dayLayout.setTag(String.valueOf(day));
                    txtDay.setText(String.valueOf(day));

                    // Days of neighbouring months are INVISIBLE so they keep their grid slot,
                    // while weekDaysCount decides whether the whole row is hidden.
                    if(date.get(Calendar.MONTH) != mMonth){
                        dayLayout.setVisibility(View.INVISIBLE);
                    } else {

                        weekDaysCount++;
                        dayLayout.setVisibility(View.VISIBLE);

                        if(dayIsSelectable(date)){

                            dayLayout.setAlpha(1);
                            txtDay.setBackgroundResource(R.color.transparent);

                            dayLayout.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Any exception from reading the tag or from the listener is
                                    // shown in a dialog with its stack trace rather than thrown.
                                    try {
                                        if (mListener != null) {
                                            final int day = Integer.parseInt(v.getTag().toString());
                                            mListener.onDateSelected(day, mMonth, mYear);
                                        }
                                    } catch (Exception e) {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle("Error en librería")
                                                .setMessage(Log.getStackTraceString(e))
                                                .setPositiveButton("Ok", null)
                                                .show();
                                    }
                                }
                            });
                        } else {
                            // Cells are reused on every redraw, so a handler left from an earlier
                            // selectable state has to be removed.
                            dayLayout.setOnClickListener(null);
                            dayLayout.setAlpha(0.5f);
                        }
                    }
                    date.add(Calendar.DATE, 1);
                }

                week.setVisibility(weekDaysCount > 0 ? View.VISIBLE : View.GONE);
            }
        }

        public int getMonth(){
            return mMonth;
        }

        public int getYear(){
            return mYear;
        }

        public void setMinDate(Date date){
            this.mMinDate = date;
        }

        public void setMaxDate(Date date){
            this.mMaxDate = date;
        }

        public void setAvailableWeekdays(List<Integer> weekDays){
            mAvailableWeekdays.clear();
            mAvailableWeekdays.addAll(weekDays);
        }

        /**
         * Checks are made in order: same month, not before min, not after max, then, if a weekday
         * list is set, whether the day's DAY_OF_WEEK is in it. The comparison uses the full
         * instant in cal, including the time of day it was created with.
         */
        private boolean dayIsSelectable(Calendar cal){
            if(cal.get(Calendar.MONTH) != mMonth){
                return false;
            }
            if(mMinDate != null && cal.getTimeInMillis() < mMinDate.getTime()){
                return false;
            }
            if(mMaxDate != null && cal.getTimeInMillis() > mMaxDate.getTime()){
                return false;
            }
            if(mAvailableWeekdays != null && mAvailableWeekdays.size() > 0){
                for (Integer day : mAvailableWeekdays) {
                    if(cal.get(Calendar.DAY_OF_WEEK) == day){
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
    }

    public interface OnMonthChangedListener {
        void onMonthChanged(int month, int year);
    }

    /**
     * Month values passed through both listeners follow Calendar.MONTH, so January is 0.
     */
    public interface OnDateSelectedListener {
        void onDateSelected(int day, int month, int year);
    }
}
