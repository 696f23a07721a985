/*
 * Offline ticket screen. It rebuilds a stored TicketLocal and the chosen products from intent
 * extras, shows a barcode for all chosen items plus a PIN code, and, once the ticket is consumed,
 * removes those products from the tickets held in Preferences. onCreate runs initViews, initData
 * and showData in that order, and showData relies on mLocal, mProducts and mUser from initData.
 * With use_pin, the first press of next swaps the barcode for the PIN panel and the second press
 * consumes; without use_pin, one press consumes. A sliding details panel lists quantities per
 * category.
 */
package com.valtalor.arca.app.disconnected;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.valtalor.arca.R;
import com.valtalor.arca.config.Constants;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.models.TicketCategory;
import com.valtalor.arca.models.TicketLocal;
import com.valtalor.arca.models.TicketProduct;
import com.valtalor.arca.models.User;
import com.valtalor.arca.services.TicketsService;
import com.valtalor.arca.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoConnectionTicketDetailsActivity extends AppCompatActivity {

  @BindView(R.id.btnBack)     View mBackView;
  @BindView(R.id.main)        View mMainView;
  @BindView(R.id.layoutLoading) View mLoadingView;
  @BindView(R.id.img)         ImageView mImgView;
  @BindView(R.id.txtName)     TextView mNameView;
  @BindView(R.id.btnDetails)  View mDetailsShowView;
  @BindView(R.id.layoutPinCode)           View mPinCodeLayout;
  @BindView(R.id.txtCode)                 TextView mPinCodeView;
  @BindView(R.id.imgPinBarCode)           ImageView mPinBarCodeView;
  @BindView(R.id.layoutBarCode)           View mBarCodeLayout;
  @BindView(R.id.imgBarCode)              ImageView mBarCodeView;
  @BindView(R.id.btnConfirm)  View mConfirmView;
  @BindView(R.id.btnNext)     TextView mNextView;

  @BindView(R.id.layoutDetails)       View mDetailsView;
  @BindView(R.id.layoutDetailsItems)  LinearLayout mDetailsItemsLayout;
  @BindView(R.id.btnDetailsClose)     View mDetailsCloseView;
  @BindView(R.id.txtLocalName)        TextView mDetailsLocalNameView;
  @BindView(R.id.txtLocalAddress)     TextView mDetailsLocalAddressView;
  /**
   * True while the details panel is slid in; onBackPressed checks it and toggleDetailsView flips
   * it.
   */
  private boolean mDetailsViewVisible;
  /**
   * Measured once after layout and used as the downward offset that hides the panel; stays 0 until
   * that measurement runs.
   */
  private int mDetailsViewHeight;

  private TicketLocal mLocal;
  /**
   * Each category that holds a chosen product, added once and in the order it is first met.
   */
  private List<TicketCategory> mCategories;
  /**
   * One entry per transaction id in the products extra, in the extra's order.
   */
  private List<TicketProduct> mProducts;
  private User mUser;

  /**
   * Set after the first press when use_pin is on, so the second press consumes instead of showing
   * the PIN again.
   */
  private boolean mIsSecondCheck = false;

  /**
   * User token, then the transaction hashes, all joined by ';'; for a token tok and hashes h1, h2
   * this gives "tok;h1;h2".
   */
  private String mTicket;
  /**
   * Transaction ids joined by ','; ids 11 and 12 give "11,12".
   */
  private String mCheckerCode;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_no_connection_ticket_details);

    initViews();
    initData(getIntent());
    showData();
  }

  /**
   * An open details panel is closed first; only with the panel hidden does back leave the screen,
   * with no result set.
   */
  @Override public void onBackPressed() {
    if (mDetailsViewVisible) {
      toggleDetailsView();
    } else {
      finish();
    }
  }

  private void initViews() {
    ButterKnife.bind(this);

    mBackView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });

    mConfirmView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The confirm button only becomes visible in showNextBarcode, after the PIN panel appears.
        setResult(Activity.RESULT_OK);
        finish();
      }
    });

    // post waits for layout, so getHeight returns the real height. The panel is pushed down by its
    // full height and only then made opaque.
    mDetailsView.post(new Runnable() {
      @Override public void run() {
        mDetailsViewHeight = mDetailsView.getHeight();
        mDetailsView.setTranslationY(mDetailsViewHeight);
        mDetailsView.setAlpha(1);
        mDetailsViewVisible = false;
      }
    });

    mDetailsShowView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        toggleDetailsView();
      }
    });

    mDetailsCloseView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        toggleDetailsView();
      }
    });

    mNextView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ticketOk();
      }
    });
  }

  /**
   * For each transaction id in the products extra, every category of mLocal is searched. Inside
   * one category, the product loop stops at the first match, but later categories are still
   * scanned. The extra [11, 11] adds product 11 twice and its category once. Any failure, such as
   * a missing extra or bad JSON, is only printed, and whatever was set before it stays set.
   */
  private void initData(Intent intent) {
    try {
      mLocal = new TicketLocal(new JSONObject(intent.getStringExtra("local")));
      mProducts = new ArrayList<>();
      mCategories = new ArrayList<>();

      JSONArray products = new JSONArray(intent.getStringExtra("products"));

      for (int i = 0; i < products.length(); i++) {
        long transactionId = products.getLong(i);

        for (TicketCategory category : mLocal.categories) {
          for (TicketProduct product : category.products) {
            if (product.transaction_id == transactionId) {
              mProducts.add(product);

              // Categories are compared by id, not by reference, so each category id appears only
              // once in mCategories.
              boolean categoryExists = false;
              for (TicketCategory ticketCategory: mCategories) {
                if (ticketCategory.id == category.id) {
                  categoryExists = true;
                  break;
                }
              }

              if (!categoryExists) {
                mCategories.add(category);
              }

              break;
            }
          }
        }
      }

      // Read last, so if parsing throws earlier, mUser stays null.
      mUser = Preferences.getUser();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Fills the screen from the parsed data. Any exception, such as a null mLocal or mUser after a
   * failed initData, is printed, and the remaining steps are skipped.
   */
  private void showData() {
    try {
      // local data
      {
        // The image is requested only when the name is non-empty; until it loads, mImgView keeps
        // whatever it already shows.
        if (mLocal.local.image.length() > 0) {
          ImageUtil.loadBitmap(
            this,
            Constants.urlLocalImage(mLocal.local.image), new ImageUtil.OnBitmapLoadedListener() {
              @Override public void onBitmapLoaded(Bitmap resource) {
                mImgView.setImageBitmap(resource);
              }
            });
        }
        mNameView.setText(mLocal.local.name);
      }

      StringBuilder ticketStringBuilder = new StringBuilder();
      StringBuilder codeStringBuilder = new StringBuilder();

      ticketStringBuilder.append(mUser.token).append(";");

      // No separator follows the last element, so three products give "tok;h1;h2;h3" and
      // "11,12,13".
      for (int i = 0; i < mProducts.size(); i ++) {
        ticketStringBuilder.append(mProducts.get(i).transaction_hash).append(i != mProducts.size() - 1 ? ";" : "");
        codeStringBuilder.append(mProducts.get(i).transaction_id).append(i != mProducts.size() - 1 ? "," : "");
      }

      mTicket = ticketStringBuilder.toString();
      mCheckerCode = codeStringBuilder.toString();

      // generate barcode
      {
        // Encodes the whole ticket string; the product count is passed along with it.
        TicketsService.generateBarcode(mTicket, mProducts.size(), mBarCodeView);
      }

      // randomize code
      {
        // Math.random is in [0, 1), so the index runs from 0 to size-1; with 3 products, a draw of
        // 0.7 gives index 2. With no products, get(0) throws, and the next-button text and the
        // details list are never set.
        int index = (int) (Math.random() * mProducts.size());
        mPinCodeView.setText(mProducts.get(index).transaction_code);
        TicketsService.generateBarcode(mProducts.get(index).transaction_code, mProducts.size(), mPinBarCodeView);
      }

      // The label matches the path ticketOk will take: show PIN first when use_pin is on,
      // otherwise consume.
      if (mUser.use_pin) {
        mNextView.setText(R.string.no_connection_ticket_details_btn_show_pin);
      } else {
        mNextView.setText(R.string.no_connection_ticket_details_btn_consume);
      }

      buildDetailsUI();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds one block per category in mCategories, with one row per distinct chosen product in the
   * form "count x name".
   */
  private void buildDetailsUI() {
    mDetailsLocalNameView.setText(mLocal.local.name);
    mDetailsLocalAddressView.setText(mLocal.local.address);

    LayoutInflater inflater = getLayoutInflater();

    for (TicketCategory category: mCategories) {
      View categoryLayout = inflater.inflate(R.layout.layout_details_item, null);

      ((TextView) categoryLayout.findViewById(R.id.txtName)).setText(category.name);

      LinearLayout itemsLayout = categoryLayout.findViewById(R.id.layoutItems);

      Map<Long, Integer> quantities = new HashMap<>();

      // Counts by product id rather than transaction id, so two purchases of the same product
      // become a single row, "2 x Name".
      for (TicketProduct bought: mProducts) {
        for (TicketProduct product: category.products) {
          if (product.id == bought.id) {
            if (quantities.containsKey(product.id)) {
              quantities.put(product.id, quantities.get(product.id) + 1);
            } else {
              quantities.put(product.id, 1);
            }

            break;
          }
        }
      }

      // A HashMap does not fix iteration order, so rows need not follow purchase order.
      for (Map.Entry<Long, Integer> entry: quantities.entrySet()) {
        for (TicketProduct product: mProducts) {
          // The row name comes from the first chosen product with that id.
          if (product.id == entry.getKey()) {
            View subitemLayout = inflater.inflate(R.layout.layout_details_subitem, null);
            ((TextView) subitemLayout.findViewById(R.id.txt)).setText(entry.getValue() + " x " + product.name);
            itemsLayout.addView(subitemLayout);
            break;
          }
        }
      }

      // The category block is added even when it holds no rows.
      mDetailsItemsLayout.addView(categoryLayout);
    }
  }

  private void ticketOk() {
    // The first press with use_pin animates to the PIN panel, sets the flag and relabels the
    // button; the next press takes the else branch.
    if (mUser.use_pin && !mIsSecondCheck) {
      showNextBarcode();
      mIsSecondCheck = true;
      mNextView.setText(R.string.no_connection_ticket_details_btn_consume);
    } else {
      // Stored tickets are updated before the dialog appears. Because the dialog cannot be
      // cancelled, its OK button is the only way on, and it returns RESULT_OK.
      removeLocalTickets();

      new AlertDialog.Builder(this)
        .setTitle(R.string.ticket_details_label_ticket_ok)
        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            setResult(Activity.RESULT_OK);
            finish();
          }
        })
        .setCancelable(false)
        .show();
    }
  }

  /**
   * The barcode panel shrinks to zero width over 150 ms. After the same 150 ms, the PIN panel,
   * already at scale 0, becomes visible and grows back to full width.
   */
  private void showNextBarcode() {
    mBarCodeLayout.animate()
      .scaleX(0)
      .setDuration(150);

    // Scale 0 is set at once, so the PIN panel never flashes at full size when it is made visible.
    mPinCodeLayout.setScaleX(0);

    mPinCodeLayout.postDelayed(new Runnable() {
      @Override public void run() {
        mPinCodeLayout.setVisibility(View.VISIBLE);
        // The extra post lets the newly visible panel lay out before its scale animation starts.
        mPinCodeLayout.post(new Runnable() {
          @Override public void run() {
            mPinCodeLayout.animate()
              .scaleX(1)
              .setDuration(150);

            mConfirmView.setVisibility(View.VISIBLE);
          }
        });
      }
    }, 150);
  }

  /**
   * The flag is flipped first, and the panel then slides to 0 (shown) or to its measured height
   * (hidden) over 150 ms.
   */
  private void toggleDetailsView() {
    mDetailsViewVisible = !mDetailsViewVisible;
    mDetailsView.animate()
      .translationY(mDetailsViewVisible ? 0 : mDetailsViewHeight)
      .setDuration(150);
  }

  /**
   * Removes the chosen products from the stored copy of this TicketLocal, drops every stored entry
   * left without products, and saves the list. Any exception is printed, and the list is not
   * saved.
   */
  private void removeLocalTickets() {
    try {
      List<TicketLocal> localTickets = Preferences.getLocalTickets();

      Iterator<TicketLocal> localIterator = localTickets.iterator();
      while (localIterator.hasNext()) {
        TicketLocal local = localIterator.next();
        // Entries are matched by local.id, so only this TicketLocal's stored categories are
        // changed.
        if (local.local.id == mLocal.local.id) {

          for (TicketCategory category: local.categories) {
            Iterator<TicketCategory> newCategoryIterator = mCategories.iterator();
            // Only stored categories whose id is in mCategories are edited; the iterator carries
            // on to the end after a match.
            while (newCategoryIterator.hasNext()) if (category.id == newCategoryIterator.next().id) {
              for (TicketProduct newProduct: mProducts) {
                for (TicketProduct product: category.products) {
                  if (product.transaction_id == newProduct.transaction_id) {
                    // Each chosen product removes at most one stored product with the same
                    // transaction id.
                    category.products.remove(product);
                    // stop iterating the modified product list and go on with the next product
                    break;
                  }
                }
              }
            }
          }

        }
      }

      // Second pass: an entry stays only if at least one of its categories still has products. An
      // entry whose only category held product A, once A is consumed, is dropped.
      List<TicketLocal> remainingTickets = new ArrayList<>();

      // remove empty tickets
      {
        for (TicketLocal local: localTickets) {
          boolean hasProducts = false;
          for (TicketCategory category: local.categories) {
            if (category.products.size() <= 0) {
              continue;
            } else {
              hasProducts = true;
              break;
            }
          }

          if (hasProducts) {
            remainingTickets.add(local);
          }
        }
      }

      // Replaces the stored list with the filtered one.
      Preferences.setLocalTickets(remainingTickets);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
