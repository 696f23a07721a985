/*
 * Shows a set of selected products as scannable codes and waits for a background check to confirm
 * them. initData parses the TicketLocal from the intent and picks out the products whose
 * transaction ids were passed, along with their categories. showData turns these into a main
 * barcode, a pin code taken from one random product, and a sliding details panel. While the
 * activity is resumed, a TicketCheckerTask runs with the comma-joined ids, and an ok result (or
 * demo mode) goes to ticketOk. ticketOk either reveals the pin barcode and restarts the check in
 * second-check mode, or shows a dialog that finishes with RESULT_OK.
 */
package com.valtalor.arca.app.tickets;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.valtalor.arca.R;
import com.valtalor.arca.config.Constants;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.models.TicketCategory;
import com.valtalor.arca.models.TicketLocal;
import com.valtalor.arca.models.TicketProduct;
import com.valtalor.arca.models.TicketShareAlert;
import com.valtalor.arca.models.User;
import com.valtalor.arca.models.WSError;
import com.valtalor.arca.services.TicketsService;
import com.valtalor.arca.util.ImageUtil;
import com.valtalor.arca.util.Logs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketDetailsActivity extends AppCompatActivity {

    @BindView(R.id.main)
    View mMainView;
    @BindView(R.id.btnBack)
    View mBackView;
    @BindView(R.id.layoutLoading)
    View mLoadingView;
    @BindView(R.id.img)
    ImageView mImgView;
    @BindView(R.id.txtName)
    TextView mNameView;
    @BindView(R.id.btnDetails)
    View mDetailsShowView;
    @BindView(R.id.layoutPinCode)
    View mPinCodeLayout;
    @BindView(R.id.txtCode)
    TextView mPinCodeView;
    @BindView(R.id.imgPinBarCode)
    ImageView mPinBarCodeView;
    @BindView(R.id.layoutBarCode)
    View mBarCodeLayout;
    @BindView(R.id.imgBarCode)
    ImageView mBarCodeView;
    @BindView(R.id.btnConfirm)
    View mConfirmView;
    @BindView(R.id.btnShare)
    View mShareView;
    @BindView(R.id.layoutDetails)
    View mDetailsView;
    @BindView(R.id.layoutDetailsItems)
    LinearLayout mDetailsItemsLayout;
    @BindView(R.id.btnDetailsClose)
    View mDetailsCloseView;
    @BindView(R.id.txtLocalName)
    TextView mDetailsLocalNameView;
    @BindView(R.id.txtLocalAddress)
    TextView mDetailsLocalAddressView;

    /**
     * mTicket is what the main barcode encodes: the user token followed by the transaction hashes,
     * all separated by ";". mCheckerCode is the transaction ids joined by ",", and it is what the
     * checker task receives.
     */
    private String mTicket, mCheckerCode;
    /**
     * mDetailsViewVisible mirrors where the details panel was last sent. mIsSecondCheck turns true
     * only after a first ok for a user with use_pin, and startChecker passes it to each new task.
     */
    private boolean mDetailsViewVisible, mIsSecondCheck = false;
    /**
     * Measured once after layout and used as the downward offset that keeps the panel off screen.
     */
    private int mDetailsViewHeight;

    private User mUser;
    private TicketLocal mLocal;
    private List<TicketProduct> mProducts;
    private List<TicketCategory> mCategories;
    /**
     * startChecker and stopChecker cancel this task only while its status is RUNNING, so no more
     * than one checker keeps running.
     */
    private TicketCheckerTask mChecker;

    /**
     * When true, any checker result counts as ok.
     */
    private boolean mDemoMode = false;

    /**
     * initViews must come first because the other two steps write into bound views. showData also
     * needs mLocal, mProducts and mUser from initData. The checker is started in onResume, which
     * follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_details);

        initViews();
        initData(getIntent());
        showData();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open details panel, and leaves the activity only when the panel is
        // already hidden.
        if (mDetailsViewVisible) {
            toggleDetailsView();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checking runs only while the activity is in the foreground. Each resume builds a fresh
        // task with the current mIsSecondCheck, so a check already past its first stage resumes in
        // that stage.
        startChecker();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // cancel(true) also interrupts the task's thread.
        stopChecker();
    }

    private void initViews() {
        ButterKnife.bind(this);

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual confirmation, which only showNextBarcode makes visible, ends with the
                // same RESULT_OK as the checker's dialog.
                setResult(RESULT_OK);
                finish();
            }
        });

        // Posting waits until the panel has been laid out, so getHeight returns its real size.
        // Shifting the panel down by that height hides it below its own position until
        // toggleDetailsView animates it.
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

        mShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTicket();
            }
        });
    }

    /**
     * Expects the extras "local" (a TicketLocal JSON object) and "products" (a JSON array of
     * transaction ids). Any exception is only printed, and every field after the failing step,
     * including mUser, stays unset.
     */
    private void initData(Intent intent) {
        try {
            mLocal = new TicketLocal(new JSONObject(intent.getStringExtra("local")));
            mProducts = new ArrayList<>();
            mCategories = new ArrayList<>();

            // Populate selected products and categories
            JSONArray productsArray = new JSONArray(intent.getStringExtra("products"));
            Iterator<TicketCategory> categoriesIterator;
            boolean found;
            // Each id is matched against every product of every category. A duplicate id adds the
            // same product again, and an id with no match is skipped. Example: ids [11, 12, 11],
            // all in category A, give mProducts [p11, p12, p11] and mCategories [A].
            for (int i = 0; i < productsArray.length(); i++) {
                long transactionId = productsArray.getLong(i);
                for (TicketCategory category : mLocal.categories) {
                    for (TicketProduct product : category.products) {
                        if (product.transaction_id == transactionId) {
                            mProducts.add(product);

                            // A category is kept once, compared by id, in the order its first
                            // matching product appeared.
                            found = false;
                            categoriesIterator = mCategories.iterator();
                            while (categoriesIterator.hasNext()) {
                                if (categoriesIterator.next().id == category.id) {
                                    found = true;
                                    break;
                                }
                            }

                            if (!found) {
                                mCategories.add(category);
                            }

                            // This break leaves only the product loop, so the scan goes on through
                            // the later categories.
                            break;
                        }
                    }
                }
            }

            mUser = Preferences.getUser();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showData() {
        try {
            // The image is requested only for a non-empty name, and the listener sets it
            // asynchronously.
            if (mLocal.local.image.length() > 0) {
                ImageUtil.loadBitmap(this, Constants.urlLocalImage(mLocal.local.image),
                        new ImageUtil.OnBitmapLoadedListener() {
                            @Override
                            public void onBitmapLoaded(Bitmap b) {
                                mImgView.setImageBitmap(b);
                            }
                        });
            }

            mNameView.setText(mLocal.local.name);

            // Generate ticket bar code and a pin number code
            StringBuilder ticket = new StringBuilder();
            StringBuilder checker = new StringBuilder();

            // Example: token T with hashes h1, h2 and ids 5, 7 gives mTicket "T;h1;h2" and
            // mCheckerCode "5,7", since the separator is skipped after the last item. With no
            // products they become "T;" and "".
            ticket.append(mUser.token).append(";");

            for (int i = 0; i < mProducts.size(); i++) {
                ticket.append(mProducts.get(i).transaction_hash)
                        .append(i != mProducts.size() - 1 ? ";" : "");
                checker.append(mProducts.get(i).transaction_id)
                        .append(i != mProducts.size() - 1 ? "," : "");
            }

            mTicket = ticket.toString();
            mCheckerCode = checker.toString();

            TicketsService.generateBarcode(mTicket, mProducts.size(), mBarCodeView);

            // Math.random() lies in [0, 1), so pos falls in 0..size-1: with 3 products, 0.7 gives
            // 2.1 and pos 2. With no products, get(0) throws, the catch prints it, and
            // buildDetailsUI is skipped.
            int pos = (int) (Math.random() * mProducts.size());
            mPinCodeView.setText(mProducts.get(pos).transaction_code);
            TicketsService.generateBarcode(mProducts.get(pos).transaction_code, mProducts.size(), mPinBarCodeView);

            buildDetailsUI();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Adds one item per selected category, each listing how many selected products share a product
     * id with that category. Counts are keyed by product id, not transaction id, so two
     * transactions of the same product show as one "2 x name" row.
     */
    private void buildDetailsUI() {
        mDetailsLocalNameView.setText(mLocal.local.name);
        mDetailsLocalAddressView.setText(mLocal.local.address);

        LayoutInflater inflater = this.getLayoutInflater();
        for (TicketCategory category : mCategories) {
            View itemView = inflater.inflate(R.layout.layout_details_item, null);
            ((TextView) itemView.findViewById(R.id.txtName)).setText(category.name);

            LinearLayout subItemsLayout = itemView.findViewById(R.id.layoutItems);

            // Example: selected products with ids 3, 3 and 4, all in this category, give {3=2,
            // 4=1}. HashMap iteration leaves the row order unspecified.
            Map<Long, Integer> productsMap = new HashMap<>();
            for (TicketProduct selectedProduct : mProducts) {
                for (TicketProduct categoryProduct : category.products) {
                    if (categoryProduct.id == selectedProduct.id) {
                        if (productsMap.containsKey(categoryProduct.id)) {
                            productsMap.put(categoryProduct.id, productsMap.get(categoryProduct.id) + 1);
                        } else {
                            productsMap.put(categoryProduct.id, 1);
                        }
                        break;
                    }
                }
            }

            for (Map.Entry<Long, Integer> entry : productsMap.entrySet()) {
                // The row's name comes from the first selected product with the entry's id.
                for (TicketProduct product : mProducts) {
                    if (product.id == entry.getKey()) {
                        View subItemView = inflater.inflate(R.layout.layout_details_subitem, null);
                        ((TextView) subItemView.findViewById(R.id.txt))
                                .setText(entry.getValue() + " x " + product.name);
                        subItemsLayout.addView(subItemView);
                        break;
                    }
                }
            }

            mDetailsItemsLayout.addView(itemView);
        }
    }

    /**
     * Cancelling before replacing keeps a single task checking. The thread pool executor lets the
     * task run alongside other AsyncTasks instead of queueing behind them on the default serial
     * executor.
     */
    private void startChecker() {
        if (mChecker != null && mChecker.getStatus() == AsyncTask.Status.RUNNING) {
            mChecker.cancel(true);
        }
        mChecker = new TicketCheckerTask(mUser, mCheckerCode, mIsSecondCheck,
                new TicketCheckerTask.OnCheckedListener() {
                    @Override
                    public void onChecked(boolean ok) {
                        if (ok || mDemoMode) {
                            ticketOk();
                        }
                    }
                });
        mChecker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void stopChecker() {
        if (mChecker != null && mChecker.getStatus() == AsyncTask.Status.RUNNING) {
            mChecker.cancel(true);
        }
    }

    /**
     * The checker is stopped first so it cannot report again while the next stage is set up.
     * Without use_pin, the first ok ends the flow; with it, the first ok reveals the pin code and
     * a second ok ends the flow.
     */
    private void ticketOk() {
        stopChecker();

        if (mUser.use_pin && !mIsSecondCheck) {
            showNextBarcode();
            mIsSecondCheck = true;
            startChecker();

        } else {
            // The dialog cannot be cancelled, so it closes only through OK, which sets RESULT_OK
            // and finishes.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.ticket_details_label_ticket_ok)
                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    private void showNextBarcode() {
        // A 150 ms flip. The main barcode shrinks to zero width; after the same 150 ms the pin
        // layout, already at scale 0, is made visible. On the next frame it grows back to full
        // width and the confirm button appears.
        mBarCodeLayout.animate().scaleX(0).setDuration(150);
        mPinCodeLayout.setScaleX(0);

        mPinCodeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPinCodeLayout.setVisibility(View.VISIBLE);

                mPinCodeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mPinCodeLayout.animate().scaleX(1).setDuration(150);
                        mConfirmView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, 150);
    }

    /**
     * The flag flips before the animation, so the target is 0 when opening and mDetailsViewHeight
     * when closing.
     */
    private void toggleDetailsView() {
        mDetailsViewVisible = !mDetailsViewVisible;
        mDetailsView.animate()
                .translationY(mDetailsViewVisible ? 0 : mDetailsViewHeight)
                .setDuration(150);
    }

    private void shareTicket() {
        // The stored preference decides whether the alert comes first. The URL is fetched in both
        // cases, unless the alert fails to load or is dismissed without OK.
        if (Preferences.showTicketShareAlert()) {
            showShareTicketAlert();

        } else {
            fetchShareUrl();
        }

    }

    private void showShareTicketAlert() {
        mLoadingView.setVisibility(View.VISIBLE);
        TicketsService.getShareTicketAlert(new TicketsService.ResponseTicketShareAlertListener() {
            @Override
            public void onResponse(final TicketShareAlert ticketShareAlert, WSError wsError, VolleyError volleyError) {
                // The loading overlay is hidden on every response, before success or failure is
                // handled.
                mLoadingView.setVisibility(View.GONE);

                // A null alert means failure. The service's own message is shown when wsError is
                // present, otherwise a generic error.
                if (ticketShareAlert == null) {
                    if (wsError != null) {
                        Logs.show(mMainView, wsError.error_msg);
                    } else {
                        Logs.showDefaultError(mMainView);
                    }

                } else {
                    View contentView = getLayoutInflater().inflate(R.layout.dialog_share_ticket, null);
                    final CheckBox chb = contentView.findViewById(R.id.chb);
                    View okView = contentView.findViewById(R.id.btnOk);
                    ((TextView) contentView.findViewById(R.id.txt)).setText(ticketShareAlert.message);
                    chb.setText(ticketShareAlert.show_again);

                    final AlertDialog dialog = new AlertDialog.Builder(TicketDetailsActivity.this)
                            .setView(contentView)
                            .show();

                    okView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            // Ticking the box only stops future alerts; this share still goes on
                            // to fetch the URL.
                            if (chb.isChecked()) {
                                Preferences.setShowTicketShareAlert(false);
                            }

                            fetchShareUrl();
                        }
                    });
                }
            }
        });
    }

    private void fetchShareUrl() {
        // Transaction ids are joined with commas and the trailing comma is cut off: 5 and 7 give
        // "5,7," and then "5,7". With no products the ids are empty and the server's error shows.
        StringBuilder b = new StringBuilder();
        for (TicketProduct product : mProducts) {
            b.append(product.transaction_id).append(",");
        }

        mLoadingView.setVisibility(View.VISIBLE);
        TicketsService.getTicketShareUrl(mUser.id, mUser.token, b.toString().substring(0, Math.max(b.length() - 1, 0)),
                new TicketsService.ResponseTicketShareUrlListener() {
                    @Override
                    public void onResponse(String ticketShareUrl, WSError wsError, VolleyError volleyError) {
                        mLoadingView.setVisibility(View.GONE);

                        // As with the alert, a null URL shows the service error or a generic one.
                        if (ticketShareUrl == null) {
                            if (wsError != null) {
                                Logs.show(mMainView, wsError.error_msg);
                            } else {
                                Logs.showDefaultError(mMainView);
                            }

                        } else {
                            // The URL is offered as plain text through a chooser titled with the
                            // common_share string.
                            Intent myIntent = new Intent();
                            myIntent.setAction(Intent.ACTION_SEND);
                            myIntent.putExtra(Intent.EXTRA_TITLE, "Arca");
                            myIntent.putExtra(Intent.EXTRA_SUBJECT, "Arca");
                            myIntent.putExtra(Intent.EXTRA_TEXT, ticketShareUrl);
                            myIntent.setType("text/plain");
                            myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(Intent.createChooser(myIntent, getString(R.string.common_share)));
                        }
                    }
                });
    }

}
