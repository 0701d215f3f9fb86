/*
 * Loads Mushaf page data through the app's loaders and checks what the screens get from it. Before
 * each test, the Quran size is set to 750, the database directory is created, and page 1's JSON
 * from the stubs folder is stored with DataOffline, so page 1 is read from the device. Page 2 is
 * not stored and is fetched from a local QuranDataServer. Meaning, tafseer and similarity loading
 * are switched on per test through static SysConstants flags. Their loaders run before
 * setTmpTokens, whose tokens are then checked for the attached data.
 */
package com.android.eqra.fobeid.ui.image.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.android.eqra.fobeid.io.FileIO;
import com.android.eqra.fobeid.io.bean.SearchBean;
import com.android.eqra.fobeid.io.bean.SimilaritiesBean;
import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.db.SQLiteDB;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.io.tmp.TempDataBase;
import com.android.eqra.fobeid.server.QuranDataServer;
import com.android.eqra.fobeid.ui.image.processing.ImageProcessing;
import com.android.eqra.fobeid.ui.image.tokens.ColorizeTokens;
import com.android.eqra.fobeid.utility.SearchText;
import com.android.eqra.fobeid.utility.SysConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/** A Mushaf page as the mode screens load it: its words, their boxes and colours, meanings, tafseer, similarities and search. */
@RunWith(RobolectricTestRunner.class)
public class MushafPageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void unpackPageOne() throws Exception {
        // Page data as the expansion file leaves it in the app's data folder.
        String page = new String(Files.readAllBytes(Paths.get("stubs/s3/qurandata/750-books-unified/1.json")), StandardCharsets.UTF_8);
        // Set before the page is stored and read, since the stub belongs to the 750-size set.
        SysConstants.QURAN_SIZE = "750";
        new FileIO().mkdirs(context, SysConstants.APP_DB_DIR); // as LogoActivity's start prepares it
        new com.android.eqra.fobeid.webservice.DataOffline().setPageJSON(context, page, 1);
    }

    @After
    public void modesOff() {
        // The flags are static, so leaving one on would carry meaning, tafseer or similarity
        // loading into later tests.
        SysConstants.MEANING_LOAD = SysConstants.TAFSEER_LOAD = SysConstants.SIMILARITIES_LOAD = false;
    }

    private TokenBean word(ArrayList<TokenBean> tokens, String wordId) {
        for (TokenBean token : tokens) {
            // Tokens are matched on the exact word id string. An id not on the page fails the test
            // with that id as the message.
            if (token.getWordId().equals(wordId)) return token;
        }
        throw new AssertionError(wordId);
    }

    @Test
    public void wordsKeepTheirBoxesAndTakeTheResultColour() {
        ArrayList<TokenBean> tokens = new LoadingTokens().setTmpTokens(context, context.getAssets(), 1);
        TokenBean bismi = word(tokens, "1_1_1");
        assertEquals("بِسۡمِ", bismi.getContent());
        assertEquals(1, bismi.getTokenIndex());
        assertEquals(200, bismi.getTop());
        assertEquals(403, bismi.getLeft());

        // The token carries its own image data, and decoding it must give a bitmap of exactly the
        // token's width and height.
        Bitmap image = new ImageProcessing().toImage(bismi.getImageData());
        assertEquals(bismi.getWidth(), image.getWidth());
        assertEquals(bismi.getHeight(), image.getHeight());
        // After recolouring, pixel (5, 5) comes back as the fixed red 0xA40800 or the fixed green
        // 0x2F8351.
        assertEquals(Color.rgb(0xA4, 0x08, 0x00), new ColorizeTokens().bitmapRed(image).getPixel(5, 5));
        assertEquals(Color.rgb(0x2F, 0x83, 0x51), new ColorizeTokens().bitmapGreen(image).getPixel(5, 5));
    }

    @Test
    public void aPageMissingOnTheDeviceIsDownloadedAndKept() throws Exception {
        QuranDataServer bucket = new QuranDataServer();
        // The property points the download at the local bucket. The finally block clears it and
        // stops the server even when an assertion fails.
        System.setProperty("quran.data.url", bucket.url());
        try {
            ArrayList<TokenBean> tokens = new LoadingTokens().setTmpTokens(context, context.getAssets(), 2);
            assertEquals("الٓمٓ", word(tokens, "2_1_1").getContent());
            // A non-null page JSON for page 2 shows that the downloaded page was stored for later
            // loads.
            assertNotNull(new com.android.eqra.fobeid.webservice.DataOffline().getPageJSON(context, 2));
        } finally {
            System.clearProperty("quran.data.url");
            bucket.stop();
        }
    }

    @Test
    public void meaningAndTafseerAreAttachedToThePageWords() {
        SysConstants.MEANING_LOAD = SysConstants.TAFSEER_LOAD = true;
        new LoadingMeaning().loading(context, 1);
        new LoadingTafseer().loading(context, 1);
        ArrayList<TokenBean> tokens = new LoadingTokens().setTmpTokens(context, context.getAssets(), 1);

        assertNotNull(word(tokens, "1_2_1").getSemanticsBean().getContent());
        // Word 1_2_1 carries a meaning but no tafseer, while 1_2_0 carries the tafseer text, so
        // the two kinds of data attach to different tokens of the verse.
        assertNull(word(tokens, "1_2_1").getTafseerBean());
        assertTrue(word(tokens, "1_2_0").getTafseerBean().getContent().length() > 0);
    }

    @Test
    public void aSindhiReaderGetsTheArabicTafseer() {
        SysConstants.TAFSEER_LOAD = true;
        // With the stored locale set to sd, loading still fills TempDataBase's tafseer list
        // instead of leaving it empty.
        new SharedPreferencesIO(context).setLatestLocale("sd", "Sindhi");
        new LoadingTafseer().loading(context, 1);
        assertFalse(TempDataBase.getTafseerBeans().isEmpty());
    }

    @Test
    public void aPhraseOfPageOneLeadsToItsOtherPlaces() {
        SysConstants.SIMILARITIES_LOAD = true;
        new LoadingSimilarities().loading(context, 1);
        ArrayList<TokenBean> tokens = new LoadingTokens().setTmpTokens(context, context.getAssets(), 1);

        SimilaritiesBean similar = null;
        for (TokenBean token : tokens) {
            // The last token with similarity data wins; any one of them serves, since only its
            // tokens id is looked up.
            if (token.getSimilaritiesBean() != null) similar = token.getSimilaritiesBean();
        }
        assertNotNull(similar);
        ArrayList<SimilaritiesBean> places = new SQLiteDB().getSimilaritiesInfo(context, similar.getTokens_id());
        // More than one place comes back for the phrase, so the lookup lists the other places it
        // occurs.
        assertTrue(places.size() > 1);
    }

    @Test
    public void aWordTypedWithoutDiacriticsFindsItsVerse() {
        new LoadingQuranSearch().loading(context);
        // cleanup with false prepares the typed word for the database search. The single hit is
        // surah 2, verse 4, on page 2.
        ArrayList<SearchBean> found = new SQLiteDB().getSearchData(context, SearchText.cleanup("بالآخرة", false));
        assertEquals(1, found.size());
        assertEquals(2, found.get(0).getSurahIndex());
        assertEquals(4, found.get(0).getAyahIndex());
        assertEquals(2, found.get(0).getPageId());
    }
}
