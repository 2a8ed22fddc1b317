/*
 * Stores a reminder two days ahead, cancels every alarm the shadow AlarmManager holds as an
 * upgrade would, then hands a package-replaced intent to AppUpgradeBroadcastReceiver. The test
 * passes if exactly one alarm comes back, due at the reminder's time truncated to whole seconds
 * and carrying the note id.
 */
package co.lorretia.note.receiver;

import static co.lorretia.note.reminders.ReminderTestSupport.alarms;
import static co.lorretia.note.reminders.ReminderTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.reminders.ReminderTestSupport;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * An app upgrade drops the app's alarms; the upgrade broadcast sets the stored reminders again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUpgradeTest {

    @After
    public void tearDown() {
        // Undoes the scheduler hook that ReminderTestSupport.startWithNote sets, so it does not
        // leak into other tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void upgradeBroadcastSetsTheRemindersAgain() {
        String noteId = ReminderTestSupport.startWithNote("Pay rent");
        long at = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(2);
        // Storing the reminder schedules its alarm, which the loop below then removes.
        DaoProvider.getReminderObjDao().updateReminderFromTimeReminderI(noteId, at, 0);
        AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // Calls onReceive directly, as the system would after the app is replaced.
        new AppUpgradeBroadcastReceiver().onReceive(app(), new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));

        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
        // Whole seconds only: for example, at = 172800123 gives 172800000.
        assertEquals(at / 1000 * 1000, alarm.getTriggerAtMs());
        assertEquals(noteId, shadowOf(alarm.operation).getSavedIntent().getStringExtra("note_global_id"));
    }
}
