/*
 * Shows the tickets stored on the device while the app is offline, lets the user select some and
 * open a details screen for them, and offers a retry that probes the server. onCreate binds the
 * views, then wires the adapter and listeners, then fills the list, and each step relies on the
 * one before it. The adapter's checked-item count slides a bottom ticket bar in or out. A retry
 * that reaches the server replaces this screen with the home screen.
 */
package com.valtalor.arca.app.disconnected;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtalor.arca.R;
import com.valtalor.arca.app.home.HomeActivity;
import com.valtalor.arca.app.tickets.TicketsAdapter;
import com.valtalor.arca.config.Constants;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.models.TicketLocal;
import com.valtalor.arca.models.TicketProduct;
import com.valtalor.arca.models.User;
import com.valtalor.arca.network.NetworkRequest;
import com.valtalor.arca.util.Logs;

import java.util.List;

import org.json.JSONArray;

public class NoConnectionTicketsActivity extends AppCompatActivity {
    @BindView(R.id.main)
    View mMainView;
    @BindView(R.id.listView)
    ListView mListView;
    @BindView(R.id.layoutLoading)
    View mLoadingView;
    @BindView(R.id.layoutTicket)
    View mTicketLayout;
    @BindView(R.id.btnTicket)
    View mTicketView;
    @BindView(R.id.btnTry)
    View mTryView;

    /**
     * Pixel distance used to push the ticket bar down when it is hidden, read once from the
     * ticket_buy_size dimension in initData.
     */
    private int mTicketLayoutHeight;

    private TicketsAdapter mAdapter;
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_connection_tickets);

        initViews();
        initData();

        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK, whatever the request code, clears the adapter and rereads the stored
        // tickets; other result codes leave the list as it is.
        if (resultCode == RESULT_OK) {
            mAdapter.clear();
            loadData();
        }
    }

    private void initViews() {
        ButterKnife.bind(this);

        mTryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void initData() {
        mUser = Preferences.getUser();

        mAdapter = new TicketsAdapter(this, getLayoutInflater());
        mListView.setAdapter(mAdapter);
        mAdapter.setOnCheckedItemsChangeListener(new TicketsAdapter.OnCheckedItemsChangeListener() {
            @Override
            public void onChecked(int count) {
                // For example, a count of 2 slides the bar in and a count of 0 slides it out
                // again.
                toggleTicketLayout(count > 0);
            }
        });

        mTicketLayoutHeight = getResources().getDimensionPixelSize(R.dimen.ticket_buy_size);

        mTicketView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTicketDetails();
            }
        });
        // A view holds one click listener, so this one replaces the listener set in initViews.
        mTryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testConnection();
            }
        });
    }

    private void loadData() {
        List<TicketLocal> tickets = Preferences.getLocalTickets();
        // A null list shows the default error on the main view and leaves the adapter unchanged,
        // while an empty list is still set.
        if (tickets != null) {

            toggleTicketLayout(false);
            mAdapter.setItems(tickets);
            mAdapter.notifyDataSetChanged();

        } else Logs.showDefaultError(mMainView);
    }

    private void toggleTicketLayout(boolean show) {
        // Translation 0 leaves the bar at its laid-out position, and mTicketLayoutHeight moves it
        // down by that many pixels; the 150 ms animation starts without an explicit start call.
        mTicketLayout.animate().translationY(show ? 0 : mTicketLayoutHeight).setDuration(150);
    }

    private void openTicketDetails() {
        // Any exception here, such as one from a null selection, is printed and no screen opens.
        try {
            TicketLocal ticket = mAdapter.getSelectedLocal();
            List<TicketProduct> productList = mAdapter.getSelectedProducts();
            JSONArray products = new JSONArray();
            // Only transaction ids are sent, so two selected products become a two-element JSON
            // array that travels as a string beside the local's JSON.
            for (TicketProduct product: productList) products.put(product.transaction_id);

            Intent i = new Intent(this, NoConnectionTicketDetailsActivity.class)
                    .putExtra("local", ticket.toJs().toString())
                    .putExtra("products", products.toString());
            startActivityForResult(i, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void testConnection() {
        mLoadingView.setVisibility(View.VISIBLE);

        new NetworkRequest.Builder(this)
                .setMethod(Request.Method.GET)
                .setUrl(Constants.urlHomeSections())
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mLoadingView.setVisibility(View.GONE);
                        testConnectionSuccess();
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadingView.setVisibility(View.GONE);
                        // Only NoConnectionError counts as offline; any other error, such as a
                        // server error status, means the server was reached and is handled as
                        // success.
                        if (error instanceof NoConnectionError) testConnectionError();
                        else testConnectionSuccess();
                    }
                })
                .build();
    }

    private void testConnectionError() {
    }

    private void testConnectionSuccess() {
        startActivity(new Intent(this, HomeActivity.class));
        // Finishing removes this offline screen from the back stack, so Back from the home screen
        // does not come back here.
        finish();
    }
}
