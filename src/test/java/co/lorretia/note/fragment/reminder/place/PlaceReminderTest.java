/*
 * Robolectric tests of place reminders: one set on the place reminder screen and then fired, the
 * screen opened with no note, and the geofence of a fired reminder being removed. Geofence
 * requests show up as services that the app starts with GeofencingService action extras, read off
 * the shadow application's queue of started services. An entry into a geofence is simulated by
 * building the intent Google Play services would send and passing it to deliver. The geofence
 * request id is the note id's hashCode written as a string.
 */
package co.lorretia.note.fragment.reminder.place;

import static co.lorretia.note.reminders.ReminderTestSupport.allow;
import static co.lorretia.note.reminders.ReminderTestSupport.app;
import static co.lorretia.note.reminders.ReminderTestSupport.carries;
import static co.lorretia.note.reminders.ReminderTestSupport.deliver;
import static co.lorretia.note.reminders.ReminderTestSupport.idle;
import static co.lorretia.note.reminders.ReminderTestSupport.notifications;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import co.lorretia.nimbusnote.activities.base.OnePanelActivity;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.ReminderObj;
import co.lorretia.note.reminders.ReminderTestSupport;
import co.lorretia.note.reminders.ShadowPlayServices;
import co.lorretia.note.service.GeofencingService;
import co.lorretia.note.utils.geofence.GeofenceItem;
import co.lorretia.note.utils.geofence.GeofenceTransitionsIntentService;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A place reminder pinned on the map of the place reminder screen, the notification and background
 * location permissions it asks for on save allowed, its geofence requested on save, then Google
 * Play services reporting that the device entered its geofence.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowPlayServices.class,
        instrumentedPackages = "com.google.android.gms.common")
public class PlaceReminderTest {

    /**
     * The pinned place; geofenceEntered also gives it as the triggering location.
     */
    private static final LatLng POST_OFFICE = new LatLng(48.2082, 16.3738);

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void enteringThePlaceShowsTheNote() {
        String noteId = ReminderTestSupport.startWithNote("Buy stamps");
        // Fine and coarse location are granted in advance, while notifications and background
        // location are left to the screen's own requests below.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ReminderTestSupport.startRemindersAt(48.1, 16.2);
        Intent intent = OnePanelActivity.getStartIntent(app(), PlaceReminderFragment.class, true);
        PlaceReminderFragment.addExtrasToBaseIntent(intent, noteId);
        PlaceReminderFragment screen = ReminderTestSupport.open(intent);

        ReminderTestSupport.longPressMap(POST_OFFICE);
        // Pressing back is what saves the reminder, and the permission requests follow from that.
        screen.getActivity().onBackPressed();
        idle();
        // The screen asks to show the reminder's notification, then alone for the background
        // location its geofence needs, and the user allows both.
        allow(screen.getActivity(), Manifest.permission.POST_NOTIFICATIONS);
        allow(screen.getActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        ReminderObj reminder = DaoProvider.getReminderObjDao().get(noteId);
        assertEquals(POST_OFFICE.latitude, reminder.realmGet$lat(), 1e-9);
        assertEquals(POST_OFFICE.longitude, reminder.realmGet$lng(), 1e-9);
        // No notification yet: saving only registers the geofence.
        assertEquals(0, notifications().size());
        // The request id is String.valueOf of the int hashCode; a hashCode of -5, for example,
        // gives "-5", and GeofenceItem below is built from the same int.
        assertTrue(geofenceRequested(String.valueOf(noteId.hashCode())));

        deliver(geofenceEntered(new GeofenceItem(noteId.hashCode(), POST_OFFICE.latitude, POST_OFFICE.longitude)));

        assertEquals(1, notifications().size());
        // The notification's content intent must carry the note id.
        assertTrue(carries(shadowOf(notifications().get(0).contentIntent).getSavedIntent(), noteId));
    }

    /** Opened without a note id, the place reminder screen leaves instead of crashing. */
    @Test
    public void placeReminderWithoutANoteIdLeaves() {
        ReminderTestSupport.startWithNote("Buy stamps");
        // Opened without addExtrasToBaseIntent, so the screen gets no note id.
        PlaceReminderFragment screen = ReminderTestSupport.open(OnePanelActivity.getStartIntent(app(), PlaceReminderFragment.class, true));
        assertTrue(screen.getActivity().isFinishing());
    }

    /** A place reminder that fired has its geofence removed, so the place does not remind again. */
    @Test
    public void aFiredPlaceReminderHasItsGeofenceRemoved() {
        String noteId = ReminderTestSupport.startWithNote("Buy stamps");
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ReminderTestSupport.startRemindersAt(48.1, 16.2);
        // Writes the place reminder straight to the database under the name "Post office",
        // skipping the map screen; the callback returns null.
        DaoProvider.getReminderObjDao().updateReminderFromLocationReminder(noteId, POST_OFFICE.latitude, POST_OFFICE.longitude, "Post office", () -> null);
        // idle lets the saved reminder take effect before the entry is delivered.
        idle();

        deliver(geofenceEntered(new GeofenceItem(noteId.hashCode(), POST_OFFICE.latitude, POST_OFFICE.longitude)));

        assertTrue(geofenceRemovalRequested(String.valueOf(noteId.hashCode())));
    }

    /** Whether the app asked its geofencing service to remove the geofence requestId. */
    @SuppressWarnings("unchecked")
    private static boolean geofenceRemovalRequested(String requestId) {
        // Takes the recorded service starts one at a time, removing each; a match returns early
        // and leaves later starts in the queue.
        for (Intent started = shadowOf(app()).getNextStartedService(); started != null; started = shadowOf(app()).getNextStartedService()) {
            // Comparing with == is correct for enums, because deserializing an enum returns its
            // single constant.
            if (started.getSerializableExtra(GeofencingService.EXTRA_ACTION) == GeofencingService.ACTION.REMOVE
                    && ((ArrayList<String>) started.getSerializableExtra(GeofencingService.EXTRA_REMOVE_GEOFENCES)).contains(requestId)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the app asked its geofencing service to add the geofence requestId. */
    @SuppressWarnings("unchecked")
    private static boolean geofenceRequested(String requestId) {
        // Works like geofenceRemovalRequested, but looks at ADD requests and checks the request id
        // of each GeofenceItem.
        for (Intent started = shadowOf(app()).getNextStartedService(); started != null; started = shadowOf(app()).getNextStartedService()) {
            if (started.getSerializableExtra(GeofencingService.EXTRA_ACTION) == GeofencingService.ACTION.ADD) {
                for (GeofenceItem item : (ArrayList<GeofenceItem>) started.getSerializableExtra(GeofencingService.EXTRA_ADD_GEOFENCES)) {
                    if (item.getRequestId().equals(requestId)) return true;
                }
            }
        }
        return false;
    }

    /** The broadcast Google Play services sends to the geofences' PendingIntent. */
    private static Intent geofenceEntered(GeofenceItem item) {
        // The geofence is written to a Parcel and its bytes are copied out with marshall, because
        // the geofence list extra holds byte arrays; the Parcel is recycled once the bytes are
        // copied.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) item.toGeofence()).writeToParcel(parcel, 0);
        ArrayList<byte[]> geofences = new ArrayList<>();
        geofences.add(parcel.marshall());
        parcel.recycle();
        // "fused" is only the provider name on the triggering location.
        Location here = new Location("fused");
        here.setLatitude(POST_OFFICE.latitude);
        here.setLongitude(POST_OFFICE.longitude);
        // The three extras give the entering transition, the marshalled geofence list and the
        // location, under the key names written out here.
        return new Intent(app(), GeofenceTransitionsIntentService.class)
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", geofences)
                .putExtra("com.google.android.location.intent.extra.triggering_location", here);
    }
}
