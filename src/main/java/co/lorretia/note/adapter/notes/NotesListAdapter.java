/*
 * Concrete list-style notes adapter. The constructor caches what the rows need: the typeface
 * helper, a theme-dependent circle background, the account's unique user name, the list view mode
 * and a date format. Each bind passes those cached values to NotesListItemFactory, which calls the
 * view holder's own bind, and view types also come from the factory. Because these values are read
 * once, a theme, account or view-mode change takes effect only in a newly built adapter.
 */
package co.lorretia.note.adapter.notes;

import android.content.Context;
import android.view.ViewGroup;

import co.lorretia.core.utils.ThemeUtils;
import co.lorretia.note.adapter.base.LazyRecyclerBaseV2Adapter;
import co.lorretia.note.adapter.notes.view_holders.lists.NotesListBaseViewHolder;
import co.lorretia.note.adapter.notes.view_holders.lists.WhatsNew1NotesListViewHolder;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.utils.DateTime;
import co.lorretia.note.utils.NotesListViewMode;
import co.lorretia.note.utils.SortTypeUtil;
import co.lorretia.note.utils.TypefaceUtils;

import com.selvotro.cropper.R;
import com.norneno.nimbussdk.net.NimbusSDK;

import java.text.DateFormat;

public class NotesListAdapter extends BaseNotesListAdapter<NotesListBaseViewHolder> {

    private TypefaceUtils typefaceUtils = new TypefaceUtils();
    private int imageViewRes;
    private String uniqueUserName;
    private DateFormat dateFormat;
    private int noteSort;
    private int notesListViewMode;

    public NotesListAdapter(Context context, LazyRecyclerBaseV2Adapter.OnDoubleClickListener itemClickListener,
                            LazyRecyclerBaseV2Adapter.OnDataChangedListener onListDataChangeListener) {
        super(context, itemClickListener);
        typefaceUtils.init(context);
        // Chosen once: the dark theme picks the dark circle drawable, and any other theme picks
        // the light one.
        imageViewRes = ThemeUtils.isDarkTheme()
                ? R.drawable.bg_circle_image_view_notes_list_item_dark_material
                : R.drawable.bg_circle_image_view_notes_list_item_light_material;

        if (onListDataChangeListener != null) {
            setOnDataChangedListener(onListDataChangeListener);
        }

        uniqueUserName = NimbusSDK.getAccountManager().getUniqueUserName();
        noteSort = SortTypeUtil.getNoteSort();
        notesListViewMode = NotesListViewMode.getNotesListMode();

        isDateAddedSelected = noteSort == 3 || noteSort == 8;
        dateFormat = DateTime.getDateFormatInstance(context);
    }

    @Override
    protected void onBindNoteObjViewHolder(NotesListBaseViewHolder holder, NoteObj noteObj, int post) {
        CURRENT_POS = post;
        NotesListItemFactory.onBindViewHolder(holder, imageViewRes, typefaceUtils,
                noteObj, this,
                isDateAddedSelected,
                uniqueUserName, dateFormat
        );
    }

    @Override
    public NotesListBaseViewHolder onCreateCursorViewHolder(ViewGroup parent, int viewType) {
        // The factory returns only 1 or 2, so view type 0 never clashes with a note row.
        if (isShowWhatsNewHeaderItem && viewType == 0) {
            return new WhatsNew1NotesListViewHolder(parent);
        }
        // The cached view mode picks the holder class, and viewType (synced or not) is passed
        // through to it.
        return NotesListItemFactory.onCreateViewHolder(notesListViewMode, parent, viewType);
    }

    @Override
    public int getItemNoteObjViewType(int position) {
        return NotesListItemFactory.getItemViewType(getItem(position));
    }
}
