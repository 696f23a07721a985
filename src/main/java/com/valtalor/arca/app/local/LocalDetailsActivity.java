/*
 * Shows one venue passed in as JSON: its name, address, distance, header image, a static map,
 * paged carousels of VIP tables, events and promotions, and a product menu whose counters feed a
 * shopping cart. The cart is the shared Variables.sShoppingCartItems list, held as mItems. Counter
 * taps go through onItemAddedToCart, which edits that list and calls updateShoppingCartUI to
 * recompute the total and slide the cart bar in or out. The buy button opens ShoppingCartActivity,
 * and onActivityResult rebuilds the menu so the counters match the cart afterwards. Free products
 * skip the cart and are claimed at once through PaymentsService.payFree.
 */
package com.valtalor.arca.app.local;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.valtalor.arca.R;
import com.valtalor.arca.app.cart.ShoppingCartActivity;
import com.valtalor.arca.config.Constants;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.config.Variables;
import com.valtalor.arca.models.Category;
import com.valtalor.arca.models.Event;
import com.valtalor.arca.models.Local;
import com.valtalor.arca.models.Product;
import com.valtalor.arca.models.ProductTransaction;
import com.valtalor.arca.models.Promotion;
import com.valtalor.arca.models.ShoppingCartItem;
import com.valtalor.arca.models.User;
import com.valtalor.arca.models.VipTable;
import com.valtalor.arca.models.WSError;
import com.valtalor.arca.services.PaymentsService;
import com.valtalor.arca.util.ImageUtil;
import com.valtalor.arca.util.LocationUtil;
import com.valtalor.arca.util.Logs;
import com.valtalor.arca.util.StringUtil;
import com.valtalor.arca.util.ViewUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class LocalDetailsActivity extends AppCompatActivity {


    /**
     * Views bound by ButterKnife in initViews; they stay null until bind runs, so nothing may
     * touch them before that call.
     */
    @BindView(R.id.appBarLayout)
    AppBarLayout mBarLayout;

    @BindView(R.id.img)
    ImageView mImgView;

    @BindView(R.id.layoutTitle)
    View mTitleLayout;

    @BindView(R.id.txtTitle)
    TextView mTitleView;

    @BindView(R.id.txtSubtitle)
    TextView mSubtitleView;

    @BindView(R.id.txtBackgroundTitle)
    TextView mBackgroundTitleView;

    @BindView(R.id.txtBackgroundSubtitle)
    TextView mBackgroundSubtitleView;

    @BindView(R.id.txtLocalName)
    TextView mNameView;

    @BindView(R.id.txtLocalAddress)
    TextView mAddressView;

    @BindView(R.id.txtLocalDistance)
    TextView mDistanceView;

    @BindView(R.id.txtBackgroundLocation)
    TextView mBackgroundLocationView;

    @BindView(R.id.btnBack)
    View mBackView;

    @BindView(R.id.txtLocation)
    TextView mLocationView;

    @BindView(R.id.layoutEvent)
    View mEventsLayout;

    @BindView(R.id.layoutEventsPager)
    ViewPager mEventsPager;

    @BindView(R.id.layoutEventsRibbon)
    LinearLayout mEventsRibbonLayout;

    @BindView(R.id.layoutPromotions)
    View mPromotionsLayout;

    @BindView(R.id.layoutPromotionsPager)
    ViewPager mPromotionsPager;

    @BindView(R.id.layoutPromotionsRibbon)
    LinearLayout mPromotionsRibbonLayout;

    @BindView(R.id.layoutVipTables)
    View mVipTablesLayout;

    @BindView(R.id.layoutVipTablesPager)
    ViewPager mVipTablesPager;

    @BindView(R.id.layoutVipTablesRibbon)
    LinearLayout mVipTablesRibbonLayout;

    @BindView(R.id.imgMap)
    ImageView mMapImgView;

    @BindView(R.id.layoutProducts)
    LinearLayout mProductsLayout;

    @BindView(R.id.main)
    View mMainView;

    @BindView(R.id.layoutShoppingCar)
    View mShoppingCarLayout;

    /**
     * The cart bar's buy button: updateShoppingCartUI writes the total into it, and a tap opens
     * the cart screen.
     */
    @BindView(R.id.btnShoppingCarBuy)
    TextView mShoppingCarValueView;

    @BindView(R.id.btnShoppingCarClose)
    View mCloseShoppingCarView;

    /**
     * Remembers whether the collapsed-bar title is faded in, so the offset listener starts a fade
     * only when the state flips and not on every scroll callback.
     */
    private boolean mTitleLayoutVisible = false;

    private Local mLocal;
    /**
     * The same list object as Variables.sShoppingCartItems, not a copy, so every add, remove or
     * clear here changes the cart that other screens read.
     */
    private List<ShoppingCartItem> mItems;
    /**
     * True while the cart bar is slid into view; updateShoppingCartUI checks it so the slide
     * animation runs only when the cart changes between empty and non-empty.
     */
    private boolean mShoppingCarVisible = false;
    /**
     * Pixel size of the shopping_car_size dimension; translating the cart bar down by this amount
     * moves it out of view, and a translation of 0 brings it back.
     */
    private int mShoppingCarOffset;
    private User mUser;

    /**
     * Views are bound first and showData runs last because it writes into bound views and reads
     * the mLocal that initData parses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_details);
        initViews();
        initData(getIntent());
        showData();
    }

    /**
     * The request code is not checked, so any activity started for a result from here triggers the
     * rebuild; the cart screen is the only one this class starts that way.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK, a paid or emptied cart, clears mItems, which empties the shared
        // Variables.sShoppingCartItems list itself. Rebuilding the product views sets every amount
        // counter to match the cart, also after edits on the cart screen.
        if (resultCode == RESULT_OK) mItems.clear();
        buildProductsUI();
        updateShoppingCartUI();
    }

    private void initViews() {
        ButterKnife.bind(this);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // verticalOffset runs from 0 when the bar is fully expanded to minus the total scroll
        // range when it is fully collapsed. The title fades in only at full collapse: with a range
        // of 300, an offset of -300 gives 300 - 300 = 0 and shows it, while -299 gives -1 and
        // fades it out.
        mBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0) {
                    if (!mTitleLayoutVisible) {
                        mTitleLayoutVisible = true;
                        mTitleLayout.animate().alpha(1).setDuration(250);
                    }
                } else {
                    if (mTitleLayoutVisible) {
                        mTitleLayoutVisible = false;
                        mTitleLayout.animate().alpha(0).setDuration(250);
                    }
                }
            }
        });

        // The close button doesn't empty the cart directly; clearShoppingCart asks for
        // confirmation first.
        mCloseShoppingCarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearShoppingCart();
            }
        });

        // The venue is serialized again with toJs and sent under the "local" key, the same key
        // initData reads. Request code 0 routes the result back to onActivityResult; if
        // serializing throws, the error is only printed and the cart screen does not open.
        mShoppingCarValueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivityForResult(new Intent(LocalDetailsActivity.this, ShoppingCartActivity.class)
                            .putExtra("local", mLocal.toJs().toString()), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parses the "local" extra as a JSONObject into a Local, aliases the shared cart list, reads
     * the cart bar's offset and loads the saved user that free-product claims need. Any exception
     * is printed and the remaining steps of the block are skipped.
     */
    private void initData(Intent data) {
        try {
            mLocal = new Local(new JSONObject(data.getStringExtra("local")));
            mItems = Variables.sShoppingCartItems;
            mShoppingCarOffset = getResources().getDimensionPixelSize(R.dimen.shopping_car_size);
            mUser = Preferences.getUser();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the text views, starts the header image and map downloads, and builds each section
     * only when its list is non-empty, hiding that section's layout otherwise.
     */
    private void showData() {
        //Textos
        mTitleView.setText(mLocal.name);
        mSubtitleView.setText(mLocal.address);
        mBackgroundTitleView.setText(mLocal.name);
        mBackgroundSubtitleView.setText(mLocal.address);
        mNameView.setText(mLocal.name);
        mAddressView.setText(mLocal.address);
        // Both distance labels show the same value: distanceTo for the venue's coordinates,
        // divided by 1000 and followed by " km". Without a known location both show " - ".
        if (LocationUtil.hasLocation()) {
            mDistanceView.setText("a " + StringUtil.formatDecimal(LocationUtil.distanceTo(mLocal.lat, mLocal.lon) / 1000) + " km");
            mBackgroundLocationView.setText("a " + StringUtil.formatDecimal(LocationUtil.distanceTo(mLocal.lat, mLocal.lon) / 1000) + " km");
        } else {
            mDistanceView.setText(" - ");
            mBackgroundLocationView.setText(" - ");
        }
        //Imagen de fondo principal
        if (mLocal.image.length() > 0) {
            ImageUtil.loadBitmap(this, Constants.urlLocalImage(mLocal.image), new ImageUtil.OnBitmapLoadedListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    mImgView.setImageBitmap(bitmap);
                }
            });
        }
        //Ubicacion
        mLocationView.setText(mLocal.address);
        //Mesas Vip
        if (mLocal.mesas_vip.size() > 0) {
            buildVipTablesUI();
        } else {
            mVipTablesLayout.setVisibility(View.GONE);
        }
        //Entradas
        if (mLocal.entradas.size() > 0) {
            buildEventsUI();
        } else {
            mEventsLayout.setVisibility(View.GONE);
        }
        //Promociones
        if (mLocal.promociones.size() > 0) {
            buildPromotionsUI();
        } else {
            mPromotionsLayout.setVisibility(View.GONE);
        }
        //Consumiciones
        if (mLocal.consumiciones.size() > 0) {
            buildProductsUI();
        } else {
            mProductsLayout.setVisibility(View.GONE);
        }

        // Posting defers the work until the view has been laid out, so getMeasuredWidth and
        // getMeasuredHeight return real sizes for the map's size parameter; read during onCreate
        // they would still be 0.
        mMapImgView.post(new Runnable() {
            @Override
            public void run() {
                // The static map is centred on the venue with one marker at the same point, and
                // its requested pixel size equals the view's measured size, so a 1080 by 400 view
                // requests size=1080x400.
                String url = "http://maps.googleapis.com/maps/api/staticmap?center=" + mLocal.lat + "," + mLocal.lon + "&zoom=15&size=" + mMapImgView.getMeasuredWidth() + "x" + mMapImgView.getMeasuredHeight() + "&scale=1&markers=size:mid|color:blue|" + mLocal.lat + "," + mLocal.lon + "&sensor=false&key=YOUR_GOOGLE_MAPS_API_KEY";
                // The API key is left out of the log
                Log.v("tag", "URL: " + url.substring(0, url.indexOf("&key=")));
                ImageUtil.loadBitmap(LocalDetailsActivity.this, url, new ImageUtil.OnBitmapLoadedListener() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        mMapImgView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    /**
     * Adds one ribbon dot per VIP table, the first fully opaque and the rest at half alpha, then
     * keeps the dots in step with the pager. Unlike the events and promotions sections, this
     * ribbon is built even for a single page.
     */
    private void buildVipTablesUI() {
        final LayoutInflater inflater = getLayoutInflater();
        VipTablesAdapter adapter = new VipTablesAdapter(getSupportFragmentManager(), mLocal.mesas_vip);
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = inflater.inflate(R.layout.layout_pager_ribbon, null);
            v.setAlpha(i == 0 ? 1 : 0.5f);
            mVipTablesRibbonLayout.addView(v);
        }
        mVipTablesPager.setAdapter(adapter);
        // onPageSelected resets every dot by index, so the ribbon's child count has to match the
        // page count; the dots are added only once because this method is called only from
        // showData.
        mVipTablesPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Example: after a swipe to page 2 of 4, dot 2 gets alpha 1 and dots 0, 1 and 3
                // get 0.5.
                for (int i = 0; i < mVipTablesRibbonLayout.getChildCount(); i++) {
                    mVipTablesRibbonLayout.getChildAt(i).setAlpha(i == position ? 1 : 0.5f);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Built like the VIP tables section, but with a single event the ribbon is hidden instead of
     * filled; the pager still gets its adapter.
     */
    private void buildEventsUI() {
        final LayoutInflater inflater = getLayoutInflater();
        EventsAdapter adapter = new EventsAdapter(getSupportFragmentManager(), mLocal.entradas);
        if (adapter.getCount() > 1) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View v = inflater.inflate(R.layout.layout_pager_ribbon, null);
                v.setAlpha(i == 0 ? 1 : 0.5f);
                mEventsRibbonLayout.addView(v);
            }
        } else {
            mEventsRibbonLayout.setVisibility(View.GONE);
        }
        mEventsPager.setAdapter(adapter);
        mEventsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // When the ribbon was hidden, it has no children and this loop does nothing.
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < mEventsRibbonLayout.getChildCount(); i++) {
                    mEventsRibbonLayout.getChildAt(i).setAlpha(i == position ? 1 : 0.5f);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Promotions follow the events pattern: dots appear only when there are at least two pages.
     */
    private void buildPromotionsUI() {
        final LayoutInflater inflater = getLayoutInflater();
        PromotionsAdapter adapter = new PromotionsAdapter(getSupportFragmentManager(), mLocal.promociones);
        if (adapter.getCount() > 1) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View v = inflater.inflate(R.layout.layout_pager_ribbon, null);
                v.setAlpha(i == 0 ? 1 : 0.5f);
                mPromotionsRibbonLayout.addView(v);
            }
        } else {
            mPromotionsRibbonLayout.setVisibility(View.GONE);
        }
        mPromotionsPager.setAdapter(adapter);
        mPromotionsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < mPromotionsRibbonLayout.getChildCount(); i++) {
                    mPromotionsRibbonLayout.getChildAt(i).setAlpha(i == position ? 1 : 0.5f);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Called from showData, after a confirmed cart clear, on return from the cart screen and after
     * a free product is claimed; each call rebuilds every category from mLocal.consumiciones.
     */
    private void buildProductsUI() {
        final LayoutInflater inflater = getLayoutInflater();
        // Old rows are removed first so a rebuild doesn't duplicate categories. The fresh rows
        // take their amount counters from the cart.
        mProductsLayout.removeAllViews();
        for (Category category : mLocal.consumiciones) {
            View v = inflater.inflate(R.layout.layout_products_category, null);
            buildProductsCategoryUI(category, v);
            mProductsLayout.addView(v);
        }
    }

    /**
     * Fills one category view with its title and one row per product. A product with subitems
     * becomes a collapsible header whose children each get their own price, discount and counter.
     * A plain product gets a price, optional subtitle, discount and description, and either a
     * free-claim button or a counter.
     */
    private void buildProductsCategoryUI(Category category, View v) {
        final LayoutInflater inflater = getLayoutInflater();
        //CATEGORIA
        ((TextView) v.findViewById(R.id.txtName)).setText(category.name);
        LinearLayout layoutProducts = v.findViewById(R.id.layoutProducts);
        for (Product product : category.products) {
            View iv;
            // The category is set on each product while the menu is walked, so later code holding
            // only a Product can reach its Category.
            product.category = category;
            if (product.subitems.size() > 0) {
                //PRODUCTO - SUBITEM
                iv = inflater.inflate(R.layout.layout_product_item_with_subitems, null);
                //NOMBRE
                ((TextView) iv.findViewById(R.id.txtName)).setText(product.name);
                //SUBTITULO
                ((TextView) iv.findViewById(R.id.txtSubtitle)).setText(product.subtitle);
                //SUBITEMS
                LinearLayout layoutChildren = iv.findViewById(R.id.layoutChildren);
                for (Product subitem : product.subitems) {
                    // Subitems are reached only through their parent here, so they take the
                    // parent's category.
                    subitem.category = product.category;
                    View siv = inflater.inflate(R.layout.layout_product_subitem, null);
                    //NOMBRE
                    ((TextView) siv.findViewById(R.id.txtName)).setText(subitem.name);
                    //PRECIO
                    final String formattedPrice = StringUtil.formatDecimal(subitem.price).replace(".", ",");
                    ((TextView) siv.findViewById(R.id.txtPrice)).setText(formattedPrice + "€");
                    //DESCUENTO
                    if (subitem.original_price > 0) {
                        ((TextView) siv.findViewById(R.id.txtDiscountPercentage)).setText("Dto - "
                                + StringUtil.roundDecimal(subitem.discount) + "% ");
                        String discountOriginalPrice = StringUtil.formatDecimal(subitem.original_price).replace(".", ",");
                        ((TextView) siv.findViewById(R.id.txtDiscountOriginal)).setText(discountOriginalPrice + "€");
                    } else {
                        siv.findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
                    }
                    //CANTIDAD
                    final ViewGroup layoutAdd = siv.findViewById(R.id.layoutAdd);
                    setUpProductActions(subitem, layoutAdd);
                    layoutChildren.addView(siv);
                }
                // Subitems start collapsed. The header carries its children layout as a tag so the
                // click listener, which receives only the header, can find what to toggle.
                layoutChildren.setVisibility(View.GONE);
                iv.findViewById(R.id.layoutHeader).setTag(layoutChildren);
                iv.findViewById(R.id.layoutHeader).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewUtil.toggleVisibility((View) v.getTag());
                    }
                });
            } else {
                iv = inflater.inflate(R.layout.layout_product_item, null);
                //PRECIO
                final String formattedPrice = StringUtil.formatDecimal(product.price).replace(".", ",");
                //NOMBRE + PRECIO
                ((TextView) iv.findViewById(R.id.txtName)).setText(product.name + "   " + formattedPrice + "€");
                //SUBTITULO
                if (product.subtitle != null && product.subtitle.length() > 0 && !product.subtitle.equals("null")) {
                    ((TextView) iv.findViewById(R.id.txtSubtitle)).setText(product.subtitle);
                } else {
                    iv.findViewById(R.id.txtSubtitle).setVisibility(View.GONE);
                }

                //DESCUENTO
                if (product.original_price > 0) {
                    String discountOriginalPrice = StringUtil.formatDecimal(product.original_price).replace(".", ",");
                    iv.findViewById(R.id.txtSubtitle).setVisibility(View.GONE);
                    ((TextView) iv.findViewById(R.id.txtDiscountPercentage)).setText("Dto - "
                            + StringUtil.roundDecimal(product.discount) + "% ");
                    ((TextView) iv.findViewById(R.id.txtDiscountOriginal)).setText(discountOriginalPrice + "€");
                } else {
                    iv.findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
                }
                //DESCRIPCION
                if (product.description.length() > 0) {
                    ((TextView) iv.findViewById(R.id.txtDescription)).setText(product.description);
                    iv.findViewById(R.id.btnToggleDescription).setTag(iv.findViewById(R.id.txtDescription));
                    iv.findViewById(R.id.btnToggleDescription).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((TextView) v).setText(ViewUtil.toggleVisibility((View) v.getTag()) ? "Ocultar" : "Ver todas");
                        }
                    });
                } else {
                    iv.findViewById(R.id.btnToggleDescription).setVisibility(View.GONE);
                }
                //GRATIS
                if (product.free == 1) {
                    iv.findViewById(R.id.layoutAdd).setVisibility(View.INVISIBLE);
                    iv.findViewById(R.id.layoutAddFee).setVisibility(View.VISIBLE);
                    ((TextView) iv.findViewById(R.id.txtName)).setTypeface(Typeface.DEFAULT_BOLD);
                    ((TextView) iv.findViewById(R.id.txtName)).setText(product.name + "  "
                            + getResources().getString(R.string.common_free));
                    iv.findViewById(R.id.btnAddFee).setTag(product);
                    iv.findViewById(R.id.btnAddFee).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addFreeProduct(v, (Product) v.getTag());
                        }
                    });
                } else {

                    String discountPrice = StringUtil.formatDecimal(product.price).replace(".", ",");
                    ((TextView) iv.findViewById(R.id.txtName)).setText(product.name + "   " + discountPrice + "€");
                    //CANTIDAD
                    final ViewGroup layoutAdd = iv.findViewById(R.id.layoutAdd);
                    setUpProductActions(product, layoutAdd);
                }
            }
            layoutProducts.addView(iv);
        }
    }


    /**
     * Tags layoutAdd with its product. Both listeners find the row through v.getParent(), so
     * btnAdd and btnRemove must be direct children of layoutAdd. The amount text view holds the
     * row's count and is parsed on every tap.
     */
    private void setUpProductActions(Product product, ViewGroup layoutAdd) {
        layoutAdd.setTag(product);
        // The counter starts at the product's amount in the cart.
        for (ShoppingCartItem item : mItems) {
            if (item.product.id == product.id) {
                ((TextView) layoutAdd.findViewById(R.id.txtAmount)).setText(String.valueOf(item.amount));
                layoutAdd.findViewById(R.id.btnRemove).setAlpha(1f);
            }
        }
        // Adds one to the shown count and to the cart: a counter showing 2 becomes 3 and
        // onItemAddedToCart gets +1.
        layoutAdd.findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ViewGroup layoutAdd = (ViewGroup) v.getParent();
                final TextView txtAmount = layoutAdd.findViewById(R.id.txtAmount);
                final int newValue = Integer.parseInt(txtAmount.getText().toString()) + 1;
                txtAmount.setText(String.valueOf(newValue));
                layoutAdd.findViewById(R.id.btnRemove).setAlpha(newValue == 0 ? 0.5f : 1f);
                onItemAddedToCart((Product) layoutAdd.getTag(), 1);
            }
        });
        // Taps at 0 are ignored, so the counter never drops below zero. Stepping from 1 to 0 dims
        // the button to half alpha and sends -1 to the cart.
        layoutAdd.findViewById(R.id.btnRemove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ViewGroup layoutAdd = (ViewGroup) v.getParent();
                final TextView txtAmount = layoutAdd.findViewById(R.id.txtAmount);
                final int oldValue = Integer.parseInt(txtAmount.getText().toString());
                if (oldValue > 0) {
                    final int newValue = oldValue - 1;
                    txtAmount.setText(String.valueOf(newValue));
                    v.setAlpha(newValue == 0 ? 0.5f : 1f);
                    onItemAddedToCart((Product) layoutAdd.getTag(), -1);
                }
            }
        });
    }

    /**
     * Applies a change in amount to the cart item with the same product id, or appends a new item
     * when none matches. Example: an item at 1 given -1 drops to 0 and is removed; an item at 2
     * given +1 becomes 3.
     */
    public void onItemAddedToCart(Product product, int amount) {
        for (ShoppingCartItem item : mItems) {
            if (item.product.id == product.id) {
                item.amount += amount;
                // The method returns right after a removal, so the for-each over mItems never
                // advances over the list it has just changed.
                if (item.amount == 0) {
                    mItems.remove(item);
                }
                updateShoppingCartUI();
                return;
            }
        }

        // New items are always of TYPE_PRODUCTS, and the amount passed in becomes their starting
        // amount.
        mItems.add(new ShoppingCartItem(product, amount, ShoppingCartItem.TYPE_PRODUCTS));
        updateShoppingCartUI();
    }

    /**
     * The total is the sum of amount times price over all items; for example, 2 at 3.5 plus 1 at
     * 2.0 gives 9.0, shown after "COMPRAR - " with a euro sign. An empty cart leaves the button
     * text as it was and only slides the bar out of view.
     */
    private void updateShoppingCartUI() {
        if (mItems.size() > 0) {
            double valor = 0.0;
            for (ShoppingCartItem item : mItems) {
                valor += item.amount * item.product.price;
            }
            mShoppingCarValueView.setText("COMPRAR - " + StringUtil.formatDecimal(valor) + "€");
            if (!mShoppingCarVisible) {
                mShoppingCarLayout.animate().translationY(0).setDuration(250);
                mShoppingCarVisible = true;
            }
        } else {
            if (mShoppingCarVisible) {
                mShoppingCarLayout.animate().translationY(mShoppingCarOffset).setDuration(250);
                mShoppingCarVisible = false;
            }
        }
    }

    /**
     * Asks before emptying. On Aceptar the shared cart list is cleared, the bar hides and the menu
     * is rebuilt from the now-empty cart; Cancelar just closes the dialog.
     */
    private void clearShoppingCart(){
        new AlertDialog.Builder(this)
                .setTitle("ATENCIÓN")
                .setMessage("¿Estás seguro de que deseas salir del proceso de compra y vaciar el carrito?")
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mItems.clear();
                        updateShoppingCartUI();
                        buildProductsUI();
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    /**
     * Claims one unit of a free product as a single-item payment for the saved user. The button is
     * hidden while the request runs, so it can't be tapped again, and it comes back only on
     * failure, when the default error is shown on the main view. Any non-null transactions list
     * counts as success, whatever wsError holds.
     */
    private void addFreeProduct(final View button, final Product item) {
        button.setVisibility(View.INVISIBLE);
        PaymentsService.payFree(mUser.id, mUser.token, mUser.username,
                Arrays.asList(new ShoppingCartItem(item, 1, ShoppingCartItem.TYPE_PRODUCTS)),
                new PaymentsService.ResponsePaymentListener() {
                    @Override
                    public void onResponse(List<ProductTransaction> transactions, WSError wsError, VolleyError error) {
                        if (transactions != null) {
                            addFreeProductSuccess(item);
                        } else {
                            button.setVisibility(View.VISIBLE);
                            Logs.showDefaultError(mMainView);
                        }
                    }
                });
    }

    /**
     * After a dialog naming the product, the claimed product is removed from its category in
     * mLocal and the menu is rebuilt, so this screen stops offering it.
     */
    private void addFreeProductSuccess(Product product) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.local_details_free_product_add_title)
                .setMessage(getResources().getString(R.string.local_details_free_product_add_message, product.name))
                .setPositiveButton("Ok", null)
                .show();

        for (Category category : mLocal.consumiciones) {
            for (Product p : category.products) {
                if (p.id == product.id) {
                    // break leaves only the inner loop, right after the removal, so that loop
                    // never continues over the list it just changed; the outer loop goes on
                    // through the remaining categories.
                    category.products.remove(p);
                    buildProductsUI();
                    break;
                }
            }
        }
    }

    /**
     * Each pager adapter below holds its own mItems list, which shadows the activity's cart field
     * of the same name. FragmentStatePagerAdapter calls getItem for a fresh fragment whenever it
     * creates a page.
     */
    private class VipTablesAdapter extends FragmentStatePagerAdapter {

        private List<VipTable> mItems;

        public VipTablesAdapter(FragmentManager fm, List<VipTable> items) {
            super(fm);
            mItems = items;
        }

        @Override
        public Fragment getItem(int position) {
            // VIP table pages also get the venue id, read from the enclosing activity's mLocal.
            return VipTablesFragment.newInstance(mLocal.id, mItems.get(position));
        }

        @Override
        public int getCount() {
            return mItems.size();
        }
    }

    /**
     * Same shape as VipTablesAdapter, with one EventFragment per event.
     */
    private class EventsAdapter extends FragmentStatePagerAdapter {

        private List<Event> mItems;

        public EventsAdapter(FragmentManager fm, List<Event> items) {
            super(fm);
            mItems = items;
        }

        @Override
        public Fragment getItem(int position) {
            return EventFragment.newInstance(mItems.get(position));
        }

        @Override
        public int getCount() {
            return mItems.size();
        }
    }

    /**
     * Same shape again, with one PromotionFragment per promotion.
     */
    private class PromotionsAdapter extends FragmentStatePagerAdapter {

        private List<Promotion> mItems;

        public PromotionsAdapter(FragmentManager fm, List<Promotion> items) {
            super(fm);
            mItems = items;
        }

        @Override
        public Fragment getItem(int position) {
            return PromotionFragment.newInstance(mItems.get(position));
        }

        @Override
        public int getCount() {
            return mItems.size();
        }
    }

}
