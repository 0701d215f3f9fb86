/*
 * Plays the app's alarm chain by hand. The keep-alive receiver starts _KeepAliveService, whose
 * start arms an hourly repeating alarm. Delivering that alarm's saved intent to
 * _OnSchedulerRepeatReceiver sets one alarm per reminder that is on, collected here by request
 * code. An alarm going off is faked by sending _OnShowNotifTimeReceiver a copy of a scheduled
 * intent whose cHour and cMinute are moved from now. The default time zone is shifted near noon
 * before each test and put back after.
 */
package com.melvilix.android.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.TextView;

import com.android.eqra.fobeid.praytime.engine.PrayerTimeEngine;
import com.android.eqra.fobeid.praytime.model.PrayerTimeModel;
import com.android.eqra.fobeid.praytime.util.SharedPreferencesIO_PrayerTime;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.notification.receiver.*;
import com.melvilix.android.notification.service.*;
import com.melvilix.android.notification.util.SharedPreferencesIO_NOTIF;
import com.melvilix.android.tasmee.*;
import com.melvilix.android.tasmee.ui.activity.NotifSettingsActivity;
import com.melvilix.android.tasmee.ui.activity.mode.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.*;

/** Reminders and prayer times: the keep-alive chain arms an hourly scheduler that sets one alarm per reminder on. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Saved before any test shifts the zone, so zoneBack can restore it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** Near noon, so an alarm a few minutes away is still today. */
    @Before
    public void noon() {
        // The offset is 12 minus the UTC hour, and %+d keeps the sign. At UTC 09:40 this gives
        // "GMT+3", so local time is 12:40; at UTC 20:10 it gives "GMT-8", so 12:10. Minutes are
        // untouched, so local time lands between 12:00 and 12:59.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + String.format("%+d", 12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
    }

    @After
    public void zoneBack() {
        TimeZone.setDefault(zone);
    }

    /** The reminder notification (id 0; the keep-alive service's is id 4). */
    private Notification shown() {
        // The id-4 notification belongs to the keep-alive service, so reading id 0 ignores it.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    /** As at start: the keep-alive broadcast starts the service, which arms the hourly scheduler; it runs once. */
    private Map<Integer, Intent> schedule() {
        while (shadowOf(app).getNextStartedService() != null) ;
        // The loop just before this empties the queue of started services, so the next one read is
        // the one this broadcast starts.
        new _KeepAliveReceiver().onReceive(app, new Intent(app, _KeepAliveReceiver.class));
        Robolectric.buildService(_KeepAliveService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Robolectric's getNextScheduledAlarm also takes the hourly alarm off the list, so the
        // loop below sees only the alarms the scheduler sets.
        ScheduledAlarm hourly = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The first alarm must repeat every hour, which shows it is the scheduler and not a
        // reminder.
        assertEquals(AlarmManager.INTERVAL_HOUR, hourly.getIntervalMs());
        new _OnSchedulerRepeatReceiver().onReceive(app, shadowOf(hourly.operation).getSavedIntent());
        // A TreeMap keeps the request codes in ascending order, which the keySet string checks in
        // the tests rely on.
        Map<Integer, Intent> set = new TreeMap<>();
        for (ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            set.put(shadowOf(a.operation).getRequestCode(), i);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(a.getTriggerAtMs());
            // Each alarm's trigger time must equal its own cHour and cMinute in minutes of the
            // day; a 05:00 reminder gives 5 * 60 + 0 = 300 on both sides.
            assertEquals(i.getIntExtra("cHour", -1) * 60 + i.getIntExtra("cMinute", -1), at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        }
        return set;
    }

    /** An alarm goes off, the given minutes away from its time (it shows only within five minutes). */
    private void goesOff(Intent alarm, int minutesAway) {
        Calendar at = Calendar.getInstance();
        // now + minutesAway goes into the extras. 180 puts the time three hours off, so nothing
        // shows; 1 or -2 fall within five minutes and show.
        at.add(Calendar.MINUTE, minutesAway);
        // Copying the intent leaves the scheduled one unchanged, so the same alarm can be played
        // again.
        new _OnShowNotifTimeReceiver().onReceive(app, new Intent(alarm)
                .putExtra("cHour", at.get(Calendar.HOUR_OF_DAY)).putExtra("cMinute", at.get(Calendar.MINUTE)));
    }

    private static Intent opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void theRemindersOnByDefaultGetAlarmsAndOneShowsOnlyNearItsTimeAndOpensTheStart() {
        Map<Integer, Intent> set = schedule();
        // These six codes are the reminders on with no settings touched; 985 appears only once
        // switched on in the next test.
        assertEquals("[981, 982, 983, 984, 988, 989]", set.keySet().toString());
        // Starting the keep-alive service posts its own notification under id 4.
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(4));
        Intent morning = set.get(981);
        assertEquals(app.getString(R.string.Its_an_appointment) + " " + app.getString(R.string.Citation_for_morning), morning.getStringExtra("cTitle"));
        assertEquals(5, morning.getIntExtra("cHour", 0));

        goesOff(morning, 180);
        assertNull(shown());
        // Only the delivery one minute off shows, after the one three hours off showed nothing.
        goesOff(morning, 1);
        assertEquals(morning.getStringExtra("cTitle"), shown().extras.getString(Notification.EXTRA_TITLE));
        // The reminder's notification opens LogoActivity.
        assertEquals("com.melvilix.android.tasmee.LogoActivity", Wait.screen(opens(shown())));
    }

    @Test
    public void aReminderSwitchedOnWithANewTimeIsStoredScheduledAndOpensItsPage() {
        NotifSettingsActivity settings = Robolectric.buildActivity(NotifSettingsActivity.class).setup().get();
        TextView mulk = settings.findViewById(R.id.ReadSurahAlMulkTimeNotifSettingsActivity);
        // The time field stays disabled until its switch is on; the switch stores the setting at
        // once.
        assertFalse(mulk.isEnabled());
        settings.findViewById(R.id.ReadSurahAlMulkSwitchNotifSettingsActivity).performClick();
        assertTrue(new SharedPreferencesIO_NOTIF(app).isReadSurahAlMulk());
        Wait.until(mulk::isEnabled);
        mulk.performClick();
        TimePickerDialog picker = (TimePickerDialog) Wait.dialog();
        picker.updateTime(20, 5);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // After the picker's OK, the field's text ends with the chosen time as "\n20:05:00".
        Wait.until(() -> mulk.getText().toString().endsWith("\n20:05:00"));

        // Request code 985 is only scheduled once this reminder is switched on.
        Intent alarm = schedule().get(985);
        assertEquals(20, alarm.getIntExtra("cHour", 0));
        // -2 puts the alarm two minutes past, which is still within the five-minute window.
        goesOff(alarm, -2);
        Intent mushaf = opens(shown());
        assertEquals(MushafActivity.class.getName(), Wait.screen(mushaf));
        // The notification opens MushafActivity with page index 562 and ACTION_SEARCH_TYPE.
        assertEquals(562, mushaf.getIntExtra(SysConstants.EXTRA_PAGE_INDEX, 0));
        assertEquals(SysConstants.ACTION_SEARCH_TYPE, mushaf.getIntExtra(SysConstants.EXTRA_ACTION_TYPE, 0));
    }

    @Test
    public void aStoredPlaceGivesFivePrayerAlarmsAndADueOneShowsTheNotificationWithTheAthanOnce() {
        PrayerTimeModel mecca = new PrayerTimeModel();
        mecca.setLat(21.4225);
        mecca.setLng(39.8262);
        mecca.setTimeZone(3);
        new SharedPreferencesIO_PrayerTime(app).setPrayerTimeModelInfo(mecca);
        // Turning the athan alert on is what makes the service start and the stop action appear
        // below.
        new SharedPreferencesIO_PrayerTime(app).setActivateAthanAlert(true);
        Map<Integer, Intent> set = schedule();
        // A stored place adds five prayer alarms (700, 702, 703, 705, 706) in front of the six
        // reminders.
        assertEquals("[700, 702, 703, 705, 706, 981, 982, 983, 984, 988, 989]", set.keySet().toString());
        // The expected text uses the time at index 2 of PrayerTimeEngine.GET's list for the same
        // place and zone.
        String dhuhr = PrayerTimeEngine.GET(21.4225, 39.8262, 3, 0, 0, 0).get(2).getPrayerTime();
        assertEquals(app.getString(R.string.Alarm_time) + " " + dhuhr, set.get(702).getStringExtra("cText"));

        goesOff(set.get(702), 0);
        Notification n = shown();
        assertEquals(set.get(702).getStringExtra("cTitle"), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(PrayerTimeActivity.class.getName(), Wait.screen(opens(n)));
        // With the athan alert on, the service is started with action PLAY. The notification's
        // first action is the stop one, and its intent carries action STOP.
        assertEquals("PLAY", shadowOf(app).getNextStartedService().getAction());
        assertEquals(app.getString(R.string.tts_stop), n.actions[0].title.toString());
        assertEquals("STOP", shadowOf(n.actions[0].actionIntent).getSavedIntent().getAction());

        // Even with the first notification cleared, the same alarm going off again shows nothing.
        app.getSystemService(NotificationManager.class).cancelAll();
        goesOff(set.get(702), 0);
        assertNull(shown());
    }

    @Test
    public void aBroadcastWhileTheKeepAliveServiceRunsStopsItOnceAndStartsItAgain() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, _KeepAliveService.class);
        // ActivityManager reports the keep-alive service as running, so the receiver stops it
        // before starting it again.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(running));
        int[] stops = {0};
        Context context = new ContextWrapper(app) { // the stop completes later, so the service is still reported running
            @Override
            public boolean stopService(Intent service) {
                // The stop counter fails the test on a second stopService call.
                if (++stops[0] > 1) fail("stopped again");
                return super.stopService(service);
            }
        };
        while (shadowOf(app).getNextStartedService() != null) ;
        new _KeepAliveReceiver().onReceive(context, new Intent(app, _KeepAliveReceiver.class));
        // Exactly one stop and one start reach the application.
        assertEquals(_KeepAliveService.class.getName(), Wait.screen(shadowOf(app).getNextStoppedService()));
        assertEquals(_KeepAliveService.class.getName(), Wait.screen(shadowOf(app).getNextStartedService()));
    }
}
