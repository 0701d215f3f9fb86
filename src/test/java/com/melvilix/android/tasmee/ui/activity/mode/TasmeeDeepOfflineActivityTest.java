package com.melvilix.android.tasmee.ui.activity.mode;

import static com.melvilix.android.tasmee.ui.activity.mode.TasmeeScreens.waitFor;
import static com.melvilix.android.tasmee.ui.activity.mode.TasmeeScreens.word;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.eqra.fobeid.io.IO_Environment;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.recognition.deep.offline.DownloadModels;
import com.android.eqra.fobeid.server.DeepModelsServer;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.tasmee.R;
import com.melvilix.android.tasmee.ui.activity.mode.deep.TasmeeDeepOfflineActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The offline recitation check: DeepSpeech on the device (its stand-in, which hears nothing), with the models downloaded from their server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TasmeeDeepOfflineActivityTest {

    private DeepModelsServer models;

    @Before
    public void start() throws Exception {
        TasmeeScreens.grantAll();
        models = new DeepModelsServer();
        System.setProperty("deep.models.url", models.url());
    }

    @After
    public void stop() {
        System.clearProperty("deep.models.url");
        ShadowAudioRecord.clearSource();
        models.stop();
    }

    @Test
    public void alFatihaIsCheckedOnTheDeviceAndEachSaidStretchIsDecodedAndKept() {
        ShadowAudioRecord.setSource(new TasmeeScreens.Recital(1));
        TasmeeDeepOfflineActivity screen = TasmeeScreens.open(TasmeeDeepOfflineActivity.class);
        screen.findViewById(R.id.micBtnTasmeeNavigationBarInclude).performClick();
        waitFor("the verses hidden", () -> word(screen, "1_1_1").getAlpha() == 0f);

        assertEquals(45000001, new File(IO_Environment.getAppDirectory(screen) + DownloadModels.TFLITE_SD).length()); // downloaded
        File audios = new File(IO_Environment.getAppDirectory(screen) + DownloadModels.DEEP_AUDIOS_DIR);
        waitFor("the said word kept", () -> audios.list() != null && audios.list().length == 1 && audios.list()[0].endsWith(".wav"));
        assertEquals(0f, word(screen, "1_1_1").getAlpha(), 0f); // the stand-in recognizes nothing
        assertEquals(View.VISIBLE, screen.findViewById(R.id.stopBtnTasmeeNavigationBarInclude).getVisibility());
        screen.findViewById(R.id.stopBtnTasmeeNavigationBarInclude).performClick(); // the microphone free for the next test
        TasmeeScreens.idle();
    }

    @Test
    public void alBaqarahAsksForTheFullVersionFirst() {
        SharedPreferencesIO progress = new SharedPreferencesIO(TasmeeScreens.app()); // where the reader left this mode
        progress.setPageIndex(2, SysConstants.ACTIVITY_TASMEE_POCKET_OFFLINE_MODE_ID);
        progress.setSurahIndex(2, SysConstants.ACTIVITY_TASMEE_POCKET_OFFLINE_MODE_ID);
        TasmeeDeepOfflineActivity screen = TasmeeScreens.open(TasmeeDeepOfflineActivity.class, "2_5_0");
        screen.findViewById(R.id.micBtnTasmeeNavigationBarInclude).performClick();
        TasmeeScreens.idle();

        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.get_full_version), ((TextView) ask.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(0.99f, word(screen, "2_1_1").getAlpha(), 0.001f);
        assertNull(new File(IO_Environment.getAppDirectory(screen) + DownloadModels.DEEP_AUDIOS_DIR).list());
    }
}
