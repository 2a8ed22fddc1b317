/*
 * Checks that the notes list follows the chosen sort order. Each test sets up an offline account,
 * opens MainActivity with NotesFragment in its first panel, calls the presenter's changeNotesSort,
 * and polls the adapter's titles until they match. The first test stores two notes before the
 * screen opens and switches between two sort codes. The second runs with tablet qualifiers, adds a
 * note after the list has shown empty, and checks the list's layout height.
 */
package co.lorretia.nimbusnote.fragment.notes;

import static co.lorretia.note.screens.NotesData.note;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.interaction.MultiPanelInteraction;
import co.lorretia.note.activity.MainActivity;
import co.lorretia.note.adapter.notes.BaseNotesListAdapter;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.screens.NotesData;

import com.bvblogic.nimbusnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotesSortTest {

    /** The titles the list shows now: a sort change gives the list a new adapter. */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // The adapter is read again on each call rather than kept, so the await predicates see the
        // adapter set by the latest sort change.
        for (NoteObj note : ((BaseNotesListAdapter<?>) list.getAdapter()).getItems()) {
            titles.add(note.getTitle());
        }
        return titles;
    }

    @Test
    public void theNotesListFollowsTheChosenSortOrder() {
        NotesData.offlineAccount();
        note("Apple", "default");
        note("Banana", "default");
        // Panels are set directly through MultiPanelInteraction rather than through the app's
        // navigation, so the list opens in all-notes mode with nothing else in between.
        MultiPanelInteraction panels = (MultiPanelInteraction) Robolectric.buildActivity(MainActivity.class).setup().get();
        panels.setPanel1(NotesFragment.newAllNotesModeInstance());
        NotesData.idle();
        NotesFragment notes = (NotesFragment) panels.getPanel1();
        RecyclerView list = notes.getView().findViewById(R.id.recyclerView);

        // After code 1 the expected order is Apple then Banana; await polls until the new adapter
        // holds that order, and assertEquals then checks it.
        notes.getPresenter().changeNotesSort(1);
        NotesData.await(() -> titles(list).equals(List.of("Apple", "Banana")));
        assertEquals(List.of("Apple", "Banana"), titles(list));

        // Code 2 must reverse the same two notes, so the test shows that a second sort change also
        // takes effect, not only the first.
        notes.getPresenter().changeNotesSort(2);
        NotesData.await(() -> titles(list).equals(List.of("Banana", "Apple")));
        assertEquals(List.of("Banana", "Apple"), titles(list));
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h1280dp")
    public void onATabletTheListOfANoteAddedToAnEmptyListIsFullHeight() {
        NotesData.offlineAccount();
        MultiPanelInteraction panels = (MultiPanelInteraction) Robolectric.buildActivity(MainActivity.class).setup().get();
        panels.setPanel1(NotesFragment.newAllNotesModeInstance());
        NotesData.idle();
        NotesFragment notes = (NotesFragment) panels.getPanel1();
        RecyclerView list = notes.getView().findViewById(R.id.recyclerView);

        // The note is stored after the list has loaded empty, and the sort change is what makes
        // the list load again and pick it up.
        note("Apple", "default");
        notes.getPresenter().changeNotesSort(1);
        NotesData.await(() -> titles(list).equals(List.of("Apple")));

        // With the sw600dp qualifiers of this test, the list must fill its parent's height once it
        // holds an item.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, list.getLayoutParams().height);
    }
}
