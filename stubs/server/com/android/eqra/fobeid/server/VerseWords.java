package com.android.eqra.fobeid.server;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Part of the recognition servers' stand-ins: the words of a range of verses, read from the app's word timings
 * (src/main/assets/tokensDuration/01) with their marks, and without them as the app's own text spells them
 * (src/main/res/raw/quran.db).
 */
class VerseWords {
    final List<int[]> places = new ArrayList<>();   // {surah, ayah, token}
    final List<String> words = new ArrayList<>();
    final List<String> plain = new ArrayList<>();

    VerseWords(int surah, int ayahFrom, int ayahTo) throws Exception {
        SQLiteDatabase text = SQLiteDatabase.openDatabase("src/main/res/raw/quran.db", null, SQLiteDatabase.OPEN_READONLY);
        for (int ayah = ayahFrom; ayah <= ayahTo; ayah++) {
            File file = new File(String.format(Locale.US, "src/main/assets/tokensDuration/01/10%03d%03d-01.json", surah, ayah));
            JSONArray tokens = new org.json.JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getJSONArray("Statment");
            for (int i = 0; i < tokens.length(); i++) {
                places.add(new int[]{surah, ayah, tokens.getJSONObject(i).getInt("TokenIndex")});
                String word = tokens.getJSONObject(i).getString("Word");
                words.add(word);
            }
            try (Cursor verse = text.rawQuery("SELECT verseRemoveDiacritics FROM quran WHERE surahIndex = ? AND ayahIndex = ?",
                    new String[]{String.valueOf(surah), String.valueOf(ayah)})) {
                verse.moveToFirst();
                plain.addAll(Arrays.asList(verse.getString(0).split(" ")));
            }
        }
        text.close();
    }
}
