package com.taldevo.nimbusnote.material.v4.adapters.notes.view_holders.plates;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.base.LazyRecyclerBaseV2Adapter;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.utils.DateTime;
import com.taldevo.nimbusnote.utils.image.ImageLoaderCompat;

import java.text.DateFormat;

public class NotesPlatesTitlePreviewViewHolder extends NotesPlatesBaseViewHolder<NotesPlatesTitlePreviewViewHolder> {

    public ImageView cvIcoImage;
    public TextView tvTitle;
    public TextView tvDate;
    public ImageView ivCaution;
    private View ivFavorite;
    public ImageView ivReminder;
    public TextView tvTodosCount;
    public TextView tvAttachementCount;
    public TextView tvReminderLabel;
    public LinearLayout llReminderContainer;

    private DateFormat dateFormat;

    public NotesPlatesTitlePreviewViewHolder(ViewGroup parent, int viewType, DateFormat dateFormat) {

        // view type 1 is a synced note
        super(LayoutInflater.from(parent.getContext()).inflate(viewType == 1 ? R.layout.item_all_notes_list_synced_type_plates_title_preview : R.layout.item_all_notes_list_not_synced_type_plates_title_preview, parent, false));
        this.dateFormat = dateFormat;
        // The image view is looked up under the circle_view_image_group id, not an id named after
        // the field.
        cvIcoImage = itemView.findViewById(R.id.circle_view_image_group);
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvDate = itemView.findViewById(R.id.tv_date);
        ivCaution = itemView.findViewById(R.id.iv_caution);
        ivReminder = itemView.findViewById(R.id.iv_reminder);
        tvTodosCount = itemView.findViewById(R.id.tv_todos_count);
        tvAttachementCount = itemView.findViewById(R.id.tv_attachments_count);
        tvReminderLabel = itemView.findViewById(R.id.tv_reminder_label);
        llReminderContainer = itemView.findViewById(R.id.ll_reminder_container);
        ivFavorite = itemView.findViewById(R.id.iv_favorite);
    }

    @Override
    public void onBindViewHolder(int holderPosition, NotesPlatesTitlePreviewViewHolder holder, NoteObj item, LazyRecyclerBaseV2Adapter adapter, boolean isDateAdded, boolean isOnline) {

        // The image is loaded on every bind, so a reused holder gets the new note's first image
        // instead of keeping the old one.
        ImageLoaderCompat.loadWithCenterCrop(item.realmGet$firstImage(), holder.cvIcoImage);
        holder.tvTitle.setText(item.getTitle());
        // getNotesListDate picks the date according to isDateAdded, and
        // DateTime.getDateFromSecondsToMillis converts it before formatting.
        holder.tvDate.setText(dateFormat.format(DateTime.getDateFromSecondsToMillis(item.getNotesListDate(isDateAdded))));
        // The caution is shown only when the list is online and the note is over the limit; all
        // other combinations hide it.
        if (isOnline && item.realmGet$isMoreThanLimit()) {
            holder.ivCaution.setVisibility(View.VISIBLE);
        } else {
            holder.ivCaution.setVisibility(View.GONE);
        }
        // A favorite value of 1 shows the icon; any other value hides it.
        holder.ivFavorite.setVisibility(item.realmGet$favorite() == 1 ? View.VISIBLE : View.GONE);
        holder.colorView.setBackgroundColor(item.getColorInt());
        // When a reminder exists, the label text is set before its container becomes visible.
        if (item.isReminderExist()) {
            holder.tvReminderLabel.setText(item.getReminderLabel());
            holder.llReminderContainer.setVisibility(View.VISIBLE);
        } else {
            holder.llReminderContainer.setVisibility(View.GONE);
        }
        if (item.isTodoExist()) {
            holder.tvTodosCount.setVisibility(View.VISIBLE);
            // String.valueOf keeps setText from treating the count as a resource id.
            holder.tvTodosCount.setText(String.valueOf(item.getTodoCount()));
        } else {
            holder.tvTodosCount.setVisibility(View.GONE);
        }
        // The visibility is set in both branches, so a row reused from a note with attachments
        // does not keep showing its count.
        if (item.isAttachmentsInListExist()) {
            holder.tvAttachementCount.setVisibility(View.VISIBLE);
            holder.tvAttachementCount.setText(String.valueOf(item.getAttachmentsInListCount()));
        } else {
            holder.tvAttachementCount.setVisibility(View.GONE);
        }

        // Must follow the field updates so taps report this note.
        onItemClickListener(item, adapter);
    }
}
