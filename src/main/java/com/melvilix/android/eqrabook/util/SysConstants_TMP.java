/*
 * Shared constants and static helpers: JSON key names, extra keys, upload folder addresses, and
 * checks that validate user input and media URL lists. Each media folder address is rebuilt from
 * EQRA_S3_URL on every call, so URL lists joined with SEPARATED_DATA are checked against whatever
 * base address is current at that moment. Most checks start with isNull, which treats blank text
 * and the literal "null" as missing. The date helpers parse "yyyy-MM-dd HH:mm:ss" text and either
 * shift it by the device's zone offset or render it as a relative age. The enums supply the exact
 * uppercase names the checks compare against.
 */
package com.melvilix.android.eqrabook.util;

import android.Manifest;
import android.util.Patterns;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class SysConstants_TMP {

    /**
     * The storage read and write permissions and the camera permission, grouped in one array so
     * they can be requested together.
     */
    public static final String[] APP_CAMERA_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    public static final String EXTRA_ACTION = ".EXTRA_ACTION";
    public static final String EXTRA_IDEA_ID = ".EXTRA_IDEA_ID";
    public static final String EXTRA_POST_ID = ".EXTRA_POST_ID";
    public static final String EXTRA_COMMENT_ID = ".EXTRA_COMMENT_ID";
    public static final String EXTRA_USER_ID = ".EXTRA_USER_ID";
    public static final String EXTRA_EVENT_ID = ".EXTRA_EVENT_ID";
    public static final String EXTRA_IMAGE_URL = ".EXTRA_IMAGE_URL";
    public static final String EXTRA_VIDEO_URL = ".EXTRA_VIDEO_URL";

    public static final int LIMIT_SINGLE_DATA_IN_PAGE = 25;

    public static final int ACTIVITY_EQRABOOK_REGISTRATION_ID = 21;
    public static final int ACTIVITY_EQRABOOK_VERIFICATION_ID = 22;
    public static final int ACTIVITY_EQRABOOK_HOME_ID = 23;
    public static final int ACTIVITY_EQRABOOK_COMMENT_ID = 23;

    /**
     * Several keys in different groups share the same text, such as "id", "name" and "createdAt",
     * so a key alone does not tell which kind of object a field came from.
     */
    public static final String JSON_USERs = "users";
    public static final String JSON_USER = "user";
    public static final String JSON_USER_ID = "id";
    public static final String JSON_USER_NAME = "name";
    public static final String JSON_USER_PASSWORD = "password";
    public static final String JSON_USER_USERNAME = "username";
    public static final String JSON_USER_RESOURCE = "resource";
    public static final String JSON_USER_TYPE = "type";
    public static final String JSON_USER_STATUS = "status";
    public static final String JSON_USER_RANDOM_KEY = "randomKey";
    public static final String JSON_USER_CREATED_AT = "createdAt";
    public static final String JSON_USER_EMAIL = "email";
    public static final String JSON_USER_PHONE = "phone";
    public static final String JSON_USER_GENDER = "gender";
    public static final String JSON_USER_IMAGE_URL = "imageURL";
    public static final String JSON_USER_VERIFIED = "verified";
    public static final String JSON_USER_COUNTRY_ID = "countryId";
    public static final String JSON_USER_LANGUAGE_ID = "languageId";
    public static final String JSON_USER_DEVICE_TOKEN = "deviceToken";

    /**
     * The u_ variants are separate key strings from the plain user keys above; a lookup must use
     * whichever form the JSON actually contains.
     */
    public static final String JSON_USER_U_ID = "u_id";
    public static final String JSON_USER_U_GENDER = "u_gender";
    public static final String JSON_USER_U_IMAGE_URL = "u_imageURL";
    public static final String JSON_USER_U_USERNAME = "u_username";


    public static final String JSON_COUNTRYs = "countries";
    public static final String JSON_COUNTRY = "country";
    public static final String JSON_COUNTRY_ID = "id";
    public static final String JSON_COUNTRY_NAME = "name";
    public static final String JSON_COUNTRY_C_ID = "c_id";
    public static final String JSON_COUNTRY_C_NAME = "c_name";

    public static final String JSON_LANGUAGEs = "languages";
    public static final String JSON_LANGUAGE = "language";
    public static final String JSON_LANGUAGE_ID = "id";
    public static final String JSON_LANGUAGE_NAME = "name";
    public static final String JSON_LANGUAGE_L_ID = "l_id";
    public static final String JSON_LANGUAGE_L_NAME = "l_name";


    public static final String JSON_IDEAs = "ideas";
    public static final String JSON_IDEA = "idea";
    public static final String JSON_IDEA_ID = "id";
    public static final String JSON_IDEA_CONTENT = "content";
    public static final String JSON_IDEA_IMAGE_URLs = "imageURLs";
    public static final String JSON_IDEA_VIDEO_URLs = "videoURLs";
    public static final String JSON_IDEA_AUDIO_URLs = "audioURLs";
    public static final String JSON_IDEA_CREATED_AT = "createdAt";
    public static final String JSON_IS_LIKED = "isLiked";
    public static final String JSON_IS_DISLIKED = "isDisliked";

    public static final String JSON_IDEA_I_ID = "i_id";
    public static final String JSON_IDEA_I_CONTENT = "i_content";
    public static final String JSON_IDEA_I_IMAGE_URLs = "i_imageURLs";
    public static final String JSON_IDEA_I_VIDEO_URLs = "i_videoURLs";
    public static final String JSON_IDEA_I_AUDIO_URLs = "i_audioURLs";
    public static final String JSON_IDEA_I_CREATED_AT = "i_createdAt";


    public static final String JSON_LIKE_ID = "id";
    public static final String JSON_LIKE_USER_ID = "userId";
    public static final String JSON_LIKE_IDEA_ID = "ideaId";
    public static final String JSON_LIKE_CREATED_AT = "createdAt";

    public static final String JSON_DISLIKE_ID = "id";
    public static final String JSON_DISLIKE_USER_ID = "userId";
    public static final String JSON_DISLIKE_IDEA_ID = "ideaId";
    public static final String JSON_DISLIKE_CREATED_AT = "createdAt";

    public static final String JSON_EVENTs = "events";
    public static final String JSON_EVENT = "event";
    public static final String JSON_EVENT_ID = "id";
    public static final String JSON_EVENT_USER_ID = "userId";
    public static final String JSON_EVENT_IDEA_ID = "ideaId";
    public static final String JSON_EVENT_POST_ID = "postId";
    public static final String JSON_EVENT_COMMENT_ID = "commentId";
    public static final String JSON_EVENT_ACTION = "action";
    public static final String JSON_EVENT_STATUS = "status";
    public static final String JSON_EVENT_CREATED_AT = "createdAt";

    public static final String JSON_SPAM_ID = "id";
    public static final String JSON_SPAM_USER_ID = "userId";
    public static final String JSON_SPAM_EVENT_ID = "eventId";
    public static final String JSON_SPAM_CONTENT = "content";
    public static final String JSON_SPAM_CREATED_AT = "createdAt";


    public static final String JSON_COUNT_PAGES = "countPages";
    public static final String JSON_COUNT_LIKES = "countLikes";
    public static final String JSON_COUNT_DISLIKES = "countDislikes";
    public static final String JSON_COUNT_EVENTS = "countEvents";
    public static final String JSON_COUNT_NEXT_EVENTS = "countNextEvents";
    public static final String JSON_COUNT_PAGE = "page";


    /**
     * Joins several media URLs into one string; String.split reads it as a regex, which is
     * harmless here because colons are not regex metacharacters.
     */
    public static final String SEPARATED_DATA = ":::";

    /**
     * Where the uploads are served: "https://s3.amazonaws.com/" followed by bucket and key. The system
     * property "eqrabook.s3.url" replaces that address, e.g. with a server on this machine.
     */
    public static String EQRA_S3_URL() {
        return System.getProperty("eqrabook.s3.url", "https://s3.amazonaws.com/");
    }

    /**
     * The folder name is appended to the base address at call time, so setting the system property
     * later changes every following isImageURLs and getImageURLs check.
     */
    public static String EQRA_IMAGES_URL() {
        return EQRA_S3_URL() + "eqrabook-upload-images/";
    }

    public static String EQRA_VIDEOS_URL() {
        return EQRA_S3_URL() + "eqrabook-upload-videos/";
    }

    public static String EQRA_AUDIOS_URL() {
        return EQRA_S3_URL() + "eqrabook-upload-audios/";
    }

    /**
     * 40 random bits written in base 32 (digits 0-9 then a-v) give at most 8 characters, fewer
     * when the leading bits are zero.
     */
    public static String getSecureRandom() {
        SecureRandom random = new SecureRandom();
        return new BigInteger(40, random).toString(32);
    }

    /**
     * 130 random bits in base 32 give at most 26 characters; the empty-string prefix only forces a
     * String result and changes nothing.
     */
    public static String getBigSecureRandom() {
        SecureRandom random = new SecureRandom();
        return "" + new BigInteger(130, random).toString(32);
    }

    /**
     * Decodes percent-escapes and "+" as UTF-8; any failure is swallowed and the input comes back
     * unchanged, so callers cannot tell a failed decode from text that needed none.
     */
    public static String decode(String value) {
        try {
            value = URLDecoder.decode(value, "UTF-8");
        } catch (Throwable e) {

        }
        return value;
    }

    /**
     * Percent-encodes as UTF-8 with spaces turned into "+"; on any failure the original value is
     * returned as is.
     */
    public static String encode(String value) {
        try {
            value = URLEncoder.encode(value, "UTF-8");
        } catch (Throwable e) {

        }
        return value;
    }

    /**
     * True for null, for text that is empty after trimming, and for text that trims to exactly
     * "null"; the comparison is case-sensitive, so "NULL" counts as present.
     */
    public static boolean isNull(String value) {
        try {
            if (value == null) return true;
            if (value.trim().equals("")) return true;
            if (value.trim().equals("null")) return true;
        } catch (Throwable e) {
            return false;
        }
        return false;
    }


    /**
     * Missing values are rejected first; otherwise the whole string must match Android's email
     * pattern, not just contain an address.
     */
    public static boolean isEmail(String value) {
        if (isNull(value)) return false;
        Pattern pattern;
        pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(value).matches();
    }

    /**
     * Needs at least 5 characters; the length is taken before trimming, so surrounding spaces
     * count toward it.
     */
    public static boolean isUsername(String value) {
        if (isNull(value)) return false;
        return value.length() > 4;
    }

    /**
     * Needs at least 6 characters, counted on the untrimmed value.
     */
    public static boolean isPassword(String value) {
        if (isNull(value)) return false;
        return value.length() > 5;
    }

    /**
     * Case-sensitive match against the enum names, so "ADMIN" and "SUPERUSER" qualify but "admin"
     * does not.
     */
    public static boolean isAdmin(String value) {
        if (isNull(value)) return false;
        if (USER_TYPEs.ADMIN.toString().equals(value)) return true;
        return USER_TYPEs.SUPERUSER.toString().equals(value);
    }

    /**
     * Only the exact name "USER" qualifies; admins and superusers return false here.
     */
    public static boolean isUser(String value) {
        if (isNull(value)) return false;
        return USER_TYPEs.USER.toString().equals(value);
    }

    /**
     * With the separator present, every piece must start with the images folder address; for
     * example two pieces both under that folder give true, but one foreign piece gives false.
     * Without the separator the single value must start with that address.
     */
    public static boolean isImageURLs(String value) {
        if (isNull(value)) return false;
        // split drops trailing empty pieces, so a value ending in ":::" is judged only on the
        // pieces before it.
        if (value.contains(SEPARATED_DATA)) {
            String[] dataArray = value.split(SEPARATED_DATA);
            for (String data : dataArray) {
                if (!data.startsWith(EQRA_IMAGES_URL())) return false;
            }
            return true;
        } else if (value.startsWith(EQRA_IMAGES_URL())) return true;
        return false;
    }

    /**
     * Same rule as isImageURLs, checked against the videos folder address.
     */
    public static boolean isVideoURLs(String value) {
        if (isNull(value)) return false;
        if (value.contains(SEPARATED_DATA)) {
            String[] dataArray = value.split(SEPARATED_DATA);
            for (String data : dataArray) {
                if (!data.startsWith(EQRA_VIDEOS_URL())) return false;
            }
            return true;
        } else if (value.startsWith(EQRA_VIDEOS_URL())) return true;
        return false;
    }

    /**
     * Same rule as isImageURLs, checked against the audios folder address.
     */
    public static boolean isAudioURLs(String value) {
        if (isNull(value)) return false;
        if (value.contains(SEPARATED_DATA)) {
            String[] dataArray = value.split(SEPARATED_DATA);
            for (String data : dataArray) {
                if (!data.startsWith(EQRA_AUDIOS_URL())) return false;
            }
            return true;
        } else if (value.startsWith(EQRA_AUDIOS_URL())) return true;
        return false;
    }

    public static boolean isUserGender(String gender) {
        if (isNull(gender)) return false;
        // Uppercasing with Locale.US makes "female" or "Male" match the enum names regardless of
        // the device locale.
        gender = gender.toUpperCase(Locale.US);
        if (gender.equals(USER_GENDERs.FEMALE.toString())) return true;
        return gender.equals(USER_GENDERs.MALE.toString());
    }

    /**
     * Accepts "like" or "dislike" in any letter case by uppercasing before comparing with the enum
     * names.
     */
    public static boolean isInterActionType(String action) {
        if (isNull(action)) return false;
        action = action.toUpperCase(Locale.US);
        if (action.equals(INTERACION_TYPEs.LIKE.toString())) return true;
        return action.equals(INTERACION_TYPEs.DISLIKE.toString());
    }

    /**
     * The formatter parses and prints in the default time zone, so adding the offset moves the
     * clock value; for example "2000-01-01 10:00:00" in a zone at UTC+2 without daylight saving
     * becomes "2000-01-01 12:00:00".
     */
    public static String GetLocalDateStringFromUTCString(String dateTime) {
        String dateFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        long timeInMilliseconds = 0;
        try {
            Date date = formatter.parse(dateTime);
            timeInMilliseconds = date.getTime();
        } catch (ParseException e) {
            // On a parse failure the time stays 0, so the result is the epoch moment shifted by
            // the offset rather than an error.
            e.printStackTrace();
        }
        // shift to the local time zone, including daylight saving if active now
        long dstOffset = TimeZone.getDefault().getRawOffset() + (TimeZone.getDefault().inDaylightTime(new Date()) ? TimeZone.getDefault().getDSTSavings() : 0);
        return formatter.format(new Date(timeInMilliseconds + dstOffset));
    }

    /**
     * Parses the text, counts whole minutes up to now by integer division, and picks a label from
     * the range the count falls in; text that fails to parse is returned unchanged.
     */
    public static String timeAgoInWords(String stringDate) {
        long minutesBetweenDates = 0;
        try {
            String dateFormat = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
            Date createdDate = formatter.parse(stringDate);
            Date date = new Date();
            long timeInMilliseconds1 = createdDate.getTime();
            long timeInMilliseconds2 = date.getTime();
            long diff = timeInMilliseconds2 - timeInMilliseconds1;
            minutesBetweenDates = diff / (60 * 1000);

            //up to a minute
            if (0 <= minutesBetweenDates && minutesBetweenDates <= 1) {
                // Both 0 and 1 minute end here, as this test runs before the minutes branch.
                return "now";
            }

            //between 2-45 min
            else if (1 <= minutesBetweenDates && minutesBetweenDates <= 45) {
                return minutesBetweenDates == 1 ? minutesBetweenDates + " min ago" : minutesBetweenDates + " mins ago";
            }
            //about an hour 45-89 min
            else if (45 <= minutesBetweenDates && minutesBetweenDates <= 89)
                return "1 hr";
            //between an hour - 1 day
            else if (90 <= minutesBetweenDates && minutesBetweenDates <= 1439)
                return minutesBetweenDates / 60 + " hrs ago";


            //about a day
            else if (1440 <= minutesBetweenDates && minutesBetweenDates <= 2529)
                return "1 day";
                //less than 5 days
            else if (2530 <= minutesBetweenDates && minutesBetweenDates <= 43199 && (minutesBetweenDates / 1440) < 5)
                return minutesBetweenDates / 1440 + " days ago";
                // any other case
            else
                dateFormat = "dd MMMM yyyy, hh:mm a";
            //if year are equal - we will not put the year
            if (createdDate.getYear() == date.getYear())
                dateFormat = "dd MMMM, hh:mm a";
            // Locale.US keeps the month names and AM/PM marker in English whatever the device
            // locale.
            formatter = new SimpleDateFormat(dateFormat, Locale.US);
            return formatter.format(createdDate);
        } catch (Exception e) {

        }
        return stringDate;
    }

    /**
     * Returns every separated piece without checking each piece's prefix, a one-element array for
     * a single images-folder URL, or null otherwise, so callers must handle null.
     */
    public static String[] getImageURLs(String value) {
        if (isNull(value)) return null;
        if (value.contains(SEPARATED_DATA))
            return value.split(SEPARATED_DATA);
        else if (value.startsWith(EQRA_IMAGES_URL())) return value.split(SEPARATED_DATA);
        return null;
    }

    /**
     * Same as getImageURLs, with the single-URL case checked against the videos folder address.
     */
    public static String[] getVideoURLs(String value) {
        if (isNull(value)) return null;
        if (value.contains(SEPARATED_DATA))
            return value.split(SEPARATED_DATA);
        else if (value.startsWith(EQRA_VIDEOS_URL())) return value.split(SEPARATED_DATA);
        return null;
    }

    public enum USER_RESOURCEs {
        ANDROID, IOS, WEB, SERVICE, OTHER
    }

    public enum USER_GENDERs {
        MALE, FEMALE
    }

    public enum USER_STATUSs {
        ACTIVE, INACTIVE, DELETED
    }

    /**
     * The constant names are the exact strings isAdmin and isUser compare against.
     */
    public enum USER_TYPEs {
        ADMIN, SUPERUSER, USER
    }

    public enum EVENT_ACTIONs {
        POST, COMMENT, SUBCOMMENT
    }

    public enum EVENT_STATUSs {
        ACTIVATED, PENDING, DELETED, SPAMMING, SPAMMED
    }

    public enum SEARCH_EVENT_TYPEs {
        /*EVENTS*/
        POST_SEARCHING, POST_MINE, POST_PUBLIC, COMMENT_PUBLIC, SUBCOMMENT_PUBLIC, EVENT_PENDING, EVENT_SPAMMING
    }

    /**
     * LIKE and DISLIKE are the names isInterActionType accepts after uppercasing.
     */
    public enum INTERACION_TYPEs {
        LIKE, DISLIKE
    }


}
