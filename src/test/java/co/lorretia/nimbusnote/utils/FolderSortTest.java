/*
 * Sets up an offline account with three folders under root: Alpha holds two notes, gamma one and
 * beta none. For each sort, the test stores the setting, opens a new folders screen, and reads
 * from its adapter the titles of only these three folders, in the order shown. By title the
 * expected order is A to Z or its reverse, and by popularity it follows the note counts.
 */
package co.lorretia.nimbusnote.utils;

import static co.lorretia.note.screens.NotesData.folder;
import static co.lorretia.note.screens.NotesData.note;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.note.adapter.FoldersListAdapter;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.fragment.folders.FoldersFragment;
import co.lorretia.note.reminders.ShadowPlayServices;
import co.lorretia.note.screens.NotesData;
import co.lorretia.note.utils.SortTypeUtil;

import com.bvblogic.nimbusnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The folders list is ordered by the folder sort the user chose: by title either way, or the
 * folders with most notes first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServices.class, instrumentedPackages = "com.google.android.gms.common")
public class FolderSortTest {

    /**
     * Only these titles are read from the list; any other folders it shows are skipped.
     */
    private static final List<String> MINE = Arrays.asList("Alpha", "beta", "gamma");

    private static List<String> shownFolders(int sort) {
        // The sort is stored before the screen opens, and each call opens a new FoldersFragment
        // that reads it.
        SortTypeUtil.setFolderSort(sort);
        FoldersFragment folders = NotesData.open(NotesData.screen(FoldersFragment.class));
        RecyclerView list = folders.getView().findViewById(R.id.recyclerView);
        FoldersListAdapter adapter = (FoldersListAdapter) list.getAdapter();
        // Waits until the adapter holds all three folders before their order is read.
        NotesData.await(() -> titles(adapter).size() == MINE.size());
        return titles(adapter);
    }

    private static List<String> titles(FoldersListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            FolderObj folder = adapter.getItem(i);
            // Positions without a folder, and folders outside MINE, are dropped, so the returned
            // order covers the test's folders alone.
            if (folder != null && MINE.contains(folder.getTitle())) titles.add(folder.getTitle());
        }
        return titles;
    }

    @Test
    public void theFoldersListFollowsTheChosenSort() {
        NotesData.offlineAccount();
        folder("beta", "root");
        FolderObj alpha = folder("Alpha", "root");
        FolderObj gamma = folder("gamma", "root");
        note("one", alpha.getGlobalId());
        note("two", alpha.getGlobalId());
        note("three", gamma.getGlobalId());

        assertEquals(Arrays.asList("Alpha", "beta", "gamma"), shownFolders(SortTypeUtil.SORT_AZ));
        // Z to A reverses the A to Z order.
        assertEquals(Arrays.asList("gamma", "beta", "Alpha"), shownFolders(SortTypeUtil.SORT_ZA));
        // Alpha has two notes, gamma one and beta none, which gives Alpha, gamma, beta.
        assertEquals(Arrays.asList("Alpha", "gamma", "beta"), shownFolders(FolderComparator.SORT_POPULAR));
    }
}
