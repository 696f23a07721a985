/*
 * Shows a list of locals from HomeService, narrowed by a grid of toggleable filters that slides in
 * above the list. onCreateView binds the views and wires the listeners, then initData requests the
 * filter list. That reply builds the grid and calls loadData, which sends the active filter ids
 * with the user id and coordinates and fills the Adapter. Tapping a filter flips its active flag,
 * rebuilds the grid and reloads. A drag on the list or the toggle button slides the panel by its
 * measured height, and after each successful load any pending ids left in Variables open the
 * matching local, event or promotion.
 */
package com.valtalor.arca.app.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.valtalor.arca.R;
import com.valtalor.arca.config.Constants;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.config.Variables;
import com.valtalor.arca.models.Event;
import com.valtalor.arca.models.Filter;
import com.valtalor.arca.models.Local;
import com.valtalor.arca.models.Promotion;
import com.valtalor.arca.models.User;
import com.valtalor.arca.services.HomeService;
import com.valtalor.arca.util.ImageUtil;
import com.valtalor.arca.util.LocationUtil;
import com.valtalor.arca.util.Logs;
import com.valtalor.arca.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeLocalsFragment extends Fragment {

    private View mView;
    private LayoutInflater mInflater;

    @BindView(R.id.listView)
    ListView mListView;
    @BindView(R.id.prb) View mLoadingView;
    @BindView(R.id.layoutFilters) View mFiltersContainerLayout;
    @BindView(R.id.layoutFiltersItems) LinearLayout mFiltersLayout;
    @BindView(R.id.btnToggleFilters) View mToggleFiltersView;
    @BindView(R.id.txtEmpty) View mEmptyView;

    private Adapter mAdapter;

    /**
     * Replaced by the server list in the filters callback; the same Filter objects are set as tags
     * on the grid's views, so a tap that flips a tag's filter changes this list.
     */
    private List<Filter> mFilters = new ArrayList<>();
    /**
     * Starts false, so the panel starts hidden; toggleFilters is the only place that writes it.
     */
    private boolean mFiltersVisible;
    /**
     * Set after layout in buildFiltersUI and 0 until then, so a toggle before that moves nothing.
     */
    private int mFiltersHeight;

    private User mUser;
    /**
     * mLat and mLon are both 0.0 when no device location is known.
     */
    private double mLat;
    private double mLon;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_locals, null);
        initViews(v, inflater);
        // initData uses the inflater and bound views stored by initViews, so initViews must run
        // first.
        initData();

        return v;
    }

    private void initViews(View view, LayoutInflater inflater) {
        mView = view;
        mInflater = inflater;

        ButterKnife.bind(this, view);

        mToggleFiltersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilters();
            }
        });

        // Every branch returns false, so the list still scrolls. A pull down of more than 20 px
        // that starts with the list at its top shows the filters, and a push up of more than 30 px
        // hides them if they were shown at touch-down.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            private float mDownY;
            // Panel visibility taken at touch-down, so one gesture acts in one direction only,
            // even after a toggle mid-gesture.
            private boolean mFiltersExpanded;
            private float mLastY;
            private boolean mValidMovement = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isTop;

                View firstChild = mListView.getChildAt(0);
                // An empty list has no child and counts as not at the top.
                isTop = firstChild != null? (firstChild.getTop() == 0) : false;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mFiltersExpanded = mFiltersVisible;
                        mDownY = event.getY();

                        // The first child is the first visible row, so the position check makes
                        // sure that row is item 0 and not a scrolled row whose edge is at 0.
                        if (isTop && mListView.getFirstVisiblePosition() == 0) {
                            Log.v("tag", "moving from top");
                            mValidMovement = true;
                            mLastY = event.getY();
                        }
                        else {
                            mValidMovement = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mFiltersExpanded) {
                            Log.v("tag", "Down y: " + mDownY + " - event: " + event.getY());
                            // Dragging up more than 30 px from the touch-down point hides the
                            // filters. For example, a touch-down at y=100 followed by a move to
                            // y=69. The visibility check stops later moves from showing them again.
                            if (mDownY - 30 > event.getY() && mFiltersVisible) {
                                toggleFilters();
                                return false;
                            }
                        }
                        else {
                            // mLastY is set only at touch-down, so the distance is measured from
                            // there. Example: touch-down at y=100 with the list at its top; a move
                            // to y=121 passes 120 < 121 and shows the filters, while y=120 does
                            // not.
                            if (mValidMovement && mLastY + 20 < event.getY()) {
                                if (!mFiltersVisible) {
                                    toggleFilters();
                                }
                            }
                        }
                        break;
                }

                return false;
            }
        });
    }

    private void initData() {
        mAdapter = new Adapter(mInflater);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem((Local)mAdapter.getItem(position));
            }
        });

        // The locals are loaded only from this callback, so the first list shows after the filters
        // reply, whether or not it carried filters.
        HomeService.getLocalsFilters(new HomeService.ResponseLocalsFiltersListener() {
            @Override
            public void onResponse(List<Filter> filters, VolleyError error) {
                // On a null filter list the grid is not built and the locals are requested with no
                // filter.
                if (filters != null) {
                    mFilters = filters;
                    buildFiltersUI();
                }
                loadData();
            }
        });

        // Without a location both coordinates are sent as 0.0.
        if (LocationUtil.hasLocation()) {
            mLat = LocationUtil.getMyLocation().getLatitude();
            mLon = LocationUtil.getMyLocation().getLongitude();
        }
        else {
            mLat = 0.0;
            mLon = 0.0;
        }

        mUser = Preferences.getUser();
    }

    /**
     * Hides the empty text, shows the spinner and requests the locals; the reply hides the spinner
     * and goes to the error or success path.
     */
    private void loadData() {
        mEmptyView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);

        //build filter
        String filters = "";
        // Joins the ids of active filters with commas. Example: ids 3, 7 and 9 with 3 and 9 active
        // give "3,9"; with none active the string stays empty.
        for (Filter f: mFilters) {
            if (f.active) {
                filters += (filters.length() > 0? "," : "") + f.id;
            }
        }

        // Reads mUser, mLat and mLon, which initData assigns.
        HomeService.getLocals(
                mUser.id,
                mLat,
                mLon,
                filters,
                new HomeService.ResponseLocalsListener() {
                    @Override
                    public void onResponse(List<Local> locals, VolleyError error) {
                        mLoadingView.setVisibility(View.GONE);

                        if (error != null) {
                            loadDataError(error);
                        }
                        else {
                            loadDataSuccess(locals);
                        }
                    }
                }
        );
    }

    /**
     * An empty result hides the list and shows the empty text; otherwise the reverse.
     */
    private void loadDataSuccess(List<Local> items) {
        mEmptyView.setVisibility(items.size() > 0? View.GONE : View.VISIBLE);
        mListView.setVisibility(items.size() > 0? View.VISIBLE : View.GONE);

        mAdapter.setItems(items);
        mAdapter.notifyDataSetChanged();

        // Runs only after a successful load, because the redirect targets are searched in the
        // loaded locals.
        checkFromFCMRedirects(items);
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
     * Taps on inactive locals, shown as coming soon, do nothing; the host must be a HomeActivity
     * for the cast.
     */
    private void selectItem(Local loc) {
        if (loc.active) {
            ((HomeActivity)getActivity()).onItemSelected(loc);
        }
    }

    /**
     * Lays the filters out three per row. Spare slots in the last row are set INVISIBLE, which
     * keeps their space so the columns stay aligned. Example: 5 filters give rows at i=0 and i=3,
     * and the second row fills slots 0 and 1 and hides slot 2.
     */
    private void buildFiltersUI() {
        // This runs again after each filter tap, so the old rows are cleared first.
        mFiltersLayout.removeAllViews();

        for (int i=0; i < mFilters.size(); i += 3) {
            // The row layout must have at least three TextView children, used as slots 0 to 2.
            LinearLayout layout = (LinearLayout)mInflater.inflate(R.layout.layout_home_filters_container, null);

            {
                TextView view = (TextView) layout.getChildAt(0);
                buildFilterItemUI(mFilters.get(i), view);
            }
            if ((i + 1) < mFilters.size()) {
                TextView view = (TextView) layout.getChildAt(1);
                buildFilterItemUI(mFilters.get(i + 1), view);
            }
            else {
                layout.getChildAt(1).setVisibility(View.INVISIBLE);
            }
            if ((i + 2) < mFilters.size()) {
                TextView view = (TextView) layout.getChildAt(2);
                buildFilterItemUI(mFilters.get(i+2), view);
            }
            else {
                layout.getChildAt(2).setVisibility(View.INVISIBLE);
            }

            mFiltersLayout.addView(layout);
        }

        // New rows have no height until layout, so the height is read in a posted runnable. The
        // panel and list are then placed to match the current visibility, and the host is told the
        // UI is ready.
        mFiltersLayout.post(new Runnable() {
            @Override
            public void run() {
                mFiltersHeight = mFiltersLayout.getHeight();

                if (mFiltersVisible) {
                    mFiltersContainerLayout.setTranslationY(0);
                    mListView.setTranslationY(mFiltersHeight);
                }
                else {
                    mFiltersContainerLayout.setTranslationY(-mFiltersHeight);
                    mListView.setTranslationY(0);
                }

                ((HomeActivity)getActivity()).onUIDone();
            }
        });
    }

    private void buildFilterItemUI(final Filter filter, TextView view) {
        // The click handler reads the filter back from this tag.
        view.setTag(filter);
        view.setText(filter.name);
        view.setBackgroundResource(filter.active? R.drawable.filled_block_medium_grey : R.drawable.bordered_block_transparent);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filter f = (Filter)v.getTag();

                // Turning off the last active filter is refused with an alert, so at least one
                // filter stays active. Example: with A active and B inactive, tapping A finds no
                // other active filter and shows the message.
                if (f.active) {
                    //check if any other is active
                    boolean active = false;
                    for (Filter other: mFilters) {
                        if (other.id != f.id && other.active) {
                            active = true;
                            break;
                        }
                    }

                    if (!active) {
                        Logs.alert(getActivity(), "", "Como mínimo siempre debes tener un filtro activo en Arca");
                        return;
                    }
                }

                f.active = !f.active;
                // The grid is rebuilt to redraw the backgrounds, then the list is reloaded with
                // the new filter set.
                buildFiltersUI();
                loadData();
            }
        });
    }

    /**
     * Shown means the panel at 0 and the list pushed down by mFiltersHeight; hidden means the
     * panel raised by its own height and the list at 0. Both slide over 50 ms.
     */
    private void toggleFilters() {
        mFiltersVisible = !mFiltersVisible;

        mFiltersContainerLayout.animate()
            .translationY(mFiltersVisible? 0 : -mFiltersHeight)
            .setDuration(50);

        mListView.animate()
                .translationY(mFiltersVisible? mFiltersHeight : 0)
            .setDuration(50);
    }

    /**
     * Each pending id is used once: it is reset to 0 after the search whether or not a match was
     * found, so a later reload does not reopen the item.
     */
    private void checkFromFCMRedirects(List<Local> locales) {
        //if local ID, find local and select automatically
        if (Variables.fromFCM_local_id != 0) {
            for (Local l: locales) {
                if (l.id == Variables.fromFCM_local_id) {
                    ((HomeActivity)getActivity()).onItemSelected(l);
                    break;
                }
            }
            Variables.fromFCM_local_id = 0;
        }
        //if event ID, find event and select automatically
        if (Variables.fromFCM_event_id != 0) {
            for (Local l: locales) {
                // The break leaves only this local's event loop; the outer loop goes on through
                // the remaining locals.
                for (Event ev: l.entradas) {
                    if (ev.id == Variables.fromFCM_event_id) {
                        ((HomeActivity)getActivity()).onItemSelected(ev);
                        break;
                    }
                }
            }
            Variables.fromFCM_event_id = 0;
        }
        //if promo ID, find promo and select automatically
        if (Variables.fromFCM_promo_id != 0) {
            for (Local l: locales) {
                for (Promotion p: l.promociones) {
                    if (p.id == Variables.fromFCM_promo_id) {
                        ((HomeActivity)getActivity()).onItemSelected(p);
                        break;
                    }
                }
            }
            Variables.fromFCM_promo_id = 0;
        }
    }

    /**
     * Keeps its own copy of the locals, filled by setItems; getView inflates a new row on each
     * call.
     */
    class Adapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<Local> mItems;

        public Adapter(LayoutInflater inflater) {
            this.mInflater = inflater;
            mItems = new ArrayList<>();
        }

        public void setItems(List<Local> items) {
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
            View v = mInflater.inflate(R.layout.layout_home_local_item, null);

            Local loc = mItems.get(position);

            TextView txtName = v.findViewById(R.id.txtName);
            txtName.setText(loc.name);

            // An empty image name leaves the ImageView as inflated. Loading is asynchronous and
            // the bitmap is set on this row's ImageView when it arrives.
            if (loc.image.length() > 0) {
                final ImageView img = v.findViewById(R.id.img);
                loadImage(loc, img);
            }

            // Each row shows one of three states: coming soon for inactive locals, the distance
            // when it can be worked out, or the favorites layout otherwise.
            if (!loc.active) {
                v.findViewById(R.id.txtComingSoon).setVisibility(View.VISIBLE);
                v.findViewById(R.id.layoutLocation).setVisibility(View.GONE);
                v.findViewById(R.id.layoutFavorites).setVisibility(View.GONE);
            }
            else {
                // A coordinate of 0 on either axis counts as unknown, as does having no device
                // location.
                if (loc.lat == 0 || loc.lon == 0 || !LocationUtil.hasLocation()) {
                    v.findViewById(R.id.txtComingSoon).setVisibility(View.GONE);
                    v.findViewById(R.id.layoutLocation).setVisibility(View.GONE);
                    v.findViewById(R.id.layoutFavorites).setVisibility(View.VISIBLE);
                }
                else {
                    // The result is divided by 1000 for km, so it is treated as metres; 2500
                    // becomes 2.5 before StringUtil formats it.
                    float distance = LocationUtil.distanceTo(loc.lat, loc.lon);
                    TextView txtLocation = v.findViewById(R.id.txtLocation);
                    txtLocation.setText("a " + StringUtil.formatDecimal(distance/1000) + " km");

                    v.findViewById(R.id.txtComingSoon).setVisibility(View.GONE);
                    v.findViewById(R.id.layoutLocation).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.layoutFavorites).setVisibility(View.GONE);
                }
            }

            return v;
        }

        /**
         * The URL is built from the local's image name by Constants.urlLocalImage.
         */
        private void loadImage(Local loc, final ImageView view) {
            ImageUtil.loadBitmap(
                    getActivity(),
                    Constants.urlLocalImage(loc.image),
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
