package com.android.eqra.fobeid.server;

import org.json.JSONArray;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Part of the recognition servers' stand-ins: the words of a range of verses, read from the app's word timings
 * (src/main/assets/tokensDuration/01), with and without their marks.
 */
class VerseWords {
    final List<int[]> places = new ArrayList<>();   // {surah, ayah, token}
    final List<String> words = new ArrayList<>();
    final List<String> plain = new ArrayList<>();

    VerseWords(int surah, int ayahFrom, int ayahTo) throws Exception {
        for (int ayah = ayahFrom; ayah <= ayahTo; ayah++) {
            File file = new File(String.format(Locale.US, "src/main/assets/tokensDuration/01/10%03d%03d-01.json", surah, ayah));
            JSONArray tokens = new org.json.JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getJSONArray("Statment");
            for (int i = 0; i < tokens.length(); i++) {
                places.add(new int[]{surah, ayah, tokens.getJSONObject(i).getInt("TokenIndex")});
                String word = tokens.getJSONObject(i).getString("Word");
                words.add(word);
                plain.add(Normalizer.normalize(word, Normalizer.Form.NFD).replaceAll("\\p{M}", "").replace('\u0671', '\u0627'));
            }
        }
    }
}
