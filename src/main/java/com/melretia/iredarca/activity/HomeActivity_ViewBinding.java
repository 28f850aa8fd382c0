/*
 * Binds the views of a HomeActivity to its fields and clears them again. The one-argument
 * constructor uses the window's decor view as the search root. The two-argument constructor finds
 * each required view by id, casts it to the field's type where needed, and stores it on the
 * target. unbind() works once: it drops the target reference and then nulls every bound field, so
 * a second call throws.
 */
package com.melretia.iredarca.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melretia.iredarca.R;

public class HomeActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(), which uses null here to detect a repeated call.
   */
  private HomeActivity target;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    // Searches the whole window, so the activity's content view must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type fails with an error naming
    // the field in the quoted description, rather than leaving the field null.
    target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragmentContainer'", FrameLayout.class);
    target.txtHomeTitle = Utils.findRequiredViewAsType(source, R.id.txt_home_title, "field 'txtHomeTitle'", TextView.class);
    target.imgNavigationMenu = Utils.findRequiredViewAsType(source, R.id.img_navigation_menu, "field 'imgNavigationMenu'", ImageView.class);
    // The field is a plain View, so no type check or cast is done.
    target.viewToolbarLine = Utils.findRequiredView(source, R.id.view_toolbar_line, "field 'viewToolbarLine'");
    target.rlayToolbar = Utils.findRequiredViewAsType(source, R.id.rlay_toolbar, "field 'rlayToolbar'", RelativeLayout.class);
    target.navView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navView'", NavigationView.class);
    target.txtAppVersion = Utils.findRequiredViewAsType(source, R.id.txt_app_version, "field 'txtAppVersion'", TextView.class);
    target.txtTermAndCondition = Utils.findRequiredViewAsType(source, R.id.txt_term_and_condition, "field 'txtTermAndCondition'", TextView.class);
    target.txtPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.txt_privacy_policy, "field 'txtPrivacyPolicy'", TextView.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so the guard above trips on any later call.
    this.target = null;

    target.fragmentContainer = null;
    target.txtHomeTitle = null;
    target.imgNavigationMenu = null;
    target.viewToolbarLine = null;
    target.rlayToolbar = null;
    target.navView = null;
    target.txtAppVersion = null;
    target.txtTermAndCondition = null;
    target.txtPrivacyPolicy = null;
    target.drawerLayout = null;
  }
}
