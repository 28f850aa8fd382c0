/*
 * Shows a terms-and-conditions page inside a full-screen, untitled dialog, loaded into a MyWebView
 * that is given the layout's progress bar and container. onCreate reads the private preferences
 * and the stored login model. onCreateView builds the web view and picks which buttons to show.
 * onActivityCreated chooses the URL and opens it. The web view must exist before
 * onActivityCreated, onResume and onPause use it, so onCreateView has to run first.
 */
package com.melretia.fragment.retailer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.melretia.activity.R;
import com.melretia.config.OneTimeShowSettings;
import com.melretia.model.UserLoginModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.GsonParserUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyWebView;
import com.melretia.utility.OpenActivity;

public class DialogFragmentTermsAndConditions extends DialogFragment implements View.OnClickListener {

    private static final String TAG = DialogFragmentTermsAndConditions.class.getName();
    private SharedPreferences mSharedPreferences_Private=null;
    private ProgressBar loadingProgressBar=null;
    private LinearLayout llay_webview_container=null;
    private MyWebView mMyWebView=null;
    private UserLoginModel userLoginModel=null;

    public DialogFragmentTermsAndConditions() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // The dialog returned by super is discarded and a themed Dialog is built instead. The
        // no-title feature is requested before any content is set, as Android requires. Touches
        // outside the dialog do not cancel it.
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_MyAlertDialog);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences are read by LogoutUtils.isLogin in onCreateView to choose which buttons
        // are visible.
        mSharedPreferences_Private = getFragmentActivity().getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
        userLoginModel=GsonParserUtils.getUserLoginModel(getFragmentActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View controller = inflater.inflate(R.layout.fragment_terms_and_conditions, container,false);

        loadingProgressBar=(ProgressBar) controller.findViewById(R.id.loadingProgressBar);
        llay_webview_container=(LinearLayout) controller.findViewById(R.id.llay_webview_container);
        mMyWebView=new MyWebView(getFragmentActivity(),loadingProgressBar,llay_webview_container);
        mMyWebView.setProgressBarColor(getResources().getColor(R.color.progressbar_color));

        Button btn_agree = (Button) controller.findViewById(R.id.btn_agree);
        btn_agree.setOnClickListener(this);
        Button btn_noagree = (Button) controller.findViewById(R.id.btn_noagree);
        btn_noagree.setOnClickListener(this);
        Button btn_close = (Button) controller.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);
        // When isLogin reports true, only Close is shown, so the page is read-only. Otherwise
        // Agree and Disagree are shown, and the user must pick one.
        if(LogoutUtils.isLogin(mSharedPreferences_Private)){
            btn_agree.setVisibility(View.GONE);
            btn_noagree.setVisibility(View.GONE);
            btn_close.setVisibility(View.VISIBLE);
        }else{
            btn_agree.setVisibility(View.VISIBLE);
            btn_noagree.setVisibility(View.VISIBLE);
            btn_close.setVisibility(View.GONE);
        }
        return controller;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        MyBugfender.Log.d(TAG, "onActivityCreated "+getClass().getSimpleName());

        // This widens the window to fill the screen once the dialog's content exists. The theme
        // alone does not do this.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if(getFragmentActivity()!=null) {
            // The resource link is the default. A non-empty URL in the login model overrides it.
            // For example, a null model or an empty model URL keeps the resource link. If both are
            // empty, no page is opened.
            String mTermsAndConditionsUrl=getString(R.string.terms_and_conditions_page_link);
            if(userLoginModel!=null && !TextUtils.isEmpty(userLoginModel.getTermsAndConditionsUrl())){
                mTermsAndConditionsUrl=userLoginModel.getTermsAndConditionsUrl();
            }
            if(!TextUtils.isEmpty(mTermsAndConditionsUrl)) {
                mMyWebView.OpenPage(true,mTermsAndConditionsUrl,true,null);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MyBugfender.Log.d(TAG, "onViewCreated "+getClass().getSimpleName());
    }

    private Activity activity=null;
    /**
     * This caches the host activity, which onAttach also sets. If getActivity returns null here,
     * the cache stays null, and the next call tries again.
     */
    public Activity getFragmentActivity() {
        if(activity==null) {
            this.activity = getActivity();
            return activity;
        }
        return activity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity=activity;
        MyBugfender.Log.d(TAG, "onAttach "+getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MyBugfender.Log.d(TAG, "onResume "+getClass().getSimpleName());
        // The web view is told to resume and pause together with the fragment. This relies on
        // onCreateView having created mMyWebView.
        mMyWebView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MyBugfender.Log.d(TAG, "onPause "+getClass().getSimpleName());
        mMyWebView.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MyBugfender.Log.d(TAG, "onDetach "+getClass().getSimpleName());
    }

    @Override
    public void onClick(View v) {
        CommonUtils.hideSoftKeyboard(v);
        // Agree first stores the one-time setting through OneTimeShowSettings, with
        // createSharedPref called before the setter. It then closes the dialog and opens the login
        // screen.
        if (v.getId() == R.id.btn_agree) {
            OneTimeShowSettings.createSharedPref(getFragmentActivity());
            OneTimeShowSettings.setDataChargesScreen(false);

            dismiss();
            OpenActivity.goToLogin(getFragmentActivity(),false);
        } else if(v.getId()==R.id.btn_noagree) {

            // Disagree closes the dialog and also finishes the host activity, when there is one.
            dismiss();
            if(getFragmentActivity()!=null)
                getFragmentActivity().finish();
        }else if(v.getId()==R.id.btn_close){
            // Close only dismisses the dialog. This button is visible only in the logged-in case.
            dismiss();
        }
    }


}
