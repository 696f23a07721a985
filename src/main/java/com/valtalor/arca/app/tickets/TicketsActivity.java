/*
 * Lists the user's tickets in two tabs. Tab 1 loads locals into TicketsAdapter, and tab 2 loads
 * consumed history into the inner TicketsConsumedAdapter. mCurrentTab decides both which service
 * call loadData makes and which adapter the list shows; tab clicks set it, restyle the tabs and
 * reload. Checking items in TicketsAdapter slides up a bottom bar whose button opens
 * TicketDetailsActivity with the selection, and a RESULT_OK return clears and reloads. The home
 * and profile buttons start those screens and finish this one.
 */
package com.valtalor.arca.app.tickets;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.valtalor.arca.R;
import com.valtalor.arca.app.auth.ProfileActivity;
import com.valtalor.arca.app.home.HomeActivity;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.models.TicketConsumed;
import com.valtalor.arca.models.TicketLocal;
import com.valtalor.arca.models.TicketProduct;
import com.valtalor.arca.models.User;
import com.valtalor.arca.models.WSError;
import com.valtalor.arca.services.TicketsService;
import com.valtalor.arca.util.DateUtil;
import com.valtalor.arca.util.Logs;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class TicketsActivity extends AppCompatActivity {

    @BindView(R.id.main) View mMainView;
    @BindView(R.id.listView) ListView mListView;
    @BindView(R.id.layoutLoading) View mLoadingView;
    @BindView(R.id.tab1) ViewGroup mTabPendingView;
    @BindView(R.id.tab2) ViewGroup mTabConsumedView;
    @BindView(R.id.layoutTicket) View mTicketLayout;
    @BindView(R.id.btnTicket) View mTicketView;
    @BindView(R.id.btnTabHome) View mHomeView;
    @BindView(R.id.btnTabProfile) View mProfileView;

    /**
     * Read from a dimension resource rather than measured, and used as the translation that hides
     * the bottom bar.
     */
    private int mTicketLayoutHeight;
    private TicketsAdapter mAdapter;
    private TicketsConsumedAdapter mConsumedAdapter;
    private User mUser;
    /**
     * 1 for the pending tab and 2 for consumed. It starts at 1, matching the adapter attached in
     * initData.
     */
    private int mCurrentTab = 1;
    private int mActiveColor;
    private int mDisabledColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tickets);

        initViews();
        initData();
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK triggers a reload, and the request code is not checked. The pending
        // adapter is cleared even when the consumed tab is showing.
        if (resultCode == RESULT_OK) {
            mAdapter.clear();
            loadData();
        }
    }

    private void initViews() {
        ButterKnife.bind(this);

        mTabPendingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab clicks reload even when that tab is already selected.
                mCurrentTab = 1;
                updateTabsUI();
                loadData();
            }
        });
        mTabConsumedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentTab = 2;
                updateTabsUI();
                loadData();
            }
        });

        mHomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing after the start removes this screen from the back stack.
                startActivity(new Intent(TicketsActivity.this, HomeActivity.class));
                finish();
            }
        });

        mProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TicketsActivity.this, ProfileActivity.class));
                finish();
            }
        });
    }

    private void initData() {
        mUser = Preferences.getUser();
        mAdapter = new TicketsAdapter(this, getLayoutInflater());
        mConsumedAdapter = new TicketsConsumedAdapter(getLayoutInflater());
        mListView.setAdapter(mAdapter);

        // TicketsAdapter reports its checked count, and the bar is shown while at least one item
        // is checked.
        mAdapter.setOnCheckedItemsChangeListener(new TicketsAdapter.OnCheckedItemsChangeListener() {
            @Override
            public void onChecked(int checkedItems) {
                toggleTicketLayout(checkedItems > 0);
            }
        });

        mTicketLayoutHeight = getResources().getDimensionPixelSize(R.dimen.ticket_buy_size);

        mTicketView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTicketDetails();
            }
        });

        // Text colours for the active and inactive tab labels in updateTabsUI.
        mActiveColor = getResources().getColor(R.color.colorAccent);
        mDisabledColor = getResources().getColor(R.color.backgroundGreyDark);
    }

    private void loadData() {
        mLoadingView.setVisibility(View.VISIBLE);

        // Only the current tab's data is requested, and each response fills only its own adapter.
        if (mCurrentTab == 1) {
            TicketsService.getLocals(mUser.id, mUser.token, new TicketsService.ResponseLocalsListener() {
                @Override
                public void onResponse(List<TicketLocal> locals, WSError error, VolleyError volleyError) {
                    mLoadingView.setVisibility(View.GONE);
                    if (locals != null) {
                        // The bar is slid away after every successful load. A WSError shows its
                        // error_msg, and any other failure shows the default error.
                        toggleTicketLayout(false);
                        mAdapter.setItems(locals);
                        mAdapter.notifyDataSetChanged();
                    } else if (error != null) {
                        Logs.show(mMainView, error.error_msg);
                    } else {
                        Logs.showDefaultError(mMainView);
                    }
                }
            });
        }
        else {
            TicketsService.getHistorical(mUser.id, mUser.token, new TicketsService.ResponseHistoricListener() {
                @Override
                public void onResponse(List<TicketConsumed> tickets, WSError error, VolleyError volleyError) {
                    mLoadingView.setVisibility(View.GONE);
                    if (tickets != null) {
                        toggleTicketLayout(false);
                        mConsumedAdapter.setItems(tickets);
                        mConsumedAdapter.notifyDataSetChanged();
                    } else if (error != null) {
                        Logs.show(mMainView, error.error_msg);
                    } else {
                        Logs.showDefaultError(mMainView);
                    }
                }
            });
        }
    }

    /**
     * Each tab's first child is its TextView label and its second is an indicator shown only on
     * the active tab. INVISIBLE keeps the indicator's space, so the layout does not shift. The
     * list is then switched to the matching adapter.
     */
    private void updateTabsUI() {
        ((TextView)mTabPendingView.getChildAt(0)).setTextColor(mCurrentTab == 1 ? mActiveColor : mDisabledColor);
        mTabPendingView.getChildAt(1).setVisibility(mCurrentTab == 1 ? View.VISIBLE : View.INVISIBLE);
        ((TextView)mTabConsumedView.getChildAt(0)).setTextColor(mCurrentTab == 2 ? mActiveColor : mDisabledColor);
        mTabConsumedView.getChildAt(1).setVisibility(mCurrentTab == 2 ? View.VISIBLE : View.INVISIBLE);

        mListView.setAdapter(mCurrentTab == 1 ? mAdapter : mConsumedAdapter);
    }

    private void toggleTicketLayout(boolean visible) {
        // 0 shows the bar and mTicketLayoutHeight hides it, animated over 150 ms.
        mTicketLayout.animate().translationY(visible ? 0 : mTicketLayoutHeight).setDuration(150);
    }

    /**
     * Sends the selected local as a JSON string and the selected products' transaction_id values
     * as a JSON array. Request code 0 brings the result back to onActivityResult. Any exception is
     * printed and nothing opens.
     */
    private void openTicketDetails() {
        try {
            TicketLocal local = mAdapter.getSelectedLocal();
            List<TicketProduct> products = mAdapter.getSelectedProducts();
            JSONArray jsProducts = new JSONArray();
            for (TicketProduct product : products) {
                jsProducts.put(product.transaction_id);
            }

            startActivityForResult(
                    new Intent(this, TicketDetailsActivity.class)
                            .putExtra("local", local.toJs().toString())
                            .putExtra("products", jsProducts.toString()),
                    0);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onTicketConsumedSelected(TicketConsumed ticket) {
        try {
            // The ticket travels as its JSON string under the "ticket" extra.
            startActivity(new Intent(this, TicketConsumedDetailsActivity.class).putExtra("ticket", ticket.toJs().toString()));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adapter for the consumed tab. getItemId returns 0 for every row.
     */
    class TicketsConsumedAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<TicketConsumed> mItems;
        /**
         * Day/month/year for the date column and 24-hour time with seconds for the hour column,
         * both taken from the same parsed timestamp.
         */
        private DateFormat mDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        private DateFormat mTimeFormat = new SimpleDateFormat("HH:mm:ss");

        public TicketsConsumedAdapter(LayoutInflater inflater) {
            this.mInflater = inflater;
            mItems = new ArrayList<>();
        }

        /**
         * Replaces the contents; the caller must call notifyDataSetChanged.
         */
        public void setItems(List<TicketConsumed> tickets) {
            mItems.clear();
            mItems.addAll(tickets);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int i) {
            return mItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row view is reused, and a new one is inflated only when none is given.
            if (view == null)
                view = mInflater.inflate(R.layout.layout_ticket_consumed, null);

            TicketConsumed item = mItems.get(i);

            Date date = DateUtil.parseDateTime(item.date);
            ((TextView)view.findViewById(R.id.txtDate)).setText(mDateFormat.format(date));
            ((TextView)view.findViewById(R.id.txtHour)).setText(mTimeFormat.format(date));

            ((TextView)view.findViewById(R.id.txtTicket)).setText(String.valueOf(item.transaction_ticket));

            StringBuilder builder = new StringBuilder();
            for (TicketConsumed.Product product : item.products) {
                // A newline goes before every product except the first, and each product is listed
                // as one unit. For example, products A and B give "1x A\n1x B".
                builder.append(builder.length() > 0 ? "\n" : "");
                builder.append("1x " + product.product_name);
            }
            ((TextView)view.findViewById(R.id.txtProducts)).setText(builder.toString());
            // The tag holds the row's current item, so the click listener opens the right ticket
            // even after the view is recycled for another row.
            view.setTag(item);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                onTicketConsumedSelected((TicketConsumed)v.getTag());
                }
            });

            return view;
        }
    }
}
