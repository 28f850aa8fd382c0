/*
 * Inflates the promotions layout as a fragment and logs its creation steps. getFragmentActivity
 * caches the host activity on the first non-null lookup, and reloadData calls StartUserPromotion
 * only while that activity is available.
 */
package com.melretia.fragment.retailer;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melretia.activity.R;

public class FragmentRetailerPromotion extends Fragment implements View.OnClickListener {
    private Activity activity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyBugfender.Log.d("GifHeaderParser", "onCreate " + this.getClass().getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MyBugfender.Log.d("GifHeaderParser", "onCreateView " + this.getClass().getSimpleName());
        View view = inflater.inflate(R.layout.activity_promotions, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Sets the bundle as arguments only when it is non-null.
     */
    public static FragmentRetailerPromotion newInstance(Bundle bundle) {
        FragmentRetailerPromotion fragmentRetailerPromotion = new FragmentRetailerPromotion();
        if (bundle != null) {
            fragmentRetailerPromotion.setArguments(bundle);
        }
        return fragmentRetailerPromotion;
    }

    /**
     * Keeps the first non-null result of getActivity; while getActivity returns null, each call
     * tries again.
     */
    public Activity getFragmentActivity() {
        if (activity == null) {
            activity = getActivity();
            return activity;
        } else {
            return activity;
        }
    }

    /**
     * Public refresh entry point; it does nothing when no host activity can be found.
     */
    public void reloadData() {
        if (getFragmentActivity() != null) {
            StartUserPromotion();
        }
    }

    @Override
    public void onClick(View v) {

    }

    private void StartUserPromotion() {

    }
}
