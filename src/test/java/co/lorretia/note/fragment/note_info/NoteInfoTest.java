package co.lorretia.note.fragment.note_info;

import static co.lorretia.note.screens.NotesData.folder;
import static co.lorretia.note.screens.NotesData.note;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.note.adapter.settings.SettingListItem;
import co.lorretia.note.adapter.settings.SettingsListAdapter;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.screens.NotesData;

import com.bvblogic.nimbusnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        SettingListItem folderRow = null;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getId() == NoteInfoView.SHOW_FULL_PARENT_PATH) {
                folderRow = adapter.getItem(i);
            }
        }
        assertEquals("Reports", folderRow.getSubText());
        assertEquals("/Work/Reports", info.getPresenter().getFullParentPathFromParentsArray(folderRow.getSubTextArray()));
    }
}
