/*
 * Lists nearby store locations for NearestStoreActivity, with a search box, five filter tabs and a
 * load-more button. The fragment fetches no data itself. Submitting a query, clearing it,
 * switching filter while search text is set, and tapping load more all call into the host activity
 * through setSearchedText, StartLocationList and loadMore. Results come back through
 * ShowLocationList and setLoadMoreVisible, both of which move their work onto the UI thread. The
 * chosen filter is kept as a number from 1 to 5 and exposed through getSearchFilter. The host must
 * be a NearestStoreActivity, because it is cast to that type wherever it is called.
 */
package com.melretia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melretia.activity.NearestStoreActivity;
import com.melretia.activity.R;
import com.melretia.model.LocationModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.recyclerview.DividerItemDecoration;
import com.melretia.utility.recyclerview.PreCachingLinearLayoutManager;
import com.melretia.viewgenerator.NearestStore_RV;

import java.util.ArrayList;
import java.util.List;

public class FragmentNearestStoreList extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, View.OnClickListener
{
    private static final String TAG = FragmentNearestStoreList.class.getName();

    private SharedPreferences mSharedPreferences_Private = null;

    private SearchView searchView = null;
    private TextView txt_searchfilter_customer = null;
    private TextView txt_searchfilter_outletcode = null;
    private TextView txt_searchfilter_address = null;
    private TextView txt_searchfilter_postalcode = null;
    private TextView txt_searchfilter_salesrep = null;

    private RecyclerView recyclerView = null;
    private PreCachingLinearLayoutManager preCachingLinearLayoutManager = null;
    private RecyclerViewAdapter recyclerViewAdapter = null;

    private TextView txt_loadmore = null;

    /**
     * 0 until a tab is chosen, then 1 customer, 2 outlet code, 3 address, 4 postal code or 5 sales
     * rep, as set in selectSearchFilter.
     */
    private int SearchFilter = 0;
    /**
     * The filter that was in effect for the last search that ran. selectSearchFilter compares
     * against it to decide whether a tab change must restart the list.
     */
    private int PreviousSearchFilter = 0;

    public static FragmentNearestStoreList newInstance(Bundle args)
    {
        FragmentNearestStoreList myContainerFragment = new FragmentNearestStoreList();
        if(args != null)
        {
            myContainerFragment.setArguments(args);
        }

        return myContainerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MyBugfender.Log.d(TAG, "onCreate "+getClass().getSimpleName());

        mSharedPreferences_Private = getFragmentActivity().getSharedPreferences("CocoColaSharedpreferences",Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        MyBugfender.Log.d(TAG, "onCreateView "+getClass().getSimpleName());

        View rootView = inflater.inflate(R.layout.fragment_neareststore_list, container, false);

        //Component Initialization
        txt_searchfilter_customer = (TextView)rootView.findViewById(R.id.txt_searchfilter_customer);
        txt_searchfilter_customer.setOnClickListener(this);
        txt_searchfilter_outletcode = (TextView)rootView.findViewById(R.id.txt_searchfilter_outletcode);
        txt_searchfilter_outletcode.setOnClickListener(this);
        txt_searchfilter_address = (TextView)rootView.findViewById(R.id.txt_searchfilter_address);
        txt_searchfilter_address.setOnClickListener(this);
        txt_searchfilter_postalcode = (TextView)rootView.findViewById(R.id.txt_searchfilter_postalcode);
        txt_searchfilter_postalcode.setOnClickListener(this);
        txt_searchfilter_salesrep = (TextView)rootView.findViewById(R.id.txt_searchfilter_salesrep);
        txt_searchfilter_salesrep.setOnClickListener(this);

        searchView = (SearchView)rootView.findViewById(R.id.searchView);
        // Keeps the search box from taking focus as the layout appears. onResume also clears its
        // focus.
        searchView.setFocusable(false);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        //To change text font and click listener of close button of SearchView
        final EditText search_src_text = (EditText)searchView.findViewById(R.id.search_src_text);
        // search_src_text and search_close_btn are the SearchView's own inner query field and
        // close button. Either lookup can return null, so both are checked before use.
        View mSearchCloseButton = searchView.findViewById(R.id.search_close_btn);
        if(mSearchCloseButton != null)
        {
            // This handler replaces the close button's built-in one, so onClose below is never
            // reached from this button. It hides the keyboard, resets the font and empties the
            // text. Emptying the text fires onQueryTextChange with "", which clears the activity's
            // search text and restarts the list from 0.
            mSearchCloseButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    //To hide soft keyboard
                    CommonUtils.hideSoftKeyboard(v);

                    //To Clear Text
                    if(search_src_text != null)
                    {
                        search_src_text.setTypeface(ResourcesCompat.getFont(getFragmentActivity(), R.font.roboto_regular));
                        search_src_text.setText("");
                    }

                    //To Clear Focus
                    if(searchView != null)
                        searchView.clearFocus();

                    MyBugfender.Log.d(TAG,"SearchView onClose Click");
                }
            });
        }

        txt_loadmore = (TextView)rootView.findViewById(R.id.txt_loadmore);
        txt_loadmore.setOnClickListener(this);

        recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new DividerItemDecoration(getFragmentActivity(), 1));

        preCachingLinearLayoutManager = new PreCachingLinearLayoutManager(getFragmentActivity());
        preCachingLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        //Extra layout space so rows are laid out ahead of scrolling
        preCachingLinearLayoutManager.setExtraLayoutSpace(2 * getResources().getDisplayMetrics().heightPixels);
        recyclerView.setLayoutManager(preCachingLinearLayoutManager);
        //how much not visible views to keep in memory
        recyclerView.setItemViewCacheSize(70);

        // The adapter constructor calls getFragmentActivity(), so it is built here, after onAttach
        // has cached the activity.
        recyclerViewAdapter = new RecyclerViewAdapter();
        recyclerView.setAdapter(recyclerViewAdapter);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        MyBugfender.Log.d(TAG, "onActivityCreated "+getClass().getSimpleName());

        // The customer tab is selected by default, making SearchFilter 1. PreviousSearchFilter is
        // still 0, so if the activity already holds search text, the list restarts at once under
        // the customer filter.
        if(getFragmentActivity() != null)
        {
            //By default, customer search filter selection
            selectSearchFilter(R.id.txt_searchfilter_customer);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        MyBugfender.Log.d(TAG, "onViewCreated "+getClass().getSimpleName());
    }

    private Activity activity = null;
    /**
     * Returns the activity stored by onAttach, or getActivity() on first use when nothing is
     * stored yet. A non-null value is kept for the life of this instance and is used by the
     * adapter, the callbacks and the UI-thread helpers.
     */
    public Activity getFragmentActivity()
    {
        if(activity == null)
        {
            activity = getActivity();
            return activity;
        }
        else
        {
            return activity;
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = activity;
        MyBugfender.Log.d(TAG, "onAttach "+getClass().getSimpleName());
    }

    @Override
    public void onResume()
    {
        super.onResume();

        MyBugfender.Log.d(TAG, "onResume "+getClass().getSimpleName());

        // Clears focus so that returning to the screen does not put the cursor back in the search
        // box.
        if(searchView != null)
            searchView.clearFocus();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        MyBugfender.Log.d(TAG, "onPause "+getClass().getSimpleName());
    }

    @Override
    public void onStart()
    {
        super.onStart();

        MyBugfender.Log.d(TAG, "onStart "+getClass().getSimpleName());
    }

    @Override
    public void onStop()
    {
        super.onStop();

        MyBugfender.Log.d(TAG, "onStop "+getClass().getSimpleName());
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        MyBugfender.Log.d(TAG, "onDetach "+getClass().getSimpleName());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);

        MyBugfender.Log.d(TAG, "onViewStateRestored "+getClass().getSimpleName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        MyBugfender.Log.d(TAG, "onSaveInstanceState "+getClass().getSimpleName());
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        MyBugfender.Log.d(TAG, "onDestroyView "+getClass().getSimpleName());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        MyBugfender.Log.d(TAG, "onDestroy "+getClass().getSimpleName());
    }

    /**
     * An empty submission is only logged. A non-empty query clears focus, records the current
     * filter as the searched one, gives the text to the activity and restarts its list from 0. Any
     * exception, such as a ClassCastException when the host is another activity type, is printed
     * and swallowed. Returning true tells SearchView the submit is handled.
     */
    @Override
    public boolean onQueryTextSubmit(String newText)
    {
        try
        {
            if (!TextUtils.isEmpty(newText))
            {
                //To Clear SearchView Focus
                if(searchView != null)
                    searchView.clearFocus();

                MyBugfender.Log.d(TAG, "onQueryTextSubmit = " + newText);

                //Search LocationModel List
                if (getFragmentActivity() != null)
                {
                    // Recording the filter here stops selectSearchFilter from running the same
                    // search again when the tab that is already active is tapped.
                    PreviousSearchFilter = SearchFilter;
                    ((NearestStoreActivity) getFragmentActivity()).setSearchedText(newText);
                    ((NearestStoreActivity) getFragmentActivity()).StartLocationList(0);
                }
            }
            else
            {
                MyBugfender.Log.d(TAG, "onQueryTextSubmit Clear data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Typing alone never searches. Only when the field becomes empty, whether by hand or through
     * the close button, is the search text reset to "" and the list restarted from 0.
     */
    @Override
    public boolean onQueryTextChange(String newText)
    {
        if (!TextUtils.isEmpty(newText))
        {
            MyBugfender.Log.d(TAG, "onQueryTextChange = " + newText);
        }
        else
        {
            //To Clear SearchView Focus
            if(searchView != null)
                searchView.clearFocus();

            MyBugfender.Log.d(TAG, "onQueryTextChange Clear data");

            if (getFragmentActivity() != null)
            {
                ((NearestStoreActivity) getFragmentActivity()).setSearchedText("");
                ((NearestStoreActivity) getFragmentActivity()).StartLocationList(0);
            }
        }

        return true;
    }

    /**
     * Returning false lets SearchView carry out its default close behaviour.
     */
    @Override
    public boolean onClose()
    {
        MyBugfender.Log.d(TAG, "SearchView onClose");

        return false;
    }

    /**
     * Adapter with a single view type. Creating and binding holders is handed to NearestStore_RV,
     * which is also given this fragment and this adapter.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private LayoutInflater layoutinflater = null;
        /**
         * Starts empty, so getItemCount is 0 until the first ShowLocationList.
         */
        private List<LocationModel> arraylist_feed = new ArrayList<>();

        private NearestStore_RV mNearestStore_RV = null;

        public RecyclerViewAdapter()
        {
            layoutinflater = LayoutInflater.from(getFragmentActivity());

            mNearestStore_RV = new NearestStore_RV(getFragmentActivity(),layoutinflater,FragmentNearestStoreList.this,RecyclerViewAdapter.this);
        }

        /**
         * Stores the given list reference as is. Callers must follow with notifyDataSetChanged, as
         * ShowLocationList does. A null list counts as 0 items.
         */
        public void setData(List<LocationModel> arraylist_feed)
        {
            this.arraylist_feed = arraylist_feed;
        }

        @Override
        public int getItemCount()
        {
            return (arraylist_feed == null) ?  0 : arraylist_feed.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return mNearestStore_RV.getHolderInstance(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            getItemViewType(position);

            LocationModel locationModel = (LocationModel)getItem(position);
            if(locationModel != null)
            {
                mNearestStore_RV.onBindViewHolder(holder,position,locationModel);
            }
        }

        /**
         * Returns the element only when it is a LocationModel, otherwise null, and
         * onBindViewHolder then skips binding that row. A position outside the list throws
         * IndexOutOfBoundsException.
         */
        public synchronized Object getItem(int position)
        {
            //To get current element
            Object object = arraylist_feed.get(position);
            if(object instanceof LocationModel)
                return object;
            else
                return null;
        }

        @Override
        public synchronized int getItemViewType(int position)
        {
            return 0;
        }
    }

    /**
     * Null until onCreateView has run.
     */
    public RecyclerViewAdapter getRecyclerViewAdapter()
    {
        return recyclerViewAdapter;
    }

    /**
     * All five filter tabs and the load-more button share this listener. Any id other than load
     * more goes to selectSearchFilter, which ignores ids it does not know.
     */
    @Override
    public void onClick(View view)
    {
        //To Hide SoftKeyboard
        CommonUtils.hideSoftKeyboard(view);

        if(view.getId() == R.id.txt_loadmore)
        {
            if(getFragmentActivity() != null)
                ((NearestStoreActivity) getFragmentActivity()).loadMore();
        }
        else
        {
            selectSearchFilter(view.getId());
        }
    }

    /**
     * Sets all five tabs to a transparent background with primary-colour text, so that
     * selectSearchFilter can then highlight exactly one.
     */
    private void clearSearchFilter()
    {
        txt_searchfilter_customer.setBackgroundColor(Color.TRANSPARENT);
        txt_searchfilter_customer.setTextColor(getResources().getColor(R.color.colorPrimary));

        txt_searchfilter_outletcode.setBackgroundColor(Color.TRANSPARENT);
        txt_searchfilter_outletcode.setTextColor(getResources().getColor(R.color.colorPrimary));

        txt_searchfilter_address.setBackgroundColor(Color.TRANSPARENT);
        txt_searchfilter_address.setTextColor(getResources().getColor(R.color.colorPrimary));

        txt_searchfilter_postalcode.setBackgroundColor(Color.TRANSPARENT);
        txt_searchfilter_postalcode.setTextColor(getResources().getColor(R.color.colorPrimary));

        txt_searchfilter_salesrep.setBackgroundColor(Color.TRANSPARENT);
        txt_searchfilter_salesrep.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Highlights the tab with the given id by swapping its colours and sets SearchFilter to that
     * tab's number. An unknown id leaves every tab cleared and SearchFilter unchanged.
     */
    private void selectSearchFilter(int id)
    {
        clearSearchFilter();

        if(id == R.id.txt_searchfilter_customer)
        {
            txt_searchfilter_customer.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            txt_searchfilter_customer.setTextColor(getResources().getColor(R.color.white));

            SearchFilter = 1;
        }
        else if(id == R.id.txt_searchfilter_outletcode)
        {
            txt_searchfilter_outletcode.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            txt_searchfilter_outletcode.setTextColor(getResources().getColor(R.color.white));

            SearchFilter = 2;
        }
        else if(id == R.id.txt_searchfilter_address)
        {
            txt_searchfilter_address.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            txt_searchfilter_address.setTextColor(getResources().getColor(R.color.white));

            SearchFilter = 3;
        }
        else if(id == R.id.txt_searchfilter_postalcode)
        {
            txt_searchfilter_postalcode.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            txt_searchfilter_postalcode.setTextColor(getResources().getColor(R.color.white));

            SearchFilter = 4;
        }
        else if(id == R.id.txt_searchfilter_salesrep)
        {
            txt_searchfilter_salesrep.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            txt_searchfilter_salesrep.setTextColor(getResources().getColor(R.color.white));

            SearchFilter = 5;
        }

        // The list restarts only when the activity holds non-empty search text and the filter
        // differs from the last one searched. Example: "abc" searched under customer sets
        // PreviousSearchFilter to 1. Tapping address makes SearchFilter 3; since 3 ≠ 1 the list
        // restarts from 0 and PreviousSearchFilter becomes 3. Tapping address again then does
        // nothing.
        if((getFragmentActivity() != null) && (!TextUtils.isEmpty(((NearestStoreActivity) getFragmentActivity()).getSearchedText())) && (PreviousSearchFilter != SearchFilter))
        {
            PreviousSearchFilter = SearchFilter;
            ((NearestStoreActivity) getFragmentActivity()).StartLocationList(0);
        }
    }

    /**
     * The current filter number: 0 before any tab is chosen, otherwise 1 to 5 as listed at
     * SearchFilter.
     */
    public int getSearchFilter()
    {
        return SearchFilter;
    }

    //synchronized: Marks a block or method as synchronized so that only one thread can access it at a time and that its changes are always visible to other threads
    public synchronized void ShowLocationList(final List<LocationModel> locations)
    {
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so results can arrive from a background thread. A null list is ignored and
        // leaves the current rows on screen. Nothing is updated once the activity is finishing.
        getFragmentActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if((locations != null) && (recyclerViewAdapter != null) && (!getFragmentActivity().isFinishing()))
                {
                    //To Set Data
                    recyclerViewAdapter.setData(locations);
                    //To Refresh UI
                    recyclerViewAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Can be called from any thread; the change is applied on the UI thread.
     */
    public void setLoadMoreVisible(final boolean visible)
    {
        getFragmentActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Skipped while the activity is finishing or before the view exists. Hiding uses
                // GONE so that the button frees its space below the list.
                if ((!getFragmentActivity().isFinishing()) && (txt_loadmore != null))
                {
                    if(visible)
                        txt_loadmore.setVisibility(View.VISIBLE);
                    else
                        txt_loadmore.setVisibility(View.GONE);
                }
            }
        });
    }
}
