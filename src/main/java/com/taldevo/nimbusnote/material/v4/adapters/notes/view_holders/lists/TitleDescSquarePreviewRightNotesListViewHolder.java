/*
 * Fills a note row with the image preview on the right of title, short text and date, plus
 * caution, favourite, reminder, to-do and attachment indicators and the colour strip. The
 * constructor inflates a synced or not-synced layout and caches its views; onBindViewHolder shows
 * the first image or hides its group, hides an empty description, formats the list date, and
 * finally hooks taps through the base class.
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
import com.taldevo.nimbusnote.utils.DateTime;
import com.taldevo.nimbusnote.utils.image.ImageLoaderCompat;

import java.text.DateFormat;

/**
 * uniqueUserNameForPrefs must be non-null when binding, since equalsIgnoreCase is called on it
 * directly.
 */
public class TitleDescSquarePreviewRightNotesListViewHolder extends NotesListBaseViewHolder<TitleDescSquarePreviewRightNotesListViewHolder> {

    public ImageView cvIcoImage;
    public TextView tvIcoText;
    public TextView tvTitle;
    public TextView tvDate;
    public TextView tvDesc;
    public ImageView ivCaution;
    public ImageView ivReminder;
    public TextView tvTodosCount;
    public TextView tvAttachementCount;
    /**
     * Hides the base class field of the same name; base tap handling keeps using the base field,
     * set from the same ll_container id in the base constructor.
     */
    public LinearLayout llContainer;
    public TextView tvReminderLabel;
    public LinearLayout llReminderContainer;
    public RelativeLayout rlImageGroup;
    public ImageView ivFavorite;

    public TitleDescSquarePreviewRightNotesListViewHolder(ViewGroup parent, int resLayout) {
        // Only the value 1 gives the synced right-preview layout; 0, 2 or any other value gives
        // the not-synced layout.
        super(inflate(parent, resLayout == 1 ? R.layout.item_all_notes_list_synced_type_title_desc_square_preview_right_material
                : R.layout.item_all_notes_list_not_synced_type_title_desc_square_preview_right_material));

        cvIcoImage = itemView.findViewById(R.id.circle_view_image_group);
        tvIcoText = itemView.findViewById(R.id.text_view_image_group);
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvDate = itemView.findViewById(R.id.tv_date);
        tvDesc = itemView.findViewById(R.id.tv_desc);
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
    public void onBindViewHolder(TitleDescSquarePreviewRightNotesListViewHolder holder,
                                 int position,
                                 TypefaceUtils typefaceUtils,
                                 NoteObj noteObj,
                                 LazyRecyclerBaseV2Adapter lazyRecyclerBaseV2Adapter,
                                 boolean isSortByAlertSelected,
                                 String uniqueUserNameForPrefs,
                                 DateFormat df) {

        typefaceUtils.set(holder.tvTitle, TypefaceUtils.TYPEFACE.REGULAR);

        // Hides the image group when the note has no first image; otherwise loads that image
        // centre-cropped into cvIcoImage.
        if (StringUtils.isNotEmpty(noteObj.realmGet$firstImage())) {
            holder.rlImageGroup.setVisibility(View.VISIBLE);
            ImageLoaderCompat.loadWithCenterCrop(noteObj.realmGet$firstImage(), holder.cvIcoImage);
        } else {
            holder.rlImageGroup.setVisibility(View.GONE);
        }

        holder.tvTitle.setText(noteObj.getTitle());

        // Checked through StringUtils.isNotEmpty rather than calling isEmpty on the text; an empty
        // description is hidden instead of leaving a blank line.
        if(StringUtils.isNotEmpty(noteObj.realmGet$shortText())){
            holder.tvDesc.setVisibility(View.VISIBLE);
            holder.tvDesc.setText(noteObj.realmGet$shortText());
        } else {
            holder.tvDesc.setVisibility(View.GONE);
        }

        // The seconds value goes through DateTime.getDateFromSecondsToMillis before formatting,
        // where the sibling holders multiply by 1000L inline.
        holder.tvDate.setText(df.format(DateTime.getDateFromSecondsToMillis(noteObj.getNotesListDate(isSortByAlertSelected))));

        // recycled holders must not keep the caution icon of a previous note
        holder.ivCaution.setVisibility(!uniqueUserNameForPrefs.equalsIgnoreCase("offline-account")
                && noteObj.realmGet$isMoreThanLimit() ? View.VISIBLE : View.GONE);

        // Favourite value 1 shows the icon; any other value hides it.
        holder.ivFavorite.setVisibility(noteObj.realmGet$favorite() == 1 ? View.VISIBLE : View.GONE);

        holder.colorView.setBackgroundColor(noteObj.getColorInt());

        // Setting visibility in both branches keeps a reused row from showing the reminder of the
        // note it held before.
        if(noteObj.isReminderExist()){
            holder.tvReminderLabel.setText(noteObj.getReminderLabel());
            holder.llReminderContainer.setVisibility(View.VISIBLE);
        } else {
            holder.llReminderContainer.setVisibility(View.GONE);
        }


        // The count is shown with the note's to-do total, or hidden when the note has none.
        if(noteObj.isTodoExist()){
            holder.tvTodosCount.setVisibility(View.VISIBLE);
            holder.tvTodosCount.setText(String.valueOf(noteObj.getTodoCount()));
        } else {
            holder.tvTodosCount.setVisibility(View.GONE);
        }

        // Shown with the list attachment count when there are attachments, hidden otherwise.
        if(noteObj.isAttachmentsInListExist()){
            holder.tvAttachementCount.setVisibility(View.VISIBLE);
            holder.tvAttachementCount.setText(String.valueOf(noteObj.getAttachmentsInListCount()));
        } else {
            holder.tvAttachementCount.setVisibility(View.GONE);
        }

        // Last step, so the tap listener captures this note.
        onItemClickListener(noteObj, lazyRecyclerBaseV2Adapter);

    }

}
