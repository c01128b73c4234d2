/*
 * Central holder of the app's shared values: preference keys, date, price and quantity patterns
 * with ready-made formatters built from them, server and web URLs read from string resources, URIs
 * for the bundled instruction videos, dialog and fragment tags, REST resource paths with their
 * query or JSON attribute names, and payment status codes. Literal strings and ints are
 * compile-time constants and are copied into each class that uses them. The formatters and
 * resource-backed URLs are built once, when the interface is first initialized, and are then
 * shared by every caller.
 */
package sa.evlevio.thobiapp.constants;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import sa.evlevio.thobiapp.R;
import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.utilities.EnglishLocaleDecimalFormat;

/**
 * Every field here is implicitly public, static and final, so each formatter is one shared object;
 * changing its pattern or settings at runtime would change output for every screen that uses it.
 */
public interface Constants {

    /**
     * Holds the same text as CUSTOMERS_FCM_TOKEN_ATTRIBUTE_NAME, but the two are separate
     * constants, so one can change without touching the other.
     */
    String FCM_TOKEN = "fcmToken";
    String TARGET_NOTIFICATION = "Notifications Activity";

    int CACHE_MEMORY_ALLOCATION_FRACTION = 16;

    int IMAGE_COMPRESS_QUALITY = 100;

    String USE_SAME_MEASUREMENTS = "useSameMeasurements";

    String DATE_PATTERN = "dd/MM/yyyy";
    /**
     * Appends a 12-hour clock hour without zero padding, two-digit minutes and an AM/PM marker to
     * the date pattern, giving dd/MM/yyyy h:mm a.
     */
    String Date_TIME_PATTERN = DATE_PATTERN + " h:mm a";
    /**
     * DecimalFormat groups by the last interval, which is three digits, and always shows two
     * decimals; 1234567.5 formats as 1,234,567.50 and 0.5 as 0.50, because the 0 before the point
     * forces one integer digit.
     */
    String PRICE_PATTERN = "#,###,##0.00";
    /**
     * With no fraction digits, values are rounded by DecimalFormat's default HALF_EVEN mode:
     * 1234567.6 gives 1,234,568 and 1234.5 gives 1,234.
     */
    String PRICE_NO_DECIMALS_PATTERN = "#,###,###";
    String QUANTITY_PATTERN = "#,###,###";
    /**
     * A single 0 means no grouping separators and no decimals, so 12345 prints as 12345 and not
     * 12,345.
     */
    String ORDER_NUMBER_PATTERN = "0";

    /**
     * Interface fields are initialized when the interface is. Reading any field whose value is not
     * a compile-time constant runs EvlevioApp.getInstance(), so that instance must exist first.
     * Plain string and int literals are inlined and never trigger this.
     */
    String API_HOST_URL = EvlevioApp.getInstance().getResources().getString(R.string.API_HOST_URL);
    String IMAGE_REPOSITORY_HOST_URL = EvlevioApp.getInstance().getResources().getString(R.string.IMAGE_REPOSITORY_HOST_URL);
    String WEBSITE_URL = EvlevioApp.getInstance().getResources().getString(R.string.WEBSITE_URL);

    String POSES_INSTRUCTIONS_INTRODUCTION_VIDEO_URL = "android.resource://" + EvlevioApp.getInstance().getPackageName() + "/" + R.raw.poses_instructions_introduction_video;
    String FIRST_POSE_INSTRUCTIONS_VIDEO_URL = "android.resource://" + EvlevioApp.getInstance().getPackageName() + "/" + R.raw.first_pose_instructions_video;
    String SECOND_POSE_INSTRUCTIONS_VIDEO_URL = "android.resource://" + EvlevioApp.getInstance().getPackageName() + "/" + R.raw.second_pose_instructions_video;
    String THIRD_POSE_INSTRUCTIONS_VIDEO_URL = "android.resource://" + EvlevioApp.getInstance().getPackageName() + "/" + R.raw.third_pose_instructions_video;

    DecimalFormat priceFormatter = EnglishLocaleDecimalFormat.getInstance(PRICE_PATTERN);
    DecimalFormat priceFormatterNoDecimals = EnglishLocaleDecimalFormat.getInstance(PRICE_NO_DECIMALS_PATTERN);
    DecimalFormat quantityFormatter = EnglishLocaleDecimalFormat.getInstance(QUANTITY_PATTERN);
    /**
     * Locale.ENGLISH fixes the digits and the AM/PM text, whatever the device locale is.
     */
    SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH);
    SimpleDateFormat dateTimeFormatter = new SimpleDateFormat(Date_TIME_PATTERN, Locale.ENGLISH);
    DecimalFormat orderNumberFormatter = EnglishLocaleDecimalFormat.getInstance(ORDER_NUMBER_PATTERN);

    /**
     * Tags are compared as whole strings, so each one is distinct from the rest; a duplicate value
     * would make two dialogs indistinguishable by tag.
     */
    String DEFAULT_EXCEPTION_TAG = "General Exception Tag";
    String CONNECTION_EXCEPTION_TAG = "Connection Exception Tag";
    String CAMERA_PERMISSION_DIALOG_TAG = "Camera Permission Dialog Tag";
    String LOCATION_PERMISSION_DIALOG_TAG = "Location Permission Dialog Tag";
    String GEOCODER_EXCEPTION_TAG = "Geocoder Exception Tag";
    String NEW_MEASUREMENT_CONFIRMATION_DIALOG_TAG = "New Measurement Confirmation Dialog Tag";
    String CONFIRM_SAME_MEASUREMENTS_DIALOG_TAG = "Confirm Same Measurements";
    String DEVICE_NOT_SUPPORTED_EXCEPTION_TAG = "Device Not Supported Exception Tag";
    String CAMERA_NOT_SUPPORTED_EXCEPTION_TAG = "Camera Not Supported Exception Tag";
    String UPLOAD_PENDING_IMAGES_CONFIRMATION_DIALOG_TAG = "Upload pending Images Confirmation Dialog Tag";
    String IMAGES_UPLOAD_CONFIRMATION_DIALOG_TAG = "Images Upload Confirmation Dialog Tag";
    String FAILURE_IN_UPLOADING_THE_IMAGES_DIALOG_TAG = "Failure In Uploading The Images Dialog Tag";
    String NO_ORDERS_DIALOG_TAG = "No Orders Dialog Tag";
    String NO_NOTIFICATIONS_DIALOG_TAG = "No Notifications Dialog Tag";
    String EMPTY_SHOPPING_CART_DIALOG_TAG = "Empty Shopping Cart Dialog Tag";
    String UPDATE_REQUIRED_DIALOG_TAG = "Update Required Dialog Tag";
    String CUSTOMER_DATA_IS_UP_TO_DATE_DIALOG_TAG = "Customer Data Is Up To Date Dialog Tag";
    String CUSTOMER_DATA_HAS_BEEN_UPDATED_SUCCESSFULLY_DIALOG_TAG = "Customer Data Has Been Updated Successfully";
    String NO_OLD_CUSTOMER_DATA_HAS_BEEN_FOUND_DIALOG_TAG = "No Old Customer Date Has Been Found";
    String CUSTOMER_SERVICE_CONTACT_PENDING_DIALOG_TAG = "Customer Service Contact Pending";
    String NO_IMAGES_DIALOG_TAG = "No Images Dialog Tag";
    String NO_SUBJECT_SELECTION_DIALOG_TAG = "No Subject Selection Dialog Tag";
    String NO_THOBE_FEATURE_SELECTION_DIALOG_TAG = "No Thobe Feature Selection Dialog Tag";

    String THOBE_FEATURES_RESOURCE_NAME = "thobefeatures";
    /**
     * Resource URIs are relative paths made by prefixing the resource name with a slash, for
     * example /thobefeatures.
     */
    String THOBE_FEATURES_RESOURCE_URI = "/" + THOBE_FEATURES_RESOURCE_NAME;

    String THOBE_FEATURE_ICON_TYPE_ATTRIBUTE_NAME = "iconType";
    String THOBE_FEATURE_HIGH_RES_ATTRIBUTE_NAME = "highRes";
    String THOBE_FEATURE_IMAGE_COLOR_ATTRIBUTE_NAME = "color";
    String THOBE_FEATURE_SUB_FEATURE_TYPE_ATTRIBUTE_NAME = "subFeatureType";
    String THOBE_FEATURE_SUB_FEATURE_URL_ATTRIBUTE_NAME = "subFeatureUrl";
    /**
     * Shares the value "buttons" with BUTTONS_PROPERTY_NAME below; the two constants serve
     * different roles.
     */
    String THOBE_FEATURE_SUB_FEATURE_TYPE_BUTTONS = "buttons";
    /**
     * The concatenation is folded at compile time into
     * /images/thobebackgrounds/thobe_background_v3.png.
     */
    String THOBE_FEATURE_BACKGROUND_IMAGE_URL = "/" + "images" +
            "/" + "thobebackgrounds" + "/" + "thobe_background_v3.png";

    String CLIENT_PROPERTIES_RESOURCE_NAME = "clientproperties";
    String CLIENT_PROPERTIES_RESOURCE_URI = "/" + CLIENT_PROPERTIES_RESOURCE_NAME;
    String CLIENT_PROPERTIES_NEW_USER_ATTRUBUTE_NAME = "newUser";

    String CUFF_TYPES_PROPERTY_NAME = "cuffTypes";
    String COLLAR_TYPES_PROPERTY_NAME = "collarTypes";
    String FIT_TYPES_PROPERTY_NAME = "fitTypes";
    String LENGTH_TYPES_PROPERTY_NAME = "lengthTypes";
    String KAAB_TYPES_PROPERTY_NAME = "kaabTypes";
    String STITCH_TYPES_PROPERTY_NAME = "stitchTypes";
    String SIDE_POCKET_TYPES_PROPERTY_NAME = "sidePocketTypes";
    String FRONT_POCKET_TYPES_PROPERTY_NAME = "frontPocketTypes";
    String PLACKET_TYPES_PROPERTY_NAME = "placketTypes";
    String BUTTONS_PROPERTY_NAME = "buttons";
    String FABRICS_PROPERTY_NAME = "fabrics";

    String CAMERAS_RESOURCE_NAME = "cameras";
    String CAMERAS_RESOURCE_URI = "/" + CAMERAS_RESOURCE_NAME;
    String CAMERAS_MANUFACTURER_ATTRIBUTE_NAME = "manufacturer";
    String CAMERAS_MODEL_ATTRIBUTE_NAME = "model";

    String CUSTOMERS_RESOURCE_NAME = "customers";
    String CUSTOMERS_RESOURCE_URI = "/" + CUSTOMERS_RESOURCE_NAME;
    String CUSTOMERS_ADJUST_DEVICE_ID_ATTRIBUTE_NAME = "adjustDeviceId";
    String CUSTOMERS_FCM_TOKEN_ATTRIBUTE_NAME = "fcmToken";
    String CUSTOMERS_MOBILE_NUMBER_ATTRIBUTE_NAME = "mobileNumber";
    String CUSTOMERS_MOBILE_NUMBER_VERIFIED_ATTRIBUTE_NAME = "mobileNumberVerified";

    String MESSAGES_RESOURCE_NAME = "messages";
    String MESSAGES_RESOURCE_URI = "/" + MESSAGES_RESOURCE_NAME;
    /**
     * Several resources below use the same customerId attribute name, each declared as its own
     * constant.
     */
    String MESSAGES_CUSTOMER_ID_ATTRIBUTE_NAME = "customerId";

    String NOTIFICATION_MESSAGE_RESOURCE_NAME = "notificationmessages";
    String NOTIFICATION_MESSAGE_URI = "/" + NOTIFICATION_MESSAGE_RESOURCE_NAME;
    String NOTIFICATION_MESSAGE_CUSTOMER_ID_ATTRIBUTE_NAME = "customerId";
    String NUMBER_OF_NEW_NOTIFICATIONS = "numberOfNewNotifications";

    String SHOPPING_CART_COMPOSITES_RESOURCE_NAME = "shoppingcartcomposites";
    String SHOPPING_CART_ITEMS_RESOURCE_URI = "/" + "shoppingcartitems";
    /**
     * Starts with a slash so that it can be appended directly after another path.
     */
    String SHOPPING_CART_ITEMS_QUANTITY_ATTRIBUTE_URI = "/quantity";
    String SHOPPING_CARTS_RESOURCE_URI = "/" + "shoppingcarts";

    /**
     * Default values for a newly created customer; the mobile number is twelve zeros and the year
     * of birth is 0.
     */
    String CUSTOMER_NEW_FIRST_NAME = "TBD";
    String CUSTOMER_NEW_LAST_NAME = "TBD";
    String CUSTOMER_NEW_MOBILE_NUMBER = "000000000000";
    String CUSTOMER_NEW_ADDRESS = "TBD";
    int CUSTOMER_NEW_YEAR_OF_BIRTH = 0;
    String CUSTOMER_ACTIVE_ATTRIBUTE_NAME = "active";
    String CUSTOMER_PATCH_DEMOGRAPHICS_URI = "/" + "demographics";

    String ORDERS_RESOURCE_NAME = "orders";
    String ORDERS_RESOURCE_URI = "/" + ORDERS_RESOURCE_NAME;
    String ORDERS_CUSTOMER_ID_ATTRIBUTE_NAME = "customerId";
    String ORDERS_STATUS_ATTRIBUTE_NAME = "status";

    String PRELIMINARY_INVOICE_RESOURCE_NAME = "preliminaryinvoice";
    /**
     * The path is plural because an s is appended, giving /preliminaryinvoices, while the resource
     * name stays singular.
     */
    String PRELIMINARY_INVOICE_RESOURCE_URI = "/" + PRELIMINARY_INVOICE_RESOURCE_NAME + "s";
    String ORDER_COMPOSITES_RESOURCE_NAME = "ordercomposites";
    String ORDER_COMPOSITES_RESOURCE_URI = "/" + ORDER_COMPOSITES_RESOURCE_NAME;
    String ORDER_ELECTRONIC_PAYMENT_AMOUNT_ATTRIBUTE_NAME = "electronicPaymentAmount";

    String SHIPPING_RATES_RESOURCE_NAME = "shippingrates";
    String SHIPPING_RATES_RESOURCE_URI = "/" + SHIPPING_RATES_RESOURCE_NAME;
    String SHIPPING_RATES_COUNTRY_ATTRIBUTE_NAME = "country";
    String SHIPPING_RATES_CITY_ATTRIBUTE_NAME = "city";

    String IMAGES_RESOURCE_NAME = "images";
    String IMAGES_RESOURCE_URI = "/" + IMAGES_RESOURCE_NAME;
    String IMAGES_CUSTOMER_ID_ATTRIBUTE_NAME = "customerId";
    String IMAGES_INVALID_FOR_PROCESSING_ATTRIBUTE_NAME = "invalidForProcessing";
    String IMAGES_UPLOADED_ATTRIBUTE_NAME = "uploaded";

    String FRONT_FILE_NAME = "front.jpg";
    String SIDE_FILE_NAME = "side.jpg";
    /**
     * File names for the three captured pose images; all three are JPEG.
     */
    String FRONT_SPREAD_FILE_NAME = "front_spread.jpg";

    String ORDER_ITEMS_RESOURCE_NAME = "orderitems";
    String ORDER_ITEMS_RESOURCE_URI = "/" + ORDER_ITEMS_RESOURCE_NAME;
    String ORDER_ITEMS_IS_LAST_ATTRIBUTE_NAME = "lastOrderItem";

    /**
     * Payment outcomes are distinct non-zero codes, so a value of 0 matches none of them.
     */
    int PAYMENT_STATUS_SUCCEED = 1;
    int PAYMENT_STATUS_FAILED = 2;
    int PAYMENT_STATUS_CANCELLED = 3;
}
