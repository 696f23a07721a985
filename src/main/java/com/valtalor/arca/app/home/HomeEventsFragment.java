/*
 * A home tab that lists events. When its view is created it binds the list, attaches the row
 * adapter and asks HomeService for events near the location stored in LocationUtil. On success the
 * events are sorted, by distance when a location is known and otherwise by name, and handed to the
 * adapter. On error a dialog offers a retry. Tapping an event that still has stock passes it to
 * the hosting HomeActivity.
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
import com.valtalor.arca.models.Event;
import com.valtalor.arca.services.HomeService;
import com.valtalor.arca.util.DateUtil;
import com.valtalor.arca.util.ImageUtil;
import com.valtalor.arca.util.LocationUtil;
import com.valtalor.arca.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class HomeEventsFragment extends Fragment {

    @BindView(R.id.listView)
    ListView mListView;

    @BindView(R.id.prb)
    View mLoadingView;

    private LayoutInflater mInflater;
    private View mView;
    private Adapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home_events, null);

        initViews(view, inflater);

        initData();

        // The request is sent from onCreateView, so every time the pager recreates this page, the
        // events are fetched again.
        loadData();

        return view;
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
                selectItem((Event) mAdapter.getItem(position));
            }
        });
    }

    private void loadData() {
        // The loading indicator stays visible until the reply arrives, whether it is a success or
        // an error.
        mLoadingView.setVisibility(View.VISIBLE);

        HomeService.getEvents(LocationUtil.getMyLocation(), new HomeService.ResponseEventsListener() {
            @Override
            public void onResponse(List<Event> items, VolleyError error) {
                mLoadingView.setVisibility(View.GONE);

                if (error != null) loadDataError(error);
                else loadDataSuccess(items);
            }
        });
    }

    private void loadDataSuccess(List<Event> items) {

        // The sort reorders the received list in place before the adapter copies it. The same
        // location check in getView decides whether distances are shown, so the order and the
        // display always agree.
        if (LocationUtil.getMyLocation() != null) {
            // Location available, so sort by distance
            Collections.sort(items, new Comparator<Event>() {
                @Override
                public int compare(Event o1, Event o2) {
                    // Ascending distance: events at 0.8 and 2.5 are listed in that order.
                    return Double.compare(o1.distancia, o2.distancia);
                }
            });

        } else {
            // No location available, so sort by name
            Collections.sort(items, new Comparator<Event>() {
                @Override
                public int compare(Event o1, Event o2) {
                    // String.compareTo compares UTF-16 code units, so the order is case-sensitive;
                    // "Zeta" comes before "alpha".
                    return o1.name.compareTo(o2.name);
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
        new AlertDialog.Builder(getActivity())
                .setMessage("Ocurrió un error al acceder a los datos de los locales")
                .setPositiveButton("Reintentar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retrying runs the whole load again, including showing the loading
                        // indicator.
                        loadData();
                    }
                })
                .show();
    }

    private void selectItem(Event item) {
        // Rows whose stock is 0 are shown as sold out and do nothing when tapped.
        if(item.stock == 0) return;

        ((HomeActivity) getActivity()).onItemSelected(item);
    }

    class Adapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private List<Event> mItems;

        public Adapter(LayoutInflater inflater) {
            mInflater = inflater;
            mItems = new ArrayList<>();
        }

        /**
         * The adapter keeps its own copy of the events; the caller must still call
         * notifyDataSetChanged, as loadDataSuccess does.
         */
        public void setItems(List<Event> items) {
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
        public View getView(final int position, View reuseView, ViewGroup parent) {
            // A new row is inflated on every call, and its views are filled from the event at this
            // position.
            View view = mInflater.inflate(R.layout.layout_home_event_item, null);

            final Event item = mItems.get(position);

            ((TextView) view.findViewById(R.id.txtName)).setText(item.name);

            ((TextView) view.findViewById(R.id.txtLocalName)).setText(item.local_name);
            view.findViewById(R.id.txtLocalName).setVisibility(View.VISIBLE);

            // An image is requested only when the event has an image name. The bitmap is set
            // whenever the callback delivers it.
            if (item.image.length() > 0)
                loadImage(item, view.findViewById(R.id.img));

            Date startDate = DateUtil.parseDateTime(item.start_date);
            Date endDate = DateUtil.parseDateTime(item.expiration_date);
            StringBuilder sb = new StringBuilder();

            // If the start date cannot be parsed, the date line stays empty. Otherwise it holds
            // the formatted start date.
            if (startDate != null) {

                sb.append(DateUtil.formatLongDate(startDate));

                // The end date is added, after " a ", only when the first ten characters of the
                // two raw date strings differ. Values that differ only after that point show just
                // the start date.
                if(endDate != null && !item.start_date.substring(0, 10).equals(item.expiration_date.substring(0, 10))) {
                    sb.append(" a ");
                    sb.append(DateUtil.formatLongDate(endDate));
                }
            }

            ((TextView) view.findViewById(R.id.txtDate)).setText(sb);

            // The distance is shown as "a" followed by the formatted kilometres, so 2.5 shows as
            // "a", the formatted 2.5, then "km". Without a known location the distance row is
            // removed.
            if (LocationUtil.getMyLocation() != null) {
                ((TextView) view.findViewById(R.id.txtLocation))
                        .setText("a " + StringUtil.formatDecimal(item.distancia) + " km");
                view.findViewById(R.id.layoutLocation).setVisibility(View.VISIBLE);

            } else {
                view.findViewById(R.id.layoutLocation).setVisibility(View.GONE);
            }

            // The sold-out badge appears whenever stock is not above zero.
            view.findViewById(R.id.imgSoldout).setVisibility(item.stock > 0 ? View.GONE : View.VISIBLE);

            // A discount of 15 shows as "15%". A discount of zero or less hides the discount area.
            if(item.discount > 0)
                ((TextView) view.findViewById(R.id.txtPrice)).setText(item.discount + "%");
            else
                view.findViewById(R.id.layoutDiscount).setVisibility(View.GONE);

            return view;
        }

        private void loadImage(Event item, final ImageView imageView) {
            // The image file name is turned into a full address by Constants.urlLocalImage before
            // loading.
            ImageUtil.loadBitmap(getActivity(), Constants.urlLocalImage(item.image), new ImageUtil.OnBitmapLoadedListener() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                }
            });
        }
    }
}
