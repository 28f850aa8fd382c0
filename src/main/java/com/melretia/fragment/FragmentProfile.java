/*
 * Shows the signed-in user's profile header (circular photo, upper-cased name, point total and
 * badge level) and lets the user replace or remove the profile photo. The header reads a cached
 * home model first and falls back to a login model. A photo change runs in this order: a picker
 * dialog, then the gallery (request 9163) or the camera (request 9164), then a square crop written
 * to the app's external cache, then a path lookup, then an AsyncTask that posts a multipart form
 * with the auth token. When the server reports success, the task stores the new image location in
 * whichever model is active, writes that model's JSON back to private preferences and reloads the
 * photo. The shared fields filename, filePath, FileUri and anchorview_selected carry data between
 * these steps, while asyncTask_UserUpdate and SystemDismiss control the task's lifetime and its
 * progress dialog.
 */
package com.melretia.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melretia.activity.HomeActivity;
import com.melretia.activity.R;
import com.melretia.model.UserHomeModel;
import com.melretia.model.UserLoginModel;
import com.melretia.model.UserUpdateModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.GsonParserUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.NewFontUtils;
import com.melretia.utility.TextViewUtils;
import com.melretia.utility.UriFileUtils;
import com.melretia.webservice.UserUpdate;
import com.melretia.webservice.WebConfig;
import com.google.gson.Gson;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the photo and badge-row views, and as the dismiss listener of
 * the upload progress dialog, so a user cancel of that dialog can stop the upload.
 */
public class FragmentProfile extends Fragment implements View.OnClickListener,
        DialogInterface.OnDismissListener {
    /**
     * Used as the tag of every lifecycle and upload log line, so all entries from this screen can
     * be filtered together.
     */
    private static final String TAG = FragmentProfile.class.getName();

    /**
     * Private preferences file holding the auth token, the server prefix index and the cached
     * model JSON, which the upload task rewrites after a successful change.
     */
    private SharedPreferences mSharedPreferences_Private = null;

    private RelativeLayout rlay_header_bg_container = null;
    private LinearLayout llay_header_container = null;
    private ImageView img_background = null;
    private ImageView img_add_your_photo = null;
    private TextView txt_user_name = null;

    private LinearLayout llay_achievement_level_container;
    private TextView txt_coin_count = null;
    private ImageView img_bronz_level = null;
    private TextView txt_bronz_level = null;
    /**
     * Whenever both models are set, userHomeModel wins over userLoginModel: for display, for the
     * click handler and for the write-back after an update.
     */
    private UserLoginModel userLoginModel = null;
    private UserHomeModel userHomeModel = null;

    private TabLayout tabLayout = null;
    private ViewPager viewPager = null;

    /**
     * Both child fragments are created once per instance in onCreate, and setupViewPager adds only
     * fragmentResetPassword to the pager.
     */
    private FragmentResetPassword fragmentResetPassword = null;
    private FragmentEarningsPoints fragmentEarningsPoints = null;

    /**
     * Filled in onActivityCreated and read by the two layout listeners there; the header-margin
     * listener sets this field itself to zero below KitKat.
     */
    private int StatusBarHeight = 0;

    /**
     * Set in onAttach and lazily by getFragmentActivity, so code running after the fragment
     * detaches still reaches the last known activity.
     */
    private Activity activity = null;

    /**
     * A null args bundle leaves the fragment's arguments unset rather than giving it an empty
     * bundle.
     */
    public static FragmentProfile newInstance(Bundle args) {
        FragmentProfile fragment = new FragmentProfile();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyBugfender.Log.d(TAG, "onCreate " + getClass().getSimpleName());
        // The camera runs in another activity and writes to FileUri. If this fragment is recreated
        // meanwhile, restoring the value saved in onSaveInstanceState lets the 9164 result still
        // find the captured file.
        if (savedInstanceState != null) {
            FileUri = savedInstanceState.getParcelable("FileUri");
        }

        mSharedPreferences_Private = getFragmentActivity().getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);

        // Both models are read once here, and the upload task later changes these same objects in
        // memory before saving them back.
        userLoginModel = GsonParserUtils.getUserLoginModel(getFragmentActivity());
        userHomeModel = GsonParserUtils.getUserHomeModel(getFragmentActivity());

        // Kept across view recreation, because onCreateView hands these instances to a new pager
        // adapter each time it runs.
        fragmentResetPassword = FragmentResetPassword.newInstance(null);
        fragmentEarningsPoints = FragmentEarningsPoints.newInstance(null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MyBugfender.Log.d(TAG, "onCreateView " + getClass().getSimpleName());
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        rlay_header_bg_container = (RelativeLayout) view.findViewById(R.id.rlay_header_bg_container);

        img_background = (ImageView) view.findViewById(R.id.img_background);

        llay_header_container = (LinearLayout) view.findViewById(R.id.llay_header_container);

        img_add_your_photo = (ImageView) view.findViewById(R.id.img_add_your_photo);
        img_add_your_photo.setOnClickListener(this);

        txt_user_name = (TextView) view.findViewById(R.id.txt_user_name);

        llay_achievement_level_container = (LinearLayout) view.findViewById(R.id.llay_achievement_level_container);
        llay_achievement_level_container.setOnClickListener(this);

        txt_coin_count = (TextView) view.findViewById(R.id.txt_coin_count);
        img_bronz_level = (ImageView) view.findViewById(R.id.img_bronz_level);
        txt_bronz_level = (TextView) view.findViewById(R.id.txt_bronz_level);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(1);
        // The adapter must be attached before setupWithViewPager builds tabs from its titles.
        // setupTabIcons then replaces tab 0, and getTabAt(0) would be null if the adapter had no
        // page.
        setupViewPager(viewPager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons(inflater);

        // Runs after the pager and tabs are fully built, so the pager still holds its page even
        // though the tab bar is hidden.
        hideSomeViewsIfRequired();

        return view;
    }

    /**
     * Hides the achievement level and the tab bar from the user profile.
     */
    private void hideSomeViewsIfRequired() {
        llay_achievement_level_container.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
    }

    /**
     * Swaps tab 0's default label for the custom tab layout, carrying the same reset-password
     * title that setupViewPager gave the page.
     */
    private void setupTabIcons(LayoutInflater inflater) {
        View tabOne = inflater.inflate(R.layout.tab_custom_profile, null);
        TextView tab = (TextView) tabOne.findViewById(R.id.tab);
        tab.setText(getString(R.string.profile_tab_resetpassword));
        tabLayout.getTabAt(0).setCustomView(tabOne);
    }

    /**
     * Uses the child fragment manager so the pager's pages are nested under this fragment and
     * follow its lifecycle.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(fragmentResetPassword, getString(R.string.profile_tab_resetpassword));
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyBugfender.Log.d(TAG, "onActivityCreated " + getClass().getSimpleName());

        // Stops early when no activity is attached, because the status-bar lookup and the
        // listeners below need a context.
        if (getFragmentActivity() == null) {
            return;
        }

        StatusBarHeight = CommonUtils.getStatusBarHeight(getFragmentActivity());

        // The listener removes itself on its first call, so the height change happens once.
        // Otherwise every later layout pass would subtract the status bar again. Below KitKat a
        // 600 px header with a 50 px status bar becomes 550 px; on KitKat and later nothing
        // changes.
        rlay_header_bg_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rlay_header_bg_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int layout_height = rlay_header_bg_container.getHeight();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    layout_height = layout_height - StatusBarHeight;
                    rlay_header_bg_container.getLayoutParams().height = layout_height;
                    rlay_header_bg_container.requestLayout();
                }
            }
        });

        // Pushes the header content down by status bar plus action bar height: for example 63 +
        // 112 gives a 175 px top margin. Below KitKat the field is zeroed first, so the margin is
        // just the action bar height. This also removes itself after one run.
        llay_header_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                llay_header_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) llay_header_container.getLayoutParams();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    StatusBarHeight = 0;
                }
                mlp.setMargins(0, StatusBarHeight + CommonUtils.getActionBarHeight(getFragmentActivity()), 0, 0);
                llay_header_container.setLayoutParams(mlp);
                llay_header_container.requestLayout();
            }
        });

        // Set User Profile Data
        if (userHomeModel == null) {
            // With neither model present, showLoginModel does nothing and the layout's default
            // header contents stay.
            showLoginModel();
        } else {
            showHomeModel();
        }
    }

    /**
     * Fills photo, name, points, badge image and badge label from the home model; a null model
     * changes nothing.
     */
    private void showHomeModel() {

        if (userHomeModel != null) {
            setProfileImageUrl(userHomeModel.getProfileImageURL());

            setUserName(userHomeModel.getFirstName(), userHomeModel.getLastName());

            setCoinCount(userHomeModel.getTotalPoints());

            setAchievementLevelImage(userHomeModel.getAchievementLevelURL());

            BadgeNameChange(userHomeModel.getAchievementLevel());
        }
    }

    /**
     * Same five setters as showHomeModel, fed from the login model.
     */
    private void showLoginModel() {

        if (userLoginModel != null) {
            setProfileImageUrl(userLoginModel.getProfileImageURL());

            setUserName(userLoginModel.getFirstName(), userLoginModel.getLastName());

            setCoinCount(userLoginModel.getTotalPoints());

            setAchievementLevelImage(userLoginModel.getAchievementLevelURL());

            BadgeNameChange(userLoginModel.getAchievementLevel());
        }

    }

    /**
     * Matches the known level names without regard to case (for example "GOLD" shows
     * badgelist_goldlevel), shows any other text unchanged, and leaves the label as it was when
     * the value is null or empty.
     */
    private void BadgeNameChange(String Badge) {
        if (!TextUtils.isEmpty(Badge)) {
            if (Badge.equalsIgnoreCase("Bronze")) {
                TextViewUtils.setText(txt_bronz_level, getString(R.string.badgelist_bronzelevel));
            } else if (Badge.equalsIgnoreCase("Silver")) {
                TextViewUtils.setText(txt_bronz_level, getString(R.string.badgelist_silverlevel));
            } else if (Badge.equalsIgnoreCase("Gold")) {
                TextViewUtils.setText(txt_bronz_level, getString(R.string.badgelist_goldlevel));
            } else if (Badge.equalsIgnoreCase("Platinum")) {
                TextViewUtils.setText(txt_bronz_level, getString(R.string.badgelist_platinumlevel));
            } else if (Badge.equalsIgnoreCase("Diamond")) {
                TextViewUtils.setText(txt_bronz_level, getString(R.string.badgelist_diamondlevel));
            } else if (Badge.equalsIgnoreCase("Start")) {
                TextViewUtils.setText(txt_bronz_level, getString(R.string.badgelist_startlevel));
            } else {
                TextViewUtils.setText(txt_bronz_level, Badge);
            }
        }
    }

    /**
     * A null total shows "0"; otherwise the number is shown as plain decimal text, so 1250 shows
     * "1250".
     */
    private void setCoinCount(Integer Coins) {
        if (txt_coin_count != null) {
            if (Coins == null) {
                txt_coin_count.setText("0");
            } else {
                txt_coin_count.setText(Coins + "");
            }
        }
    }

    /**
     * Joins the non-empty parts with one space and upper-cases the result: ("a", "b") gives "A B",
     * (null, "b") gives "B", ("a", "") gives "A", and two empty parts clear the label.
     */
    private void setUserName(String first_name, String last_name) {
        if (txt_user_name != null) {
            String name = "";
            if (!TextUtils.isEmpty(first_name)) {
                name = first_name;
            }
            if (!TextUtils.isEmpty(last_name)) {
                if (!TextUtils.isEmpty(first_name)) {
                    name = name + " " + last_name;
                } else {
                    name = last_name;
                }
            }
            if (TextUtils.isEmpty(name)) {
                txt_user_name.setText("");
            } else {
                txt_user_name.setText(name.toUpperCase());
            }
        }
    }

    /**
     * An empty URL makes the badge INVISIBLE rather than GONE, so the row keeps its spacing. Glide
     * errors are caught and printed, and the view then keeps its previous image.
     */
    private void setAchievementLevelImage(String AchievementLevelURL) {
        if (img_bronz_level != null) {
            if (TextUtils.isEmpty(AchievementLevelURL)) {
                img_bronz_level.setVisibility(View.INVISIBLE);
            } else {
                img_bronz_level.setVisibility(View.VISIBLE);
                try {
                    Glide.with(this).load(AchievementLevelURL).into(img_bronz_level);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An empty URL loads the bundled no-background drawable directly; otherwise that drawable
     * stands as a placeholder while the URL loads.
     */
    private void setBackground(String BackgroundImageURL) {
        if (img_background != null) {
            if (TextUtils.isEmpty(BackgroundImageURL)) {
                try {
                    Glide.with(this).load(R.drawable.img_nobackgroundimage).into(img_background);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Glide.with(this).load(BackgroundImageURL).placeholder(R.drawable.img_nobackgroundimage).into(img_background);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Both branches crop to a circle using Glide's bitmap pool. The value may be a remote URL from
     * the models or, after an upload, the local file path stored by onPostExecute; Glide loads
     * either kind of string.
     */
    private void setProfileImageUrl(String ProfileImageURL) {
        if (img_add_your_photo != null) {
            if (TextUtils.isEmpty(ProfileImageURL)) {
                try {
                    Glide.with(this).load(R.drawable.ic_camera_box_placeholder).bitmapTransform(new CropCircleTransformation(Glide.get(getFragmentActivity()).getBitmapPool())).into(img_add_your_photo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Glide.with(this).load(ProfileImageURL).placeholder(R.drawable.ic_camera_box_placeholder).bitmapTransform(new CropCircleTransformation(Glide.get(getFragmentActivity()).getBitmapPool())).into(img_add_your_photo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MyBugfender.Log.d(TAG, "onViewCreated " + getClass().getSimpleName());
    }

    /**
     * Returns the activity cached by onAttach, or else asks getActivity() and caches that. The
     * result is null only when neither source has one.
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
    public void onResume() {
        super.onResume();
        MyBugfender.Log.d(TAG, "onResume " + getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MyBugfender.Log.d(TAG, "onPause " + getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        MyBugfender.Log.d(TAG, "onStart " + getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        MyBugfender.Log.d(TAG, "onStop " + getClass().getSimpleName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MyBugfender.Log.d(TAG, "onDetach " + getClass().getSimpleName());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        MyBugfender.Log.d(TAG, "onViewStateRestored " + getClass().getSimpleName());
    }

    /**
     * Pairs with the FileUri restore in onCreate so a pending camera capture survives recreation
     * of this fragment.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("FileUri", FileUri);
        MyBugfender.Log.d(TAG, "onSaveInstanceState " + getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyBugfender.Log.d(TAG, "onDestroyView " + getClass().getSimpleName());
    }

    /**
     * SystemDismiss is set before the dismiss so onDismiss does not also call StopUserUpdate;
     * StopUserUpdate then cancels the task directly.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (asyncTask_UserUpdate != null && asyncTask_UserUpdate.progressDialog != null) {
            SystemDismiss = true;
            asyncTask_UserUpdate.progressDialog.dismiss();
        }
        StopUserUpdate();
        MyBugfender.Log.d(TAG, "onDestroy " + getClass().getSimpleName());
    }

    /**
     * Hides the keyboard first. The badge row needs the host to be a HomeActivity, because the
     * cast throws on any other host. The photo offers its remove option only when the current
     * model has a non-empty image URL, and it does nothing when both models are null.
     */
    @Override
    public void onClick(View view) {
        CommonUtils.hideSoftKeyboard(view);

        if (view.getId() == R.id.llay_achievement_level_container) {
            HomeActivity homeActivity = (HomeActivity) getFragmentActivity();
            if (homeActivity != null) {
                homeActivity.StartUserBadgeList();
            }
        } else if (view.getId() == R.id.img_add_your_photo) {
            if (userHomeModel != null) {
                Image_Picker_Dialog(view, !TextUtils.isEmpty(userHomeModel.getProfileImageURL()));
            } else if (userLoginModel != null) {
                Image_Picker_Dialog(view, !TextUtils.isEmpty(userLoginModel.getProfileImageURL()));
            }
        }
    }


    /* ************************************************** start Profile Image Addition *************************************************************************************** */

    public static final String IMAGE_PREFIX = "IMG_";
    /**
     * Joined with a timestamp by getUniqueImageName, so each file is named IMG_ + yyyyMMdd_HHmmss
     * + .jpg.
     */
    public static final String IMAGE_EXTENSION = ".jpg";

    /**
     * The camera's output destination. It is set by OpenCamera, read back on result 9164 and kept
     * across recreation through the instance state.
     */
    private Uri FileUri;

    /**
     * Crop settings passed to the Crop library: a 10:10, that is square, aspect ratio, output no
     * larger than 720 by 720 pixels, and quality 90.
     */
    public static final class CROP_DETAIL {
        public static final int ASPECT_X = 10;
        public static final int ASPECT_Y = 10;
        public static final int MAX_WIDTH = 720;
        public static final int MAX_HEIGHT = 720;
        public static final int QUALITY = 90;
    }

    /**
     * The view that opened the picker. The remove action and setPreviewMedia start an update only
     * when its id is img_add_your_photo.
     */
    private View anchorview_selected = null;

    public View getAnchorview_Selected() {
        return anchorview_selected;
    }

    /**
     * Only one picker dialog is kept. Image_Picker_Dialog dismisses a showing one before it builds
     * the next.
     */
    private AlertDialog alertDialog = null;

    /**
     * ProfileImagePresent decides whether the remove row is offered. Each row closes the dialog
     * before it acts, so a later activity result never finds this dialog still on screen.
     */
    private void Image_Picker_Dialog(View view, boolean ProfileImagePresent) {
        anchorview_selected = view;
        try {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(getFragmentActivity());

        LayoutInflater inflater = LayoutInflater.from(getFragmentActivity());
        View customTitle = inflater.inflate(R.layout.dialog_gallery_camera_layout, null);

        TextView txt_title = (TextView) customTitle.findViewById(R.id.txt_title);

        TextView txt_gallery = (TextView) customTitle.findViewById(R.id.txt_gallery);
        // The gallery, camera and cancel rows all act only while alertDialog is set, and each
        // dismisses the dialog first.
        txt_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    OpenGallery();
                }
            }
        });

        TextView txt_camera = (TextView) customTitle.findViewById(R.id.txt_camera);
        txt_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    OpenCamera();
                }
            }
        });

        TextView txt_remove_image = (TextView) customTitle.findViewById(R.id.txt_remove_image);
        if (ProfileImagePresent) {
            txt_remove_image.setVisibility(View.VISIBLE);
            txt_remove_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                        if (getAnchorview_Selected().getId() == R.id.img_add_your_photo) {
                            // false selects the remove-picture endpoint; no file part is sent.
                            StartUserUpdate(false);
                        }
                    }
                }
            });
        } else {
            txt_remove_image.setVisibility(View.GONE);
        }

        TextView txt_cancel = (TextView) customTitle.findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });

        dialog.setView(customTitle);

        alertDialog = dialog.create();
        // The no-title feature must be requested before show(). Touches outside do not close the
        // dialog, which leaves the cancel row or the back key.
        alertDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Request code 9163 is matched in onActivityResult. Any exception on launch, such as having no
     * app that handles the pick intent, ends in the gallery-unavailable toast.
     */
    private void OpenGallery() {
        try {

            Intent intentGallery = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intentGallery.setType("image/*");

            startActivityForResult(intentGallery, 9163);
            MyBugfender.Log.d(TAG, "Gallery_Intent");
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.ShowToast(getFragmentActivity(), getString(R.string.gallery_not_available_message),
                    Toast.LENGTH_LONG, Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }
    }

    /**
     * Makes a new timestamped file URI in the external cache before launching, so the camera
     * writes the full image there under request code 9164. Launch failures show the
     * camera-unavailable toast.
     */
    private void OpenCamera() {
        try {

            FileUri = getCropedFileDestination(getFragmentActivity(), IMAGE_PREFIX, IMAGE_EXTENSION);

            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileUri); //The "output" value must be Uri not String.
            startActivityForResult(intentCamera, 9164);
            MyBugfender.Log.d(TAG, "Camera_Intent");
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.ShowToast(getFragmentActivity(), getString(R.string.camera_not_available_message),
                    Toast.LENGTH_LONG, Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyBugfender.Log.d(TAG, getClass().getSimpleName() + " onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);

        MyBugfender.Log.d(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        // Gallery results crop the returned content URI, camera results crop the file named in
        // FileUri, and crop results of any code go to handleCrop. A cancelled gallery or camera
        // result does nothing.
        if (requestCode == 9163 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                beginCrop(uri);
            }
        } else if (requestCode == 9164 && resultCode == Activity.RESULT_OK) {
            beginCrop(FileUri);
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        }
    }

    /**
     * filename is replaced by every getUniqueImageName call, so after beginCrop it names the crop
     * output and becomes the upload's file-part name. filePath is set by setPreviewMedia and read
     * by the upload task.
     */
    private String filename = null;
    private String filePath = null;

    /**
     * The timestamp has one-second resolution, so two calls within the same second return the same
     * name.
     */
    private String getUniqueImageName(String prefix, String extension) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        filename = prefix + timeStamp + extension;
        return filename;
    }

    private Uri getCropedFileDestination(Context context, String prefix, String extension) {
        return Uri.fromFile(new File(context.getExternalCacheDir(), getUniqueImageName(prefix, extension)));
    }

    /**
     * Passing this fragment to start() sends the crop result to this fragment's onActivityResult
     * under Crop.REQUEST_CROP rather than to the activity.
     */
    private void beginCrop(Uri source) {
        Uri outputUri = getCropedFileDestination(getFragmentActivity(), IMAGE_PREFIX, IMAGE_EXTENSION);
        Crop.of(source, outputUri).withAspect(CROP_DETAIL.ASPECT_X, CROP_DETAIL.ASPECT_Y).withMaxSize(CROP_DETAIL.MAX_WIDTH, CROP_DETAIL.MAX_HEIGHT).withImageQuality(CROP_DETAIL.QUALITY).start(getFragmentActivity(), this);
    }

    /**
     * OK with data hands the output URI on, RESULT_ERROR shows the crop library's error message as
     * a toast, and a cancelled crop is ignored.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            if (result != null) {
                setPreviewMedia(Crop.getOutput(result));
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            CommonUtils.ShowToast(getFragmentActivity(), Crop.getError(result).getMessage(), Toast.LENGTH_LONG,
                    Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }
    }

    /**
     * Converts the cropped URI to a file path. An empty path stops the flow. No preview is set
     * here; the photo is only refreshed after the server reports success.
     */
    private void setPreviewMedia(Uri outputUri) {
        UriFileUtils uriFileUtils = new UriFileUtils(getFragmentActivity(), outputUri);
        filePath = uriFileUtils.getFilePath();

        if (!TextUtils.isEmpty(filePath)) {
            if (getAnchorview_Selected() != null) {
                if (getAnchorview_Selected().getId() == R.id.img_add_your_photo) {
                    StartUserUpdate(true);
                }
            }
        }
    }
    /* ************************************************** end Profile Image Addition *************************************************************************************** */

    /* ************************************************** start UserUpdate Webserver Call *************************************************************************************** */
    private static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");

    /**
     * Non-null while an update is running, which is what StartUserUpdate checks. It is cleared at
     * the end of onPostExecute or by StopUserUpdate.
     */
    private AsyncTask_UserUpdate asyncTask_UserUpdate = null;

    /**
     * Only one update runs at a time, and a call made while asyncTask_UserUpdate is set is
     * ignored. isPhotoUpload true uploads the cropped image at filePath. False asks the server to remove
     * the profile picture.
     */
    private synchronized void StartUserUpdate(boolean isPhotoUpload) {
        if (asyncTask_UserUpdate == null) {
            boolean Network = CommonUtils.CheckNetwork(getFragmentActivity(), null);
            if (Network) {
                asyncTask_UserUpdate = new AsyncTask_UserUpdate(isPhotoUpload);
                // From Honeycomb on, AsyncTask.execute runs tasks one after another, so the thread
                // pool keeps this upload from waiting behind other tasks. The "UserUpdate"
                // parameter is not read by doInBackground.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    asyncTask_UserUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "UserUpdate");
                } else {
                    asyncTask_UserUpdate.execute("UserUpdate");
                }
            } else {
                if (asyncTask_UserUpdate == null) {
                    CommonUtils.CheckNetworkNoMessage(getFragmentActivity());
                }
            }
        }
    }

    /**
     * cancel(true) may interrupt the background thread. A cancelled AsyncTask does not run
     * onPostExecute, so clearing the field here is what allows a later update to start.
     */
    private synchronized void StopUserUpdate() {
        if (asyncTask_UserUpdate != null) {
            if (!asyncTask_UserUpdate.isCancelled()) {
                asyncTask_UserUpdate.cancel(true);
                asyncTask_UserUpdate = null;
            }
        }
    }

    /**
     * Shown at once. The back key can cancel it but an outside touch cannot. The fragment is set
     * as its dismiss listener, so a back-key cancel reaches onDismiss and stops the upload.
     */
    private ProgressDialog getProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(getFragmentActivity());
        progressDialog.setMessage(NewFontUtils.getSpannableFont(getFragmentActivity(), getString(R.string.webservice_loading), "roboto_regular.ttf"));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setOnDismissListener(this);

        progressDialog.show();
        return progressDialog;
    }

    /**
     * True when code, not the user, closes the progress dialog (onPostExecute, onDestroy).
     * onPreExecute resets it so each new dialog starts out as cancellable by the user.
     */
    private boolean SystemDismiss = false;

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (!SystemDismiss) {
            MyBugfender.Log.d(TAG, "onDismiss StopUserUpdate");
            StopUserUpdate();
        }
    }

    /**
     * Inner class that reads the fragment's filePath, filename, preferences and models directly,
     * so those must be set before execute() is called.
     */
    private class AsyncTask_UserUpdate extends AsyncTask<String, Integer, Object> {

        private ProgressDialog progressDialog = null;

        /**
         * Filled on the main thread in onPreExecute and built on the background thread in
         * doInBackground.
         */
        private MultipartBody.Builder multipartBodyBuilder = null;

        private boolean isPhotoUpload = false;

        public AsyncTask_UserUpdate(boolean isPhotoUpload) {
            this.isPhotoUpload = isPhotoUpload;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SystemDismiss = false;
            progressDialog = getProgressDialog();

            multipartBodyBuilder = new MultipartBody.Builder();
            multipartBodyBuilder.setType(MultipartBody.FORM);

            // Only a photo upload with a non-empty path gets a file part; a removal request
            // carries only the auth token.
            if (isPhotoUpload) {
                if (!TextUtils.isEmpty(filePath)) {
                    multipartBodyBuilder.addFormDataPart("file", filename, RequestBody.create(MEDIA_TYPE_JPG, new File(filePath)));
                }
            }

            // The token comes from private preferences and is sent as an empty string when none is
            // stored.
            multipartBodyBuilder.addFormDataPart("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""));
        }

        @Override
        protected Object doInBackground(String... params) {
            String jsonString = null;

            if (isPhotoUpload) {
                MultipartBody multipartBody = multipartBodyBuilder.build();
                jsonString  = new CommonUtils().OKHTTP_PostConnection(UserUpdate.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "user/update"), multipartBody);
            } else {
                MultipartBody multipartBody = multipartBodyBuilder.build();
                jsonString  = new CommonUtils().OKHTTP_PostConnection(UserUpdate.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "user/removeProfilePicture"), multipartBody);
            }

            if (!TextUtils.isEmpty(jsonString)) {
                if (!getFragmentActivity().isFinishing()) {
                    try {
                        // A no-permission reply becomes a failed model with "Token not valid",
                        // which onPostExecute hands to LogoutUtils.isTokenInvaild.
                        if (WebConfig.NoPermission(jsonString)) {
                            UserUpdateModel model = new UserUpdateModel();
                            model.setSuccess(false);
                            model.setMessage("Token not valid");
                            return model;
                        }

                        Gson gson = new Gson();
                        // Passing through JSONObject first makes malformed text throw here, where
                        // the catch below turns it into a null result.
                        jsonString = new JSONObject(jsonString).toString();
                        return gson.fromJson(jsonString, UserUpdateModel.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object responseData) {
            super.onPostExecute(responseData);
            try {
                if (progressDialog != null) {
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }

                if (!getFragmentActivity().isFinishing()) {
                    if (responseData != null) {
                        if (responseData instanceof UserUpdateModel) {
                            UserUpdateModel model = (UserUpdateModel) responseData;
                            if (model.getSuccess()) {
                                // The same model-preference rule as display: the home model is
                                // updated when present, otherwise the login model.
                                if (userHomeModel == null) {
                                    if (userLoginModel != null) {
                                        if (isPhotoUpload) {
                                            userLoginModel.setProfileImageURL(filePath);
                                            MyBugfender.Log.d(TAG, "UserUpdate Parsing Successfully.");
                                        } else {
                                            userLoginModel.setProfileImageURL("");
                                            MyBugfender.Log.d(TAG, "UserRemoveProfilePicture Parsing Successfully.");
                                        }
                                        SharedPreferences.Editor editor = mSharedPreferences_Private.edit();
                                        Gson gson = new Gson();
                                        String json = gson.toJson(userLoginModel);
                                        if (!TextUtils.isEmpty(json)){
                                            editor.putString("sp_userlogin_response", json);
                                        }
                                        // commit() writes synchronously on the main thread, so the
                                        // saved JSON is in place before the image reload and the
                                        // alert.
                                        editor.commit();
                                        setProfileImageUrl(userLoginModel.getProfileImageURL());
                                    }
                                } else {
                                    if (isPhotoUpload) {
                                        userHomeModel.setProfileImageURL(filePath);
                                        MyBugfender.Log.d(TAG, "UserUpdate Parsing Successfully.");
                                    } else {
                                        userHomeModel.setProfileImageURL("");
                                        MyBugfender.Log.d(TAG, "UserRemoveProfilePicture Parsing Successfully.");
                                    }
                                    SharedPreferences.Editor editor = mSharedPreferences_Private.edit();
                                    Gson gson = new Gson();
                                    String json = gson.toJson(userHomeModel);
                                    if (!TextUtils.isEmpty(json)){
                                        editor.putString("sp_userhome_response", json);
                                    }
                                    editor.commit();
                                    setProfileImageUrl(userHomeModel.getProfileImageURL());
                                }

                                MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                                myAlertDialog.setMyAlertDialog(0, null, "" + model.getMessage(), true, getString(R.string.alert_OK), false, null, false, null, null);
                                myAlertDialog.show();
                            } else {
                                // The server message is shown unless LogoutUtils treats it as an
                                // invalid token.
                                if (!LogoutUtils.isTokenInvaild(getFragmentActivity(), model.getMessage())) {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                                    myAlertDialog.setMyAlertDialog(0, null, "" + model.getMessage(), true, getString(R.string.alert_OK), false, null, false, null, null);
                                    myAlertDialog.show();
                                }
                            }
                        }
                    } else {
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                        MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title), getString(R.string.server_down_message), true, getString(R.string.alert_OK), false, null, false, null, null);
                        myAlertDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Placed outside the try so the guard is released even when showing the result throws,
            // allowing the next update to start.
            asyncTask_UserUpdate = null;
        }
    }
    /* ************************************************** end UserUpdate Webserver Call *************************************************************************************** */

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
    }
}
