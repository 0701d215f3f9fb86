/*
 * Checks two routes from recognized speech to words. The first is the offline dictionary, which
 * maps a space-separated pronunciation string to one set of candidate words per pronunciation it
 * knows. The second is Google speech recognition, whose results are injected through Robolectric's
 * ShadowSpeechRecognizer and must reach the app's listener unchanged.
 */
package com.android.eqra.fobeid.recognition;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import com.android.eqra.fobeid.recognition.deep.util.SQLiteDictionary;
import com.android.eqra.fobeid.recognition.goolge.GoogleSpeechRecognition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** Recognized speech turned into the Quran's words: the offline recognizer's pronunciations, and Google's sentences. */
@RunWith(RobolectricTestRunner.class)
public class SpeechToWordsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pronunciationsBecomeTheirWordsAndUnknownOnesAreDropped() {
        // The dictionary is prepared with loading and then opne, in that order, before any lookup.
        SQLiteDictionary.loading(context);
        SQLiteDictionary.opne(context);
        List<Set<String>> words = SQLiteDictionary.replacePronounceToToken_V2(context, "bismi xyz allahi");
        // The unknown middle pronunciation leaves no entry, so three inputs give two sets, each
        // holding a single word here.
        assertEquals(List.of(Set.of("بسم"), Set.of("الله")), words);
    }

    @Test
    public void googleResultsReachTheListener() {
        List<List<String>> heard = new ArrayList<>();
        GoogleSpeechRecognition google = new GoogleSpeechRecognition(new GoogleSpeechRecognition.GoogleSpeechRecognitionListener() {
            public void onStartGoogleRecognizer() { }
            public void onRmsChanged(float rms) { }
            public void onResultsGoogleRecognizer(ArrayList<String> sentences) { heard.add(sentences); }
            public void onStopGoogleRecognizer() { }
            public void onErrorGoogleRecognizer(String error) { }
        });
        google.createSpeechRecognizer(context);
        google.startRecognizer();
        // Idling the main looper lets any work startRecognizer queued there run before the latest
        // shadow recognizer is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList("بسم الله")));
        // The bundle goes to the recognition listener the app registered, and its list must arrive
        // at onResultsGoogleRecognizer as given.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        assertEquals(List.of(List.of("بسم الله")), heard);
    }
}
