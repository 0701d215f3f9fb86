/*
 * Holds the app's fixed strings and numbers: JSON field names, preference keys, analytics labels,
 * file paths, remote addresses, colors, and screen and action ids, along with static helpers built
 * on them. The address builders turn surah, ayah, token and page numbers into zero-padded file
 * names under a base that a system property can replace. The page builders and the two
 * background-size methods read the shared, mutable QURAN_SIZE on every call.
 * VERSE_QURAN_CLOUD_MP3_URL first checks a per-surah verse list kept through SharedPreferencesIO,
 * and only on a miss asks the cloud service, saving the reply for later calls. The package checks
 * match by prefix, and getAppName, getAppColor and getAppIcon test isTasmeeSaudiApp before
 * isTasmeeFreeApp because every package passing the first also passes the second. The remaining
 * helpers compare measured data sizes with expected totals and do calendar arithmetic.
 */
package com.android.eqra.fobeid.utility;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.api.alquran.cloud.APIClient;
import com.android.eqra.fobeid.api.alquran.cloud.APIInterface;
import com.android.eqra.fobeid.api.alquran.cloud.response.AyahsResponse;
import com.android.eqra.fobeid.api.alquran.cloud.response.VerseResponse;
import com.android.eqra.fobeid.io.FileIO;
import com.android.eqra.fobeid.io.IO_Environment;
import com.android.eqra.fobeid.io.bean.VerseModel;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.ui.image.io.LoadingSound;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * Every member is static and is used through the class name. A public static final String or
 * primitive field with a literal or constant value is a compile-time constant, so other classes
 * copy its value when they compile and must be rebuilt to see a change. The non-final statics
 * further down are read at run time instead.
 */
public class SysConstants {

    /**
     * Boolean defaults for on/off settings. Most have a preference key further down whose name
     * ends the same way, for example DEFAULT_PAGE_FLIP with SH_PREFS_PAGE_FLIP and
     * DEFAULT_WORD_HIDING with SH_PREFS_WORD_HIDING.
     */
    public static final boolean DEFAULT_PAGE_FLIP = true;
    public static final boolean DEFAULT_WIFI_3G_QURAN_DOWNLOADER = false;
    public static final boolean DEFAULT_WORD_HIDING = true;
    public static final boolean DEFAULT_TAFSEER_HIDING = false;
    public static final boolean DEFAULT_NEXT_AYAH_AUTO = false;
    public static final boolean DEFAULT_TUTORIAL_MODE = false;
    public static final boolean DEFAULT_SUBSTANTIVE = true;
    public static final boolean DEFAULT_RECITER_VOICE = true;
    public static final boolean DEFAULT_ACTIVATE_DEVICE_VIBRATION = true;
    public static final boolean DEFAULT_QURAN_BACKGROUND_WHITE = true;
    public static final boolean DEFAULT_TAFKHEEM_LEVEL = false;
    public static final boolean DEFAULT_EKHFAA_LEVEL = false;
    public static final boolean DEFAULT_EDGHAM_LEVEL = false;

    /**
     * isRTLLocat returns true for this default code.
     */
    public static final String DEFAULT_LOCALE = "ar";
    /**
     * Field names looked up in JSON data. Lookups compare a key's characters and case exactly, so
     * a value here can only change together with the data that uses it.
     */
    public static final String CHAPTER_INDEX_JSON = "ChapterIndex";
    public static final String END_TIME_JSON = "EndTime";
    public static final String START_TIME_JSON = "StartTime";
    public static final String WORD_JSON_W = "Word";
    /**
     * 'TokenIndex' differs from TOKEN_INDEX_JSON ('tokenIndex') only in the case of the first
     * letter. The two are separate keys, as are WORD_JSON_W ('Word') and WORD_JSON ('word').
     */
    public static final String TOKEN_INDEX_JSON_T = "TokenIndex";
    public static final String VERSE_INDEX_JSON = "VerseIndex";
    public static final String FATEH_JSON = "Fateh";
    public static final String KASER_JSON = "Kaser";
    public static final String TOKEN_DURATIONS_STATMENT_JSON = "Statment";
    public static final String SUKUN_JSON = "Sukun";
    public static final String NORMAL_JSON = "normal";
    public static final String DAMMA_JSON = "Damma";
    public static final String MEANING_JSON = "Meaninig";
    public static final String TAFSEER_JSON = "Tafseer";
    public static final String MP3_DURATIONS_JSON = "MP3Durations";
    public static final String PAGES_ID_JSON = "pagesId";
    public static final String PAGE_ID_JSON = "pageId";
    public static final String PAGES_JSON = "pages";
    public static final String SURAH_JSON = "surah";
    public static final String VERSE_JSON = "verse";
    public static final String TOKENS_JSON = "tokens";
    public static final String WORD_JSON = "word";
    public static final String SURAH_ID_JSON = "surahId";
    public static final String SURAH_INDEX_JSON = "surahIndex";
    public static final String AYAH_INDEX_JSON = "ayahIndex";
    public static final String TOKEN_INDEX_JSON = "tokenIndex";
    public static final String TOKEN_JSON = "token";
    public static final String VERSE_HAFS_JSON = "verseHafs";
    public static final String VERSE_REMOVE_DIACRITICS_JSON = "verseRemoveDiacritics";
    public static final String ID_JSON = "id";
    public static final String WORD_ID_JSON = "wordId";
    public static final String RESULT_ID_JSON = "result_id";
    public static final String RECITER_ID_JSON = "reciterId";
    public static final String RECITING_JSON = "reciting";
    /**
     * Reads APP_DIR before its declaration near the end of the class. This is allowed because the
     * reference goes through the class name. It gets the full text rather than null because
     * APP_DIR is a compile-time constant whose value is substituted here. JSON_750_DIR itself is
     * computed by concat when the class loads, so it is not a constant.
     */
    public static final String JSON_750_DIR = SysConstants.APP_DIR.concat("/json750");

    public static final String LEFT_JSON = "left";
    public static final String TOP_JSON = "top";
    public static final String WIDTH_JSON = "width";
    public static final String HEIGHT_JSON = "height";

    public static final String DURATION_S_JSON = "durationS";
    public static final String WAV_URL_JSON = "wavUrl";
    public static final String QURAN_JSON = "quran";
    /**
     * Lower-case field names for the cloud service's replies, kept apart from the app's own keys
     * above. ayah_index_cloud_JSON names 'numberInSurah', whereas AYAH_INDEX_JSON names
     * 'ayahIndex'.
     */
    public static final String ayahs_cloud_JSON = "ayahs";
    public static final String audio_cloud_JSON = "audio";
    public static final String ayah_index_cloud_JSON = "numberInSurah";
    public static final String code_cloud_JSON = "code";
    public static final String data_cloud_JSON = "data";
    public static final String direction_cloud_JSON = "direction";
    public static final String englishName_cloud_JSON = "englishName";
    public static final String format_cloud_JSON = "format";
    public static final String identifier_cloud_JSON = "identifier";
    public static final String language_cloud_JSON = "language";
    public static final String name_cloud_JSON = "name";
    public static final String status_cloud_JSON = "status";
    public static final String type_cloud_JSON = "type";

    /**
     * A range of ayahs or of tokens is addressed by a pair of keys, one for where it starts and
     * one for where it ends.
     */
    public static final String AYAH_FROM_JSON = "ayahFrom";
    public static final String AYAH_TO_JSON = "ayahTo";
    public static final String JSON_TOKEN_FROM_INDEX = "tokenFromIndex";
    public static final String JSON_TOKEN_TO_INDEX = "tokenToIndex";

    public static final String JSON_DATE = "date";
    public static final String JSON_LATITUDE = "latitude";
    public static final String JSON_LONGTUDE = "longtude";
    public static final String JSON_METHOD = "method";
    public static final String JSON_TIMES = "times";
    public static final String JSON_TIMEZONE = "timezone";

    /**
     * Same text as AYAH_INDEX_JSON, so either constant finds the same field.
     */
    public static final String AYAH_INDEX = "ayahIndex";
    public static final String AYAH_JSON = "ayah";

    //////////////////////////// -- Const -- \\\\\\\\\\\\\\\\\\\\\\\\
    public static final String ERROR_JSON = "error";
    /**
     * STATUS_JSON and TYPE_JSON hold the same text as status_cloud_JSON and type_cloud_JSON, so
     * both sets name the same fields.
     */
    public static final String STATUS_JSON = "status";
    public static final String MESSAGE_JSON = "message";
    public static final String URL_JSON = "url";
    public static final String STATUS_CODE_JSON = "statusCode";
    public static final String IMAGE_DATA_JSON = "imageData";
    public static final String CONTENT_JSON = "content";
    public static final String BODY_JSON = "body";
    public static final String TYPE_JSON = "type";
    public static final String WRONG_SERVER_JSON = "wrong_server";
    public static final String LANGUAGES_JSON = "Languages";
    /**
     * LANGUAGE_JSON equals language_cloud_JSON and language_JSON. LANGUAGES_JSON ('Languages') is
     * capitalised and plural, so it names a different key.
     */
    public static final String LANGUAGE_JSON = "language";
    public static final String LOCALE_JSON = "locale";
    public static final String DEFAULT_JSON = "defaultLng";


    public static final String TOKEN_PLAYER_TAG = "tokenPlayer";

    /**
     * A bare file name with no directory part; PAGES_INFO_URL ends with the same name.
     */
    public static final String PAGES_JSON_DIR = "PagesFull.json";

    /**
     * Durations in milliseconds, written as seconds times 1000, so 6 * 1000 is 6000 ms. The
     * largest, 30 * 1000, fits easily in an int, unlike ONE_MONTH below, which needs a long.
     */
    public static final int TIMEOUT_SHORT_CONNECTION = 6 * 1000; // 6 sec
    public static final int TIMEOUT_LONG_CONNECTION = 15 * 1000; // 15 sec

    public static final int TIME_OUT_NOT_RESPONDING_SERVER = 30 * 1000; // 30
    // sec
    public static final int TIME_OUT_NOT_RESPONDING_S = 25 * 1000; // 25 sec
    public static final int TIME_OUT_RESULT_S = 10 * 1000; // 10 sec


    /////QURAN

    public static int MAX_SEEKBAR_SIZE = 603;
    /**
     * Public and non-final, unlike most values here. Any class may reassign it at run time, and
     * readers always see the current value rather than a copy fixed at compile time.
     * MAX_SEEKBAR_SIZE above is one less, which is the last zero-based position across 604 pages.
     */
    public static int QURAN_PAGES_SIZE = 604;

    /**
     * Asset paths and family names for fonts. These fields are not final, so any class can swap a
     * path at run time and later readers get the new one. The paths sit under two different
     * folders, 'fonts/' and 'font/', and each one is used exactly as written.
     */
    public static String FONT_ARABIC = "fonts/stc.otf";
    public static String FONT_ARABIC_Family = "Droid Kufi Regular";
    public static String FONT_ENGLISH = "fonts/DroidSerifEN.ttf";
    public static String FONT_ENGLISH_Family = "Droid Serif Regular";
    public static String FONT_HAUSA = "font/f_ha.ttf";
    public static String FONT_HAUSA_Family = "Andika New Basic Regular";
    public static String FONT_KURDISH = "font/f_ku.ttf";
    public static String FONT_KURDISH_Family = "Ubuntu Kurdish 0.81 met Regular";
    public static String FONT_UTHMANIC_18 = "fonts/uthmanichafsver18.ttf";
    /**
     * FONT_QURAN and FONT_QURAN_HAFS_SMART are final, unlike the fonts above, and cannot be
     * reassigned.
     */
    public static final String FONT_QURAN = "font/bold105.ttf";
    public static final String FONT_QURAN_HAFS_SMART = "fonts/hafsandroid.ttf";

    /**
     * Reads QURAN_SIZE on each call. It returns 379.0 only when the size equals QURAN_SIZE_570;
     * any other value, including the default "750", gives 500.0. equals is called on the current
     * size, so a null QURAN_SIZE throws NullPointerException.
     */
    public static double FIX_QURAN_BACKGROUND_WIDTH() {
        return get_CURRENT_QURAN_SIZE().equals(SysConstants.QURAN_SIZE_570) ? 379.0 : 500.0;
    }

    /**
     * Pairs with the width above: 379 × 608 for size "570" and 500 × 798 otherwise. Both shapes
     * are nearly the same, at widths of about 0.623 and 0.627 of the height.
     */
    public static double FIX_QURAN_BACKGROUND_HEIGHT() {
        return get_CURRENT_QURAN_SIZE().equals(SysConstants.QURAN_SIZE_570) ? 608.0 : 798.0;
    }

    /**
     * Returns the shared field itself, so a value assigned to QURAN_SIZE anywhere shows up here at
     * once.
     */
    public static String get_CURRENT_QURAN_SIZE() {
        return QURAN_SIZE;
    }

    /**
     * Starts as "750" and is public and non-final, so the whole process shares it.
     * get_CURRENT_QURAN_SIZE, both background sizes and both page URL builders read it on each
     * call. The initialiser can name QURAN_SIZE_750 before its declaration because it goes through
     * the class name and that field is a compile-time constant.
     */
    public static String QURAN_SIZE = SysConstants.QURAN_SIZE_750;
    public static final String QURAN_SIZE_570 = "570";
    public static final String QURAN_SIZE_750 = "750";

    /**
     * No zero padding: page 5 at size 750 gives ".../qurandata/750-books-unified/5.jpg". The system
     * property "quran.data.url" replaces the ".../qurandata/" part, e.g. with a server on this machine.
     */
    public static String PAGE_JPG_URL(int pageIndex) {
        // The property is read on each call, so setting it at run time redirects later addresses.
        // The base must end with '/', because the size folder is appended by plain concatenation.
        String url = System.getProperty("quran.data.url", "http://s3.amazonaws.com/qurandata/");
        return url.concat(get_CURRENT_QURAN_SIZE() + "-books-unified/").concat(pageIndex + ".jpg");
    }

    /**
     * Builds the same address as PAGE_JPG_URL with a .json ending; page 5 at size "570" gives
     * '570-books-unified/5.json' under the base. Both read QURAN_SIZE at call time, so a page's
     * image and data come from the folder of the current size.
     */
    public static String PAGE_JSON_URL(int pageIndex) {
        String url = System.getProperty("quran.data.url", "http://s3.amazonaws.com/qurandata/");
        return url.concat(get_CURRENT_QURAN_SIZE() + "-books-unified/").concat(pageIndex + ".json");
    }

    /**
     * Bare names with no leading directory part, unlike the paths built from APP_DIR below.
     */
    public static final String BOOKMARK_DIR = "bookmark.txt";
    public static final String SUPPORT_US_DIR = "supportUs";
    /**
     * These are built from APP_DIR or APP_DB_DIR by concat when the class loads, and they begin
     * with '/', so they are relative to whatever root a caller puts in front. isMainDataExists
     * puts the app directory in front of AUDIO_RECITERS_DIR, TOKENS_DIR and JSON_750_DIR.
     */
    public static final String AUDIO_RECITERS_DIR = SysConstants.APP_DIR.concat("/audio/reciters");
    public static final String QURAN_TEXT_DB_DIR = SysConstants.APP_DB_DIR.concat("/Quran.db");
    public static final String QURAN_SOUND_DB_DIR = SysConstants.APP_DB_DIR.concat("/Sound.db");
    public static final String QURAN_SIMILARITIES_DB_DIR = SysConstants.APP_DB_DIR.concat("/Similarities.db");
    public static final String QURAN_SEMANTICS_DB_DIR = SysConstants.APP_DB_DIR.concat("/Semantics.db");
    public static final String QURAN_SUBSTANTIVE_DB_DIR = SysConstants.APP_DB_DIR.concat("/Substantive.db");
    public static final String QURAN_SEARCH_DB_DIR = SysConstants.APP_DB_DIR.concat("/QuranSearch.db");
    /**
     * Same file name as QURAN_SEARCH_DB_DIR, but placed directly in APP_DIR rather than in its db
     * folder.
     */
    public static final String QURAN_SEARCH_DB_OLD_DIR = SysConstants.APP_DIR.concat("/QuranSearch.db");
    public static final String APP_SCREENSHOTS_DIR = SysConstants.APP_DIR.concat("/SCREENSHOTS");
    public static final String AUDIO_ME_DIR = SysConstants.APP_DIR.concat("/audio/me");
    public static final String LAST_MODIFIED_DIR = "lastModified.txt";
    public static final String HELP_ME_DIR = SysConstants.APP_DIR.concat("/helpMe");
    public static final String LOCALE_DIR = "locale.txt";

    /**
     * Example: reciter "1", surah 2, ayah 255 gives ".../mp3/01/10002255-01.mp3". reciterId is
     * parsed as a number, so a non-numeric id throws NumberFormatException; an index above 999 is
     * printed with more than three digits. The system property "quran.audio.url" replaces the
     * ".../hafiz/" part of this and the word addresses, e.g. with a server on this machine.
     */
    public static String VERSE_MP3_URL(int surahIndex, int ayahIndex, String reciterId) {
        // Locale.US symbols keep the digits ASCII whatever the device locale. Parsing through
        // double turns both '1' and '1.0' into '01'. A fractional id is rounded by the format's
        // default half-even mode, so '1.5' gives '02'. Two digits is only a minimum, so '123'
        // stays '123'.
        String reciter = new DecimalFormat("00", new DecimalFormatSymbols(Locale.US)).format(Double.parseDouble(reciterId));
        // Appends the reciter's two-digit folder, then '10' as the first characters of the file
        // name, ahead of the surah and ayah digits.
        String url = System.getProperty("quran.audio.url", "http://s3.amazonaws.com/hafiz/").concat("audio/mp3/" + reciter + "/10");
        // Surah, then ayah, each padded to at least three digits; surah 114, ayah 6 appends
        // '114006'.
        url = url.concat(new DecimalFormat("000", new DecimalFormatSymbols(Locale.US)).format(surahIndex));
        url = url.concat(new DecimalFormat("000", new DecimalFormatSymbols(Locale.US)).format(ayahIndex));
        // The same reciter code closes the name after a hyphen, so it appears both in the folder
        // and in the file name.
        url = url.concat("-" + reciter + ".mp3");
        return url;
    }

    // Looks the verse audio up in the cached verse list, loading the list from the cloud service when it is missing
    public static String VERSE_QURAN_CLOUD_MP3_URL(Context context, int surahIndex, int ayahIndex, String reciterIdentifier) {

        Log.e("@", "--VERSE_QURAN_CLOUD_MP3_URL");
        Log.e("@", "--surahIndex :: " + surahIndex);
        Log.e("@", "--ayahIndex :: " + ayahIndex);
        Log.e("@", "--reciterIdentifier :: " + reciterIdentifier);

        // Reads the list saved for this surah and reciter first. A non-empty result means no
        // request is sent.
        List<VerseModel> verseModels = new SharedPreferencesIO(context).getReciterVerses(surahIndex, reciterIdentifier);

        // For 'ar.minshawi', surah 1 and every surah from 78 upward return null at once, even when
        // a cached list exists. The match is exact and case-sensitive. A null reciterIdentifier
        // fails here outside the try block below, so its NullPointerException is not turned into
        // null.
        if (reciterIdentifier.equals("ar.minshawi") && (surahIndex == 1 || surahIndex >= 78)) {
            return null;
        }

        // A non-empty cached list is used as is, with no freshness check. Only a null or empty one
        // leads to the request.
        if (verseModels != null && !verseModels.isEmpty()) {
            Log.e("@", "--VERSE_QURAN_CLOUD_MP3_URL :: offline");
        } else {
            Log.e("@", "--VERSE_QURAN_CLOUD_MP3_URL :: online");
            try {
                // execute() is Retrofit's synchronous call: it blocks the calling thread until a
                // reply or a failure arrives. Android forbids network access on the main thread,
                // so a call from there ends in the catch-all below and returns null. The surah
                // number is sent as its decimal string.
                Response<VerseResponse> response = APIClient.getClient().create(APIInterface.class)
                        .GetVersesURLService(String.valueOf(surahIndex), reciterIdentifier).execute();

                // Any HTTP status outside 200 to 299 returns null, and nothing is saved.
                if (!response.isSuccessful()) {
                    return null;
                }

                Log.e("@", "--onResponse");
                if (response != null) {
                    Log.e("@", "--response:: " + response.code());
                    Log.e("@", "--response:: " + response.message());
                    Log.e("@", "--response:: " + response.isSuccessful());
                }

                // A successful status other than exactly 200, such as 204, also returns null.
                if (response.code() != 200) {
                    return null;
                }

                // The body carries its own code, checked separately from the HTTP status. When
                // that code is 200 and data is present, verseModels takes the fetched list, even
                // if that list is null or empty. Otherwise verseModels keeps the null or empty
                // cached value. Either way, an empty result makes the search below return null.
                VerseResponse verseResponse = response.body();
                if (verseResponse != null) {
                    int code = verseResponse.getCode();
                    Log.e("@", "--mResponse:: " + code);
                    if (code == 200) {
                        AyahsResponse ayahsResponse = verseResponse.getData();
                        if (ayahsResponse != null) {
                            verseModels = ayahsResponse.getAyahs();
                            if (verseModels != null && !verseModels.isEmpty()) {
                                Log.e("@", "--VerseModels:: " + verseModels.size());
                                // Saves the whole surah's list under this surah and reciter, so a
                                // later call for any ayah of that surah takes the offline branch.
                                // An empty fetched list is not saved, so the next call asks the
                                // service again.
                                new SharedPreferencesIO(context).setReciterVerses(surahIndex, reciterIdentifier, verseModels);
                            }
                        }
                    }
                }
            } catch (MalformedURLException e) {
                // Every handler logs and returns null, so a caller sees any failure only as a null
                // result. A failure inside setReciterVerses also lands in these handlers,
                // returning null even though the list was fetched. The OutOfMemoryError branch
                // turns that error into null as well.
                Log.e("MalformedURLException", e.toString());
                return null;
            } catch (IOException e) {
                Log.e("IOException", e.toString());
                return null;
            } catch (NullPointerException e) {
                Log.e("NullPointerException", "" + e.toString());
                return null;
            } catch (OutOfMemoryError e) {
                Log.e("OutOfMemoryError", "" + e.toString());
                return null;
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e("Err", "ArrayIndexOutOfBoundsException" + e.toString());
                return null;
            } catch (Exception e) {
                Log.e("Err", "Exception" + e.toString());
                return null;
            }
        }

        // Scans the list in order and returns the audio of the first entry whose ayah number
        // equals ayahIndex. An ayahIndex that matches no entry falls through to null.
        if (verseModels != null && !verseModels.isEmpty()) {
            for (VerseModel verseModel : verseModels) {
                if (ayahIndex == verseModel.getAyahIndex()) {
                    return verseModel.getAudio();
                }
            }
        }

        return null;
    }

    /**
     * Builds a nine-digit name, three digits per part: surah 2, ayah 255, token 3 gives
     * 'audio/tokens/mp3/002255003.mp3' under the audio base. A part above 999 widens to four
     * digits and shifts every part after it.
     */
    public static String TOKEN_MP3_URL(int surahIndex, int ayahIndex, int tokenIndex) {
        String url = System.getProperty("quran.audio.url", "http://s3.amazonaws.com/hafiz/").concat("audio/tokens/mp3/").concat(new DecimalFormat("000", new DecimalFormatSymbols(Locale.US)).format(surahIndex));
        url = url.concat(new DecimalFormat("000", new DecimalFormatSymbols(Locale.US)).format(ayahIndex));
        url = url.concat(new DecimalFormat("000", new DecimalFormatSymbols(Locale.US)).format(tokenIndex)).concat(".mp3");
        return url;
    }

    /**
     * Takes the same nine-digit name as one number. '2255003' parses to 2255003 and is padded back
     * to '002255003', which matches the three-part overload for surah 2, ayah 255, token 3.
     * Integer.parseInt throws NumberFormatException for a null or non-numeric id.
     */
    public static String TOKEN_MP3_URL(String tokenId) {
        return System.getProperty("quran.audio.url", "http://s3.amazonaws.com/hafiz/").concat("audio/tokens/mp3/").concat(new DecimalFormat("000000000", new DecimalFormatSymbols(Locale.US)).format(Integer.parseInt(tokenId))).concat(".mp3");
    }

    /**
     * Creates a new LoadingSound on each call and returns its loading result unchanged; nothing is
     * cached here.
     */
    public static String getActualTokenID(Context context, int surahIndex, int ayahIndex, int tokenIndex) {
        return new LoadingSound().loading(context, surahIndex, ayahIndex, tokenIndex);
    }

    /**
     * Each remote file ends with the same name as its local path below; for example, HMM_MEANS_URL
     * and MEANS_DIR both end in 'means'.
     */
    public static final String HMM_MEANS_URL = "https://s3-us-west-2.amazonaws.com/ar-model/v2/HMM/means";
    public static final String HMM_TRANSITION_MATRICES_URL = "https://s3-us-west-2.amazonaws.com/ar-model/v2/HMM/transition_matrices";
    public static final String HMM_NOISE_DICT_URL = "https://s3-us-west-2.amazonaws.com/ar-model/v2/HMM/noisedict";
    public static final String HMM_VARIANCES_URL = "https://s3-us-west-2.amazonaws.com/ar-model/v2/HMM/variances";
    public static final String MEANINIG_AR_URL = "https://s3.amazonaws.com/qurandata/meaning/meanings.json";
    public static final String TAFSEER_AR_1_URL = "https://s3.amazonaws.com/qurandata/tafseer/%D8%A7%D9%84%D8%AA%D9%81%D8%B3%D9%8A%D8%B1+%D8%A7%D9%84%D9%85%D9%8A%D8%B3%D8%B1.json";
    public static final String TAFSEER_AR_2_URL = "https://s3.amazonaws.com/qurandata/tafseer/%D8%A7%D9%84%D8%AC%D9%84%D8%A7%D9%84%D9%8A%D9%86.json";
    public static final String PAGES_INFO_URL = "https://s3.amazonaws.com/qurandata/PagesFull.json";

    /**
     * Both end with '/', so a file name appended by concatenation lands inside that folder.
     */
    public static final String DMP_URL = "https://s3-us-west-2.amazonaws.com/ar-model/v1/LMPages/";
    public static final String DIC_URL = "https://s3-us-west-2.amazonaws.com/ar-model/v1/DicPages/";
    public static final String MEANINIG_JSON_DIR = "meanings.json";
    public static final String TAFSEER_AR_1_JSON_DIR = "t_ar.json";
    /**
     * Same text as TOKENS_DIR below, so both name one folder.
     */
    public static final String AUDIO_TOKENS_DIR = SysConstants.APP_DIR.concat("/audio/tokens");
    /**
     * Model folders under APP_DIR. POCKET_MODEL_DIR is the parent of RAW_DIR, MAIN_DIC_DIR,
     * MAIN_DMP_DIR and HMM_DIR.
     */
    public static final String RAW_DIR = SysConstants.APP_DIR.concat("/model/raw");
    public static final String POCKET_MODEL_DIR = SysConstants.APP_DIR.concat("/model");
    public static final String MAIN_DIC_DIR = SysConstants.APP_DIR.concat("/model/dic");
    public static final String MAIN_DMP_DIR = SysConstants.APP_DIR.concat("/model/lm");

    public static final String HMM_DIR = SysConstants.APP_DIR.concat("/model/hmm");
    public static final String TOKENS_DIR = SysConstants.APP_DIR.concat("/audio/tokens");
    /**
     * These read MAIN_DMP_DIR, MAIN_DIC_DIR and HMM_DIR by simple name, which compiles only
     * because those fields are declared above. Moving a source field below its users would be an
     * illegal forward reference. Changing MAIN_DMP_DIR moves DMP_DIR with it, since DMP_DIR is
     * MAIN_DMP_DIR plus '/an4.DMP'.
     */
    public static final String DMP_DIR = MAIN_DMP_DIR.concat("/an4.DMP");
    public static final String DIC_DIR = MAIN_DIC_DIR.concat("/an4.dic");
    /**
     * ADAPTATION_DIR and USER_DIR, like BOOKMARK_DIR, carry no directory part.
     */
    public static final String ADAPTATION_DIR = "adaptation.txt";
    public static final String MEANS_DIR = HMM_DIR.concat("/means");
    public static final String NOISE_DICT_DIR = HMM_DIR.concat("/noisedict");
    public static final String VARIANCES_DIR = HMM_DIR.concat("/variances");
    public static final String TRANSITION_MATRICES_DIR = HMM_DIR.concat("/transition_matrices");
    public static final String USER_DIR = "user.txt";


    public static final String RECOGNIZER_POCKET = "pocket";
    public static final String RECOGNIZER_DEEP = "deep";
    public static final String RECOGNIZER_KALDI = "kaldi";
    public static final String RECOGNIZER_SPHINX4 = "sphinx4";


    public static final String MICROPHONE_ERR = "Microphone:";
    public static final String SERVER_ERR = "Server:";


    /**
     * Process-wide flags that start false. They are public and non-final, so any class can set
     * them; nothing in this class reads or writes them.
     */
    public static boolean TAFSEER_LOAD = false;
    public static boolean MEANING_LOAD = false;
    public static boolean HMM_LOAD = false;


    public static final String DEVELOPMENT_URL = "http://vendor.example";
    public static final String DESIGNER_URL = "http://designer.example/";


    /**
     * A different folder from APP_ETAG_DIR, which has no size suffix and is not built from
     * APP_DIR.
     */
    public static final String ETAG_750_DIR = SysConstants.APP_DIR.concat("/etag750");


    public static final String SPONSOR_URL = "https://www.sponsor.example/";
    public static final String SPONSOR_MUSHAF_KUWAIT_URL = "http://site.government.example";
    public static final String WHATSAPP_HADIYAH_URL = "https://api.whatsapp.com/send?phone=+15550100001&text=";
    public static final String WHATSAPP_URL = "https://api.whatsapp.com/send?phone=+15550100002&text=";

    public static final String HADIYAH_E_MAIL ="info@sponsor.example";
    public static final String EQRA_E_MAIL ="info@vendor.example";


    /**
     * Each color comes as three components from 0 to 255 plus a '#RRGGBB' string. For GOLDEN, 148,
     * 105 and 0 are 94, 69 and 00 in hex, which is GOLDEN_HEX.
     */
    public static final int GOLDEN_R = 148;
    public static final int GOLDEN_G = 105;
    public static final int GOLDEN_B = 0;
    public static final String GOLDEN_HEX = "#946900";

    public static final int PINK_R = 255;
    public static final int PINK_G = 0;
    public static final int PINK_B = 255;
    public static final String PINK_HEX = "#FF00FF";

    /**
     * 160, 82 and 45 are A0, 52 and 2D in hex, matching SIENNA_HEX.
     */
    public static final int SIENNA_R = 160;
    public static final int SIENNA_G = 82;
    public static final int SIENNA_B = 45;
    public static final String SIENNA_HEX = "#A0522D";

    public static final int ORANGE_R = 255;
    public static final int ORANGE_G = 140;
    public static final int ORANGE_B = 32;
    public static final String ORANGE_HEX = "#FF8C00";

    public static final int INDIGO_R = 137;
    public static final int INDIGO_G = 63;
    public static final int INDIGO_B = 166;
    public static final String INDIGO_HEX = "#893FA6";

    public static final int GREEN_R = 47;
    public static final int GREEN_G = 131;
    public static final int GREEN_B = 81;
    public static final String GREEN_HEX = "#406A1F";

    public static final int BLUE_R = 0;
    public static final int BLUE_G = 45;
    public static final int BLUE_B = 153;
    public static final String BLUE_HEX = "#002D99";

    public static final int RED_R = 164;
    public static final int RED_G = 8;
    public static final int RED_B = 0;
    public static final String RED_HEX = "#A40800";

    public static final int BLACK_R = 0;
    public static final int BLACK_G = 0;
    public static final int BLACK_B = 0;
    public static final String BLACK_HEX = "#000000";


    /**
     * Action types run from 1 to 5. The ACTIVITY_*_ID values below reuse the same numbers, so a
     * bare number does not tell which set it came from.
     */
    public static final int ACTION_SEARCH_TYPE = 1;
    public static final int ACTION_MODE_NORMAL_TYPE = 2;
    public static final int ACTION_MODE_BOOKMARK_TYPE = 3;
    public static final int ACTION_REGISTER_TYPE = 4;
    public static final int ACTION_CLOUD_TYPE = 5;

    public static final String ACTION_PLAY = "PLAY";
    public static final String ACTION_STOP = "STOP";

    /**
     * Screen ids run from 1 to 22, each used once. A new screen needs a number not already taken,
     * such as 23.
     */
    public static final int ACTIVITY_LOGO_ID = 1;
    public static final int ACTIVITY_LANGUAGE_ID = 2;
    public static final int ACTIVITY_REGISTER_ID = 3;
    public static final int ACTIVITY_ABOUT_APP_ID = 4;
    public static final int ACTIVITY_SETTINGS_ID = 5;
    public static final int ACTIVITY_MODE_ID = 6;
    public static final int ACTIVITY_SEARCH_MODE_ID = 7;
    public static final int ACTIVITY_REITERATION_MODE_ID = 8;
    public static final int ACTIVITY_RECITATION_MODE_ID = 9;
    public static final int ACTIVITY_MEMORIZE_MODE_ID = 10;
    public static final int ACTIVITY_MUSHAF_MODE_ID = 11;
    public static final int ACTIVITY_TASMEE_POCKET_OFFLINE_MODE_ID = 12;
    public static final int ACTIVITY_SIMILARITIES_MODE_ID = 13;
    public static final int ACTIVITY_TASMEE_CLOUD_MODE_ID = 14;
    public static final int ACTIVITY_TASMEE_KALDI_MODE_ID = 15;
    public static final int ACTIVITY_TASMEE_DEEP_SOCKET_MODE_ID = 16;
    public static final int ACTIVITY_TASMEE_POCKET_SOCKET_MODE_ID = 17;
    public static final int ACTIVITY_PRAYER_TIMES_MODE_ID = 18;
    public static final int ACTIVITY_QIBLA_MODE_ID = 19;
    public static final int ACTIVITY_TASMEE_SINGLE_CLICK_MODE_ID = 20;
    public static final int ACTIVITY_TASMEE_AUTO_CLICK_MODE_ID = 21;
    public static final int ACTIVITY_TASMEE_DEEP_OFFLINE_MODE_ID = 22;


    public static final String EXTRA_ACTION_TYPE = "EXTRA.ACTION.TYPE";
    public static final String EXTRA_ACTIVITY_NUMBER = "EXTRA.ACTIVITY.NUMBER";
    public static final String EXTRA_SURAH_INDEX = "EXTRA.SURAH.INDEX";
    public static final String EXTRA_JUZAA_INDEX = "EXTRA.JUZAA.INDEX";
    public static final String EXTRA_PAGE_INDEX = "EXTRA.PAGE.INDEX";
    public static final String EXTRA_AYAH_FROM_INDEX = "EXTRA.AYAH.FROM.INDEX";
    public static final String EXTRA_AYAH_TO_INDEX = "EXTRA.AYAH.TO.INDEX";
    public static final String EXTRA_TOKEN_FROM_INDEX = "EXTRA.TOKEN.FROM.INDEX";
    public static final String EXTRA_TOKEN_TO_INDEX = "EXTRA.TOKEN.TO.INDEX";
    public static final String EXTRA_YOUTUBE_ID = ".EXTRA_YOUTUBE_ID";


    /**
     * Holds shared mutable indices as static fields. Each field starts at 0 until some code
     * assigns it, and all callers see the same single copy.
     */
    public static class SKY_SIMI {
        public static int EXTRA_SURAH_INDEX;
        public static int EXTRA_PAGE_INDEX;
        public static int EXTRA_AYAH_INDEX;
        public static int EXTRA_TOKEN_FROM_INDEX;
        public static int EXTRA_TOKEN_TO_INDEX;
        /**
         * Protected, so only subclasses and classes in this package can create an instance; the
         * static fields need none.
         */
        protected SKY_SIMI() {
        }
    }


    public static final String SELECT_VERSE_ONE_TAG = "selectVerseOne";
    public static final String SELECT_VERSE_TWO_TAG = "selectVerseTwo";
    public static final String MEANING_TAG = "meaning";
    public static final String TAFSEER_TAG = "tafseer";
    public static final String BOOKMARK_TAG = "bookmark";
    public static final String MUSHAF_HOME_BUTTON_TAG = "mushafHomeBtn";
    public static final String RECITATION_MODE_TAG = "recitationMode";
    public static final String DOUBLE_CLICK_TAG = "doubleClick";
    public static final String START_TARDEED_TAG = "startTardeed";
    public static final String START_MEMORIZE_SINGLE_TAP_TAG = "onMemorizeSingleTap";
    public static final String START_MEMORIZE_TAG = "startMemorize";
    public static final String START_RECITATION_TAG = "startRecitation";
    public static final String MUSHAF_MODE_TAG = "mushafMode";
    public static final String End_TARDEED_TAG = "endTardeed";
    public static final String TARDEED_MODE_TAG = "tardeedMode";
    public static final String NAVIGATE_PAGE_INDEX_TAG = "navigatePageIndex";
    public static final String TOKEN_RESULT_TAG = "tokenResult";
    public static final String SWIPE_LEFT_TAG = "swipeLeft";
    public static final String SWIPE_RIGHT_TAG = "swipeRight";
    public static final String SWIPE_TOP_TAG = "swipeTop";
    public static final String SWIPE_BOTTOM_TAG = "swipeBottom";


    ///////////// -- UI -- \\\\\\\\\\\\\\\\\
    public static final float ALPHA_DARK = 0.99f;
    /**
     * Alpha values run from 0 (fully transparent) to 1 (opaque); ALPHA_DARK above stops just short
     * of opaque at 0.99.
     */
    public static final float ALPHA_LIGHT = 0.3f;
    public static final float ALPHA_TRANSPARENT = 0.0f;

    /**
     * Public and non-final, so any class can change its value of 512 at run time.
     */
    public static int CHAR_ARRAY_LENGTH = 512;

    /**
     * getAppAnalytics returns one of these three values, chosen by package name.
     */
    public static final String GA_TRACKING_ID_MOALLEM = "YOUR_GA_TRACKING_ID_MOALLEM";
    public static final String GA_TRACKING_ID_TASMEE_FREE = "YOUR_GA_TRACKING_ID_TASMEE_FREE";
    public static final String GA_TRACKING_ID_TASMEE_PAID = "YOUR_GA_TRACKING_ID_TASMEE_PAID";


    public static final String GA_YES = "Yes";
    public static final String GA_NO = "No";
    public static final String GA_SKIP = "Skip";
    public static final String GA_SETTINGS = "Go to Settings";

    public static final String GA_LIKE = "Like";
    public static final String GA_POST = "Post";

    public static final String GA_WIFI_3G = "Wifi + 3g";

    public static final String GA_LABEL_ERROR = "Error: ";
    public static final String GA_LABEL_EMAIL = "Email: ";
    public static final String GA_LABLE_IMEI = "Imei: ";
    public static final String GA_LABLE_Build_VERSION = "Build.VERSION: ";
    public static final String GA_LABLE_SURAH = "surah: ";
    public static final String GA_LABLE_AYAH = "ayah: ";
    public static final String GA_LABLE_TOKEN = "token: ";
    public static final String GA_LABLE_RECITER = "reciter: ";

    public static final String GA_LABEL_MODE = "mode: ";
    public static final String GA_LABEL_PAGE = "page: ";

    // Screen
    public static final String GA_SCREEN_CATEGORY = "Screen";

    public static final String GA_MODE_SCREEN = "Modes.SCREEN";
    public static final String GA_LOGO_SCREEN = "Logo.SCREEN";
    public static final String GA_LANGUAGE_SCREEN = "Language.SCREEN";
    public static final String GA_REGISTER_SCREEN = "Register.SCREEN";
    public static final String GA_SETTINGS_SCREEN = "Settings.SCREEN";
    public static final String GA_SEARCH_SCREEN = "Search.SCREEN";
    public static final String GA_RECITER_SCREEN = "Reciter.SCREEN";
    public static final String GA_MEMORIZE_SCREEN = "Memorization.SCREEN";
    public static final String GA_MUSHAF_SCREEN = "Mushaf.SCREEN";
    public static final String GA_REITERATION_SCREEN = "Reiteration.SCREEN";
    public static final String GA_RECITATION_SCREEN = "Recitation.SCREEN";
    public static final String GA_SIMILARTIES_SCREEN = "Similarities.SCREEN";
    public static final String GA_TASMEE_SCREEN = "Tasmee.SCREEN";
    public static final String GA_TASMEE_CLOUD_SCREEN = "Tasmee.Cloud.SCREEN";
    public static final String GA_TASMEE_DEEP_SCREEN = "Tasmee.Deep.SCREEN";
    public static final String GA_TASMEE_POCKET_SCREEN = "Tasmee.Pocket.SCREEN";
    public static final String GA_TASMEE_KALDI_SCREEN = "Tasmee.Kaldi.SCREEN";
    public static final String GA_TASMEE_SINGLE_CLICK_SCREEN = "Tasmee.SingleClick.SCREEN";
    public static final String GA_TASMEE_AUTO_CLICK_SCREEN = "Tasmee.AutoClick.SCREEN";
    public static final String GA_YOUTUBE_SCREEN = "Youtube.SCREEN";
    public static final String GA_TUTORIAL_SCREEN = "Tutorial.SCREEN";
    public static final String GA_TUTORIAL_TEMP_SCREEN = "Tutorial.Template.SCREEN";
    public static final String GA_QIBLA_SCREEN = "Qibla.SCREEN";
    public static final String GA_PRAYER_TIME_SCREEN = "PrayerTime.SCREEN";
    public static final String GA_AI_MUSHAF_SCREEN = "aiMushaf.SCREEN";
    public static final String GA_SHAMEL_SCREEN = "SHAMEL.SCREEN";
    public static final String GA_ATHEKAR_SCREEN = "Athekar.SCREEN";

    public static final String GA_ABOUT_APP_SCREEN = "AboutApp.SCREEN";
    public static final String GA_DUAA_KHATM_SCREEN = "DuaaKhatm.SCREEN";


    /**
     * Several labels share this text: GA_SIMILARTIES_ERROR_ACTION, GA_MUSHAF_ERROR_ACTION and
     * GA_MEMORIZE_ERROR_ACTION are all 'Error Memorization mode'.
     */
    public static final String GA_SIMILARTIES_ERROR_ACTION  = "Error Memorization mode";
    public static final String GA_SIMILARTIES_SESSION_SUCCESSFULLY_ACTION  = "Session Successfully";

    public static final String GA_MUSHAF_ERROR_ACTION = "Error Memorization mode";
    public static final String GA_MUSHAF_SESSION_SUCCESSFULLY_ACTION  = "Session Successfully";

    public static final String GA_SEARCH_ERROR_ACTION = "Error ";

    public static final String GA_SEARCH_TEXT_ACTION = "By Text, Result";
    public static final String GA_SEARCH_VOICE_ACTION = "By Voice, Result";

    /**
     * All seven Tasmee error actions hold the same text, and the seven Tasmee success actions
     * below do too. Changing one leaves the others unchanged.
     */
    public static final String GA_TASMEE_AUTO_CLICK_ERROR_ACTION = "Error Tasmee mode";
    public static final String GA_TASMEE_POCKET_ERROR_ACTION = "Error Tasmee mode";
    public static final String GA_TASMEE_KALDI_ERROR_ACTION = "Error Tasmee mode";
    public static final String GA_TASMEE_DEEP_ERROR_ACTION = "Error Tasmee mode";
    public static final String GA_TASMEE_CLOUD_ERROR_ACTION = "Error Tasmee mode";
    public static final String GA_TASMEE_SINGLE_CLICK_ERROR_ACTION = "Error Tasmee mode";
    public static final String GA_TASMEE_ERROR_ACTION = "Error Tasmee mode";

    public static final String GA_TASMEE_AUTO_CLICK_SESSION_SUCCESSFULLY_ACTION = "Session Successfully";
    public static final String GA_TASMEE_POCKET_SESSION_SUCCESSFULLY_ACTION  = "Session Successfully";
    public static final String GA_TASMEE_KALDI_SESSION_SUCCESSFULLY_ACTION  = "Session Successfully";
    public static final String GA_TASMEE_DEEP_SESSION_SUCCESSFULLY_ACTION  = "Session Successfully";
    public static final String GA_TASMEE_CLOUD_SESSION_SUCCESSFULLY_ACTION  = "Session Successfully";
    public static final String GA_TASMEE_SESSION_SUCCESSFULLY_ACTION  = "Session Successfully";
    public static final String GA_TASMEE_SINGLE_CLICK_SESSION_SUCCESSFULLY_ACTION  = "Session Successfully";


    public static final String GA_MEMORIZE_ERROR_ACTION = "Error Memorization mode";
    public static final String GA_MEMORIZE_SESSION_SUCCESSFULLY_ACTION  = "Session Successfully";

    public static final String GA_REITERATION_ERROR_ACTION = "Error Reiteration mode";
    public static final String GA_REITERATION_SESSION_SUCCESSFULLY_ACTION  = "Session Successfully";

    public static final String GA_RECITATION_ERROR_ACTION = "Error Recitation mode";
    public static final String GA_RECITATION_SESSION_SUCCESSFULLY_ACTION  = "Session Successfully";


    public static final String GA_TAFSEER_SHARE_ALERT = "Alert 'Tafseer Share Data'";

    // Category
    public static final String GA_MODES_CATEGORY = "Modes";
    public static final String GA_REGISTER_CATEGORY = "Register";
    public static final String GA_SETTINGS_CATEGORY = "Settings";
    public static final String GA_OTHERS_CATEGORY = "Others";
    public static final String GA_SEARCH_CATEGORY = "Search";
    public static final String GA_TASMEE_CATEGORY = "Tasmee";
    public static final String GA_TASMEE_DEEP_CATEGORY = "Tasmee.Deep";
    public static final String GA_TASMEE_CLOUD_CATEGORY = "Tasmee.Cloud";
    public static final String GA_TASMEE_POCKET_CATEGORY = "Tasmee.Pocket";
    public static final String GA_TASMEE_KALDI_CATEGORY = "Tasmee.Kaldi";
    public static final String GA_TASMEE_SINGLE_CLICK_CATEGORY = "Tasmee.SingleClick";
    public static final String GA_TASMEE_AUTO_CLICK_CATEGORY = "Tasmee.AutoClick";
    public static final String GA_MEMORIZE_CATEGORY = "Memorization";
    public static final String GA_MUSHAF_CATEGORY = "Mus-haf";
    public static final String GA_REITERATION_CATEGORY = "Reiteration";
    public static final String GA_RECITATION_CATEGORY = "Recitation";
    /**
     * Same text as GA_MUSHAF_CATEGORY.
     */
    public static final String GA_SIMILARTIES_CATEGORY = "Mus-haf";
    public static final String GA_RESULT_CATEGORY = "Result";
    public static final String GA_AI_MUSHAF_CATEGORY = "AI Mushaf";
    public static final String GA_QIBLA_CATEGORY = "Qibla";
    public static final String GA_SHAMEL_CATEGORY = "Shamel";
    public static final String GA_PRAYER_TIME_CATEGORY = "PrayerTime";
    public static final String GA_ATHEKAR_CATEGORY = "Athekar";

    // About App
    public static final String GA_ABOUT_APP_CATEGORY = "About.App";
    public static final String GA_ABOUT_APP_OUR_APP_BTN = "Btn 'Our Applications'";
    public static final String GA_ABOUT_APP_SPONSOR_BTN = "Btn 'Sponsor'";
    public static final String GA_ABOUT_APP_FACEBOOK_LIKE_BTN = "Btn 'Facebook Like'";
    public static final String GA_ABOUT_APP_RATE_APP_BTN = "Btn 'Rate'";
    public static final String GA_ABOUT_APP_SHARE_BTN = "Btn 'Share'";
    public static final String GA_ABOUT_APP_WHATSAPP_BTN = "Btn 'WhatsApp'";
    public static final String GA_ABOUT_APP_DESIGNER_BTN = "Btn 'Designer'";
    public static final String GA_ABOUT_APP_DEVELOPMENT_BTN = "Btn 'Development'";
    public static final String GA_ABOUT_APP_YOUTUBE_BTN = "Btn 'YouTube' watch video";
    public static final String GA_ABOUT_APP_CONTACT_US_BTN = "Btn 'Contact us'";

    // Others
    public static final String GA_OTHERS_UPDATE_APP_ALERT = "Alert 'Update App'";
    public static final String GA_OTHERS_INSTALL_MOALLEM_APP_ALERT = "Alert 'Install Moallem App' by Tasmee app";

    public static final String GA_OTHERS_LANGUAGE_LIST = "List Language";
    public static final String GA_OTHERS_RECITER_LIST = "List Reciter";
    public static final String GA_OTHERS_LEVEL_TAFKHEEM_SWITCH = "Switch Tafkheem Level";
    public static final String GA_OTHERS_LEVEL_EKHFAA_SWITCH = "Switch Ekhfaa Level";
    public static final String GA_OTHERS_LEVEL_EDGHAM_SWITCH = "Switch Edgham Level";

    // Settings
    public static final String GA_SETTINGS_HIDING_WORD_SWITCH = "Switch 'Hiding the Word'";
    public static final String GA_SETTINGS_HIDING_TAFSEER_SWITCH = "Switch 'Hiding the tafseer'";
    public static final String GA_SETTINGS_HIGH_RESOLUTION_MUSHAF_SWITCH = "Switch 'High Resolution Mushaf'";
    public static final String GA_SETTINGS_THEMATIC_DETAILED_MUSHAF_SWITCH = "Switch 'Themstic Detailed Mus-haf'";
    public static final String GA_SETTINGS_DELETED_ALL_RECITATIONS_ALERT = "Alert 'Delete all Recitations'";
    public static final String GA_SETTINGS_DELETED_ALL_PAGES_ALERT = "Alert 'Delete all Pages'";
    public static final String GA_SETTINGS_BACKGROUND_COLOR_SWITCH = "Switch 'Background Color'";
    public static final String GA_SETTINGS_PAGE_FLIP_SOUND_SWITCH = "Switch 'Page Flip Sound'";
    public static final String GA_SETTINGS_RECITERS_VOICE_SWITCH = "Switch 'Recite's Voice'";
    public static final String GA_SETTINGS_ACTIVATE_DEVICE_VIBRATION_SWITCH = "Switch 'Activate Device Vibration'";
    public static final String GA_SETTINGS_SELECT_LEVEL_BTN = "Btn 'Select Level'";
    public static final String GA_SETTINGS_SELECT_LANGUAGE_BTN = "Btn 'Select the Language'";
    public static final String GA_SETTINGS_SELECT_RECITER_BTN = "Btn 'Select Reciter'";

    // Register
    public static final String GA_REGISTER_FACEBOOK_LOGIN_BTN = "Btn 'Facebook Login'";
    public static final String GA_REGISTER_GOOGLE_LOGIN_BTN = "Btn 'Google Login'";
    public static final String GA_REGISTER_SKIP_BTN = "Btn 'Skip'";
    public static final String GA_REGISTER_EXIT_ALERT = "Alert 'Exit App'";

    public static final String GA_REGISTER_LOGIN_BTN_OKAY = "Btn Service 'Register' Okay";
    public static final String GA_REGISTER_LOGIN_BTN_FAIL = "Btn Service 'Register' Fail";

    // Modes
    public static final String GA_MODES_MEMORIZE_BTN = "Btn 'Memorization mode'";
    public static final String GA_MODES_MUSHAF_BTN = "Btn 'Mus-haf mode'";
    public static final String GA_MODES_MEMORIZE_BOOKMARK_BTN = "Btn 'Memorization bookmark'";
    public static final String GA_MODES_MUSHAF_BOOKMARK_BTN = "Btn 'Mus-haf bookmark'";
    public static final String GA_MODES_SIMILARITIES_BTN = "Btn 'Similarities mode'";
    public static final String GA_MODES_SIMILARITIES_BOOKMARK_BTN = "Btn 'Similarities bookmark'";
    public static final String GA_MODES_TASMEE_POCKET_OFFLINE_BTN = "Btn 'Tasmee offline mode'";
    public static final String GA_MODES_TASMEE_POCKET_OFFLINE_BOOKMARK_BTN = "Btn 'Tasmee offline bookmark'";
    public static final String GA_MODES_TASMEE_POCKET_SOCKET_BTN = "Btn 'Tasmee Pocket online'";
    public static final String GA_MODES_TASMEE_POCKET_SOCKET_BOOKMARK_BTN = "Btn 'Tasmee Pocket online bookmark'";
    public static final String GA_MODES_TASMEE_DEEP_SOCKET_BTN = "Btn 'Tasmee Deep online'";
    public static final String GA_MODES_TASMEE_DEEP_SOCKET_BOOKMARK_BTN = "Btn 'Tasmee Deep online bookmark'";
    public static final String GA_MODES_TASMEE_DEEP_OFFLINE_BTN = "Btn 'Tasmee Deep offline'";
    public static final String GA_MODES_TASMEE_DEEP_OFFLINE_BOOKMARK_BTN = "Btn 'Tasmee Deep offline bookmark'";
    public static final String GA_MODES_TASMEE_CLOUD_BTN = "Btn 'Tasmee Cloud'";
    public static final String GA_MODES_TASMEE_CLOUD_BOOKMARK_BTN = "Btn 'Tasmee Cloud bookmark'";
    public static final String GA_MODES_TASMEE_KALDI_BTN = "Btn 'Tasmee Kaldi'";
    public static final String GA_MODES_TASMEE_KALDI_BOOKMARK_BTN = "Btn 'Tasmee Kaldi bookmark'";
    public static final String GA_MODES_TASMEE_AUTO_CLICK_BTN = "Btn 'Tasmee Auto Click'";
    public static final String GA_MODES_TASMEE_AUTO_CLICK_BOOKMARK_BTN = "Btn 'Tasmee Auto Click bookmark'";
    public static final String GA_MODES_TASMEE_SINGLE_CLICK_BTN = "Btn 'Tasmee SingleClick'";
    public static final String GA_MODES_TASMEE_SINGLE_CLICK_BOOKMARK_BTN = "Btn 'Tasmee SingleClick bookmark'";

    public static final String GA_MODES_RECITATION_BTN = "Btn 'Recitation mode'";
    public static final String GA_MODES_RECITATION_BOOKMARK_BTN = "Btn 'Recitation bookmark'";

    public static final String GA_MODES_REITERATION_BTN = "Btn 'Reiteration mode'";
    public static final String GA_MODES_REITERATION_BOOKMARK_BTN = "Btn 'Reiteration bookmark'";


    public static final String GA_MODES_SEARCH_BTN = "Btn 'Search'";
    public static final String GA_MODES_SETTINGS_BTN = "Btn 'Settings'";
    public static final String GA_MODES_REGISTER_BTN = "Btn 'Register'";
    public static final String GA_MODES_ABOUT_APP_BTN = "Btn 'About App mode'";
    public static final String GA_MODES_DUAA_KHATM_BTN = "Btn 'DuaaKhatm mode'";
    public static final String GA_MODES_QIBLA_BTN = "Btn 'Qibla mode'";
    public static final String GA_MODES_PRAYER_TIMES_BTN = "Btn 'PrayerTimes mode'";

    public static final String GA_MODES_FACEBOOK_LIKE_TASMEE_PAGE_ALERT = "Alert 'Facebook Like Tasmee Page '";
    public static final String GA_MODES_FACEBOOK_LIKE_TASMEE_KALDI_PAGE_ALERT = "Alert 'Facebook Like Tasmee Kaldi Page '";
    public static final String GA_MODES_FACEBOOK_LIKE_TASMEE_CLOUD_PAGE_ALERT = "Alert 'Facebook Like Tasmee Cloud Page '";
    public static final String GA_MODES_FACEBOOK_LIKE_TASMEE_DEEP_PAGE_ALERT = "Alert 'Facebook Like Tasmee Deep Page '";
    public static final String GA_MODES_FACEBOOK_LIKE_TASMEE_POCKET_PAGE_ALERT = "Alert 'Facebook Like Tasmee Pocket Page '";
    public static final String GA_MODES_FACEBOOK_POST_TASMEE_PAGE_ALERT = "Alert 'Facebook Post Tasmee Page '";
    public static final String GA_MODES_FACEBOOK_POST_TASMEE_KALDI_PAGE_ALERT = "Alert 'Facebook Post Tasmee Kaldi Page '";
    public static final String GA_MODES_FACEBOOK_POST_TASMEE_CLOUD_PAGE_ALERT = "Alert 'Facebook Post Tasmee Cloud Page '";
    public static final String GA_MODES_FACEBOOK_POST_TASMEE_DEEP_PAGE_ALERT = "Alert 'Facebook Post Tasmee Deep Page '";
    public static final String GA_MODES_FACEBOOK_POST_TASMEE_POCKET_PAGE_ALERT = "Alert 'Facebook Post Tasmee Pocket Page '";
    public static final String GA_MODES_FACEBOOK_POST_TASMEE_AUTO_CLICK_PAGE_ALERT= "Alert 'Facebook Post Tasmee Auto Click Page '";
    public static final String GA_MODES_FACEBOOK_POST_TASMEE_SINGLE_CLICK_PAGE_ALERT= "Alert 'Facebook Post Tasmee SingleClick Page '";
    /**
     * Same text as GA_REGISTER_EXIT_ALERT.
     */
    public static final String GA_MODES_EXIT_ALERT = "Alert 'Exit App'";
    public static final String GA_MODES_DOWNLOAD_QURAN_PAGES_ALERT = "Alert 'Download Quran Pages'";
    public static final String GA_MODES_STOP_DOWNLOAD_QURAN_PAGES_ALERT = "Alert 'Stop Download Quran Pages'";
    public static final String GA_MODES_MOALLEM_GO_TO_MARKET_BTN = "Btn 'MOALLEM APP' go to market by Tasmee app";

    public static final String GA_SEARCH_GO_TO_MODE_ALERT = "Alert 'Go to Mode'";
    public static final String GA_SEARCH_STOP_BTN = "Btn 'Icon Stop Mic'";
    public static final String GA_SEARCH_START_BTN = "Btn 'Icon Start Mic'";
    public static final String GA_SEARCH_START_BAR_BTN = "Btn 'Bar Icon Start Mic'";

    // Bugs
    public static final String GA_BUGS_CATEGORY = "Bugs";
    public static final String GA_BUGS_ERROR_RESUME_MP3 = "Bug 'Can't Resume MP3'";

    public static final String GA_PRAYER_TIME_Time_Format_Spinner_SETTINGS_BTN = "Select 'Time format'";
    public static final String GA_PRAYER_TIME_Calc_Method_Spinner_SETTINGS_BTN = "Select 'Calculation method'";
    public static final String GA_PRAYER_TIME_Juristic_Method_Spinner_SETTINGS_BTN = "Select 'Juristic method for Asr'";
    public static final String GA_PRAYER_TIME_SHOW_SETTINGS_BTN = "Btn 'Show Settings'";
    public static final String GA_PRAYER_TIME_SHOW_NOTIFICATION_SETTINGS_SWITCH = "Switch 'Show Notification'";
    public static final String GA_PRAYER_TIME_ACTIVATE_ATHAN_SOUND_SETTINGS_SWITCH = "Switch 'Activate Athan Sound'";
    public static final String GA_PRAYER_TIME_SAVE_SETTINGS_BTN = "Btn 'Save Settings'";
    public static final String GA_PRAYER_TIME_SHARE_MODE_BTN = "Btn 'Share PrayerTimes Mode'";
    public static final String GA_PRAYER_TIME_UPDATE_GPS_LOCATION_BTN = "Btn 'Update GPS Location'";

    /**
     * Same text as GA_PRAYER_TIME_UPDATE_GPS_LOCATION_BTN.
     */
    public static final String GA_QIBLA_UPDATE_GPS_LOCATION_BTN = "Btn 'Update GPS Location'";
    public static final String GA_QIBLA_SHARE_MODE_BTN = "Btn 'Share Qibla Mode'";
    public static final String GA_QIBLA_Sensor_ALERT = "Alert 'Sensor isn't Available'";
    public static final String GA_GPS_SETTINGS_ALERT = "Alert 'GPS Settings'";

    /**
     * Each Tasmee mode group from here down repeats the same label texts; for example,
     * GA_TASMEE_PLAY_BTN and GA_TASMEE_KALDI_PLAY_BTN are both "Btn 'Play Tasmee mode'". Only the
     * Deep, SingleClick and AutoClick groups add a LIKE_MODE_ALERT.
     */
    public static final String GA_TASMEE_FAHRES_BTN = "Btn 'Fahres'";
    public static final String GA_TASMEE_PLAY_BTN = "Btn 'Play Tasmee mode'";
    public static final String GA_TASMEE_AUTO_PLAY_BTN = "Btn 'Auto Play Tasmee mode'";
    public static final String GA_TASMEE_NEXT_BTN = "Btn 'Next Tasmee mode'";
    public static final String GA_TASMEE_PREVIOUS_BTN = "Btn 'Previous Tasmee mode'";
    public static final String GA_TASMEE_PAUSE_BTN = "Btn 'Pause Tasmee mode'";
    public static final String GA_TASMEE_RESUME_BTN = "Btn 'Resume Tasmee mode'";
    public static final String GA_TASMEE_STOP_BTN = "Btn 'Stop Tasmee mode'";
    public static final String GA_TASMEE_BOOKMARK_BTN = "Btn 'Bookmark'";
    public static final String GA_TASMEE_TUTORIAL_BTN = "Btn 'Tutorial'";
    public static final String GA_TASMEE_REGISTER_ALERT = "Alert 'Register'";
    public static final String GA_TASMEE_KNOCKING_SWITCH = "Switch 'Knocking Tasmee'";
    public static final String GA_TASMEE_AUTO_PAGE_FILP_SWITCH = "Switch 'Auto Page Filp Tasmee'";
    public static final String GA_TASMEE_AUTO_NEXT_AYAH_SWITCH = "Switch 'Auto Next Ayah Tasmee'";
    public static final String GA_TASMEE_RECITER_VOICE_SWITCH = "Switch 'Reciter Voice Tasmee'";

    public static final String GA_TASMEE_POCKET_FAHRES_BTN = "Btn 'Fahres'";
    public static final String GA_TASMEE_POCKET_PLAY_BTN = "Btn 'Play Tasmee mode'";
    public static final String GA_TASMEE_POCKET_AUTO_PLAY_BTN = "Btn 'Auto Play Tasmee mode'";
    public static final String GA_TASMEE_POCKET_NEXT_BTN = "Btn 'Next Tasmee mode'";
    public static final String GA_TASMEE_POCKET_PREVIOUS_BTN = "Btn 'Previous Tasmee mode'";
    public static final String GA_TASMEE_POCKET_PAUSE_BTN = "Btn 'Pause Tasmee mode'";
    public static final String GA_TASMEE_POCKET_RESUME_BTN = "Btn 'Resume Tasmee mode'";
    public static final String GA_TASMEE_POCKET_STOP_BTN = "Btn 'Stop Tasmee mode'";
    public static final String GA_TASMEE_POCKET_BOOKMARK_BTN = "Btn 'Bookmark'";
    public static final String GA_TASMEE_POCKET_TUTORIAL_BTN = "Btn 'Tutorial'";
    public static final String GA_TASMEE_POCKET_REGISTER_ALERT = "Alert 'Register'";
    public static final String GA_TASMEE_POCKET_KNOCKING_SWITCH = "Switch 'Knocking Tasmee'";
    public static final String GA_TASMEE_POCKET_AUTO_PAGE_FILP_SWITCH = "Switch 'Auto Page Filp Tasmee'";
    public static final String GA_TASMEE_POCKET_AUTO_NEXT_AYAH_SWITCH = "Switch 'Auto Next Ayah Tasmee'";
    public static final String GA_TASMEE_POCKET_RECITER_VOICE_SWITCH = "Switch 'Reciter Voice Tasmee'";

    public static final String GA_TASMEE_KALDI_FAHRES_BTN = "Btn 'Fahres'";
    public static final String GA_TASMEE_KALDI_PLAY_BTN = "Btn 'Play Tasmee mode'";
    public static final String GA_TASMEE_KALDI_AUTO_PLAY_BTN = "Btn 'Auto Play Tasmee mode'";
    public static final String GA_TASMEE_KALDI_NEXT_BTN = "Btn 'Next Tasmee mode'";
    public static final String GA_TASMEE_KALDI_PREVIOUS_BTN = "Btn 'Previous Tasmee mode'";
    public static final String GA_TASMEE_KALDI_PAUSE_BTN = "Btn 'Pause Tasmee mode'";
    public static final String GA_TASMEE_KALDI_RESUME_BTN = "Btn 'Resume Tasmee mode'";
    public static final String GA_TASMEE_KALDI_STOP_BTN = "Btn 'Stop Tasmee mode'";
    public static final String GA_TASMEE_KALDI_BOOKMARK_BTN = "Btn 'Bookmark'";
    public static final String GA_TASMEE_KALDI_TUTORIAL_BTN = "Btn 'Tutorial'";
    public static final String GA_TASMEE_KALDI_REGISTER_ALERT = "Alert 'Register'";
    public static final String GA_TASMEE_KALDI_KNOCKING_SWITCH = "Switch 'Knocking Tasmee'";
    public static final String GA_TASMEE_KALDI_AUTO_PAGE_FILP_SWITCH = "Switch 'Auto Page Filp Tasmee'";
    public static final String GA_TASMEE_KALDI_AUTO_NEXT_AYAH_SWITCH = "Switch 'Auto Next Ayah Tasmee'";
    public static final String GA_TASMEE_KALDI_RECITER_VOICE_SWITCH = "Switch 'Reciter Voice Tasmee'";

    public static final String GA_TASMEE_CLOUD_FAHRES_BTN = "Btn 'Fahres'";
    public static final String GA_TASMEE_CLOUD_PLAY_BTN = "Btn 'Play Tasmee mode'";
    public static final String GA_TASMEE_CLOUD_AUTO_PLAY_BTN = "Btn 'Auto Play Tasmee mode'";
    public static final String GA_TASMEE_CLOUD_NEXT_BTN = "Btn 'Next Tasmee mode'";
    public static final String GA_TASMEE_CLOUD_PREVIOUS_BTN = "Btn 'Previous Tasmee mode'";
    public static final String GA_TASMEE_CLOUD_PAUSE_BTN = "Btn 'Pause Tasmee mode'";
    public static final String GA_TASMEE_CLOUD_RESUME_BTN = "Btn 'Resume Tasmee mode'";
    public static final String GA_TASMEE_CLOUD_STOP_BTN = "Btn 'Stop Tasmee mode'";
    public static final String GA_TASMEE_CLOUD_BOOKMARK_BTN = "Btn 'Bookmark'";
    public static final String GA_TASMEE_CLOUD_TUTORIAL_BTN = "Btn 'Tutorial'";
    public static final String GA_TASMEE_CLOUD_REGISTER_ALERT = "Alert 'Register'";
    public static final String GA_TASMEE_CLOUD_KNOCKING_SWITCH = "Switch 'Knocking Tasmee'";
    public static final String GA_TASMEE_CLOUD_AUTO_PAGE_FILP_SWITCH = "Switch 'Auto Page Filp Tasmee'";
    public static final String GA_TASMEE_CLOUD_AUTO_NEXT_AYAH_SWITCH = "Switch 'Auto Next Ayah Tasmee'";
    public static final String GA_TASMEE_CLOUD_RECITER_VOICE_SWITCH = "Switch 'Reciter Voice Tasmee'";

    public static final String GA_TASMEE_DEEP_FAHRES_BTN = "Btn 'Fahres'";
    public static final String GA_TASMEE_DEEP_PLAY_BTN = "Btn 'Play Tasmee mode'";
    public static final String GA_TASMEE_DEEP_AUTO_PLAY_BTN = "Btn 'Auto Play Tasmee mode'";
    public static final String GA_TASMEE_DEEP_NEXT_BTN = "Btn 'Next Tasmee mode'";
    public static final String GA_TASMEE_DEEP_PREVIOUS_BTN = "Btn 'Previous Tasmee mode'";
    public static final String GA_TASMEE_DEEP_PAUSE_BTN = "Btn 'Pause Tasmee mode'";
    public static final String GA_TASMEE_DEEP_RESUME_BTN = "Btn 'Resume Tasmee mode'";
    public static final String GA_TASMEE_DEEP_STOP_BTN = "Btn 'Stop Tasmee mode'";
    public static final String GA_TASMEE_DEEP_BOOKMARK_BTN = "Btn 'Bookmark'";
    public static final String GA_TASMEE_DEEP_TUTORIAL_BTN = "Btn 'Tutorial'";
    public static final String GA_TASMEE_DEEP_REGISTER_ALERT = "Alert 'Register'";
    public static final String GA_TASMEE_DEEP_KNOCKING_SWITCH = "Switch 'Knocking Tasmee'";
    public static final String GA_TASMEE_DEEP_AUTO_PAGE_FILP_SWITCH = "Switch 'Auto Page Filp Tasmee'";
    public static final String GA_TASMEE_DEEP_AUTO_NEXT_AYAH_SWITCH = "Switch 'Auto Next Ayah Tasmee'";
    public static final String GA_TASMEE_DEEP_RECITER_VOICE_SWITCH = "Switch 'Reciter Voice Tasmee'";
    public static final String GA_TASMEE_DEEP_LIKE_MODE_ALERT = "Alert 'Like Tasmee Deep Mode'";

    public static final String GA_TASMEE_SINGLE_CLICK_FAHRES_BTN = "Btn 'Fahres'";
    public static final String GA_TASMEE_SINGLE_CLICK_PLAY_BTN = "Btn 'Play Tasmee mode'";
    public static final String GA_TASMEE_SINGLE_CLICK_AUTO_PLAY_BTN = "Btn 'Auto Play Tasmee mode'";
    public static final String GA_TASMEE_SINGLE_CLICK_NEXT_BTN = "Btn 'Next Tasmee mode'";
    public static final String GA_TASMEE_SINGLE_CLICK_PREVIOUS_BTN = "Btn 'Previous Tasmee mode'";
    public static final String GA_TASMEE_SINGLE_CLICK_PAUSE_BTN = "Btn 'Pause Tasmee mode'";
    public static final String GA_TASMEE_SINGLE_CLICK_RESUME_BTN = "Btn 'Resume Tasmee mode'";
    public static final String GA_TASMEE_SINGLE_CLICK_STOP_BTN = "Btn 'Stop Tasmee mode'";
    public static final String GA_TASMEE_SINGLE_CLICK_BOOKMARK_BTN = "Btn 'Bookmark'";
    public static final String GA_TASMEE_SINGLE_CLICK_TUTORIAL_BTN = "Btn 'Tutorial'";
    public static final String GA_TASMEE_SINGLE_CLICK_REGISTER_ALERT = "Alert 'Register'";
    public static final String GA_TASMEE_SINGLE_CLICK_KNOCKING_SWITCH = "Switch 'Knocking Tasmee'";
    public static final String GA_TASMEE_SINGLE_CLICK_AUTO_PAGE_FILP_SWITCH = "Switch 'Auto Page Filp Tasmee'";
    public static final String GA_TASMEE_SINGLE_CLICK_AUTO_NEXT_AYAH_SWITCH = "Switch 'Auto Next Ayah Tasmee'";
    public static final String GA_TASMEE_SINGLE_CLICK_RECITER_VOICE_SWITCH = "Switch 'Reciter Voice Tasmee'";
    public static final String GA_TASMEE_SINGLE_CLICK_LIKE_MODE_ALERT = "Alert 'Like Tasmee SingleClick Mode'";

    public static final String GA_TASMEE_AUTO_CLICK_FAHRES_BTN = "Btn 'Fahres'";
    public static final String GA_TASMEE_AUTO_CLICK_PLAY_BTN = "Btn 'Play Tasmee mode'";
    public static final String GA_TASMEE_AUTO_CLICK_AUTO_PLAY_BTN = "Btn 'Auto Play Tasmee mode'";
    public static final String GA_TASMEE_AUTO_CLICK_NEXT_BTN = "Btn 'Next Tasmee mode'";
    public static final String GA_TASMEE_AUTO_CLICK_PREVIOUS_BTN = "Btn 'Previous Tasmee mode'";
    public static final String GA_TASMEE_AUTO_CLICK_PAUSE_BTN = "Btn 'Pause Tasmee mode'";
    public static final String GA_TASMEE_AUTO_CLICK_RESUME_BTN = "Btn 'Resume Tasmee mode'";
    public static final String GA_TASMEE_AUTO_CLICK_STOP_BTN = "Btn 'Stop Tasmee mode'";
    public static final String GA_TASMEE_AUTO_CLICK_BOOKMARK_BTN = "Btn 'Bookmark'";
    public static final String GA_TASMEE_AUTO_CLICK_TUTORIAL_BTN = "Btn 'Tutorial'";
    public static final String GA_TASMEE_AUTO_CLICK_REGISTER_ALERT = "Alert 'Register'";
    public static final String GA_TASMEE_AUTO_CLICK_KNOCKING_SWITCH = "Switch 'Knocking Tasmee'";
    public static final String GA_TASMEE_AUTO_CLICK_AUTO_PAGE_FILP_SWITCH = "Switch 'Auto Page Filp Tasmee'";
    public static final String GA_TASMEE_AUTO_CLICK_AUTO_NEXT_AYAH_SWITCH = "Switch 'Auto Next Ayah Tasmee'";
    public static final String GA_TASMEE_AUTO_CLICK_RECITER_VOICE_SWITCH = "Switch 'Reciter Voice Tasmee'";
    public static final String GA_TASMEE_AUTO_CLICK_LIKE_MODE_ALERT = "Alert 'Like Tasmee AutoClick Mode'";

    /**
     * The reiteration, recitation and memorize groups hold fewer labels than the Tasmee groups:
     * fahres, play, stop, bookmark and tutorial. The first two also have a register alert.
     */
    public static final String GA_REITERATION_FAHRES_BTN = "Btn 'Fahres'";
    public static final String GA_REITERATION_PLAY_BTN = "Btn 'Play Reiteration mode'";
    public static final String GA_REITERATION_STOP_BTN = "Btn 'Stop Reiteration mode'";
    public static final String GA_REITERATION_BOOKMARK_BTN = "Btn 'Bookmark'";
    public static final String GA_REITERATION_TUTORIAL_BTN = "Btn 'Tutorial'";
    public static final String GA_REITERATION_REGISTER_ALERT = "Alert 'Register'";

    public static final String GA_RECITATION_FAHRES_BTN = "Btn 'Fahres'";
    public static final String GA_RECITATION_PLAY_BTN = "Btn 'Play Recitation mode'";
    public static final String GA_RECITATION_STOP_BTN = "Btn 'Stop Recitation mode'";
    public static final String GA_RECITATION_BOOKMARK_BTN = "Btn 'Bookmark'";
    public static final String GA_RECITATION_TUTORIAL_BTN = "Btn 'Tutorial'";
    public static final String GA_RECITATION_REGISTER_ALERT = "Alert 'Register'";

    public static final String GA_MEMORIZE_FAHRES_BTN = "Btn 'Fahres'";
    public static final String GA_MEMORIZE_PLAY_BTN = "Btn 'Play Memorization mode'";
    public static final String GA_MEMORIZE_STOP_BTN = "Btn 'Stop Memorization mode'";
    public static final String GA_MEMORIZE_BOOKMARK_BTN = "Btn 'Bookmark'";
    public static final String GA_MEMORIZE_TUTORIAL_BTN = "Btn 'Tutorial'";

    /**
     * The Mushaf and Similarities labels reuse the 'Memorization mode' wording. As a result,
     * GA_MUSHAF_PLAY_BTN, GA_SIMILARTIES_PLAY_BTN and GA_MEMORIZE_PLAY_BTN are one string.
     */
    public static final String GA_MUSHAF_FAHRES_BTN = "Btn 'Fahres'";
    public static final String GA_MUSHAF_PLAY_BTN = "Btn 'Play Memorization mode'";
    public static final String GA_MUSHAF_AUTO_PLAY_BTN = "Btn 'Auto Play Memorization mode'";
    public static final String GA_MUSHAF_NEXT_BTN = "Btn 'Next Memorization mode'";
    public static final String GA_MUSHAF_PREVIOUS_BTN = "Btn 'Previous Memorization mode'";
    public static final String GA_MUSHAF_PAUSE_BTN = "Btn 'Pause Memorization mode'";
    public static final String GA_MUSHAF_RESUME_BTN = "Btn 'Resume Memorization mode'";
    public static final String GA_MUSHAF_STOP_BTN = "Btn 'Stop Memorization mode'";
    public static final String GA_MUSHAF_BOOKMARK_BTN = "Btn 'Bookmark'";
    public static final String GA_MUSHAF_TUTORIAL_BTN = "Btn 'Tutorial'";

    public static final String GA_SIMILARTIES_FAHRES_BTN = "Btn 'Fahres'";
    public static final String GA_SIMILARTIES_PLAY_BTN = "Btn 'Play Memorization mode'";
    public static final String GA_SIMILARTIES_AUTO_PLAY_BTN = "Btn 'Auto Play Memorization mode'";
    public static final String GA_SIMILARTIES_NEXT_BTN = "Btn 'Next Memorization mode'";
    public static final String GA_SIMILARTIES_PREVIOUS_BTN = "Btn 'Previous Memorization mode'";
    public static final String GA_SIMILARTIES_PAUSE_BTN = "Btn 'Pause Memorization mode'";
    public static final String GA_SIMILARTIES_RESUME_BTN = "Btn 'Resume Memorization mode'";
    public static final String GA_SIMILARTIES_STOP_BTN = "Btn 'Stop Memorization mode'";
    public static final String GA_SIMILARTIES_BOOKMARK_BTN = "Btn 'Bookmark'";
    public static final String GA_SIMILARTIES_TUTORIAL_BTN = "Btn 'Tutorial'";

    public static final String GA_RECOGNIZER_VERSE_BTN = "Btn 'Verse Recognizer'";
    public static final String GA_RECOGNIZER_TOKEN_BTN = "Btn 'Token Recognizer'";
    public static final String GA_TAFSEER_VERSE_BTN = "Btn 'Verse Tafseer'";
    public static final String GA_SUBSTANTIVE_VERSE_BTN = "Btn 'Verse Substantive'";
    public static final String GA_MEANING_TOKEN_BTN = "Btn 'Token Meaning'";

    /**
     * Same text as GA_SHAMEL_Android_BTN.
     */
    public static final String GA_AI_MUSHAF_Android_BTN = "Btn 'Go to Play Store'";
    public static final String GA_SHAMEL_Android_BTN = "Btn 'Go to Play Store'";

    public static final String GA_ATHEKAR_Sleeping_Athkar_SWITCH = "Switch 'Sleeping Athkar'";
    public static final String GA_ATHEKAR_Morning_and_Evening_Athkar_SWITCH = "Switch 'Morning and Evening Athkar'";
    public static final String GA_ATHEKAR_Activate_Voice_Alert_SWITCH = "Switch 'Activate Voice Alert'";
    public static final String GA_ATHEKAR_Read_Surah_AlMulk_SWITCH = "Switch 'Read Surah AlMulk'";
    public static final String GA_ATHEKAR_Read_Surah_AlKahf_SWITCH = "Switch 'Read Surah AlKahf'";
    public static final String GA_ATHEKAR_Read_Surah_AlWaqiah_SWITCH = "Switch 'Read Surah AlWaqiah'";
    public static final String GA_ATHEKAR_Prayer_On_Muhammad_SWITCH = "Switch 'Prayer On Muhammad'";
    public static final String GA_ATHEKAR_Sleeping_TIME = "Time 'Sleeping Athkar'";
    public static final String GA_ATHEKAR_Night_Prayer_SWITCH = "Switch 'Night Prayer'";
    public static final String GA_ATHEKAR_Night_Prayer_TIME = "Time 'Night Prayer'";
    public static final String GA_ATHEKAR_Evening_TIME = "Time 'Evening Athkar'";
    public static final String GA_ATHEKAR_Read_Surah_AlMulk_TIME = "Time 'Read Surah AlMulk'";
    public static final String GA_ATHEKAR_Read_Surah_AlKahf_TIME = "Time 'Read Surah AlKahf'";
    public static final String GA_ATHEKAR_Read_Surah_AlWaqiah_TIME = "Time 'Read Surah AlWaqiah'";
    public static final String GA_ATHEKAR_Prayer_On_Muhammad_TIME = "Time 'Prayer On Muhammad'";
    public static final String GA_ATHEKAR_Morning_TIME = "Time 'Morning Athkar'";
    public static final String GA_ATHEKAR_Duha_Prayer_SWITCH = "Switch 'Duha Prayer'";
    public static final String GA_ATHEKAR_Duha_Prayer_TIME = "Time 'Duha Prayer'";
    public static final String GA_ATHEKAR_Daily_Quran_SWITCH = "Switch 'Daily Quran'";
    public static final String GA_ATHEKAR_Daily_Quran_TIME = "Time 'Daily Quran'";
    public static final String GA_ATHEKAR_Friday_Prayer_Reminder_SWITCH = "Switch 'Friday Prayer Reminder'";
    public static final String GA_ATHEKAR_Friday_Prayer_Reminder_TIME = "Time 'Friday Prayer Reminder'";

    public static final String GA_LEVELS_SCREEN = "Levels.SCREEN";

    // Const
    public static final String SH_PREFS_PAGE_FLIP = ".PAGE.FLIP.MOALLEM";
    /**
     * Preference key names. Once values have been stored, a renamed key no longer finds what was
     * saved under the old name.
     */
    public static final String SH_PREFS_ACTIVATE_DEVICE_VIBRATION = ".PAGE.ACTIVATE_DEVICE_VIBRATION.MOALLEM";
    public static final String SH_PREFS_WIFI_3G_QURAN_DOWNLOADER = ".WIFI.3G.QURAN.DOWNLOADER.MOALLEM";
    public static final String SH_PREFS_NEXT_AYAH_AUTO_TASMEE = ".NEXT_AYAH_AUTO.TASMEE.MOALLEM";
    public static final String SH_PREFS_SINGLE_VERSE_REPETITION = ".SINGLE.VERSE.REPETITION.MOALLEM";
    public static final String SH_PREFS_MULTIPLE_VERSE_REPETITION = ".MULTIPLE.VERSE.REPETITION.MOALLEM";
    public static final String SH_PREFS_TAFSEER_HIDING = ".TAFSEER.HIDING.MOALLEM";
    public static final String SH_PREFS_WORD_HIDING = ".WORD.HIDING.MOALLEM";
    public static final String SH_PREFS_SUBSTANTIVE = ".SUBSTANTIVE.MOALLEM";
    public static final String SH_PREFS_RECITER_VOICE = ".RECITER_VOICE.MOALLEM";
    public static final String SH_PREFS_AUTO_CLICK_TIME_TASMEE = "._AUTO_CLICK_TIME_TASMEE";
    public static final String SH_PREFS_AUTO_PAGE_FLIP_TASMEE = ".AUTO.PAGE.FLIP.TASMEE.MOALLEM";
    public static final String SH_PREFS_IS_RECITER_VOICE = ".IS.RECITER.VOICE.MOALLEM";
    public static final String SH_PREFS_IS_RECITER_VOICE_TASMEE = ".IS.RECITER.VOICE.TASMEE.MOALLEM";
    public static final String SH_PREFS_IS_KNOCKING_TASMEE = ".IS.KNOCKING.TASMEE.MOALLEM";
    public static final String SH_PREFS_QURAN_BACKGROUND = ".QURAN.BACKGROUND.MOALLEM";
    public static final String SH_PREFS_LOCALE = ".LOCALE.MOALLEM";
    public static final String SH_PREFS_LOCALE_LANGUAGE = ".LOCALE.LANGUAGE.MOALLEM";
    public static final String SH_PREFS_JUZAA_INDEX_MODE_ = ".JUZAA.INDEX.MODE.MOALLEM.";
    public static final String SH_PREFS_TUTORIAL_MODE = ".TUTORIAL.MODE.MOALLEM.";
    public static final String SH_PREFS_PAGE_INDEX_MODE_ = ".PAGE.INDEX.MODE.MOALLEM.";
    public static final String SH_PREFS_SURAH_INDEX_MODE_ = ".SURAH.INDEX.MODE.MOALLEM.";
    public static final String SH_PREFS_BOOKMARK_SURAH_INDEX_MODE_ = ".BOOKMARK.SURAH.INDEX.MODE.MOALLEM.";
    public static final String SH_PREFS_BOOKMARK_JUZAA_INDEX_MODE_ = ".BOOKMARK.JUZAA.INDEX.MODE.MOALLEM.";
    public static final String SH_PREFS_BOOKMARK_PAGE_INDEX_MODE_ = ".BOOKMARK.PAGE.INDEX.MODE.MOALLEM.";
    public static final String SH_PREFS_TAFKHEEM_LEVEL = ".TAFKHEEM.LEVEL.MOALLEM.";
    public static final String SH_PREFS_EKHFAA_LEVEL = ".EKHFAA.LEVEL.MOALLEM.";
    public static final String SH_PREFS_EDGHAM_LEVEL = ".EDGHAM.LEVEL.MOALLEM.";
    public static final String SH_PREFS_IS_LIKED_FACEBOOK = ".IS_LIKED_FACEBOOK";
    public static final String SH_PREFS_IS_DO_NOT_SHOW_LIKE_FACEBOOK = ".IS_DO_NOT_SHOW_LIKE_FACEBOOK";
    public static final String SH_PREFS_IS_PURCHASED_TASMEE = ".IS_PURCHASED_TASMEE";
    public static final String SH_PREFS_IS_DO_NOT_SHOW_POST_FACEBOOK = ".SH_PREFS_IS_DO_NOT_SHOW_POST_FACEBOOK";
    public static final String SH_PREFS_ALERT_PRAYER_TIME_MODE = ".SH_PREFS_ALERT_PRAYER_TIME_MODE";
    public static final String SH_PREFS_AI_MUSHAF_APP_DISPLAY = ".SH_PREFS_AI_MUSHAF_APP_DISPLAY";
    public static final String SH_PREFS_SHAMEL_APP_DISPLAY = ".SH_PREFS_SHAMEL_APP_DISPLAY";
    public static final String SH_PREFS_YOUTUBE_DISPLAY = ".SH_PREFS_YOUTUBE_DISPLAY";
    public static final String SH_PREFS_IS_LIKE_THIS_MODE = ".SH_PREFS_IS_LIKE_THIS_MODE";
    public static final String SH_PREFS_TRAINING_BY_SPECIALIST = ".SH_PREFS_TRAINING_BY_SPECIALIST";
    public static final String SH_PREFS_LAST_TIME_MILLI_SECOUND = ".SH_PREFS_LAST_TIME_MILLI_SECOUND";
    public static final String SH_PREFS_IS_DO_NOT_SHOW_INSTALL_MOALLEM_APP = ".SH_PREFS_IS_DO_NOT_SHOW_INSTALL_MOALLEM_APP";
    public static final String SH_PREFS_QURAN_SIZE = ".QURAN_SIZE";


    public static final String SH_PREFS_DOWNLOAD_JSON = ".DOWNLOAD.JSON.MOALLEM";

    public static final String SH_PREFS_EMAIL = ".EMAIL.MOALLEM";
    public static final String SH_PREFS_PASSWORD = ".PASSWORD.MOALLEM";
    public static final String SH_PREFS_USERNAME = ".USERNAME.MOALLEM";
    public static final String SH_PREFS_FIRST_NAME = ".FIRST.NAME.MOALLEM";
    public static final String SH_PREFS_LAST_NAME = ".LAST.NAME.MOALLEM";
    public static final String SH_PREFS_USER_CODE = ".USER.CODE.MOALLEM";
    public static final String SH_PREFS_USER_KEY = ".USER.KEY.MOALLEM";
    public static final String SH_PREFS_INVITE_COUNT = ".INVITE.COUNT.MOALLEM";


    public static final String SH_PREFS_CREATED_AT = ".SH_PREFS.CREATED.AT.MOALLEM";

    public static final String SH_PREFS_RATE_APP = ".RATE.APP.MOALLEM";
    public static final String SH_PREFS_SHARE_APP = ".SHARE.APP.MOALLEM";
    public static final String SH_PREFS_ITERATION_RUNNING = "ITERATION.RUNNING.MOALLEM";


    public static final String SH_PREFS_RECITER_ID = ".RECITER.ID.MOALLEM";
    public static final String SH_PREFS_RECITER_IDENTIFIER = ".RECITER.IDENTIFIER";
    public static final String SH_PREFS_RECITER_VERSES = ".RECITER.VERSES";
    public static final String SH_PREFS_DISPLAY_OTHMAN = ".SH_PREFS_DISPLAY_OTHMAN";


    /**
     * Starts false like the other load flags above, and is public and non-final in the same way.
     */
    public static boolean SIMILARITIES_LOAD = false;

    ////////////////////// -- APP -- \\\\\\\\\\\\\\\\\\\\\\\\
    public static final String APP_DIR = "/Android/data/com.melvilix.android/data";
    /**
     * APP_DIR above and APP_DB_DIR are compile-time constants, which lets earlier fields such as
     * JSON_750_DIR read them through the class name. The three non-final folders below repeat
     * APP_DIR's text instead of deriving from it, so changing APP_DIR leaves them where they are.
     */
    public static final String APP_DB_DIR = "/Android/data/com.melvilix.android/data/db";
    public static String APP_JPG_DIR = "/Android/data/com.melvilix.android/data/jpg";
    public static String APP_JSON_DIR = "/Android/data/com.melvilix.android/data/json";
    public static String APP_ETAG_DIR = "/Android/data/com.melvilix.android/data/etag";
    /**
     * Thirty days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2 592 000 000, which is above
     * Integer.MAX_VALUE (2 147 483 647). The L on 30 makes the whole product long; in int
     * arithmetic the multiplication would wrap before being widened.
     */
    public static final long ONE_MONTH = 30L * 24 * 60 * 60 * 1000;

    /**
     * Each default sits inside its maximum: 10 of 20 for a single verse, and 5 of 20 for several.
     */
    public static final int DEFAULT_SINGLE_VERSE_REPETITION = 10;
    public static final int MAX_SINGLE_VERSE_REPETITION = 20;
    public static final int DEFAULT_MULTIPLE_VERSE_REPETITION = 5;
    public static final int MAX_MULTIPLE_VERSE_REPETITION = 20;

    public static final int DEFAULT_AUTO_CLICK_TIME_TASMEE = 120000; // 2 min

    public static final String DEFAULT_QURAN_TEXT_DB_VERSION = "2";
    public static final String DEFAULT_SEMANTICS_DB_VERSION = "3";
    public static final String DEFAULT_SOUND_DB_VERSION = "1";
    public static final String DEFAULT_SIMILARITIES_DB_VERSION = "2";
    public static final String DEFAULT_SUBSTANTIVE_DB_VERSION = "1";
    public static final String DEFAULT_SEARCH_DB_VERSION = "2";
    public static final String DEFAULT_TAFSEER_DB_VERSION = "1";


    /**
     * Each app has a market: address, which Android hands to a store app on the device, and an
     * https page for a browser.
     */
    public static final String MARKET_TASMEE_FREE_URL = "market://details?id=com.melvilix.android.tasmee";
    public static final String APP_TASMEE_FREE_ANDROID_URL = "https://play.google.com/store/apps/details?id=com.melvilix.android.tasmee";
    /**
     * APP_TASMEE_FREE_IOS_URL, APP_TASMEE_PAID_IOS_URL and APP_MUSHAF_KUWAIT_IOS_URL hold one
     * identical address.
     */
    public static final String APP_TASMEE_FREE_IOS_URL = "https://itunes.apple.com/cy/app/%D8%B3%D9%85%D8%B9%D9%84%D9%8A/id1079356079?mt=8";
    public static final String APP_TASMEE_FREE_WEB_URL = "http://tasmee.vendor.example/";

    public static final String MARKET_TASMEE_PAID_URL = "market://details?id=com.melvilix.android.subscription.tasmee";
    public static final String APP_TASMEE_PAID_ANDROID_URL = "https://play.google.com/store/apps/details?id=com.melvilix.android.subscription.tasmee";
    public static final String APP_TASMEE_PAID_IOS_URL = "https://itunes.apple.com/cy/app/%D8%B3%D9%85%D8%B9%D9%84%D9%8A/id1079356079?mt=8";
    public static final String APP_TASMEE_PAID_WEB_URL = "http://tasmee.vendor.example/";

    public static final String APP_MOALLEM_ANDROID_URL = "https://play.google.com/store/apps/details?id=hajigift.fatiha";
    public static final String MARKET_MOALLEM_URL = "market://details?id=hajigift.fatiha";
    public static final String APP_MOALLEM_IOS_URL = "https://itunes.apple.com/bh/app/%D8%A7%D9%84%D9%85%D8%B9%D9%84%D9%85/id916664488?mt=8";
    public static final String APP_MOALLEM_WEB_URL = "http://moallem.vendor.example/";

    public static final String MARKET_MUSHAF_KUWAIT_URL = "market://details?id=kw.gov.awqaf.kem";
    public static final String APP_MUSHAF_KUWAIT_ANDROID_URL = "https://play.google.com/store/apps/details?id=kw.gov.awqaf.kem";
    public static final String APP_MUSHAF_KUWAIT_IOS_URL = "https://itunes.apple.com/cy/app/%D8%B3%D9%85%D8%B9%D9%84%D9%8A/id1079356079?mt=8";
    public static final String APP_MUSHAF_KUWAIT_WEB_URL = "https://www.ministry.example/kw";


    /**
     * Holds multi-line contact text, not a single address. Lines are separated by \n, and the text
     * begins and ends with line breaks.
     */
    public static final String APP_MUSHAF_KUWAIT_INFO_URL = "\n" +
            "phone: 00000000\n" +
            "website: www.ministry.example/kw\n" +
            "email: kw@ministry.example\n" +
            "\n" +
            "\n" +
            "facebook: https://www.facebook.com/example.ministry\n" +
            "instagram: https://www.instagram.com/example_ministry\n" +
            "twitter: https://twitter.com/example_ministry\n" +
            "youtube: https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID\n" +
            "\n";


    public static final String EQRA_OTHER_APPS_URL = "https://play.google.com/store/search?q=pub:Example+Developer&c=apps";
    public static final String MUSHAF_KUWAIT_OTHER_APPS_URL = "https://play.google.com/store/search?q=pub:Example+Publisher&c=apps";


    public static final String FORCE_STOP_MSG = "Force Stop";
    /**
     * isMainDataExists declares a local variable with this same name, which hides this field
     * inside that method.
     */
    public static final String OBB_DIR = "/Android/obb/";

    public static final String YOUTUBE_ID_MOALLEM_VEDIO_1 = "B7R-8qw1zVA";
    public static final String YOUTUBE_ID_TASMEE_VEDIO_1 = "v94vL6EL8gM";


    /**
     * Bare file names with no directory part.
     */
    public static final String KUWAIT_PRAYER_JSON_DIR = "KuwaitPrayerFinal.json";

    public static final String LANGUAGE_JSON_DIR =  "languages.json";


    /**
     * Field names for user data. language_JSON equals LANGUAGE_JSON and language_cloud_JSON.
     */
    public static final String socialName_JSON = "socialName";
    public static final String socialKey_JSON = "socialKey";
    public static final String userCode_JSON = "userCode";
    public static final String userId_JSON = "userId";
    public static final String userTypeName_JSON = "userTypeName";

    public static final String username_JSON = "username";
    public static final String firstName_JSON = "firstName";
    public static final String lastName_JSON = "lastName";
    public static final String email_JSON = "email";
    public static final String password_JSON = "password";
    public static final String gender_JSON = "gender";
    public static final String birthDate_JSON = "birthDate";
    public static final String country_JSON = "country";
    public static final String mobile_JSON = "mobile";
    public static final String language_JSON = "language";
    public static final String inviteCount_JSON = "inviteCount";
    public static final String brandName_JSON = "brandName";
    public static final String resourceName_JSON = "resourceName";

    public static final String userKey_JSON = "userKey";
    public static final String createdAt_JSON = "createdAt";


    /**
     * Per-app figures in three groups. In this class only the compressed sizes are read, by
     * isObbFileExists.
     */
    public static final int OBB_MOALLEM_LATEST_VERSION_CODE = 200802;
    public static final int OBB_MUSHAF_KUWAIT_LATEST_VERSION_CODE = 101;
    public static final int OBB_TASMEE_PAID_LATEST_VERSION_CODE = 805;
    public static final int OBB_TASMEE_FREE_LATEST_VERSION_CODE = 1015;


    public static final int OBB_MOALLEM_LATEST_ITEMS_COUNT = 1213;
    public static final int OBB_MUSHAF_KUWAIT_LATEST_ITEMS_COUNT = 3166;
    public static final int OBB_TASMEE_PAID_LATEST_ITEMS_COUNT = 3166;
    public static final int OBB_TASMEE_FREE_LATEST_ITEMS_COUNT = 1952;


    /**
     * isObbFileExists needs FileIO.getItemSize to equal one of these exactly. OBB_TASMEE_PAID and
     * OBB_MUSHAF_KUWAIT share 318663214, so that figure alone cannot tell the two apart.
     */
    public static final long OBB_MOALLEM_LATEST_DATA_COMPRESS_SIZE = 264739589;
    public static final long OBB_MUSHAF_KUWAIT_LATEST_DATA_COMPRESS_SIZE = 318663214;
    public static final long OBB_TASMEE_PAID_LATEST_DATA_COMPRESS_SIZE = 318663214;
    public static final long OBB_TASMEE_FREE_LATEST_DATA_COMPRESS_SIZE = 352688420;


    /**
     * True for exactly five lowercase codes: ar, ur, fa, ku and sd. The comparison is
     * case-sensitive and covers the whole string, so 'AR' and 'ar-SA' give false, as do null and
     * the empty string.
     */
    public static boolean isRTLLocat(String languageCode) {
        if (languageCode == null || languageCode.equals(""))
            return false;
        if (languageCode.equals("ar") || languageCode.equals("ur")
                || languageCode.equals("fa") || languageCode.equals("ku")
                || languageCode.equals("sd"))
            return true;
        else
            return false;

    }


    /**
     * TextUtils.isEmpty covers both null and empty. The startsWith test already accepts the exact
     * name, so the equals branch only returns sooner. Any longer name that begins with this one
     * also counts as a match.
     */
    public static boolean isMoallemApp(String packageName) {
        if (TextUtils.isEmpty(packageName)){
            return false;
        } else if(packageName.equals("hajigift.fatiha")) {
            return true;
        } else if (packageName.startsWith("hajigift.fatiha")) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Matches by prefix, so any package accepted by isTasmeeSaudiApp also begins with this name
     * and passes here too. This is why getAppName, getAppColor and getAppIcon test the Saudi check
     * first.
     */
    public static boolean isTasmeeFreeApp(String packageName) {
        if (TextUtils.isEmpty(packageName)){
            return false;
        } else if(packageName.equals("com.melvilix.android.tasmee")) {
            return true;
        } else if (packageName.startsWith("com.melvilix.android.tasmee")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does not overlap isTasmeeFreeApp: this name has 'subscription' before 'tasmee', so it does
     * not begin with the free app's package name.
     */
    public static boolean isTasmeePaidApp(String packageName) {
        if (TextUtils.isEmpty(packageName)){
            return false;
        } else if(packageName.equals("com.melvilix.android.subscription.tasmee")) {
            return true;
        } else if (packageName.startsWith("com.melvilix.android.subscription.tasmee")) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * The narrowest of the package checks; its name extends the one tested in isTasmeeFreeApp.
     */
    public static boolean isTasmeeSaudiApp(String packageName) {
        if (TextUtils.isEmpty(packageName)){
            return false;
        } else if(packageName.equals("com.melvilix.android.tasmee.saudi.demo")) {
            return true;
        } else if (packageName.startsWith("com.melvilix.android.tasmee.saudi.demo")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same pattern as the other checks: null or empty gives false, and anything else is a prefix
     * match.
     */
    public static boolean isMushafKuwaitApp(String packageName) {
        if (TextUtils.isEmpty(packageName)){
            return false;
        } else if(packageName.equals("kw.gov.awqaf.kem")) {
            return true;
        } else if (packageName.startsWith("kw.gov.awqaf.kem")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts from R.string.app_name and replaces it only when a package check matches. An unknown
     * package keeps app_name, the same string the isMoallemApp branch picks.
     */
    public static String getAppName(final Context context) {

        String packageName = context.getPackageName();
        Resources res = context.getResources();

        String appName = res.getString(R.string.app_name);


        // The Saudi test must come before the free one. A Saudi package passes both checks, and in
        // this else-if chain the first match wins.
        if (isTasmeeSaudiApp(packageName)) {

            appName = res.getString(R.string.tasmee_saudi);

        } else if (isTasmeeFreeApp(packageName)) {

            appName = res.getString(R.string.mosami3);

        } else if (isTasmeePaidApp(packageName)) {

            appName = res.getString(R.string.sam3ly);

        } else if (isMoallemApp(packageName)) {

            appName = res.getString(R.string.app_name);

        } else if (isMushafKuwaitApp(packageName)) {

            appName = res.getString(R.string.mushaf_kuwait);
        }


        return appName;
    }

    // Returns the color resource id of the running app
    public static int getAppColor(final Context context) {

        // Returns an R.color resource id, not a packed ARGB value, so callers still have to
        // resolve it. Free and paid packages share brown_mid, and unknown packages keep
        // dark_green, the same as the isMoallemApp branch. As in getAppName, the Saudi test comes
        // first so Saudi packages get blue_mid.
        String packageName = context.getPackageName();

        int appColor = R.color.dark_green;


        if (isTasmeeSaudiApp(packageName)) {

            appColor = R.color.blue_mid;

        } else if (isTasmeeFreeApp(packageName)) {

            appColor = R.color.brown_mid;

        } else if (isTasmeePaidApp(packageName)) {

            appColor = R.color.brown_mid;

        } else if (isMoallemApp(packageName)) {

            appColor = R.color.dark_green;

        } else if (isMushafKuwaitApp(packageName)) {

            appColor = R.color.blue_dark;
        }


        return appColor;
    }

    public static int getAppIcon(final Context context) {

        // Defaults to ic_launcher_moallem. Saudi and isMushafKuwaitApp packages both get
        // ic_launcher_tasmee_moe, while free and paid both get ic_launcher_tasmee. The Saudi test
        // has to stay ahead of the free one, or Saudi packages would get the free icon.
        String packageName = context.getPackageName();

        int appIcon = R.drawable.ic_launcher_moallem;


        if (isTasmeeSaudiApp(packageName)) {

            appIcon = R.drawable.ic_launcher_tasmee_moe;

        } else if (isTasmeeFreeApp(packageName)) {

            appIcon = R.drawable.ic_launcher_tasmee;

        } else if (isTasmeePaidApp(packageName)) {

            appIcon = R.drawable.ic_launcher_tasmee;

        } else if (isMoallemApp(packageName)) {

            appIcon = R.drawable.ic_launcher_moallem;

        } else if (isMushafKuwaitApp(packageName)) {

            appIcon = R.drawable.ic_launcher_tasmee_moe;
        }


        return appIcon;
    }

    /**
     * Returns 3 for isMoallemApp packages, 2 for the other four known kinds, and 0 for any other
     * package. Saudi and free both return 2, so the order of those two checks does not change the
     * result here.
     */
    public static int getAppVersionLength(final Context context) {

        String packageName = context.getPackageName();

        if (isTasmeeSaudiApp(packageName)) {
            return 2;
        } else if (isTasmeeFreeApp(packageName)) {
            return 2;
        } else if (isTasmeePaidApp(packageName)) {
            return 2;
        } else if (isMoallemApp(packageName)) {
            return 3;
        } else if (isMushafKuwaitApp(packageName)) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * The starting value is replaced in every branch. Saudi and free packages get the free id and
     * paid gets the paid id. Everything else, including isMushafKuwaitApp packages and unknown
     * names, falls to the MOALLEM id; there is no isMoallemApp test here.
     */
    public static String getAppAnalytics(final Context context) {

        String packageName = context.getPackageName();
        String id = SysConstants.GA_TRACKING_ID_TASMEE_FREE;

        if (isTasmeeSaudiApp(packageName)) {
            id = SysConstants.GA_TRACKING_ID_TASMEE_FREE;
        } else if (isTasmeeFreeApp(packageName)) {
            id = SysConstants.GA_TRACKING_ID_TASMEE_FREE;
        } else if (isTasmeePaidApp(packageName)) {
            id = SysConstants.GA_TRACKING_ID_TASMEE_PAID;
        } else {
            id = SysConstants.GA_TRACKING_ID_MOALLEM;
        }

        return id;

    }

    /**
     * Measures four folders under the app directory and compares them with fixed totals. With
     * isDeep, the deep model and JSON folders must match exactly, while tokens and reciters need
     * at least their totals. Without isDeep, only JSON (exact) and reciters (minimum) count. For
     * example, isDeep false with JSON 240190937 and reciters 95205289 gives true, and reciters one
     * less gives false.
     */
    public static boolean isMainDataExists(final Context context, final boolean isDeep) {

        // This local OBB_DIR hides the class field of the same name inside this method; it holds
        // the app directory, not the field's value.
        final String OBB_DIR = IO_Environment.getAppDirectory(context);

        final FileIO fio = new FileIO();

        // Each path is the app directory followed by a constant that begins with '/', joined by
        // plain concatenation. The deep-model folder has no constant of its own and is named here
        // as APP_DIR plus '/stt.model'.
        long EXTRACT_SIZE_DEEP_MODEL = fio.getDirectorySize(OBB_DIR.concat(SysConstants.APP_DIR.concat("/stt.model")));
        long EXTRACT_SIZE_JSON = fio.getDirectorySize(OBB_DIR.concat(SysConstants.JSON_750_DIR));
        long EXTRACT_SIZE_TOKENS = fio.getDirectorySize(OBB_DIR.concat(SysConstants.TOKENS_DIR));
        long EXTRACT_SIZE_RECITERS = fio.getDirectorySize(OBB_DIR.concat(SysConstants.AUDIO_RECITERS_DIR));


        // Logs each measured size next to the figure it is checked against.
        Log.e("@", "EXTRACT_SIZE_DEEP_MODEL: " + EXTRACT_SIZE_DEEP_MODEL + " === 75009080");
        Log.e("@", "EXTRACT_SIZE_JSON: " + EXTRACT_SIZE_JSON + " === 240190937");
        Log.e("@", "EXTRACT_SIZE_TOKENS: " + EXTRACT_SIZE_TOKENS + " === 59661232");
        Log.e("@", "EXTRACT_SIZE_RECITERS: " + EXTRACT_SIZE_RECITERS + " === 95205289");


        // Exact equality on the deep model and JSON folders means any size change there, such as
        // an added or removed file, fails the check. The >= tests on tokens and reciters let those
        // two folders grow.
        if (isDeep
                && EXTRACT_SIZE_DEEP_MODEL == 75009080
                && EXTRACT_SIZE_JSON == 240190937
                && EXTRACT_SIZE_TOKENS >= 59661232
                && EXTRACT_SIZE_RECITERS >= 95205289){
            return true;
        } else if (!isDeep
                && EXTRACT_SIZE_JSON == 240190937
                && EXTRACT_SIZE_RECITERS >= 95205289){
            return true;
        } else
            return false;
    }

    /**
     * Compares one item's size, read through FileIO.getItemSize, with the expected compressed size
     * for the package. There is no Saudi branch, but a Saudi package passes isTasmeeFreeApp and is
     * measured against the free size. An unknown package leaves the expected value at 0, so the
     * result is true only if the reported size is also 0.
     */
    public static boolean isObbFileExists(final Context context, final String obbFilePath, final String packageName) {

        long DATA_COMPRESS_SIZE = new FileIO().getItemSize(context, obbFilePath);
        long FIX_DATA_COMPRESS_SIZE = 0;

        if (isTasmeeFreeApp(packageName))  {
            FIX_DATA_COMPRESS_SIZE = SysConstants.OBB_TASMEE_FREE_LATEST_DATA_COMPRESS_SIZE;
        } else if (isTasmeePaidApp(packageName)) {
            FIX_DATA_COMPRESS_SIZE = SysConstants.OBB_TASMEE_PAID_LATEST_DATA_COMPRESS_SIZE;
        } else if (isMoallemApp(packageName)) {
            FIX_DATA_COMPRESS_SIZE = SysConstants.OBB_MOALLEM_LATEST_DATA_COMPRESS_SIZE;
        } else if (isMushafKuwaitApp(packageName)) {
            FIX_DATA_COMPRESS_SIZE = SysConstants.OBB_MUSHAF_KUWAIT_LATEST_DATA_COMPRESS_SIZE;
        }


        Log.e("@", "DATA_COMPRESS_SIZE: " + DATA_COMPRESS_SIZE + " === " + FIX_DATA_COMPRESS_SIZE);

        return (DATA_COMPRESS_SIZE == FIX_DATA_COMPRESS_SIZE) ? true : false;
    }

    /**
     * Places both times on today's date and returns the absolute gap in milliseconds, so the order
     * of the two pairs does not matter. The gap does not wrap past midnight: 23:00 and 01:00 give
     * 22 hours, or 79 200 000 ms, not 2 hours.
     */
    public static long getDiffTime(int h1, int m1, int h2, int m2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(System.currentTimeMillis());
        // Calendar.getInstance is lenient by default, so an hour of 24 or a minute of 60 rolls
        // over into the next day or hour instead of failing.
        calendar1.set(Calendar.HOUR_OF_DAY, h1);
        calendar1.set(Calendar.MINUTE, m1);
        calendar1.set(Calendar.SECOND, 0);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(System.currentTimeMillis());
        calendar2.set(Calendar.HOUR_OF_DAY, h2);
        calendar2.set(Calendar.MINUTE, m2);
        calendar2.set(Calendar.SECOND, 0);

        long time1 = calendar1.getTimeInMillis();
        long time2 = calendar2.getTimeInMillis();

        if (time1 > time2)

            return (time1 - time2);

        else

            return (time2 - time1);
    }

    /**
     * Measures from the given time up to now. toDays drops any fraction, so the result is true
     * only from four whole days on: 3 days 23 hours gives 3 and false, while exactly 4 days gives
     * true. A time in the future makes diff negative and gives false.
     */
    public static boolean isTimeMoreThanThreeDays(long timeMilliSecond) {

        Calendar todayCal = Calendar.getInstance();
        todayCal.setTimeInMillis(System.currentTimeMillis());

        Calendar timeCal = Calendar.getInstance();
        timeCal.setTimeInMillis(timeMilliSecond);

        long diff = todayCal.getTimeInMillis() - timeCal.getTimeInMillis();
        long diffTimeInDays = TimeUnit.MILLISECONDS.toDays(diff);
        if (diffTimeInDays > 3) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * Two-digit reciter codes in the same form that VERSE_MP3_URL produces with its '00' pattern,
     * so passing any entry there gives back the same text; '05' becomes 5 and then '05'. The list
     * jumps from '10' to '15'.
     */
    public static final String[] RECITERS_LIST = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "15"};

    /**
     * Public and non-final, so any class can change these counts at run time.
     */
    public static int DEFAULT_RATE_APP_ITERATION_COUNT = 3;
    public static int DEFAULT_SHARE_APP_ITERATION_COUNT = 4;

    /**
     * APP_SOME_PERMISSIONS is APP_FULL_PERMISSIONS without RECORD_AUDIO; both list the two storage
     * permissions in the same order.
     */
    public static final String[] APP_FULL_PERMISSIONS = {  Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE  };

    public static final String[] APP_SOME_PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE  };

    /**
     * Lists only fine location.
     */
    public static final String[] APP_GPS_PERMISSIONS = { Manifest.permission.ACCESS_FINE_LOCATION  };

    /**
     * Drawable ids in order, numbered from 1; the four tutorial arrays hold 5, 6, 10 and 9
     * entries.
     */
    public static final int[] TUTORIAL_MEMORIZE_MODE = {
            R.drawable.memorize_1,R.drawable.memorize_2,R.drawable.memorize_3,R.drawable.memorize_4,
            R.drawable.memorize_5
    };

    public static final int[] TUTORIAL_MUSHAF_MODE = {
            R.drawable.mushaf_1, R.drawable.mushaf_2, R.drawable.mushaf_3, R.drawable.mushaf_4,
            R.drawable.mushaf_5, R.drawable.mushaf_6
    };
    public static final int[] TUTORIAL_REITERATION_MODE = {
            R.drawable.reiteration_1, R.drawable.reiteration_2,R.drawable.reiteration_3,R.drawable.reiteration_4,
            R.drawable.reiteration_5,R.drawable.reiteration_6,R.drawable.reiteration_7,R.drawable.reiteration_8,
            R.drawable.reiteration_9, R.drawable.reiteration_10
    };

    public static final int[] TUTORIAL_RECITATION_MODE = {
            R.drawable.recitation_1, R.drawable.recitation_2, R.drawable.recitation_3,
            R.drawable.recitation_4, R.drawable.recitation_5, R.drawable.recitation_6, R.drawable.recitation_7,
            R.drawable.recitation_8,R.drawable.recitation_9
    };

    // Base Url
    public static final String EQRA_IP = "api.vendor.example";


    public static final int SEEKBAR_COUNT_INTERVAL = 100;
}
