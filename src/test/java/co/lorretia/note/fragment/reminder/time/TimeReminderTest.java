/*
 * These Robolectric tests drive the time reminder screen through its presenter and the activity's
 * back press. They then check the stored reminder, the note's reminder label, the alarms in the
 * shadow AlarmManager and the notifications posted. Every test works on the note titled "Dentist"
 * that setUp creates. openScreen starts the screen for that note, and setTomorrowMorning picks a
 * day and a period, marks the reminder changed, leaves with back and grants the notification
 * permission. The last tests cover the older reminder starter, a time in the past, and the month
 * grid's redraw and reuse of day cells.
 */
package co.lorretia.note.fragment.reminder.time;

import static co.lorretia.nimbusnote.fragment.workspace.WorkSpaceTestSupport.waitUntil;
import static co.lorretia.note.reminders.ReminderTestSupport.alarms;
import static co.lorretia.note.reminders.ReminderTestSupport.allow;
import static co.lorretia.note.reminders.ReminderTestSupport.app;
import static co.lorretia.note.reminders.ReminderTestSupport.carries;
import static co.lorretia.note.reminders.ReminderTestSupport.deliver;
import static co.lorretia.note.reminders.ReminderTestSupport.idle;
import static co.lorretia.note.reminders.ReminderTestSupport.note;
import static co.lorretia.note.reminders.ReminderTestSupport.notifications;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import co.lorretia.nimbusnote.activities.base.OnePanelActivity;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.fragment.preview.PreviewNoteFragment;
import co.lorretia.note.reminders.ReminderTestSupport;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.beans.Reminder;
import com.taldevo.nimbusnote.material.v3.utils.reminders.ReminderStartManager;
import com.taldevo.norneno.calendar.CalendarAdapter;
import com.taldevo.norneno.calendar.CalendarDay;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The time reminder screen, as the note's "reminder" action opens it, and what follows: the alarm,
 * its notification, deleting the reminder and a time that has already passed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeReminderTest {

    /**
     * Global id of the note setUp creates. Every test reads and writes its reminder through this
     * id.
     */
    private String noteId;

    @Before
    public void setUp() {
        noteId = ReminderTestSupport.startWithNote("Dentist");
        // The month grid's 500 ms delay runs on the main looper's clock, so no grid of a screen a
        // test opened is filled after the test, while the next one's application is not yet made.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> AndroidSchedulers.mainThread());
    }

    @After
    public void tearDown() {
        // Clears the computation handler set in setUp and the new-thread handler that
        // aReminderSavedAsTheScreenIsLeftStaysOnTheNote installs, so neither carries into the next
        // test.
        RxJavaPlugins.reset();
    }

    private TimeReminderFragment openScreen() {
        // ReminderOptions gets null and the note id. ReminderTestSupport.open starts the activity
        // from the intent and returns the TimeReminderFragment it shows.
        return ReminderTestSupport.open(TimeReminderFragment.getIntent(app(), new ReminderOptions.Builder(null, noteId).build()));
    }

    /** Tomorrow morning, then the toolbar's done button. */
    private void setTomorrowMorning(TimeReminderFragment screen) {
        // The alarm assertions in reminderShowsOnTheNoteAndItsAlarmNotifiesWithTheNote tie these
        // two indexes to a result: day 1 with period 0 must give tomorrow at 09:00.
        screen.getPresenter().onDaySelect(1);
        screen.getPresenter().onPeriodSelect(0);
        // Runs the main-looper work of both selections before the change flag is set.
        idle();
        // The flag is raised before the back press. aTimeThatHasPassedIsNotSaved uses the same
        // order and expects the screen to finish.
        screen.getPresenter().setIsReminderChanged(true);
        screen.getActivity().onBackPressed();
        // Lets the back press's main-looper work run, including the permission request, before
        // allow answers it.
        idle();
        // The screen asks to show the reminder's notification, and the user allows it.
        allow(screen.getActivity(), Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void reminderShowsOnTheNoteAndItsAlarmNotifiesWithTheNote() {
        setTomorrowMorning(openScreen());

        // The note must carry a label as soon as the screen is left, before any alarm has fired.
        assertNotNull(note(noteId).getReminderLabel());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // DAY_OF_YEAR still matches across a year end, because both calendars land on the same
        // day. On 31 December, for example, both give 1.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));

        // Hands the alarm PendingIntent's saved intent to the app as if the alarm had gone off,
        // which should post exactly one notification.
        deliver(shadowOf(alarm.operation).getSavedIntent());

        assertEquals(1, notifications().size());
        Notification shown = notifications().get(0);
        assertEquals("Dentist", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // Tapping the notification must open OnePanelActivity, with the preview fragment's class
        // name and the note id both carried in the intent.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(OnePanelActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(carries(opens, PreviewNoteFragment.class.getName()));
        assertTrue(carries(opens, noteId));
    }

    /** A phone opens a note's preview on its own, as OpenFragmentManager.openPreviewStandalone does. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aReminderSetFromAPhonesPreviewFires() {
        // The qualifiers give a phone-sized screen, and the preview is started as an activity of
        // its own.
        Intent intent = OnePanelActivity.Companion.getStartIntent(app(), PreviewNoteFragment.class);
        PreviewNoteFragment.addExtrasToBaseIntent(intent, noteId, true);
        PreviewNoteFragment preview = ReminderTestSupport.open(intent);

        // The menu action starts the reminder screen as a new activity. getNextStartedActivity
        // takes that intent so open can show it.
        ReminderTestSupport.toolbarMenu(preview.getActivity()).performIdentifierAction(R.id.menu_action_bar_time_reminder_list, 0);
        setTomorrowMorning(ReminderTestSupport.open(shadowOf(preview.getActivity()).getNextStartedActivity()));
        deliver(shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent());

        assertEquals("Dentist", String.valueOf(notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    /** Done is tapped and the screen is gone before the save has run in the background. */
    @Test
    public void aReminderSavedAsTheScreenIsLeftStaysOnTheNote() {
        // Builds the activity with a controller held by the test, so the test can destroy it while
        // the save is still pending. The fragment is found under the tag "panel1".
        ActivityController<OnePanelActivity> controller = Robolectric.buildActivity(OnePanelActivity.class,
                TimeReminderFragment.getIntent(app(), new ReminderOptions.Builder(null, noteId).build())).setup();
        idle();
        TimeReminderFragment screen = (TimeReminderFragment) controller.get().getSupportFragmentManager().findFragmentByTag("panel1");
        screen.getPresenter().onDaySelect(1);
        idle();
        // Work sent to Schedulers.newThread from here on waits in this TestScheduler until
        // triggerActions. tearDown's reset removes the handler afterwards.
        TestScheduler background = new TestScheduler();
        RxJavaPlugins.setNewThreadSchedulerHandler(scheduler -> background);
        screen.getPresenter().setIsReminderChanged(true);
        screen.getActivity().onBackPressed();
        idle();
        allow(screen.getActivity(), Manifest.permission.POST_NOTIFICATIONS);

        // The activity is destroyed first, and only then are the queued background actions run,
        // followed by any main-looper follow-ups.
        controller.pause().stop().destroy();
        background.triggerActions();
        idle();

        // Both the stored reminder row and the note's label must exist after the screen is gone.
        assertNotNull(DaoProvider.getReminderObjDao().get(noteId));
        assertNotNull(note(noteId).getReminderLabel());
    }

    @Test
    public void deletingTheReminderRemovesItsAlarm() {
        setTomorrowMorning(openScreen());
        assertEquals(1, alarms().getScheduledAlarms().size());

        // A second screen, opened on the same note, deletes the reminder. Afterwards the alarm,
        // the stored row and the label must all be gone.
        openScreen().getPresenter().deleteReminder();
        idle();

        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertNull(DaoProvider.getReminderObjDao().get(noteId));
        assertNull(note(noteId).getReminderLabel());
    }

    /** The 3.x reminder starter: cancelling a time or a phone reminder it started removes the alarm. */
    @Test
    public void anOlderReminderCancelledLeavesNoAlarm() {
        Reminder reminder = new Reminder();
        reminder.id = 1;
        reminder.parentId = noteId;
        // The date is a string of epoch seconds one hour ahead. For example, now =
        // 1_000_000_000_000 ms gives "1000003600".
        reminder.date = String.valueOf(System.currentTimeMillis() / 1000 + 3600);
        ReminderStartManager.startReminder(app(), reminder);
        assertEquals(1, alarms().getScheduledAlarms().size());
        ReminderStartManager.cancelTimeReminder(app(), reminder);
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // The same reminder, with no date and a phone number, covers the phone path, which
        // cancelPhoneReminder must undo.
        reminder.date = null;
        reminder.phone = "5550100";
        ReminderStartManager.startReminder(app(), reminder);
        assertEquals(1, alarms().getScheduledAlarms().size());
        ReminderStartManager.cancelPhoneReminder(app(), reminder);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void aTimeThatHasPassedIsNotSaved() {
        TimeReminderFragment screen = openScreen();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // onDayChanged takes day of month, month and year. MONTH is Calendar's zero-based value,
        // passed through unchanged.
        screen.getPresenter().onDayChanged(yesterday.get(Calendar.DAY_OF_MONTH), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.YEAR));
        idle();
        screen.getPresenter().setIsReminderChanged(true);
        screen.getActivity().onBackPressed();
        idle();

        // Leaving with a past day still finishes the screen, but nothing is stored and no alarm is
        // set.
        assertTrue(screen.getActivity().isFinishing());
        assertNull(DaoProvider.getReminderObjDao().get(noteId));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    /** The month grid is drawn again with its rows reused: other months shown, then another size. */
    @Test
    public void theMonthGridDrawsAgainAfterMonthChangesAndAtAnotherSize() {
        TimeReminderFragment screen = openScreen();
        ViewPager months = screen.getView().findViewById(R.id.view_pager_time_reminder_activity);
        int month = months.getCurrentItem();
        // Moves one page ahead, one behind and back, so the pager builds and drops neighbouring
        // month pages. After each move it waits until every attached page's grid is filled.
        for (int page : new int[]{month + 1, month - 1, month}) {
            months.setCurrentItem(page, false);
            waitUntil("the month grids", () -> monthGridsFilled(months));
        }
        View window = screen.getActivity().getWindow().getDecorView();
        // Measures and lays out the whole window at 1080 wide and 1920, 480, then 1920 high, so
        // the grid lays its rows out again smaller and then larger.
        for (int height : new int[]{1920, 480, 1920}) {
            window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, 1080, height);
        }

        GridView grid = months.getChildAt(0).findViewById(R.id.gvCalendar);
        // After the last layout, the first page's grid must hold more than seven cells.
        assertTrue(grid.getChildCount() > 7);
    }

    /** A day cell the grid reuses for another day takes that day's look: today's ring and bold type don't stay on it. */
    @Test
    public void aReusedDayCellDropsTheLookOfItsFormerDay() {
        long now = System.currentTimeMillis();
        // Two days: "5" of type CURRENT_DAY_OF_MONTH, then "30" from another month. Both use the
        // same timestamp.
        CalendarAdapter adapter = new CalendarAdapter(app(), new ArrayList<>(Arrays.asList(
                new CalendarDay("5", now, CalendarDay.TYPES.CURRENT_DAY_OF_MONTH),
                new CalendarDay("30", now, CalendarDay.TYPES.DAY_OTHER_MONTH))), (day, currentMonth) -> { });
        GridView grid = new GridView(app());
        // The cell made for position 0, today, is passed back as the convertView for position 1.
        // The adapter must therefore reset the look today gave it.
        View cell = adapter.getView(0, null, grid);

        TextView day = adapter.getView(1, cell, grid).findViewById(R.id.tvDay_nn_calendar_day_item);

        // The reused cell must show the normal-day selector, and its typeface must be null or not
        // bold.
        assertEquals(R.drawable.calendar_selector_normal_day_light, shadowOf(day.getBackground()).getCreatedFromResId());
        assertTrue(day.getTypeface() == null || !day.getTypeface().isBold());
    }

    /**
     * Returns false at the first attached page whose grid has no adapter or no child views.
     * Returns true when all pass, which includes a pager with no children.
     */
    private static boolean monthGridsFilled(ViewPager months) {
        for (int i = 0; i < months.getChildCount(); i++) {
            GridView grid = months.getChildAt(i).findViewById(R.id.gvCalendar);
            if (grid.getAdapter() == null || grid.getChildCount() == 0) {
                return false;
            }
        }
        return true;
    }
}
