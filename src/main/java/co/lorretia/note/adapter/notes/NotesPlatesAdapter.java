/*
 * Grid-style notes adapter that caches a date format and whether the account is authorized at
 * construction. It delegates the typing, creation and binding of note plates to
 * NotesPlateItemFactory. Position 0 becomes the header when the header flag is set, and the
 * factory's types start at 1, so type 0 is left for the header holder.
 */
package co.lorretia.note.adapter.notes;

import android.content.Context;
import android.view.ViewGroup;

import co.lorretia.note.adapter.base.LazyRecyclerBaseV2Adapter;
import co.lorretia.note.adapter.notes.view_holders.lists.WhatsNew1NotesPlatesViewHolder;
import co.lorretia.note.adapter.notes.view_holders.plates.NotesPlatesBaseViewHolder;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.utils.DateTime;

import com.norneno.nimbussdk.manager.AccountManager;
import com.norneno.nimbussdk.net.NimbusSDK;

import java.text.DateFormat;

public class NotesPlatesAdapter extends BaseNotesListAdapter<NotesPlatesBaseViewHolder> {

    private DateFormat dateFormat;
    private boolean isOnlineAccount;

    public NotesPlatesAdapter(Context context,
                              LazyRecyclerBaseV2Adapter.OnDoubleClickListener itemClickListener,
                              LazyRecyclerBaseV2Adapter.OnDataChangedListener onListDataChangeListener) {
        super(context, itemClickListener);

        AccountManager manager = NimbusSDK.getAccountManager();
        dateFormat = DateTime.getDateFormatInstance(context);
        // Evaluated once and handed to every bind, so signing in or out is seen only by a newly
        // built adapter.
        isOnlineAccount = manager.isAuthorized() && manager.isAuthorized();

        if (onListDataChangeListener != null) {
            setOnDataChangedListener(onListDataChangeListener);
        }
    }

    @Override
    public int getItemNoteObjViewType(int position) {
        if (isShowWhatsNewHeaderItem && position == 0) {
            return 0;
        }
        // If reading note fields throws IllegalStateException, the row is shown as a not-synced,
        // title-only plate rather than failing the layout pass.
        try {
            return NotesPlateItemFactory.getItemViewType(getItem(position));
        } catch (IllegalStateException e) {
            return NotesPlateItemFactory.TITLE_NOT_SYNCED;
        }
    }

    @Override
    public NotesPlatesBaseViewHolder onCreateCursorViewHolder(ViewGroup parent, int viewType) {
        if (isShowWhatsNewHeaderItem && viewType == 0) {
            return new WhatsNew1NotesPlatesViewHolder(parent);
        }
        return NotesPlateItemFactory.onCreateViewHolder(parent, viewType, dateFormat);
    }

    @Override
    protected void onBindNoteObjViewHolder(NotesPlatesBaseViewHolder holder, NoteObj object,
                                           int post) {
        // Binding passes the cached date-added flag and account state along with this adapter.
        NotesPlateItemFactory.onBindViewHolder(holder, object, post,
                this, isDateAddedSelected, isOnlineAccount);
    }
}
