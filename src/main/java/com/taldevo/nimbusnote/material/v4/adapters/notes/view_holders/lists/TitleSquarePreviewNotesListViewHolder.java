/*
 * Shows one note as a list row with its title, date and, when the note has a first image, a square
 * preview picture. The constructor picks the synced or not-synced layout and looks up each child
 * view once. onBindViewHolder then fills those views from a NoteObj each time the adapter binds
 * the row. Because the adapter reuses holders for other notes, each optional part is set both
 * ways, shown for one note and hidden for the next. The base class click setup is attached last.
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
import com.taldevo.nimbusnote.utils.DateTime;
import com.taldevo.nimbusnote.utils.image.ImageLoaderCompat;

import java.text.DateFormat;

public class TitleSquarePreviewNotesListViewHolder extends NotesListBaseViewHolder<TitleSquarePreviewNotesListViewHolder> {
    public ImageView cvIcoImage;
    public TextView tvIcoText;
    public TextView tvTitle;
    public TextView tvDate;
    public ImageView ivCaution;
    public ImageView ivReminder;
    public TextView tvTodosCount;
    public TextView tvAttachementCount;
    public TextView tvReminderLabel;
    public LinearLayout llReminderContainer;
    public RelativeLayout rlImageGroup;
    public ImageView ivFavorite;

    public TitleSquarePreviewNotesListViewHolder(ViewGroup parent, int syncState) {
        // viewType 1 means the note is synced
        super(LayoutInflater.from(parent.getContext()).inflate(syncState == 1 ? R.layout.item_all_notes_list_synced_type_title_square_preview_material : R.layout.item_all_notes_list_not_synced_type_title_square_preview_material, parent, false));
        cvIcoImage = itemView.findViewById(R.id.circle_view_image_group);
        tvIcoText = itemView.findViewById(R.id.text_view_image_group);
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvDate = itemView.findViewById(R.id.tv_date);
        ivCaution = itemView.findViewById(R.id.iv_caution);
        ivReminder = itemView.findViewById(R.id.iv_reminder);
        tvTodosCount = itemView.findViewById(R.id.tv_todos_count);
        tvAttachementCount = itemView.findViewById(R.id.tv_attachments_count);
        tvReminderLabel = itemView.findViewById(R.id.tv_reminder_label);
        llReminderContainer = itemView.findViewById(R.id.ll_reminder_container);
        rlImageGroup = itemView.findViewById(R.id.rl_image_group);
        ivFavorite = itemView.findViewById(R.id.iv_favorite);
    }

    @Override
    public void onBindViewHolder(TitleSquarePreviewNotesListViewHolder holder, int imageViewRes, TypefaceUtils typefaceUtils, NoteObj item, LazyRecyclerBaseV2Adapter adapter, boolean dateAddedSelected, String userName, DateFormat dateFormat) {
        // The title typeface is set again on every bind, so a reused row always shows the regular
        // face.
        typefaceUtils.set(holder.tvTitle, TypefaceUtils.TYPEFACE.REGULAR);
        // A null or empty first-image path hides the whole image group. Otherwise the group is
        // shown and the picture is center-cropped into the square view.
        if (StringUtils.isNotEmpty(item.realmGet$firstImage())) {
            holder.rlImageGroup.setVisibility(View.VISIBLE);
            ImageLoaderCompat.loadWithCenterCrop(item.realmGet$firstImage(), holder.cvIcoImage);
        } else {
            holder.rlImageGroup.setVisibility(View.GONE);
        }

        holder.tvTitle.setText(item.getTitle());
        // getNotesListDate uses dateAddedSelected to pick which of the note's stored dates to
        // show. The value goes through DateTime.getDateFromSecondsToMillis before dateFormat turns
        // it into text.
        holder.tvDate.setText(dateFormat.format(DateTime.getDateFromSecondsToMillis(item.getNotesListDate(dateAddedSelected))));
        // The caution icon needs both a user name other than offline-account, compared ignoring
        // case, and the note's over-limit flag. userName must not be null here.
        if (!userName.equalsIgnoreCase("offline-account") && item.realmGet$isMoreThanLimit()) {
            holder.ivCaution.setVisibility(View.VISIBLE);
        } else {
            holder.ivCaution.setVisibility(View.GONE);
        }
        // Only a favorite value of exactly 1 shows the star; 0 or any other value hides it.
        holder.ivFavorite.setVisibility(item.realmGet$favorite() == 1 ? View.VISIBLE : View.GONE);
        // colorView comes from the base holder and takes the note's color.
        holder.colorView.setBackgroundColor(item.getColorInt());

        // The label is written only when a reminder exists. When there is none, hiding the
        // container is enough to cover a label left from an earlier note.
        if (item.isReminderExist()) {
            holder.tvReminderLabel.setText(item.getReminderLabel());
            holder.llReminderContainer.setVisibility(View.VISIBLE);
        } else {
            holder.llReminderContainer.setVisibility(View.GONE);
        }

        if (item.isTodoExist()) {
            holder.tvTodosCount.setVisibility(View.VISIBLE);
            // String.valueOf is needed because TextView.setText with an int treats the number as a
            // string resource id instead of showing it. A count of 3 becomes the text 3.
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

        // Runs after all views are filled, handing the note and adapter to the base class click
        // setup.
        onItemClickListener(item, adapter);
    }
}
