/*
 * Holds the text catalogue for the app's screens as two nested classes of string constants. K
 * gives the member names looked up inside the selected language object of the localization JSON,
 * and V gives English text for the same entries. Each field in K has a field of the same name in
 * V, so K.X and V.X can be passed together to Language.get as the key and the value to return when
 * the key is missing. Several V values contain %s placeholders for String.format, and some carry
 * line breaks or punctuation that are part of the text.
 */
package com.melretia.iredarca.language;

/**
 * Only a container for the two constant classes; it has no state or methods, so nothing needs
 * initialising before the constants are read.
 */
public class IRedARCALanguage {
    /**
     * Lookup keys: each value must match a member name in the language objects of the localization
     * JSON exactly, case and punctuation included, because Language.get tests for the key as
     * written and returns the fallback otherwise.
     */
    public static final class K {
        public static final String HOME = "Home";
        public static final String NEED_TO_UPLOAD_DATA_BEFORE_SWITCHING_ACCOUNT = "NeedToUploadDataBeforeSwitchingAccount";
        public static final String LOGIN = "Login";
        public static final String POWERED_BY_EBEST_IOT = "POWEREDBYeBestIOT";
        public static final String FORGOT_PASSWORD = "ForgotPassword";
        public static final String EMAIL_ID = "EmailID";
        public static final String PASSWORD = "Password";
        public static final String SUBMIT = "Submit";
        public static final String CANCEL = "Cancel";
        public static final String SEARCH = "Search";
        public static final String RACK = "Rack";
        public static final String COOLER = "Cooler";
        public static final String DISPLAY = "Display";
        public static final String SHELF = "Shelf";
        public static final String HELP = "Help";
        public static final String CHANGE_LANGUAGE = "ChangeLanguage";
        public static final String FEEDBACK = "Feedback";
        public static final String LOGOUT = "Logout";
        public static final String VERSION = "Version";
        /**
         * The key is ConnectivityIssue, not a form of the field name, so the JSON entry must use
         * that name, while the paired SERVER_DOWN_MSG keeps its own name as the key.
         */
        public static final String SERVER_DOWN_TITLE = "ConnectivityIssue";
        public static final String SERVER_DOWN_MSG = "ServerDownMsg";
        public static final String OK = "OK";
        public static final String OR = "Or";
        /**
         * Sign_Up and SignUp are two separate keys with separate defaults (Sign Up with a space,
         * SignUp without), so a translation file needs an entry for each to translate both.
         */
        public static final String SIGN_UP = "Sign_Up";
        public static final String SIGNUP = "SignUp";
        public static final String CUSTOMER = "Customer";
        public static final String FIRST_NAME = "FirstName";
        public static final String LAST_NAME = "LastName";
        public static final String EMAIL_ID_NOT_VALID = "EmailIdNotValid";
        public static final String YOU_NEED_TO_ENTER = "YouNeedToEnter";
        public static final String PLEASE_FILL_BLANK_RECORD = "PleaseFillBlankRecord";
        public static final String LOADING = "Loading";
        public static final String NO = "No";
        public static final String CODE = "Code";
        public static final String DEFAULT_OUTLET = "DefaultOutlet";
        public static final String INPUT_OUTLET = "InputOutlet";
        public static final String SELECT_SUB_TYPE = "SelectSubType";
        public static final String ENTER_SEARCH_TEXT = "EnterSearchText";
        public static final String NEAREST_OUTLET = "NearestOutlet";
        public static final String PLEASE_ENTER_OUTLET_CODE = "PleaseEnterOutletCode";
        public static final String ENTER_OUTLET_CODE = "EnterOutletCode";
        public static final String NO_RESULT = "NoResult";
        public static final String SCENE = "Scene";
        public static final String FINISH = "Finish";
        public static final String MAX_SCENE_LIMIT_MSG = "MaxSceneLimitMsg";
        public static final String DATA_UPLOADED = "DataUploaded";
        /**
         * The key contains the word Pending, which the field name leaves out, so searching the
         * JSON file for the field's words misses this entry and the next one.
         */
        public static final String NEED_TO_UPLOAD_DATA_BEFORE_ADDING_NEW_ONE = "NeedToUploadPendingDataBeforeAddingNewOne";
        public static final String NEED_TO_UPLOAD_DATA_BEFORE_ADDING_NEW_ONE_AND_START_INTERNET = "NeedToUploadPendingDataBeforeAddingNewOneAndStartInternet";
        public static final String ARE_YOU_SURE = "AreYouSure";
        public static final String DO_YOU_WANT_TO_END_SESSION = "DoYouWantToEndSession";
        public static final String END = "End";
        public static final String PLACE_BARCODE_MSG = "PlaceBarcodeMsg";
        public static final String IMAGES_TO_PROCESS = "ImagesToProcess";
        public static final String NO_NETWORK = "NoNetwork";
        public static final String PROCESSING_STATUS = "ProcessingStatus";
        public static final String STORED_STATUS = "StoredStatus";
        public static final String PROCESSED_STATUS = "ProcessedStatus";
        public static final String UPLOADING_STATUS = "UploadingStatus";
        public static final String ADD = "Add";
        public static final String NO_MORE_ITEMS = "NoMoreItems";
        public static final String ADD_YOUR_PHOTO = "AddYourPhoto";
        public static final String GALLERY = "Gallery";
        public static final String CAMERA = "Camera";
        public static final String PIC_PICTURE_FROM = "PickPictureFrom";
        public static final String TAKE_PICTURE = "TakePicture";
        public static final String SALES_REP = "SalesRep";
        public static final String NO_NETWORK_AVAILABLE = "NoNetworkAvailable";
        public static final String NEED_TO_ENTER_SEARCH_TEXT = "NeedToEnterSearchText";
        public static final String NEED_TO_ENTER_EMAIL_ADDRESS = "NeedToEnterEmailAddress";
        public static final String ENTER_EMAIL_ADDRESS = "EnterEmailAddress";
        public static final String UPLOADING = "Uploading";
        public static final String UPLOADING_IS_UNDER_PROCESS = "UploadingIsUnderProcess";
        public static final String RESULT_NOT_AVAILABLE = "ResultNotAvailable";
        public static final String DATA_NOT_AVAILABLE_FOR_SEARCH = "DataNotAvailableForSearch";
        public static final String RESULTS = "Results";
        public static final String NO_EMPLOYEE_ACCESS = "NoEmployeeAccess";
        public static final String INTERNET_CONNECTIVITY_NOT_AVAILABLE = "InternetConnectivityNotAvailable";
        /**
         * The key ends with a period, as does the next one, so the JSON entry must carry the
         * period too or the lookup falls back to the default.
         */
        public static final String CAMERA_APP_NOT_AVAILABLE = "CameraApplicationNotAvailable.";
        public static final String GALLERY_NOT_AVAILABLE = "PictureGalleryNotAvailable.";
        public static final String INCORRECT_BARCODE = "IncorrectBarcode";
        public static final String AMBIENT = "Ambient";
        public static final String PARTIAL_RESULT = "PartialResult";
    }

    /**
     * English texts, one for each key in K under the same field name, to be passed as the fallback
     * to Language.get, which returns it when the key is absent or no language object was loaded.
     */
    public static final class V {

        /**
         * Some defaults equal their keys word for word, as here and for Home or Cancel, while
         * others differ in spacing or punctuation (Change Language against ChangeLanguage), so
         * showing a key in place of its V partner gives the unspaced form.
         */
        public static final String POWERED_BY_EBEST_IOT = "POWEREDBYeBestIOT";
        public static final String OR = "Or";
        public static final String CANCEL = "Cancel";
        public static final String SUBMIT = "Submit";
        public static final String SEARCH = "Search";
        public static final String HELP = "Help";
        public static final String FEEDBACK = "Feedback";
        public static final String LOGOUT = "Logout";
        public static final String CHANGE_LANGUAGE = "Change Language";
        public static final String SERVER_DOWN_TITLE = "Connectivity issue.";
        /**
         * The embedded newline splits the message into two lines; a JSON translation needs its own
         * escaped newline to break the same way, and the same holds for the upload and internet
         * messages below.
         */
        public static final String SERVER_DOWN_MSG = "Server connectivity not possible,\nPlease try again.";
        public static final String OK = "OK";
        public static final String LOGIN = "Login";
        public static final String SIGN_UP = "Sign Up";
        public static final String SIGNUP = "SignUp";
        public static final String FIRST_NAME = "First Name";
        public static final String LAST_NAME = "Last Name";
        public static final String EMAIL_ID = "Email ID";
        public static final String PASSWORD = "Password";
        public static final String FORGOT_PASSWORD = "Forgot Password";
        public static final String DEFAULT_OUTLET = "Default Outlet";
        public static final String LOADING = "Loading...";
        public static final String HOME = "Home";
        public static final String CUSTOMER = "Customer";
        public static final String END = "End";
        public static final String YOU_NEED_TO_ENTER = "You need to enter";
        public static final String PLEASE_FILL_BLANK_RECORD = "Please fill blank record";
        /**
         * Format pattern with one %s for the entered address: String.format(EMAIL_ID_NOT_VALID,
         * "abc") puts abc inside the brackets, followed by a line break and the sample address. A
         * translation without %s drops the address, since String.format ignores surplus arguments,
         * and one with two placeholders throws MissingFormatArgumentException when given one
         * argument.
         */
        public static final String EMAIL_ID_NOT_VALID = "Sorry, your email id (%s) is not valid like.\nmyemail@xyz.com";
        public static final String NO = "No";
        public static final String CODE = "Code";
        public static final String AMBIENT = "Ambient";
        public static final String DISPLAY = "Display";
        public static final String RACK = "Rack";
        public static final String COOLER = "Cooler";
        public static final String SHELF = "Shelf";
        public static final String INPUT_OUTLET = "INPUT OUTLET";
        public static final String SELECT_SUB_TYPE = "Select Sub Type";
        public static final String ENTER_SEARCH_TEXT = "Enter search text";
        /**
         * One %s for the count: formatting with 3 gives NEAREST OUTLETS (3 found); %s accepts any
         * object, so an int or a String both work.
         */
        public static final String NEAREST_OUTLET = "NEAREST OUTLETS (%s found)";
        public static final String PLEASE_ENTER_OUTLET_CODE = "Please enter outlet code";
        public static final String ENTER_OUTLET_CODE = "Enter Outlet Code";
        public static final String NO_RESULT = "No Result";
        /**
         * Formatting with 5 gives You can add maximum 5 scenes; the limit itself is supplied by
         * the caller, not stored here.
         */
        public static final String MAX_SCENE_LIMIT_MSG = "You can add maximum %s scenes";
        public static final String SCENE = "Scene";
        public static final String FINISH = "Finish";
        public static final String DATA_UPLOADED = "Data Uploaded";
        public static final String NEED_TO_UPLOAD_DATA_BEFORE_ADDING_NEW_ONE = "Must need to upload pending data before adding new one";
        public static final String NEED_TO_UPLOAD_DATA_BEFORE_ADDING_NEW_ONE_AND_START_INTERNET = "Must need to upload pending data before adding new one. \nPlease turn on internet connection";
        public static final String ARE_YOU_SURE = "Are you sure?";
        public static final String DO_YOU_WANT_TO_END_SESSION = "Do you want to End Session?";
        public static final String NEED_TO_UPLOAD_DATA_BEFORE_SWITCHING_ACCOUNT = "Must Need To Upload Pending Data Before Switching Account";
        public static final String PLACE_BARCODE_MSG = "Place a Barcode inside the viewfinder rectangle to scan it.";
        /**
         * Ends with a colon and a space, so a count appended directly after it reads Images to
         * Process: 4.
         */
        public static final String IMAGES_TO_PROCESS = "Images to Process: ";
        /**
         * Starts with a colon and no space, so when concatenated after other text the colon
         * attaches directly to that text.
         */
        public static final String NO_NETWORK = ":No Network";
        /**
         * Stored, Processing, Processed and Uploading are four independent entries; their order
         * here differs from K, but only the field names link the two classes.
         */
        public static final String STORED_STATUS = "Stored";
        public static final String PROCESSING_STATUS = "Processing";
        public static final String PROCESSED_STATUS = "Processed";
        public static final String UPLOADING_STATUS = "Uploading";
        public static final String ADD = "Add";
        public static final String NO_MORE_ITEMS = "No more items";
        public static final String ADD_YOUR_PHOTO = "Add your photo";
        public static final String GALLERY = "Gallery";
        public static final String CAMERA = "Camera";
        public static final String PIC_PICTURE_FROM = "Pick Picture From";
        public static final String TAKE_PICTURE = "Take Picture";
        /**
         * Takes one %s for the name, as VERSION below takes one for the version text; a JSON
         * translation of either key needs its own %s for that value to appear after formatting.
         */
        public static final String SALES_REP = "Sales Rep: %s";
        public static final String VERSION = "Version: %s";
        public static final String NO_NETWORK_AVAILABLE = "No network available";
        public static final String NEED_TO_ENTER_SEARCH_TEXT = "You need to enter search text";
        public static final String NEED_TO_ENTER_EMAIL_ADDRESS = "You need to enter Email address";
        public static final String ENTER_EMAIL_ADDRESS = "Enter Email address";
        public static final String UPLOADING = "Uploading...";
        public static final String UPLOADING_IS_UNDER_PROCESS = "Upload is under process, please wait...";
        public static final String RESULT_NOT_AVAILABLE = "Result not available since images not uploaded";
        public static final String DATA_NOT_AVAILABLE_FOR_SEARCH = "Data not available for search";
        public static final String RESULTS = "Results";
        public static final String NO_EMPLOYEE_ACCESS = "This user hasn't employee access.";
        public static final String INTERNET_CONNECTIVITY_NOT_AVAILABLE = "Internet connectivity not available, \nPlease turn on!";
        public static final String CAMERA_APP_NOT_AVAILABLE = "Camera application not available.";
        public static final String GALLERY_NOT_AVAILABLE = "Picture Gallery not available.";
        public static final String INCORRECT_BARCODE = "Incorrect Barcode!";
        /**
         * The parentheses are part of the value, so it can be appended after a result without
         * adding brackets; a translation needs to include them as well.
         */
        public static final String PARTIAL_RESULT = "(Partial Result)";
    }
}
