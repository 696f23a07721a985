/*
 * Fetches one received ticket by the token kept in Variables.contentIdFromLink and shows it with a
 * barcode and a slide-up details panel. onCreate binds the views, reads the stored user and token,
 * then starts the request. On success, showData fills the header, barcode and user row, then
 * buildDetailsUI fills the panel. The panel starts pushed below its own height, and
 * toggleDetailsView moves it between that offset and 0, sharing the mDetailsViewVisible flag with
 * onBackPressed. A server error shows a dialog that cannot be cancelled and whose OK closes the
 * screen; any other failure shows the default error and the screen stays open.
 */
package com.valtalor.arca.app.tickets;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.valtalor.arca.R;
import com.valtalor.arca.config.Constants;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.config.Variables;
import com.valtalor.arca.models.TicketCategory;
import com.valtalor.arca.models.TicketProduct;
import com.valtalor.arca.models.TicketReceived;
import com.valtalor.arca.models.User;
import com.valtalor.arca.models.WSError;
import com.valtalor.arca.services.TicketsService;
import com.valtalor.arca.util.ImageUtil;
import com.valtalor.arca.util.Logs;

import java.util.HashMap;
import java.util.Map;

public class TicketReceivedActivity extends AppCompatActivity {

    @BindView(R.id.main) View mMainView;
    @BindView(R.id.layoutLoading) View mLoadingView;
    @BindView(R.id.btnBack) View mBackView;
    @BindView(R.id.img) ImageView mImgView;
    @BindView(R.id.txtName) TextView mNameView;
    @BindView(R.id.btnDetails) View mDetailsShowView;
    @BindView(R.id.imgUser) ImageView mUserImgView;
    @BindView(R.id.txtUserName) TextView mUserNameView;
    @BindView(R.id.imgBarCode) ImageView mBarCodeView;

    @BindView(R.id.layoutDetails) View mDetailsView;
    @BindView(R.id.layoutDetailsItems) LinearLayout mDetailsItemsLayout;
    @BindView(R.id.btnDetailsClose) View mDetailsCloseView;
    @BindView(R.id.txtLocalName) TextView mDetailsLocalNameView;
    @BindView(R.id.txtLocalAddress) TextView mDetailsLocalAddressView;

    /**
     * Measured height of the details panel, used as the hidden-state translation. It stays 0 until
     * the posted runnable in initViews runs, so a toggle before layout animates to 0 either way.
     */
    private int mDetailsViewHeight;
    /**
     * True while the details panel is slid in; toggleDetailsView flips it and onBackPressed reads
     * it.
     */
    private boolean mDetailsViewVisible;

    private TicketReceived mTicket;
    private User mUser;
    /**
     * Token sent to getTicketReceived to select the ticket to show.
     */
    private String mShareToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_received);

        initViews();
        initData();
        loadData();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open details panel and only leaves the screen when the panel is
        // already hidden.
        if (mDetailsViewVisible) toggleDetailsView();
        else finish();
    }

    private void initViews() {
        ButterKnife.bind(this);

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The height is only known after layout, so measuring is posted to run then. The panel is
        // moved down by its full height and only then made opaque, so it starts out of view.
        mDetailsView.post(new Runnable() {
            @Override
            public void run() {
                mDetailsViewHeight = mDetailsView.getHeight();

                mDetailsView.setTranslationY(mDetailsViewHeight);
                mDetailsView.setAlpha(1);
                mDetailsViewVisible = false;
            }
        });

        mDetailsShowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDetailsView();
            }
        });

        mDetailsCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDetailsView();
            }
        });
    }

    private void initData() {
        // The stored user supplies the id and token for the request, and its token also starts the
        // barcode payload.
        mUser = Preferences.getUser();
        mShareToken = Variables.contentIdFromLink;
    }

    private void loadData() {
        mLoadingView.setVisibility(View.VISIBLE);

        // The listener gets the ticket or, in its place, a WSError for a server-reported error or
        // a VolleyError for a transport failure.
        TicketsService.getTicketReceived(mUser.id, mUser.token, mShareToken, new TicketsService.ResponseTicketReceivedListener() {
            @Override
            public void onResponse(TicketReceived ticket, WSError error, VolleyError volleyError) {
                // The loading overlay is hidden on every outcome, before the result is checked.
                mLoadingView.setVisibility(View.GONE);

                if (ticket == null) {
                    // A WSError shows its type in a dialog that cannot be cancelled, and its only
                    // button finishes the activity. Without a WSError the default error is shown
                    // and the screen stays empty.
                    if (error != null) {
                        new AlertDialog.Builder(TicketReceivedActivity.this)
                                .setMessage(error.type)
                                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                    else {
                        Logs.showDefaultError(mMainView);
                    }
                }
                else {
                    // Stored before showData, because showData and buildDetailsUI read everything
                    // from mTicket.
                    mTicket = ticket;
                    showData();
                }
            }
        });
    }

    private void showData() {
        // An exception anywhere below, such as a null nested field, is printed and stops the rest
        // of the filling, leaving the later views unset.
        try {
            // show local data
            if (mTicket.local.local.image.length() > 0) {
                // The bitmap is set without a null check, unlike the avatar below.
                ImageUtil.loadBitmap(this, Constants.urlLocalImage(mTicket.local.local.image), new ImageUtil.OnBitmapLoadedListener() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        mImgView.setImageBitmap(bitmap);
                    }
                });
            }
            mNameView.setText(mTicket.local.local.name);

            // create bar code
            StringBuilder productsStr = new StringBuilder();
            // The payload is the user token followed by ";" plus each product's transaction_hash
            // across all categories. For example, token T with hashes a and b gives "T;a;b" and a
            // count of 2.
            productsStr.append(mUser.token); // user token first, then the product hashes
            int productsCount = 0;
            for (TicketCategory category : mTicket.local.categories)
            for (TicketProduct product : category.products) {
                productsStr.append(";");
                productsStr.append(product.transaction_hash);
                productsCount++;
            }
            // The payload and the product count go to the service, which renders the barcode into
            // mBarCodeView.
            TicketsService.generateBarcode(productsStr.toString(), productsCount, mBarCodeView);

            //  show user data
            mUserNameView.setText(mTicket.user.name);
            // The avatar is skipped when null or empty, and a loaded bitmap is rounded only if it
            // is non-null.
            if (mTicket.user.avatar != null && mTicket.user.avatar.length() > 0) {
                ImageUtil.loadBitmap(this, Constants.urlLocalImage(mTicket.user.avatar), new ImageUtil.OnBitmapLoadedListener() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        if (bitmap != null)
                            mUserImgView.setImageBitmap(ImageUtil.round(bitmap));
                    }
                });
            }

            // build view of details
            buildDetailsUI();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the details panel with the local's name and address, then one inflated block per
     * category listing each distinct product with its quantity. Views are appended without
     * clearing, so each call adds another full set.
     */
    private void buildDetailsUI() {
        mDetailsLocalNameView.setText(mTicket.local.local.name);
        mDetailsLocalAddressView.setText(mTicket.local.local.address);

        LayoutInflater inflater = getLayoutInflater();

        for (TicketCategory category : mTicket.local.categories) {
            // Inflated without a parent and attached to mDetailsItemsLayout at the end of the
            // loop.
            View categoryView = inflater.inflate(R.layout.layout_details_item, null);

            TextView categoryName = categoryView.findViewById(R.id.txtName);
            categoryName.setText(category.name);

            LinearLayout itemsLayout = categoryView.findViewById(R.id.layoutItems);

            // Quantity per product id within this category. For example, ids 5, 5, 7 give {5:2,
            // 7:1}, which become the lines "2 x <name of 5>" and "1 x <name of 7>". Line order
            // follows HashMap iteration, not list order.
            Map<Long, Integer> productCounts = new HashMap<>();

            for (TicketProduct product : category.products) {
                if (productCounts.containsKey(product.id))
                    productCounts.put(product.id, productCounts.get(product.id) + 1);
                else
                    productCounts.put(product.id, 1);
            }

            for (Map.Entry<Long, Integer> entry : productCounts.entrySet()) {
                // Finds the first product with this id only to take its name, then breaks so each
                // id gets exactly one line.
                for (TicketProduct product : category.products) if (product.id == entry.getKey()) {
                    View productView = inflater.inflate(R.layout.layout_details_subitem, null);
                    TextView productText = productView.findViewById(R.id.txt);
                    productText.setText(entry.getValue() + " x " + product.name);
                    itemsLayout.addView(productView);
                    break;
                }
            }

            mDetailsItemsLayout.addView(categoryView);
        }
    }

    /**
     * The flag flips first, and the target follows it: 0 shows the panel and the measured height
     * hides it, over 150 ms. A call during an animation reverses from the current position.
     */
    private void toggleDetailsView() {
        mDetailsViewVisible = !mDetailsViewVisible;
        mDetailsView.animate().translationY(mDetailsViewVisible ? 0 : mDetailsViewHeight).setDuration(150);
    }
}
