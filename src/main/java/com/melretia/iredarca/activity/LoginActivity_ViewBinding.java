/*
 * Binds LoginActivity's view fields and click handlers to a view tree, following ButterKnife's
 * Unbinder contract. The constructor looks up each required view by id, casts it to the field's
 * type and stores it on the activity. Four of those views also get a debouncing click listener
 * that forwards to target.onViewClicked, and they are kept here so the listeners can be removed
 * later. unbind undoes all of this once, nulling every field and listener; a second call throws.
 */
package com.melretia.iredarca.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melretia.iredarca.R;

public class LoginActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which also uses it to detect a repeated unbind.
     */
    private LoginActivity target;

    /**
     * These four views are kept only so unbind can remove the listeners set on them.
     */
    private View txtLoginClickView;
    private View txtForgotPasswordClickView;
    private View txtSignupClickView;
    private View changeLanguageLayoutClickView;

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target) {
        // Uses the window's decor view as the search root, so the activity's content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        // ButterKnife fails here if no view with this id exists, using the quoted text to name the
        // field in the error.
        target.edtEmailid = Utils.findRequiredViewAsType(source, R.id.edt_emailid, "field 'edtEmailid'", EditText.class);
        target.tilEmailid = Utils.findRequiredViewAsType(source, R.id.til_emailid, "field 'tilEmailid'", TextInputLayout.class);
        target.edtPassword = Utils.findRequiredViewAsType(source, R.id.edt_password, "field 'edtPassword'", EditText.class);
        target.tilPassword = Utils.findRequiredViewAsType(source, R.id.til_password, "field 'tilPassword'", TextInputLayout.class);
        // Finds the view first and casts it separately, because the uncast view is also needed to
        // store it and attach the listener.
        view = Utils.findRequiredView(source, R.id.txt_login, "field 'txtLogin' and method 'onViewClicked'");
        target.txtLogin = Utils.castView(view, R.id.txt_login, "field 'txtLogin'", Button.class);
        txtLoginClickView = view;
        // DebouncingOnClickListener drops rapid repeated clicks, so a double tap does not call the
        // handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All four clickable views share this single handler, which receives the clicked
                // view.
                target.onViewClicked(p0);
            }
        });
        target.versionTextview = Utils.findRequiredViewAsType(source, R.id.version_textview, "field 'versionTextview'", TextView.class);
        view = Utils.findRequiredView(source, R.id.txt_forgot_password, "field 'txtForgotPassword' and method 'onViewClicked'");
        target.txtForgotPassword = Utils.castView(view, R.id.txt_forgot_password, "field 'txtForgotPassword'", TextView.class);
        txtForgotPasswordClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.txtOr = Utils.findRequiredViewAsType(source, R.id.txt_or, "field 'txtOr'", TextView.class);
        view = Utils.findRequiredView(source, R.id.txt_signup, "field 'txtSignup' and method 'onViewClicked'");
        target.txtSignup = Utils.castView(view, R.id.txt_signup, "field 'txtSignup'", TextView.class);
        txtSignupClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.txtPowereByMelreTia = Utils.findRequiredViewAsType(source, R.id.txt_powere_by_ebest_iot, "field 'txtPowereByMelreTia'", TextView.class);
        target.changeLanguageLabelTextview = Utils.findRequiredViewAsType(source, R.id.change_language_label_textview, "field 'changeLanguageLabelTextview'", TextView.class);
        target.langTextview = Utils.findRequiredViewAsType(source, R.id.lang_textview, "field 'langTextview'", TextView.class);
        view = Utils.findRequiredView(source, R.id.change_language_layout, "field 'changeLanguageLayout' and method 'onViewClicked'");
        target.changeLanguageLayout = Utils.castView(view, R.id.change_language_layout, "field 'changeLanguageLayout'", LinearLayout.class);
        changeLanguageLayoutClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LoginActivity target = this.target;
        // A second unbind fails fast instead of clearing fields that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first so the binding no longer holds the activity.
        this.target = null;

        target.edtEmailid = null;
        target.tilEmailid = null;
        target.edtPassword = null;
        target.tilPassword = null;
        target.txtLogin = null;
        target.versionTextview = null;
        target.txtForgotPassword = null;
        target.txtOr = null;
        target.txtSignup = null;
        target.txtPowereByMelreTia = null;
        target.changeLanguageLabelTextview = null;
        target.langTextview = null;
        target.changeLanguageLayout = null;

        // Removing each listener drops the anonymous class, and with it the reference it holds to
        // the activity.
        txtLoginClickView.setOnClickListener(null);
        txtLoginClickView = null;
        txtForgotPasswordClickView.setOnClickListener(null);
        txtForgotPasswordClickView = null;
        txtSignupClickView.setOnClickListener(null);
        txtSignupClickView = null;
        changeLanguageLayoutClickView.setOnClickListener(null);
        changeLanguageLayoutClickView = null;
    }
}
