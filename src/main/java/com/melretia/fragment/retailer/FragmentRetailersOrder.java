/*
 * Shows a two-page tabbed screen with an all-products page and a previous-orders page in a
 * ViewPager linked to a TabLayout. Both child fragments are created in onCreate, and this fragment
 * registers as the cart-count listener of the all-products page. The adapter re-captures the
 * fragments the pager actually shows, so callbacks reach the live pages. Selecting a tab shows the
 * add-to-cart bar only on page 0 and tells the chosen page it became active. onActivityCreated
 * pushes the root layout below the status and action bars, then calls reloadData, which publishes
 * this instance statically and selects the first tab.
 */
package com.melretia.fragment.retailer;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melretia.activity.R;
import com.melretia.utility.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentRetailersOrder extends Fragment implements FragmentRetailersAllProduct.CartUpdate {

    private static final String TAG = FragmentRetailersOrder.class.getName();
    /**
     * Filled in onActivityCreated and forced to 0 below API 19 before it is added to the top
     * margin.
     */
    private int StatusBarHeight = 0;
    private RelativeLayout rlay_orderroot = null;
    private Activity activity = null;
    /**
     * Set by reloadData and cleared in onDestroy only while it still points to this instance, so a
     * newer instance's reference is not wiped.
     */
    public static FragmentRetailersOrder fragmentRetailersOrder;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * These start as the instances made in onCreate, but instantiateItem replaces them with the
     * fragments the pager actually holds.
     */
    private FragmentRetailersAllProduct fragmentRetailersAllProduct;
    private FragmentRetailersPreviousProduct fragmentRetailersPreviousProduct;
    private LinearLayout llayaddtocart;
    private TextView txtTotalProductsInCart;


    /**
     * Arguments are attached only when a bundle is given; a null bundle leaves the fragment
     * without arguments.
     */
    public static FragmentRetailersOrder newInstance(Bundle bArgs) {
        FragmentRetailersOrder fragmentRetailersOrder = new FragmentRetailersOrder();
        if (bArgs != null) {
            fragmentRetailersOrder.setArguments(bArgs);
        }
        return fragmentRetailersOrder;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Creating the pages here, before any view exists, lets setupViewPager add them and lets
        // cart counts reach this fragment before the pager instantiates anything.
        fragmentRetailersAllProduct = FragmentRetailersAllProduct.newInstance(null);
        fragmentRetailersAllProduct.setCartUpdate(this);
        fragmentRetailersPreviousProduct = FragmentRetailersPreviousProduct.newInstance(null);
    }

    @Override
    public void onCartItemCount(String itemCount) {
        // Counts that arrive before onCreateView has found the text view, and null counts, are
        // dropped; the string is shown as given.
        if (txtTotalProductsInCart != null && itemCount != null) {
            txtTotalProductsInCart.setText(itemCount);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_retailers_order, container, false);
        initializeViews(view);
        return view;
    }

    private void initializeViews(View view) {

        //empty white space for statusbar and actionbar
        rlay_orderroot = (RelativeLayout) view.findViewById(R.id.rlay_orderroot);

        txtTotalProductsInCart = (TextView) view.findViewById(R.id.txtTotalProductsInCart);
        llayaddtocart = (LinearLayout) view.findViewById(R.id.llayaddtocart);

        //manage tabs and viewpager
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // With only two pages, a limit of 2 keeps both pages alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        // The adapter must be set before setupWithViewPager, because the TabLayout builds its tabs
        // from the adapter's titles, and setupTabIcons then needs tabs 0 and 1 to exist.
        setupViewPager(viewPager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // clearMyFocus is called on the all-products page on every tab event, before any
                // page-specific work.
                if (fragmentRetailersAllProduct != null) {
                    fragmentRetailersAllProduct.clearMyFocus();
                }
                if (tab != null) {
                    // Position 0 shows the cart bar and notifies the all-products page; position 1
                    // hides the bar and makes the previous-orders page load. INVISIBLE keeps the
                    // bar's space in the layout.
                    if (tab.getPosition() == 0) {
                        llayaddtocart.setVisibility(View.VISIBLE);
                        if (fragmentRetailersAllProduct != null) {
                            fragmentRetailersAllProduct.onTabSelected();
                        }
                    } else if (tab.getPosition() == 1) {
                        llayaddtocart.setVisibility(View.INVISIBLE);
                        if (fragmentRetailersPreviousProduct != null) {
                            fragmentRetailersPreviousProduct.onTabSelected();
                        }
                    } else {
                        llayaddtocart.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (fragmentRetailersAllProduct != null) {
                    fragmentRetailersAllProduct.clearMyFocus();
                }

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting repeats the selection work, so tapping the current tab refreshes
                // that page again.
                if (fragmentRetailersAllProduct != null) {
                    fragmentRetailersAllProduct.clearMyFocus();
                }
                if (tab != null) {
                    if (tab.getPosition() == 0) {
                        llayaddtocart.setVisibility(View.VISIBLE);
                        if (fragmentRetailersAllProduct != null) {
                            fragmentRetailersAllProduct.onTabSelected();
                        }
                    } else if (tab.getPosition() == 1) {
                        llayaddtocart.setVisibility(View.INVISIBLE);
                        if (fragmentRetailersPreviousProduct != null) {
                            fragmentRetailersPreviousProduct.onTabSelected();
                        }
                    } else {
                        llayaddtocart.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        llayaddtocart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart bar forwards to the all-products page, which handles navigation to the
                // cart.
                if (fragmentRetailersAllProduct != null) {
                    fragmentRetailersAllProduct.clearMyFocus();
                    fragmentRetailersAllProduct.goToCart();
                }
            }
        });

    }

    /**
     * Does nothing until tabs exist. Otherwise it selects tab 0 and sets the bar's visibility from
     * the resulting selected position.
     */
    private void setFirstTab(){
        if (tabLayout!= null && tabLayout.getTabCount() > 0) {
            tabLayout.getTabAt(0).select();
            if (tabLayout.getSelectedTabPosition() == 0) {
                llayaddtocart.setVisibility(View.VISIBLE);
            } else {
                llayaddtocart.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * goToCart runs even when the tabs do not exist yet, as long as the all-products page is set.
     */
    public void setAddAllToCart() {
        if (tabLayout!= null && tabLayout.getTabCount() > 0) {
            tabLayout.getTabAt(0).select();
        }
        if (fragmentRetailersAllProduct!=null){
            fragmentRetailersAllProduct.goToCart();
        }
    }

    private void setupTabIcons() {
        // Each custom view is inflated without a parent because the TabLayout attaches it.
        // getTabAt returns null if fewer than two tabs exist.
        LayoutInflater inflater = LayoutInflater.from(getFragmentActivity());
        View view = inflater.inflate(R.layout.tab_custom_order, null);
        TextView textView = (TextView) view.findViewById(R.id.tab);
        textView.setText(getString(R.string.retailer_order_all_products_tab));
        tabLayout.getTabAt(0).setCustomView(view);

        view = inflater.inflate(R.layout.tab_custom_order, null);
        textView = (TextView) view.findViewById(R.id.tab);
        textView.setText(getString(R.string.retailer_order_previous_order_tab));
        tabLayout.getTabAt(1).setCustomView(view);
    }

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager makes the pages owned by this fragment. The order of
        // addFragment fixes positions 0 and 1, which the tab listener relies on.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(fragmentRetailersAllProduct, getString(R.string.retailer_order_all_products_tab));
        adapter.addFragment(fragmentRetailersPreviousProduct, getString(R.string.retailer_order_previous_order_tab));
        viewPager.setAdapter(adapter);
    }

    private class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Parallel lists: the same index gives a page and its title, and addFragment keeps them
         * the same length.
         */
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
            // FragmentPagerAdapter reuses a fragment already added to the manager for this
            // position and only otherwise calls getItem. Reassigning the fields here points the
            // outer references and the cart listener at the page actually displayed.
            Object item = super.instantiateItem(container, position);
            if (item instanceof FragmentRetailersAllProduct) {
                fragmentRetailersAllProduct = (FragmentRetailersAllProduct) item;
                fragmentRetailersAllProduct.setCartUpdate(FragmentRetailersOrder.this);
            } else if (item instanceof FragmentRetailersPreviousProduct) {
                fragmentRetailersPreviousProduct = (FragmentRetailersPreviousProduct) item;
            }
            return item;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyBugfender.Log.d(TAG, "onActivityCreated " + getClass().getSimpleName());

        if (getFragmentActivity() != null) {

            StatusBarHeight = CommonUtils.getStatusBarHeight(getFragmentActivity());
            // The listener removes itself on its first callback, so the margin is set once, after
            // layout, when the layout params are available.
            rlay_orderroot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    rlay_orderroot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) rlay_orderroot.getLayoutParams();
                    // Example: a status bar of 24 and an action bar of 56 give a top margin of 80.
                    // Below API 19 the margin is only the action bar height.
                    if (Build.VERSION.SDK_INT < 19) {
                        StatusBarHeight = 0;
                    }
                    mlp.setMargins(0, StatusBarHeight + CommonUtils.getActionBarHeight(getFragmentActivity()), 0, 0);
                    rlay_orderroot.setLayoutParams(mlp);
                    rlay_orderroot.requestLayout();
                }
            });

            // reloadData is called only when an activity is available, matching its own check.
            reloadData();
        }
    }

    public void reloadData() {
        if (getFragmentActivity() != null) {
            fragmentRetailersOrder = this;
            setFirstTab();
        }
    }

    /**
     * Caches the first non-null activity. It returns null while detached if nothing was cached,
     * and onAttach overwrites the cache.
     */
    public Activity getFragmentActivity() {

        if (activity == null) {
            activity = getActivity();
            return activity;
        } else {
            return activity;
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        MyBugfender.Log.d(TAG, "onAttach " + getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        if (fragmentRetailersOrder == this) {
            fragmentRetailersOrder = null;
        }
        super.onDestroy();
    }

}
