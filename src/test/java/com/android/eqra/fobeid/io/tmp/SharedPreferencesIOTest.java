/*
 * Writes and reads SharedPreferencesIO on the Robolectric application, checking the defaults,
 * values kept per mode id, locale normalisation and when a user is stored.
 */
package com.android.eqra.fobeid.io.tmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.android.eqra.fobeid.io.bean.UserBean;
import com.android.eqra.fobeid.utility.SysConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stored settings that the screens read back, and their defaults. */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesIOTest {
    private final SharedPreferencesIO prefs = new SharedPreferencesIO(RuntimeEnvironment.getApplication());

    @Test
    public void defaultsBeforeAnythingIsStored() {
        // Nothing stored yet: isLatestLocale is false while getLatestLocale still answers "ar".
        assertFalse(prefs.isLatestLocale());
        assertEquals("ar", prefs.getLatestLocale());
        assertEquals("ar.minshawi", prefs.getReciterIdentifier());
        assertEquals("01", prefs.getReciterId());
        assertEquals(1, prefs.getPageIndex(SysConstants.ACTIVITY_MUSHAF_MODE_ID));
        assertEquals(0, prefs.getBookmarkPageIndex(SysConstants.ACTIVITY_MUSHAF_MODE_ID));
        assertEquals(10, prefs.getSingleVerseRepetitionMemorize());
        assertEquals(5, prefs.getMultipleVerseRepetitionMemorize());
        assertTrue(prefs.isPageFlip());
        assertFalse(prefs.isTutorialMode(SysConstants.ACTIVITY_REITERATION_MODE_ID));
    }

    @Test
    public void eachModeKeepsItsOwnPlace() {
        // Page and bookmark indexes are keyed by mode: 300 for mushaf leaves memorize at its
        // default 1.
        prefs.setPageIndex(300, SysConstants.ACTIVITY_MUSHAF_MODE_ID);
        prefs.setBookmarkPageIndex(42, SysConstants.ACTIVITY_MEMORIZE_MODE_ID);
        prefs.setTutorialMode(true, SysConstants.ACTIVITY_REITERATION_MODE_ID);
        assertEquals(300, prefs.getPageIndex(SysConstants.ACTIVITY_MUSHAF_MODE_ID));
        assertEquals(1, prefs.getPageIndex(SysConstants.ACTIVITY_MEMORIZE_MODE_ID));
        assertEquals(42, prefs.getBookmarkPageIndex(SysConstants.ACTIVITY_MEMORIZE_MODE_ID));
        assertTrue(prefs.isTutorialMode(SysConstants.ACTIVITY_REITERATION_MODE_ID));
        assertFalse(prefs.isTutorialMode(SysConstants.ACTIVITY_RECITATION_MODE_ID));
    }

    @Test
    public void theLocaleIsNormalisedAndStoredWithItsLanguage() {
        // " KU" is trimmed and lower-cased to "ku", the language name is kept as given, and the
        // next call replaces both.
        prefs.setLatestLocale(" KU", "Kurdish");
        assertEquals("ku", prefs.getLatestLocale());
        assertEquals("Kurdish", prefs.getLocaleLanguage());
        prefs.setLatestLocale("en", "English");
        assertEquals("en", prefs.getLatestLocale());
        assertEquals("English", prefs.getLocaleLanguage());
    }

    @Test
    public void aUserIsStoredOnlyWithAnEmailAndDeletedAtStart() {
        UserBean user = new UserBean();
        user.setUsername("reader");
        // A user without an e-mail is not stored, so the username reads back null.
        prefs.setUserInfo(user);
        assertNull(prefs.getUserInfo().getUsername());

        user.setEmail("reader@example.org");
        user.setInviteCount(3);
        // Once the e-mail is set, the whole user is stored, username and invite count 3 included.
        prefs.setUserInfo(user);
        assertEquals("reader", prefs.getUserInfo().getUsername());
        assertEquals(3, prefs.getUserInfo().getInviteCount());

        // After deletion the e-mail reads null and the invite count falls back to 0.
        prefs.deleteUserInfo();
        assertNull(prefs.getUserInfo().getEmail());
        assertEquals(0, prefs.getUserInfo().getInviteCount());
    }
}
