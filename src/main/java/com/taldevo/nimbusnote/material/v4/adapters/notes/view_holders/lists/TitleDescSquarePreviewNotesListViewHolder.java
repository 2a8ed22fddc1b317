/*
 * Fills a note row with a square image preview beside title, short text and date, plus the same
 * caution, favourite, reminder, to-do and attachment indicators and colour strip as the other list
 * holders. The constructor inflates a synced or not-synced layout and caches its views;
 * onBindViewHolder loads the note's first image when there is one, hides an empty description, and
 * ends by routing taps through the base class.
 */
package com.taldevo.nimbusnote.material.v4.adapters.notes.view_holders.lists;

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

public class TitleDescSquarePreviewNotesListViewHolder extends NotesListBaseViewHolder<TitleDescSquarePreviewNotesListViewHolder> {

    public ImageView cvIcoImage;
    public TextView tvIcoText;
    public TextView tvTitle;
    public TextView tvDate;
    public TextView tvDesc;
    public ImageView ivCaution;
    public ImageView ivReminder;
    public TextView tvTodosCount;
    public TextView tvAttachementCount;
    public TextView tvReminderLabel;
    public LinearLayout llReminderContainer;
    public RelativeLayout rlImageGroup;
    public ImageView ivFavorite;

    public TitleDescSquarePreviewNotesListViewHolder(ViewGroup parent, int resLayout) {
        // resLayout 1 selects the synced square-preview layout; every other value selects the
        // not-synced one.
        super(inflate(parent, resLayout == 1 ? R.layout.item_all_notes_list_synced_type_title_desc_square_preview_material
                : R.layout.item_all_notes_list_not_synced_type_title_desc_square_preview_material));

        cvIcoImage = itemView.findViewById(R.id.circle_view_image_group);
        tvIcoText = itemView.findViewById(R.id.text_view_image_group);

        tvTitle = itemView.findViewById(R.id.tv_title);
        tvDate = itemView.findViewById(R.id.tv_date);
        tvDesc = itemView.findViewById(R.id.tv_desc);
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
    public void onBindViewHolder(TitleDescSquarePreviewNotesListViewHolder holder, int position,
                                 TypefaceUtils typefaceUtils, NoteObj noteObj, LazyRecyclerBaseV2Adapter lazyRecyclerBaseV2Adapter,
                                 boolean isSortByAlertSelected, String uniqueUserNameForPrefs, DateFormat df) {

        typefaceUtils.set(holder.tvTitle, TypefaceUtils.TYPEFACE.REGULAR);

        // With no first image the whole image group is hidden rather than left blank; otherwise
        // the image is loaded centre-cropped into cvIcoImage.
        if (StringUtils.isNotEmpty(noteObj.realmGet$firstImage())) {
            holder.rlImageGroup.setVisibility(View.VISIBLE);
            ImageLoaderCompat.loadWithCenterCrop(noteObj.realmGet$firstImage(), holder.cvIcoImage);
        } else {
            holder.rlImageGroup.setVisibility(View.GONE);
        }

        holder.tvTitle.setText(noteObj.getTitle());

        // isEmpty is called directly, so shortText must be non-null here; an empty text hides the
        // description line so the row does not show a blank gap.
        if(!noteObj.realmGet$shortText().isEmpty()){
            holder.tvDesc.setVisibility(View.VISIBLE);
            holder.tvDesc.setText(noteObj.realmGet$shortText());
        } else {
            holder.tvDesc.setVisibility(View.GONE);
        }

        // Seconds times 1000L gives milliseconds as a long, e.g. 1,500,000,000 s becomes
        // 1,500,000,000,000 ms, which would not fit in an int.
        holder.tvDate.setText(df.format(noteObj.getNotesListDate(isSortByAlertSelected) * 1000L));

        // recycled holders must not keep the caution icon of a previous note
        holder.ivCaution.setVisibility(!uniqueUserNameForPrefs.equalsIgnoreCase("offline-account")
                && noteObj.realmGet$isMoreThanLimit() ? View.VISIBLE : View.GONE);

        // The favourite icon appears only when the stored value equals 1.
        holder.ivFavorite.setVisibility(noteObj.realmGet$favorite() == 1 ? View.VISIBLE : View.GONE);

        holder.colorView.setBackgroundColor(noteObj.getColorInt());

        // Visibility is set in both branches so a reused holder cannot carry over the reminder of
        // a different note.
        if(noteObj.isReminderExist()){
            holder.tvReminderLabel.setText(noteObj.getReminderLabel());
            holder.llReminderContainer.setVisibility(View.VISIBLE);
        } else {
            holder.llReminderContainer.setVisibility(View.GONE);
        }


        // To-do count is shown only when the note has to-dos; otherwise the view is GONE and its
        // old text is not refreshed.
        if(noteObj.isTodoExist()){
            holder.tvTodosCount.setVisibility(View.VISIBLE);
            holder.tvTodosCount.setText(String.valueOf(noteObj.getTodoCount()));
        } else {
            holder.tvTodosCount.setVisibility(View.GONE);
        }

        // Same pattern as the to-do count, using the attachment count meant for the list.
        if(noteObj.isAttachmentsInListExist()){
            holder.tvAttachementCount.setVisibility(View.VISIBLE);
            holder.tvAttachementCount.setText(String.valueOf(noteObj.getAttachmentsInListCount()));
        } else {
            holder.tvAttachementCount.setVisibility(View.GONE);
        }

        // Must follow the view updates so the listener captures the note bound in this call.
        onItemClickListener(noteObj, lazyRecyclerBaseV2Adapter);

    }

}
