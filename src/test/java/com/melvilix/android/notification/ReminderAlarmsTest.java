package com.melvilix.android.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melvilix.android.notification.receiver._KeepAliveReceiver;
import com.melvilix.android.notification.receiver._OnRebootReceiver;
import com.melvilix.android.notification.receiver._OnSchedulerRepeatReceiver;
import com.melvilix.android.notification.service._KeepAliveService;
import com.android.eqra.fobeid.praytime.engine.PrayerTimeEngine;
import com.android.eqra.fobeid.praytime.model.PrayerTimeModel;
import com.android.eqra.fobeid.praytime.util.SharedPreferencesIO_PrayerTime;
import com.melvilix.android.notification.util.SharedPreferencesIO_NOTIF;
import com.melvilix.android.tasmee.R;
import com.melvilix.android.tasmee.Wait;
import com.melvilix.android.tasmee.ui.activity.NotifSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.Map;

/** The reminders: the keep-alive chain arms an hourly scheduler, which sets one alarm per reminder switched on. */
@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    /** The hourly scheduler, run as its alarm would. */
    private void runScheduler() {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (a.getIntervalMs() == AlarmManager.INTERVAL_HOUR) {
                new _OnSchedulerRepeatReceiver().onReceive(app, shadowOf(a.operation).getSavedIntent());
                return;
            }
        }
        throw new AssertionError("no hourly scheduler");
    }

    private void startKeepAlive() {
        while (shadowOf(app).getNextStartedService() != null) ;
        new _KeepAliveReceiver().onReceive(app, new Intent(app, _KeepAliveReceiver.class));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(_KeepAliveService.class.getName(), Wait.screen(start));
        Robolectric.buildService(_KeepAliveService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void theKeepAliveServiceArmsTheSchedulerWhichSetsTheRemindersThatAreOn() {
        startKeepAlive();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, _OnRebootReceiver.class)));
        runScheduler();

        Map<Integer, Intent> set = Alarms.set(app);
        assertEquals("[981, 982, 983, 984, 988, 989]", set.keySet().toString());
        Intent morning = set.get(981);
        assertEquals(app.getString(R.string.Its_an_appointment) + " " + app.getString(R.string.Citation_for_morning), morning.getStringExtra("cTitle"));
        assertEquals(app.getString(R.string.Alarm_time) + " 05:00:00", morning.getStringExtra("cText"));
        assertEquals(5, morning.getIntExtra("cHour", 0));
        assertEquals(293, set.get(984).getIntExtra("cPageIndex", 0));
        assertEquals(app.getString(R.string.Friday), set.get(984).getStringExtra("cInfo"));
    }

    @Test
    public void aReminderSwitchedOnWithANewTimeIsStoredAndScheduledAtThatTime() {
        NotifSettingsActivity settings = Robolectric.buildActivity(NotifSettingsActivity.class,
                new Intent(app, NotifSettingsActivity.class).putExtra("EXTRA.ACTIVITY.NUMBER", 5)).setup().get();
        TextView mulkTime = settings.findViewById(R.id.ReadSurahAlMulkTimeNotifSettingsActivity);
        Wait.until(() -> !mulkTime.isEnabled());
        assertTrue(mulkTime.getText().toString().endsWith("\n21:00:00"));

        ((CompoundButton) settings.findViewById(R.id.ReadSurahAlMulkSwitchNotifSettingsActivity)).performClick();
        assertTrue(new SharedPreferencesIO_NOTIF(app).isReadSurahAlMulk());
        Wait.until(mulkTime::isEnabled);
        assertEquals(_KeepAliveReceiver.class.getName(), Wait.screen(shadowOf(app).getBroadcastIntents().get(0)));

        mulkTime.performClick();
        TimePickerDialog picker = (TimePickerDialog) Wait.dialog();
        picker.updateTime(20, 5);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Wait.until(() -> "20:05:00".equals(new SharedPreferencesIO_NOTIF(app).getReadSurahAlMulkTime()));
        assertTrue(mulkTime.getText().toString().endsWith("\n20:05:00"));

        startKeepAlive();
        runScheduler();
        Intent mulk = Alarms.set(app).get(985);
        assertEquals(20, mulk.getIntExtra("cHour", 0));
        assertEquals(5, mulk.getIntExtra("cMinute", 0));
        assertEquals(562, mulk.getIntExtra("cPageIndex", 0));
    }

    @Test
    public void aStoredPlaceAddsFivePrayerAlarmsAtTheDaysPrayerTimes() {
        new SharedPreferencesIO_PrayerTime(app).setPrayerTimeModelInfo(Alarms.mecca());
        startKeepAlive();
        runScheduler();
        Map<Integer, Intent> set = Alarms.set(app);
        assertEquals("[700, 702, 703, 705, 706, 981, 982, 983, 984, 988, 989]", set.keySet().toString());
        List<PrayerTimeModel> today = PrayerTimeEngine.GET(21.4225, 39.8262, 3, 0, 4, 0);
        String dhuhr = today.get(2).getPrayerTime();
        assertEquals(app.getString(R.string.Alarm_time) + " " + dhuhr, set.get(702).getStringExtra("cText"));
        assertEquals(Integer.parseInt(dhuhr.split(":")[0]), set.get(702).getIntExtra("cHour", -1));
        assertTrue(set.get(702).getStringExtra("cTitle").endsWith(" " + today.get(2).getNamesAr()));
    }
}
