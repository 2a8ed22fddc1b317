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

public class NotesPlatesTitleOnlyViewHolder extends NotesPlatesBaseViewHolder<NotesPlatesTitleOnlyViewHolder> {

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

    /**
     * Inflated against the parent without attaching, so the parent's layout params apply while the
     * list adds the view itself.
     */
    public NotesPlatesTitleOnlyViewHolder(ViewGroup parent, int viewType, DateFormat dateFormat) {

        // view type 1 is a synced note
        super(LayoutInflater.from(parent.getContext()).inflate(viewType == 1 ? R.layout.item_all_notes_list_synced_type_plates_title_only : R.layout.item_all_notes_list_not_synced_type_plates_title_only, parent, false));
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
    }

    @Override
    public void onBindViewHolder(int holderPosition, NotesPlatesTitleOnlyViewHolder holder, NoteObj item, LazyRecyclerBaseV2Adapter adapter, boolean isDateAdded, boolean isOnline) {

        holder.tvTitle.setText(item.getTitle());
        // The date is the one that getNotesListDate returns for isDateAdded. It is converted by
        // DateTime.getDateFromSecondsToMillis and then formatted with the DateFormat from the
        // constructor.
        holder.tvDate.setText(dateFormat.format(DateTime.getDateFromSecondsToMillis(item.getNotesListDate(isDateAdded))));
        // For example, isOnline false with isMoreThanLimit true still leads to GONE.
        if (isOnline && item.realmGet$isMoreThanLimit()) {
            holder.ivCaution.setVisibility(View.VISIBLE);
        } else {
            holder.ivCaution.setVisibility(View.GONE);
        }
        // The icon is visible only for a favorite value of 1.
        holder.ivFavorite.setVisibility(item.realmGet$favorite() == 1 ? View.VISIBLE : View.GONE);
        holder.colorView.setBackgroundColor(item.getColorInt());
        // The label is only rewritten when a reminder exists; otherwise hiding the container is
        // enough.
        if (item.isReminderExist()) {
            holder.tvReminderLabel.setText(item.getReminderLabel());
            holder.llReminderContainer.setVisibility(View.VISIBLE);
        } else {
            holder.llReminderContainer.setVisibility(View.GONE);
        }
        if (item.isTodoExist()) {
            holder.tvTodosCount.setVisibility(View.VISIBLE);
            // The count is turned into text first, because an int passed to setText would be
            // looked up as a resource id.
            holder.tvTodosCount.setText(String.valueOf(item.getTodoCount()));
        } else {
            holder.tvTodosCount.setVisibility(View.GONE);
        }
        if (item.isAttachmentsInListExist()) {
            holder.tvAttachementCount.setVisibility(View.VISIBLE);
            // For example, a count of 3 is shown as "3"; when no attachments exist the view is
            // hidden rather than showing 0.
            holder.tvAttachementCount.setText(String.valueOf(item.getAttachmentsInListCount()));
        } else {
            holder.tvAttachementCount.setVisibility(View.GONE);
        }

        // Replaces the tap handling with one bound to this item.
        onItemClickListener(item, adapter);
    }
}
