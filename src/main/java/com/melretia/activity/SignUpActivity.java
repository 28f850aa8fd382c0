/*
 * Runs a sign-up screen that collects first name, last name, email and password, plus an optional
 * cropped profile photo, and posts them as a multipart form to a registration endpoint. A photo
 * comes from the gallery or the camera through startActivityForResult and goes through a crop
 * step. The cropped file's path is stored in filePath, which the upload later reads. Registration
 * starts only after checkValidation passes, and checkValidation also computes Prefix_Index and
 * UserNameText, which the background task uses for the URL and the email fields, so it must run
 * just before StartUserRegistration. A new task starts only when none is held, and closing the
 * progress dialog by hand cancels it.
 */
package com.melretia.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.bugfender.MyBugfender;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melretia.config.UrlPrefixUtils;
import com.melretia.language.Language;
import com.melretia.model.UserRegistrationModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.GetLocationUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.NewFontUtils;
import com.melretia.utility.OpenActivity;
import com.melretia.utility.UriFileUtils;
import com.melretia.validator.BlankValidator;
import com.melretia.validator.EmailValidator;
import com.melretia.webservice.UserRegistration;
import com.melretia.webservice.WebConfig;
import com.google.gson.Gson;
import com.insigmainc.permissionutil.CPCallback;
import com.insigmainc.permissionutil.CheckPermission;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Listens for clicks on its own views, for dismissal of the progress dialog, and for permission
 * results. The location helper is created in isGranted, so getLocationUtils stays null until
 * permissions are granted, and every use of it below checks for null first.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, DialogInterface.OnDismissListener, CPCallback {
    private static final String TAG = SignUpActivity.class.getName();
    private Language mLanguage = null;

    public static final String IMAGE_PREFIX = "IMG_";
    public static final String IMAGE_EXTENSION = ".jpg";
    public static final String CAMERA_DIR = "MyCamera";
    /**
     * Camera output target, set in OpenCamera before the capture intent. It is saved and restored
     * across recreation so that a 9164 result can still find the photo if the activity was rebuilt
     * while the camera app was open.
     */
    private Uri fileUri = null;
    /**
     * Local path of the cropped photo. Empty or null means no photo is attached, which both
     * onPreExecute and previewMedia check.
     */
    private String filePath = null;
    /**
     * Holds the last name produced by getUniqueImageName, and each call overwrites it. After
     * beginCrop it holds the crop destination's name, which is sent as the upload part's file
     * name.
     */
    private String filename = null;

    private static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");
    private TextView txt_signup_title = null;
    private ImageView img_add_your_photo = null;
    private TextView txt_add_your_photo = null;
    private TextInputLayout til_firstname = null;
    private EditText edt_firstname = null;
    private TextInputLayout til_lastname = null;
    private EditText edt_lastname = null;
    private TextInputLayout til_emailid = null;
    private EditText edt_emailid = null;
    private TextInputLayout til_password = null;
    private EditText edt_password = null;
    private EmailValidator emailValidator = null;
    private BlankValidator blankValidator = null;
    private GetLocationUtils getLocationUtils = null;
    private TextView txt_signup = null;
    private CheckPermission checkPermission = null;
    /**
     * Both are set from the email field by checkValidation on each attempt and read later by the
     * registration task.
     */
    private int Prefix_Index = 0;
    private String UserNameText = "";

    private AsyncTask_UserRegistration asyncTask_UserRegistration = null;
    /**
     * Tells the task's own dismissal of the progress dialog (true) apart from one by the user
     * (false). onDismiss uses it to decide whether to cancel the request.
     */
    private boolean SystemDismiss = false;

    /**
     * Holds the image picker dialog so its option listeners can close it before launching the
     * chosen source.
     */
    private AlertDialog alertDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Restores the camera target URI, so a capture result that arrives after recreation still
        // knows where the image was written.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("key_file_uri");
        }

        mLanguage = Language.getInstance();
        checkPermission = new CheckPermission(this, null, this);
        // When the permissions are granted, the isGranted callback creates the location helper.
        checkPermission.IsPermissionsGranted();
        emailValidator = new EmailValidator(this);
        blankValidator = new BlankValidator(this);
        ((ImageView) findViewById(R.id.img_login)).setOnClickListener(this);

        img_add_your_photo = findViewById(R.id.img_add_your_photo);
        img_add_your_photo.setOnClickListener(this);

        txt_signup_title = findViewById(R.id.txt_signup_title);

        txt_add_your_photo = findViewById(R.id.txt_add_your_photo);
        txt_add_your_photo.setOnClickListener(this);

        til_firstname = findViewById(R.id.til_firstname);
        edt_firstname = findViewById(R.id.edt_firstname);

        til_lastname = findViewById(R.id.til_lastname);
        edt_lastname = findViewById(R.id.edt_lastname);

        til_emailid = findViewById(R.id.til_emailid);
        edt_emailid = findViewById(R.id.edt_emailid);

        til_password = findViewById(R.id.til_password);
        edt_password = findViewById(R.id.edt_password);
        edt_password.setTransformationMethod(new PasswordTransformationMethod());
        // DONE or SEARCH on the keyboard submits the same way as the sign-up button. Returning
        // true consumes the action, and any other action falls through to default handling.
        edt_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                MyBugfender.Log.d(TAG, "onEditorAction actionId = > " + actionId);
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_SEARCH:
                        CommonUtils.hideSoftKeyboard(view);
                        if (checkValidation()) {
                            StartUserRegistration();
                        }
                        return true;
                }
                return false;
            }
        });

        txt_signup = findViewById(R.id.txt_signup);
        txt_signup.setOnClickListener(this);

        setLocalisedText();
    }

    private void setLocalisedText() {
        txt_signup_title.setText(mLanguage.get("Sign_Up", "Sign Up"));

        txt_add_your_photo.setText(mLanguage.get("AddYourPhoto", "Add your photo"));

        edt_firstname.setHint(mLanguage.get("FirstName", "First Name"));
        edt_lastname.setHint(mLanguage.get("LastName", "Last Name"));

        edt_emailid.setHint(mLanguage.get("EmailID", "Email ID"));
        edt_password.setHint(mLanguage.get("Password", "Password"));

        txt_signup.setText(mLanguage.get("Sign_Up", "Sign Up"));
    }

    @Override
    public void isGranted() {
        getLocationUtils = new GetLocationUtils(this, null, true, false, true);
        getLocationUtils.onCreate();
    }

    @Override
    public void onStopApp() {
        // When the permission helper reports this callback, the user is sent to the login screen
        // instead of staying here.
        OpenActivity.goToLogin(this, true);
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden for every click before dispatching by view id. The photo image
        // and its label both open the picker, and the back image closes this screen.
        CommonUtils.hideSoftKeyboard(view);
        if (view.getId() == R.id.img_add_your_photo) {
            Image_Picker_Dialog();
        } else if (view.getId() == R.id.txt_add_your_photo) {
            Image_Picker_Dialog();
        } else if (view.getId() == R.id.txt_signup) {
            if (checkValidation()) {
                StartUserRegistration();
            }
        } else if (view.getId() == R.id.img_login) {
            finish();
        }
    }

    /**
     * Checks the fields in screen order and stops at the first failure, shaking that field. Before
     * any check it splits the email text into a prefix index and the bare user name, so the email
     * rule is applied to the name without its prefix. These two values are set even when
     * validation later fails.
     */
    private boolean checkValidation() {
        Prefix_Index = UrlPrefixUtils.getValidPrefixIndex(edt_emailid.getText().toString());
        UserNameText = UrlPrefixUtils.getUserNameWithoutPrefix(edt_emailid.getText().toString());

        if (!blankValidator.IsValid(edt_firstname, true)) {
            til_firstname.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            return false;
        }

        if (!blankValidator.IsValid(edt_lastname, true)) {
            edt_lastname.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            return false;
        }

        if (!emailValidator.IsValid(UserNameText, edt_emailid.getHint().toString(), true)) {
            til_emailid.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            return false;
        }

        if (!blankValidator.IsValid(edt_password, true)) {
            til_password.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            return false;
        }

        // Blocks sign-up only when a location helper exists but has no fix yet. Without granted
        // permissions the helper is null and this check passes.
        if (getLocationUtils != null && !getLocationUtils.isLocationAvailable()) {
            CommonUtils.ShowToast(this, getString(R.string.location_services_hang), Toast.LENGTH_LONG, Gravity.CENTER_HORIZONTAL | Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
            return false;
        }

        return true;
    }

    /**
     * Builds the form on the UI thread in onPreExecute, posts it in doInBackground, and shows the
     * outcome in onPostExecute. The background step returns a UserRegistrationModel or null, and
     * null leads to the connectivity dialog. It also listens to the success dialog and closes the
     * screen when the user acknowledges it.
     */
    private class AsyncTask_UserRegistration extends AsyncTask<String, Integer, Object> implements MyAlertDialog.OnAlertActivityListener {
        private ProgressDialog progressDialog = null;
        private MultipartBody.Builder multipartBodyBuilder = null;
        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SystemDismiss = false;
            progressDialog = getProgressDialog();
            // The form is assembled here on the UI thread because it reads the EditText contents.
            // doInBackground only calls build().
            multipartBodyBuilder = new MultipartBody.Builder();
            multipartBodyBuilder.setType(MultipartBody.FORM);

            // The photo part is added only when a cropped file exists, and it is always typed as
            // image/jpg.
            if (!TextUtils.isEmpty(filePath)) {
                multipartBodyBuilder.addFormDataPart("file", filename, RequestBody.create(MEDIA_TYPE_JPG, new File(filePath)));
            }

            multipartBodyBuilder.addFormDataPart("FirstName", "" + edt_firstname.getText());
            multipartBodyBuilder.addFormDataPart("LastName", "" + edt_lastname.getText());
            // Both PrimaryEmail and UserName carry the email text with its prefix removed by
            // checkValidation.
            multipartBodyBuilder.addFormDataPart("PrimaryEmail", "" + UserNameText);
            multipartBodyBuilder.addFormDataPart("Password", "" + edt_password.getText());
            multipartBodyBuilder.addFormDataPart("IsActive", "true");
            multipartBodyBuilder.addFormDataPart("UserName", "" + UserNameText);

            // Coordinates are included only when a fix exists. The request still goes out without
            // them.
            if (getLocationUtils != null && getLocationUtils.isLocationAvailable()) {
                multipartBodyBuilder.addFormDataPart("latitude", "" + getLocationUtils.getLatitudeText());
                multipartBodyBuilder.addFormDataPart("longitude", "" + getLocationUtils.getLongitudeText());
            }
            // Device locale language code, for example "en" for an English locale.
            multipartBodyBuilder.addFormDataPart("language", Locale.getDefault().getLanguage());
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setMessage(values[0] + "% " + mLanguage.get("Loading", "Loading..."));
        }

        @Override
        protected Object doInBackground(String... params) {
            // The endpoint is built from the prefix index chosen by checkValidation plus the
            // registration path.
            String jsonResponse = new CommonUtils().OKHTTP_PostConnection(UserRegistration.getURIV1(Prefix_Index, "user/registration"), multipartBodyBuilder.build());
            // An empty response, or a screen that is already finishing, yields null.
            if (TextUtils.isEmpty(jsonResponse)) {
                return null;
            }

            if (isFinishing()) {
                return null;
            }

            try {
                // A no-permission response is not parsed as JSON. Its raw text becomes the message
                // of a failed model, so it shows up in the failure dialog.
                if (WebConfig.NoPermission(jsonResponse)) {
                    UserRegistrationModel model = new UserRegistrationModel();
                    model.setSuccess(false);
                    model.setMessage(jsonResponse);
                    return model;
                } else {
                    // Parsing into a JSONObject first makes malformed text throw here and land in
                    // the catch, which returns null. Only valid JSON reaches Gson.
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    this.jsonResponse = jsonObject.toString();
                    return new Gson().fromJson(this.jsonResponse, UserRegistrationModel.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            try {
                if (progressDialog != null) {
                    // The flag is set before dismissing so that onDismiss treats this as the
                    // task's own close and does not cancel.
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }
                // No dialog is shown on a finishing screen, because its window is going away.
                if (!isFinishing()) {
                    if (object != null) {
                        if (object instanceof UserRegistrationModel) {
                            UserRegistrationModel model = (UserRegistrationModel) object;
                            if (model.getSuccess()) {
                                MyAlertDialog dialog = new MyAlertDialog(SignUpActivity.this);
                                // The success dialog passes this task as its listener, so
                                // acknowledging it finishes the activity. The failure dialog below
                                // passes none and leaves the user on the form.
                                dialog.setMyAlertDialog(0, null, "" + model.getMessage(), true, mLanguage.get("OK", "OK"), false, null, true, null, this);
                                dialog.show();
                                MyBugfender.Log.d(TAG, "UserRegistration Parsing Successfully.");
                            } else {
                                // A message that isTokenInvaild accepts gets no dialog here. Any
                                // other failure message is shown with a single OK button.
                                if (!LogoutUtils.isTokenInvaild(SignUpActivity.this, model.getMessage())) {
                                    MyAlertDialog dialog = new MyAlertDialog(SignUpActivity.this);
                                    dialog.setMyAlertDialog(0, null, "" + model.getMessage(), true, mLanguage.get("OK", "OK"), false, null, false, null, null);
                                    dialog.show();
                                }
                            }
                        }
                    } else {
                        MyBugfender.Log.d(TAG, mLanguage.get("ServerDownMsg", "Server connectivity not possible,\nPlease try again."));
                        MyAlertDialog dialog = new MyAlertDialog(SignUpActivity.this);
                        dialog.setMyAlertDialog(R.drawable.ic_network, mLanguage.get("ConnectivityIssue", "Connectivity issue."), mLanguage.get("ServerDownMsg", "Server connectivity not possible,\nPlease try again."), true, mLanguage.get("OK", "OK"), false, null, false, null, null);
                        dialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared after every completion, including errors, so a later submit can start a new
            // task.
            asyncTask_UserRegistration = null;
        }

        @Override
        public void onPositiveClick(boolean doAction, Object object) {
            // Finishes only when the dialog reports doAction, which leaves this screen.
            if (doAction) {
                finish();
            }
        }

        @Override
        public void onNegativeClick(Object object) {

        }

        @Override
        public void onBackPressedAlert(boolean doAction, Object object) {
            if (doAction) {
                finish();
            }
        }
    }

    /**
     * A submit while a task is held is ignored, and nothing starts without network. The task runs
     * on the thread pool executor, so it isn't queued behind other AsyncTasks on the serial
     * executor.
     */
    private synchronized void StartUserRegistration() {
        if (asyncTask_UserRegistration == null && CommonUtils.CheckNetwork(this, null)) {
            asyncTask_UserRegistration = new AsyncTask_UserRegistration();
            asyncTask_UserRegistration.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "UserRegistration");
        }
    }

    private synchronized void StopUserRegistration() {
        // Cancelling with interruption and clearing the field lets a new submit start at once. A
        // cancelled AsyncTask does not call onPostExecute, so the reference is released here
        // instead.
        if (asyncTask_UserRegistration != null && !asyncTask_UserRegistration.isCancelled()) {
            asyncTask_UserRegistration.cancel(true);
            asyncTask_UserRegistration = null;
        }
    }

    /**
     * Shown immediately and handed to the task. It can be cancelled with back but not by touching
     * outside, and this activity listens for its dismissal so that a user cancel stops the upload.
     */
    private ProgressDialog getProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(NewFontUtils.getSpannableFont(this, mLanguage.get("Loading", "Loading..."), "roboto_regular.ttf"));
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
        // Only a dismissal that onPostExecute did not trigger cancels the request.
        if (!SystemDismiss) {
            MyBugfender.Log.d(TAG, "onDismiss StopUserRegistration");
            StopUserRegistration();
        }
    }

    /**
     * Each call builds a new picker and replaces alertDialog. The gallery and camera options close
     * it before launching so it does not stay over the screen on return.
     */
    private void Image_Picker_Dialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View viewImagePicker = inflater.inflate(R.layout.dialog_gallery_camera_layout, null);

        TextView txt_title = viewImagePicker.findViewById(R.id.txt_title);
        txt_title.setText(mLanguage.get("PickPictureFrom", "Pick Picture From"));

        TextView txt_gallery = viewImagePicker.findViewById(R.id.txt_gallery);
        txt_gallery.setText(mLanguage.get("Gallery", "Gallery"));
        txt_gallery.setOnClickListener(v -> {
            if (alertDialog != null) {
                alertDialog.dismiss();
                OpenGallery();
            }
        });

        TextView txt_camera = viewImagePicker.findViewById(R.id.txt_camera);
        txt_camera.setText(mLanguage.get("Camera", "Camera"));
        txt_camera.setOnClickListener(v -> {
            if (alertDialog != null) {
                alertDialog.dismiss();
                OpenCamera();
            }
        });

        TextView txt_cancel = viewImagePicker.findViewById(R.id.txt_cancel);
        txt_cancel.setText(mLanguage.get("Cancel", "Cancel"));
        txt_cancel.setOnClickListener(v -> {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        });

        alertDialogBuilder.setView(viewImagePicker);
        alertDialog = alertDialogBuilder.create();
        alertDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void OpenGallery() {
        try {
            Intent gallery_Intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            gallery_Intent.setType("image/*");
            // onActivityResult matches request code 9163 to route the picked image into cropping.
            // If launching fails, the catch shows a toast instead.
            startActivityForResult(gallery_Intent, 9163);
            MyBugfender.Log.d(TAG, "Gallery_Intent");
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.ShowToast(this, mLanguage.get("PictureGalleryNotAvailable.", "Picture Gallery not available."), Toast.LENGTH_LONG, Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }
    }

    private void OpenCamera() {
        try {
            // The target is a fresh file in the external cache, exposed through a FileProvider URI
            // so the camera app can write to it. The same URI is later handed to cropping.
            fileUri = getCropedFileDestination(this, IMAGE_PREFIX, IMAGE_EXTENSION);
            Intent camera_Intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera_Intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(camera_Intent, 9164);
            MyBugfender.Log.d(TAG, "Camera_Intent");
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.ShowToast(this, mLanguage.get("CameraApplicationNotAvailable.", "Camera application not available."), Toast.LENGTH_LONG, Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate.
        outState.putParcelable("key_file_uri", fileUri);
    }

    @Override
    public void onActivityResult(int request, int result, Intent intent) {
        super.onActivityResult(request, result, intent);
        MyBugfender.Log.d(TAG, "onActivityResult requestCode = " + request + " resultCode = " + result);
        // Results are first forwarded to the location and permission helpers so they can handle
        // their own request codes.
        if (getLocationUtils != null) {
            getLocationUtils.onActivityResult(request, result, intent);
        }
        if (checkPermission != null) {
            checkPermission.onActivityResult(request, result, intent);
        }
        // A gallery result carries the picked URI in the intent, while a camera result is read
        // from the saved fileUri. The crop result is handled whatever its result code, so
        // handleCrop also sees errors.
        if (request == 9163 && result == RESULT_OK) {
            if (intent != null) {
                beginCrop(intent.getData());
            }

        } else if (request == 9164 && result == RESULT_OK) {
            beginCrop(fileUri);

        } else if (request == Crop.REQUEST_CROP) {
            handleCrop(result, intent);
        }
    }

    //Unique image name
    private String getUniqueImageName(String prefix, String suffix) {
        // The name is the prefix, a timestamp to the second, and the suffix. Two calls within the
        // same second produce the same name. The result is also stored in filename.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        filename = prefix + timestamp + suffix;
        return filename;
    }

    private Uri getCropedFileDestination(Context context, String prefix, String suffix) {
        // Builds the camera capture target: a uniquely named file under the external cache
        // directory, wrapped for sharing with the camera app.
        return UriFileUtils.getUriWithFileProvider(context, new File(context.getExternalCacheDir(), getUniqueImageName(prefix, suffix)));
    }

    private Uri getFileUri(Context context, String prefix, String suffix) {
        // Builds the crop output URI. It also renames filename, which is what the upload part
        // later sends.
        return UriFileUtils.getUri(context, getUniqueImageName(prefix, suffix));
    }

    /**
     * A 10:10 aspect gives a square crop. The output is limited to 720 by 720 pixels at quality
     * 90.
     */
    public static final class CROP_DETAIL {
        public static final int ASPECT_X = 10;
        public static final int ASPECT_Y = 10;
        public static final int MAX_WIDTH = 720;
        public static final int MAX_HEIGHT = 720;
        public static final int QUALITY = 90;
    }

    //Begin crop
    private void beginCrop(Uri source) {
        // The crop writes to a new uniquely named file, so each pick replaces the previous output
        // name.
        Uri destination = getFileUri(this, IMAGE_PREFIX, IMAGE_EXTENSION);

        // Starts the crop activity, whose result returns with Crop.REQUEST_CROP.
        Crop.of(source, destination).withAspect(CROP_DETAIL.ASPECT_X, CROP_DETAIL.ASPECT_Y).withMaxSize(CROP_DETAIL.MAX_WIDTH, CROP_DETAIL.MAX_HEIGHT).withImageQuality(CROP_DETAIL.QUALITY).start(this);
    }

    //Handle crop
    private void handleCrop(int resultCode, Intent result) {

        // A cancelled crop changes nothing, so any previously chosen photo stays attached.
        if (resultCode == RESULT_OK) {
            if (result != null) {
                setPreviewMedia(Crop.getOutput(result));
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            // On a crop error, the crop library's error message is shown as a toast.
            CommonUtils.ShowToast(SignUpActivity.this, Crop.getError(result).getMessage(), Toast.LENGTH_LONG, Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }
    }

    //Set preview image
    private void setPreviewMedia(Uri uri) {
        UriFileUtils uriFileUtils = new UriFileUtils(this, uri);
        // Converts the crop output URI to a file path, since the upload builds its part from a
        // File.
        filePath = uriFileUtils.getFilePath();
        previewMedia();
    }

    private void previewMedia() {
        // Posted to the UI thread. With a path, the rounded preview replaces the label. Without
        // one, the label returns and the image is cleared.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(filePath)) {
                    txt_add_your_photo.setVisibility(View.GONE);
                    img_add_your_photo.setVisibility(View.VISIBLE);
                    try {
                        // Corner radius of 7 dp and margin of 1 dp, converted to pixels for the
                        // device by dip2px.
                        int radius = CommonUtils.dip2px(SignUpActivity.this, 7);
                        int margin = CommonUtils.dip2px(SignUpActivity.this, 1);
                        Glide.with(SignUpActivity.this).load(filePath).bitmapTransform(new RoundedCornersTransformation(Glide.get(SignUpActivity.this).getBitmapPool(), radius, margin)).into(img_add_your_photo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    img_add_your_photo.setImageBitmap(null);
                    txt_add_your_photo.setVisibility(View.VISIBLE);
                    img_add_your_photo.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permission, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);
        MyBugfender.Log.d(TAG, "onRequestPermissionsResult requestCode = " + requestCode + " permissions[] = " + permission + " grantResults[] = " + grantResults);
        // Forwarded to both helpers so each can react to its own request code.
        if (getLocationUtils != null) {
            getLocationUtils.onRequestPermissionsResult(requestCode, permission, grantResults);
        }
        if (checkPermission != null) {
            checkPermission.onRequestPermissionsResult(requestCode, permission, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getLocationUtils != null) {
            getLocationUtils.onDestroy();
        }
        // The progress dialog is closed before the window goes away, and then the pending request
        // is cancelled so that its result is never delivered to this screen.
        if (asyncTask_UserRegistration != null && asyncTask_UserRegistration.progressDialog != null) {
            asyncTask_UserRegistration.progressDialog.dismiss();
        }
        StopUserRegistration();
    }
}
