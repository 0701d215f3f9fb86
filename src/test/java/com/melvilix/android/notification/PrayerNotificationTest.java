package com.melvilix.android.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.android.eqra.fobeid.praytime.util.SharedPreferencesIO_PrayerTime;
import com.melvilix.android.notification.receiver._OnShowNotifTimeReceiver;
import com.melvilix.android.notification.service._AthanPlayerService;
import com.melvilix.android.notification.util.SharedPreferencesIO_NOTIF;
import com.melvilix.android.notification.util._AlarmNotifTimeUtils;
import com.melvilix.android.tasmee.LogoActivity;
import com.melvilix.android.tasmee.R;
import com.melvilix.android.tasmee.Wait;
import com.melvilix.android.tasmee.ui.activity.mode.MushafActivity;
import com.melvilix.android.tasmee.ui.activity.mode.PrayerTimeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.List;

/** What an alarm shows when it goes off: the prayer notification with the athan, and the reminders. */
@RunWith(RobolectricTestRunner.class)
public class PrayerNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager shown = shadowOf(app.getSystemService(NotificationManager.class));

    /** The alarm set for a request code, moved to the given minutes from now. */
    private Intent alarm(int code, int minutesFromNow) {
        new _AlarmNotifTimeUtils().settingShowNotifTime(app);
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutesFromNow);
        return new Intent(Alarms.set(app).get(code))
                .putExtra("cHour", at.get(Calendar.HOUR_OF_DAY)).putExtra("cMinute", at.get(Calendar.MINUTE));
    }

    private void deliver(Intent alarm) {
        new _OnShowNotifTimeReceiver().onReceive(app, alarm);
    }

    private static Intent opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void aDuePrayerAlarmShowsItsNotificationStartsTheAthanAndOffersToStopIt() {
        new SharedPreferencesIO_PrayerTime(app).setPrayerTimeModelInfo(Alarms.mecca());
        new SharedPreferencesIO_PrayerTime(app).setActivateAthanAlert(true);
        Intent dhuhr = alarm(702, 0);
        deliver(dhuhr);

        List<Notification> all = shown.getAllNotifications();
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals(dhuhr.getStringExtra("cTitle"), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tasmee", n.getChannelId());
        assertEquals(PrayerTimeActivity.class.getName(), Wait.screen(opens(n)));
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(_AthanPlayerService.class.getName(), Wait.screen(play));
        assertEquals("PLAY", play.getAction());
        assertEquals(app.getString(R.string.tts_stop), n.actions[0].title.toString());
        assertEquals("STOP", shadowOf(n.actions[0].actionIntent).getSavedIntent().getAction());

        app.getSystemService(NotificationManager.class).cancelAll();
        deliver(dhuhr);
        assertTrue(shown.getAllNotifications().isEmpty());
    }

    @Test
    public void aReminderShowsOnlyNearItsTimeAndOpensItsPageOrTheStart() {
        new SharedPreferencesIO_NOTIF(app).setReadSurahAlMulk(true);
        deliver(alarm(985, 180));
        assertTrue(shown.getAllNotifications().isEmpty());

        deliver(alarm(985, -2));
        Intent mushaf = opens(shown.getAllNotifications().get(0));
        assertEquals(MushafActivity.class.getName(), Wait.screen(mushaf));
        assertEquals(562, mushaf.getIntExtra("EXTRA.PAGE.INDEX", 0));
        assertEquals(6, mushaf.getIntExtra("EXTRA.ACTIVITY.NUMBER", 0));
        assertEquals(1, mushaf.getIntExtra("EXTRA.ACTION.TYPE", 0));

        deliver(alarm(981, 1));
        assertEquals(LogoActivity.class.getName(), Wait.screen(opens(shown.getAllNotifications().get(0))));
        assertEquals(null, shadowOf(app).getNextStartedService());
    }
}
