package co.lorretia.note.adapter.notes.view_holders.lists;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorretia.note.adapter.base.LazyRecyclerBaseV2Adapter;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.utils.TypefaceUtils;

import com.bvblogic.nimbusnote.R;

import java.text.DateFormat;

public class TitleOnlyNotesListViewHolder extends NotesListBaseViewHolder<TitleOnlyNotesListViewHolder> {

    private TextView tvTitle;
    private TextView tvDate;
    private ImageView ivCaution;
    private ImageView ivReminder;
    private TextView tvTodosCount;
    private TextView tvAttachementCount;
    private TextView tvReminderLabel;
    private LinearLayout llReminderContainer;
    private ImageView ivFavorite;
    private ImageView ivEncryption;

    public TitleOnlyNotesListViewHolder(ViewGroup parent, int viewType) {
        // A viewType of 1 selects the synced layout and any other value selects the not-synced
        // one. The row is not attached here because the RecyclerView adds it later.
        super(LayoutInflater.from(parent.getContext()).inflate((viewType ==  1)
                        ? R.layout.item_all_notes_list_synced_type_title_only_material
                        : R.layout.item_all_notes_list_not_synced_type_title_only_material
                , parent, false));

        // Each id must exist in both layouts, or the matching field stays null and binding fails
        // on it.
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
    public void onBindViewHolder(TitleOnlyNotesListViewHolder holder,
                                 int position,
                                 TypefaceUtils typefaceUtils,
                                 NoteObj noteObj,
                                 LazyRecyclerBaseV2Adapter adapter,
                                 boolean dateAddedSelected,
                                 String syncType,
                                 DateFormat dateTimeFormatter) {

        // The typeface is set per bind because typefaceUtils is only supplied to onBindViewHolder.
        typefaceUtils.set(holder.tvTitle, TypefaceUtils.TYPEFACE.REGULAR);

        holder.tvTitle.setText(noteObj.getTitle());

        // The chosen date is multiplied by 1000L. The long literal forces long arithmetic, so a
        // value like 1,700,000,000 becomes 1,700,000,000,000 instead of overflowing an int.
        // DateFormat.format then reads the boxed Long as milliseconds.
        holder.tvDate.setText(
                dateTimeFormatter.format(Long.valueOf(noteObj.getNotesListDate(dateAddedSelected) * 1000L))
        );

        // The badge shows only when syncType differs from "offline-account", ignoring case, and
        // the note has attention. A null syncType would throw here.
        holder.ivCaution.setVisibility((!syncType.equalsIgnoreCase("offline-account")) && noteObj.hasAttention() ? View.VISIBLE : View.GONE);
        // Only a flag value of exactly 1 shows the icon.
        holder.ivFavorite.setVisibility(noteObj.realmGet$favorite() == 1 ? View.VISIBLE : View.GONE);
        holder.ivEncryption.setVisibility(noteObj.realmGet$isEncrypted() == 1 ? View.VISIBLE : View.GONE);

        holder.colorView.setBackgroundColor(noteObj.getColorInt());

        if (noteObj.isReminderExist()) {

            String locationName = noteObj.getReminderLabel();

            // A null or empty reminder label is replaced by the your_location_is_not_available
            // string, so the visible reminder row never shows blank text.
            if (TextUtils.isEmpty(locationName)) {
                locationName = holder.tvReminderLabel.getContext().getString(com.selvotro.cropper.R.string.your_location_is_not_available);
            }

            holder.tvReminderLabel.setText(locationName);

            holder.llReminderContainer.setVisibility(View.VISIBLE);
        } else {
            holder.llReminderContainer.setVisibility(View.GONE);
        }

        if (noteObj.isTodoExist()) {
            holder.tvTodosCount.setVisibility(View.VISIBLE);
            // String.valueOf is needed because setText with a bare int looks up a string resource
            // instead of printing the number.
            holder.tvTodosCount.setText(String.valueOf(noteObj.getTodoCount()));
        } else {
            holder.tvTodosCount.setVisibility(View.GONE);
        }

        // Attachment counts are hidden when none exist and shown as text otherwise.
        if (noteObj.isAttachmentsInListExist()) {
            holder.tvAttachementCount.setVisibility(View.VISIBLE);
            holder.tvAttachementCount.setText(String.valueOf(noteObj.getAttachmentsInListCount()));
        } else {
            holder.tvAttachementCount.setVisibility(View.GONE);
        }

        // Called after all views are filled, with the note this row now shows.
        onItemClickListener(noteObj, adapter);
    }
}
