/*
 * Shows one note as a list row with title, date and an optional square preview picture, using
 * layouts whose names place the picture on the right. The constructor chooses the synced or
 * not-synced layout and caches each child view, including the ll_container layout.
 * onBindViewHolder fills them from a NoteObj on every bind. Since holders are reused for other
 * notes, each optional part is both shown and hidden in its branches. The base class click setup
 * runs once the views hold the new note.
 */
package com.taldevo.nimbusnote.material.v4.adapters.notes.view_holders.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v3.utils.TypefaceUtils;
import com.taldevo.nimbusnote.material.v4.adapters.base.LazyRecyclerBaseV2Adapter;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;
import com.taldevo.nimbusnote.utils.image.ImageLoaderCompat;

import java.text.DateFormat;

public class TitleSquarePreviewRightNotesListViewHolder extends NotesListBaseViewHolder<TitleSquarePreviewRightNotesListViewHolder> {
    public ImageView cvIcoImage;
    public TextView tvIcoText;
    public TextView tvTitle;
    public TextView tvDate;
    public ImageView ivCaution;
    public ImageView ivReminder;
    public TextView tvTodosCount;
    public TextView tvAttachementCount;
    public LinearLayout llContainer;
    public TextView tvReminderLabel;
    public LinearLayout llReminderContainer;
    public RelativeLayout rlImageGroup;
    public ImageView ivFavorite;

    public TitleSquarePreviewRightNotesListViewHolder(ViewGroup parent, int syncState) {
        // viewType 1 means the note is synced
        super(LayoutInflater.from(parent.getContext()).inflate(syncState == 1 ? R.layout.item_all_notes_list_synced_type_title_square_preview_right_material : R.layout.item_all_notes_list_not_synced_type_title_square_preview_right_material, parent, false));
        cvIcoImage = itemView.findViewById(R.id.circle_view_image_group);
        tvIcoText = itemView.findViewById(R.id.text_view_image_group);
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvDate = itemView.findViewById(R.id.tv_date);
        ivCaution = itemView.findViewById(R.id.iv_caution);
        ivReminder = itemView.findViewById(R.id.iv_reminder);
        tvTodosCount = itemView.findViewById(R.id.tv_todos_count);
        tvAttachementCount = itemView.findViewById(R.id.tv_attachments_count);
        llContainer = itemView.findViewById(R.id.ll_container);
        tvReminderLabel = itemView.findViewById(R.id.tv_reminder_label);
        llReminderContainer = itemView.findViewById(R.id.ll_reminder_container);
        rlImageGroup = itemView.findViewById(R.id.rl_image_group);
        ivFavorite = itemView.findViewById(R.id.iv_favorite);
    }

    @Override
    public void onBindViewHolder(TitleSquarePreviewRightNotesListViewHolder holder, int imageViewRes, TypefaceUtils typefaceUtils, NoteObj item, LazyRecyclerBaseV2Adapter adapter, boolean dateAddedSelected, String userName, DateFormat dateFormat) {
        // Resetting the regular typeface on each bind keeps a recycled row from carrying another
        // face.
        typefaceUtils.set(holder.tvTitle, TypefaceUtils.TYPEFACE.REGULAR);
        // With no first-image path, null or empty, the whole image group is hidden. With one, the
        // group is made visible and the image is loaded center-cropped.
        if (StringUtils.isNotEmpty(item.realmGet$firstImage())) {
            holder.rlImageGroup.setVisibility(View.VISIBLE);
            ImageLoaderCompat.loadWithCenterCrop(item.realmGet$firstImage(), holder.cvIcoImage);
        } else {
            holder.rlImageGroup.setVisibility(View.GONE);
        }

        holder.tvTitle.setText(item.getTitle());
        // The stored date is treated as seconds and multiplied by 1000 for DateFormat, so 90
        // becomes 90000 milliseconds. The L suffix makes the product a long, so an int value above
        // about 2.1 million seconds cannot overflow int range.
        holder.tvDate.setText(dateFormat.format(item.getNotesListDate(dateAddedSelected) * 1000L));
        // The caution icon shows only for a user name other than offline-account, in any letter
        // case, on a note whose over-limit flag is set. A null userName would throw here.
        if (!userName.equalsIgnoreCase("offline-account") && item.realmGet$isMoreThanLimit()) {
            holder.ivCaution.setVisibility(View.VISIBLE);
        } else {
            holder.ivCaution.setVisibility(View.GONE);
        }
        // The star appears only when favorite equals 1.
        holder.ivFavorite.setVisibility(item.realmGet$favorite() == 1 ? View.VISIBLE : View.GONE);
        holder.colorView.setBackgroundColor(item.getColorInt());

        if (item.isReminderExist()) {
            // The label is set only when a reminder exists. Otherwise hiding the container hides
            // whatever label a previous note left.
            holder.tvReminderLabel.setText(item.getReminderLabel());
            holder.llReminderContainer.setVisibility(View.VISIBLE);
        } else {
            holder.llReminderContainer.setVisibility(View.GONE);
        }

        if (item.isTodoExist()) {
            holder.tvTodosCount.setVisibility(View.VISIBLE);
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

        // Called last, so the base class click setup sees a row already filled for this note.
        onItemClickListener(item, adapter);
    }
}
