/*
 * Checks the tags screen and the change-tags picker against the database, each test first calling
 * NotesData.offlineAccount and NotesData.note. The tag tests rename, trash and erase tags through
 * the TagsFragment presenter and read the note's tags back through the DAO. Other tests compare
 * what the two screens list, save a selection after a failed load, follow the picker's empty state
 * as a search is typed, keep a selected tag through a search, and look for the first-visit tip.
 * NotesData.idle after each presenter call lets the queued work finish before the next step or
 * assertion.
 */
package co.lorretia.note.fragment.tags;

import static co.lorretia.note.screens.NotesData.note;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.interaction.ActualToolbarsInteraction;
import co.lorretia.core.interaction.MultiPanelInteraction;
import co.lorretia.nimbusnote.adapter.AdapterTagsBase;
import co.lorretia.note.activity.MainActivity;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.adapter.TagsListAdapter;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.fragment.tags_change.ChangeTagsFragment;
import co.lorretia.note.fragment.tags_change.ChangeTagsOptions;
import co.lorretia.note.fragment.tags_change.ChangeTagsPresenter;
import co.lorretia.note.screens.NotesData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bvblogic.nimbusnote.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TagsTest {

    @Test
    public void aTagRenamedThenDeletedLeavesItsNotes() {
        NotesData.offlineAccount();
        // A note titled Trip in folder "default" tagged "travel"; the tag itself is created on the
        // next line.
        NoteObj note = note("Trip", "default", "travel");
        DaoProvider.getTagObjDao().createTagFromTagsI("travel");
        MultiPanelInteraction panels = (MultiPanelInteraction) Robolectric.buildActivity(MainActivity.class).setup().get();
        panels.setPanel1(new TagsFragment());
        NotesData.idle();
        TagsFragment tags = (TagsFragment) panels.getPanel1();

        // Renaming must also rewrite the tag on each note that carries it, as the assertion below
        // checks.
        tags.getPresenter().renameTag("travel", "holidays");
        NotesData.idle();
        assertEquals(Collections.singletonList("holidays"), DaoProvider.getNoteObjDao().get(note.getGlobalId()).getTags());

        // Deleting is what the tag's delete snackbar does: to the trash, then erased once it closes.
        // An erased tag stays, marked, until its erasure is uploaded.
        tags.getPresenter().moveToTrashTag("holidays");
        NotesData.idle();
        tags.getPresenter().eraseTag("holidays");
        NotesData.idle();
        // The erased tag keeps its record with this parent id, yet the note no longer lists it.
        assertEquals("ERASED_FROM_TRASH", DaoProvider.getTagObjDao().get("holidays").realmGet$parentId());
        assertEquals(Collections.emptyList(), DaoProvider.getNoteObjDao().get(note.getGlobalId()).getTags());
    }

    @Test
    public void theChangeTagsScreenOffersOnlyTheTagsTheTagsScreenLists() {
        NotesData.offlineAccount();
        NoteObj note = note("Trip", "default", "travel");
        DaoProvider.getTagObjDao().createTagFromTagsI("travel");
        DaoProvider.getTagObjDao().createTagFromTagsI("spare");
        MultiPanelInteraction panels = (MultiPanelInteraction) Robolectric.buildActivity(MainActivity.class).setup().get();
        panels.setPanel1(new TagsFragment());
        NotesData.idle();
        TagsFragment tags = (TagsFragment) panels.getPanel1();
        // "spare" is trashed and then erased, so its record stays marked; neither screen below may
        // offer it.
        tags.getPresenter().moveToTrashTag("spare");
        NotesData.idle();
        tags.getPresenter().eraseTag("spare");
        NotesData.idle();
        // Titles in the order the Tags screen's adapter holds them.
        TagsListAdapter listed = (TagsListAdapter) ((RecyclerView) tags.getView().findViewById(R.id.recyclerView)).getAdapter();
        List<String> tagsScreen = new ArrayList<>();
        for (int i = 0; i < listed.getItemCount(); i++) {
            tagsScreen.add(listed.getItem(i).getTitle());
        }

        ChangeTagsFragment changeTags = NotesData.open(ChangeTagsFragment.Companion.getIntent(RuntimeEnvironment.getApplication(),
                new ChangeTagsOptions.Builder(null, note.getGlobalId()).build()));
        AdapterTagsBase offered = (AdapterTagsBase) ((RecyclerView) changeTags.getView().findViewById(R.id.rv_list)).getAdapter();
        List<String> changeTagsScreen = new ArrayList<>();
        // Stops at the first position where getItem returns null, taking that as the end of the
        // list.
        for (int i = 0; offered.getItem(i) != null; i++) {
            changeTagsScreen.add(offered.getItem(i).getTitle());
        }
        assertEquals(Collections.singletonList("travel"), tagsScreen);
        // Both screens must show exactly ["travel"] in the same order.
        assertEquals(tagsScreen, changeTagsScreen);
    }

    @Test
    public void aChangeTagsListThatFailedToLoadSavesNoTagsAway() {
        NotesData.offlineAccount();
        NoteObj note = note("Trip", "default", "travel");
        DaoProvider.getTagObjDao().createTagFromTagsI("travel");
        // Kept in a one-element array so the anonymous presenter can see a flag that the test
        // changes later.
        boolean[] failing = {true};
        ChangeTagsPresenter presenter = new ChangeTagsPresenter() {
            @Override
            public String getWorkSpaceId() {
                if (failing[0]) {
                    // Makes loadList fail, so the picker is left with no tags loaded.
                    throw new IllegalStateException("database error");
                }
                return null;
            }
        };
        ChangeTagsOptions options = new ChangeTagsOptions.Builder(null, note.getGlobalId()).build();
        presenter.loadList(options);
        NotesData.idle();
        // Cleared before saving so that saveSelection's own getWorkSpaceId calls succeed.
        failing[0] = false;

        // The picker showed no tags, so none is chosen when done is tapped.
        presenter.saveSelection(options, Collections.emptyList(), saved -> null);
        NotesData.idle();
        // After a failed load, an empty selection must not remove the note's existing "travel"
        // tag.
        assertEquals(Collections.singletonList("travel"), DaoProvider.getNoteObjDao().get(note.getGlobalId()).getTags());
    }

    @Test
    public void theChangeTagsEmptyStateFollowsTheSearchTyped() {
        NotesData.offlineAccount();
        NoteObj note = note("Trip", "default");
        ChangeTagsFragment changeTags = NotesData.open(ChangeTagsFragment.Companion.getIntent(RuntimeEnvironment.getApplication(),
                new ChangeTagsOptions.Builder(null, note.getGlobalId()).build()));
        View emptyState = changeTags.getView().findViewById(R.id.view_empty_state);
        // With no tags and no query, the empty state shows; a query hides it, and clearing the
        // query shows it again.
        assertEquals(View.VISIBLE, emptyState.getVisibility());

        changeTags.onSearchQuery("tr");
        assertEquals(View.GONE, emptyState.getVisibility());
        changeTags.onSearchQuery("");
        assertEquals(View.VISIBLE, emptyState.getVisibility());
    }

    @Test
    public void aSelectedTagTheSearchFindsStaysSelected() {
        NotesData.offlineAccount();
        // All three titles start with "tr", so the search below matches each of them.
        for (String title : new String[]{"trail", "trek", "trip"}) {
            DaoProvider.getTagObjDao().createTagFromTagsI(title);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((MultiPanelInteraction) activity).setPanel1(new TagsFragment());
        NotesData.idle();
        TagsFragment tags = (TagsFragment) ((MultiPanelInteraction) activity).getPanel1();
        // Selects "trek" before the search, so the test checks that the search does not reset the
        // selection.
        tags.onCurrentTagChanged("trek");

        ((ActualToolbarsInteraction) activity).getActualToolbarsByPanelMode(tags.getPanelMode())[1].getMenu()
                .performIdentifierAction(R.id.menu_search, 0);
        tags.getPresenter().searchQuery("tr");
        NotesData.idle();

        assertEquals("trek", tags.getCurrentTag());
        // The tags go, as the other tests here list every tag the account has.
        for (String title : new String[]{"trail", "trek", "trip"}) {
            tags.getPresenter().moveToTrashTag(title);
            NotesData.idle();
            tags.getPresenter().eraseTag(title);
            NotesData.idle();
        }
    }

    @Test
    public void theFirstVisitShowsTheCreateTagTip() {
        NotesData.offlineAccount();
        MultiPanelInteraction panels = (MultiPanelInteraction) Robolectric.buildActivity(MainActivity.class).setup().get();
        panels.setPanel1(new TagsFragment());
        // NotesData.await waits until any popup window has been shown.
        NotesData.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);

        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no tip shown", tip);
        ViewGroup content = (ViewGroup) tip.getContentView();
        String text = null;
        // Keeps the text of the last TextView child of the popup's content.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof TextView) {
                text = ((TextView) content.getChildAt(i)).getText().toString();
            }
        }
        assertEquals("Tap + to create a tag", text);
    }
}
