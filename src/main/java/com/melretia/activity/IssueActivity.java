/*
 * Lets the user report an issue by choosing an issue type and subtype, writing a required note and
 * attaching photos from the gallery or camera, then returns the filled OpportunityDetailModel to
 * the caller as an activity result. onCreate groups the incoming type models by type id into one
 * parent entry per id. The type and subtype dialogs read that grouping and write their selections
 * into the shared opportunityDetailModel. Each photo goes from the gallery or camera to the crop
 * screen, then through handleCrop and setPreviewMedia, which append an image record and redraw the
 * thumbnail strip. The camera file Uri and the tapped anchor view are kept in the instance state,
 * so a result that arrives after the activity is recreated can still be handled.
 */
package com.melretia.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.bugfender.MyBugfender;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melretia.abstractclass.BaseActivity;
import com.melretia.model.LocationImageModel;
import com.melretia.model.OpportunityDetailModel;
import com.melretia.model.OpportunityTypeModel;
import com.melretia.model.SurveyQuestionFeedbackModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.DateUtils;
import com.melretia.utility.TextViewUtils;
import com.melretia.utility.UriFileUtils;
import com.melretia.validator.BlankValidator;
import com.melretia.viewgenerator.LocationImageRowView;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;

/**
 * The activity is its own click listener: onClick dispatches on view id, so every view registered
 * in onCreate needs a matching branch there.
 */
public class IssueActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = IssueActivity.class.getName();

    /**
     * MediaType for JPEG image.
     */
    private static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");
    /**
     * JPEG image filename extension.
     */
    public static final String IMAGE_EXTENSION = ".jpg";
    /**
     * File prefix for image.
     */
    public static final String IMAGE_PREFIX = "IMG_";
    /**
     * Bundle key for OpportunityDetailModel object.
     */
    public static final String KEY_OPPORTUNITYDETAIL_MODEL = "key_opportunitydetail_model";
    /**
     * Bundle key for SurveyQuestionFeedbackModel.
     */
    public static final String KEY_SURVEYQUESTION_FEEDBACK_MODEL = "key_surveyquestion_feedback_model";
    /**
     * Bundle key for location name.
     */
    public static final String KEY_LOCATIONNAME = "key_locationname";
    /**
     * Request code for issue.
     */
    public static final int REQUEST_ISSUE = 8001;

    /*private file uri for image camera*/
    private Uri fileUri;
    /**
     * Location name read from the intent extras; when it is non-empty it is appended as an extra
     * line to the text passed to the crop screen.
     */
    private String LocationName;

    /**
     * Validates EditText fields.
     */
    private BlankValidator blankValidator = null;

    /**
     * TextView to add issue type.
     */
    private TextView txt_type = null;
    /**
     * TextView to add issue subtype.
     */
    private TextView txt_subtype = null;
    /**
     * TextInputLayout for note.
     */
    private TextInputLayout til_note = null;
    /**
     * EditText for note.
     */
    private EditText edt_note = null;
    /**
     * HorizontalScrollView for all the images.
     */
    private HorizontalScrollView hsview_addmoreimage_parentcontainer = null;
    /**
     * LinearLayout for add image.
     */
    private LinearLayout llay_addmoreimage_parentcontainer = null;
    /**
     * LinearLayout for all the images.
     */
    private LinearLayout llay_addmoreimage_container = null;

    /**
     * Contains SurveyQuestionFeedbackModel object from bundle.
     */
    private SurveyQuestionFeedbackModel surveyQuestionFeedbackModel = null;
    /**
     * Contains list of OpportunityTypeModel.
     */
    private List<OpportunityTypeModel> opportunityTypeModelList = new ArrayList<>();
    /**
     * OpportunityDetailModel object.
     */
    private OpportunityDetailModel opportunityDetailModel = new OpportunityDetailModel();
    /**
     * Position of item selected from issue type list.
     */
    private int alertitem_type_position = -1;
    /**
     * Position of item selected from issue subtype list.
     */
    private int alertitem_subtype_position = -1;
    /**
     * Contains subtypes of the selected issue type.
     */
    private List<OpportunityTypeModel> temp_opportunitySubTypeModel = null;

    /**
     * Absolute path of the latest cropped image, resolved in setPreviewMedia and read by
     * setLocationImageModel.
     */
    private String filePath = null;
    /**
     * Name produced by the most recent getUniqueImageName call; because beginCrop calls it last,
     * it holds the crop output's file name when setLocationImageModel records it.
     */
    private String filename = null;
    /**
     * View whose click opened the image picker; setPreviewMedia only records an image when this is
     * one of the three add-image views.
     */
    private View anchorview_selected = null;
    /**
     * AlertDialog for image picker.
     */
    private AlertDialog alertDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the restore step below, because findViewById on the saved
        // anchor id would otherwise find nothing.
        setContentView(R.layout.activity_issue);

        // Restores the camera output Uri and the anchor view saved by onSaveInstanceState, so a
        // camera or crop result delivered after recreation still has both.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("key_file_uri");
            int anchorId = savedInstanceState.getInt("key_anchor_view_id", View.NO_ID);
            if (anchorId != View.NO_ID) {
                anchorview_selected = findViewById(anchorId);
            }
        }

        /**
         * Validates EditText fields.
         */
        blankValidator = new BlankValidator(this);

        /**
         * ImageView for back arrow.
         */
        ImageView img_back_arrow = (ImageView) findViewById(R.id.img_back_arrow);
        img_back_arrow.setOnClickListener(this);

        /**
         * TextView to add issue type.
         */
        txt_type = (TextView) findViewById(R.id.txt_type);
        txt_type.setOnClickListener(this);

        /**
         * TextView to add issue subtype.
         */
        txt_subtype = (TextView) findViewById(R.id.txt_subtype);
        txt_subtype.setOnClickListener(this);

        /**
         * TextInputLayout for note.
         */
        til_note = (TextInputLayout) findViewById(R.id.til_note);

        /**
         * EditText for note.
         */
        edt_note = (EditText) findViewById(R.id.edt_note);

        /**
         * ImageView to add image.
         */
        ImageView Img_AddMoreImage = (ImageView) findViewById(R.id.img_addmoreimage);
        Img_AddMoreImage.setOnClickListener(this);

        /**
         * HorizontalScrollView to shows all images.
         */
        hsview_addmoreimage_parentcontainer = (HorizontalScrollView) findViewById(R.id.hsview_addmoreimage_parentcontainer);
        llay_addmoreimage_parentcontainer = (LinearLayout) findViewById(R.id.llay_addmoreimage_parentcontainer);
        llay_addmoreimage_parentcontainer.setOnClickListener(this);
        llay_addmoreimage_container = (LinearLayout) findViewById(R.id.llay_addmoreimage_container);

        /**
         * LinearLayout to add image.
         */
        LinearLayout llay_addmoreimage = (LinearLayout) findViewById(R.id.llay_addmoreimage);
        llay_addmoreimage.setOnClickListener(this);

        /**
         * TextView to add issue details.
         */
        TextView txt_report = (TextView) findViewById(R.id.txt_report);
        txt_report.setOnClickListener(this);

        /**
         * Getting the Extras that are passed via an intent.
         */
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Extras are optional; without them the type list stays empty and the type dialog only
            // shows the not-available toast.
            LocationName = getIntent().getExtras().getString(KEY_LOCATIONNAME);

            surveyQuestionFeedbackModel = (SurveyQuestionFeedbackModel) getIntent().getExtras().getSerializable(KEY_SURVEYQUESTION_FEEDBACK_MODEL);

            /**
             * Groups the OpportunityTypeModel list by type id.
             */
            if (surveyQuestionFeedbackModel != null && surveyQuestionFeedbackModel.getOpportunityTypeModel() != null) {
                // Sorts by type id in ascending order so that models sharing a type id sit next to
                // each other; the grouping loop below depends on that adjacency.
                Collections.sort(surveyQuestionFeedbackModel.getOpportunityTypeModel(), new Comparator<OpportunityTypeModel>() {
                    @Override
                    public int compare(OpportunityTypeModel opportunityTypeModel, OpportunityTypeModel t1) {
                        return opportunityTypeModel.getTypeId() < t1.getTypeId() ? -1 : opportunityTypeModel.getTypeId() > t1.getTypeId() ? 1 : 0;
                    }
                });

                // typePosition indexes the last parent added to opportunityTypeModelList; parentId
                // starts at -1 so the first valid model always opens a new group.
                int typePosition = -1;
                OpportunityTypeModel parentOpportunityTypeModel = null;
                Integer parentId = -1;

                for (int i = 0; i < surveyQuestionFeedbackModel.getOpportunityTypeModel().size(); i++) {
                    OpportunityTypeModel opportunityTypeModel = surveyQuestionFeedbackModel.getOpportunityTypeModel().get(i);
                    // Models that are null or have no type id are skipped and appear in no group.
                    if (opportunityTypeModel != null && opportunityTypeModel.getTypeId() != null) {
                        /**
                         * The first model of each type id becomes the parent; later ones are added as its subtypes.
                         */
                        if (parentId.compareTo(opportunityTypeModel.getTypeId()) != 0) {
                            parentId = opportunityTypeModel.getTypeId();
                            parentOpportunityTypeModel = opportunityTypeModel;
                            // The parent is passed to its own setOpportunitySubTypeModel, the same
                            // call that every later model of the group goes through.
                            parentOpportunityTypeModel.setOpportunitySubTypeModel(opportunityTypeModel);
                            typePosition++;
                            // Example: sorted type ids 3, 3, 5 give parent 3 at index 0 holding
                            // both id-3 models and parent 5 at index 1, so the type dialog lists
                            // two entries.
                            opportunityTypeModelList.add(typePosition, parentOpportunityTypeModel);

                        } else {
                            parentOpportunityTypeModel.setOpportunitySubTypeModel(opportunityTypeModel);
                            // Stores the same parent object again at its index; the list already
                            // referred to it, so the subtype added above is visible either way.
                            opportunityTypeModelList.set(typePosition, parentOpportunityTypeModel);
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves the camera output Uri because the camera result carries no Uri of its own; the anchor
     * is saved only as a view id, which onCreate resolves again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("key_file_uri", fileUri);
        if (anchorview_selected != null) {
            outState.putInt("key_anchor_view_id", anchorview_selected.getId());
        }
    }

    @Override
    public void onClick(View view) {
        // Hides the keyboard before any action so the note keyboard does not stay open over
        // dialogs or after finishing.
        CommonUtils.hideSoftKeyboard(view);

        if (view.getId() == R.id.img_back_arrow) {
            // Back returns RESULT_CANCELED with an empty intent, so the caller gets no model.
            setResult(RESULT_CANCELED, new Intent());
            finish();

        } else if (view.getId() == R.id.txt_type) {
            showTypeDialog();

        } else if (view.getId() == R.id.txt_subtype) {
            // A type counts as unselected while the type label still shows its placeholder string;
            // in that case the subtype dialog is refused and the type label shakes.
            if (txt_type.getText().equals(getString(R.string.issue_type))) {
                CommonUtils.ShowToast(getApplicationContext(), getString(R.string.issue_type_validation_message), Toast.LENGTH_LONG,
                        Gravity.TOP | Gravity.CENTER_HORIZONTAL, getResources().getDimension(R.dimen.yOffset));
                txt_type.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            } else {
                showSubTypeDialog();
            }

        } else if (view.getId() == R.id.img_addmoreimage) {
            // All three add-image views open the same picker with ismultiple false; the clicked
            // view is recorded as the anchor.
            Image_Picker_Dialog(view, false);

        } else if (view.getId() == R.id.llay_addmoreimage_parentcontainer) {
            Image_Picker_Dialog(view, false);

        } else if (view.getId() == R.id.llay_addmoreimage) {
            Image_Picker_Dialog(view, false);

        } else if (view.getId() == R.id.txt_report) {
            MyBugfender.Log.d(TAG, "Report");
            // On success the note and the current number of attached images are copied into the
            // model, which is returned under KEY_OPPORTUNITYDETAIL_MODEL with RESULT_OK.
            boolean isValidate = checkValidation();
            if (isValidate) {
                opportunityDetailModel.setNote(edt_note.getText().toString());
                opportunityDetailModel.setImageCount(opportunityDetailModel.getLocationImages().size());

                Intent i = new Intent();
                i.putExtra(KEY_OPPORTUNITYDETAIL_MODEL, opportunityDetailModel);
                setResult(RESULT_OK, i);
                finish();
            }
        }
    }

    /**
     * Check fields validation
     *
     * @return true if all fields are valid.
     */
    private boolean checkValidation() {
        // Checks run in order: type, then subtype, then note. Only the first failure shows its
        // toast or shake, and true is returned only when all three pass.
        boolean isValid = false;

        if (txt_type.getText().equals(getString(R.string.issue_type))) {
            CommonUtils.ShowToast(getApplicationContext(), getString(R.string.issue_type_validation_message), Toast.LENGTH_LONG,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, getResources().getDimension(R.dimen.yOffset));
            txt_type.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));

        } else if (txt_subtype.getText().equals(getString(R.string.issue_subtype))) {
            CommonUtils.ShowToast(getApplicationContext(), getString(R.string.issue_subtype_validation_message), Toast.LENGTH_LONG,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, getResources().getDimension(R.dimen.yOffset));
            txt_subtype.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));

        } else if (!blankValidator.IsValid(edt_note, true)) {
            // The note check is done by BlankValidator; here only the surrounding TextInputLayout
            // is shaken on failure.
            til_note.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));

        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Shows AlertDialog for issue type picker.
     */
    private void showTypeDialog() {
        // Each dialog opening rebuilds the label array from opportunityTypeModelList, so labels
        // always match the list's current order.
        if (opportunityTypeModelList != null) {
            if (opportunityTypeModelList.size() > 0) {
                final String type[] = new String[opportunityTypeModelList.size()];

                for (int i = 0; i < opportunityTypeModelList.size(); i++) {
                    OpportunityTypeModel opportunityTypeModel = opportunityTypeModelList.get(i);
                    if (opportunityTypeModel != null) {
                        // Pre-selects the row whose id equals the type already stored in the
                        // model. With no match the previous position is kept, which is -1 (no row
                        // checked) before any selection.
                        if (opportunityTypeModel.getTypeId() == opportunityDetailModel.getOpportunityTypeId()) {
                            alertitem_type_position = i;
                        }
                        if (!TextUtils.isEmpty(opportunityTypeModel.getType())) {
                            type[i] = opportunityTypeModel.getType();
                        } else {
                            // Types without a name get a positional label, for example "Type2" for
                            // index 2; entries that are null leave a null label.
                            type[i] = "Type" + i;
                        }
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.issue_type);
                // The selected position is updated on every tap, but the model and labels change
                // only when OK is pressed.
                builder.setSingleChoiceItems(type, alertitem_type_position, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertitem_type_position = which;
                    }
                });

                builder.setPositiveButton(R.string.alert_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        /**
                         * Applies the selected type and resets the subtype.
                         */
                        if (type.length > 0 && type.length > alertitem_type_position && alertitem_type_position >= 0) {
                            // The bounds check above guards against OK pressed with nothing
                            // selected (-1) or a position outside the array.
                            opportunityDetailModel.setOpportunityTypeId(opportunityTypeModelList.get(alertitem_type_position).getTypeId());
                            opportunityDetailModel.setOpportunityType(opportunityTypeModelList.get(alertitem_type_position).getType());
                            /**
                             * Reset the subtype selection.
                             */
                            opportunityDetailModel.setSubOpportunityTypeId(0);
                            // A subtype belongs to a single type, so changing the type clears the
                            // stored subtype id and name, resets the subtype position and restores
                            // the subtype placeholder text.
                            opportunityDetailModel.setSubOpportunityType("");
                            alertitem_subtype_position = -1;

                            TextViewUtils.setText(txt_type, type[alertitem_type_position]);
                            TextViewUtils.setText(txt_subtype, getString(R.string.issue_subtype));
                        }
                    }
                });

                // Cancel only closes the dialog; the model keeps its previous type.
                builder.setNegativeButton(R.string.alert_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                final AlertDialog dialog = builder.create();
                dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                // Touches outside the dialog do not close it, so the dialog ends only through OK
                // or Cancel.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

            } else {
                // Shown when no types were grouped in onCreate, for example when the extras
                // carried no type models.
                CommonUtils.ShowToast(getApplicationContext(), getString(R.string.issue_type_notavailable_message), Toast.LENGTH_LONG,
                        Gravity.TOP | Gravity.CENTER_HORIZONTAL, getResources().getDimension(R.dimen.yOffset));
            }
        } else {
            CommonUtils.ShowToast(getApplicationContext(), getString(R.string.issue_type_notavailable_message), Toast.LENGTH_LONG,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, getResources().getDimension(R.dimen.yOffset));
        }
    }

    /**
     * Shows AlertDialog for issue subtype picker.
     */
    private void showSubTypeDialog() {
        if (opportunityTypeModelList != null && opportunityTypeModelList.size() > 0) {
            /**
             * Initialize temporary OpportunityTypeModel.
             */
            for (int i = 0; i < opportunityTypeModelList.size(); i++) {
                OpportunityTypeModel opportunityTypeModel = opportunityTypeModelList.get(i);
                // Finds the parent group for the type stored in the model and uses its subtype
                // list. If no group matches, the list from the previous call is kept, and with
                // none found yet no dialog opens.
                if (opportunityTypeModel != null && opportunityTypeModel.getTypeId() == opportunityDetailModel.getOpportunityTypeId()) {
                    temp_opportunitySubTypeModel = opportunityTypeModel.getOpportunitySubTypeModel();
                    break;
                }
            }

            // An empty or missing subtype list shows nothing, with no toast.
            if (temp_opportunitySubTypeModel != null && temp_opportunitySubTypeModel.size() > 0) {
                final String subtype[] = new String[temp_opportunitySubTypeModel.size()];

                for (int i = 0; i < temp_opportunitySubTypeModel.size(); i++) {
                    OpportunityTypeModel opportunityTypeModel = temp_opportunitySubTypeModel.get(i);
                    if (opportunityTypeModel != null) {
                        // Pre-selects the subtype already stored in the model; after a type change
                        // that id is 0, so a row matches only if a subtype has id 0.
                        if (opportunityTypeModel.getSubTypeId() == opportunityDetailModel.getSubOpportunityTypeId()) {
                            alertitem_subtype_position = i;
                        }
                        if (!TextUtils.isEmpty(opportunityTypeModel.getSubType())) {
                            subtype[i] = opportunityTypeModel.getSubType();
                        } else {
                            // Subtypes without a name get a positional label, for example
                            // "SubType1" for index 1.
                            subtype[i] = "SubType" + i;
                        }
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.issue_subtype);
                // The position changes on each tap, and the model is updated only on OK.
                builder.setSingleChoiceItems(subtype, alertitem_subtype_position, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertitem_subtype_position = which;
                    }
                });

                builder.setPositiveButton(R.string.alert_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        /**
                         * Applies the selected subtype.
                         */
                        if (subtype.length > 0 && subtype.length > alertitem_subtype_position && alertitem_subtype_position >= 0) {
                            // The id and name come from temp_opportunitySubTypeModel at the chosen
                            // index, the same list that built the labels, so the index lines up
                            // with the label.
                            opportunityDetailModel.setSubOpportunityTypeId(temp_opportunitySubTypeModel.get(alertitem_subtype_position).getSubTypeId());
                            opportunityDetailModel.setSubOpportunityType(temp_opportunitySubTypeModel.get(alertitem_subtype_position).getSubType());

                            TextViewUtils.setText(txt_subtype, subtype[alertitem_subtype_position]);
                        }
                    }
                });

                builder.setNegativeButton(R.string.alert_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                final AlertDialog dialog = builder.create();
                dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    /*
     * return selected view object for image process
     * */
    public View getAnchorview_Selected() {
        // setPreviewMedia reads this getter to decide where a finished crop belongs.
        return anchorview_selected;
    }

    /**
     * Class for crop detail.
     */
    public static final class CROP_DETAIL {
        /**
         * Crop output is limited to 720 by 720 pixels; the 10:10 aspect gives a square crop.
         */
        public static final int MAX_HEIGHT = 720;
        public static final int MAX_WIDTH = 720;
        public static final int ASPECT_X = 10;
        public static final int ASPECT_Y = 10;

        /**
         * Possible values 1 to 100
         */
        public static final int QUALITY = 90;
    }

    /**
     * Pick image from Gallery/Camera.
     *
     * @param anchorview_selected which view is selected to pick image
     * @param ismultiple          not used
     */
    private void Image_Picker_Dialog(View anchorview_selected, boolean ismultiple) {
        // The anchor is stored before the dialog opens because the result arrives later in
        // onActivityResult, after this method has returned.
        this.anchorview_selected = anchorview_selected;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Custom layout with three rows: gallery, camera and cancel. The dialog is kept in
        // alertDialog so the row listeners can dismiss it.
        View dialogview = LayoutInflater.from(this).inflate(R.layout.dialog_gallery_camera_layout, null);
        TextView txt_gallery = (TextView) dialogview.findViewById(R.id.txt_gallery);
        txt_gallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker is dismissed before the gallery intent starts; the null check covers
                // a click arriving before the dialog was assigned.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    OpenGallery();
                }
            }
        });

        TextView txt_camera = (TextView) dialogview.findViewById(R.id.txt_camera);
        txt_camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker is dismissed before the camera intent starts.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    OpenCamera();
                }
            }
        });

        TextView txt_cancel = (TextView) dialogview.findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });

        builder.setView(dialogview);
        // Overwrites any earlier picker dialog reference, so the listeners always dismiss the
        // newest one.
        alertDialog = builder.create();
        alertDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }


    /*
     * camera result
     * */
    static final int CAMERA_REQUEST = 9164;

    /*
     * gallery result
     * */
    static final int GALLERY_REQUEST = 9163;

    /*
     * Open gallery picker
     * */
    private void OpenGallery() {
        try {
            // Picks any image type from external media; the chosen Uri comes back in
            // data.getData() under GALLERY_REQUEST.
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            i.setType("image/*");
            startActivityForResult(i, GALLERY_REQUEST);
            MyBugfender.Log.d(TAG, "Gallery_Intent");

        } catch (Exception e) {
            e.printStackTrace();

            // Any failure to start the picker, such as no app handling the intent, ends in this
            // toast and no state change.
            CommonUtils.ShowToast(this, getString(R.string.gallery_not_available_message), Toast.LENGTH_LONG,
                    Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }
    }

    /*
   * Open camera for intent
   * */
    private void OpenCamera() {
        try {
            // The capture target is a new timestamped file in the external cache directory, stored
            // in fileUri because the camera writes there and the result intent is not used.
            fileUri = getCropedFileDestination(this, "IMG_", ".jpg");
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera save the full image to fileUri, which onActivityResult
            // later hands to beginCrop.
            i.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(i, CAMERA_REQUEST);
            MyBugfender.Log.d(TAG, "Camera_Intent");
        } catch (Exception e) {
            e.printStackTrace();

            // Failure to create the target or start the camera shows this toast; fileUri may
            // already point at the new, unused file name.
            CommonUtils.ShowToast(this, getString(R.string.camera_not_available_message), Toast.LENGTH_LONG,
                    Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both log calls write the same request and result codes; the first adds the class name.
        super.onActivityResult(requestCode, resultCode, data);
        MyBugfender.Log.d(TAG, getClass().getSimpleName() + " onActivityResult requestCode = " + requestCode
                + " resultCode = " + resultCode);
        MyBugfender.Log.d(TAG, "onActivityResult requestCode = " + requestCode
                + " resultCode = " + resultCode);

        // Only RESULT_OK results are processed; cancelled gallery or camera results are ignored
        // without a message.
        if (requestCode == GALLERY_REQUEST) {
            if (RESULT_OK == resultCode) {
                // A gallery result without an intent is ignored.
                if (data != null) {
                    beginCrop(data.getData());
                }
            }

        } else if (requestCode == CAMERA_REQUEST) {
            if (RESULT_OK == resultCode) {
                // Uses the Uri saved when the camera was launched, restored in onCreate if the
                // activity was recreated.
                beginCrop(fileUri);
            }

        } else if (requestCode == Crop.REQUEST_CROP) {
            // The crop result is passed on for every result code; handleCrop decides what to do
            // with it.
            handleCrop(resultCode, data);
        }
    }

    /**
     * Get unique image name in name formate like IMG_20160318_123119.jpg
     *
     * @param prefixName    String contains prefix name
     * @param extensionName String contains extension name
     * @return name of image in formate like IMG_20160318_123119.jpg
     */
    private String getUniqueImageName(String prefixName, String extensionName) {
        // Builds prefix, then a timestamp to the second, then extension, and stores it in
        // filename. Two calls within the same second give the same name and so the same file.
        filename = prefixName + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + extensionName;
        return filename;
    }

    /*
     * Get destination Uri for a new image file in the external cache directory
     * */
    private Uri getCropedFileDestination(Context context, String prefixName, String extensionName) {
        // The file is only named here, not created; the camera or the crop screen writes it.
        File cropedfile = new File(context.getExternalCacheDir(), getUniqueImageName(prefixName, extensionName));
        Uri destination = Uri.fromFile(cropedfile);
        return destination;
    }

    /*
     * Begin image crop
     * */
    private void beginCrop(Uri source) {
        // The overlay text is the issue title, a newline, the current date and time in the "MMM dd
        // yyyy hh:mm a" pattern, and, when a location name exists, a further newline and that
        // name.
        String ts = String.format(getString(R.string.issue_title) + " \n%s", DateUtils.getSimpleDateFormat("MMM dd yyyy hh:mm a", new Date()));
        if (!TextUtils.isEmpty(LocationName)) {
            ts = ts + " \n" + LocationName;
        }
        // The crop destination is a fresh cache file whose name also updates filename. The crop
        // result returns to this activity under Crop.REQUEST_CROP.
        Crop.of(source, getCropedFileDestination(this, IMAGE_PREFIX, IMAGE_EXTENSION))
                .withAspect(CROP_DETAIL.ASPECT_X, CROP_DETAIL.ASPECT_Y)
                .withMaxSize(CROP_DETAIL.MAX_WIDTH, CROP_DETAIL.MAX_HEIGHT)
                .withImageQuality(CROP_DETAIL.QUALITY)
                .withOverlayText(ts)
                .withIsCropEnable(false)
                .start(this);
    }

    /**
     * Handles the result of the crop activity.
     *
     * @param resultCode
     * @param result
     */
    private void handleCrop(int resultCode, Intent result) {
        // On success the output Uri is read from the result intent; a missing intent drops the
        // image silently.
        if (resultCode == RESULT_OK) {
            if (result != null) {
                setPreviewMedia(Crop.getOutput(result));
            }

        } else if (resultCode == Crop.RESULT_ERROR) {
            // On error the crop library's message is shown. Any other code, such as a cancel, is
            // ignored.
            CommonUtils.ShowToast(this, Crop.getError(result).getMessage(), Toast.LENGTH_LONG,
                    Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }
    }

    /**
     * Set filepath of selected image file which is crop and set in perticular
     * view object
     *
     * @param fromFile Uri of cropped image file
     */
    private void setPreviewMedia(Uri fromFile) {
        // Resolves the cropped Uri to a file path; an empty path means nothing is recorded.
        UriFileUtils uriFileUtils = new UriFileUtils(this, fromFile);
        filePath = uriFileUtils.getFilePath();

        // The three add-image anchors all lead to the same action; any other anchor, or none,
        // drops the image.
        if (!TextUtils.isEmpty(filePath) && getAnchorview_Selected() != null) {
            if (getAnchorview_Selected().getId() == R.id.img_addmoreimage) {
                setLocationImageModel();

            } else if (getAnchorview_Selected().getId() == R.id.llay_addmoreimage_parentcontainer) {
                setLocationImageModel();

            } else if (getAnchorview_Selected().getId() == R.id.llay_addmoreimage) {
                setLocationImageModel();
            }
        }
    }

    /**
     * Set LocationImageModel of the perticular in opportunityDetailModel object
     */
    private void setLocationImageModel() {
        // One record per cropped image, with the .jpg extension and the path resolved in
        // setPreviewMedia.
        LocationImageModel locationImageModel = new LocationImageModel();
        locationImageModel.setFileExt(IMAGE_EXTENSION);
        // filename is used as both the display name and the stored name; it is the crop
        // destination name set in beginCrop.
        locationImageModel.setFilename(filename);
        locationImageModel.setLocationImageUrl(filePath);
        locationImageModel.setStoredFilename(filename);

        // Adds the record to the model's image list, whose size becomes the image count on submit,
        // then redraws every thumbnail.
        opportunityDetailModel.setLocationImages(locationImageModel);
        setLocationImageListing(opportunityDetailModel.getLocationImages());
    }

    /**
     * Show all the location images in the image container
     *
     * @param locationImageModel
     */
    private void setLocationImageListing(List<LocationImageModel> locationImageModel) {
        if (llay_addmoreimage_container != null) {
            // All rows are removed and rebuilt from the full list each time, so the strip always
            // matches the model.
            llay_addmoreimage_container.removeAllViews();
            if (locationImageModel != null) {
                if (locationImageModel.size() > 0) {
                    // One row generator builds every row, with the list index choosing which image
                    // each row shows.
                    LocationImageRowView rowview = new LocationImageRowView(this, false, true);
                    LayoutInflater inflater = android.view.LayoutInflater.from(this);
                    for (int i = 0; i < locationImageModel.size(); i++) {
                        View view = rowview.getView(inflater, null, llay_addmoreimage_container, locationImageModel, i);
                        if (view != null) {
                            llay_addmoreimage_container.addView(view);
                        }
                    }
                }

                // Scrolling has to wait for layout, because the new container width is unknown
                // until the added rows are measured.
                llay_addmoreimage_parentcontainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first so it runs once; left attached it
                        // would scroll again on every later layout.
                        llay_addmoreimage_parentcontainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Scrolls left by the full container width, moving the strip back toward
                        // its start after the rebuild.
                        hsview_addmoreimage_parentcontainer.scrollBy(-llay_addmoreimage_parentcontainer.getWidth(), 0);
                    }
                });
            }
        }
    }
}
