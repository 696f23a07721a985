/*
 * Shows the cart for the Local passed in the intent, grouped by product category, and lets the
 * user change quantities, empty the cart or pay. After a successful payment it opens the ticket
 * screen with the paid transaction ids. onCreate binds the views, then initData reads the Local
 * and takes the global cart list, then showData renders the list. The quantity buttons call
 * onItemAddedToCart, which edits the shared list and mCategories and then redraws everything
 * through showData. Emptying the cart, or removing its last category, ends the screen with
 * RESULT_OK.
 */
package com.valtalor.arca.app.cart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalor.arca.R;
import com.valtalor.arca.app.payments.PaymentActivity;
import com.valtalor.arca.app.tickets.DirectTicketActivity;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.config.Variables;
import com.valtalor.arca.models.Category;
import com.valtalor.arca.models.Local;
import com.valtalor.arca.models.ProductTransaction;
import com.valtalor.arca.models.ShoppingCartItem;
import com.valtalor.arca.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingCartActivity extends PaymentActivity {
    @BindView(R.id.btnBack)
    View mBackView;
    @BindView(R.id.btnDelete)
    View mDeleteView;
    @BindView(R.id.btnPay)
    View mPayView;
    @BindView(R.id.txtTitle)
    TextView mTitleView;
    @BindView(R.id.layoutItems)
    LinearLayout mItemsLayout;
    @BindView(R.id.txtPriceTotal)
    TextView mPriceTotalView;
    /**
     * Parsed from the "local" intent extra. Its name is shown in the title and its id is passed to
     * the ticket screen after payment.
     */
    private Local mLocal;
    /**
     * Holds the distinct categories of the cart items, in first-seen order. Drawing iterates this
     * list, so only categories listed here get a section.
     */
    private List<Category> mCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shopping_cart);
        // Views must be bound before initData and showData, because showData writes into them.
        initViews();
        initData(getIntent());
        showData();
    }

    private void initViews() {
        ButterKnife.bind(this);
        mLoadingLayout = findViewById(R.id.layoutLoading);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearShoppingCart();
            }
        });

        mPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPayment();
            }
        });
    }

    private void initData(Intent intent) {
        try {
            // Any failure here, such as a missing or malformed extra, is caught below and only
            // printed, and the rest of this block's assignments are skipped.
            mLocal = new Local(new JSONObject(intent.getStringExtra("local")));
            // Build an auxiliary list of all the visited categories.
            mCategories = new ArrayList<>();
            // mItems now refers to the same list object as Variables.sShoppingCartItems, so every
            // add, remove and clear on this screen also changes the global cart.
            mItems = Variables.sShoppingCartItems;
            // Categories are matched by id, so items in categories 3, 5 and 3 give mCategories [3,
            // 5].
            for (ShoppingCartItem item : mItems) {
                boolean added = false;
                for (Category category : mCategories) {
                    if (category.id == item.product.category.id) {
                        added = true;
                        break;
                    }
                }

                if (!added) mCategories.add(item.product.category);
            }
            mUser = Preferences.getUser();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showData() {
        buildShoppingCartItemsUI();
        updateShoppingCartSummaryUI();
    }

    private void updateShoppingCartSummaryUI() {
        mTitleView.setText(getString(R.string.shopping_cart_title) + " " + mLocal.name);
        // For example, 2 items at 1.50 plus 1 item at 4.00 gives 7.00 before formatting.
        double total_price = 0;
        for (ShoppingCartItem item : mItems) {
            total_price += item.amount * item.product.price;
        }

        mPriceTotalView.setText(StringUtil.formatDecimal(total_price) + "€");
    }

    private void buildShoppingCartItemsUI() {
        LayoutInflater inflater = getLayoutInflater();
        // Clearing first lets showData run again after every quantity change without duplicating
        // rows.
        mItemsLayout.removeAllViews();
        for (Category category : mCategories) {
            // Build category UI (title and container).
            View view = inflater.inflate(R.layout.layout_products_category, null);
            LinearLayout layoutProducts = view.findViewById(R.id.layoutProducts);
            layoutProducts.setBackgroundResource(R.color.transparent);
            TextView txtName = view.findViewById(R.id.txtName);
            txtName.setText(category.name);

            // Add all the products for the category to its container.
            double categoryTotal = 0, totalProductPrice;
            for (ShoppingCartItem item : mItems) {
                if (item.product.category.id == category.id) {
                    View itemView = inflater.inflate(R.layout.layout_product_item, null);
                    // The line total is amount times unit price; it is shown on the row and added
                    // to the category sum.
                    totalProductPrice = item.amount * item.product.price;
                    txtName = itemView.findViewById(R.id.txtName);
                    txtName.setText(item.product.name);
                    TextView txtSubtitle = itemView.findViewById(R.id.txtSubtitle);
                    txtSubtitle.setText(getString(R.string.shopping_cart_label_price) + StringUtil.formatDecimal(item.product.price) + "€");
                    TextView txtAmount = itemView.findViewById(R.id.txtAmount);
                    txtAmount.setText(String.valueOf(item.amount));
                    TextView txtAddTotal = itemView.findViewById(R.id.txtAddTotal);
                    txtAddTotal.setText(getString(R.string.shopping_cart_label_total) + StringUtil.formatDecimal(totalProductPrice) + "€");
                    itemView.findViewById(R.id.txtAddTotal).setVisibility(View.VISIBLE);
                    // The row layout is shared with the product list, so controls the cart does
                    // not use are hidden. The remove button starts at full opacity, the state used
                    // for a nonzero amount.
                    itemView.findViewById(R.id.btnToggleDescription).setVisibility(View.GONE);
                    itemView.findViewById(R.id.separator).setVisibility(View.GONE);
                    itemView.findViewById(R.id.btnRemove).setAlpha(1.0f);
                    // The add/remove container gets the item as its tag, so each click handler can
                    // recover the item from the clicked button's parent.
                    setUpProductActions(item, itemView.findViewById(R.id.layoutAdd));
                    layoutProducts.addView(itemView);
                    categoryTotal += totalProductPrice;
                }
            }
            // Add the total amount for the category to its summary.
            view.findViewById(R.id.layoutSummary).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.txtSummaryName)).setText(getString(R.string.shopping_cart_label_total) + category.name);
            ((TextView) view.findViewById(R.id.txtSummaryTotal)).setText(StringUtil.formatDecimal(categoryTotal) + "€");
            // Only categories before the last one get a separator, so with three categories the
            // first two show one.
            if (mCategories.indexOf(category) != mCategories.size() - 1)
                view.findViewById(R.id.categorySeparator).setVisibility(View.VISIBLE);
            mItemsLayout.addView(view);
        }
    }

    private void setUpProductActions(ShoppingCartItem item, ViewGroup layout) {
        layout.setTag(item);
        layout.findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewGroup parent = (ViewGroup) view.getParent();
                TextView txtAmount = parent.findViewById(R.id.txtAmount);
                // The new value is computed from the displayed count, so the text must hold a
                // plain integer. The cart list itself is updated through onItemAddedToCart.
                int amount = Integer.parseInt(txtAmount.getText().toString()) + 1;
                txtAmount.setText(String.valueOf(amount));
                parent.findViewById(R.id.btnRemove).setAlpha(amount == 0 ? 0.5f : 1.0f);
                onItemAddedToCart((ShoppingCartItem) parent.getTag(), 1);
            }
        });

        layout.findViewById(R.id.btnRemove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewGroup parent = (ViewGroup) view.getParent();
                TextView txtAmount = parent.findViewById(R.id.txtAmount);
                int amount = Integer.parseInt(txtAmount.getText().toString());
                // At zero the press does nothing, so the shown count never goes negative. Reaching
                // zero dims the button to half opacity.
                if (amount > 0) {
                    amount -= 1;
                    txtAmount.setText(String.valueOf(amount));
                    view.setAlpha(amount == 0 ? 0.5f : 1.0f);
                    // Passing -1 reuses the add path to decrease the amount.
                    onItemAddedToCart((ShoppingCartItem) parent.getTag(), -1);
                }
            }
        });
    }

    /**
     * Finds the entry with the same product id and adds amount to it, where a negative amount
     * decreases it. If no entry matches, a new one is appended. When an entry reaches zero it is
     * dropped, and so is its category if no other product shares it. With no categories left, the
     * screen closes with RESULT_OK. For example, amount 1 with a delta of -1 gives 0, which
     * removes the entry.
     */
    public void onItemAddedToCart(ShoppingCartItem item, int amount) {
        boolean added = false;
        for (ShoppingCartItem shopping_cart_item : mItems) {
            if (shopping_cart_item.product.id == item.product.id) {
                shopping_cart_item.amount += amount;
                if (shopping_cart_item.amount == 0) {
                    // Removing inside the for-each is followed by the break below, so the loop
                    // exits before the iterator advances again.
                    mItems.remove(shopping_cart_item);
                    boolean hasAnother = false;
                    for (ShoppingCartItem another_item : mItems) {
                        if (another_item.product.id != shopping_cart_item.product.id)
                            if (another_item.product.category.id == shopping_cart_item.product.category.id) {
                                hasAnother = true;
                            }
                    }

                    if (!hasAnother) {
                        mCategories.remove(shopping_cart_item.product.category);
                        if (mCategories.size() == 0) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }

                // Redraws the whole list and all totals from the updated data instead of patching
                // single rows.
                showData();
                added = true;
                break;
            }
        }
        if (!added) {
            // The new entry copies the product and type from the tagged item and uses the given
            // amount as its count.
            mItems.add(new ShoppingCartItem(item.product, amount, item.type));
            showData();
        }
    }

    private void clearShoppingCart() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.common_attention)
                .setMessage(R.string.shopping_cart_clear_message)
                .setPositiveButton(R.string.common_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Clearing the shared list also empties the global cart before the screen
                        // returns RESULT_OK.
                        mItems.clear();
                        setResult(RESULT_OK);
                        finish();
                    }
                }).setNegativeButton(R.string.common_cancel, null).show();
    }

    @Override
    protected void makePaymentSuccess() {
        // The paid cart is emptied once this screen closes.
        setResult(RESULT_OK);
        // Collects each transaction_id from the inherited mTransactions into a JSON array. The
        // array is sent as a string extra together with the Local's id, using request code 0.
        try {
            JSONArray ids = new JSONArray();
            for (ProductTransaction transaction : mTransactions) {
                ids.put(transaction.transaction_id);
            }
            startActivityForResult(new Intent(this, DirectTicketActivity.class)
                    .putExtra("ids", ids.toString())
                    .putExtra("id_local", mLocal.id), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
