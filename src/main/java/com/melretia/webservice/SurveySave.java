/*
 * Turns a filled-in survey into request data: one JSON entry per question goes into the caller's
 * object under surveyDetail, and one entry per opportunity goes under opportunityDetail. Along the
 * way each attached image is copied into app-private storage, and its original is deleted once the
 * copy succeeds. A key/name/path entry for each image is appended to the caller's file array. Both
 * methods write only into the inputJson and fileArray passed in, and they change the image models'
 * paths in place, so a second call starts from the new paths. Errors are caught and logged, so a
 * failure can leave fileArray partly filled and inputJson without its key.
 */
package com.melretia.webservice;

import android.content.Context;
import android.support.bugfender.MyBugfender;

import com.melretia.model.LocationImageModel;
import com.melretia.model.OpportunityDetailModel;
import com.melretia.model.SurveyQuestionCategoryModel;
import com.melretia.model.SurveyQuestionFeedbackModel;
import com.melretia.model.SurveyQuestionModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.TextViewUtils;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Inherits the endpoint paths and URL builders of WebConfig and adds only static helpers.
 */
public class SurveySave extends WebConfig {
    private static final String TAG = SurveySave.class.getCanonicalName();

    /**
     * Fixed values for request fields, held as strings; none is read inside this class.
     */
    public static final class RQ_VALUE {

        public static final String HAPPY = "3205";
        public static final String NEUTRAL = "3206";
        public static final String SAD = "3207";
        public static final String SURVEYTYPEID_FEEDBACK_SURVEY = "4195";
        public static final String SURVEYTYPEID_PROSPECT = "4196";

    }

    /**
     * Key names for the save request. IMAGEFILE_KEY, IMAGEFILE_NAME and IMAGEFILE_PATH label the
     * fields of each entry added to fileArray, not fields of inputJson.
     */
    public static final class RQ_KEY {
        public static final String AUTHTOKEN = "authToken";
        public static final String LOCATIONID = "locationId";
        public static final String SURVEYTYPEID = "surveyTypeId";
        public static final String SURVEYDETAIL = "surveyDetail";
        public static final String OPPORTUNITYDETAIL = "opportunityDetail";
        public static final String QRCODESEARCH = "QRCodeSearch";
        public static final String QRCODECAPTURETIME = "QRCodeCaptureTime";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";

        public static final String OVERALLFEEDBACK = "overAllFeedback";
        public static final String SURVEYDATETIME = "surveyDateTime";

        public static final String IMAGEFILE_LIST = "ImageFile_List";
        public static final String IMAGEFILE_KEY = "ImageFile_Key";
        public static final String IMAGEFILE_NAME = "ImageFile_Name";
        public static final String IMAGEFILE_PATH = "ImageFile_Path";

    }

    /**
     * Walks every category and every question inside it, skipping null categories, null question
     * lists and null questions. Each question becomes one surveyDetail entry, and a question with
     * an image also yields one fileArray entry. A null model, or one with no category list, still
     * puts an empty surveyDetail array.
     */
    public static final void setSurveyDetailJsonandFile(final Context context, final JSONObject inputJson, final JSONArray fileArray, final SurveyQuestionFeedbackModel surveyQuestionFeedbackModel) {

        try {
            // crete json data
            MediaType mediaType = MediaType.parse("image/jpg");

            // Filled completely before it is put into inputJson at the end, so if an exception
            // occurs, surveyDetail is not set at all.
            JSONArray jsonArray = new JSONArray();
            if (surveyQuestionFeedbackModel != null && surveyQuestionFeedbackModel.getSurveyQuestionCategoryModel() != null) {


                // Counts questions across all categories rather than per category, so image keys
                // are unique for the whole survey. If the first category has two questions, the
                // first question of the second category is number 3.
                int questionCount = 0;

                for (int i = 0; i < surveyQuestionFeedbackModel.getSurveyQuestionCategoryModel().size(); i++) {

                    SurveyQuestionCategoryModel categoryModel = surveyQuestionFeedbackModel.getSurveyQuestionCategoryModel().get(i);
                    if (categoryModel != null) {
                        List<SurveyQuestionModel> surveyQuestionModelList = categoryModel.getSurveyQuestion();
                        if (surveyQuestionModelList != null) {
                            for (int j = 0; j < surveyQuestionModelList.size(); j++) {
                                SurveyQuestionModel surveyQuestionModel = surveyQuestionModelList.get(j);
                                if (surveyQuestionModel != null) {



                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("SurveyQuestionId", surveyQuestionModel.getSurveyQuestionId());
                                    jsonObject.put("Response", TextViewUtils.getNotNullText(surveyQuestionModel.getResponse()));
                                    // Text gets the same response value as Response; no separate
                                    // text field is read.
                                    jsonObject.put("Text", TextViewUtils.getNotNullText(surveyQuestionModel.getResponse()));
                                    // True exactly when an image model is attached, which is also
                                    // the condition for appending a file entry below.
                                    jsonObject.put("Photo", (surveyQuestionModel.getLocationImageModel() != null));
                                    jsonObject.put("surveyQuestionModifiedOn", TextViewUtils.getNotNullText(surveyQuestionModel.getSurveyQuestionModifiedOn()));
                                    jsonObject.put("surveyTypeModifiedOn", TextViewUtils.getNotNullText(surveyQuestionModel.getSurveyTypeModifiedOn()));

                                    jsonArray.put(jsonObject);
                                    LocationImageModel locationImageModel = surveyQuestionModel.getLocationImageModel();
                                    if (locationImageModel != null) {

                                        JSONObject fileJson = new JSONObject();
                                        // Uses the 1-based question number with a fixed suffix of
                                        // 1, since a question holds at most one image model: the
                                        // fourth counted question gives Question_4_1.
                                        fileJson.put(RQ_KEY.IMAGEFILE_KEY, String.format("Question_%s_1", (questionCount+1)));
                                        fileJson.put(RQ_KEY.IMAGEFILE_NAME, "" + locationImageModel.getFilename());
                                        // Copies the image from its current path to a
                                        // private-storage path built from its filename.
                                        String filePath = CommonUtils.getExternalStoragePrivateFilePath(context, locationImageModel.getFilename());
                                        boolean isCopy = CommonUtils.copyFileUsingStream(new File(locationImageModel.getLocationImageUrl()), new File(filePath));

                                        // The original is deleted and the model repointed only
                                        // after a successful copy. If the copy fails, both stay as
                                        // they were, and the file entry below still names the
                                        // original path.
                                        if (isCopy) {

                                            String cachePath = locationImageModel.getLocationImageUrl();
                                            if (cachePath != null) {
                                                File cacheFile = new File(cachePath);
                                                if (cacheFile.exists()) {
                                                    boolean isDeleted = cacheFile.delete();
                                                    MyBugfender.Log.d(TAG, "SurveyDetail ImageFile Cache isDeleted : " + isDeleted);
                                                }
                                            }
                                            // Written back into the shared model, so later readers
                                            // of this model see the private copy, not the deleted
                                            // original.
                                            locationImageModel.setLocationImageUrl(filePath);

                                        }

                                        // Read after the possible update, so the entry holds the
                                        // private path on success and the original path otherwise;
                                        // the "" + prefix turns a null path into the text "null".
                                        fileJson.put(RQ_KEY.IMAGEFILE_PATH, "" + locationImageModel.getLocationImageUrl());

                                        fileArray.put(fileJson);
                                       
                                    }



                                    // Advanced only for non-null questions, and only after the key
                                    // above has used questionCount + 1.
                                    questionCount++;
                                } 
                            }
                        }
                    }
                }

                
            }
            MyBugfender.Log.d(TAG, "SurveyDetail Json : " + jsonArray.toString());
            // Replaces any surveyDetail value already in inputJson.
            inputJson.put(RQ_KEY.SURVEYDETAIL, jsonArray);

        } catch (Exception ex) {
            // Only logged; the caller gets no return value that tells whether the data was built.
            MyBugfender.Log.e(TAG, ex);
        }
    }

    /**
     * Builds one opportunityDetail entry per non-null opportunity and one fileArray entry per
     * non-null image it holds, moving each image into private storage as the survey method does. A
     * null or empty list still puts an empty array.
     */
    public static final void setOpportunityDetailJsonandFile(final Context context, final JSONObject inputJson, final JSONArray fileArray, final List<OpportunityDetailModel> opportunityDetailModelList) {

        try {
            // crete json data
            MediaType mediaType = MediaType.parse("image/jpg");

            JSONArray jsonArray = new JSONArray();
            if (opportunityDetailModelList != null && opportunityDetailModelList.size() > 0) {
                for (int i = 0; i < opportunityDetailModelList.size(); i++) {
                    OpportunityDetailModel opportunityDetailModel = opportunityDetailModelList.get(i);
                    // A null entry is skipped whole, but i still advances, so file keys follow
                    // list positions rather than the count of entries sent.
                    JSONObject jsonObject = null;

                    if (opportunityDetailModel != null) {
                        jsonObject = new JSONObject();

                        jsonObject.put("OpportunityTypeId", opportunityDetailModel.getOpportunityTypeId());
                        jsonObject.put("SubOpportunityTypeId", opportunityDetailModel.getSubOpportunityTypeId());
                        jsonObject.put("Note", TextViewUtils.getNotNullText(opportunityDetailModel.getNote()));
                        jsonArray.put(jsonObject);
                    
                        List<LocationImageModel> imageModelList = opportunityDetailModel.getLocationImages();
                        if (imageModelList != null) {
                            for (int j = 0; j < imageModelList.size(); j++) {
                                LocationImageModel locationImageModel = imageModelList.get(j);
                                if (locationImageModel != null) {

                                    JSONObject fileJson = new JSONObject();
                                    // Both numbers are 1-based list positions: the second image of
                                    // the third opportunity gives File_3_2, even if an earlier
                                    // opportunity was null.
                                    fileJson.put(RQ_KEY.IMAGEFILE_KEY, String.format("File_%s_%s", (i + 1), (j + 1)));
                                    fileJson.put(RQ_KEY.IMAGEFILE_NAME, "" + locationImageModel.getFilename());
                                    String filePath = CommonUtils.getExternalStoragePrivateFilePath(context, locationImageModel.getFilename());
                                    boolean isCopy = CommonUtils.copyFileUsingStream(new File(locationImageModel.getLocationImageUrl()), new File(filePath));

                                    // Same copy-then-delete rule as for survey images: the model
                                    // is repointed only when the copy succeeded.
                                    if (isCopy) {

                                        String cachePath = locationImageModel.getLocationImageUrl();
                                        if (cachePath != null) {
                                            File cacheFile = new File(cachePath);
                                            if (cacheFile.exists()) {
                                                boolean isDeleted = cacheFile.delete();
                                                MyBugfender.Log.d(TAG, "Survey OpportunityDetail ImageFile Cache isDeleted : " + isDeleted);
                                            }
                                        }
                                        locationImageModel.setLocationImageUrl(filePath);

                                    }

                                    fileJson.put(RQ_KEY.IMAGEFILE_PATH, "" + locationImageModel.getLocationImageUrl());

                                    fileArray.put(fileJson);
                                   
                                }
                            }
                        }
                    }

                     
                }
            }
            MyBugfender.Log.d(TAG, "OpportunityDetail Json : " + jsonArray.toString());
            // Put only after the loop, so on an exception opportunityDetail is left unset while
            // fileArray may already hold entries for earlier images.
            inputJson.put(RQ_KEY.OPPORTUNITYDETAIL, jsonArray);

        } catch (Exception ex) {
            // Unlike the survey method, this prints the stack trace instead of writing to the
            // MyBugfender log.
            ex.printStackTrace();
        }
    }
}
