/*
 * Shows a search screen that filters three lists (locals, events and promotions) read from static
 * fields of Variables by the text typed into the search box. onCreate binds the views, takes the
 * list references, and renders with an empty term, which matches every name because any string
 * contains the empty string. Each edit lowercases the text and rebuilds the whole result list from
 * scratch. Tapping a local or an event shows a loading overlay and fetches that record again
 * through HomeService by id. On success it opens the matching details screen, passing the record
 * as a string built from toJs(). On failure it shows an error message on the main view.
 */
package com.valtalor.arca.app.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.valtalor.arca.R;
import com.valtalor.arca.app.event.EventDetailsActivity;
import com.valtalor.arca.app.local.LocalDetailsActivity;
import com.valtalor.arca.config.Variables;
import com.valtalor.arca.models.Event;
import com.valtalor.arca.models.Local;
import com.valtalor.arca.models.Promotion;
import com.valtalor.arca.models.WSError;
import com.valtalor.arca.services.HomeService;
import com.valtalor.arca.util.DateUtil;
import com.valtalor.arca.util.Logs;
import com.valtalor.arca.util.StringUtil;

import java.util.List;

public class SearchActivity extends AppCompatActivity {

    // Views.
    @BindView(R.id.layoutLoading) View mLoadingView;
    /**
     * Used only as the anchor view for the error messages shown by Logs when a fetch fails.
     */
    @BindView(R.id.main) View mMainView;
    /**
     * Holds one inflated section per category that has matches; showData empties and refills it.
     */
    @BindView(R.id.layoutItems) LinearLayout mItemsLayout;
    @BindView(R.id.btnBack) View mBackView;
    @BindView(R.id.txtSearch) EditText mSearchView;

    // Data.
    private List<Local> mLocals;
    /**
     * These lists are the same objects held in Variables, not copies, and must be non-null, since
     * showData iterates them without a check.
     */
    private List<Promotion> mPromotions;
    private List<Event> mEvents;
    /**
     * Always lowercase, because names are lowercased before comparing; it starts empty so the
     * first render lists everything.
     */
    private String mSearchTerm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because ButterKnife.bind looks the views up in
        // it. initData must run before showData, because showData reads the lists and the term.
        setContentView(R.layout.activity_search);
        initViews();
        initData();
        showData();
    }

    /**
     * Init all views of this screen.
     */
    private void initViews() {
        // Bind views.
        ButterKnife.bind(this);

        // Initialize.
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.finish();
            }
        });
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Lowercasing makes the match case-insensitive: typing "Bar" gives "bar", which
                // matches a name "Sala Bar". Spaces are not trimmed.
                mSearchTerm = s.toString().toLowerCase();
                showData();
            }
        });
    }

    /**
     * Init data.
     */
    private void initData() {
        // Any later change to these static lists shows up here only on the next showData call,
        // which happens on the next edit.
        mLocals = Variables.sSearchLocals;
        mPromotions = Variables.sSearchPromotions;
        mEvents = Variables.sSearchEvents;
        mSearchTerm = "";
    }

    /**
     * Show data.
     */
    private void showData() {
        LayoutInflater inflater = getLayoutInflater();
        // Without clearing first, each keystroke would append another copy of every section.
        mItemsLayout.removeAllViews();

        // Locals.
        View layoutLocals = inflater.inflate(R.layout.layout_search_category, null);
        // Each category reuses the same section layout; only its title text and its item rows
        // differ.
        TextView txtName = layoutLocals.findViewById(R.id.txtName);
        txtName.setText(R.string.search_label_locals);
        LinearLayout layoutItems = layoutLocals.findViewById(R.id.layoutItems);
        for (Local local : mLocals) {
            // Plain substring test on the lowercased name, so a term of "ar" matches both "Arca"
            // and "Bar"; a null name would throw here.
            if (!local.name.toLowerCase().contains(mSearchTerm)) {
                // Skip.
                continue;
            }
            View vItem = inflater.inflate(R.layout.layout_search_item, null);
            TextView txtTitle = vItem.findViewById(R.id.txtTitle);
            txtTitle.setText(local.name);
            TextView txtSubtitle = vItem.findViewById(R.id.txtSubtitle);
            txtSubtitle.setText(local.address);
            // Local rows have no third line, so the details text is hidden rather than left empty.
            vItem.findViewById(R.id.txtDetails).setVisibility(View.GONE);
            // The click listener reads the item back from the view's tag and passes it on to
            // openLocal.
            vItem.setTag(local);
            vItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLocal((Local) v.getTag());
                }
            });
            layoutItems.addView(vItem);
        }
        // A section is added only when at least one row matched, so categories with no matches are
        // hidden entirely.
        if (layoutItems.getChildCount() > 0) {
            mItemsLayout.addView(layoutLocals);
        }
        // Events.
        View layoutEvents = inflater.inflate(R.layout.layout_search_category, null);
        txtName = layoutEvents.findViewById(R.id.txtName);
        txtName.setText(R.string.search_label_events);
        layoutItems = layoutEvents.findViewById(R.id.layoutItems);
        for (Event event : mEvents) {
            if (!event.name.toLowerCase().contains(mSearchTerm)) {
                // Skip.
                continue;
            }
            View vItem = inflater.inflate(R.layout.layout_search_item, null);
            TextView txtTitle = vItem.findViewById(R.id.txtTitle);
            txtTitle.setText(event.name);
            StringBuilder subtitle = new StringBuilder();
            // The subtitle is the start as long date and time. If the end string differs, " a "
            // and the end date and time are added, giving "start date - time a end date - time".
            // The test compares the raw strings ignoring case, so identical timestamps show only
            // the start.
            subtitle.append(DateUtil.formatLongDate(DateUtil.parseDateTime(event.start_date))).append(" - ")
                    .append(DateUtil.formatTime(DateUtil.parseDateTime(event.start_date)));
            if (!event.expiration_date.equalsIgnoreCase(event.start_date)) {
                subtitle.append(" a ").append(DateUtil.formatLongDate(DateUtil.parseDateTime(event.expiration_date)))
                        .append(" - ").append(DateUtil.formatTime(DateUtil.parseDateTime(event.expiration_date)));
            }
            TextView txtSubtitle = vItem.findViewById(R.id.txtSubtitle);
            txtSubtitle.setText(subtitle.toString());
            TextView txtDetails = vItem.findViewById(R.id.txtDetails);
            // The event price goes in the third line, formatted by StringUtil with a euro sign
            // appended.
            txtDetails.setText(StringUtil.formatDecimal(event.price) + "€");
            vItem.setTag(event);
            vItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEvent((Event) v.getTag());
                }
            });
            layoutItems.addView(vItem);
        }
        if (layoutItems.getChildCount() > 0) {
            mItemsLayout.addView(layoutEvents);
        }
        // Promos.
        View layoutPromos = inflater.inflate(R.layout.layout_search_category, null);
        txtName = layoutPromos.findViewById(R.id.txtName);
        txtName.setText(R.string.search_label_promos);
        layoutItems = layoutPromos.findViewById(R.id.layoutItems);
        for (Promotion promo : mPromotions) {
            if (!promo.name.toLowerCase().contains(mSearchTerm)) {
                // Skip.
                continue;
            }
            View vItem = inflater.inflate(R.layout.layout_search_item, null);
            TextView txtTitle = vItem.findViewById(R.id.txtTitle);
            txtTitle.setText(promo.name);
            StringBuilder subtitle = new StringBuilder();
            // Promotions use their creation date as the start of the range, built the same way as
            // for events.
            subtitle.append(DateUtil.formatLongDate(DateUtil.parseDateTime(promo.creation_date))).append(" - ")
                    .append(DateUtil.formatTime(DateUtil.parseDateTime(promo.creation_date)));
            if (!promo.expiration_date.equalsIgnoreCase(promo.creation_date)) {
                subtitle.append(" a ").append(DateUtil.formatLongDate(DateUtil.parseDateTime(promo.expiration_date)))
                        .append(" - ").append(DateUtil.formatTime(DateUtil.parseDateTime(promo.expiration_date)));
            }
            TextView txtSubtitle = vItem.findViewById(R.id.txtSubtitle);
            txtSubtitle.setText(subtitle.toString());
            // Promotion rows show no price, so the details line is hidden.
            vItem.findViewById(R.id.txtDetails).setVisibility(View.GONE);
            vItem.setTag(promo);
            vItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPromotion((Promotion) v.getTag());
                }
            });
            layoutItems.addView(vItem);
        }
        if (layoutItems.getChildCount() > 0) {
            mItemsLayout.addView(layoutPromos);
        }
    }

    /**
     * Open a local.
     */
    public void openLocal(final Local local) {
        // Open.
        mLoadingView.setVisibility(View.VISIBLE);
        // The request is asynchronous; the overlay stays visible until the callback runs, and the
        // callback hides it first whatever the outcome.
        HomeService.getLocal(local.id, new HomeService.ResponseLocalListener() {
            @Override
            public void onResponse(Local local, WSError error, VolleyError volleyError) {
                mLoadingView.setVisibility(View.GONE);
                // A null local means the fetch failed. The server's error type is shown when a
                // WSError exists, otherwise a default message; volleyError is not read.
                if (local == null) {
                    // Error.
                    if (error != null) {
                        Logs.show(mMainView, error.type);
                    } else {
                        Logs.showDefaultError(mMainView);
                    }
                } else {
                    // Open local.
                    try {
                        // The details screen receives the fetched record, not the list item, under
                        // the "local" extra. Any exception from toJs() or startActivity is only
                        // printed, so nothing opens and the user sees no message.
                        startActivity(new Intent(SearchActivity.this, LocalDetailsActivity.class)
                                .putExtra("local", local.toJs().toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Open a promotion.
     */
    public void openPromotion(Promotion promotion) {

    }

    /**
     * Open an event.
     */
    public void openEvent(Event event) {
        // Open.
        mLoadingView.setVisibility(View.VISIBLE);
        HomeService.getEvent(event.id, new HomeService.ResponseEventListener() {
            @Override
            public void onResponse(Event event, WSError error, VolleyError volleyError) {
                mLoadingView.setVisibility(View.GONE);
                // Same error handling as for locals: the WSError type if present, otherwise the
                // default message.
                if (event == null) {
                    // Error.
                    if (error != null) {
                        Logs.show(mMainView, error.type);
                    } else {
                        Logs.showDefaultError(mMainView);
                    }
                } else {
                    // Open event.
                    try {
                        // The fetched event is passed under the "event" extra. An exception from
                        // toJs() or startActivity is printed and swallowed.
                        startActivity(new Intent(SearchActivity.this, EventDetailsActivity.class)
                                .putExtra("event", event.toJs().toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
