/*
 * Lists promotions from HomeService, sorted by distance when a device location exists and by name
 * otherwise. onCreateView binds the views, sets up the adapter and tap handling, then starts
 * loadData. The reply either fills the adapter or shows a retry dialog, and a tapped promotion is
 * handed to the host HomeActivity.
 */
package com.valtalor.arca.app.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.valtalor.arca.R;
import com.valtalor.arca.config.Constants;
import com.valtalor.arca.models.Promotion;
import com.valtalor.arca.services.HomeService;
import com.valtalor.arca.util.ImageUtil;
import com.valtalor.arca.util.LocationUtil;
import com.valtalor.arca.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HomePromotionsFragment extends Fragment {

    private View mView;
    private LayoutInflater mInflater;

    @BindView(R.id.listView) ListView mListView;
    @BindView(R.id.prb) View mLoadingView;

    private Adapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_promotions, null);
        initViews(v, inflater);
        initData();
        // Loading starts straight away, with no filter request before it.
        loadData();

        return v;
    }

    private void initViews(View view, LayoutInflater inflater) {
        mView = view;
        mInflater = inflater;

        ButterKnife.bind(this, view);
    }

    private void initData() {
        mAdapter = new Adapter(mInflater);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem((Promotion)mAdapter.getItem(position));
            }
        });
    }

    private void loadData() {
        mLoadingView.setVisibility(View.VISIBLE);

        // The location is passed as returned, including null, a case loadDataSuccess also checks.
        HomeService.getPromotions(
                LocationUtil.getMyLocation(),
                new HomeService.ResponsePromotionsListener() {
                    @Override
                    public void onResponse(List<Promotion> promos, VolleyError error) {
                        mLoadingView.setVisibility(View.GONE);

                        if (error != null) {
                            loadDataError(error);
                        }
                        else {
                            loadDataSuccess(promos);
                        }
                    }
                }
        );
    }

    /**
     * Sorts the received list in place before the adapter copies it. With a location the sort is
     * by ascending distancia, so 1.2, 0.4, 3.0 become 0.4, 1.2, 3.0. Without one it uses
     * String.compareTo on names, which puts uppercase letters before lowercase.
     */
    private void loadDataSuccess(List<Promotion> items) {
        if (LocationUtil.getMyLocation() != null) {
            Collections.sort(items, new Comparator<Promotion>() {
                @Override
                public int compare(Promotion e1, Promotion e2) {
                    return Double.compare(e1.distancia, e2.distancia);
                }
            });
        }
        else {
            Collections.sort(items, new Comparator<Promotion>() {
                @Override
                public int compare(Promotion e1, Promotion e2) {
                    return e1.name.compareTo(e2.name);
                }
            });
        }

        mAdapter.setItems(items);
        mAdapter.notifyDataSetChanged();
    }

    private void loadDataError(VolleyError error) {
        // A reply that comes after the tab has left its screen has nowhere to show.
        if (getActivity() == null) {
            return;
        }
        // The error details are not shown; the Reintentar button calls loadData again.
        new AlertDialog.Builder(getActivity())
                .setMessage("Ocurrió un error al acceder a los datos de los locales")
                .setPositiveButton("Reintentar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadData();
                    }
                })
                .show();
    }

    /**
     * Every promotion is passed on; the host must be a HomeActivity for the cast.
     */
    private void selectItem(Promotion promo) {
        ((HomeActivity)getActivity()).onItemSelected(promo);
    }

    /**
     * Keeps its own copy of the promotions, filled by setItems; getView inflates a new row on each
     * call.
     */
    class Adapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<Promotion> mItems;

        public Adapter(LayoutInflater inflater) {
            this.mInflater = inflater;
            mItems = new ArrayList<>();
        }

        public void setItems(List<Promotion> items) {
            mItems.clear();
            mItems.addAll(items);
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
        public View getView(int position, View view, ViewGroup parent) {
            // Uses the event row layout and makes its local-name line visible to show where the
            // promotion is offered.
            View v = mInflater.inflate(R.layout.layout_home_event_item, null);

            Promotion promo = mItems.get(position);

            TextView txtName = v.findViewById(R.id.txtName);
            txtName.setText(promo.name);
            TextView txtLocal = v.findViewById(R.id.txtLocalName);
            txtLocal.setText(promo.local_name);
            v.findViewById(R.id.txtLocalName).setVisibility(View.VISIBLE);

            if (promo.image.length() > 0) {
                final ImageView img = v.findViewById(R.id.img);
                loadImage(promo, img);
            }

            // distancia is shown as km with no conversion.
            if (LocationUtil.getMyLocation() != null) {

                TextView txtLocation = v.findViewById(R.id.txtLocation);
                txtLocation.setText("a " + StringUtil.formatDecimal(promo.distancia) + " km");

                v.findViewById(R.id.layoutLocation).setVisibility(View.VISIBLE);
            }
            else {
                v.findViewById(R.id.layoutLocation).setVisibility(View.GONE);
            }

            return v;
        }

        private void loadImage(Promotion promo, final ImageView view) {
            ImageUtil.loadBitmap(
                    getActivity(),
                    Constants.urlLocalImage(promo.image),
                    new ImageUtil.OnBitmapLoadedListener(){
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            view.setImageBitmap(bitmap);
                        }
                    }

            );
        }
    }
}
