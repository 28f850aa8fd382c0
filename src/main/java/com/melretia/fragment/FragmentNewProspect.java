/*
 * Collects a new sales prospect (outlet name, contact name, contact number, address, notes, outlet
 * photos and survey answers) and posts it to the server as one multipart form. onCreate sets up
 * validation and a permission check, and location tracking starts only once permissions are
 * granted; each location fix is reverse-geocoded into the address field while that field is empty.
 * reloadData clears the text fields and fetches survey questions, which become switch or
 * radio-group rows whose view ids are derived from the question's list index. Photos come from the
 * gallery or camera, pass through the crop screen with a text watermark, and are appended to
 * listMediaModel and the preview strip. On submit, AsyncTask_SubmitNewProspect reads those
 * index-based views back to build the answers JSON; each of the two tasks runs at most once at a
 * time, guarded by its own field.
 */
package com.melretia.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melretia.activity.ContactAddressMapActivity;
import com.melretia.activity.HomeActivity;
import com.melretia.activity.R;
import com.melretia.async.GetAddress;
import com.melretia.model.LocationImageModel;
import com.melretia.model.ProspectSurveyQuestionModel;
import com.melretia.model.SurveyQuestionModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.DateUtils;
import com.melretia.utility.GetLocationUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.NewFontUtils;
import com.melretia.utility.OpenActivity;
import com.melretia.utility.TextViewUtils;
import com.melretia.utility.UriFileUtils;
import com.melretia.validator.BlankValidator;
import com.melretia.view.ToggleButtonGroupTableLayout;
import com.melretia.viewgenerator.LocationImageRowView;
import com.melretia.webservice.SurveyQuestion;
import com.melretia.webservice.WebConfig;
import com.google.gson.Gson;
import com.insigmainc.permissionutil.CPCallback;
import com.insigmainc.permissionutil.CheckPermission;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * The fragment is its own click listener, progress-dialog dismiss listener, reverse-geocode
 * listener, location listener and permission callback, so every one of these events comes back
 * into the methods below.
 */
public class FragmentNewProspect extends Fragment
        implements DialogInterface.OnDismissListener, View.OnClickListener,
        GetAddress.LocationAddressListener, GetLocationUtils.LocationListenerUtils, CPCallback {

    private static final String TAG = FragmentNewProspect.class.getName();
    /**
     * Content type given to every photo part added in AsyncTask_SubmitNewProspect.onPreExecute.
     */
    private static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");

    /**
     * Prefix for generated image names; with the timestamp pattern and IMAGE_EXTENSION a name is 4
     * + 8 + 1 + 6 + 4 = 23 characters long.
     */
    public static final String IMAGE_PREFIX = "IMG_";

    public static final String IMAGE_EXTENSION = ".jpg";

    public static final String CAMERA_DIR = "MyCamera";

    private LinearLayout llPhotosOfOutlet;

    private ImageView ivAddImage;
    private LinearLayout llay_addmoreimage;

    private TextView txt_outlet_details_title, txt_take_some_photos_of_the_outlet_title, txt_additional_info_title, txt_note_title, txt_add_some_notes_title;

    private LinearLayout llay_PhotosOfOutlet_parentcontainer = null;
    private HorizontalScrollView hsPhotosOfOutlet = null;

    /**
     * Path of the most recently cropped image, set by setPreviewMedia and read by previewMedia
     * right after.
     */
    private String filePath = null;
    /**
     * Set as a side effect of every getUniqueImageName call; beginCrop calls it last before
     * cropping, so previewMedia records the crop destination's name.
     */
    private String filename = null;

    private CardView cvAdditionalInfo;
    private LinearLayout llAdditionalInfo;
    private ImageView ivSearchAddress;

    private TextInputLayout tilOutLetName, tilContactName, tilAddress, tilContactNumber;
    private EditText edtOutLetName;
    private EditText edtContactName;
    private EditText edtAddress;
    private EditText edtContactNumber;
    private EditText edtNotes;
    private Button btnSubmit;

    private ScrollView svNewProspectRoot;

    /**
     * Measured in onActivityCreated and added to the action bar height as the scroll view's top
     * margin.
     */
    private int StatusBarHeight = 0;

    /**
     * Photos gathered so far; each successful crop appends one entry, and checkValidation refuses
     * to submit while it is empty.
     */
    List<LocationImageModel> listMediaModel;
    /**
     * Questions from the last survey response; a question's position in this list fixes the view
     * ids its answer row gets and the SurveyQuestionId it is sent with.
     */
    private List<SurveyQuestionModel> listSurveyQuestionModel;
    /**
     * Yes/No switches get id index + 100, so the question at index 2 uses id 102.
     */
    public static final int SWITCH_ID = 100;
    /**
     * Multiple-choice groups get id index + 500; the two id ranges stay apart only while there are
     * fewer than 400 questions.
     */
    public static final int RADIO_GROUP_ID = 500;

    private GetLocationUtils getLocationUtils = null;
    private GetAddress getAddress = null;

    private BlankValidator blankValidator = null;

    private SharedPreferences mSharedPreferences_Private = null;

    /**
     * Each task field is non-null only while that task is in flight, which is what the Start
     * methods check to avoid a second concurrent run.
     */
    private AsyncTask_SubmitNewProspect asyncTask_SubmitNewProspect = null;
    private AsyncTask_SurveyQuestion asyncTask_SurveyQuestion = null;

    /**
     * Shared by both tasks: true means the progress dialog was closed by onPostExecute rather than
     * by the user, so onDismiss must not cancel anything.
     */
    private boolean SystemDismiss = false;
    /**
     * Camera output location; it is saved and restored through the instance state so the photo can
     * still be cropped if the fragment is recreated while the camera app is open.
     */
    private Uri fileUri;
    /**
     * Kept in a field so the click handlers inside the picker dialog can dismiss the dialog that
     * owns them.
     */
    private AlertDialog alertDialog = null;

    private CheckPermission checkPermission = null;

    /**
     * Cached host activity, filled by onAttach or lazily by getFragmentActivity.
     */
    private Activity activity = null;

    /**
     * Request code for the address map screen; its result is read in onActivityResult.
     */
    private static final int PICK_ADDRESS_REQUEST = 108;

    /**
     * Create Fragment New instance
     */
    public static FragmentNewProspect newInstance(Bundle bundle) {
        // Arguments are set only when a bundle is given, so a null bundle leaves getArguments()
        // returning null.
        FragmentNewProspect fragment = new FragmentNewProspect();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onClick(View view) {
        // The three photo views share one branch, so tapping the add icon, the "add more" row or
        // the photo strip container all open the same picker.
        switch (view.getId()) {
            case R.id.ivAddImage:
            case R.id.llay_addmoreimage:
            case R.id.llay_PhotosOfOutlet_parentcontainer:
                // Outlet name is required before a photo is taken because beginCrop writes it into
                // the watermark.
                if (imageCaptureCheckValidation()) {
                    Image_Picker_Dialog();
                }
                break;

            case R.id.ivSearchAddress:
                // Opens the map picker for a result; onActivityResult puts the returned "location"
                // string into the address field.
                Intent Addressintent = new Intent(getFragmentActivity(), ContactAddressMapActivity.class);
                startActivityForResult(Addressintent, PICK_ADDRESS_REQUEST);
                break;

            case R.id.btnSubmit:
                // Validates first; StartSubmitProspect then quietly ignores the tap if a submit is
                // already running.
                if (checkValidation()) {
                    StartSubmitProspect();
                }
                break;
        }
    }

    /**
     * Check validation for Submit new prospect
     * All Mandatory Field
     *
     * @return Boolean
     */
    private boolean checkValidation() {
        // Fields are checked in a fixed order (outlet name, contact name, contact number, address,
        // photos) and only the first failure is reported, by shaking its input layout or showing a
        // toast for missing photos.
        boolean isValid = false;
        if (!blankValidator.IsValid(edtOutLetName, edtOutLetName.getHint() + "", true)) {
            tilOutLetName.startAnimation(AnimationUtils.loadAnimation(getFragmentActivity(), R.anim.shake));
        } else if (!blankValidator.IsValid(edtContactName, edtContactName.getHint() + "", true)) {
            tilContactName.startAnimation(AnimationUtils.loadAnimation(getFragmentActivity(), R.anim.shake));
        } else if (!blankValidator.IsValid(edtContactNumber, edtContactNumber.getHint() + "", true)) {
            tilContactNumber.startAnimation(AnimationUtils.loadAnimation(getFragmentActivity(), R.anim.shake));
        } else if (!blankValidator.IsValid(edtAddress, edtAddress.getHint() + "", true)) {
            tilAddress.startAnimation(AnimationUtils.loadAnimation(getFragmentActivity(), R.anim.shake));
        } else if ((listMediaModel == null ? 0 : listMediaModel.size()) <= 0) {
            CommonUtils.ShowToast(getFragmentActivity(), getString(R.string.outlet_photo_required), Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER_HORIZONTAL, getResources().getDimension(R.dimen.yOffset));
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Checks only the outlet name, using the dedicated "outlet name required" message instead of
     * the field hint.
     */
    private boolean imageCaptureCheckValidation() {
        boolean isValid = true;
        if (!blankValidator.IsValid(edtOutLetName, getString(R.string.outletname_required), true)) {
            tilOutLetName.startAnimation(AnimationUtils.loadAnimation(getFragmentActivity(), R.anim.shake));
            isValid = false;
        }
        return isValid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending camera Uri so a camera result that arrives after recreation still
        // knows which file to crop.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("fileUri");
        }
        // Private preferences holding the auth token and server prefix index that both web tasks
        // read.
        mSharedPreferences_Private = getFragmentActivity().getSharedPreferences("CocoColaSharedpreferences", Activity.MODE_PRIVATE);

        blankValidator = new BlankValidator(getFragmentActivity());
        listMediaModel = new ArrayList<>();
        // Passing this as callback means isGranted starts location tracking, or onStopApp sends
        // the user to login.
        checkPermission = new CheckPermission(getFragmentActivity(), null, this);
        checkPermission.IsPermissionsGranted();
        // Created unconditionally here, which is why onDestroyView can call StopGetAddress without
        // a null check.
        getAddress = new GetAddress(getFragmentActivity(), this);
    }

    @Override
    public void isGranted() {
        // Location utilities exist only after permissions are granted, so every use of
        // getLocationUtils elsewhere checks for null first.
        getLocationUtils = new GetLocationUtils(getFragmentActivity(), this, true, false, false);
        getLocationUtils.setLocationListenerUtils(this);
        getLocationUtils.onCreate();
    }

    @Override
    public void onStopApp() {
        // Sends the user to the login screen through the shared helper, with true as its flag.
        OpenActivity.goToLogin(getFragmentActivity(), true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MyBugfender.Log.d(TAG, "onCreateView " + getClass().getSimpleName());

        // Views are looked up once here and kept in fields; reloadData, validation and the tasks
        // rely on these references.
        View mView = inflater.inflate(R.layout.fragment_new_prospect, container, false);

        txt_outlet_details_title = (TextView) mView.findViewById(R.id.txt_outlet_details_title);
        txt_take_some_photos_of_the_outlet_title = (TextView) mView.findViewById(R.id.txt_take_some_photos_of_the_outlet_title);
        txt_additional_info_title = (TextView) mView.findViewById(R.id.txt_additional_info_title);
        txt_note_title = (TextView) mView.findViewById(R.id.txt_note_title);
        txt_add_some_notes_title = (TextView) mView.findViewById(R.id.txt_add_some_notes_title);

        tilOutLetName = (TextInputLayout) mView.findViewById(R.id.tilOutLetName);
        tilContactName = (TextInputLayout) mView.findViewById(R.id.tilContactName);
        tilAddress = (TextInputLayout) mView.findViewById(R.id.tilAddress);
        tilContactNumber = (TextInputLayout) mView.findViewById(R.id.tilContactNumber);

        edtOutLetName = (EditText) mView.findViewById(R.id.edtOutLetName);
        edtContactName = (EditText) mView.findViewById(R.id.edtContactName);
        edtAddress = (EditText) mView.findViewById(R.id.edtAddress);
        edtContactNumber = (EditText) mView.findViewById(R.id.edtContactNumber);
        edtNotes = (EditText) mView.findViewById(R.id.edtAddSomeNotes);

        svNewProspectRoot = (ScrollView) mView.findViewById(R.id.svNewProspectRoot);
        ivAddImage = (ImageView) mView.findViewById(R.id.ivAddImage);
        llay_addmoreimage = (LinearLayout) mView.findViewById(R.id.llay_addmoreimage);
        hsPhotosOfOutlet = (HorizontalScrollView) mView.findViewById(R.id.hsPhotosOfOutlet);
        llay_PhotosOfOutlet_parentcontainer = (LinearLayout) mView.findViewById(R.id.llay_PhotosOfOutlet_parentcontainer);
        llPhotosOfOutlet = (LinearLayout) mView.findViewById(R.id.llPhotosOfOutlet);
        cvAdditionalInfo = (CardView) mView.findViewById(R.id.cvAdditionalInfo);
        llAdditionalInfo = (LinearLayout) mView.findViewById(R.id.llAdditionalInfo);
        ivSearchAddress = (ImageView) mView.findViewById(R.id.ivSearchAddress);
        btnSubmit = (Button) mView.findViewById(R.id.btnSubmit);

        // Every listener is this fragment, so all taps are handled by onClick's switch on view id.
        ivAddImage.setOnClickListener(this);
        llay_addmoreimage.setOnClickListener(this);
        llay_PhotosOfOutlet_parentcontainer.setOnClickListener(this);
        ivSearchAddress.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyBugfender.Log.d(TAG, "onActivityCreated " + getClass().getSimpleName());

        if (getFragmentActivity() != null) {
            StatusBarHeight = CommonUtils.getStatusBarHeight(getFragmentActivity());

            // Waits for the first layout pass so layout params exist, then removes itself so the
            // margin is applied only once.
            svNewProspectRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    svNewProspectRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) svNewProspectRoot.getLayoutParams();
                    // On API levels below 19 the status bar height is not added, leaving a margin
                    // equal to the action bar height alone.
                    if (Build.VERSION.SDK_INT < 19) {
                        StatusBarHeight = 0;
                    }
                    // For example a 24 px status bar and a 56 px action bar give an 80 px top
                    // margin, pushing content below both bars.
                    marginLayoutParams.setMargins(0, StatusBarHeight + CommonUtils.getActionBarHeight(getFragmentActivity()), 0, 0);
                    svNewProspectRoot.setLayoutParams(marginLayoutParams);
                    svNewProspectRoot.requestLayout();
                }
            });

            // Runs only when the activity is available, since reloadData clears fields and starts
            // a network task that needs it.
            reloadData();
        }
    }

    /**
     * Clears the five text fields and requests survey questions again; photos in listMediaModel
     * are not touched.
     */
    public void reloadData() {
        if (getFragmentActivity() != null) {
            if (edtOutLetName != null) {
                edtOutLetName.setText("");
            }
            if (edtContactName != null) {
                edtContactName.setText("");
            }
            if (edtAddress != null) {
                edtAddress.setText("");
            }
            if (edtContactNumber != null) {
                edtContactNumber.setText("");
            }
            if (edtNotes != null) {
                edtNotes.setText("");
            }
            // Does nothing if a survey request is already running.
            StartSurveyQuestion();
        }
    }

    /**
     * Builds a custom dialog with gallery, camera and cancel rows; each row dismisses the dialog
     * before acting.
     */
    private void Image_Picker_Dialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getFragmentActivity());
        LayoutInflater inflater = LayoutInflater.from(getFragmentActivity());
        final View dialogView = inflater.inflate(R.layout.dialog_gallery_camera_layout, null);
        final TextView txtTitle = (TextView) dialogView.findViewById(R.id.txt_title);
        TextView txt_gallery = (TextView) dialogView.findViewById(R.id.txt_gallery);
        txt_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery and camera actions run only while the dialog reference exists, so
                // they always close the dialog first.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    OpenGallery();
                }
            }
        });
        TextView txt_camera = (TextView) dialogView.findViewById(R.id.txt_camera);
        txt_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    OpenCamera();
                }
            }
        });
        TextView txt_cancel = (TextView) dialogView.findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
        dialogBuilder.setView(dialogView);
        alertDialog = dialogBuilder.create();
        alertDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches do not close the picker; the cancel row is the way out.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Open Gallery on selected Image
     */
    private void OpenGallery() {
        try {
            // Request code 9163 is what onActivityResult matches to treat the result as a gallery
            // pick.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, 9163);
            MyBugfender.Log.d(TAG, "Gallery_Intent");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure to start the picker, such as no app handling the intent, ends in a toast
            // instead of a crash.
            CommonUtils.ShowToast(getFragmentActivity(), getString(R.string.gallery_not_available_message), Toast.LENGTH_LONG, Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }
    }

    /**
     * Start Camera Intent for take new Image
     * The output Uri is shared through a File Provider
     */
    private void OpenCamera() {
        try {
            // The output Uri is stored before launching because the camera result intent may carry
            // no data; onActivityResult crops from fileUri instead.
            fileUri = getCropedFileDestination(getFragmentActivity(), IMAGE_PREFIX, IMAGE_EXTENSION);
            Intent Camera_Intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Camera_Intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            // Request code 9164 is matched in onActivityResult as the camera result.
            startActivityForResult(Camera_Intent, 9164);
            MyBugfender.Log.d(TAG, "Camera_Intent");
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.ShowToast(getFragmentActivity(), getString(R.string.camera_not_available_message), Toast.LENGTH_LONG, Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }
    }

    /**
     * File Provider Uri for a new image file in the external cache directory
     *
     * @param context   - Context
     * @param prefix    - Image Prefix
     * @param extension - Image Extension
     * @return - Image File Uri
     */
    private Uri getCropedFileDestination(Context context, String prefix, String extension) {
        // Points at a file in the external cache directory; the name comes from
        // getUniqueImageName, which also overwrites the filename field.
        return UriFileUtils.getUriWithFileProvider(context, new File(context.getExternalCacheDir(), getUniqueImageName(prefix, extension)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MyBugfender.Log.d(TAG, "onViewCreated " + getClass().getSimpleName());
    }

    /**
     * Prefers the reference stored in onAttach and falls back to getActivity() once, caching it,
     * so callbacks arriving after detach still get an activity.
     */
    public Activity getFragmentActivity() {
        if (activity == null) {
            activity = getActivity();
            return activity;
        }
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
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        MyBugfender.Log.d(TAG, "onViewStateRestored " + getClass().getSimpleName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("fileUri", fileUri);
        MyBugfender.Log.d(TAG, "onSaveInstanceState " + getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Location utilities may never have been created if permissions were denied.
        if (getLocationUtils != null) {
            getLocationUtils.onDestroy();
        }
        // Stops pending reverse-geocode work so no address arrives for a destroyed view.
        getAddress.StopGetAddress();
        MyBugfender.Log.d(TAG, "onDestroyView " + getClass().getSimpleName());
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only geocodes while the address field is empty, so a typed or map-picked address is not
        // replaced by a location fix.
        if (!getFragmentActivity().isFinishing() && edtAddress != null && TextUtils.isEmpty(edtAddress.getText())) {
            if (getAddress != null) {
                getAddress.StartGetAddress(location);
            }
        }
    }

    @Override
    public void onGetAddress(String address) {
        // Checks emptiness again because the user may have typed an address while the lookup was
        // running.
        if (!getFragmentActivity().isFinishing() && TextUtils.isEmpty(edtAddress.getText())) {
            TextViewUtils.setText(edtAddress, address);
        }
    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission result to both helpers, since either may have made the request.
        MyBugfender.Log.d(TAG, getClass().getSimpleName() + " onRequestPermissionsResult requestCode = " + requestCode + " permissions[] = " + permissions + " grantResults[] = " + grantResults);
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
        // Both helpers see every activity result first and can ignore codes that are not theirs;
        // the code below then handles this fragment's own codes.
        if (getLocationUtils != null) {
            getLocationUtils.onActivityResult(requestCode, resultCode, data);
        }
        if (checkPermission != null) {
            checkPermission.onActivityResult(requestCode, resultCode, data);
        }
        MyBugfender.Log.d(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        // A gallery pick returns the chosen image's Uri in the intent data, which becomes the crop
        // source.
        if (requestCode == 9163 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                beginCrop(data.getData());
            }
        } else if (requestCode == 9164 && resultCode == Activity.RESULT_OK) {
            // The camera wrote to fileUri, so that stored Uri is cropped rather than anything in
            // the intent.
            beginCrop(fileUri);
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        } else if (requestCode == PICK_ADDRESS_REQUEST && resultCode == Activity.RESULT_OK) {
            // A picked address replaces the field's content unconditionally, unlike the geocoded
            // one.
            String address = data.getStringExtra("location");
            TextViewUtils.setText(edtAddress, address);
        }
    }

    private String getUniqueImageName(String preFix, String extension) {
        // Builds the prefix, a yyyyMMdd_HHmmss timestamp in English locale and the extension, and
        // records the result in filename as a side effect.
        filename = preFix + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + extension;
        return filename;
    }

    private Uri getFileUri(Context context, String preFix, String extension) {
        // Unlike the camera path, the crop destination Uri comes from UriFileUtils.getUri, not
        // through a FileProvider.
        return UriFileUtils.getUri(context, getUniqueImageName(preFix, extension));
    }

    private void beginCrop(Uri source) {
        // The watermark is the prospect title and a date line in "MMM dd yyyy hh:mm a" form, with
        // the outlet name as a third line when it is filled in.
        String WaterMarkString = String.format(getString(R.string.new_prospect_title) + " \n%s", DateUtils.getSimpleDateFormat("MMM dd yyyy hh:mm a", new Date()));
        if (!TextUtils.isEmpty(edtOutLetName.getText())) {
            WaterMarkString += " \n" + edtOutLetName.getText();
        }
        Uri destination = getFileUri(getFragmentActivity(), IMAGE_PREFIX, IMAGE_EXTENSION);
        // Produces a square image of at most 720 by 720 pixels at quality 90 with the watermark
        // overlaid and cropping turned off; starting it with this fragment sends the result back
        // to onActivityResult under Crop.REQUEST_CROP.
        Crop.of(source, destination).withAspect(10, 10).withMaxSize(720, 720).withImageQuality(90).withOverlayText(WaterMarkString).withIsCropEnable(false).start(getFragmentActivity(), this);
    }

    private void handleCrop(int resultCode, Intent result) {
        // A cancelled crop falls through both branches and is ignored silently.
        if (resultCode == Activity.RESULT_OK) {
            if (result != null) {
                setPreviewMedia(Crop.getOutput(result));
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            // On a crop error the library's error message is shown as a toast at the top.
            CommonUtils.ShowToast(getFragmentActivity(), Crop.getError(result).getMessage(), Toast.LENGTH_LONG, Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }
    }

    private void setPreviewMedia(final Uri destUri) {
        // Turns the crop output Uri into a file path, since the submit task builds request bodies
        // from File objects.
        UriFileUtils uriFileUtils = new UriFileUtils(getFragmentActivity(), destUri);
        filePath = uriFileUtils.getFilePath();
        previewMedia();
    }

    /**
     * Preview captured or uploaded image(s) to application
     */
    private void previewMedia() {
        MyBugfender.Log.d(TAG, "fILE pATH IS -----  : " + filePath);
        // Records the new image with the path and name from the latest crop, then rebuilds the
        // whole preview strip from the list.
        LocationImageModel locationImageModel = new LocationImageModel();
        locationImageModel.setLocationImageUrl(filePath);
        locationImageModel.setFileExt(IMAGE_EXTENSION);
        locationImageModel.setFilename(filename);
        listMediaModel.add(locationImageModel);

        if (llPhotosOfOutlet != null) {
            // All previews are removed and recreated from index 0, so the strip always mirrors
            // listMediaModel in order.
            llPhotosOfOutlet.removeAllViews();
            if (listMediaModel != null) {
                if (listMediaModel.size() > 0) {
                    // One row view helper is shared and asked for each index; null views are
                    // skipped rather than added.
                    LocationImageRowView imageRowView = new LocationImageRowView(getFragmentActivity(), false, true);
                    LayoutInflater layoutInflater = LayoutInflater.from(getFragmentActivity());
                    for (int index = 0; index < listMediaModel.size(); index++) {
                        View view = imageRowView.getView(layoutInflater, null, llPhotosOfOutlet, listMediaModel, index);
                        if (view != null) {
                            llPhotosOfOutlet.addView(view);
                        }
                    }
                }
                // After the new previews are laid out, scrolls left by the container's width to
                // bring the strip back to its start; the listener removes itself so this happens
                // once per rebuild.
                llay_PhotosOfOutlet_parentcontainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        llay_PhotosOfOutlet_parentcontainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        hsPhotosOfOutlet.scrollBy(-llay_PhotosOfOutlet_parentcontainer.getWidth(), 0);
                    }
                });
            }
        }
    }

    /**
     * Start Survey Question Async WebService
     */
    private synchronized void StartSurveyQuestion() {
        // Starts a request only when none is running and the network check passes; if one is
        // already running the call does nothing, otherwise the no-message network helper runs.
        if (asyncTask_SurveyQuestion == null && CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
            asyncTask_SurveyQuestion = new AsyncTask_SurveyQuestion();
            // On API 11 and above the thread pool executor is used, so this task does not queue
            // behind other AsyncTasks.
            if (Build.VERSION.SDK_INT >= 11) {
                asyncTask_SurveyQuestion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"SurveyQuestion"});
            } else {
                asyncTask_SurveyQuestion.execute(new String[]{"SurveyQuestion"});
            }
        } else if (asyncTask_SurveyQuestion == null) {
            CommonUtils.CheckNetworkNoMessage(getFragmentActivity());
        }
    }

    /**
     * Cancels and clears the field so a later StartSurveyQuestion can run again.
     */
    private synchronized void StopSurveyQuestion() {
        if (asyncTask_SurveyQuestion != null && !asyncTask_SurveyQuestion.isCancelled()) {
            asyncTask_SurveyQuestion.cancel(true);
            asyncTask_SurveyQuestion = null;
        }
    }

    /**
     * The back key can cancel the dialog but an outside touch cannot; cancelling reaches onDismiss
     * through the listener set here.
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

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Both tasks' dialogs land here; a dismissal not made by onPostExecute is taken as the
        // user cancelling, which stops only the survey request.
        if (!SystemDismiss) {
            MyBugfender.Log.d(TAG, "onDismiss StopSurveyQuestion");
            StopSurveyQuestion();
        }
    }

    /**
     * Start New prospect submit Async WebService
     */
    private synchronized void StartSubmitProspect() {
        // Same single-run guard as StartSurveyQuestion: a repeated tap while a submit is in flight
        // is ignored.
        if (asyncTask_SubmitNewProspect == null && CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
            asyncTask_SubmitNewProspect = new AsyncTask_SubmitNewProspect();
            if (Build.VERSION.SDK_INT >= 11) {
                asyncTask_SubmitNewProspect.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"SubmitNewProspect"});
            } else {
                asyncTask_SubmitNewProspect.execute(new String[]{"SubmitNewProspect"});
            }
        } else if (asyncTask_SubmitNewProspect == null) {
            CommonUtils.CheckNetworkNoMessage(getFragmentActivity());
        }
    }

    private synchronized void StopSubmitNewProspect() {
        // Cancels and clears the field so a later submit can start.
        if (asyncTask_SubmitNewProspect != null && !asyncTask_SubmitNewProspect.isCancelled()) {
            asyncTask_SubmitNewProspect.cancel(true);
            asyncTask_SubmitNewProspect = null;
        }
    }

    /**
     * Builds the whole request on the UI thread, posts it in the background, and shows the
     * outcome; as alert listener it returns to home after the success dialog.
     */
    private class AsyncTask_SubmitNewProspect extends AsyncTask<String, Integer, Object> implements MyAlertDialog.OnAlertActivityListener {
        private ProgressDialog progressDialog = null;
        private MultipartBody.Builder multipartBodyBuilder = null;
        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset before showing the dialog so a user cancel is recognised by onDismiss.
            SystemDismiss = false;
            progressDialog = getProgressDialog();
            // The body is assembled here rather than in doInBackground because it reads EditTexts
            // and survey views, which must be touched on the UI thread.
            multipartBodyBuilder = new MultipartBody.Builder();
            multipartBodyBuilder.setType(MultipartBody.FORM);

            if (listMediaModel != null) {
                // Photos become parts named "file" plus list index; an entry with an empty path is
                // skipped but still uses its index, so three photos with the middle one empty give
                // file0 and file2.
                for (int i = 0; i < listMediaModel.size(); i++) {
                    LocationImageModel locationImageModel = listMediaModel.get(i);
                    if (!TextUtils.isEmpty(locationImageModel.getLocationImageUrl())) {
                        multipartBodyBuilder.addFormDataPart("file" + i, locationImageModel.getFilename(), RequestBody.create(MEDIA_TYPE_JPG, new File(locationImageModel.getLocationImageUrl())));
                    }
                }
            }
            SurveyQuestionModel surveyQuestionModel;
            // The answers are written as a JSON array by hand, for example [{"SurveyQuestionId":
            // 0, "Response": true},{"SurveyQuestionId": 1, "Response": "Medium"}].
            StringBuilder surveyAnswer = new StringBuilder();
            if (listSurveyQuestionModel != null) {
                surveyAnswer.append("[");
                for (int i = 0; i < listSurveyQuestionModel.size(); i++) {
                    surveyQuestionModel = listSurveyQuestionModel.get(i);
                    String options = surveyQuestionModel.getOptions();
                    // Questions without options produce no answer object.
                    if (options == null || options.equals("")) {
                    } else {
                        // A length above 1 means something follows the opening bracket, so a comma
                        // goes before every object except the first.
                        if (surveyAnswer.length() > 1) {
                            surveyAnswer.append(",");
                        }
                        // The SurveyQuestionId sent is the question's position in
                        // listSurveyQuestionModel, matching the offset used for its view id.
                        surveyAnswer.append("{\"SurveyQuestionId\": " + i + ", \"Response\": ");
                        if (options.equalsIgnoreCase("Yes,No")) {
                            // The switch is found through the activity's view tree by the id set
                            // when the rows were built (index + SWITCH_ID); its checked state is
                            // written as a bare true or false.
                            SwitchCompat switchCompat = (SwitchCompat) getFragmentActivity().findViewById(i + SWITCH_ID);
                            if (switchCompat != null) {
                                boolean isChecked = switchCompat.isChecked();
                                surveyAnswer.append(String.valueOf(switchCompat.isChecked()) + "}");
                            }
                        } else {
                            ToggleButtonGroupTableLayout gruopTableLayout = (ToggleButtonGroupTableLayout) getFragmentActivity().findViewById(i + RADIO_GROUP_ID);
                            if (gruopTableLayout != null) {
                                int getCheckedRadioButtonId = gruopTableLayout.getCheckedRadioButtonId();
                                // The checked button's label is sent quoted; with nothing selected
                                // the response is the JSON literal null.
                                RadioButton selectedRadioButton = (RadioButton) gruopTableLayout.findViewById(getCheckedRadioButtonId);
                                if (selectedRadioButton != null) {
                                    surveyAnswer.append("\"" + selectedRadioButton.getText().toString() + "\"}");
                                } else {
                                    surveyAnswer.append("null}");
                                }
                            }
                        }
                    }
                }
                // When no question list was loaded the brackets are never written, so
                // prospectDetail is sent as an empty string.
                surveyAnswer.append("]");
            }
            // An absent token is sent as an empty string.
            multipartBodyBuilder.addFormDataPart("authToken", "" + mSharedPreferences_Private.getString("sp_authtoken", ""));
            multipartBodyBuilder.addFormDataPart("outletName", "" + edtOutLetName.getText());
            multipartBodyBuilder.addFormDataPart("contactName", "" + edtContactName.getText());
            multipartBodyBuilder.addFormDataPart("contactNumber", "" + edtContactNumber.getText());
            multipartBodyBuilder.addFormDataPart("contactAddress", "" + edtAddress.getText());
            multipartBodyBuilder.addFormDataPart("prospectDetail", surveyAnswer.toString());
            multipartBodyBuilder.addFormDataPart("note", "" + edtNotes.getText());
            // Timestamp with millisecond precision in yyyy-MM-dd HH:mm:ss.SSS form.
            multipartBodyBuilder.addFormDataPart("prospectDateTime", DateUtils.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", new Date()));

            // Coordinates are added only when the location helper exists and currently has a fix.
            if (getLocationUtils != null && getLocationUtils.isLocationAvailable()) {
                multipartBodyBuilder.addFormDataPart("Latitude", "" + getLocationUtils.getLatitudeText());
                multipartBodyBuilder.addFormDataPart("Longitude", "" + getLocationUtils.getLongitudeText());
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Shows progress as a percentage in front of the loading text.
            progressDialog.setMessage(values[0] + "% " + getString(R.string.webservice_loading));
        }

        @Override
        protected Object doInBackground(String... strings) {
            CommonUtils commonUtils = new CommonUtils();
            // Posts to the prospect/save endpoint built from the stored server prefix index, which
            // defaults to 0.
            String response = commonUtils.OKHTTP_PostConnection(WebConfig.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "prospect/save"), multipartBodyBuilder.build());
            // An empty response, or a finishing activity, leads to null, which onPostExecute shows
            // as the server-down alert.
            if (!TextUtils.isEmpty(response) && !getFragmentActivity().isFinishing()) {
                try {
                    // A no-permission response is turned into a failed model with a fixed message
                    // so onPostExecute can hand it to the token check.
                    if (WebConfig.NoPermission(response)) {
                        SurveyQuestionModel surveyQuestionModel = new SurveyQuestionModel();
                        surveyQuestionModel.setSuccess(false);
                        surveyQuestionModel.setMessage("Token not valid");
                        return surveyQuestionModel;
                    }
                    // Parsing through JSONObject first means a non-JSON response throws, is
                    // caught, and ends as null.
                    jsonResponse = new JSONObject(response).toString();
                    // The save response is read into SurveyQuestionModel only for its success flag
                    // and message.
                    return new Gson().fromJson(jsonResponse, SurveyQuestionModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            try {
                if (progressDialog != null) {
                    // Set before dismissing so onDismiss does not treat this as a user cancel.
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }
                if (!getFragmentActivity().isFinishing()) {
                    if (object != null) {
                        if (object instanceof SurveyQuestionModel) {
                            SurveyQuestionModel surveyQuestionModel = (SurveyQuestionModel) object;
                            // On success the OK dialog gets this task as listener, so confirming
                            // or pressing back leads to the home screen.
                            if (surveyQuestionModel.getSuccess()) {
                                MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                                myAlertDialog.setMyAlertDialog(0, null, getString(R.string.saved_successfully), true, getString(R.string.alert_OK), false, null, true, null, this);
                                myAlertDialog.show();
                            } else if (!LogoutUtils.isTokenInvaild(getFragmentActivity(),surveyQuestionModel.getMessage())) {
                                MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                                myAlertDialog.setMyAlertDialog(0, null, surveyQuestionModel.getMessage() + "", true, getString(R.string.alert_OK), false, null, false, null, null);
                                myAlertDialog.show();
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
            // Cleared after the try block so it happens even when showing a result throws,
            // allowing the next submit to start.
            asyncTask_SubmitNewProspect = null;
        }

        @Override
        public void onPositiveClick(boolean isClick, Object object) {
            // Assumes the host activity is HomeActivity; the cast fails in any other host.
            if (isClick) {
                ((HomeActivity) getFragmentActivity()).setHomeFragment(null);
            }
        }

        @Override
        public void onBackPressedAlert(boolean isBack, Object object) {
            if (isBack) {
                ((HomeActivity) getFragmentActivity()).setHomeFragment(null);
            }
        }

        @Override
        public void onNegativeClick(Object object) {
        }
    }

    /**
     * Fetches the survey questions and builds one answer row per question in the additional info
     * card.
     */
    private class AsyncTask_SurveyQuestion extends AsyncTask<String, String, Object> {

        private ProgressDialog progressDialog = null;
        private RequestBody formBody = null;
        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset before showing the dialog so that a back-key cancel stops this request through
            // onDismiss.
            SystemDismiss = false;
            progressDialog = getProgressDialog();

            // The category id sent depends on whether the stored session belongs to an employee.
            String CategoryId = LogoutUtils.isEmployee(mSharedPreferences_Private) ? "4219" : "4220";

            formBody = new FormBody.Builder()
                    .add("authToken", "" + mSharedPreferences_Private.getString("sp_authtoken", ""))
                    .add("CategoryId", "" + CategoryId)
                    .add("typeId", "4196")
                    .build();
        }

        @Override
        protected Object doInBackground(String... strings) {
            CommonUtils commonUtils = new CommonUtils();
            // Uses the SurveyQuestion endpoint helper with the survey/question path and the same
            // stored prefix index as the submit task.
            String response = commonUtils.OKHTTP_PostConnection(SurveyQuestion.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "survey/question"), formBody);
            if (!TextUtils.isEmpty(response) && !getFragmentActivity().isFinishing()) {
                try {
                    // Same fallback as the submit task: a no-permission response becomes a failed
                    // model carrying the fixed token message.
                    if (WebConfig.NoPermission(response)) {
                        ProspectSurveyQuestionModel surveyQuestionModel = new ProspectSurveyQuestionModel();
                        surveyQuestionModel.setSuccess(false);
                        surveyQuestionModel.setMessage("Token not valid");
                        return surveyQuestionModel;
                    }
                    // Invalid JSON throws here and ends as null, which shows the server-down
                    // alert.
                    jsonResponse = new JSONObject(response).toString();
                    return new Gson().fromJson(jsonResponse, ProspectSurveyQuestionModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            try {
                if (progressDialog != null) {
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }
                if (!getFragmentActivity().isFinishing()) {
                    if (object != null) {
                        if (object instanceof ProspectSurveyQuestionModel) {
                            ProspectSurveyQuestionModel prospectSurveyQuestionModel = (ProspectSurveyQuestionModel) object;
                            if (prospectSurveyQuestionModel.getSuccess()) {
                                MyBugfender.Log.d(TAG, "SurveyQuestion Parsing Successfully.");
                                // Stored even when empty, because the submit task later walks this
                                // same list to find each question's answer view.
                                listSurveyQuestionModel = prospectSurveyQuestionModel.getSurveyQuestion();
                                if (listSurveyQuestionModel != null && listSurveyQuestionModel.size() > 0) {

                                    // The additional info card is made visible only when at least
                                    // one question arrived.
                                    cvAdditionalInfo.setVisibility(View.VISIBLE);

                                    for (int i = 0; i < listSurveyQuestionModel.size(); i++) {
                                        SurveyQuestionModel surveyQuestionModel = listSurveyQuestionModel.get(i);
                                        String options = surveyQuestionModel.getOptions();

                                        // Questions with no options get no row, matching the skip
                                        // in the submit task.
                                        if (options == null || options.equals("")) {
                                        } else {
                                            // Options equal to "Yes,No", in any letter case,
                                            // become a switch row; every other non-empty value
                                            // becomes a multiple-choice row.
                                            if (options.equalsIgnoreCase("Yes,No")) {

                                                // initialize the layout
                                                LayoutInflater inflater = (LayoutInflater) getFragmentActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                View view = inflater.inflate(R.layout.fragment_new_prospect_yes_no_question, null);

                                                TextView tvQuestion = (TextView) view.findViewById(R.id.tvQuestion);
                                                SwitchCompat switchYesNo = (SwitchCompat) view.findViewById(R.id.switchYesNo);
                                                // The id ties the switch to its question index so
                                                // the submit task can find it with findViewById.
                                                switchYesNo.setId(i + SWITCH_ID);

                                                String surveyQuestion = surveyQuestionModel.getSurveyQuestion();
                                                if (surveyQuestion != null && !surveyQuestion.equalsIgnoreCase("")) {
                                                    tvQuestion.setText(surveyQuestion);
                                                }
                                                // add the layout into the visible area
                                                llAdditionalInfo.addView(view);
                                            } else {

                                                // initialize the layout
                                                LayoutInflater inflater = (LayoutInflater) getFragmentActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                View view = inflater.inflate(R.layout.fragment_new_prospect_mcq_question, null);

                                                TextView tvQuestion = (TextView) view.findViewById(R.id.tvQuestion);

                                                ToggleButtonGroupTableLayout radioGroup1 = (ToggleButtonGroupTableLayout) view.findViewById(R.id.radGroup1);
                                                // The group's id is index + RADIO_GROUP_ID, which is
                                                // the id the submit task looks up.
                                                radioGroup1.setId(i + RADIO_GROUP_ID);

                                                RadioButton radioButton1 = (RadioButton) view.findViewById(R.id.rbAns1);
                                                RadioButton radioButton2 = (RadioButton) view.findViewById(R.id.rbAns2);
                                                RadioButton radioButton3 = (RadioButton) view.findViewById(R.id.rbAns3);
                                                RadioButton radioButton4 = (RadioButton) view.findViewById(R.id.rbAns4);

                                                String surveyQuestion = surveyQuestionModel.getSurveyQuestion();
                                                if (surveyQuestion != null && !surveyQuestion.equalsIgnoreCase("")) {
                                                    tvQuestion.setText(surveyQuestion);
                                                }

                                                ArrayList<String> mRadioButtonsText = new ArrayList<>();
                                                String tempOptions = surveyQuestionModel.getOptions();
                                                if (tempOptions != null && !tempOptions.equalsIgnoreCase("")) {
                                                    // Options are split on commas, and StringTokenizer
                                                    // drops empty pieces, so "Low,Medium,High,Very High"
                                                    // yields four labels.
                                                    StringTokenizer tokenizer = new StringTokenizer(tempOptions, ",");
                                                    while (tokenizer.hasMoreElements()) {
                                                        mRadioButtonsText.add(tokenizer.nextElement().toString());
                                                    }
                                                }
                                                // Labels are applied only when exactly four options
                                                // exist; any other count leaves the four buttons
                                                // with their layout text.
                                                if (mRadioButtonsText.size() == 4) {

                                                    radioButton1.setText(mRadioButtonsText.get(0));
                                                    radioButton2.setText(mRadioButtonsText.get(1));
                                                    radioButton3.setText(mRadioButtonsText.get(2));
                                                    radioButton4.setText(mRadioButtonsText.get(3));
                                                }

                                                // add the layout into the visible area
                                                llAdditionalInfo.addView(view);
                                            }
                                        }
                                    }
                                }
                            } else if (!LogoutUtils.isTokenInvaild(getFragmentActivity(),prospectSurveyQuestionModel.getMessage())) {
                                MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                                myAlertDialog.setMyAlertDialog(0, null, prospectSurveyQuestionModel.getMessage() + "", true, getString(R.string.alert_OK), false, null, false, null, null);
                                myAlertDialog.show();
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
            // Cleared even after an exception so reloadData can request questions again.
            asyncTask_SurveyQuestion = null;
        }
    }
}
