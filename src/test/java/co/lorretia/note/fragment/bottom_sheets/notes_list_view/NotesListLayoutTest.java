/*
 * Picks the third custom layout in the notes-list layout sheet and checks that it is stored as
 * list mode 4. It then checks that the notes adapter built afterwards creates the title,
 * description and square-preview holder for view type 1.
 */
package co.lorretia.note.fragment.bottom_sheets.notes_list_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import co.lorretia.note.activity.MainActivity;
import co.lorretia.note.adapter.notes.NotesListAdapter;
import co.lorretia.note.adapter.notes.view_holders.lists.TitleDescSquarePreviewNotesListViewHolder;
import co.lorretia.note.screens.NotesData;
import co.lorretia.note.utils.NotesListViewMode;

import com.bvblogic.nimbusnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotesListLayoutTest {

    @Test
    public void aLayoutChosenInTheSheetIsTheOneTheNotesListBuilds() {
        NotesData.offlineAccount();
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChangeNotesListViewBottomSheetFragment sheet = ChangeNotesListViewBottomSheetFragment.newInstance();
        sheet.show(activity.getSupportFragmentManager(), "layouts");
        NotesData.idle();

        // Idle runs whatever the click posted before the stored mode is read.
        sheet.getDialog().findViewById(R.id.custom_list_3).performClick();
        NotesData.idle();

        assertEquals(4, NotesListViewMode.getNotesListMode());
        // The two null arguments suffice because only view holder creation is called.
        NotesListAdapter adapter = new NotesListAdapter(activity, null, null);
        assertTrue(adapter.onCreateCursorViewHolder(new FrameLayout(activity), 1) instanceof TitleDescSquarePreviewNotesListViewHolder);
    }
}
