/*
 * Shows a help page in a MyWebView hosted by this fragment. onCreate reads the stored login model.
 * onCreateView builds a new MyWebView bound to the layout's progress bar and web container.
 * onActivityCreated pushes the help container below the status and action bars, then opens the
 * page. The address is the login model's help link when that is non-empty, otherwise a string
 * resource; an address containing .pdf is wrapped in an embedded document viewer address.
 * onResume, onPause and onDestroy forward to the web view, so they rely on onCreateView having
 * created it first.
 */
package com.melretia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.melretia.activity.R;
import com.melretia.model.UserLoginModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.GsonParserUtils;
import com.melretia.utility.MyWebView;

public class FragmentHelp extends Fragment
{
    private static final String TAG = FragmentHelp.class.getName();

    private SharedPreferences mSharedPreferences_Private = null;
    /**
     * Status bar height in pixels, set in onActivityCreated and read later by the layout listener
     * when it builds the top margin.
     */
    private int StatusBarHeight = 0;

    private ProgressBar loadingProgressBar = null;
    private LinearLayout llay_help_container = null;
    private LinearLayout llay_webview_container = null;
    private MyWebView mMyWebView = null;

    /**
     * Login data loaded once in onCreate. When it is null or has an empty help link, the help link
     * string resource is used instead.
     */
    private UserLoginModel userLoginModel = null;

    /**
     * Arguments are attached only when non-null, so passing null leaves getArguments() returning
     * null.
     */
    public static FragmentHelp newInstance(Bundle args)
    {
        FragmentHelp myContainerFragment = new FragmentHelp();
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

        //Create SharedPreferences instance for private use
        mSharedPreferences_Private = getFragmentActivity().getSharedPreferences("CocoColaSharedpreferences",Context.MODE_PRIVATE);

        userLoginModel = GsonParserUtils.getUserLoginModel(getFragmentActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        MyBugfender.Log.d(TAG, "onCreateView "+getClass().getSimpleName());

        View rootView = inflater.inflate(R.layout.fragment_help, container, false);

        //Component Initialization
        loadingProgressBar = (ProgressBar)rootView.findViewById(R.id.loadingProgressBar);
        llay_help_container = (LinearLayout)rootView.findViewById(R.id.llay_help_container);
        llay_webview_container = (LinearLayout)rootView.findViewById(R.id.llay_webview_container);

        // The view can be rebuilt while this fragment instance survives, and onDestroyView does
        // not release the web view. Any earlier MyWebView is therefore destroyed before the field
        // is overwritten with one bound to the new layout.
        if(mMyWebView != null)
        {
            mMyWebView.onDestroy();
        }
        mMyWebView = new MyWebView(getFragmentActivity(),loadingProgressBar,llay_webview_container);
        mMyWebView.setProgressBarColor(getResources().getColor(R.color.progressbar_color));

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        MyBugfender.Log.d(TAG, "onActivityCreated "+getClass().getSimpleName());

        // getFragmentActivity gives the activity cached in onAttach, or getActivity() if nothing
        // is cached; when both are null no margin is applied and no page is opened.
        if(getFragmentActivity() != null)
        {
            StatusBarHeight = CommonUtils.getStatusBarHeight(getFragmentActivity());

            //To apply margins after llay_help_container size is determined
            llay_help_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // The listener removes itself on its first call so the margin is set only
                    // once; if it stayed, every later layout pass would reset the margin and
                    // request yet another layout.
                    llay_help_container.getViewTreeObserver().removeOnGlobalLayoutListener( this );

                    ViewGroup.MarginLayoutParams mViewGroup_MarginLayoutParams = (ViewGroup.MarginLayoutParams)llay_help_container.getLayoutParams();
                    // Top margin is status bar height plus action bar height, e.g. 24 + 56 = 80
                    // px, which places the container just below both bars; the other three margins
                    // are set to 0.
                    mViewGroup_MarginLayoutParams.setMargins(0, StatusBarHeight+CommonUtils.getActionBarHeight(getFragmentActivity()), 0, 0);
                    llay_help_container.setLayoutParams(mViewGroup_MarginLayoutParams);
                    llay_help_container.requestLayout();
                }
            });

            // The resource link is the default. A non-empty help link from the login model
            // replaces it.
            String URL = getString(R.string.help_page_link);
            if((userLoginModel != null) && (!TextUtils.isEmpty(userLoginModel.getHelpLinkUrl())))
            {
                URL = userLoginModel.getHelpLinkUrl();
            }

            // If both sources are empty, nothing is loaded and the web view stays blank.
            if(!TextUtils.isEmpty(URL))
            {
                // This matches ".pdf" anywhere in the URL, not only at the end. The URL is
                // encoded before it is appended to the viewer address.
                if(URL.contains(".pdf"))
                {
                    mMyWebView.OpenPage(true,"https://docs.google.com/gview?embedded=true&url="+android.net.Uri.encode(URL),true,null);
                }
                else
                {
                    mMyWebView.OpenPage(true,URL,true,null);
                }
            }
        }
    }

    private Activity activity = null;
    /**
     * Returns the activity stored by onAttach, or getActivity() on first use when nothing is
     * stored yet. Once a non-null value is held it is kept and returned for the life of this
     * instance.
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
        // Cached here so that getFragmentActivity can return the activity during onCreate and the
        // later callbacks.
        this.activity = activity;
        MyBugfender.Log.d(TAG, "onAttach "+getClass().getSimpleName());
    }

    @Override
    public void onResume()
    {
        super.onResume();

        MyBugfender.Log.d(TAG, "onResume "+getClass().getSimpleName());

        //Resume WebView
        mMyWebView.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        MyBugfender.Log.d(TAG, "onPause "+getClass().getSimpleName());

        //Pause WebView
        mMyWebView.onPause();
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

    /**
     * Releases the web view built in onCreateView. This happens only when the fragment itself is
     * destroyed, not when just its view is.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        MyBugfender.Log.d(TAG, "onDestroy "+getClass().getSimpleName());

        //On WebView Destroy
        mMyWebView.onDestroy();
    }
}
