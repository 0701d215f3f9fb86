/*
 * Builds the shared static tables in TempDataBase from the app's shipped resources and assets and
 * checks their extent. UpdateTmps builds the pages, surah selectors, full selector list and juz
 * ranges; getJSONLanguages builds the language list. The lists are zero-based, so surah 2 sits at
 * index 1 and the last juz at index 29.
 */
package com.android.eqra.fobeid.ui.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.eqra.fobeid.io.bean.JuzaaBean;
import com.android.eqra.fobeid.io.bean.LanguageBean;
import com.android.eqra.fobeid.io.bean.SelectorBean;
import com.android.eqra.fobeid.io.tmp.PrepareTempDataBase;
import com.android.eqra.fobeid.io.tmp.TempDataBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The page, surah and juz tables every screen's index reads, and the language list, from the shipped assets. */
@RunWith(RobolectricTestRunner.class)
public class LocaleUITest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pagesSurahsAndJuzCoverTheWholeMushaf() throws Exception {
        // setPages is given null first, clearing any pages an earlier test left in the static
        // TempDataBase before UpdateTmps fills the tables.
        TempDataBase.setPages(null, context.getResources());
        new LocaleUI(context).UpdateTmps(context, context.getResources());

        ArrayList<SelectorBean> surahs = TempDataBase.getSelectorBeans();
        assertEquals(114, surahs.size());
        assertEquals(2, surahs.get(1).getPagesId());
        assertEquals("Al-Baqarah", surahs.get(1).getSurah());
        assertEquals(604, surahs.get(113).getPagesId());
        assertEquals(604, TempDataBase.getFullSelectorBeans().get(TempDataBase.getFullSelectorBeans().size() - 1).getPagesId());

        ArrayList<JuzaaBean> juz = TempDataBase.getJuzaaBeans();
        assertEquals(30, juz.size());
        assertEquals(1, juz.get(0).getStartIndex());
        // Juz 1 spans pages 1 to 21 and juz 2 starts at 22, so consecutive ranges leave no gap.
        // The last juz ends on 604, the same last page the surah lists give.
        assertEquals(21, juz.get(0).getEndIndex());
        assertEquals(22, juz.get(1).getStartIndex());
        assertEquals(582, juz.get(29).getStartIndex());
        assertEquals(604, juz.get(29).getEndIndex());
    }

    @Test
    public void languagesComeFromTheAssetList() throws Exception {
        TempDataBase.setLanguageBeans(new PrepareTempDataBase().getJSONLanguages(context));
        ArrayList<LanguageBean> languages = TempDataBase.getLanguageBeans();
        // Arabic comes first in the asset list, and the en entry's default name is English.
        assertEquals("ar", languages.get(0).getLocale());
        assertTrue(languages.stream().anyMatch(l -> l.getLocale().equals("en") && l.getDefaultLng().equals("English")));
    }
}
