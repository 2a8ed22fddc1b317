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

import java.text.DateFormat;

public class NotesPlatesTitleDescViewHolder extends NotesPlatesBaseViewHolder<NotesPlatesTitleDescViewHolder> {

    public TextView tvTitle;
    public TextView tvDesc;
    public TextView tvDate;
    public ImageView ivCaution;
    private View ivFavorite;
    public ImageView ivReminder;
    public TextView tvTodosCount;
    public TextView tvAttachementCount;
    public TextView tvReminderLabel;
    public LinearLayout llReminderContainer;

    private DateFormat dateFormat;

    /**
     * The DateFormat is kept per holder and used for every date this holder shows.
     */
    public NotesPlatesTitleDescViewHolder(ViewGroup parent, int viewType, DateFormat dateFormat) {

        // view type 1 is a synced note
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
    }

    @Override
    public void onBindViewHolder(int holderPosition, NotesPlatesTitleDescViewHolder holder, NoteObj item, LazyRecyclerBaseV2Adapter adapter, boolean isDateAdded, boolean isOnline) {

        holder.tvTitle.setText(item.getTitle());
        holder.tvDesc.setText(item.realmGet$shortText());
        // isDateAdded is passed to getNotesListDate to choose the date. The value goes through
        // DateTime.getDateFromSecondsToMillis before it is formatted.
        holder.tvDate.setText(dateFormat.format(DateTime.getDateFromSecondsToMillis(item.getNotesListDate(isDateAdded))));
        // Both flags are needed: when the list is offline the caution stays hidden, even for a
        // note over the limit.
        if (isOnline && item.realmGet$isMoreThanLimit()) {
            holder.ivCaution.setVisibility(View.VISIBLE);
        } else {
            holder.ivCaution.setVisibility(View.GONE);
        }
        // Only a favorite value of exactly 1 shows the icon; 0 or any other value hides it.
        holder.ivFavorite.setVisibility(item.realmGet$favorite() == 1 ? View.VISIBLE : View.GONE);
        holder.colorView.setBackgroundColor(item.getColorInt());
        // With no reminder, the previous label text stays but its container is hidden.
        if (item.isReminderExist()) {
            holder.tvReminderLabel.setText(item.getReminderLabel());
            holder.llReminderContainer.setVisibility(View.VISIBLE);
        } else {
            holder.llReminderContainer.setVisibility(View.GONE);
        }
        if (item.isTodoExist()) {
            holder.tvTodosCount.setVisibility(View.VISIBLE);
            // String.valueOf is required, because setText with a bare int treats it as a string
            // resource id.
            holder.tvTodosCount.setText(String.valueOf(item.getTodoCount()));
        } else {
            holder.tvTodosCount.setVisibility(View.GONE);
        }
        if (item.isAttachmentsInListExist()) {
            holder.tvAttachementCount.setVisibility(View.VISIBLE);
            holder.tvAttachementCount.setText(String.valueOf(item.getAttachmentsInListCount()));
        } else {
            holder.tvAttachementCount.setVisibility(View.GONE);
        }

        // Called last so the listener captures this note; a reused holder then reports the new
        // note.
        onItemClickListener(item, adapter);
    }
}
