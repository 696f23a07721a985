/*
 * The home screen: it gets the user's location, then loads the list of section names, builds one
 * tab and one pager page per section, and registers the device's push token with the server.
 * onCreate binds the views and wires navigation, then initData either reads the location at once
 * or asks for permission, in which case onRequestPermissionsResult resumes the flow. Both paths
 * end in loadData, whose sections reply drives showTabs. Page fragments call back into
 * onItemSelected to open detail screens. State is shared with other screens through Preferences,
 * Variables and LocationUtil.
 */
package com.valtalor.arca.app.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.valtalor.arca.R;
import com.valtalor.arca.app.auth.ProfileActivity;
import com.valtalor.arca.app.event.EventDetailsActivity;
import com.valtalor.arca.app.local.LocalDetailsActivity;
import com.valtalor.arca.app.search.SearchActivity;
import com.valtalor.arca.app.tickets.TicketReceivedActivity;
import com.valtalor.arca.app.tickets.TicketsActivity;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.config.Variables;
import com.valtalor.arca.models.Event;
import com.valtalor.arca.models.Local;
import com.valtalor.arca.models.Promotion;
import com.valtalor.arca.models.TicketLocal;
import com.valtalor.arca.models.User;
import com.valtalor.arca.models.WSError;
import com.valtalor.arca.services.AuthService;
import com.valtalor.arca.services.BaseService;
import com.valtalor.arca.services.HomeService;
import com.valtalor.arca.services.TicketsService;
import com.valtalor.arca.util.LocationUtil;
import com.valtalor.arca.util.StringUtil;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends AppCompatActivity {

    @BindView(R.id.btnSearch)
    View mSearchView;

    @BindView(R.id.layoutTabsContainer)
    View mTabsContainerLayout;

    @BindView(R.id.layoutTabs)
    LinearLayout mTabsLayout;

    @BindView(R.id.pager)
    ViewPager mPager;

    @BindView(R.id.btnTabProfile)
    View mProfileView;

    @BindView(R.id.btnTabTickets)
    View mTicketsView;

    private User mUser;
    private ProgressDialog mDialog;
    private Adapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        initViews();
        initData();
        updateFCM();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each time home becomes visible again, the shared cart list is emptied, so items chosen
        // on another screen do not carry over.
        Variables.sShoppingCartItems.clear();
    }

    /**
     * Consumes the one-shot contentReceivedFromLink flag: it opens TicketReceivedActivity and then
     * resets the flag, so later calls do nothing until the flag is set again.
     */
    public void onUIDone() {

        if (Variables.contentReceivedFromLink) {
            startActivity(new Intent(this, TicketReceivedActivity.class));

            Variables.contentReceivedFromLink = false;
        }
    }

    private void initViews() {
        // ButterKnife.bind fills the @BindView fields through HomeActivity_ViewBinding. It must
        // run before any of those fields is used below.
        ButterKnife.bind(this);
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.common_loading));

        mProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, ProfileActivity.class));
                // finish() closes this home instance, so Back from the profile screen does not
                // return to it. The search button further down does not finish, so Back from
                // search does.
                finish();
            }
        });

        mTicketsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, TicketsActivity.class));
                finish();
            }
        });

        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, SearchActivity.class));
            }
        });
    }

    private void initData() {
        // mUser is read once here and used later by loadData and updateFCM for the user's id and
        // token.
        mUser = Preferences.getUser();

        // Location is only read when permission was already recorded. Otherwise checkPermissions
        // asks for it, and loading continues from onRequestPermissionsResult; if it finds the
        // permission already granted, loading continues at once.
        if (Preferences.getPermissionLocation()) updateUserLocation();
        else if (checkPermissions()) updateUserLocation();
    }

    private void loadData() {
        // The dialog stays up until the sections reply arrives; the search-items and locals
        // requests do not affect it.
        mDialog.show();

        HomeService.getSections(new HomeService.ResponseSectionsListener() {
            @Override
            public void onResponse(List<String> sections, VolleyError error) {

                mDialog.dismiss();

                // Without a connection sections is null and App.connectionError has taken over.
                if (sections != null) showTabs(sections);
            }
        });

        HomeService.getSearchItems();

        TicketsService.getLocals(mUser.id, mUser.token, new TicketsService.ResponseLocalsListener() {
            @Override
            public void onResponse(List<TicketLocal> items, WSError error, VolleyError httpError) {


            }
        });
    }

    private void showTabs(List<String> sections) {

        // The weight sum is set to the number of sections; three sections give a sum of 3.
        mTabsLayout.setWeightSum(sections.size());

        LayoutInflater inflater = getLayoutInflater();

        for (String section : sections) {

            // inflate with a root attaches the new tab to mTabsLayout and returns the root, not
            // the tab. That is why the next line takes the last child. The label comes from the
            // string resource named "tab_" plus the section, so "eventos" looks up "tab_eventos".
            inflater.inflate(R.layout.layout_home_tab, mTabsLayout);

            ((TextView) mTabsLayout.getChildAt(mTabsLayout.getChildCount() - 1)
                    .findViewById(R.id.txt)).setText(StringUtil.getStringResourceByName(this, "tab_" + section));
        }

        mAdapter = new Adapter(getSupportFragmentManager(), sections);
        mPager.setAdapter(mAdapter);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabUI(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Init tabs

        for (int i = 0; i < mTabsLayout.getChildCount(); i++) {
            // The tag holds the tab's index, so the one shared click handler can read which page
            // to show.
            mTabsLayout.getChildAt(i).setTag(i);
            mTabsLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem((int) v.getTag());
                }
            });
        }

        // With two sections the first page is selected, otherwise the second. Three sections open
        // on the middle page. With one section, ViewPager clamps the index 1 down to 0.
        mPager.setCurrentItem(mAdapter.getCount() == 2 ? 0 : 1);

        // When the pager is already on item 0, setCurrentItem(0) does not fire onPageSelected, so
        // the highlight is applied here. With three sections, moving from 0 to 1 fires the
        // listener, which highlights the tab.
        if (mAdapter.getCount() == 2)
            updateTabUI(0);

        // A single section needs no tab bar, so its container is hidden.
        if (mAdapter.getCount() == 1)
            mTabsContainerLayout.setVisibility(View.GONE);
    }

    /**
     * The model is passed to the detail screen as its JSON text under the key "local" or "event".
     * An exception while serializing is printed and no screen is opened.
     */
    public void onItemSelected(Object modelObj) {
        try {
            if (modelObj instanceof Local)
                startActivity(new Intent(this, LocalDetailsActivity.class).putExtra("local", ((Local) modelObj).toJs().toString()));
            else if (modelObj instanceof Event)
                startActivity(new Intent(this, EventDetailsActivity.class).putExtra("event", ((Event) modelObj).toJs().toString()));
            else if (modelObj instanceof Promotion) {

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each tab is expected to be a ViewGroup with its label at child 0 and its indicator at child
     * 1. The selected tab gets white text and a visible indicator. The others get grey text, and
     * their indicator is INVISIBLE, so it still takes up space.
     */
    private void updateTabUI(int selTabIdx) {

        ViewGroup child;

        for (int i = 0; i < mTabsLayout.getChildCount(); i++) {

            child = (ViewGroup) mTabsLayout.getChildAt(i);

            ((TextView) child.getChildAt(0)).setTextColor(getResources().getColor(i == selTabIdx ? R.color.white : R.color.textGrey));
            child.getChildAt(1).setVisibility(i == selTabIdx ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The lint warning is suppressed because this method is only reached once the location
     * permission has been recorded as granted.
     */
    @SuppressLint("MissingPermission")
    private void updateUserLocation() {

        // Obtain the FusedLocationProviderClient.
        FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(this);

        // getLastLocation can succeed with a null location, which is then stored as is. On failure
        // the location is left unchanged. Both outcomes call loadData, so the home content loads
        // with or without a position.
        locationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        LocationUtil.setMyLocation(location);
                        loadData();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        loadData();
                    }
                });
    }

    /**
     * The request code is not checked; only the fine-location entry is recorded. A cancelled
     * request returns empty arrays, which leaves the stored flag unchanged. Afterwards, a granted
     * flag fetches the location first, and otherwise data loads without it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];

            switch (permission) {
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    Preferences.setPermissionLocation(grantResults[i] == PackageManager.PERMISSION_GRANTED);
                    break;
            }
        }

        if (Preferences.getPermissionLocation()) updateUserLocation();
        else loadData();
    }

    //region Permissions

    private boolean checkPermissions() {
        // When the permission is already held, the grant is recorded and nothing is requested, so
        // the method returns true. When it is missing, a request with code 0 is sent and the
        // stored flag, normally still false here, is returned.
        List<String> permissionsToAsk = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            permissionsToAsk.add(Manifest.permission.ACCESS_FINE_LOCATION);
        else Preferences.setPermissionLocation(true);

        if (permissionsToAsk.size() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissionsToAsk.toArray(new String[permissionsToAsk.size()]), 0);
            } else
                ActivityCompat.requestPermissions(this, permissionsToAsk.toArray(new String[permissionsToAsk.size()]), 0);
        }

        return Preferences.getPermissionLocation();
    }

    //endregion

    private void updateFCM() {

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // If no instance id is available, the failure is logged and nothing is
                        // sent to the server.
                        if (!task.isSuccessful()) {
                            Log.w("tag", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        // The token is posted together with the user's id. It is stored locally
                        // only when the server reports success, so a failed save leaves the
                        // previously stored token in place.
                        AuthService.saveDevice(token, mUser.id, new BaseService.SimpleResponseListener() {

                            @Override
                            public void onResponse(boolean success) {

                                if (success) Preferences.setFCMToken(token);
                            }
                        });
                    }
                });
    }

    /**
     * Supplies one pager page per section name. FragmentStatePagerAdapter may destroy pages and
     * ask for them again, so getItem builds a new fragment on each call.
     */
    class Adapter extends FragmentStatePagerAdapter {

        private List<String> mItems;

        public Adapter(FragmentManager fm, List<String> items) {
            super(fm);

            // The section names are copied, so later changes to the caller's list do not change
            // the page count.
            mItems = new ArrayList<>();

            mItems.addAll(items);
        }

        @Override
        public Fragment getItem(int i) {

            // Names are matched in lower case, so "Eventos" also maps to the events page. An
            // unknown name gets an empty Fragment, so the page count still matches the tab count.
            switch (mItems.get(i).toLowerCase()) {
                case "locales":
                    return new HomeLocalsFragment();

                case "eventos":
                    return new HomeEventsFragment();

                case "promociones":
                    return new HomePromotionsFragment();
            }

            return new Fragment();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }
    }
}
