/*
 * Binds a note to the plate layout that shows only a title and date with status icons and
 * counters, without description text. viewType 1 selects the synced layout, and any other value
 * selects the not-synced one. Views are cached once in the constructor, and the DateFormat given
 * there is reused on every bind. Each bind fills the views of the holder argument and sets every
 * optional element to visible or gone in both cases, since the views are recycled between notes.
 * It then hands the note to the base class's tap routing.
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

public class NotesPlatesTitleOnlyViewHolder extends NotesPlatesBaseViewHolder<NotesPlatesTitleOnlyViewHolder> {

    private DateFormat dateFormat;

    private TextView tvTitle;
    private TextView tvDate;
    private ImageView ivCaution;
    private ImageView ivReminder;
    private TextView tvTodosCount;
    private TextView tvAttachementCount;
    private TextView tvReminderLabel;
    private LinearLayout llReminderContainer;
    private View ivFavorite;
    private ImageView ivEncryption;

    public NotesPlatesTitleOnlyViewHolder(ViewGroup parent, int viewType, DateFormat dateFormat) {
        // The ternary is the only place viewType is used, so the holder's layout is fixed for its
        // whole life.
        super(LayoutInflater.from(parent.getContext())
                .inflate(viewType == 1 ? R.layout.item_all_notes_list_synced_type_plates_title_only : R.layout.item_all_notes_list_not_synced_type_plates_title_only, parent, false));

        this.dateFormat = dateFormat;

        tvTitle = itemView.findViewById(R.id.tv_title);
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
    public void onBindViewHolder(int position, NotesPlatesTitleOnlyViewHolder holder, NoteObj obj, LazyRecyclerBaseV2Adapter adapter, boolean dateAtt, boolean hasAttentions) {

        holder.tvTitle.setText(obj.getTitle());

        // The value from getNotesListDate(dateAtt) is converted by
        // DateTime.getDateFromSecondsToMillis before formatting, so the DateFormat receives the
        // converted date.
        holder.tvDate.setText(dateFormat.format(DateTime.getDateFromSecondsToMillis(obj.getNotesListDate(dateAtt))));

        // Shown only when the caller enables attentions for the list and the note itself reports
        // one; either being false hides the icon.
        holder.ivCaution.setVisibility(hasAttentions && obj.hasAttention() ? View.VISIBLE : View.GONE);
        // Only a stored value of exactly 1 counts as favorite or encrypted here.
        holder.ivFavorite.setVisibility(obj.realmGet$favorite() == 1 ? View.VISIBLE : View.GONE);
        holder.ivEncryption.setVisibility(obj.realmGet$isEncrypted() == 1 ? View.VISIBLE : View.GONE);

        holder.colorView.setBackgroundColor(obj.getColorInt());

        if (obj.isReminderExist()) {
            String location = obj.getReminderLabel();

            // A null or empty reminder label is replaced by the "location not available" string
            // taken from the view's context, so the reminder row never shows blank.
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
            // String.valueOf keeps setText from treating the int as a resource id.
            holder.tvTodosCount.setText(String.valueOf(obj.getTodoCount()));
        } else {
            holder.tvTodosCount.setVisibility(View.GONE);
        }

        if (obj.isAttachmentsInListExist()) {
            holder.tvAttachementCount.setVisibility(View.VISIBLE);

            holder.tvAttachementCount.setText(String.valueOf(obj.getAttachmentsInListCount()));
        } else {
            holder.tvAttachementCount.setVisibility(View.GONE);
        }

        // Rebinding sets a fresh tap listener on the base container, so taps on a reused card
        // report this note.
        onItemClickListener(obj, adapter);
    }
}
