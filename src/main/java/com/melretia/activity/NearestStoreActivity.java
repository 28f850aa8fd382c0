/*
 * Shows stores near the device in two tabs, a list and a map, filled from one paged POST to the
 * location/search endpoint. Once permission is granted, the location helper is created; the first
 * usable location fix, or one already present at creation, requests page 1, and loadMore requests
 * each following page. A single AsyncTask field keeps requests from overlapping: StartLocationList
 * starts a task only while that field is null, and onPostExecute and StopLocationList set it back
 * to null. Pages build up in globalLocationListModel. After each successful page, distances are
 * recomputed over the whole list, both fragments receive it and the raw JSON is cached in shared
 * preferences.
 */
package com.melretia.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.bugfender.MyBugfender;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.melretia.abstractclass.BaseActivity;
import com.melretia.fragment.FragmentNearestStoreList;
import com.melretia.fragment.FragmentNearestStoreMap;
import com.melretia.model.LocationListModel;
import com.melretia.model.LocationModel;
import com.melretia.net.Config;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.GetLocationUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.NewFontUtils;
import com.melretia.webservice.WebConfig;
import com.google.gson.Gson;
import com.insigmainc.permissionutil.CPCallback;
import com.insigmainc.permissionutil.CheckPermission;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Serves as its own click, location and permission callback; CPCallback delivers isGranted and
 * onStopApp from the permission helper.
 */
public class NearestStoreActivity extends BaseActivity implements
        View.OnClickListener,
        GetLocationUtils.LocationListenerUtils,
        CPCallback {


    private static final String TAG = NearestStoreActivity.class.getName();

    private TabLayout tabLayout = null;
    private ViewPager viewPager = null;
    /**
     * instantiateItem reassigns both fragment fields to the instances the pager actually attaches,
     * so results reach the fragments on screen.
     */
    private FragmentNearestStoreList fragmentNearestStoreList = null;
    private FragmentNearestStoreMap fragmentNearestStoreMap = null;

    /**
     * Null until isGranted runs. Every use in this class checks for null, so without it requests
     * carry no coordinates and distances show as 0.0Km.
     */
    private GetLocationUtils getLocationUtils = null;
    /**
     * True while page 1 still waits for a location fix; cleared as soon as that load starts.
     */
    private boolean isReload = false;
    private CheckPermission checkPermission = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neareststore);

        checkPermission = new CheckPermission(this, null, this);
        checkPermission.IsPermissionsGranted();

        fragmentNearestStoreList = FragmentNearestStoreList.newInstance(null);
        fragmentNearestStoreMap = FragmentNearestStoreMap.newInstance(null);

        ImageView imgBackArrow = (ImageView) findViewById(R.id.img_back_arrow);
        imgBackArrow.setOnClickListener(this);

        TextView txtNearestStoreTitle = (TextView) findViewById(R.id.txt_nearest_store_title);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps both pages attached, so the list and the map fragment can each receive results
        // while the other is shown.
        viewPager.setOffscreenPageLimit(2);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        setupTabIcons();

        // Opens on the second tab, the map.
        if (tabLayout != null && tabLayout.getTabCount() > 1) {
            TabLayout.Tab tab = tabLayout.getTabAt(1);
            tab.select();
        }

        // getLocationUtils is created only in isGranted. If a fix is already available, the first
        // page loads once the pager has attached its fragments. Otherwise isReload lets the first
        // onLocationChanged start the load, exactly once.
        isReload = true;
        if (getLocationUtils != null && getLocationUtils.isLocationAvailable() == true) {
            isReload = false;
            viewPager.post(() -> StartLocationList(0));
        }
    }

    @Override
    public void isGranted() {
        getLocationUtils = new GetLocationUtils(NearestStoreActivity.this, null, true, true, true);
        // The listener set here receives onLocationChanged, which starts the first load.
        getLocationUtils.setLocationListenerUtils(this);
        getLocationUtils.onCreate();
    }


    @Override
    public void onStopApp() {
        // Permission helper callback: restarts at LoginActivity in a fresh task with key_exit set,
        // clearing this activity from the back stack.
        Intent intent = new Intent(NearestStoreActivity.this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("key_exit", true);
        startActivity(intent);
        finish();
    }

    /**
     * Replaces each tab's view with a shared custom layout holding text and an icon. It must run
     * after setupWithViewPager, so that tabs 0 and 1 exist.
     */
    private void setupTabIcons() {

        LayoutInflater inflater = LayoutInflater.from(NearestStoreActivity.this);
        View tabOne = inflater.inflate(R.layout.tab_custom_nearest_store, null);
        TextView tabOnetxt = (TextView) tabOne.findViewById(R.id.tab);
        tabOnetxt.setText(getString(R.string.nearest_store_tab_list));
        tabOnetxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_listtab, 0, 0, 0);
        tabLayout.getTabAt(0).setCustomView(tabOne);

        View tabTwo = inflater.inflate(R.layout.tab_custom_nearest_store, null);
        TextView tabTwotxt = (TextView) tabTwo.findViewById(R.id.tab);
        tabTwotxt.setText(getString(R.string.nearest_store_tab_map));
        tabTwotxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_maptab, 0, 0, 0);
        tabLayout.getTabAt(1).setCustomView(tabTwo);
    }

    /**
     * Order matters: the list goes to position 0 and the map to position 1. setupTabIcons and the
     * initial tab selection rely on that.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(fragmentNearestStoreList, getString(R.string.nearest_store_tab_list));
        adapter.addFragment(fragmentNearestStoreMap, getString(R.string.nearest_store_tab_map));

        viewPager.setAdapter(adapter);
    }

    /**
     * Backed by two parallel lists whose index is the page position; addFragment keeps them the
     * same length.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item instanceof FragmentNearestStoreList) {
                fragmentNearestStoreList = (FragmentNearestStoreList) item;
            } else if (item instanceof FragmentNearestStoreMap) {
                fragmentNearestStoreMap = (FragmentNearestStoreMap) item;
            }
            return item;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the first usable fix starts a load. isReload turns later updates into no-ops, so
        // moving the device does not reload the list.
        if (getLocationUtils != null && getLocationUtils.isLocationAvailable() == true) {
            if (isReload == true) {
                isReload = false;
                StartLocationList(0);
            }
        }
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onClick(final View view) {
        // Hides the keyboard before any click is handled.
        CommonUtils.hideSoftKeyboard(view);
        switch (view.getId()) {
            case R.id.img_back_arrow:
                finish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        MyBugfender.Log.d(TAG, getClass().getSimpleName() + " onRequestPermissionsResult requestCode = " + requestCode + " permissions[] = " + permissions + " grantResults[] = " + grantResults);

        // Forwards the result to both helpers. The location helper is still null before permission
        // is granted.
        if (getLocationUtils != null) {
            getLocationUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        if (checkPermission != null) {
            checkPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        MyBugfender.Log.d(TAG, getClass().getSimpleName() + " onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);

        if (getLocationUtils != null) {
            getLocationUtils.onActivityResult(requestCode, resultCode, data);
        }

        if (checkPermission != null) {
            checkPermission.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Requests the page after globalPageNo. For example, after page 2 has loaded it calls
     * StartLocationList(2), and the task turns that into PageNo 3. It returns silently while a
     * request runs, when the quiet network check fails, or when the list holds no LocationModel.
     */
    public synchronized void loadMore() {
        if (asyncTask_LocationList == null && CommonUtils.CheckNetworkNoMessage(this)) {
            if (globalLocationListModel != null && globalLocationListModel.getLocations() != null && globalLocationListModel.getLocations().size() > 0) {
                boolean isLoadMore = false;
                // A null entry fails instanceof, so at least one real LocationModel must be
                // present before paging continues.
                for (int i = globalLocationListModel.getLocations().size() - 1; i >= 0; i--) {
                    Object object = globalLocationListModel.getLocations().get(i);
                    if (object instanceof LocationModel && (LocationModel) object != null) {
                        isLoadMore = true;
                        break;
                    }
                }
                if (isLoadMore == true) {
                    StartLocationList(globalPageNo);
                }
            }
        }
    }


    /**
     * Holds the pages loaded so far. onPreExecute resets it for page 1, the parsed page 1 replaces
     * it, and later pages are appended to its list.
     */
    private LocationListModel globalLocationListModel = null;
    /**
     * The last page number that loaded successfully; loadMore resumes from here.
     */
    private int globalPageNo = 0;
    /**
     * Empty means no search field is added to the request.
     */
    private String searchedText = "";

    /**
     * PageNo is the page already loaded; the task adds one before sending, so 0 requests page 1.
     * Calls are ignored while another request runs or when CheckNetwork fails.
     */
    public synchronized void StartLocationList(int PageNo) {
        if (asyncTask_LocationList == null && CommonUtils.CheckNetwork(NearestStoreActivity.this, null)) {
            asyncTask_LocationList = new AsyncTask_LocationList(PageNo);
            // Runs on the thread pool executor, so this task does not queue behind other
            // AsyncTasks on the serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asyncTask_LocationList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "LocationList");
            } else {
                asyncTask_LocationList.execute("LocationList");
            }
        }
    }

    private AsyncTask_LocationList asyncTask_LocationList = null;

    private class AsyncTask_LocationList extends AsyncTask<String, String, Object> {

        private ProgressDialog progressDialog = null;
        private RequestBody formBody = null;
        private String jsonResponse = null;
        /**
         * Set only when doInBackground changed globalLocationListModel; onPostExecute redraws the
         * fragments only then.
         */
        private boolean RefreshData = false;
        /**
         * Search field selector read from the list fragment. It stays 0 when that fragment is
         * null.
         */
        private int Filter = 0;
        private int PageNo = 0;
        /**
         * True when code, not the user, dismisses the dialog; the dismiss listener uses it to tell
         * the two apart.
         */
        private AtomicBoolean systemDismissAtomicBoolean = new AtomicBoolean(false);

        public AsyncTask_LocationList(int PageNo) {
            this.PageNo = PageNo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            systemDismissAtomicBoolean.getAndSet(false);
            progressDialog = getProgressDialog();
            FormBody.Builder builder = new FormBody.Builder();
            // Sends an empty AuthToken when none is stored.
            builder.add("AuthToken", getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE).getString("sp_authtoken", ""));

            // Coordinates are sent only once a fix exists; otherwise the request goes out without
            // them.
            if (getLocationUtils != null && getLocationUtils.isLocationAvailable() == true) {
                builder.add("Latitude", "" + getLocationUtils.getLatitudeText());
                builder.add("Longitude", "" + getLocationUtils.getLongitudeText());
            }

            // Filter values 1 to 5 pick the form field for the search text. Any other value,
            // including the default 0, sends the text nowhere.
            if (!TextUtils.isEmpty(getSearchedText())) {
                if (fragmentNearestStoreList != null) {
                    Filter = fragmentNearestStoreList.getSearchFilter();
                }
                if (Filter == 1) {//LocationName
                    builder.add("LocationName", "" + getSearchedText());
                } else if (Filter == 2) {//OutletCode
                    builder.add("OutletCode", "" + getSearchedText());
                } else if (Filter == 3) {//Address
                    builder.add("Address", "" + getSearchedText());
                } else if (Filter == 4) {//PostalCode
                    builder.add("PostalCode", "" + getSearchedText());
                } else if (Filter == 5) {//SalesRep
                    builder.add("SalesRep", "" + getSearchedText());
                }
            }

            // Turns the previous page into the requested one, for example 0 into 1.
            PageNo = PageNo + 1;
            builder.add("PageNo", "" + PageNo);

            formBody = builder.build();
            // Starting page 1 empties the accumulated list first. If that request fails, the list
            // stays empty and loadMore does nothing.
            if (PageNo <= 1) {
                globalLocationListModel = new LocationListModel();
            }
        }

        private ProgressDialog getProgressDialog() {
            ProgressDialog _progressDialog = new ProgressDialog(NearestStoreActivity.this);
            _progressDialog.setMessage(NewFontUtils.getSpannableFont(getApplicationContext(), getString(R.string.webservice_loading), "roboto_regular.ttf"));
            _progressDialog.setIndeterminate(true);
            // The back key can dismiss the dialog, and the listener then cancels the request.
            _progressDialog.setCancelable(true);
            _progressDialog.setCanceledOnTouchOutside(false);
            _progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            _progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    MyBugfender.Log.d(TAG, "onDismiss StopLocationList isSystemDismiss : " + systemDismissAtomicBoolean.get());
                    // A user dismissal cancels the running request. Dismissals from onPostExecute
                    // or onDestroy set the flag first and skip this.
                    if (!systemDismissAtomicBoolean.get()) {
                        StopLocationList();
                    }
                }
            });
            _progressDialog.show();
            return _progressDialog;
        }


        @Override
        protected Object doInBackground(String... params) {
            CommonUtils commonUtils = new CommonUtils();
            // The base URI comes from the stored prefix index (0 by default) joined to the search
            // path.
            String url = Config.getURIV1(getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE).getInt("sp_prefix_index", 0), "location/search");
            String result = commonUtils.OKHTTP_PostConnection(url, formBody);

            // An empty reply, or a finishing activity, returns null; onPostExecute then shows the
            // server-down alert unless the activity is finishing.
            if (TextUtils.isEmpty(result) || isFinishing()) {
                return null;
            }

            try {
                // An auth rejection becomes a failed model carrying a message, which onPostExecute
                // passes to LogoutUtils.isTokenInvaild.
                if (WebConfig.NoPermission(result)) {
                    LocationListModel locationListModel = new LocationListModel();
                    locationListModel.setSuccess(false);
                    locationListModel.setMessage("Token not valid");
                    return locationListModel;
                } else {
                    // Parsing through JSONObject makes invalid JSON throw and return null. Its
                    // re-serialized text is what gets cached on success.
                    JSONObject jsonobject = new JSONObject(result);
                    jsonResponse = jsonobject.toString();
                    result = jsonobject.toString();
                    Object object = new Gson().fromJson(result, LocationListModel.class);
                    if (object == null || object instanceof LocationListModel == false) {
                        return null;
                    }

                    LocationListModel locationListModel1 = (LocationListModel) object;
                    // With no locations, load-more is hidden and the model is still returned.
                    // RefreshData stays false, so the fragments keep their current content.
                    if (locationListModel1.getLocations() == null) {
                        if (fragmentNearestStoreList != null) {
                            fragmentNearestStoreList.setLoadMoreVisible(false);
                        }
                    } else {
                        ArrayList<LocationModel> tmp = new ArrayList<LocationModel>();
                        tmp = (ArrayList<LocationModel>) locationListModel1.getLocations();
                        if (tmp == null) {
                            if (fragmentNearestStoreList != null) {
                                fragmentNearestStoreList.setLoadMoreVisible(false);
                            }
                        } else {
                            // On page 1, the response becomes the global model, and load-more
                            // shows only if it held stores.
                            if (PageNo <= 1) {
                                RefreshData = true;
                                globalLocationListModel = locationListModel1;
                                if (tmp.size() > 0) {
                                    if (fragmentNearestStoreList != null) {
                                        fragmentNearestStoreList.setLoadMoreVisible(true);
                                    }
                                } else if (fragmentNearestStoreList != null) {
                                    fragmentNearestStoreList.setLoadMoreVisible(false);
                                }
                            } else if (tmp.size() > 0) {
                                RefreshData = true;
                                if (fragmentNearestStoreList != null) {
                                    fragmentNearestStoreList.setLoadMoreVisible(true);
                                }
                                // If no global list exists, this page is dropped, although
                                // RefreshData is already true.
                                if (globalLocationListModel == null || globalLocationListModel.getLocations() == null) {
                                } else {
                                    globalLocationListModel.getLocations().addAll(globalLocationListModel.getLocations().size(), tmp);
                                }
                            } else {
                                if (fragmentNearestStoreList != null) {
                                    fragmentNearestStoreList.setLoadMoreVisible(false);
                                }
                            }
                        }
                    }

                    // Returns this page's model, not the global one. onPostExecute reads its
                    // success flag, its message and whether its list was empty.
                    return object;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            try {
                if (progressDialog != null) {
                    // The flag is set before dismiss(), so the dismiss listener does not cancel
                    // the task that is finishing.
                    systemDismissAtomicBoolean.getAndSet(true);
                    MyBugfender.Log.d(TAG, "onPostExecute isSystemDismiss : " + systemDismissAtomicBoolean.get());
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // The flag is true only if this method dismissed the dialog, and the results are
                // applied only then.
                if (!isFinishing() && systemDismissAtomicBoolean.get()) {

                    if (response != null) {
                        if (response instanceof LocationListModel) {
                            LocationListModel model = (LocationListModel) response;
                            if (model.getSuccess() == true) {
                                // Recorded so that loadMore asks for the next page.
                                globalPageNo = PageNo;

                                if (fragmentNearestStoreList != null && fragmentNearestStoreMap != null) {
                                    if (RefreshData == true && globalLocationListModel != null && globalLocationListModel.getLocations() != null) {
                                        // Recomputes distances for the whole accumulated list from
                                        // the current position. For example, 2500 meters becomes
                                        // 2.5 after /1000, "##.##" prints "2.5", and the stored
                                        // text is "2.5Km".
                                        for (int i = 0; i < globalLocationListModel.getLocations().size(); i++) {
                                            LocationModel locationModel = globalLocationListModel.getLocations().get(i);
                                            String distance = "0.0";
                                            try {
                                                if (getLocationUtils != null) {
                                                    locationModel.setDistanceMeters(GetLocationUtils.getDistanceInMeters(getLocationUtils.getLatitude(), getLocationUtils.getLongitude(), locationModel.getLatitude(), locationModel.getLongitude()));
                                                    distance = new DecimalFormat("##.##").format(locationModel.getDistanceMeters() / 1000.0F);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // With no location helper, or when the calculation
                                            // throws, the fallback text is "0.0Km".
                                            locationModel.setDistance(distance + "Km");
                                        }
                                        // Both fragments receive the full list, not just the new
                                        // page.
                                        fragmentNearestStoreMap.showMarker(globalLocationListModel.getLocations());
                                        fragmentNearestStoreList.ShowLocationList(globalLocationListModel.getLocations());
                                    }
                                }

                                // Overwritten on every success, so the cache holds only the most
                                // recent page's JSON.
                                if (!TextUtils.isEmpty(jsonResponse)) {
                                    getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE).edit().putString("sp_locationlist_response", jsonResponse).apply();
                                }

                                // Checks only this page, so an empty later page also shows the
                                // no-location alert.
                                if (model != null && model.getLocations() != null && model.getLocations().size() == 0) {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(NearestStoreActivity.this);
                                    myAlertDialog.setMyAlertDialog(0, null, getString(R.string.nearest_store_list_nolocation), true, getString(R.string.alert_OK), false, null, false, null, null);
                                    myAlertDialog.show();
                                }
                                MyBugfender.Log.d(TAG, "LocationList Parsing Successfully.");
                            } else {
                                // The server message is shown unless LogoutUtils handles it as an
                                // invalid token.
                                if (LogoutUtils.isTokenInvaild(NearestStoreActivity.this, model.getMessage()) == false) {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(NearestStoreActivity.this);
                                    myAlertDialog.setMyAlertDialog(0, null, "" + model.getMessage(), true, getString(R.string.alert_OK), false, null, false, null, null);
                                    myAlertDialog.show();
                                }
                            }
                        }
                    } else {
                        // A null response means no usable reply or a parse failure.
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                        MyAlertDialog myAlertDialog = new MyAlertDialog(NearestStoreActivity.this);
                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title), getString(R.string.server_down_message), true, getString(R.string.alert_OK), false, null, false, null, null);
                        myAlertDialog.show();
                    }
                }
            } catch (Exception e) {
                // Exceptions here are only printed; the field below is still cleared.
                e.printStackTrace();
            }
            // Clearing the field lets StartLocationList run again. A cancelled AsyncTask never
            // reaches onPostExecute, so StopLocationList clears it itself.
            asyncTask_LocationList = null;
        }

    }

    /**
     * Cancels with interruption and frees the slot at once, so a new request can start before the
     * old thread stops.
     */
    private synchronized void StopLocationList() {
        if (asyncTask_LocationList != null && asyncTask_LocationList.isCancelled() == false) {
            asyncTask_LocationList.cancel(true);
            asyncTask_LocationList = null;
        }
    }

    /**
     * The request reads this text at the moment it is built, so a change affects only the next
     * page request.
     */
    public String getSearchedText() {
        return searchedText;
    }

    public void setSearchedText(String searchedText) {
        this.searchedText = searchedText;
    }

    /**
     * May return null before location permission is granted.
     */
    public GetLocationUtils getLocationUtils() {
        return getLocationUtils;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (getLocationUtils != null) {
            getLocationUtils.onDestroy();
        }
        // Sets the flag before dismissing, so the dismiss listener does not act. StopLocationList
        // then cancels the task explicitly.
        if (asyncTask_LocationList != null && asyncTask_LocationList.progressDialog != null) {
            asyncTask_LocationList.systemDismissAtomicBoolean.getAndSet(true);
            asyncTask_LocationList.progressDialog.dismiss();
            asyncTask_LocationList.progressDialog = null;
        }
        StopLocationList();
    }
}
