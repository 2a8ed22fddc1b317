/*
 * One Robolectric test of the search screen on an offline account. It first queries a word found
 * in two notes, then narrows the results to one folder through FoldersFilterManager and a bus
 * event, then sends an empty query. foundNotes reads the results back from the RecyclerView's
 * adapter rather than the screen's views.
 */
package co.lorretia.note.fragment.search.result;

import static co.lorretia.note.screens.NotesData.folder;
import static co.lorretia.note.screens.NotesData.note;
import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.bus.Bus;
import co.lorretia.note.activity.SearchActivity;
import co.lorretia.note.adapter.search.SearchResultAdapter;
import co.lorretia.note.adapter.search.bean.SearchResultItem;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.screens.NotesData;
import co.lorretia.note.utils.event_bus.RefineFiltersChangeEvent;
import co.lorretia.note.utils.search.FoldersFilterManager;

import com.bvblogic.nimbusnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Gathers the globalId of every NOTE item nested in a HEADER item's headerItems, in adapter
     * order. Items that are not headers, and headers with null headerItems, add nothing.
     */
    private static List<String> foundNotes(SearchResultFragment search) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = search.getView().findViewById(R.id.recyclerView);
        for (SearchResultItem item : ((SearchResultAdapter) list.getAdapter()).getItems()) {
            if (item.type == SearchResultItem.TYPE.HEADER && item.headerItems != null) {
                for (SearchResultItem note : item.headerItems) {
                    if (note.type == SearchResultItem.TYPE.NOTE) {
                        titles.add(note.globalId);
                    }
                }
            }
        }
        return titles;
    }

    @Test
    public void aWordInTwoNotesFindsBothARefinedFolderOneAndAnEmptyQueryNothingNew() {
        // Three notes: "Garden plan" in the new Garden folder, and "Garden tools" and "Kitchen" in
        // "default". The query "Garden" should therefore match exactly two.
        NotesData.offlineAccount();
        FolderObj garden = folder("Garden", "root");
        String plan = note("Garden plan", garden.getGlobalId()).getGlobalId();
        String tools = note("Garden tools", "default").getGlobalId();
        note("Kitchen", "default");
        FragmentActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        NotesData.idle();
        SearchResultFragment search = (SearchResultFragment) activity.getSupportFragmentManager().findFragmentByTag("panel_1");

        search.getPresenter().searchQuery("Garden");
        // await polls until the count is reached. The assertEquals after it reports the actual
        // count if polling ends first.
        NotesData.await(() -> foundNotes(search).size() == 2);
        assertEquals(2, foundNotes(search).size());

        // The filter is built from scratch and then committed. The bus event makes the screen
        // search again, leaving only the note inside the Garden folder.
        FoldersFilterManager folders = new FoldersFilterManager();
        folders.clearFilters();
        folders.addOrRemove(SearchResultItem.getObjItem(SearchResultItem.TYPE.FOLDER, garden.getGlobalId()));
        folders.commit();
        Bus.post(new RefineFiltersChangeEvent());
        NotesData.await(() -> foundNotes(search).size() == 1);
        assertEquals(List.of(plan), foundNotes(search));

        // An empty query must leave the filtered results and the stored query "Garden" unchanged.
        search.getPresenter().searchQuery("");
        NotesData.idle();
        assertEquals(List.of(plan), foundNotes(search));
        assertEquals("Garden", search.getPresenter().getSearchQuery());
    }
}
