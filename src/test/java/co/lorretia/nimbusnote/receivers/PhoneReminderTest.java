/*
 * Types a phone number on a note's phone-reminder keyboard and checks that the stored reminder
 * holds those digits. It then starts the receiver with a phone-state broadcast and plays two
 * incoming calls through the TelephonyManager shadow. A call from another number must bring no
 * notification. A call from the reminder's number must bring one whose content intent carries the
 * note id.
 */
package co.lorretia.nimbusnote.receivers;

import static co.lorretia.note.reminders.ReminderTestSupport.allow;
import static co.lorretia.note.reminders.ReminderTestSupport.app;
import static co.lorretia.note.reminders.ReminderTestSupport.carries;
import static co.lorretia.note.reminders.ReminderTestSupport.idle;
import static co.lorretia.note.reminders.ReminderTestSupport.idleFor;
import static co.lorretia.note.reminders.ReminderTestSupport.notifications;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import co.lorretia.nimbusnote.activities.base.OnePanelActivity;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.fragment.reminder.phone.keyboard.PhoneReminderKeyboardFragment;
import co.lorretia.note.reminders.ReminderTestSupport;

import com.bvblogic.nimbusnote.R;

import io.reactivex.plugins.RxJavaPlugins;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * A phone reminder typed on the note's phone keyboard, the phone state and call log permissions it
 * asks for allowed, then the phone rings: the reminder's number brings the note's notification,
 * another number none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneReminderTest {

    /**
     * Indexed by digit value, so for example '6' - '0' = 6 picks R.id.btn6.
     */
    private static final int[] KEYS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
            R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};

    @After
    public void tearDown() {
        // Restores RxJava's default plugin hooks, so that hooks set during this test do not carry
        // into the next one.
        RxJavaPlugins.reset();
    }

    /**
     * Plays one whole call: ringing with the number, then back to idle. Each ring therefore starts
     * from the idle state.
     */
    private void ring(ShadowTelephonyManager phone, String number) {
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        // Runs the main looper across 2.5 seconds of clock time, so work posted or delayed during
        // the ringing gets executed.
        idleFor(Duration.ofMillis(2500));
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        // Runs whatever the return to idle has posted before the notifications are counted.
        idle();
    }

    /**
     * Runs on a 360 by 640 dp screen configuration.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theRemindersNumberRingingShowsTheNote() {
        String noteId = ReminderTestSupport.startWithNote("Call back the plumber");
        Intent intent = OnePanelActivity.getStartIntent(app(), PhoneReminderKeyboardFragment.class, true);
        PhoneReminderKeyboardFragment screen = ReminderTestSupport.open(intentFor(intent, noteId));
        View keyboard = screen.getView();
        for (char digit : "0671234567".toCharArray()) {
            keyboard.findViewById(KEYS[digit - '0']).performClick();
        }
        // Leaving the keyboard screen with back comes before the permission grant and the
        // stored-number check.
        screen.getActivity().onBackPressed();
        idle();
        allow(screen.getActivity(), Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        // Non-digits are stripped before the comparison, so a stored value such as "067 123 45 67"
        // still gives 0671234567.
        assertTrue(DaoProvider.getReminderObjDao().get(noteId).realmGet$phone().replaceAll("[^0-9]", "").equals("0671234567"));

        // The receiver is driven directly with a phone-state intent before any call is set on the
        // shadow.
        new PhoneReminderBroadcastService().onReceive(app(), new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE));

        // Its last ten digits, 0509876543, differ from the stored 0671234567.
        ring(phone, "+380509876543");
        assertEquals(0, notifications().size());

        // This number is in international form, and its last ten digits are exactly the typed
        // 0671234567.
        ring(phone, "+380671234567");
        assertEquals(1, notifications().size());
        // The shadow returns the intent saved in the notification's PendingIntent, and carries
        // searches its extras for the note id.
        assertTrue(carries(shadowOf(notifications().get(0).contentIntent).getSavedIntent(), noteId));
    }

    /**
     * Puts the note id extras on the screen's start intent before the screen is opened.
     */
    private static Intent intentFor(Intent intent, String noteId) {
        PhoneReminderKeyboardFragment.addExtrasToBaseIntent(intent, noteId);
        return intent;
    }
}
