/*
 * Shows one consumed ticket read from the "ticket" intent extra. onCreate binds the views, parses
 * the extra into a TicketConsumed, and then fills in the local name, the ticket number, the date
 * and one row per product. That order matters because showData reads both the bound views and the
 * mTicket set by the two earlier steps. The back button only finishes the activity.
 */
package com.valtalor.arca.app.tickets;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalor.arca.R;
import com.valtalor.arca.models.TicketConsumed;
import com.valtalor.arca.util.DateUtil;
import com.valtalor.arca.util.StringUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class TicketConsumedDetailsActivity extends AppCompatActivity {

    @BindView(R.id.btnBack)
    View mBackView;
    @BindView(R.id.txtLocalName)
    TextView mLocalNameView;
    @BindView(R.id.txtTicket)
    TextView mTicketView;
    @BindView(R.id.txtDate)
    TextView mDateView;
    @BindView(R.id.layoutProducts)
    LinearLayout mProductsLayout;
    @BindView(R.id.txtTotal)
    TextView mTotalView;

    private TicketConsumed mTicket;
    /**
     * SimpleDateFormat uses the device's default locale and time zone. Both formats are applied to
     * the same parsed Date, so the date and the time describe one instant.
     */
    private DateFormat mDateFormat = new SimpleDateFormat("dd/MM/yyyy");
    private DateFormat mTimeFormat = new SimpleDateFormat("HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_consumed_details);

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
    }

    /**
     * The ticket arrives as a JSON string. Any parse failure is only printed, which leaves mTicket
     * unset when showData runs.
     */
    private void initData(Intent intent) {
        try {
            mTicket = new TicketConsumed(new JSONObject(intent.getStringExtra("ticket")));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showData() {
        mLocalNameView.setText(mTicket.local_name);
        mTicketView.setText(String.valueOf(mTicket.transaction_ticket));

        // The text joins the two patterns with " - ": day/month/four-digit year, then 24-hour time
        // with seconds.
        Date created = DateUtil.parseDateTime(mTicket.date);
        mDateView.setText(
                mDateFormat.format(created) +
                        " - " +
                        mTimeFormat.format(created)
        );

        // Each Product row stands for a single unit, so its unit price and total price show the
        // same value. The grand total is the plain sum of precio: products at 2.5 and 1.5 give 4.0
        // before formatting.
        double total = 0;
        LayoutInflater inflater = this.getLayoutInflater();
        for (TicketConsumed.Product p : mTicket.products) {
            total += p.precio;

            // Rows are inflated without a parent and appended to mProductsLayout in list order.
            View productView = inflater.inflate(R.layout.layout_ticket_consumed_details_product, null);
            ((TextView) productView.findViewById(R.id.txtProductName)).setText("1x " + p.product_name);
            ((TextView) productView.findViewById(R.id.txtUnitPrice)).setText(StringUtil.formatDecimal(p.precio) + "€");
            ((TextView) productView.findViewById(R.id.txtTotalPrice)).setText(StringUtil.formatDecimal(p.precio) + "€");
            mProductsLayout.addView(productView);
        }

        mTotalView.setText(StringUtil.formatDecimal(total) + "€");
    }

}
