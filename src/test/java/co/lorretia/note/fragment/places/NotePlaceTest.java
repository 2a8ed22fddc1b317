/*
 * Robolectric tests of the change-place screen: a place chosen through its search is saved on the
 * note, then appears on the places map and in that place's notes list, and the screen closes when
 * opened without a note. The first test links the screens by hand. It builds the search activity
 * from the intent the place screen started for a result, taps the first result and passes the
 * result intent back through receiveResult. Only then does it check the stored coordinates, before
 * opening the places map and the place-notes screen.
 */
package co.lorretia.note.fragment.places;

import static co.lorretia.note.reminders.ReminderTestSupport.app;
import static co.lorretia.note.reminders.ReminderTestSupport.idle;
import static co.lorretia.note.reminders.ReminderTestSupport.idleFor;
import static co.lorretia.note.reminders.ReminderTestSupport.layout;
import static co.lorretia.note.reminders.ReminderTestSupport.note;
import static co.lorretia.note.reminders.ReminderTestSupport.toolbarMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.nimbusnote.activities.base.OnePanelActivity;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.fragment.location.ChangePlaceFragment;
import co.lorretia.note.fragment.place_notes.PlaceNotesFragment;
import co.lorretia.note.reminders.PlacesStandIn;
import co.lorretia.note.reminders.ReminderTestSupport;
import co.lorretia.note.reminders.ShadowPlayServices;
import co.lorretia.note.utils.map.MapClusterItem;

import com.bvblogic.nimbusnote.R;
import com.google.android.gms.maps.internal.CreatorImpl;
import com.google.android.gms.maps.model.LatLng;

import io.reactivex.plugins.RxJavaPlugins;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * A note's place chosen through the place search (answered by the places stand-in), then found
 * on the places map and among that place's notes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowPlayServices.class,
        instrumentedPackages = "com.google.android.gms.common")
public class NotePlaceTest {

    @BeforeClass
    public static void startPlaces() throws Exception {
        PlacesStandIn.start();
    }

    @AfterClass
    public static void stopPlaces() {
        PlacesStandIn.stop();
    }

    @After
    public void tearDown() {
        // The error handler set in withoutANoteThePlaceScreenCloses is static, so without this
        // reset later tests would keep adding their errors to that test's list.
        RxJavaPlugins.reset();
    }

    @Test
    public void placeFoundBySearchIsOnThePlacesMapAndAmongItsNotes() throws Exception {
        String noteId = ReminderTestSupport.startWithNote("Groceries");
        ReminderTestSupport.startRemindersAt(47.07, 15.44);

        Intent changePlace = OnePanelActivity.getStartIntent(app(), ChangePlaceFragment.class, true);
        // Attaches the note id; the second test shows that without it the screen finishes at once.
        ChangePlaceFragment.addExtrasToBaseIntent(changePlace, noteId);
        FragmentActivity placeScreen = Robolectric.buildActivity(OnePanelActivity.class, changePlace).setup().get();
        idle();
        // The search menu item starts the search screen for a result, so the test must build that
        // activity itself from the recorded intent.
        toolbarMenu(placeScreen).performIdentifierAction(R.id.menu_search, 0);
        idle();

        ShadowActivity.IntentForResult search = shadowOf(placeScreen).getNextStartedActivityForResult();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> searchActivity = (Class<? extends Activity>) Class.forName(search.intent.getComponent().getClassName());
        Activity searchScreen = Robolectric.buildActivity(searchActivity, search.intent).setup().get();
        idle();
        ((TextView) searchScreen.findViewById(R.id.et_search_edit_text)).setText("market");
        idle();
        RecyclerView results = searchScreen.findViewById(R.id.recyclerView);
        // layout makes the RecyclerView measure and bind, so that position 0 has a view holder to
        // click.
        layout(results);
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(searchScreen).getResultCode());
        // Robolectric does not send a finished activity's result back to its caller, so the search
        // screen's code and intent are delivered to the place screen under the original request
        // intent.
        shadowOf(placeScreen).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(searchScreen).getResultIntent());
        idle();

        NoteObj placed = note(noteId);
        // The saved point is the chosen result's, not the 47.07, 15.44 given to startRemindersAt.
        assertEquals(47.0707, placed.getLocationLat(), 1e-9);
        assertEquals(15.4395, placed.getLocationLng(), 1e-9);

        ReminderTestSupport.open(OnePanelActivity.getStartIntent(app(), PlacesFragment.class, true));
        // The cluster manager works out and draws the markers on threads of its own: wait for them.
        LatLng place = new LatLng(47.0707, 15.4395);
        // Runs at most 20 seconds of wall time, with half a second of looper time per round, and
        // stops early once the newest map reports a marker at the place.
        long end = System.currentTimeMillis() + 20_000;
        do {
            idleFor(Duration.ofMillis(500));
        } while (System.currentTimeMillis() < end && !CreatorImpl.MAPS.get(CreatorImpl.MAPS.size() - 1).markerPositions().contains(place));
        // Checked again after the loop, so a timeout fails here instead of passing.
        assertTrue(CreatorImpl.MAPS.get(CreatorImpl.MAPS.size() - 1).markerPositions().contains(place));

        Intent placeNotes = OnePanelActivity.getStartIntent(app(), PlaceNotesFragment.class, true);
        // The notes screen is opened for the cluster item built from the placed note, so it lists
        // that note's location.
        PlaceNotesFragment.addExtrasToBaseIntent(placeNotes, MapClusterItem.fromNoteObj(placed));
        PlaceNotesFragment notesScreen = ReminderTestSupport.open(placeNotes);
        idleFor(Duration.ofMillis(500));
        RecyclerView notes = notesScreen.getView().findViewById(R.id.recyclerView);
        assertEquals(1, notes.getAdapter().getItemCount());
    }

    @Test
    public void withoutANoteThePlaceScreenCloses() {
        ReminderTestSupport.startWithNote("Groceries");
        // Errors that RxJava sends to its global handler are collected instead, so any error
        // raised while the screen closes is caught by the final assertion.
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);

        FragmentActivity placeScreen = Robolectric.buildActivity(OnePanelActivity.class,
                OnePanelActivity.getStartIntent(app(), ChangePlaceFragment.class, true)).setup().get();
        idle();
        assertTrue(placeScreen.isFinishing());
        // Comparing with an empty list prints any collected errors in the failure message.
        assertEquals(Collections.emptyList(), errors);
    }
}
