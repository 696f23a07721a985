/*
 * Shows a purchased ticket for one venue and waits for the server to confirm that it has been
 * scanned. onCreate reads a venue id and a JSON array of transaction ids from the launching
 * Intent. loadData fetches the user's venues and collects the matching products and their
 * categories. showData then renders the name, image, main barcode, a PIN code and the details
 * sheet. A TicketCheckerTask polls the server with the comma-joined transaction ids. On the first
 * success, users with use_pin get a second stage that reveals the PIN barcode and polls again;
 * otherwise a dialog closes the screen with RESULT_OK.
 */
package com.valtalor.arca.app.tickets;

import android.app.Activity;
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
import com.valtalor.arca.app.home.HomeActivity;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DirectTicketActivity extends AppCompatActivity {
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
     * Venue id from the "id_local" extra, or 0 when the extra is absent; loadData matches it
     * against the ids of the fetched venues.
     */
    private long mIdLocal;
    /**
     * Ids parsed in order from the "ids" JSON array extra; they select products in loadData and,
     * joined with commas, become mCheckerCode.
     */
    private List<Long> mTransactionIds;
    /**
     * Holds one entry per transaction id found in the venue, so the same product can appear
     * several times; buildDetailsUI counts those repeats.
     */
    private List<TicketProduct> mProducts;
    /**
     * Categories holding at least one selected product, each added once by category id.
     */
    private List<TicketCategory> mCategories;
    private TicketLocal mLocal;
    private User mUser;
    /**
     * Measured height of the details sheet, used as the translationY that keeps it hidden below
     * its resting place.
     */
    private int mDetailsViewHeight;
    private boolean mDetailsViewVisible;
    /**
     * mTicket is the user token followed by every transaction hash, joined with ";", and is
     * encoded into the main barcode; mCheckerCode is the comma-joined transaction ids sent by the
     * polling task. Both stay null until showData runs.
     */
    private String mTicket, mCheckerCode;
    /**
     * False for the first check; ticketOk sets it when a PIN user moves to the second stage, after
     * which each new task polls the second-check endpoint.
     */
    private boolean mIsSecondCheck = false;
    /**
     * The current polling task; startChecker replaces it each time it runs.
     */
    private TicketCheckerTask mChecker;

    /**
     * When true, every poll result, even a failed one, is treated as a success by the listener in
     * startChecker.
     */
    private boolean mDemoMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_ticket);
        // Views must be bound before loadData runs, because loadData shows the loading overlay and
        // its callback later fills the bound views.
        initViews();
        initData(getIntent());
        loadData();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open details sheet; only a press with the sheet closed finishes the
        // activity.
        if (mDetailsViewVisible) {
            toggleDetailsView();
        } else {
            finish();
        }
    }

    /**
     * Polling runs only while the screen is in the foreground. onPause stops it and onResume
     * starts a new task; showData starts one again once the transaction ids are known.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startChecker();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopChecker();
    }

    private void initViews() {
        // Fills the @BindView fields through DirectTicketActivity_ViewBinding; every listener
        // below depends on those fields being set.
        ButterKnife.bind(this);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the system back key, this button clears the task and goes to HomeActivity
                // instead of only finishing this screen.
                exit();
            }
        });
        mConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        // Runs after layout so that the height is known; the sheet is moved down by its own height
        // before it is made opaque, so it starts out hidden.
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

    private void initData(Intent data) {
        try {
            mIdLocal = data.getLongExtra("id_local", 0);
            mTransactionIds = new ArrayList<>();
            // JSONArray throws on a missing or malformed "ids" extra; the catch then leaves
            // mProducts, mCategories and mUser unassigned.
            JSONArray array = new JSONArray(data.getStringExtra("ids"));
            for (int i=0; i<array.length(); i++) {
                mTransactionIds.add(array.getLong(i));
            }
            mProducts = new ArrayList<>();
            mCategories = new ArrayList<>();
            mUser = Preferences.getUser();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadData() {
        mLoadingView.setVisibility(View.VISIBLE);
        // Fetches all of the user's venues and keeps the first one whose id equals mIdLocal; a
        // null list or no match shows the default error and returns before showData.
        TicketsService.getLocals(mUser.id, mUser.token, new TicketsService.ResponseLocalsListener() {
            @Override
            public void onResponse(List<TicketLocal> locals, WSError error, VolleyError volleyError) {
                mLoadingView.setVisibility(View.GONE);
                if (locals == null) {
                    Logs.showDefaultError(mMainView);
                    return;
                }
                for (TicketLocal local : locals) {
                    if (local.local.id == mIdLocal) {
                        mLocal = local;
                        break;
                    }
                }
                if (mLocal == null) {
                    Logs.showDefaultError(mMainView);
                    return;
                }
                // For each transaction id, every category is scanned and its first product with
                // that transaction_id is taken. Its category is added only if that id is not
                // already present. Example: ids [12, 15], both in category 3, give two products
                // and one category.
                for (long id : mTransactionIds) {
                    for (TicketCategory category : mLocal.categories) {
                        for (TicketProduct product : category.products) {
                            if (product.transaction_id == id) {
                                mProducts.add(product);
                                boolean found = false;
                                for (TicketCategory localCategory : mCategories) {
                                    if (localCategory.id == category.id) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    mCategories.add(category);
                                }
                                break;
                            }
                        }
                    }
                }
                showData();
            }
        });
    }

    private void showData() {
        try {
            // The image is loaded only when its name is non-empty; the bitmap is set
            // asynchronously when it arrives.
            if (mLocal.local.image.length() > 0) {
                ImageUtil.loadBitmap(this, Constants.urlLocalImage(mLocal.local.image), new ImageUtil.OnBitmapLoadedListener() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        mImgView.setImageBitmap(bitmap);
                    }
                });
            }
            mNameView.setText(mLocal.local.name);
            // Example: token "T" with hashes "a" and "b" gives mTicket "T;a;b", and transaction
            // ids 12 and 15 give mCheckerCode "12,15". The separator is skipped after the last
            // item.
            StringBuilder buffer = new StringBuilder();
            buffer.append(mUser.token).append(";");
            StringBuilder ids = new StringBuilder();
            for (int i=0; i<mProducts.size(); i++) {
                buffer.append(mProducts.get(i).transaction_hash).append(i != mProducts.size() - 1 ? ";" : "");
                ids.append(mProducts.get(i).transaction_id).append(i != mProducts.size() - 1 ? "," : "");
            }
            mTicket = buffer.toString();
            mCheckerCode = ids.toString();
            // Replaces the task started in onResume, which was created before mCheckerCode had a
            // value.
            startChecker();
            TicketsService.generateBarcode(mTicket, mProducts.size(), mBarCodeView);
            // Picks a random index in [0, size): with 3 products, Math.random() returning 0.7
            // gives index 2. That product's transaction_code is both shown as text and encoded
            // into the PIN barcode.
            int pos = (int) (Math.random() * mProducts.size());
            mPinCodeView.setText(mProducts.get(pos).transaction_code);
            TicketsService.generateBarcode(mProducts.get(pos).transaction_code, mProducts.size(), mPinBarCodeView);
            buildDetailsUI();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one section per category in mCategories, each listing "count x name" for the selected
     * products in that category.
     */
    private void buildDetailsUI() {
        mDetailsLocalNameView.setText(mLocal.local.name);
        mDetailsLocalAddressView.setText(mLocal.local.address);
        LayoutInflater inflater = getLayoutInflater();
        for (TicketCategory category : mCategories) {
            View itemView = inflater.inflate(R.layout.layout_details_item, null);
            TextView txtName = itemView.findViewById(R.id.txtName);
            txtName.setText(category.name);
            LinearLayout itemsLayout = itemView.findViewById(R.id.layoutItems);
            // Counts the selected products of this category by product id; two tickets for product
            // 7 give {7: 2}, which is shown as "2 x name".
            Map<Long, Integer> products = new HashMap<>();
            for (TicketProduct product : mProducts) {
                for (TicketProduct catProduct : category.products) {
                    if (catProduct.id == product.id) {
                        if (products.containsKey(catProduct.id)) {
                            products.put(catProduct.id, products.get(catProduct.id) + 1);
                        } else {
                            products.put(catProduct.id, 1);
                        }
                        break;
                    }
                }
            }
            // Takes each counted id's display name from the first matching entry in mProducts;
            // because a HashMap is used, the rows follow no fixed order.
            for (Map.Entry<Long, Integer> item : products.entrySet()) {
                for (TicketProduct product : mProducts) {
                    if (product.id == item.getKey()) {
                        View subitemView = inflater.inflate(R.layout.layout_details_subitem, null);
                        TextView subitemTxt = subitemView.findViewById(R.id.txt);
                        subitemTxt.setText(item.getValue() + " x " + product.name);
                        itemsLayout.addView(subitemView);
                        break;
                    }
                }
            }
            mDetailsItemsLayout.addView(itemView);
        }
    }

    /**
     * Cancels a still-running task before creating a new one so that the old poller stops. The new
     * task captures the current mCheckerCode and mIsSecondCheck, so both must be set before this
     * call.
     */
    private void startChecker() {
        if (mChecker != null && mChecker.getStatus() == AsyncTask.Status.RUNNING) {
            mChecker.cancel(true);
        }
        mChecker = new TicketCheckerTask(mUser, mCheckerCode, mIsSecondCheck, new TicketCheckerTask.OnCheckedListener() {
            @Override
            public void onChecked(boolean ok) {
                // Runs on the UI thread for every poll; false results are ignored, and polling
                // continues.
                if (ok || mDemoMode) {
                    ticketOk();
                }
            }
        });
        // The thread pool keeps this endless loop from occupying the serial default executor that
        // other AsyncTasks share.
        mChecker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void stopChecker() {
        if (mChecker != null && mChecker.getStatus() == AsyncTask.Status.RUNNING) {
            mChecker.cancel(true);
        }
    }

    private void ticketOk() {
        // Polling stops first because the task keeps publishing results, and each further success
        // would call this method again.
        stopChecker();
        // PIN users get two stages. The first success reveals the PIN barcode, and polling
        // restarts against the second-check endpoint; the flag is set before startChecker so that
        // the new task picks it up. The second success, or the first for non-PIN users, shows the
        // final dialog.
        if (mUser.use_pin && !mIsSecondCheck) {
            showNextBarcode();
            mIsSecondCheck = true;
            startChecker();
        } else {
            // The dialog cannot be cancelled, so the only way out is OK, which returns RESULT_OK.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.ticket_details_label_ticket_ok)
                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Shrinks the main barcode horizontally over 150 ms, then after 250 ms shows the PIN section
     * from zero width and grows it back while revealing the confirm button. The inner post starts
     * that animation after the visibility change has been handled.
     */
    private void showNextBarcode() {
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
        }, 250);
    }

    private void toggleDetailsView() {
        mDetailsViewVisible = !mDetailsViewVisible;
        // Slides the sheet to 0 to show it, or down by mDetailsViewHeight to hide it, using the
        // height measured in initViews.
        mDetailsView.animate().translationY(mDetailsViewVisible ? 0 : mDetailsViewHeight).setDuration(250);
    }

    private void shareTicket() {
        // The server notice is shown first unless the user opted out through its checkbox.
        if (Preferences.showTicketShareAlert()) {
            showShareTicketAlert();
        } else {
            fetchShareUrl();
        }
    }

    private void showShareTicketAlert() {
        mLoadingView.setVisibility(View.VISIBLE);
        // Loads the notice text and checkbox label, then shows them in a custom dialog. OK
        // dismisses it, stores the opt-out if the box is ticked, and continues to fetchShareUrl.
        TicketsService.getShareTicketAlert(new TicketsService.ResponseTicketShareAlertListener() {
            @Override
            public void onResponse(TicketShareAlert alert, WSError error, VolleyError volleyError) {
                mLoadingView.setVisibility(View.GONE);
                if (alert == null) {
                    // A server error message is preferred over the default one when the service
                    // returned one.
                    if (error != null) {
                        Logs.show(mMainView, error.error_msg);
                    } else {
                        Logs.showDefaultError(mMainView);
                    }
                    return;
                }
                LayoutInflater inflater = getLayoutInflater();
                final View root = inflater.inflate(R.layout.dialog_share_ticket, null);
                final CheckBox checkBox = root.findViewById(R.id.chb);
                final View okView = root.findViewById(R.id.btnOk);
                TextView txtMessage = root.findViewById(R.id.txt);
                txtMessage.setText(alert.message);
                checkBox.setText(alert.show_again);
                final AlertDialog dialog = new AlertDialog.Builder(DirectTicketActivity.this)
                        .setView(root)
                        .show();
                okView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (checkBox.isChecked()) {
                            Preferences.setShowTicketShareAlert(false);
                        }
                        fetchShareUrl();
                    }
                });
            }
        });
    }

    /**
     * Builds "12,15," and trims the trailing comma. With no products the ids are empty and the
     * server's error is shown.
     */
    private void fetchShareUrl() {
        StringBuilder ids = new StringBuilder();
        for (TicketProduct product : mProducts) {
            ids.append(product.transaction_id).append(",");
        }
        mLoadingView.setVisibility(View.VISIBLE);
        // Math.max keeps the substring end at 0 when no ids were appended.
        TicketsService.getTicketShareUrl(mUser.id, mUser.token, ids.toString().substring(0, Math.max(ids.length() - 1, 0)), new TicketsService.ResponseTicketShareUrlListener() {
            @Override
            public void onResponse(String url, WSError error, VolleyError volleyError) {
                mLoadingView.setVisibility(View.GONE);
                if (url == null) {
                    if (error != null) {
                        Logs.show(mMainView, error.error_msg);
                    } else {
                        Logs.showDefaultError(mMainView);
                    }
                    return;
                }
                // Shares the URL as plain text through the system chooser.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TITLE, "Arca");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Arca");
                intent.putExtra(Intent.EXTRA_TEXT, url);
                intent.setType("text/plain");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, getString(R.string.common_share)));
            }
        });
    }

    private void exit() {
        // CLEAR_TASK with NEW_TASK replaces the whole task stack with a new HomeActivity.
        startActivity(new Intent(this, HomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
