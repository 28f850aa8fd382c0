/*
 * Builds the retailer home screen. It has a profile header (photo, name, points, achievement level
 * and rank), a leaderboard, a horizontally scrolling row of out-of-stock SKUs and an
 * active-promotion card with a redemption pie chart. reloadData first paints the cached
 * UserLoginModel, then starts a chain of AsyncTasks: user/home, then info/getLeaderBoard, then
 * oosSku/detail. Each task's onPostExecute starts the next one, while a Volley request loads the
 * active promotion in parallel. Profile edits (photo upload from gallery or camera after cropping,
 * photo removal, name change) go through AsyncTask_UserUpdate, which writes the changed model back
 * to shared preferences. Each task lives in a field guarded by a synchronized Start/Stop pair, and
 * onDestroy cancels all of them plus the Volley requests tagged with the class's simple name.
 */
package com.melretia.fragment.retailer;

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
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melretia.activity.HomeActivity;
import com.melretia.activity.PromotionDetailActivity;
import com.melretia.activity.R;
import com.melretia.model.UserLoginModel;
import com.melretia.model.UserUpdateModel;
import com.melretia.modelretailer.leaderboard.LeaderBoardModel;
import com.melretia.modelretailer.leaderboard.LeaderData;
import com.melretia.modelretailer.oossku.OosSkuDetailModel;
import com.melretia.modelretailer.oossku.OutOfStockModel;
import com.melretia.modelretailer.oossku.StockDetailModel;
import com.melretia.net.VolleyHelper;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.GsonParserUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.NewFontUtils;
import com.melretia.utility.SimplePieChart;
import com.melretia.utility.TextViewUtils;
import com.melretia.utility.UriFileUtils;
import com.melretia.validator.BlankValidator;
import com.melretia.viewgeneratorretailer.LeaderboardRowView;
import com.melretia.viewgeneratorretailer.OOSSkuRowView;
import com.melretia.webservice.UserHome;
import com.melretia.webservice.UserUpdate;
import com.melretia.webservice.WebConfig;
import com.melretia.webserviceretailer.InfoGetLeaderBoard;
import com.melretia.webserviceretailer.OosSkuDetail;
import com.google.gson.Gson;
import com.google.zxing.client.android.CaptureActivity;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRetailerHome extends Fragment implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * File naming parts passed to getUniqueImageName for both the camera output and the crop
     * destination, giving names of the form IMG_ followed by a yyyyMMdd_HHmmss timestamp and .jpg.
     */
    public static final String IMAGE_EXTENSION = ".jpg";
    public static final String IMAGE_PREFIX = "IMG_";
    /**
     * Fully qualified class name used for every log line; the Volley request tag is the simple
     * name instead, so the two are not interchangeable.
     */
    private static final String TAG = FragmentRetailerHome.class.getName();
    // Request codes for the gallery and camera intents
    private static final int GALLERY_INTENT = 9163;
    private static final int CAMERA_INTENT = 9164;
    /**
     * Opened once in onCreate and read by every request for sp_authtoken and sp_prefix_index, and
     * by the update tasks for writing sp_userlogin_response; it must exist before reloadData runs.
     */
    private SharedPreferences mSharedPreferences_Private = null;

    /**
     * View references bound in onCreateView; the setter methods null-check them so they can be
     * called before or without a view.
     */
    private RelativeLayout rlay_refresh_container = null;
    private RelativeLayout rlay_header_bg_container = null;
    private HorizontalScrollView hsview_addmoreimage_parentcontainer = null;
    private LinearLayout llay_chilled_oss_sku_in_cooler_container = null;
    private LinearLayout llay_leaderboard_container = null;
    private LinearLayout llay_header_container = null;
    private ImageView img_background = null;
    private ImageView img_add_your_photo = null;
    private ImageView img_bronz_level = null;
    private TextView txt_bronz_level = null;
    private ImageView img_rank_level = null;
    private TextView txt_rank_level = null;
    private ImageView img_next_arrow = null;
    private ImageView img_edit = null;
    private TextView txt_user_name = null;
    private TextView txt_coin_count = null;

    /**
     * Status bar height read in onActivityCreated and shared by the one-shot layout listeners; on
     * API levels below 19 two of those listeners overwrite it with 0 before using it.
     */
    private int StatusBarHeight = 0;
    /**
     * Cached host Activity, set in onAttach and lazily in getFragmentActivity; onDetach does not
     * clear it, so it keeps pointing at the last attached Activity.
     */
    private Activity activity = null;

    /**
     * Factory that attaches the given Bundle as arguments only when it is non-null; with null the
     * fragment has no arguments at all.
     */
    public static FragmentRetailerHome newInstance(Bundle data) {
        FragmentRetailerHome FragmentRetailerHome = new FragmentRetailerHome();
        if (data != null) {
            FragmentRetailerHome.setArguments(data);
        }
        return FragmentRetailerHome;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyBugfender.Log.d(TAG, "onCreate " + getClass().getSimpleName());

        mSharedPreferences_Private = getFragmentActivity().getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
        userLoginModel = GsonParserUtils.getUserLoginModel(getFragmentActivity());
        blankValidator = new BlankValidator(getFragmentActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MyBugfender.Log.d(TAG, "onCreateView " + getClass().getSimpleName());
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootview = inflater.inflate(R.layout.fragment_retailer_home, container, false);

        rlay_header_bg_container = (RelativeLayout) rootview.findViewById(R.id.rlay_header_bg_container);
        rlay_refresh_container = (RelativeLayout) rootview.findViewById(R.id.rlay_refresh_container);
        img_refresh = (ImageView) rootview.findViewById(R.id.img_refresh);
        // The refresh button goes through onClick to reloadData, which repaints the cached profile
        // and restarts the request chain.
        img_refresh.setOnClickListener(this);


        RelativeLayout rlay_uploadData = (RelativeLayout) rootview.findViewById(R.id.rlay_uploadData);
        // Tapping the upload row hands off to HomeActivity.uploadVHData via onClick.
        rlay_uploadData.setOnClickListener(this);

        TextView txt_uploadData = (TextView) rootview.findViewById(R.id.txt_uploadData);


        RelativeLayout rlay_coolerimage = (RelativeLayout) rootview.findViewById(R.id.rlay_coolerimage);
        // Cooler image row delegates to HomeActivity.Upload_Cooler_Image in onClick.
        rlay_coolerimage.setOnClickListener(this);

        TextView txt_coolerimage = (TextView) rootview.findViewById(R.id.txt_coolerimage);

        // Banner view is shown or hidden by setBannerBackground depending on whether a URL is
        // given.
        img_RetailerBannerAds = (ImageView) rootview.findViewById(R.id.img_RetailerBannerAds);

        // Although named like an image, this is a RelativeLayout; clicking it opens the QR scanner
        // with request code SCANNER_REQUEST.
        img_qrcode_scan = (RelativeLayout) rootview.findViewById(R.id.img_qrcode_scan);
        img_qrcode_scan.setOnClickListener(this);

        llay_leaderboard_container = (LinearLayout) rootview.findViewById(R.id.llay_leaderboard_container);

        TextView txt_chilled_oos_sku_in_cooler = (TextView) rootview.findViewById(R.id.txt_chilled_oos_sku_in_cooler);

        LinearLayout llay_oos_order_container = (LinearLayout) rootview.findViewById(R.id.llay_oss_order);
        // The out-of-stock order area opens the retailer order fragment through HomeActivity.
        llay_oos_order_container.setOnClickListener(this);

        TextView txt_oos_order = (TextView) rootview.findViewById(R.id.txt_oos_order);

        // Scroll view wrapping the out-of-stock row; img_next_arrow scrolls it by 100dp per tap.
        hsview_addmoreimage_parentcontainer = (HorizontalScrollView) rootview.findViewById(R.id.hsview_addmoreimage_parentcontainer);
        llay_chilled_oss_sku_in_cooler_container = (LinearLayout) rootview.findViewById(R.id.llay_chilled_oss_sku_in_cooler_container);
        img_next_arrow = (ImageView) rootview.findViewById(R.id.img_next_arrow);
        // Arrow visibility is decided after layout in setOSSSku, by comparing the row width with
        // the screen width.
        img_next_arrow.setOnClickListener(this);

        llay_header_container = (LinearLayout) rootview.findViewById(R.id.llay_header_container);
        img_background = (ImageView) rootview.findViewById(R.id.img_background);

        img_add_your_photo = (ImageView) rootview.findViewById(R.id.img_add_your_photo);
        // Tapping the profile photo opens the gallery/camera/remove picker, using this view as the
        // anchor that later results are checked against.
        img_add_your_photo.setOnClickListener(this);
        txt_user_name = (TextView) rootview.findViewById(R.id.txt_user_name);

        img_edit = (ImageView) rootview.findViewById(R.id.img_edit);
        img_edit.setOnClickListener(this);

        LinearLayout llay_achievement_level_container = (LinearLayout) rootview.findViewById(R.id.llay_achievement_level_container);
        // Tapping the achievement level opens the badge list in HomeActivity.
        llay_achievement_level_container.setOnClickListener(this);

        txt_coin_count = (TextView) rootview.findViewById(R.id.txt_coin_count);

        img_bronz_level = (ImageView) rootview.findViewById(R.id.img_bronz_level);
        txt_bronz_level = (TextView) rootview.findViewById(R.id.txt_bronz_level);
        img_rank_level = (ImageView) rootview.findViewById(R.id.img_rank_level);
        txt_rank_level = (TextView) rootview.findViewById(R.id.txt_rank_level);
        // The promotion card views below are filled by getPromotionListFromUrl from the first to
        // the last promotion in the response.
        tv_detail_title = (TextView) rootview.findViewById(R.id.tv_detail_title);
        tv_created_date = (TextView) rootview.findViewById(R.id.tv_created_date);
        tv_total_redeem = (TextView) rootview.findViewById(R.id.tv_total_redeem);
        tv_counted_redeem = (TextView) rootview.findViewById(R.id.tv_counted_redeem);
        tv_chart_value = (TextView) rootview.findViewById(R.id.tv_chart_value);
        rl_activated_promotion = (RelativeLayout) rootview.findViewById(R.id.rl_activated_promotion);
        rl_my_cooler = (RelativeLayout) rootview.findViewById(R.id.rl_my_cooler);
        // The cooler card opens the retailer cooler status fragment in HomeActivity.
        rl_my_cooler.setOnClickListener(this);
        redeemed_chart = (SimplePieChart) rootview.findViewById(R.id.redeemed_chart);
        mPromoActivatedDateTextView = (TextView) rootview.findViewById(R.id.tv_activated_date);

        return rootview;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyBugfender.Log.d(TAG, "onActivityCreated " + getClass().getSimpleName());

        if (getFragmentActivity() != null) {
            StatusBarHeight = CommonUtils.getStatusBarHeight(getFragmentActivity());
            ViewTreeObserver vto = rlay_header_bg_container.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    ViewTreeObserver obs = rlay_header_bg_container.getViewTreeObserver();
                    // The listener removes itself first so it runs exactly once; otherwise each
                    // later layout pass would shrink the header again.
                    obs.removeOnGlobalLayoutListener(this);

                    int rlayheaderbgcontainerheight = rlay_header_bg_container.getHeight();

                    // Below API 19 the header is shortened by the status bar height, for example
                    // 300px measured minus 24px gives 276px; from API 19 up the measured height is
                    // kept.
                    if (Build.VERSION.SDK_INT < 19) {
                        int height = rlayheaderbgcontainerheight - StatusBarHeight;
                        rlay_header_bg_container.getLayoutParams().height = height;
                        rlay_header_bg_container.requestLayout();
                    }
                }
            });

            ViewTreeObserver vto2 = rlay_refresh_container.getViewTreeObserver();
            vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // One-shot listener, so the top margin is applied once rather than on every
                    // layout pass.
                    rlay_refresh_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    ViewGroup.MarginLayoutParams marginLayoutParams_Layout = (ViewGroup.MarginLayoutParams) rlay_refresh_container.getLayoutParams();
                    if (Build.VERSION.SDK_INT < 19) {
                        StatusBarHeight = 0;
                    }
                    // From API 19 up the refresh container's top margin equals the status bar
                    // height, for example 24px; below 19 the margin becomes 0.
                    marginLayoutParams_Layout.setMargins(0, StatusBarHeight, 0, 0);
                    rlay_refresh_container.setLayoutParams(marginLayoutParams_Layout);
                    rlay_refresh_container.requestLayout();

                }
            });

            ViewTreeObserver vto4 = llay_header_container.getViewTreeObserver();
            vto4.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    llay_header_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    ViewGroup.MarginLayoutParams marginLayoutParams_Layout = (ViewGroup.MarginLayoutParams) llay_header_container.getLayoutParams();
                    if (Build.VERSION.SDK_INT < 19) {
                        StatusBarHeight = 0;
                    }
                    // The header's top margin is the status bar height plus the action bar height,
                    // for example 24px + 56px = 80px; below API 19 only the action bar height
                    // remains.
                    marginLayoutParams_Layout.setMargins(0, StatusBarHeight + CommonUtils.getActionBarHeight(getFragmentActivity()), 0, 0);
                    llay_header_container.setLayoutParams(marginLayoutParams_Layout);
                    llay_header_container.requestLayout();

                }

            });

            reloadData();
        }
    }

    /**
     * Entry point for showing and refreshing data, called from onActivityCreated and the refresh
     * button. It needs both an Activity and a cached login model. It paints the cached values
     * without touching HomeActivity, starts the user/home chain and fires the promotion request. A
     * second call while user/home is still running does not start another task, but the promotion
     * request and its dialog are created again.
     */
    public void reloadData() {
        if (getFragmentActivity() != null) {
            if (userLoginModel != null) {
                showLoginModel(false);
                StartUserHome();

                getPromotionListFromUrl();

            }
        }
    }

    /**
     * Copies each field of the current model into the header views. UpdateVHConfig is passed as
     * true only after a fresh user/home response, so HomeActivity.SetVHConfig receives server data
     * and not the cached or locally edited model.
     */
    private void showLoginModel(boolean UpdateVHConfig) {
        if (userLoginModel != null) {
            setProfileImageUrl(userLoginModel.getProfileImageURL());
            setUserName(userLoginModel.getFirstName(), userLoginModel.getLastName());
            setCoinCount(userLoginModel.getTotalPoints());
            setAchievementLevelImage(userLoginModel.getAchievementLevelURL());
            setBronzLevelName(userLoginModel.getAchievementLevel());
            setRankCount(userLoginModel.getUserRank());

            if (getFragmentActivity() != null && UpdateVHConfig) {
                if (getFragmentActivity() instanceof HomeActivity) {
                    HomeActivity homeActivity = (HomeActivity) getFragmentActivity();
                    if (homeActivity != null) {
                        homeActivity.SetVHConfig(userLoginModel, true);
                    }
                }

            }
        }
    }

    /**
     * Maps the server's level name, ignoring case, to a localized string; for example "silver"
     * shows badgelist_silverlevel. Unknown names are shown as received, and a null or empty name
     * leaves the previous text in place.
     */
    private void setBronzLevelName(String AchivementLevel) {
        if (!TextUtils.isEmpty(AchivementLevel)) {

            if (AchivementLevel.equalsIgnoreCase("Bronze")) {
                TextViewUtils.setText(txt_bronz_level, getString(R.string.badgelist_bronzelevel));
            } else if (AchivementLevel.equalsIgnoreCase("Silver")) {
                TextViewUtils.setText(txt_bronz_level, getString(R.string.badgelist_silverlevel));
            } else if (AchivementLevel.equalsIgnoreCase("Gold")) {
                TextViewUtils.setText(txt_bronz_level, getString(R.string.badgelist_goldlevel));
            } else if (AchivementLevel.equalsIgnoreCase("Platinum")) {
                TextViewUtils.setText(txt_bronz_level, getString(R.string.badgelist_platinumlevel));
            } else if (AchivementLevel.equalsIgnoreCase("Diamond")) {
                TextViewUtils.setText(txt_bronz_level, getString(R.string.badgelist_diamondlevel));
            } else if (AchivementLevel.equalsIgnoreCase("Start")) {
                TextViewUtils.setText(txt_bronz_level, getString(R.string.badgelist_startlevel));
            } else {
                TextViewUtils.setText(txt_bronz_level, AchivementLevel);
            }
        }
    }

    /**
     * A null rank hides both the icon and the text but keeps their space (INVISIBLE); a rank of 7
     * shows "#7".
     */
    private void setRankCount(Integer UserRank) {
        if (txt_rank_level != null && img_rank_level != null) {
            if (UserRank == null) {
                img_rank_level.setVisibility(View.INVISIBLE);
                txt_rank_level.setVisibility(View.INVISIBLE);
            } else {
                img_rank_level.setVisibility(View.VISIBLE);
                txt_rank_level.setVisibility(View.VISIBLE);
                txt_rank_level.setText("#" + UserRank);
            }
        }
    }

    /**
     * Null points show "0" rather than "null"; any other value is shown as its decimal string.
     */
    private void setCoinCount(Integer TotalPoints) {
        if (txt_coin_count != null) {
            if (TotalPoints == null) {
                txt_coin_count.setText("0");
            } else {
                txt_coin_count.setText("" + TotalPoints);
            }
        }
    }

    /**
     * Joins first and last name with a single space only when both are present, then upper-cases
     * the result. For example, "abc" and "xyz" give "ABC XYZ", and null with "xyz" gives "XYZ".
     * When both are empty the text is cleared.
     */
    private void setUserName(String FirstName, String LastName) {
        if (txt_user_name != null) {
            String NewUserName = "";
            if (!TextUtils.isEmpty(FirstName)) {
                NewUserName = FirstName;
            }

            if (!TextUtils.isEmpty(LastName)) {
                if (!TextUtils.isEmpty(FirstName)) {
                    NewUserName = NewUserName + " " + LastName;
                } else {
                    NewUserName = LastName;
                }
            }

            if (TextUtils.isEmpty(NewUserName)) {
                txt_user_name.setText("");
            } else {
                txt_user_name.setText(NewUserName.toUpperCase());
            }
        }
    }


    /**
     * An empty URL hides the badge but keeps its space. Otherwise Glide loads it, and any
     * exception while setting up the load is caught and printed so the header still shows.
     */
    private void setAchievementLevelImage(String url) {
        if (img_bronz_level != null) {
            if (TextUtils.isEmpty(url)) {
                img_bronz_level.setVisibility(View.INVISIBLE);
            } else {
                img_bronz_level.setVisibility(View.VISIBLE);
                try {
                    Glide.with(this)
                            .load(url)
                            .into(img_bronz_level);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike the other images, an empty URL removes the banner from layout (GONE). Loads use a
     * placeholder and cache all variants on disk.
     */
    private void setBannerBackground(String url) {
        if (img_RetailerBannerAds != null) {
            if (TextUtils.isEmpty(url)) {
                img_RetailerBannerAds.setVisibility(View.GONE);
            } else {
                img_RetailerBannerAds.setVisibility(View.VISIBLE);
                try {
                    Glide.with(this)
                            .load(url)
                            .placeholder(R.drawable.ic_bannerbackgroundimage)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(img_RetailerBannerAds);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
    }

    /**
     * Both branches crop the image to a circle with Glide's shared bitmap pool. An empty URL loads
     * the placeholder drawable itself; otherwise the placeholder shows while the URL loads. After
     * a successful upload the URL is the local cropped file path, set by AsyncTask_UserUpdate.
     */
    private void setProfileImageUrl(String url) {
        if (img_add_your_photo != null) {
            if (TextUtils.isEmpty(url)) {
                try {
                    Glide.with(this)
                            .load(R.drawable.ic_profile_placeholder)
                            .bitmapTransform(new CropCircleTransformation(Glide.get(getFragmentActivity()).getBitmapPool()))
                            .into(img_add_your_photo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Glide.with(this)
                            .load(url)
                            .placeholder(R.drawable.ic_profile_placeholder)
                            .bitmapTransform(new CropCircleTransformation(Glide.get(getFragmentActivity()).getBitmapPool()))
                            .into(img_add_your_photo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds the leaderboard from scratch on each call, so repeated responses don't stack rows.
     * Rows alternate backgrounds by index, with even indices white and odd ones low gray; for
     * example index 0 is white, 1 gray, 2 white. A null or empty list hides the container. Called
     * on the main thread from the leaderboard task's onPostExecute.
     */
    private synchronized void setLeaderBoard(List<LeaderData> listLeaderData) {
        try {
            MyBugfender.Log.d(TAG, "setLeaderBoard");

            if (llay_leaderboard_container != null) {
                llay_leaderboard_container.removeAllViews();

                if (listLeaderData != null) {
                    int listLeaderDataSize = listLeaderData.size();

                    if (listLeaderDataSize > 0) {
                        llay_leaderboard_container.setVisibility(View.VISIBLE);
                        LeaderboardRowView leaderboardRowView = new LeaderboardRowView(getFragmentActivity(), this);
                        LayoutInflater layoutInflater = LayoutInflater.from(getFragmentActivity());

                        for (int i = 0; i < listLeaderDataSize; i++) {
                            int resBackgroundInt = R.drawable.rectangle_border_lowgray;
                            if (i % 2 == 0) {
                                resBackgroundInt = R.drawable.rectangle_border_white;
                            }

                            LeaderData leaderData = listLeaderData.get(i);
                            if (listLeaderData != null) {
                                // Overwrites each entry's id with its 1-based position in the
                                // list, so the server's order becomes the displayed rank: index 0
                                // shows "1", index 4 shows "5".
                                leaderData.setLeaderId("" + (i + 1));
                                View itemView = leaderboardRowView.getView(layoutInflater, null, llay_leaderboard_container, leaderData, resBackgroundInt);
                                if (itemView != null) {
                                    llay_leaderboard_container.addView(itemView);
                                }
                            }
                        }
                    } else {
                        llay_leaderboard_container.setVisibility(View.GONE);
                    }
                } else {
                    llay_leaderboard_container.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rebuild pattern as setLeaderBoard, but every row uses the white background and null
     * entries are skipped. A null or empty list hides the container. After the rows are added, a
     * one-shot layout listener decides whether the scroll arrow is needed.
     */
    private synchronized void setOSSSku(List<OutOfStockModel> listOutOfStockModel) {
        try {
            MyBugfender.Log.d(TAG, "setNearest_OutletsListing");

            if (llay_chilled_oss_sku_in_cooler_container != null) {
                llay_chilled_oss_sku_in_cooler_container.removeAllViews();

                if (listOutOfStockModel != null) {
                    int listOutOfStockModelSize = listOutOfStockModel.size();

                    if (listOutOfStockModelSize > 0) {
                        llay_chilled_oss_sku_in_cooler_container.setVisibility(View.VISIBLE);
                        OOSSkuRowView oosSkuRowView = new OOSSkuRowView(getFragmentActivity(), this);
                        LayoutInflater layoutInflater = LayoutInflater.from(getFragmentActivity());

                        for (int i = 0; i < listOutOfStockModelSize; i++) {
                            OutOfStockModel outOfStockModel = listOutOfStockModel.get(i);
                            if (outOfStockModel != null) {
                                View itemView = oosSkuRowView.getView(layoutInflater, null, llay_chilled_oss_sku_in_cooler_container, outOfStockModel, R.drawable.rectangle_border_white);
                                if (itemView != null) {
                                    llay_chilled_oss_sku_in_cooler_container.addView(itemView);
                                }
                            }
                        }
                    } else {
                        llay_chilled_oss_sku_in_cooler_container.setVisibility(View.GONE);
                    }
                } else {
                    llay_chilled_oss_sku_in_cooler_container.setVisibility(View.GONE);
                }
            }


            // Screen width is read before layout and captured as final so the listener can compare
            // against it.
            final int ScreenWidth = getResources().getDisplayMetrics().widthPixels;
            ViewTreeObserver viewTreeObserver = llay_chilled_oss_sku_in_cooler_container.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    // One-shot listener, so the arrow is decided once per rebuild rather than on
                    // every layout pass.
                    llay_chilled_oss_sku_in_cooler_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    ViewGroup.MarginLayoutParams marginLayoutParams_Layout = (ViewGroup.MarginLayoutParams) llay_chilled_oss_sku_in_cooler_container.getLayoutParams();

                    float ContainerWidth = llay_chilled_oss_sku_in_cooler_container.getWidth();

                    MyBugfender.Log.d(TAG, "ScreenWidth = " + ScreenWidth + " ContainerWidth = " + ContainerWidth);

                    // Show the scroll arrow only when the items are wider than the screen
                    if (ScreenWidth < (int) ContainerWidth) {
                        img_next_arrow.setVisibility(View.VISIBLE);
                    } else {
                        img_next_arrow.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MyBugfender.Log.d(TAG, "onViewCreated " + getClass().getSimpleName());

    }

    /**
     * A method used to get the Activity associated with this Fragment
     *
     * @return Activity to which this Fragment is added
     */
    public Activity getFragmentActivity() {
        if (activity == null) {
            activity = getActivity();
            return activity;
        } else
            return activity;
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
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        MyBugfender.Log.d(TAG, "onViewStateRestored " + getClass().getSimpleName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MyBugfender.Log.d(TAG, "onSaveInstanceState " + getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyBugfender.Log.d(TAG, "onDestroyView " + getClass().getSimpleName());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VolleyHelper.getInstance(getActivity()).getRequestQueue().cancelAll(FragmentRetailerHome.class.getSimpleName());
        if (mDialog != null)
            mDialog.dismiss();
        SystemDismiss = true;
        if (asyncTask_UserHome != null && asyncTask_UserHome.progressDialog != null)
            asyncTask_UserHome.progressDialog.dismiss();
        if (asyncTask_UserUpdate != null && asyncTask_UserUpdate.progressDialog != null)
            asyncTask_UserUpdate.progressDialog.dismiss();

        StopUserHome();
        StopInfoGetLeaderBoard();
        StopOosSkuDetail();
        StopUserUpdate();
    }

    @Override
    public void onClick(View view) {
        // Hides the soft keyboard before dispatching any click, then branches on the clicked
        // view's id.
        CommonUtils.hideSoftKeyboard(view);

        if (view.getId() == R.id.rlay_uploadData) {
            if (getFragmentActivity() != null) {
                if (getFragmentActivity() instanceof HomeActivity) {
                    HomeActivity homeActivity = (HomeActivity) getFragmentActivity();
                    if (homeActivity != null) {
                        homeActivity.uploadVHData();
                    }
                }
            }
        } else if (view.getId() == R.id.img_add_your_photo) {
            if (userLoginModel != null) {
                // The remove option is offered only when the model has a non-empty profile URL.
                Image_Picker_Dialog(view, !TextUtils.isEmpty(userLoginModel.getProfileImageURL()));
            }
        } else if (view.getId() == R.id.rlay_coolerimage) {
            if (getFragmentActivity() != null) {
                if (getFragmentActivity() instanceof HomeActivity) {
                    HomeActivity homeActivity = (HomeActivity) getFragmentActivity();
                    if (homeActivity != null) {
                        homeActivity.Upload_Cooler_Image();
                    }
                }
            }
        } else if (view.getId() == R.id.llay_oss_order) {

            if (getFragmentActivity() != null) {
                if (getFragmentActivity() instanceof HomeActivity) {
                    HomeActivity homeActivity = (HomeActivity) getFragmentActivity();
                    if (homeActivity != null) {
                        homeActivity.setOrderRetailerFragment(null);
                    }
                }
            }
        } else if (view.getId() == R.id.img_edit) {
            ChangeUserName_Dialog();
        } else if (view.getId() == R.id.img_next_arrow) {
            if (hsview_addmoreimage_parentcontainer != null) {
                // Converts 100dp to pixels for the scroll step; at density 3.0 that is 300px per
                // tap.
                int addXNumber = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
                hsview_addmoreimage_parentcontainer.scrollBy(addXNumber, 0);
            }
        } else if (view.getId() == R.id.llay_achievement_level_container) {
            HomeActivity homeActivity = (HomeActivity) getFragmentActivity();
            if (homeActivity != null) {
                homeActivity.StartUserBadgeList();
            }
        } else if (view.getId() == R.id.img_refresh) {
            reloadData();
        } else if (view.getId() == R.id.img_qrcode_scan) {
            // The scan box is a square two-thirds of the screen width; for example 1080px / 1.5
            // gives 720px on each side.
            int dimension = (int) (getResources().getDisplayMetrics().widthPixels / 1.5f);
            Intent intentScan = new Intent(getFragmentActivity(), CaptureActivity.class);
            intentScan.setAction("eu.michalu.SCAN");
            intentScan.putExtra("SCAN_MODE", "QR_CODE_MODE");
            intentScan.putExtra("SCAN_WIDTH", dimension);
            intentScan.putExtra("SCAN_HEIGHT", dimension);
            intentScan.putExtra("PROMPT_MESSAGE", "Place a QRCode inside the viewfinder rectangle to scan it.");
            // Zero display duration asks the scanner to return its result at once instead of
            // lingering on it.
            intentScan.putExtra("RESULT_DISPLAY_DURATION_MS", 0L);
            intentScan.putExtra("CHARACTER_SET", StandardCharsets.UTF_8.displayName());
            // The decoded text comes back in onActivityResult under SCANNER_REQUEST.
            startActivityForResult(intentScan, SCANNER_REQUEST);
        } else if (view.getId() == R.id.rl_my_cooler) {
            if (getFragmentActivity() != null) {
                if (getFragmentActivity() instanceof HomeActivity) {
                    HomeActivity homeActivity = (HomeActivity) getFragmentActivity();
                    if (homeActivity != null) {
                        homeActivity.setRetailerCoolerStatusFragment(null);
                    }
                }
            }
        }
    }


    /**
     * Non-null while an out-of-stock load is in flight; Start refuses to begin another while it is
     * set.
     */
    private AsyncTask_OosSkuDetail asyncTask_OosSkuDetail = null;

    /**
     * Starts a load only when none is running and the network check passes. When none is running
     * but there is no network, CheckNetworkNoMessage is called instead; when one is already
     * running nothing happens. On Honeycomb and later it uses THREAD_POOL_EXECUTOR so it is not
     * queued behind other AsyncTasks on the default serial executor.
     */
    private synchronized void StartOosSkuDetail() {
        if (asyncTask_OosSkuDetail == null && CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
            asyncTask_OosSkuDetail = new AsyncTask_OosSkuDetail();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                asyncTask_OosSkuDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"OosSkuDetail"});
            } else {
                asyncTask_OosSkuDetail.execute(new String[]{"OosSkuDetail"});
            }
        } else {
            if (asyncTask_OosSkuDetail == null) {
                CommonUtils.CheckNetworkNoMessage(getFragmentActivity());
            }
        }
    }

    /**
     * cancel(true) interrupts the background thread and suppresses onPostExecute; clearing the
     * field lets the next Start run. A task already marked cancelled is left in the field.
     */
    private synchronized void StopOosSkuDetail() {
        if (asyncTask_OosSkuDetail != null && !asyncTask_OosSkuDetail.isCancelled()) {
            asyncTask_OosSkuDetail.cancel(true);
            asyncTask_OosSkuDetail = null;
        }
    }

    /**
     * Last link in the home chain: posts the token and outlet code, parses OosSkuDetailModel and
     * fills the out-of-stock row.
     */
    private class AsyncTask_OosSkuDetail extends AsyncTask<String, String, Object> {
        private ProgressDialog progressDialog = null;
        private RequestBody formBody = null;
        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The form is built on the main thread before the request. A missing token is sent as
            // an empty string, and outletCode is left out when the model has none.
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""));
            if (userLoginModel != null) {
                if (!TextUtils.isEmpty(userLoginModel.getOutletCode())) {
                    builder.add("outletCode", userLoginModel.getOutletCode());
                }
            }
            formBody = builder.build();
        }

        @Override
        protected Object doInBackground(String... params) {

            CommonUtils commonUtils = new CommonUtils();
            // The endpoint comes from the stored prefix index (default 0) plus the oosSku/detail
            // path.
            String jsonDetail = commonUtils.OKHTTP_PostConnection(OosSkuDetail.getURIV2(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "oosSku/detail"), formBody);

            if (!TextUtils.isEmpty(jsonDetail)) {
                if (getFragmentActivity().isFinishing()) {
                    return null;
                }

                try {
                    // A no-permission response becomes a synthetic failed model with "Token not
                    // valid", so it follows the normal failure path instead of reaching Gson.
                    if (WebConfig.NoPermission(jsonDetail)) {
                        OosSkuDetailModel oosSkuDetailModel = new OosSkuDetailModel();
                        oosSkuDetailModel.setSuccess(false);
                        oosSkuDetailModel.setMessage("Token not valid");
                        return oosSkuDetailModel;
                    }

                    // Parsing into a JSONObject first rejects bodies that are not a JSON object;
                    // the JSONException is caught and the method returns null.
                    JSONObject jsonObject_Main = new JSONObject(jsonDetail);
                    jsonResponse = jsonObject_Main.toString();
                    return new Gson().fromJson(jsonResponse, OosSkuDetailModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            try {
                if (!getFragmentActivity().isFinishing()) {
                    if (result != null) {
                        if (result instanceof OosSkuDetailModel) {
                            OosSkuDetailModel oosSkuDetailModel = (OosSkuDetailModel) result;

                            if (oosSkuDetailModel.getSuccess()) {
                                if (oosSkuDetailModel.getStockDetail() != null) {
                                    StockDetailModel stockDetailModel = oosSkuDetailModel.getStockDetail();
                                    if (stockDetailModel != null) {
                                        if (stockDetailModel.getOutOfStock() != null) {
                                            setOSSSku(stockDetailModel.getOutOfStock());
                                        }
                                    }
                                }
                                MyBugfender.Log.d(TAG, "OosSkuDetail Parsing Successfully.");
                            }
                        }
                    } else {
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Cleared after handling, whatever the outcome, so a later reloadData can start a new
            // load.
            asyncTask_OosSkuDetail = null;
        }
    }


    /**
     * Non-null while the leaderboard load runs; guards against duplicate starts.
     */
    private AsyncTask_InfoGetLeaderBoard asyncTask_InfoGetLeaderBoard = null;

    /**
     * Same start rules as StartOosSkuDetail: only one at a time, and only with network.
     */
    private synchronized void StartInfoGetLeaderBoard() {
        if (asyncTask_InfoGetLeaderBoard == null && CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
            asyncTask_InfoGetLeaderBoard = new AsyncTask_InfoGetLeaderBoard();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                asyncTask_InfoGetLeaderBoard.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"InfoGetLeaderBoard"});
            } else {
                asyncTask_InfoGetLeaderBoard.execute(new String[]{"InfoGetLeaderBoard"});
            }
        } else {
            if (asyncTask_InfoGetLeaderBoard == null) {
                CommonUtils.CheckNetworkNoMessage(getFragmentActivity());
            }
        }
    }

    /**
     * Cancelling here also prevents the out-of-stock load, because that load is only started from
     * this task's onPostExecute.
     */
    private synchronized void StopInfoGetLeaderBoard() {
        if (asyncTask_InfoGetLeaderBoard != null && !asyncTask_InfoGetLeaderBoard.isCancelled()) {
            asyncTask_InfoGetLeaderBoard.cancel(true);
            asyncTask_InfoGetLeaderBoard = null;
        }
    }

    /**
     * Middle link of the chain: posts only the auth token, parses LeaderBoardModel and rebuilds
     * the leaderboard.
     */
    private class AsyncTask_InfoGetLeaderBoard extends AsyncTask<String, String, Object> {
        private ProgressDialog progressDialog = null;
        private RequestBody formBody = null;
        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            FormBody.Builder builder = new FormBody.Builder();
            builder.add("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""));
            formBody = builder.build();
        }

        @Override
        protected Object doInBackground(String... params) {

            CommonUtils commonUtils = new CommonUtils();
            String jsonDetail = commonUtils.OKHTTP_PostConnection(InfoGetLeaderBoard.getURIV2(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "info/getLeaderBoard"), formBody);

            if (!TextUtils.isEmpty(jsonDetail)) {
                if (getFragmentActivity().isFinishing()) {
                    return null;
                }

                try {
                    // Same token check as the other tasks, giving a failed model whose message is
                    // "Token not valid".
                    if (WebConfig.NoPermission(jsonDetail)) {
                        LeaderBoardModel leaderBoardModel = new LeaderBoardModel();
                        leaderBoardModel.setSuccess(false);
                        leaderBoardModel.setMessage("Token not valid");
                        return leaderBoardModel;
                    }

                    JSONObject jsonObject_Main = new JSONObject(jsonDetail);
                    jsonResponse = jsonObject_Main.toString();
                    return new Gson().fromJson(jsonResponse, LeaderBoardModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            try {
                if (!getFragmentActivity().isFinishing()) {
                    if (result != null) {
                        if (result instanceof LeaderBoardModel) {
                            LeaderBoardModel leaderBoardModel = (LeaderBoardModel) result;

                            // A failed model leaves the current leaderboard in place and shows
                            // nothing.
                            if (leaderBoardModel.getSuccess()) {
                                setLeaderBoard(leaderBoardModel.getData());
                                MyBugfender.Log.d(TAG, "InfoGetLeaderBoard Parsing Successfully.");
                            }
                        }
                    } else {
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Starts the next load after any outcome, including a null result or a caught
            // exception, then frees its own slot.
            StartOosSkuDetail();
            asyncTask_InfoGetLeaderBoard = null;
        }
    }


    private AsyncTask_UserUpdate asyncTask_UserUpdate = null;
    /**
     * Creates and shows the shared loading dialog. The back button can dismiss it but outside
     * touches cannot. Its dismiss listener is this fragment, so a dismissal goes through
     * onDismiss, where SystemDismiss tells apart a user cancel from a dismissal made by the code.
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
     * False while a task's loading dialog is up. Code that dismisses the dialog on purpose sets it
     * to true first, so onDismiss only reacts to the user backing out.
     */
    private boolean SystemDismiss = false;
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!SystemDismiss) {
            MyBugfender.Log.d(TAG, "onDismiss StopUserUpdate");
            StopUserUpdate();
            StopUserHome();
        }
    }
    /**
     * Three call patterns are used: (true, null, null) uploads the cropped photo at filePath,
     * (false, first, last) renames, and (false, null, null) removes the profile picture. Only one
     * update runs at a time, and only with network.
     */
    private synchronized void StartUserUpdate(boolean isPhotoUpload, String FirstName, String LastName
    ) {
        if (asyncTask_UserUpdate == null && CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
            asyncTask_UserUpdate = new AsyncTask_UserUpdate(isPhotoUpload, FirstName, LastName);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                asyncTask_UserUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"UserUpdate"});
            } else {
                asyncTask_UserUpdate.execute(new String[]{"UserUpdate"});
            }
        } else {
            if (asyncTask_UserUpdate == null) {
                CommonUtils.CheckNetworkNoMessage(getFragmentActivity());
            }
        }
    }

    /**
     * Content type for the multipart file part holding the cropped image.
     */
    private static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");

    private synchronized void StopUserUpdate() {
        if (asyncTask_UserUpdate != null && !asyncTask_UserUpdate.isCancelled()) {
            asyncTask_UserUpdate.cancel(true);
            asyncTask_UserUpdate = null;
        }
    }

    /**
     * Sends a profile change as a multipart form, then mirrors a successful change into the cached
     * model and shared preferences.
     */
    private class AsyncTask_UserUpdate extends AsyncTask<String, Integer, Object> {
        private ProgressDialog progressDialog = null;
        private MultipartBody.Builder multipartBodyBuilder = null;
        private boolean isPhotoUpload = false;
        private String FirstName = null;
        private String LastName = null;

        public AsyncTask_UserUpdate(boolean isPhotoUpload, String FirstName, String LastName
        ) {
            this.isPhotoUpload = isPhotoUpload;
            this.FirstName = FirstName;
            this.LastName = LastName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset before showing the dialog, so a back press during this request counts as a
            // user cancel.
            SystemDismiss = false;
            progressDialog = getProgressDialog();
            multipartBodyBuilder = new MultipartBody.Builder();
            multipartBodyBuilder.setType(MultipartBody.FORM);

            if (isPhotoUpload) {
                // filePath is set by setPreviewMedia from the crop output. filename is the name
                // last produced by getUniqueImageName, which for a crop is the destination name
                // made in beginCrop.
                if (!TextUtils.isEmpty(filePath)) {
                    multipartBodyBuilder.addFormDataPart("file", filename,
                            RequestBody.create(MEDIA_TYPE_JPG, new File(filePath)));
                }
            }

            // Name parts are added only when non-empty; the auth token part is added on every
            // path.
            if (!TextUtils.isEmpty(FirstName)) {
                multipartBodyBuilder.addFormDataPart("firstName", FirstName);
            }

            if (!TextUtils.isEmpty(LastName)) {
                multipartBodyBuilder.addFormDataPart("lastName", LastName);
            }
            multipartBodyBuilder.addFormDataPart("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""));
        }

        @Override
        protected Object doInBackground(String... params) {
            String serverUrl = null;
            // Without a photo or a full name the request removes the profile picture
            if (isPhotoUpload || (!TextUtils.isEmpty(FirstName) && !TextUtils.isEmpty(LastName))) {
                if (userLoginModel != null) {
                    // Version 1 is the default and is replaced by version 2 only when
                    // getIsRetailer is non-null and true; for example a retailer gets the V2
                    // user/update URL.
                    serverUrl = UserUpdate.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "user/update");

                    if (userLoginModel != null) {
                        if (userLoginModel.getIsRetailer() != null) {
                            if (userLoginModel.getIsRetailer()) {
                                serverUrl = UserUpdate.getURIV2(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "user/update");
                            }
                        }
                    }
                }
            } else {
                if (userLoginModel != null) {
                    // The remove branch uses the same V1/V2 choice for the
                    // user/removeProfilePicture path.
                    serverUrl = UserUpdate.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "user/removeProfilePicture");

                    if (userLoginModel != null) {
                        if (userLoginModel.getIsRetailer() != null) {
                            if (userLoginModel.getIsRetailer()) {
                                serverUrl = UserUpdate.getURIV2(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "user/removeProfilePicture");
                            }
                        }
                    }
                }
            }

            CommonUtils commonUtils = new CommonUtils();
            // The multipart body is built here, off the main thread, from the parts collected in
            // onPreExecute.
            String jsonDetail = commonUtils.OKHTTP_PostConnection(serverUrl, multipartBodyBuilder.build());

            if (!TextUtils.isEmpty(jsonDetail)) {
                if (getFragmentActivity().isFinishing()) {
                    return null;
                }

                try {
                    // A no-permission response becomes a failed model with "Token not valid",
                    // which LogoutUtils.isTokenInvaild receives in onPostExecute.
                    if (WebConfig.NoPermission(jsonDetail)) {
                        UserUpdateModel userUpdateModel = new UserUpdateModel();
                        userUpdateModel.setSuccess(false);
                        userUpdateModel.setMessage("Token not valid");
                        return userUpdateModel;
                    }

                    JSONObject jsonObject_Main = new JSONObject(jsonDetail);
                    String jsonResponse = jsonObject_Main.toString();
                    return new Gson().fromJson(jsonResponse, UserUpdateModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            try {
                if (progressDialog != null) {
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }

                if (!getFragmentActivity().isFinishing()) {
                    if (result != null) {
                        if (result instanceof UserUpdateModel) {
                            UserUpdateModel userUpdateModel = (UserUpdateModel) result;

                            if (userUpdateModel.getSuccess()) {
                                if (userLoginModel != null) {
                                    // Same test as doInBackground, so it picks the update or
                                    // removal branch matching the endpoint that was called.
                                    if (isPhotoUpload || (!TextUtils.isEmpty(FirstName) && !TextUtils.isEmpty(LastName))) {
                                        if (isPhotoUpload) {
                                            // The profile URL becomes the local cropped file path,
                                            // so the header shows the uploaded image from disk
                                            // until the next user/home response replaces the
                                            // model.
                                            userLoginModel.setProfileImageURL(filePath);
                                        }

                                        if (!TextUtils.isEmpty(FirstName)) {
                                            userLoginModel.setFirstName(FirstName);
                                        }

                                        if (!TextUtils.isEmpty(LastName)) {
                                            userLoginModel.setLastName(LastName);
                                        }
                                        MyBugfender.Log.d(TAG, "UserUpdate Parsing Successfully.");
                                    } else {
                                        // After a removal the URL is emptied, which makes
                                        // setProfileImageUrl load the placeholder and hides the
                                        // remove option next time.
                                        userLoginModel.setProfileImageURL("");
                                        MyBugfender.Log.d(TAG, "UserRemoveProfilePicture Parsing Successfully.");
                                    }

                                    SharedPreferences.Editor Ed = mSharedPreferences_Private.edit();
                                    // The whole edited model is serialized back to JSON and stored
                                    // under sp_userlogin_response; commit writes synchronously
                                    // before the header is repainted.
                                    String userLoginResponse = new Gson().toJson(userLoginModel);
                                    if (!TextUtils.isEmpty(userLoginResponse)) {
                                        Ed.putString("sp_userlogin_response", userLoginResponse);
                                    }
                                    Ed.commit();

                                    showLoginModel(false);
                                }

                                MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                                myAlertDialog.setMyAlertDialog(0, null, "" + userUpdateModel.getMessage(),
                                        true, getString(R.string.alert_OK), false, null, false, null, null);
                                myAlertDialog.show();
                            } else {
                                if (!LogoutUtils.isTokenInvaild(getFragmentActivity(), userUpdateModel.getMessage())) {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                                    myAlertDialog.setMyAlertDialog(0, null, "" + userUpdateModel.getMessage(),
                                            true, getString(R.string.alert_OK), false, null, false, null, null);
                                    myAlertDialog.show();
                                }
                            }
                        }
                    } else {
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                        MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title), getString(R.string.server_down_message),
                                true, getString(R.string.alert_OK), false, null, false, null, null);
                        myAlertDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            asyncTask_UserUpdate = null;
        }
    }

    /**
     * Current user profile: loaded from storage in onCreate, replaced by each successful user/home
     * response and edited in place by successful updates.
     */
    private UserLoginModel userLoginModel = null;
    private AsyncTask_UserHome asyncTask_UserHome = null;
    /**
     * Same start rules as the other tasks; this is the first link of the home chain.
     */
    private synchronized void StartUserHome() {
        if (asyncTask_UserHome == null && CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
            asyncTask_UserHome = new AsyncTask_UserHome();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                asyncTask_UserHome.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"UserHome"});
            } else {
                asyncTask_UserHome.execute(new String[]{"UserHome"});
            }
        } else {
            if (asyncTask_UserHome == null) {
                CommonUtils.CheckNetworkNoMessage(getFragmentActivity());
            }
        }
    }

    private synchronized void StopUserHome() {
        if (asyncTask_UserHome != null && !asyncTask_UserHome.isCancelled()) {
            asyncTask_UserHome.cancel(true);
            asyncTask_UserHome = null;
        }
    }

    /**
     * First link of the chain: shows the loading dialog, posts the token under the key AuthToken
     * (capital A, unlike the other requests) and parses a fresh UserLoginModel.
     */
    private class AsyncTask_UserHome extends AsyncTask<String, String, Object> {
        private ProgressDialog progressDialog = null;
        private RequestBody formBody = null;
        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SystemDismiss = false;
            // SystemDismiss is reset before the dialog appears, so a back press while loading
            // stops this task and with it the rest of the chain.
            progressDialog = getProgressDialog();
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("AuthToken", mSharedPreferences_Private.getString("sp_authtoken", ""));
            formBody = builder.build();
        }

        @Override
        protected Object doInBackground(String... params) {

            CommonUtils commonUtils = new CommonUtils();
            String jsonDetail = commonUtils.OKHTTP_PostConnection(UserHome.getURIV2(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "user/home"), formBody);

            if (!TextUtils.isEmpty(jsonDetail)) {
                if (getFragmentActivity().isFinishing()) {
                    return null;
                }

                try {
                    if (WebConfig.NoPermission(jsonDetail)) {
                        UserLoginModel userLoginModel = new UserLoginModel();
                        userLoginModel.setSuccess(false);
                        userLoginModel.setMessage("Token not valid");
                        return userLoginModel;
                    }

                    JSONObject jsonObject_Main = new JSONObject(jsonDetail);
                    jsonResponse = jsonObject_Main.toString();
                    // jsonResponse keeps the normalized JSON text so onPostExecute can store
                    // exactly what was parsed.
                    return new Gson().fromJson(jsonResponse, UserLoginModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            try {
                if (progressDialog != null) {
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }

                if (!getFragmentActivity().isFinishing()) {
                    if (result != null) {
                        if (result instanceof UserLoginModel) {
                            UserLoginModel userLoginModel = (UserLoginModel) result;

                            // On success the raw response JSON, not a re-serialized model, is
                            // stored under sp_userlogin_response. The new model then replaces the
                            // field and is shown with UpdateVHConfig true, so HomeActivity gets it
                            // too.
                            if (userLoginModel.getSuccess()) {
                                SharedPreferences.Editor Ed = mSharedPreferences_Private.edit();
                                if (!TextUtils.isEmpty(jsonResponse)) {
                                    Ed.putString("sp_userlogin_response", jsonResponse);
                                }
                                Ed.commit();

                                // The local variable shadows the field, so the outer instance is
                                // named explicitly.
                                FragmentRetailerHome.this.userLoginModel = userLoginModel;
                                showLoginModel(true);
                                MyBugfender.Log.d(TAG, "UserHome Parsing Successfully.");
                            } else {
                                if (!LogoutUtils.isTokenInvaild(getFragmentActivity(), userLoginModel.getMessage())) {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                                    myAlertDialog.setMyAlertDialog(0, null, "" + userLoginModel.getMessage(),
                                            true, getString(R.string.alert_OK), false, null, false, null, null);
                                    myAlertDialog.show();
                                }
                            }
                        }
                    } else {
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                        MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title), getString(R.string.server_down_message),
                                true, getString(R.string.alert_OK), false, null, false, null, null);
                        myAlertDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Starts the leaderboard after any outcome of this task. A task cancelled through
            // StopUserHome gets onCancelled instead, so the chain ends there.
            StartInfoGetLeaderBoard();
            asyncTask_UserHome = null;
        }
    }

    /**
     * Returns the view that opened the image picker; crop results use it to decide whether an
     * upload applies.
     */
    public View getAnchorview_Selected() {
        return anchorview_selected;
    }

    private View anchorview_selected = null;

    /**
     * Stores the anchor, then builds the picker dialog into the alertDialog field. Gallery and
     * camera dismiss the dialog before launching their intent; remove (shown only when OldImage is
     * true) dismisses it and starts the removal update when the anchor is the profile photo.
     */
    private void Image_Picker_Dialog(View anchorview_selected, boolean OldImage) {
        this.anchorview_selected = anchorview_selected;

        AlertDialog.Builder builder = new AlertDialog.Builder(getFragmentActivity());

        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(getFragmentActivity());

        View view = inflater.inflate(R.layout.dialog_gallery_camera_layout, null);
        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);

        TextView txt_gallery = (TextView) view.findViewById(R.id.txt_gallery);
        txt_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    OpenGallery();
                }
            }
        });

        TextView txt_camera = (TextView) view.findViewById(R.id.txt_camera);
        txt_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    OpenCamera();
                }
            }
        });

        TextView txt_remove_image = (TextView) view.findViewById(R.id.txt_remove_image);
        if (OldImage) {
            txt_remove_image.setVisibility(View.VISIBLE);
            txt_remove_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();

                        int id = getAnchorview_Selected().getId();
                        if (id == R.id.img_add_your_photo) {
                            StartUserUpdate(false, null, null);
                        }
                    }
                }
            });
        } else {
            txt_remove_image.setVisibility(View.GONE);
        }

        TextView txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });

        builder.setView(view);
        alertDialog = builder.create();
        // No title bar; outside touches don't close the dialog, but cancel does and the back
        // button still can.
        alertDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Picks an image from external media; if launching fails, for example because no app handles
     * the pick, a toast is shown instead.
     */
    private void OpenGallery() {
        try {
            Intent Gallery_Intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            Gallery_Intent.setType("image/*");
            startActivityForResult(Gallery_Intent, GALLERY_INTENT);
            MyBugfender.Log.d(TAG, "Gallery_Intent");
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.ShowToast(getFragmentActivity(), getString(R.string.gallery_not_available_message),
                    Toast.LENGTH_LONG, Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }
    }

    /**
     * Creates a destination URI in the external cache and asks the camera app to write the full
     * image there. The URI is kept in fileUri because, with EXTRA_OUTPUT set, the result Intent
     * need not carry it back.
     */
    private void OpenCamera() {
        try {
            fileUri = getCropedFileDestination(getFragmentActivity(), IMAGE_PREFIX, IMAGE_EXTENSION);

            Intent Camera_Intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Camera_Intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(Camera_Intent, CAMERA_INTENT);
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

        if (requestCode == GALLERY_INTENT && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                beginCrop(data.getData());
            }
        } else if (requestCode == CAMERA_INTENT && resultCode == Activity.RESULT_OK) {
            beginCrop(fileUri);
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        } else if (requestCode == SCANNER_REQUEST && resultCode == Activity.RESULT_OK) {
            try {
                // Any exception here, such as a null result Intent, is logged and reported as
                // "Invalid QRCode!".
                String contents = data.getStringExtra("SCAN_RESULT");
                Log.d("result=====>contents", contents);
                if (contents != null && contents.length() > 0) {
                    Toast.makeText(getActivity(), contents, Toast.LENGTH_LONG).show();
                }
                getReedemPromotion(contents);


            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
                showMessage("Invalid QRCode!");
            }

        }

    }

    /**
     * Shows a plain alert with only an OK button.
     */
    private void showMessage(String message) {
        MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
        myAlertDialog.setMyAlertDialog(0, null, "" + message,
                true, getString(R.string.alert_OK), false, null, false, null, null);
        myAlertDialog.show();
    }

    /**
     * Crop settings: 10:10 gives a square crop, scaled to at most 720x720 pixels and saved at JPEG
     * quality 90.
     */
    public static final class CROP_DETAIL {
        public static final int ASPECT_X = 10;
        public static final int ASPECT_Y = 10;
        public static final int MAX_WIDTH = 720;
        public static final int MAX_HEIGHT = 720;

        public static final int QUALITY = 90;
    }

    /**
     * filename holds the most recently generated image name. filePath holds the resolved path of
     * the cropped image, which is uploaded and then used as the local profile URL.
     */
    private String filename = null;
    private String filePath = null;

    /**
     * Side effect: it also stores the name in filename. Locale.ENGLISH keeps the timestamp digits
     * ASCII on any device locale. The timestamp has one-second resolution, so two calls within the
     * same second give the same name.
     */
    private String getUniqueImageName(String namePrefix, String nameEnxtension) {
        filename = namePrefix + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + nameEnxtension;
        return filename;
    }

    /**
     * The camera target is a file in the app's external cache directory, handed out as a URI built
     * by UriFileUtils.getUriWithFileProvider.
     */
    private Uri getCropedFileDestination(Context context, String namePrefix, String nameEnxtension) {
        return UriFileUtils.getUriWithFileProvider(context, new File(context.getExternalCacheDir(), getUniqueImageName(namePrefix, nameEnxtension)));
    }

    /**
     * Camera output URI set by OpenCamera and read back when the camera returns RESULT_OK.
     */
    private Uri fileUri;

    /**
     * Crop destination URI, named with a fresh unique name that also becomes filename for the
     * upload.
     */
    private Uri getFileUri(Context context, String namePrefix, String nameEnxtension) {
        return UriFileUtils.getUri(context, getUniqueImageName(namePrefix, nameEnxtension));
    }

    /**
     * Starts the crop with this fragment as the result target, so the result arrives in
     * onActivityResult under Crop.REQUEST_CROP.
     */
    private void beginCrop(Uri source) {
        Crop.of(source, getFileUri(getFragmentActivity(), IMAGE_PREFIX, IMAGE_EXTENSION))
                .withAspect(CROP_DETAIL.ASPECT_X, CROP_DETAIL.ASPECT_Y)
                .withMaxSize(CROP_DETAIL.MAX_WIDTH, CROP_DETAIL.MAX_HEIGHT)
                .withImageQuality(CROP_DETAIL.QUALITY)
                .start(getFragmentActivity(), this);
    }

    /**
     * RESULT_OK with data passes the cropped output URI on; RESULT_ERROR shows the crop error
     * message; any other result code, such as a cancel, does nothing.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            if (result != null) {
                setPreviewMedia(Crop.getOutput(result));
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            CommonUtils.ShowToast(getFragmentActivity(), Crop.getError(result).getMessage(),
                    Toast.LENGTH_LONG, Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }
    }

    /**
     * Resolves the cropped URI to a file path and uploads only when a path was found and the
     * picker was opened from the profile photo.
     */
    private void setPreviewMedia(Uri croped_uri) {
        UriFileUtils uriFileUtils = new UriFileUtils(getFragmentActivity(), croped_uri);
        filePath = uriFileUtils.getFilePath();

        if (!TextUtils.isEmpty(filePath) && getAnchorview_Selected() != null) {
            if (getAnchorview_Selected().getId() == R.id.img_add_your_photo) {
                StartUserUpdate(true, null, null);
            }
        }
    }

    /**
     * Holds the name-change dialog's views, looked up once so the validation and submit handlers
     * can share them.
     */
    private class ChangeUserNameViewHolder {
        TextView txt_Title = null;
        ImageView img_close = null;
        TextInputLayout til_firstname = null;
        EditText edt_firstname = null;
        TextInputLayout til_lastname = null;
        EditText edt_lastname = null;
        TextView txt_submit = null;

        public ChangeUserNameViewHolder(View view) {
            txt_Title = (TextView) view.findViewById(R.id.txt_Title);

            img_close = (ImageView) view.findViewById(R.id.img_close);

            til_firstname = (TextInputLayout) view.findViewById(R.id.til_firstname);
            edt_firstname = (EditText) view.findViewById(R.id.edt_firstname);

            til_lastname = (TextInputLayout) view.findViewById(R.id.til_lastname);
            edt_lastname = (EditText) view.findViewById(R.id.edt_lastname);

            txt_submit = (TextView) view.findViewById(R.id.txt_submit);
        }
    }

    /**
     * Created in onCreate and used only by checkChangeUserNameValidation.
     */
    private BlankValidator blankValidator = null;
    /**
     * Used by the image picker's buttons when they are clicked; ChangeUserName_Dialog uses a local
     * variable of the same name instead.
     */
    private AlertDialog alertDialog = null;

    /**
     * Name-change dialog. setCancelable(false) means neither back nor outside touch closes it,
     * only the close icon or a valid submit. Both submit paths, IME done/search on the last-name
     * field and the submit button, validate, trim both names, hide the keyboard, dismiss the
     * dialog and start a rename update.
     */
    private void ChangeUserName_Dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getFragmentActivity(), R.style.Theme_MyAlertDialog);

        builder.setTitle(null);
        builder.setIcon(0);
        builder.setCancelable(false);

        LayoutInflater inflater = LayoutInflater.from(getFragmentActivity());
        View view = inflater.inflate(R.layout.dialog_changeusername_layout, null);
        final ChangeUserNameViewHolder changeUserNameViewHolder = new ChangeUserNameViewHolder(view);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();

        changeUserNameViewHolder.img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CommonUtils.alerthideSoftKeyboard(alertDialog);
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });

        changeUserNameViewHolder.edt_lastname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                MyBugfender.Log.d(TAG, "onEditorAction actionId = > " + actionId);
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_SEARCH)) {
                    if (checkChangeUserNameValidation(changeUserNameViewHolder)) {
                        String FirstName = changeUserNameViewHolder.edt_firstname.getText().toString().trim();
                        String LastName = changeUserNameViewHolder.edt_lastname.getText().toString().trim();

                        CommonUtils.alerthideSoftKeyboard(alertDialog);
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                            StartUserUpdate(false, FirstName, LastName);
                        }
                    }
                    // Returning true consumes done/search even when validation fails, so the
                    // dialog and keyboard stay up with the shake showing the problem.
                    return true;
                }
                return false;
            }
        });

        changeUserNameViewHolder.txt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkChangeUserNameValidation(changeUserNameViewHolder)) {
                    String FirstName = changeUserNameViewHolder.edt_firstname.getText().toString().trim();
                    String LastName = changeUserNameViewHolder.edt_lastname.getText().toString().trim();

                    CommonUtils.alerthideSoftKeyboard(alertDialog);
                    if (alertDialog != null) {
                        alertDialog.dismiss();

                        StartUserUpdate(false, FirstName, LastName);
                    }
                }
            }
        });

        // Both the support and the platform no-title requests are made before show, because window
        // features must be requested before the content is installed.
        alertDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Checks the first name before the last name and flags only the first failing field per
     * attempt. A blank first name shakes its TextInputLayout; a blank last name shakes the
     * EditText itself.
     */
    private boolean checkChangeUserNameValidation(ChangeUserNameViewHolder changeUserNameViewHolder) {
        boolean isTrue = false;

        if (!blankValidator.IsValid(changeUserNameViewHolder.edt_firstname, true)) {
            changeUserNameViewHolder.til_firstname.startAnimation(AnimationUtils.loadAnimation(getFragmentActivity(), R.anim.shake));
        } else if (!blankValidator.IsValid(changeUserNameViewHolder.edt_lastname, true)) {
            changeUserNameViewHolder.edt_lastname.startAnimation(AnimationUtils.loadAnimation(getFragmentActivity(), R.anim.shake));
        } else {
            isTrue = true;
        }

        return isTrue;
    }


    /**
     * Request code for the QR scanner, distinct from the gallery and camera codes.
     */
    private final static int SCANNER_REQUEST = 5;
    private RelativeLayout img_qrcode_scan;
    private String urlGetActivePromotion;
    /**
     * Loading dialog of the latest promotion request; each call replaces it, and onDestroy
     * dismisses whichever is current.
     */
    private ProgressDialog mDialog;
    private ImageView img_RetailerBannerAds;

    private SimplePieChart redeemed_chart;
    private TextView tv_detail_title, tv_created_date, tv_total_redeem, tv_counted_redeem, tv_chart_value;
    private RelativeLayout rl_activated_promotion, rl_my_cooler;

    private TextView mPromoActivatedDateTextView;


    /**
     * Posts the token and the stored outlet id with Volley and fills the promotion card. A
     * "success" string of "true" leads to the EddystonePromotion array; an empty array hides the
     * card. Each element writes into the same card views, so with several promotions the last one
     * is what stays visible. A parse error or a network error hides the card and closes the
     * dialog.
     */
    private void getPromotionListFromUrl() {

        mDialog = new ProgressDialog(getActivity());
        mDialog.setMessage("Processing.....");

        mDialog.show();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(true);

        urlGetActivePromotion = UserUpdate.getURIV2(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "eddystoneURLPromotion/GetActive");
        SharedPreferences myPrefs = getActivity().getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
        StringRequest myReq = new StringRequest(Request.Method.POST, urlGetActivePromotion,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws when "success" is missing, which lands in the
                            // catch, hiding the card and closing the dialog.
                            String success = jsonObject.getString("success");

                            mDialog.dismiss();
                            if (success.equals("true")) {

                                JSONArray EddystonePromotionJSONArray = jsonObject.getJSONArray("EddystonePromotion");

                                if (EddystonePromotionJSONArray.length() == 0) {
                                    rl_activated_promotion.setVisibility(View.GONE);
                                } else {
                                    rl_activated_promotion.setVisibility(View.VISIBLE);
                                }

                                for (int i = 0; i < EddystonePromotionJSONArray.length(); i++) {

                                    JSONObject eddystoneJSONObject = EddystonePromotionJSONArray.getJSONObject(i);
                                    final String BarCodeId = eddystoneJSONObject.optString("BarCodeId");
                                    final String EddystonePromotionId = eddystoneJSONObject.optString("EddystonePromotionId");
                                    final String OutletId = eddystoneJSONObject.optString("OutletId");
                                    final String Title = eddystoneJSONObject.optString("Title");
                                    // getBoolean throws when IsActive is missing or not a boolean,
                                    // which also sends the whole response to the catch.
                                    final boolean IsActive = eddystoneJSONObject.getBoolean("IsActive");

                                    final String EddystonepreviewURL = eddystoneJSONObject.optString("EddystonepreviewURL");

                                    final String CountRedeemed = eddystoneJSONObject.optString("CountRedeemed");
                                    final String CountNotified = eddystoneJSONObject.optString("CountNotified");
                                    // Counts are read twice: as strings for display (missing gives
                                    // "") and as ints for the percentage (missing gives 0).
                                    final int countRedeemedValue = eddystoneJSONObject.optInt("CountRedeemed");
                                    final int countNotifiedValue = eddystoneJSONObject.optInt("CountNotified");

                                    final String CreatedDate = eddystoneJSONObject.optString("CreatedDate");
                                    final String ActiveOn = eddystoneJSONObject.optString("ActiveOn");
                                    final String DatePreviousActivation = eddystoneJSONObject.optString("DatePreviousActivation");
                                    final String DatePreviousDeActivation = eddystoneJSONObject.optString("DatePreviousDeActivation");


                                    // getJSONArray throws when RedemptionHistory is absent, so a
                                    // promotion without it hides the whole card through the catch.
                                    JSONArray RedemptionHistoryJSONArray = eddystoneJSONObject.getJSONArray("RedemptionHistory");

                                    for (int j = 0; j < RedemptionHistoryJSONArray.length(); j++) {
                                        JSONObject redemptionHistoryJSONObject = RedemptionHistoryJSONArray.getJSONObject(j);
                                        String Date = redemptionHistoryJSONObject.optString("Date");
                                        String NotificationCount = redemptionHistoryJSONObject.optString("NotificationCount");
                                        String RedeemedCount = redemptionHistoryJSONObject.optString("RedeemedCount");
                                    }


                                    // Volley already delivers responses on the main thread, where
                                    // runOnUiThread runs the Runnable immediately.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            int percentage = 0;
                                            if (countNotifiedValue == 0) {
                                                percentage = 0;
                                            } else {
                                                // Integer division rounds down: 7 redeemed of 20
                                                // notified gives 700 / 20 = 35, and 1 of 3 gives 33.
                                                // Zero notified is checked first to avoid dividing
                                                // by zero and shows 0.
                                                percentage = (countRedeemedValue * 100) / (countNotifiedValue);
                                            }

                                            redeemed_chart.setPercentage(percentage);
                                            tv_detail_title.setText(Title);

                                            mPromoActivatedDateTextView.setText("Activated On: " + PromotionDetailActivity.ChangeDateFormate(ActiveOn));
                                            tv_created_date.setText("Created On: " + PromotionDetailActivity.ChangeDateFormate(CreatedDate));

                                            tv_counted_redeem.setText(CountRedeemed);
                                            // With the numbers above, the card reads "7", "/20
                                            // Redeemed" and "35% Redemption".
                                            tv_total_redeem.setText("/" + CountNotified + " Redeemed");
                                            tv_chart_value.setText(percentage + "% Redemption");

                                        }
                                    });

                                }

                            }

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            rl_activated_promotion.setVisibility(View.GONE);
                            mDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", "error");
                        // A network or HTTP error hides the promotion card and closes its dialog.
                        rl_activated_promotion.setVisibility(View.GONE);
                        mDialog.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the form-encoded body; a missing token or
                // outlet id is sent as an empty string.
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("authToken", myPrefs.getString("sp_authtoken", ""));
                MyData.put("OutletId", myPrefs.getString("sp_outlet_id", ""));
                return MyData;
            }
        };

        // The shared tag lets onDestroy cancel this request with cancelAll.
        myReq.setTag(FragmentRetailerHome.class.getSimpleName());
        VolleyHelper.getInstance(getActivity()).addToRequestQueue(myReq, null);
    }


    /**
     * Sends a scanned code for redemption along with the token and stored outlet id. The server's
     * "status" text is toasted after any parseable response, whether it reports success or not. A
     * network error only closes the dialog.
     */
    private void getReedemPromotion(String BarcodeId) {

        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Processing.....");

        pDialog.show();
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(true);

        String urlReedemPromotion = UserUpdate.getURIV2(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "eddystoneURLPromotion/Redeem");

        SharedPreferences myPrefs = getActivity().getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
        StringRequest myReq = new StringRequest(Request.Method.POST, urlReedemPromotion,

                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        try {
                            // The dialog is closed before parsing, so a malformed body only prints
                            // the exception and leaves nothing on screen.
                            pDialog.dismiss();
                            JSONObject jsonObject = new JSONObject(response);
                            String success = jsonObject.getString("success");
                            String message = jsonObject.optString("status");
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            if (success.equals("true")) {
                                String Status = jsonObject.optString("Status");

                            }

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", "error");
                        pDialog.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("authToken", myPrefs.getString("sp_authtoken", ""));
                MyData.put("OutletId", myPrefs.getString("sp_outlet_id", ""));
                // The scanned QR text is sent as BarCodeId exactly as it was decoded.
                MyData.put("BarCodeId", BarcodeId);
                return MyData;
            }
        };
        myReq.setTag(FragmentRetailerHome.class.getSimpleName());
        VolleyHelper.getInstance(getActivity()).addToRequestQueue(myReq, null);
    }

    /**
     * Refresh button bound in onCreateView; its clicks call reloadData.
     */
    private ImageView img_refresh;
}
