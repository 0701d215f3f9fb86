/*
 * Keeps the app's loaded data in static fields: pages, tokens, meanings, tafseer, similarities,
 * languages, audio timings, the user and more. Setters that take a JSONObject parse one named
 * array into bean lists, while setters that take a list store it as given and log its size when it
 * has entries. Token parsing links each token to meaning, tafseer and similarity entries by
 * scanning the lists already held, so those setters must run before setTokenBeans for every lookup
 * that its SysConstants flag turns on. For every JSON parser here, a null input stores an empty
 * list, while an absent or null key keeps the previous value in most of them. Getters return the
 * held list itself, not a copy.
 */
package com.android.eqra.fobeid.io.tmp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.eqra.fobeid.io.bean.JuzaaBean;
import com.android.eqra.fobeid.io.bean.LanguageBean;
import com.android.eqra.fobeid.io.bean.QuranBean;
import com.android.eqra.fobeid.io.bean.Reciter2Model;
import com.android.eqra.fobeid.io.bean.ReciterBean;
import com.android.eqra.fobeid.io.bean.SelectorBean;
import com.android.eqra.fobeid.io.bean.SemanticsBean;
import com.android.eqra.fobeid.io.bean.SimilaritiesBean;
import com.android.eqra.fobeid.io.bean.SubstantiveBean;
import com.android.eqra.fobeid.io.bean.TafseerBean;
import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.bean.TokenDuration;
import com.android.eqra.fobeid.io.bean.UserBean;
import com.android.eqra.fobeid.io.bean.VerseDuration;
import com.android.eqra.fobeid.utility.ReciterTranslate;
import com.android.eqra.fobeid.utility.SurahTranslate;
import com.android.eqra.fobeid.utility.SysConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TempDataBase {

    /**
     * Last list built by getReciterBenas, with the stored reciter marked as selected.
     */
    private static ArrayList<ReciterBean> reciterBeans;
    /**
     * One entry per surah, the first page entry seen for it, filled by setPages.
     */
    private static ArrayList<SelectorBean> selectorBeans;
    /**
     * Every page entry of the pages array in JSON order, filled by setFullPages.
     */
    private static ArrayList<SelectorBean> fullSelectorBeans;

    /**
     * Tokens of the loaded pages, each already linked to its meaning, tafseer or similarity where
     * the flags allowed.
     */
    private static ArrayList<TokenBean> tokenBeans;
    private static Bitmap background;

    private static ArrayList<SubstantiveBean> substantiveBeans;
    private static ArrayList<JuzaaBean> juzaaBeans;

    private static ArrayList<SemanticsBean> semanticsBeans;
    private static ArrayList<TafseerBean> tafseerBeans;
    private static ArrayList<SimilaritiesBean> similaritiesBeans;
    /**
     * Searched by token id in getSimilaritiesInfoBean, whereas similaritiesBeans is searched by
     * surah, ayah and token range.
     */
    private static ArrayList<SimilaritiesBean> similaritiesInfoBeans;

    private static ArrayList<LanguageBean> languageBeans;
    private static List<Reciter2Model> reciter2Model;

    /**
     * Verse audio durations from "MP3Durations"; the next field holds word timings from
     * "Statment".
     */
    private static ArrayList<VerseDuration> durationVerseBeans;
    private static ArrayList<TokenDuration> durationTokenBeans;

    private static UserBean userBean;

    private static ArrayList<QuranBean> quranBeans;

    private static ArrayList<Integer> missingPagesList;

    /**
     * Builds the reciter list from eleven fixed ids, names each through ReciterTranslate with the
     * given resources, and marks the one whose id equals the reciter id stored in
     * SharedPreferencesIO. The list is both stored in reciterBeans and returned, so each call
     * replaces the held list.
     */
    public static ArrayList<ReciterBean> getReciterBenas(Context context, Resources resources)
    {
        ArrayList<ReciterBean> reciterBeans = new ArrayList<>();
        // The order of this array is the order of the returned list.
        int[] ar = new int[]{1,2,3,4,5,6,7,8,9,10,15};

        for (int i = 0 ; i < ar.length; i++)
        {
            int id = ar[i];
            ReciterBean reciterBean = new ReciterBean();
            reciterBean.setId(id);
            String name;
            ReciterTranslate reciterTranslate=new ReciterTranslate();
            name = reciterTranslate.getReciterName(id,resources);
            reciterBean.setName(name);
            SharedPreferencesIO sharedPreferencesIO = new SharedPreferencesIO(context);

            int reciterId;
            // The stored value is turned into text and parsed back, so a value that is not a plain
            // number lands in the catch instead of being used.
            try {
                 reciterId = Integer.parseInt(sharedPreferencesIO.getReciterId() + "", 10);
            }catch (NumberFormatException ex){
                // An unparsable value counts as reciter 1. Example: a stored value that parses to
                // nothing gives reciterId 1, so the bean with id 1 is marked.
                reciterId = 1;
            }
            // At most one bean is marked, and none when the stored id is, for example, 12, which
            // is not in the array.
            if (reciterId == id)
            {
                reciterBean.setSelected(true);
            }
            reciterBeans.add(reciterBean);
        }


        TempDataBase.reciterBeans = reciterBeans;

        return reciterBeans;
    }

    public static List<Reciter2Model> getReciter2Models() {
        return reciter2Model;
    }

    public static void setReciter2Models(List<Reciter2Model> reciter2Model) {
        // The size is logged only for a non-empty list; null or empty is still stored.
        if (reciter2Model != null && reciter2Model.size() != 0)   Log.e("@RECITERS2_JSON", " : " + reciter2Model.size());
        TempDataBase.reciter2Model = reciter2Model;
    }

    public static ArrayList<SelectorBean> getFullSelectorBeans() {
        return fullSelectorBeans;
    }

    /**
     * Null until setPages has run; after that it holds a list, empty if parsing found nothing.
     */
    public static synchronized ArrayList<SelectorBean> getSelectorBeans() {
        return selectorBeans;
    }

    /**
     * The order of surahs follows the input order, and null or empty input stores an empty list,
     * not null.
     */
    private static void setSelectorBeans(ArrayList<SelectorBean> selectorBeans) {

        // keep only the first page entry of each surah
        Set<Integer> set = new HashSet<>();

        ArrayList<SelectorBean> returnSelectorBeans = new ArrayList<>();
        if (selectorBeans != null && !selectorBeans.isEmpty()) {
            for (SelectorBean selectorBean : selectorBeans) {
                // Set.add returns false for a surah index already seen. Example: entries with
                // surahIndex 1, 2, 2, 3 keep the first, second and fourth entries.
                if(set.add(selectorBean.getSurahIndex())){
                    returnSelectorBeans.add(selectorBean);
                }

            }
        }
        Log.e("@SELECTOR_JSON", " : " + returnSelectorBeans.size());
        TempDataBase.selectorBeans = returnSelectorBeans;
    }

    /**
     * Copies every entry into a new list, so later changes to the input list do not reach
     * fullSelectorBeans; null or empty input stores an empty list.
     */
    private static void setFullSelectorBeans(ArrayList<SelectorBean> fullpagesBeans) {

        ArrayList<SelectorBean> returnFullPagesBeans = new ArrayList<>();
        if (fullpagesBeans != null && !fullpagesBeans.isEmpty()) {
            for (SelectorBean fullpagesBean : fullpagesBeans) {
                    returnFullPagesBeans.add(fullpagesBean);
            }
        }
        Log.e("@FULL_SELECTOR_JSON", " : " + returnFullPagesBeans.size());
        TempDataBase.fullSelectorBeans = returnFullPagesBeans;
    }


    /**
     * Both page setters parse the same "pages" array through getPageBenas and differ only in
     * whether repeated surahs are dropped.
     */
    public static void setFullPages(JSONObject mainObject, Resources resources) throws JSONException {
        setFullSelectorBeans(getPageBenas(mainObject, resources));
    }

    public static void setPages(JSONObject mainObject, Resources resources) throws JSONException {
        setSelectorBeans(getPageBenas(mainObject, resources));
    }

    /**
     * Returns null both for a null object and for an absent or null "pages" key; the callers turn
     * that into an empty list. Any entry missing one of the read keys makes getInt or getString
     * throw JSONException, and nothing is stored.
     */
    private static ArrayList<SelectorBean> getPageBenas(JSONObject mainObject, Resources resources) throws JSONException {

        if (mainObject == null)
        {
            return null;
        }

        ArrayList<SelectorBean> selectorBeans = null;

        if(!mainObject.isNull("pages")) {
            JSONArray pageArray = mainObject.getJSONArray("pages");
            selectorBeans = new ArrayList<>();
            for (int i = 0 ; i<pageArray.length();i++) {
                SelectorBean selectorBean = new SelectorBean();
                JSONObject selectorObject = pageArray.getJSONObject(i);
                selectorBean.setSurahIndex(selectorObject.getInt("surahIndex"));
                selectorBean.setAyahFrom(selectorObject.getInt("ayahFrom"));
                selectorBean.setAyahTo(selectorObject.getInt("ayahTo"));
                selectorBean.setPagesId(selectorObject.getInt("pagesId"));
                SurahTranslate surahTranslate = new SurahTranslate();

                // The name kept is what SurahTranslate returns for the index and the JSON name,
                // not necessarily the raw "surah" string.
                selectorBean.setSurah(surahTranslate.getSurahName(selectorBean.getSurahIndex(), selectorObject.getString("surah"), resources));

                selectorBeans.add(selectorBean);
            }
        }
        return selectorBeans;
    }

    public static ArrayList<TokenBean> getTokenBeans() {
        return tokenBeans;
    }

    private static void setTokenBeans(ArrayList<TokenBean> tokenBeans) {
        TempDataBase.tokenBeans = tokenBeans;
    }

    /**
     * Parses the "tokens" array into TokenBean objects and attaches meaning, tafseer and
     * similarity data from the lists already held. A null object stores an empty list, while an
     * absent or null "tokens" key leaves the previous tokens in place. Each enabled lookup loops
     * over its list, so a lookup whose list was never set throws instead of returning null.
     */
    public static void setTokenBeans(JSONObject mainObject) throws JSONException {

        if (mainObject == null)
        {
            setTokenBeans(new ArrayList<TokenBean>());
            return;
        }

        if(!mainObject.isNull("tokens")) {
            JSONArray tokenArray = mainObject.getJSONArray("tokens");
            ArrayList<TokenBean> tokenBeans = new ArrayList<>();


            for (int i = 0 ; i< tokenArray.length();i++) {
                TokenBean tokenBean = new TokenBean();
                JSONObject tokenObject =  tokenArray.getJSONObject(i);
                tokenBean.setImageData(tokenObject.getString("imageData"));
                tokenBean.setWordId(tokenObject.getString("wordId"));
                tokenBean.setSurahIndex(tokenObject.getInt("surahId"));
                tokenBean.setAyahIndex(tokenObject.getInt("ayahIndex"));
                // "content" is optional; when it is absent or null, setContent is not called and
                // the bean keeps its initial content.
                if(!tokenObject.isNull("content"))
                {
                    tokenBean.setContent(tokenObject.getString("content"));
                }
                tokenBean.setHeight(tokenObject.getInt("height"));
                tokenBean.setWidth(tokenObject.getInt("width"));
                tokenBean.setTop(tokenObject.getInt("top"));
                tokenBean.setLeft(tokenObject.getInt("left"));

                // setWordId above took the token index from the id's last part: the ayah's number
                // mark, token 0, gets the tafseer, and the words get meanings and similarities.
                if (tokenBean.getTokenIndex() != 0 && SysConstants.MEANING_LOAD)
                {
                    // getSemanticsBean returns the first meaning whose token range covers this
                    // token, or null when none does.
                    tokenBean.setSemanticsBean(getSemanticsBean(tokenBean.getSurahIndex(), tokenBean.getAyahIndex(), tokenBean.getTokenIndex()));
                }

                if (tokenBean.getTokenIndex() == 0 && SysConstants.TAFSEER_LOAD)
                {
                    tokenBean.setTafseerBean(getTafseerbean(tokenBean.getSurahIndex(), tokenBean.getAyahIndex()));
                }

                if (tokenBean.getTokenIndex() != 0 && SysConstants.SIMILARITIES_LOAD)
                {
                    tokenBean.setSimilaritiesBean(getSimilaritiesBean(tokenBean.getSurahIndex(), tokenBean.getAyahIndex(), tokenBean.getTokenIndex()));
                }

                tokenBeans.add(tokenBean);
            }
            // The whole list replaces the held tokens only after every token has been parsed and
            // linked, so a JSONException midway leaves the old tokens.
            Log.e("TOKENS_JSON", "" + tokenBeans.size());
            setTokenBeans(tokenBeans);
        }
    }

    public static Bitmap getBackground() {
        return background;
    }

    public static void setBackground(Bitmap background) {
        TempDataBase.background = background;
    }

    public static ArrayList<SubstantiveBean> getSubstantiveBeans() {
        return substantiveBeans;
    }

    /**
     * Stored as given, null included; the size is logged only when the list has entries.
     */
    public static void setSubstantiveBeans(ArrayList<SubstantiveBean> substantiveBeans) {
        if (substantiveBeans != null && substantiveBeans.size() != 0)  Log.e("@SUBSTANTIVE_JSON", " : " + substantiveBeans.size());
        TempDataBase.substantiveBeans = substantiveBeans;
    }

    public static ArrayList<JuzaaBean> getJuzaaBeans() {
        return juzaaBeans;
    }

    public static void setJuzaaBeans(ArrayList<JuzaaBean> juzaaBeans) {
        if (juzaaBeans != null && juzaaBeans.size() != 0) Log.e("@JUZAA_JSON", " : " + juzaaBeans.size());
        TempDataBase.juzaaBeans = juzaaBeans;
    }

    /**
     * Linear scan that returns the first meaning whose surah and ayah match and whose inclusive
     * token range holds the token. Example: an entry with tokenFromIndex 3 and tokenToIndex 5
     * matches tokens 3, 4 and 5 of that ayah, while token 6 gets null. Token 0 or below returns
     * null before the list is touched.
     */
    private static SemanticsBean getSemanticsBean(int surahIndex, int ayahIndex, int tokenIndex)
    {
        if (tokenIndex <= 0)
            return null;

        for (SemanticsBean semanticBean : semanticsBeans) {
            if (surahIndex == semanticBean.getSurahIndex() && ayahIndex == semanticBean.getAyahIndex() && semanticBean.getTokenFromIndex() <= tokenIndex && semanticBean.getTokenToIndex() >= tokenIndex )
            {
                return semanticBean;
            }
        }

        return null;
    }

    /**
     * Same first-match rule as getSemanticsBean, with TOKEN_START_INDEX and TOKEN_END_INDEX as an
     * inclusive range; when records overlap, the one earlier in similaritiesBeans wins.
     */
    private static SimilaritiesBean getSimilaritiesBean(int surahIndex, int ayahIndex, int tokenIndex)
    {

        if (tokenIndex <= 0)
            return null;

        for (SimilaritiesBean similaritiesBean : similaritiesBeans) {


            if (surahIndex == similaritiesBean.getSURAH_INDEX() && ayahIndex == similaritiesBean.getAYAH_INDEX() && similaritiesBean.getTOKEN_START_INDEX() <= tokenIndex && similaritiesBean.getTOKEN_END_INDEX() >= tokenIndex)
            {
                return similaritiesBean;
            }
        }
        return null;
    }

    public static ArrayList<SemanticsBean> getSemanticsBeans() {
        return semanticsBeans;
    }

    /**
     * Returns the first tafseer for the surah and ayah, or null. There is no token check because
     * setTokenBeans calls it only for token 0.
     */
    private static TafseerBean getTafseerbean(int surahIndex, int ayahIndex)
    {
        for (TafseerBean tafseerBean : tafseerBeans) {
            if (surahIndex == tafseerBean.getSurahIndex() && ayahIndex == tafseerBean.getAyahIndex())
            {
                return tafseerBean;
            }
        }
        return null;
    }

    public static ArrayList<TafseerBean> getTafseerBeans() {
        return tafseerBeans;
    }

    /**
     * Collects every similarity record of one ayah in list order, whatever its token range;
     * returns an empty list, not null, when none match.
     */
    private static ArrayList<SimilaritiesBean> getSimilaritiesBean(int surahIndex, int ayahIndex)
    {
        ArrayList<SimilaritiesBean> temporarySimilaritiesBeans = new ArrayList<>();
        for (SimilaritiesBean similaritiesBean : similaritiesBeans) {
            if (surahIndex == similaritiesBean.getSURAH_INDEX() && ayahIndex == similaritiesBean.getAYAH_INDEX())
            {
                temporarySimilaritiesBeans.add(similaritiesBean);
            }
        }
        return temporarySimilaritiesBeans;
    }

    public static ArrayList<SimilaritiesBean> getSimilaritiesBeans() {
        return similaritiesBeans;
    }

    /**
     * Collects every record whose tokens_id equals the given id, in list order, and returns an
     * empty list when none match. setSimilaritiesInfoBeans must have stored a non-null list first.
     */
    private static ArrayList<SimilaritiesBean> getSimilaritiesInfoBean(int tokenId)
    {
        ArrayList<SimilaritiesBean> temporarySimilaritiesInfoBeans = new ArrayList<>();
        for (SimilaritiesBean similaritiesInfoBean : similaritiesInfoBeans) {
            if (tokenId == similaritiesInfoBean.getTokens_id())
            {
                temporarySimilaritiesInfoBeans.add(similaritiesInfoBean);
            }
        }
        return temporarySimilaritiesInfoBeans;
    }

    public static ArrayList<SimilaritiesBean> getSimilaritiesInfoBeans() {
        return similaritiesInfoBeans;
    }

    public static ArrayList<LanguageBean> getLanguageBeans() {
        return languageBeans;
    }

    public static void setSemanticsBeans(ArrayList<SemanticsBean> semanticsBeans) {
        if (semanticsBeans != null && semanticsBeans.size() != 0)  Log.e("@MEANING_JSON", " : " + semanticsBeans.size());
        TempDataBase.semanticsBeans = semanticsBeans;
    }

    /**
     * Parses the "Meaninig" array, so the key must match that exact spelling. Each entry needs all
     * six keys, and the tokenFromIndex to tokenToIndex range is what getSemanticsBean matches
     * against. A null object stores an empty list, while an absent key keeps the previous list.
     */
    public static void setSemanticsBeans(JSONObject mainObject) throws JSONException {

        if (mainObject == null)
        {
            ArrayList<SemanticsBean> semanticsBeans = new ArrayList<>();
            setSemanticsBeans(semanticsBeans);
            return;
        }

        if(!mainObject.isNull("Meaninig")) {

            JSONArray varsArray = mainObject.getJSONArray("Meaninig");

            ArrayList<SemanticsBean> semanticsBeans = new ArrayList<>();
            for (int i = 0 ; i<varsArray.length();i++) {
                SemanticsBean semanticsBean = new SemanticsBean();
                JSONObject obj =  varsArray.getJSONObject(i);
                semanticsBean.setTokens(obj.getString("tokens"));
                semanticsBean.setContent(obj.getString("content"));
                semanticsBean.setSurahIndex(obj.getInt("surahIndex"));
                semanticsBean.setAyahIndex(obj.getInt("ayahIndex"));
                semanticsBean.setTokenFromIndex(obj.getInt("tokenFromIndex"));
                semanticsBean.setTokenToIndex(obj.getInt("tokenToIndex"));
                semanticsBeans.add(semanticsBean);
            }
            setSemanticsBeans(semanticsBeans);
        }
    }

    /**
     * Unlike the other parsers, an absent or null "Tafseer" key still stores an empty list,
     * because the list is created first and stored after the if. A later setTokenBeans then finds
     * no tafseer instead of the old entries.
     */
    public static void setTafseerBeans(JSONObject mainObject) throws JSONException {
        ArrayList<TafseerBean> tafseerBeans = new ArrayList<>();
        if (mainObject == null)
        {
            setTafseerBeans(new ArrayList<TafseerBean>());
            return;
        }


        if(!mainObject.isNull("Tafseer")) {
            JSONArray varsArray = mainObject.getJSONArray("Tafseer");


            for (int i = 0 ; i<varsArray.length();i++) {
                TafseerBean tafseerBean = new TafseerBean();
                JSONObject obj =  varsArray.getJSONObject(i);
                tafseerBean.setContent(obj.getString("content"));
                tafseerBean.setSurahIndex(obj.getInt("surahIndex"));
                tafseerBean.setAyahIndex(obj.getInt("ayahIndex"));
                tafseerBeans.add(tafseerBean);
            }
        }
        setTafseerBeans(tafseerBeans);
    }

    public static void setTafseerBeans(ArrayList<TafseerBean> tafseerBeans) {
        if (tafseerBeans != null && tafseerBeans.size() != 0) Log.e("@TAFSEER_JSON", " : " + tafseerBeans.size());
        TempDataBase.tafseerBeans = tafseerBeans;
    }

    public static void setSimilaritiesBeans(ArrayList<SimilaritiesBean> similaritiesBeans) {
        if (similaritiesBeans != null && similaritiesBeans.size() != 0)Log.e("@SIMILARITIES_JSON", " : " + similaritiesBeans.size());
        TempDataBase.similaritiesBeans = similaritiesBeans;
    }

    public static void setSimilaritiesInfoBeans(ArrayList<SimilaritiesBean> similaritiesInfoBeans) {
        if (similaritiesInfoBeans != null && similaritiesInfoBeans.size() != 0) Log.e("@SIMILARITIES_INFO_JSON", " : " + similaritiesInfoBeans.size());
        TempDataBase.similaritiesInfoBeans = similaritiesInfoBeans;
    }

    /**
     * Parses "Languages" entries into LanguageBean objects. A null object stores an empty list,
     * while an absent key leaves the previous list. The list setter is private, so language data
     * comes in only through this parser.
     */
    public static void setLanguageBeans(JSONObject mainObject) throws JSONException {
        if (mainObject == null)
        {
            ArrayList<LanguageBean> languageBeans = new ArrayList<>();
            setLanguageBeans(languageBeans);
            return;
        }


        if(!mainObject.isNull("Languages")) {
            JSONArray varsArray = mainObject.getJSONArray("Languages");

            ArrayList<LanguageBean> languageBeans = new ArrayList<>();
            for (int i = 0 ; i<varsArray.length();i++) {
                LanguageBean languageBean = new LanguageBean();
                JSONObject obj =  varsArray.getJSONObject(i);
                languageBean.setLanguage(obj.getString("language"));
                languageBean.setLocale(obj.getString("locale"));
                languageBean.setDefaultLng(obj.getString("defaultLng"));
                languageBean.setId(obj.getInt("id"));
                languageBeans.add(languageBean);
            }
            setLanguageBeans(languageBeans);
        }
    }

    private static void setLanguageBeans(ArrayList<LanguageBean> languageBeans) {
        if (languageBeans != null && languageBeans.size() != 0) Log.e("@LANGUAGE_JSON", " : " + languageBeans.size());
        TempDataBase.languageBeans = languageBeans;
    }

    public static ArrayList<VerseDuration> getDurationVerseBeans() {
        return durationVerseBeans;
    }

    /**
     * Parses "MP3Durations" into verse durations that carry reciter id and url, reading durationS
     * as an int. A null object stores an empty list, while an absent key keeps the previous list.
     */
    public static void setDurationVerseBeans(JSONObject mainObject) throws JSONException {
        if (mainObject == null)
        {
            ArrayList<VerseDuration> durationBeans = new ArrayList<>();
            setDurationVerseBeans(durationBeans);
            return;
        }


        if(!mainObject.isNull("MP3Durations")) {
            JSONArray varsArray = mainObject.getJSONArray("MP3Durations");

            ArrayList<VerseDuration> durationBeans = new ArrayList<>();
            for (int i = 0 ; i<varsArray.length();i++) {
                VerseDuration durationBean = new VerseDuration();
                JSONObject obj =  varsArray.getJSONObject(i);
                durationBean.setSurahIndex(obj.getInt("surahIndex"));
                durationBean.setAyahIndex(obj.getInt("ayahIndex"));
                durationBean.setDurationS(obj.getInt("durationS"));
                durationBean.setReciterId(obj.getInt("reciterId"));
                durationBean.setUrl(obj.getString("url"));
                durationBeans.add(durationBean);
            }
            setDurationVerseBeans(durationBeans);
        }
    }

    public static void setDurationVerseBeans(ArrayList<VerseDuration> durationVerseBeans) {
        if (durationVerseBeans != null && durationVerseBeans.size() > 0)  Log.e("@", "@MP3_DURATIONS_VERSE_JSON : " + durationVerseBeans.size());
        TempDataBase.durationVerseBeans = durationVerseBeans;
    }

    public static ArrayList<TokenDuration> getDurationTokenBeans() {
        return durationTokenBeans;
    }

    /**
     * Parses "Statment" word timings, mapping ChapterIndex to surah, VerseIndex to ayah, and
     * reading TokenIndex, StartTime, EndTime and Word. A null object stores an empty list, while
     * an absent key keeps the previous list.
     */
    public static void setDurationTokenBeans(JSONObject mainObject) throws JSONException {
        if (mainObject == null )
        {
            ArrayList<TokenDuration> durationBeans = new ArrayList<>();
            setDurationTokenBeans(durationBeans);
            return;
        }


        if(!mainObject.isNull("Statment")) {
            JSONArray varsArray = mainObject.getJSONArray("Statment");

            ArrayList<TokenDuration> durationBeans = new ArrayList<>();
            for (int i = 0 ; i<varsArray.length();i++) {
                TokenDuration durationBean = new TokenDuration();
                JSONObject obj =  varsArray.getJSONObject(i);
                durationBean.setSurahIndex(obj.getInt("ChapterIndex"));
                durationBean.setAyahIndex(obj.getInt("VerseIndex"));
                durationBean.setTokenIndex(obj.getInt("TokenIndex"));
                durationBean.setStartTime(obj.getInt("StartTime"));
                durationBean.setEndTime(obj.getInt("EndTime"));
                durationBean.setWord(obj.getString("Word"));
                durationBeans.add(durationBean);
            }
            setDurationTokenBeans(durationBeans);
        }
    }

    public static void setDurationTokenBeans(ArrayList<TokenDuration> durationTokenBeans) {
        if (durationTokenBeans != null && durationTokenBeans.size() > 0)  Log.e("@", "@MP3_DURATIONS_TOKENS_JSON : " + durationTokenBeans.size());
        TempDataBase.durationTokenBeans = durationTokenBeans;
    }

    public static ArrayList<QuranBean> getQuranBeans() {
        return quranBeans;
    }

    public static void setQuranBeans(ArrayList<QuranBean> quranBeans) {
        if (quranBeans != null && quranBeans.size() != 0) Log.e("@QURAN_JSON", " : " + quranBeans.size());
        TempDataBase.quranBeans = quranBeans;
    }

    public static UserBean getUserBean() {
        return userBean;
    }

    /**
     * This overload never stores null: a null argument becomes a new UserBean, so getUserBean
     * returns an object after any call to it.
     */
    public static void setUserBean(UserBean userBean) {
        if (userBean == null)
        {
            TempDataBase.userBean = new UserBean();
            return;
        }
        TempDataBase.userBean = userBean;
    }

    /**
     * Parses a JSON body as the user. A null body stores a new UserBean, and a body without a
     * non-null "email" leaves the current user unchanged. Text that is not a JSON object makes the
     * JSONObject constructor throw JSONException. When "email" is present, "userKey" and
     * "createdAt" must be present too, or getString throws and the user is not replaced.
     */
    public static void setUserBean(String body) throws JSONException {
        if (body == null)
        {
            userBean = new UserBean();
            return;
        }
        JSONObject mainObject = new JSONObject(body);

        if(!mainObject.isNull("email")) {

            Log.e("@", "setUserBean");


            UserBean userBean = new UserBean();


            userBean.setEmail(mainObject.getString("email"));

            userBean.setUserKey(mainObject.getString("userKey"));

            userBean.setCreatedAt(mainObject.getString("createdAt"));

            setUserBean(userBean);
        }
    }


    public static ArrayList<Integer> getMissingPagesList() {
        return missingPagesList;
    }

    /**
     * Stored as given, null included, with no logging.
     */
    public static void setMissingPagesList(ArrayList<Integer> missingPagesList) {
        TempDataBase.missingPagesList = missingPagesList;
    }
}
