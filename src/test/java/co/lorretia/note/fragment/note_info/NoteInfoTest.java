/*
 * Opens a note's info screen under Robolectric, both directly and from a phone preview's header,
 * for notes filed in a subfolder. Notes and folders come from the shared NotesData helpers. The
 * info list is searched by row id or read through its subtext views. The tests cover the folder
 * path, a missing note id, the size and date rows, and the lock row that switches the note's edit
 * mode.
 */
package co.lorretia.note.fragment.note_info;

import static co.lorretia.note.screens.NotesData.folder;
import static co.lorretia.note.screens.NotesData.note;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.note.adapter.settings.SettingListItem;
import co.lorretia.note.adapter.settings.SettingsListAdapter;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.fragment.preview.PreviewNoteFragment;
import co.lorretia.note.screens.NotesData;
import co.lorretia.note.utils.DateTime;
import co.lorretia.note.utils.validation.SizeFormat;

import com.bvblogic.nimbusnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class NoteInfoTest {

    @Test
    public void noteInfoShowsTheFolderPathOfANoteInASubfolder() {
        NotesData.offlineAccount();
        FolderObj work = folder("Work", "root");
        FolderObj reports = folder("Reports", work.getGlobalId());
        NoteObj note = note("March report", reports.getGlobalId());

        Intent intent = NotesData.screen(NoteInfoFragment.class);
        NoteInfoFragment.addExtrasToBaseIntent(intent, note.getGlobalId());
        NoteInfoFragment info = NotesData.open(intent);
        NotesData.idle();

        SettingsListAdapter adapter = (SettingsListAdapter) ((RecyclerView) info.getView().findViewById(R.id.recyclerView)).getAdapter();
        // Scans every row for the parent-path row; if none matched, folderRow would stay null and
        // the next line would throw.
        SettingListItem folderRow = null;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getId() == NoteInfoView.SHOW_FULL_PARENT_PATH) {
                folderRow = adapter.getItem(i);
            }
        }
        // The row itself shows only the nearest folder; the presenter joins the row's subtext
        // array into "/Work/Reports".
        assertEquals("Reports", folderRow.getSubText());
        assertEquals("/Work/Reports", info.getPresenter().getFullParentPathFromParentsArray(folderRow.getSubTextArray()));
    }

    /** Opened without a note id, the info screen leaves instead of crashing. */
    @Test
    public void noteInfoWithoutANoteIdLeaves() {
        NotesData.offlineAccount();
        NoteInfoFragment info = NotesData.open(NotesData.screen(NoteInfoFragment.class));
        // The activity finishes right after opening, since no note id was given.
        assertTrue(info.getActivity().isFinishing());
    }

    /** A phone's preview header → info: the rows show the note's size, folder path and dates, and the lock row locks it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void noteInfoFromThePreviewHeaderShowsTheNoteAndLocksIt() {
        NotesData.offlineAccount();
        FolderObj work = folder("Work", "root");
        NoteObj note = note("Budget", folder("Plans", work.getGlobalId()).getGlobalId());
        Intent intent = NotesData.screen(PreviewNoteFragment.class);
        PreviewNoteFragment.addExtrasToBaseIntent(intent, note.getGlobalId());
        PreviewNoteFragment preview = NotesData.open(intent);

        // Tapping the header's info area starts the info screen, which the test opens from the
        // recorded intent.
        preview.getView().findViewById(R.id.ll_info_container).performClick();
        NoteInfoFragment info = NotesData.open(shadowOf(preview.getActivity()).getNextStartedActivity());
        RecyclerView list = info.getView().findViewById(R.id.recyclerView);
        StringBuilder shown = new StringBuilder();
        // Joins the subtexts of every laid-out row, each followed by '|' and rows without a
        // subtext giving an empty slot; for example "A", none, "B" gives "A||B|". A value is then
        // matched as one whole subtext between bars.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView subtext = list.getChildAt(i).findViewById(R.id.tv_subtext);
            shown.append(subtext == null ? "" : subtext.getText()).append('|');
        }
        // The note stores its added date in seconds, so it is converted to milliseconds and
        // formatted the way the screen formats it.
        String added = DateTime.getDateFormatInstance(info.getContext()).format(DateTime.getDateFromSecondsToMillis(note.getDateAdded()));
        assertTrue(shown.toString(), shown.toString().contains("|" + added + "|"));
        assertTrue(shown.toString(), shown.toString().contains("|/Work/Plans|"));
        // The stored note size, cast to long, run through the same formatter the size row uses.
        String size = SizeFormat.humanReadableFileByteCount((long) DaoProvider.getNoteObjDao().getNoteSize(note.getGlobalId()));
        assertTrue(shown.toString(), shown.toString().contains("|" + size + "|"));

        // Walks backward from the last row until it reaches the row whose id is the edit-mode
        // switch.
        int lock = list.getAdapter().getItemCount() - 1;
        while (((SettingsListAdapter) list.getAdapter()).getItem(lock).getId() != NoteInfoView.CHANGE_EDITNOTE_MODE) lock--;
        // Scrolling lays that row out, since findViewHolderForAdapterPosition gives null for rows
        // that are not laid out.
        list.scrollToPosition(lock);
        NotesData.idle();
        list.findViewHolderForAdapterPosition(lock).itemView.performClick();
        NotesData.idle();
        // Compared with the note object read before the click, so any toggle of the edit mode
        // passes.
        assertNotEquals(note.isEditMode(), DaoProvider.getNoteObjDao().get(note.getGlobalId()).isEditMode());
    }
}
