/*
 * Holds the strings and numbers that the client compares server replies against: message constants
 * matched by APITranslateError, JSON key names, HTTP status codes and result codes. The static
 * final members can be read as APIResponse.NAME without an instance. The non-static finals further
 * down belong to each instance, so reading them needs an APIResponse object or a subclass.
 */
package com.melvilix.android.eqrabook.api.response;

/**
 * server response codes and messages
 */

public class APIResponse {

    /**
     * Each value is the exact text the server sends as its message. The switch in
     * APITranslateError compares it verbatim, so changing a value changes which replies get
     * translated.
     */
    public static final String ERR_MSG_UNAUTHORIZED = "ERR_MSG_UNAUTHORIZED";
    public static final String ERR_MSG_RESET_CONTENT = "ERR_MSG_RESET_CONTENT";
    public static final String ERR_MSG_NOT_MODIFIED = "ERR_MSG_NOT_MODIFIED";
    public static final String ERR_MSG_FORBIDDEN = "ERR_MSG_FORBIDDEN";
    public static final String ERR_MSG_NOT_FOUND = "ERR_MSG_NOT_FOUND";
    public static final String ERR_MSG_MISSING_DATA_OR_ERROR_DATA = "ERR_MSG_MISSING_DATA_OR_ERROR_DATA";
    public static final String ERR_MSG_INVALID_USER_ID = "ERR_MSG_INVALID_USER_ID";
    public static final String ERR_MSG_INVALID_USERNAME = "ERR_MSG_INVALID_USERNAME";
    public static final String ERR_MSG_INVALID_PASSWORD = "ERR_MSG_INVALID_PASSWORD";
    public static final String ERR_MSG_INVALID_EMAIL = "ERR_MSG_INVALID_EMAIL";
    public static final String ERR_MSG_INVALID_NAME = "ERR_MSG_INVALID_NAME";
    public static final String ERR_MSG_INVALID_IMAGE_URL = "ERR_MSG_INVALID_IMAGE_URL";
    public static final String ERR_MSG_INVALID_BAD_WORD = "ERR_MSG_INVALID_BAD_WORD";
    public static final String ERR_MSG_INVALID_PHONE = "ERR_MSG_INVALID_PHONE";
    public static final String ERR_MSG_INVALID_GENDER = "ERR_MSG_INVALID_GENDER";
    public static final String ERR_MSG_INVALID_EMAIL_OR_USERNAME_PASSWORD = "ERR_MSG_INVALID_EMAIL_OR_USERNAME_PASSWORD";
    public static final String ERR_MSG_INVALID_EMAIL_OR_USERNAME = "ERR_MSG_INVALID_EMAIL_OR_USERNAME";
    /**
     * Unlike its neighbours, the value is a readable sentence rather than the constant's own name,
     * so the server's reply must contain that sentence exactly.
     */
    public static final String ERR_MSG_THIS_SERVICE_IS_NOT_AVAILABLE = "This service is not available, please try later";
    public static final String ERR_MSG_INVALID_VIDEO_URL = "ERR_MSG_INVALID_VIDEO_URL";
    public static final String ERR_MSG_INVALID_AUDIO_URL = "ERR_MSG_INVALID_AUDIO_URL";
    public static final String ERR_MSG_INVALID_RESOURCE = "ERR_MSG_INVALID_RESOURCE";
    public static final String ERR_MSG_INVALID_TYPE = "ERR_MSG_INVALID_TYPE";
    public static final String WAR_MSG_EMAIL_CONFIRMED_IN_THE_PAST = "your 'email' confirmed in the past";
    public static final String INFO_MSG_SENT_VERIFY_EMAIL = "An 'email' has been sent to your account, please agree to complete the registration";
    public static final String INFO_MSG_ACCOUNT_ACTIVATED = "Dear User Your account has been successfully activated, please return to the app and sign in again";

    /**
     * Key names for reading the status code and the message out of a reply's JSON object.
     */
    public static final String JSON_STATUS_CODE = "statusCode";
    public static final String JSON_MESSAGE = "message";
    /**
     * This is the only static status code; the other codes below are instance fields.
     */
    public static final int STATUS_CODE_OK = 200;

    /**
     * Standard HTTP status values, stored as instance fields, so they are reached through an
     * APIResponse object rather than the class name.
     */
    public final int STATUS_CODE_NOT_FOUND = 404;
    public final int STATUS_CODE_NOT_MODIFIED = 304;
    public final int STATUS_CODE_FORBIDDEN = 403;
    public final int STATUS_CODE_UNAUTHORIZED = 401;

    public final int sCode_server_error = 500;
    public final int sCode_time_error = 405;

    public final String db_connection_error = "db_connection_error";
    public final String server_error = "server_error";
    public final String request_timeout_error = "request_timeout_error";
    public final String user_not_authenticated_error = "user_not_authenticated_error";

    /**
     * Static result codes with no case in APITranslateError, so passing one to getError yields the
     * generic server_error text.
     */
    public static final String successfully_inserted = "successfully_inserted";
    public static final String successfully_updated = "successfully_updated";
    public static final String successfully_deleted = "successfully_deleted";

}
