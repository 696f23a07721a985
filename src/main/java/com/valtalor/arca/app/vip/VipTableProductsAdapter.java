/*
 * Lists VIP table products. Each row shows a drawable picked by the product's icon_image, the
 * number of people with a label, and the rounded price followed by a euro sign. Rows are reused
 * when convertView is given, and all three views are rewritten on each bind.
 */
package com.valtalor.arca.app.vip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtalor.arca.R;
import com.valtalor.arca.models.VipTableProduct;
import com.valtalor.arca.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipTableProductsAdapter extends BaseAdapter{

    private Context mContext;
    private LayoutInflater mInflater;
    private List<VipTableProduct> mItems;

    /**
     * Maps the icon_image values "1", "2" and "3" to drawables. Any other value gets null from the
     * map, which cannot be unboxed to the int that setImageResource needs.
     */
    private Map<String, Integer> mProductImages;

    public VipTableProductsAdapter(Context context, LayoutInflater inflater) {
        mContext = context;
        mInflater = inflater;
        mItems = new ArrayList<>();
        mProductImages = new HashMap<>();
        mProductImages.put("1", R.drawable.mesa_vip_1);
        mProductImages.put("2", R.drawable.mesa_vip_2);
        mProductImages.put("3", R.drawable.mesa_vip_3);
    }

    /**
     * Replaces the products without notifying observers, so the list redraws only once
     * notifyDataSetChanged runs.
     */
    public void setItems(List<VipTableProduct> products){
        mItems.clear();
        mItems.addAll(products);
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

        View view = convertView;
        if(view == null) view = mInflater.inflate(R.layout.layout_vip_table_product, null);

        // Example: a product with pax 4 shows "4 " followed by the people label. Its price goes
        // through StringUtil.roundDecimal before the euro sign is added.
        VipTableProduct product = mItems.get(position);

        ((ImageView)view.findViewById(R.id.img)).setImageResource(mProductImages.get(product.icon_image));
        ((TextView)view.findViewById(R.id.txtTitle)).setText(product.pax + " " + mContext.getResources().getString(R.string.vip_tables_label_people));
        ((TextView)view.findViewById(R.id.txtSubtitle)).setText(StringUtil.roundDecimal(product.price) + "\u20ac");

        return view;

    }

}
