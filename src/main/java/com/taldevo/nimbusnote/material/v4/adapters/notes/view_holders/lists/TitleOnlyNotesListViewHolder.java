/*
 * Fills a compact note row with only title and date, plus caution, favourite, reminder, to-do
 * count and attachment count indicators and the colour strip. The constructor inflates a synced or
 * not-synced layout and caches views; onBindViewHolder sets each view from the NoteObj without any
 * description or image handling, then routes taps through the base class.
 */
package com.taldevo.nimbusnote.material.v4.adapters.notes.view_holders.lists;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v3.utils.TypefaceUtils;
import com.taldevo.nimbusnote.material.v4.adapters.base.LazyRecyclerBaseV2Adapter;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;

import java.text.DateFormat;

public class TitleOnlyNotesListViewHolder extends NotesListBaseViewHolder<TitleOnlyNotesListViewHolder> {

    public TextView tvTitle;
    public TextView tvDate;
    public ImageView ivCaution;
    public ImageView ivReminder;
    public TextView tvTodosCount;
    public TextView tvAttachementCount;
    public TextView tvReminderLabel;
    public LinearLayout llReminderContainer;
    public ImageView ivFavorite;

    public TitleOnlyNotesListViewHolder(ViewGroup parent, int resLayout) {
        // resLayout 1 picks the synced title-only layout; all other values pick the not-synced
        // one.
        super(inflate(parent, resLayout == 1 ? R.layout.item_all_notes_list_synced_type_title_only_material
                : R.layout.item_all_notes_list_not_synced_type_title_only_material));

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
    public void onBindViewHolder(TitleOnlyNotesListViewHolder holder,
                                 int position,
                                 TypefaceUtils typefaceUtils,
                                 NoteObj noteObj,
                                 LazyRecyclerBaseV2Adapter lazyRecyclerBaseV2Adapter,
                                 boolean isSortByAlertSelected,
                                 String uniqueUserNameForPrefs,
                                 DateFormat df) {

        // The regular typeface is reapplied on every bind, so a reused row's title always ends up
        // regular.
        typefaceUtils.set(holder.tvTitle, TypefaceUtils.TYPEFACE.REGULAR);

        holder.tvTitle.setText(noteObj.getTitle());

        // Multiplying by 1000L turns seconds into milliseconds as a long; 3,000,000,000 s becomes
        // 3,000,000,000,000 ms without int overflow.
        holder.tvDate.setText(df.format(noteObj.getNotesListDate(isSortByAlertSelected) * 1000L));

        // recycled holders must not keep the caution icon of a previous note
        holder.ivCaution.setVisibility(!uniqueUserNameForPrefs.equalsIgnoreCase("offline-account")
                && noteObj.realmGet$isMoreThanLimit() ? View.VISIBLE : View.GONE);

        // Shows the favourite icon only for the value 1.
        holder.ivFavorite.setVisibility(noteObj.realmGet$favorite() == 1 ? View.VISIBLE : View.GONE);

        // colorView comes from the base constructor, so every row layout must contain the
        // color_view id.
        holder.colorView.setBackgroundColor(noteObj.getColorInt());

        // Both branches set visibility, so the reminder of the previous note bound to this holder
        // never lingers.
        if(noteObj.isReminderExist()){
            holder.tvReminderLabel.setText(noteObj.getReminderLabel());
            holder.llReminderContainer.setVisibility(View.VISIBLE);
        } else {
            holder.llReminderContainer.setVisibility(View.GONE);
        }


        // When the note has no to-dos the count is hidden and its text left as it was.
        if(noteObj.isTodoExist()){
            holder.tvTodosCount.setVisibility(View.VISIBLE);
            holder.tvTodosCount.setText(String.valueOf(noteObj.getTodoCount()));
        } else {
            holder.tvTodosCount.setVisibility(View.GONE);
        }

        // The attachment count follows the same show-or-hide pattern as the to-do count.
        if(noteObj.isAttachmentsInListExist()){
            holder.tvAttachementCount.setVisibility(View.VISIBLE);
            holder.tvAttachementCount.setText(String.valueOf(noteObj.getAttachmentsInListCount()));
        } else {
            holder.tvAttachementCount.setVisibility(View.GONE);
        }

        // Placed after all view updates so taps report the note bound here.
        onItemClickListener(noteObj, lazyRecyclerBaseV2Adapter);

    }
}
