/*
 * Binds a note to the plate layout that shows title, short description and date, plus status icons
 * and counters. The constructor picks the synced layout when viewType is 1 and the not-synced
 * layout for any other value, then caches the child views. The DateFormat passed in is kept for
 * every later bind. onBindViewHolder writes into the views of the holder argument and sets each
 * optional element either visible or gone, so a recycled card keeps nothing from an earlier note.
 * It finally installs the base class's tap routing.
 */
package co.lorretia.note.adapter.notes.view_holders.plates;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorretia.note.adapter.base.LazyRecyclerBaseV2Adapter;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.utils.DateTime;

import com.bvblogic.nimbusnote.R;

import java.text.DateFormat;

public class NotesPlatesTitleDescViewHolder extends NotesPlatesBaseViewHolder<NotesPlatesTitleDescViewHolder> {

    private DateFormat dateFormat;

    public TextView tvTitle;
    public TextView tvDesc;
    public TextView tvDate;
    public ImageView ivCaution;
    public ImageView ivReminder;
    public TextView tvTodosCount;
    public TextView tvAttachementCount;
    public TextView tvReminderLabel;
    public LinearLayout llReminderContainer;
    private View ivFavorite;
    private ImageView ivEncryption;

    public NotesPlatesTitleDescViewHolder(ViewGroup parent, int viewType, DateFormat dateFormat) {
        // Passing parent with attachToRoot false resolves the layout params against the list
        // without adding the view to it; the RecyclerView attaches it itself.
        super(LayoutInflater.from(parent.getContext()).inflate(viewType == 1 ? R.layout.item_all_notes_list_synced_type_plates_title_desc : R.layout.item_all_notes_list_not_synced_type_plates_title_desc, parent, false));

        this.dateFormat = dateFormat;
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvDesc = itemView.findViewById(R.id.tv_desc);
        tvDate = itemView.findViewById(R.id.tv_date);

        ivCaution = itemView.findViewById(R.id.iv_caution);
        ivReminder = itemView.findViewById(R.id.iv_reminder);
        tvTodosCount = itemView.findViewById(R.id.tv_todos_count);
        tvAttachementCount = itemView.findViewById(R.id.tv_attachments_count);
        tvReminderLabel = itemView.findViewById(R.id.tv_reminder_label);
        llReminderContainer = itemView.findViewById(R.id.ll_reminder_container);
        ivFavorite = itemView.findViewById(R.id.iv_favorite);
        ivEncryption = itemView.findViewById(R.id.iv_encryption);
    }

    @Override
    public void onBindViewHolder(int position, NotesPlatesTitleDescViewHolder holder, NoteObj obj, LazyRecyclerBaseV2Adapter adapter, boolean dateAtt, boolean hasAttentions) {

        holder.tvTitle.setText(obj.getTitle());

        holder.tvDesc.setText(obj.realmGet$shortText());

        // dateAtt is forwarded to getNotesListDate, and its result goes through
        // DateTime.getDateFromSecondsToMillis before being formatted with the stored DateFormat.
        holder.tvDate.setText(dateFormat.format(DateTime.getDateFromSecondsToMillis(obj.getNotesListDate(dateAtt))));

        // The caution icon needs both the list-wide hasAttentions flag and the note's own
        // attention. For example, hasAttentions false hides it even for a note that has one.
        holder.ivCaution.setVisibility(hasAttentions && obj.hasAttention() ? View.VISIBLE : View.GONE);
        // Favorite and encryption are integer flags, and only the value 1 shows the icon; 0 or any
        // other value hides it.
        holder.ivFavorite.setVisibility(obj.realmGet$favorite() == 1 ? View.VISIBLE : View.GONE);
        holder.ivEncryption.setVisibility(obj.realmGet$isEncrypted() == 1 ? View.VISIBLE : View.GONE);

        holder.colorView.setBackgroundColor(obj.getColorInt());

        if (obj.isReminderExist()) {
            String location = obj.getReminderLabel();

            // TextUtils.isEmpty is true for both null and "", so a reminder without a label still
            // shows its container with the fallback string.
            if (TextUtils.isEmpty(location)) {
                location = holder.tvReminderLabel.getContext().getString(R.string.your_location_is_not_available);
            }

            holder.tvReminderLabel.setText(location);
            holder.llReminderContainer.setVisibility(View.VISIBLE);
        } else {
            holder.llReminderContainer.setVisibility(View.GONE);
        }

        if (obj.isTodoExist()) {
            holder.tvTodosCount.setVisibility(View.VISIBLE);
            // The count is converted to a String because setText with a bare int would be read as
            // a string resource id.
            holder.tvTodosCount.setText(String.valueOf(obj.getTodoCount()));
        } else {
            holder.tvTodosCount.setVisibility(View.GONE);
        }

        if (obj.isAttachmentsInListExist()) {
            holder.tvAttachementCount.setVisibility(View.VISIBLE);

            // Hidden and shown in both branches, like the other counters, because the same view is
            // reused for notes with and without attachments.
            holder.tvAttachementCount.setText(String.valueOf(obj.getAttachmentsInListCount()));
        } else {
            holder.tvAttachementCount.setVisibility(View.GONE);
        }

        // Called after all views are filled, so the tap listener refers to the note just bound.
        onItemClickListener(obj, adapter);
    }
}
