/*
 * Checks SysConstants' address builders and analytics lookup: two URL builders pad numbers into
 * fixed-width fields, the cloud lookup asks a server named by a system property, and
 * getAppAnalytics picks a tracking id from the running application.
 */
package com.android.eqra.fobeid.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.android.eqra.fobeid.server.QuranAudioServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The audio addresses the players fetch verses and words from, and the app's analytics id. */
@RunWith(RobolectricTestRunner.class)
public class SysConstantsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private QuranAudioServer server;

    @After
    public void stopServer() {
        // Clearing the property and stopping the server after each test returns the next test to
        // the default address.
        System.clearProperty("alquran.cloud.url");
        if (server != null) server.stop();
    }

    @Test
    public void verseAndWordAddressesArePadded() {
        // Reciter "1" is padded to 01 in both the folder and the file suffix.
        assertEquals("http://s3.amazonaws.com/hafiz/audio/mp3/01/10002255-01.mp3", SysConstants.VERSE_MP3_URL(2, 255, "1"));
        assertEquals("http://s3.amazonaws.com/hafiz/audio/tokens/mp3/001001003.mp3", SysConstants.TOKEN_MP3_URL(1, 1, 3));
        // The one-string form is left-padded to nine digits, so "1001003" names the same file as
        // sura 1, verse 1, word 3.
        assertEquals(SysConstants.TOKEN_MP3_URL(1, 1, 3), SysConstants.TOKEN_MP3_URL("1001003"));
    }

    @Test
    public void anEditionTheCloudServiceDoesNotKnowGivesNoAddress() throws Exception {
        server = new QuranAudioServer();
        System.setProperty("alquran.cloud.url", server.url());
        // An edition the local QuranAudioServer does not list yields null instead of an address.
        assertNull(SysConstants.VERSE_QURAN_CLOUD_MP3_URL(context, 2, 1, "ar.unknown"));
    }

    @Test
    public void theFreeAppReportsUnderItsOwnTrackingId() {
        assertEquals(SysConstants.GA_TRACKING_ID_TASMEE_FREE, SysConstants.getAppAnalytics(context));
    }
}
