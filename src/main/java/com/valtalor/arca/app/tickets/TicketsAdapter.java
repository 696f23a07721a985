/*
 * Backs a list of locals, where each row shows the local's image and name above a collapsible list
 * of its ticket categories and their products. Tapping a row's image expands or collapses its
 * categories, and tapping a product toggles its checkmark. Checked products are kept in
 * mCheckedItems together with mCheckedLocal, the local they all belong to, so a selection never
 * spans two locals. getView rebuilds the category and product views on every bind and restores
 * each checkmark from mCheckedItems, so the selection survives view recycling. Each product click
 * reports the checked count to the listener, and callers read the result through getSelectedLocal
 * and getSelectedProducts.
 */
package com.valtalor.arca.app.tickets;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtalor.arca.R;
import com.valtalor.arca.config.Constants;
import com.valtalor.arca.models.Local;
import com.valtalor.arca.models.TicketCategory;
import com.valtalor.arca.models.TicketLocal;
import com.valtalor.arca.models.TicketProduct;
import com.valtalor.arca.util.DateUtil;
import com.valtalor.arca.util.ImageUtil;
import com.valtalor.arca.util.Logs;

import java.util.ArrayList;
import java.util.List;

public class TicketsAdapter extends BaseAdapter{

    private Context mContext;
    private LayoutInflater mInflater;

    private List<TicketLocal> mItems;
    /**
     * Local whose products are checked. The first check sets it, and it returns to null when the
     * last checked product is unchecked or clear() runs.
     */
    private TicketLocal mCheckedLocal;
    /**
     * Checked products in the order they were checked. Every entry comes from the local with
     * mCheckedLocal's local.id.
     */
    private List<TicketProduct> mCheckedItems;
    private OnCheckedItemsChangeListener mListener;

    /**
     * Label texts are read once in the constructor and placed before the purchase date and before
     * the inviting user's name.
     */
    private String mBoughtPrefix;
    private String mInvitationPrefix;

    /**
     * Receives the number of checked products after every product click, including a click whose
     * check was refused.
     */
    public interface OnCheckedItemsChangeListener{
        void onChecked(int checked);
    }

    public TicketsAdapter(Context context, LayoutInflater inflater){

        mContext = context;
        mInflater = inflater;

        mItems = new ArrayList<>();
        mCheckedItems = new ArrayList<>();

        mBoughtPrefix = mContext.getResources().getString(R.string.my_tickets_label_bought);
        mInvitationPrefix = mContext.getResources().getString(R.string.my_tickets_label_invitation_from);

    }

    public void setOnCheckedItemsChangeListener(OnCheckedItemsChangeListener listener){
        mListener = listener;
    }

    /**
     * Replaces the rows but keeps the current selection and does not notify observers, so the list
     * redraws only once notifyDataSetChanged runs.
     */
    public void setItems(List<TicketLocal> items){
        mItems.clear();
        mItems.addAll(items);
    }

    public TicketLocal getSelectedLocal(){
        return mCheckedLocal;
    }

    /**
     * Returns a copy, so callers cannot change the selection through it.
     */
    public List<TicketProduct> getSelectedProducts(){
        return new ArrayList<>(mCheckedItems);
    }

    /**
     * Resets only the selection. The rows stay, the listener is not called, and visible checkmarks
     * change only when rows are bound again.
     */
    public void clear(){
        mCheckedItems.clear();
        mCheckedLocal = null;
    }

    /**
     * view is a row's image, whose plain tag holds the expanded flag that getView sets to false.
     * Climbing two parents reaches the row root only while the image sits two levels below it in
     * layout_tickets_local_item.
     */
    private void toggleCategories(View view){

        View itemView = (View)view.getParent().getParent();

        boolean isExpanded = (boolean) view.getTag();
        isExpanded = !isExpanded;

        view.setTag(isExpanded);

        itemView.findViewById(R.id.layoutItems).setVisibility(isExpanded ? View.VISIBLE : View.GONE);

    }

    /**
     * view is a product row. Its tag holds the checked flag and its txt child's tag holds the
     * TicketProduct, both set in getView. Example: checking a product of local 5 with nothing
     * selected makes local 5 the selected local. Checking a product of local 7 next is refused.
     * Unchecking the last product of local 5 clears the selected local again.
     */
    private void toggleProductCheck(View view){

        boolean isChecked = (boolean) view.getTag();
        isChecked = !isChecked;

        view.setTag(isChecked);

        view.findViewById(R.id.imgChecked).setVisibility(isChecked ? View.VISIBLE : View.GONE);

        TicketProduct product = (TicketProduct) view.findViewById(R.id.txt).getTag();

        if(isChecked){
            //Comprobamos si tenemos que notificar
            if(mCheckedLocal == null){
                // The first checked product fixes which local the whole selection belongs to.
                mCheckedLocal = findLocalFromProduct(product);
                mCheckedItems.add(product);
            }
            else{
                // Locals are compared by local.id. A product from another local is not added, its
                // tick is undone and an alert is shown instead.
                if(mCheckedLocal.local.id != findLocalFromProduct(product).local.id) {
                    Logs.alert(view.getContext(), R.string.common_attention, R.string.tickets_error_distinct_locals);
                    view.setTag(false);
                    view.findViewById(R.id.imgChecked).setVisibility(View.GONE);
                }
                else{
                    mCheckedItems.add(product);
                }
            }
        }
        else{
            // remove matches by TicketProduct.equals, as contains does in getView.
            mCheckedItems.remove(product);
            if(mCheckedItems.size() == 0) mCheckedLocal = null;
        }

        // Runs on every click, so a refused check reports the unchanged count.
        if(mListener != null) mListener.onChecked(mCheckedItems.size());

    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row keeps its old tags, listeners and children, so each of them is reset
        // below.
        View view = convertView;

        if(view == null){
            view = mInflater.inflate(R.layout.layout_tickets_local_item, null);
        }

        TicketLocal item = mItems.get(position);

        //Cogemos la imagen del local
        // A recycled row drops the image of the local it showed before.
        ((ImageView) view.findViewById(R.id.img)).setImageDrawable(null);
        // The local is stored under the key R.id.img so loadImage can tell whether the row still
        // shows it when the bitmap arrives. An empty image name skips loading and leaves the row
        // without a picture.
        view.findViewById(R.id.img).setTag(R.id.img, item.local);
        if(item.local.image.length() > 0){
            loadImage(item.local, view.findViewById(R.id.img));
        }

        ((TextView)view.findViewById(R.id.txt)).setText(item.local.name);

        // The plain tag is separate from the keyed tag above and holds the expanded flag, so each
        // bind starts the row collapsed.
        view.findViewById(R.id.img).setTag(false);
        view.findViewById(R.id.img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCategories(view);
            }
        });

        LinearLayout layoutCategories = view.findViewById(R.id.layoutItems);
        // Rows are recycled, so the previous local's categories are removed before rebuilding
        // and start collapsed, as the image's flag says.
        layoutCategories.removeAllViews();
        layoutCategories.setVisibility(View.GONE);

        //Categorias del local
        boolean first = true;
        for(TicketCategory category : item.categories){

            View categoryView = mInflater.inflate(R.layout.layout_tickets_local_category_item, null);

            //Categoria
            ((TextView)categoryView.findViewById(R.id.txt)).setText(category.name);
            // Only the first category hides its divider, so dividers appear between categories and
            // never above the first one.
            categoryView.findViewById(R.id.divider).setVisibility(first ? View.GONE : View.VISIBLE);

            //Productos de la categoria
            LinearLayout layoutProducts = categoryView.findViewById(R.id.layoutItems);
            boolean firstProduct = true;
            for(TicketProduct product : category.products){

                // Product views are inflated fresh on each bind and start checked only when
                // mCheckedItems holds the product.
                View productView = mInflater.inflate(R.layout.layout_tickets_local_category_product_item, null);
                productView.findViewById(R.id.txt).setTag(product);

                //Producto
                ((TextView)productView.findViewById(R.id.txt)).setText(product.name);
                productView.findViewById(R.id.divider).setVisibility(firstProduct ? View.GONE : View.VISIBLE);

                //Estado check
                boolean checked = mCheckedItems.contains(product);
                productView.setTag(checked);
                productView.findViewById(R.id.imgChecked).setVisibility(checked ? View.VISIBLE : View.GONE);
                productView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleProductCheck(view);
                    }
                });

                //Enviado por
                if(product.invitation) {
                    // Invited products show the invitation prefix followed by
                    // name_user_invitation. All other products hide that block.
                    productView.findViewById(R.id.layoutInvitation).setVisibility(View.VISIBLE);
                    ((TextView) productView.findViewById(R.id.txtInvitation)).setText(mInvitationPrefix + " " + product.name_user_invitation);
                }
                else{
                    productView.findViewById(R.id.layoutInvitation).setVisibility(View.GONE);
                }

                //Fecha
                if(product.type == 3){
                    //Comprado
                    if(!product.invitation) {
                        // A type 3 product that did not come by invitation shows the bought prefix
                        // with its parsed transaction_date. An invited type 3 product shows no
                        // date at all.
                        productView.findViewById(R.id.txtDate).setVisibility(View.VISIBLE);
                        ((TextView) productView.findViewById(R.id.txtDate)).setText(mBoughtPrefix + " " + DateUtil.formatList(DateUtil.parseDateTime(product.transaction_date)));
                    }
                    else{
                        productView.findViewById(R.id.txtDate).setVisibility(View.GONE);
                    }
                }
                else{
                    // Any type other than 3 shows product.date in long form with no prefix,
                    // whether or not it was an invitation.
                    productView.findViewById(R.id.txtDate).setVisibility(View.VISIBLE);
                    ((TextView)productView.findViewById(R.id.txtDate)).setText(DateUtil.formatLongDate(DateUtil.parseDate(product.date)));
                }

                layoutProducts.addView(productView);
                firstProduct = false;

            }

            layoutCategories.addView(categoryView);

            first = false;

        }

        // The extra white space is shown only under the last row, and recycled rows hide it again.
        view.findViewById(R.id.whiteSpace).setVisibility(position == mItems.size() - 1 ? View.VISIBLE : View.GONE);

        return view;
    }

    /**
     * Loads asynchronously through ImageUtil. The callback writes into the ImageView captured
     * here, unless the row has been bound to another local meanwhile.
     */
    private void loadImage(final Local local, final ImageView imageView){
        ImageUtil.loadBitmap(mContext, Constants.urlLocalImage(local.image), new ImageUtil.OnBitmapLoadedListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // The comparison uses ==, so only the very Local object stored in getView lets the
                // bitmap through.
                if(imageView.getTag(R.id.img) == local) imageView.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Scans every local, category and product, and returns the first local holding a product with
     * the same id, or null when none matches.
     */
    private TicketLocal findLocalFromProduct(TicketProduct product){
        for(TicketLocal local : mItems){
            for(TicketCategory category : local.categories){
                for(TicketProduct p : category.products){
                    if(p.id == product.id) return local;
                }
            }
        }
        return null;
    }

}
