/*
 * Fills a note row showing title, short text and date, with caution, favourite, reminder, to-do
 * count and attachment count indicators and the note's colour strip. The constructor inflates a
 * synced or not-synced layout and caches its views; onBindViewHolder then sets each view from the
 * NoteObj and ends by routing taps through the base class.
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

public class TitleDescNotesListViewHolder extends NotesListBaseViewHolder<TitleDescNotesListViewHolder> {

    public TextView tvTitle;
    public TextView tvDate;
    public TextView tvDesc;
    public ImageView ivCaution;
    public ImageView ivReminder;
    public TextView tvTodosCount;
    public TextView tvAttachementCount;
    /**
     * Hides the base field of the same name; onItemClickListener in the base class still uses the
     * base field, which the base constructor set from the same ll_container id.
     */
    public LinearLayout llContainer;
    public TextView tvReminderLabel;
    public LinearLayout llReminderContainer;
    public ImageView ivFavorite;

    public TitleDescNotesListViewHolder(ViewGroup parent, int resLayout) {
        // Only resLayout 1 picks the synced layout; any other value, such as 0 or 2, picks the
        // not-synced one.
        super(inflate(parent, resLayout == 1 ? R.layout.item_all_notes_list_synced_type_title_desc_material :
                R.layout.item_all_notes_list_not_synced_type_title_desc_material));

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
        ivFavorite = itemView.findViewById(R.id.iv_favorite);

    }

    @Override
    public void onBindViewHolder(TitleDescNotesListViewHolder holder,
                                 int position,
                                 TypefaceUtils typefaceUtils,
                                 NoteObj noteObj,
                                 LazyRecyclerBaseV2Adapter lazyRecyclerBaseV2Adapter,
                                 boolean isSortByAlertSelected,
                                 String uniqueUserNameForPrefs,
                                 DateFormat df) {

        typefaceUtils.set(holder.tvTitle, TypefaceUtils.TYPEFACE.REGULAR);

        holder.tvTitle.setText(noteObj.getTitle());
        // Only the text changes per note here; tvDesc keeps whatever visibility the layout gives
        // it, unlike the preview holders that hide an empty description.
        holder.tvDesc.setText(noteObj.realmGet$shortText());

        // The list date is scaled from seconds to the milliseconds DateFormat expects; the long
        // literal makes the product long, so 2,000,000,000 seconds becomes 2,000,000,000,000 ms
        // instead of overflowing int.
        holder.tvDate.setText(df.format(noteObj.getNotesListDate(isSortByAlertSelected) * 1000L));

        // recycled holders must not keep the caution icon of a previous note
        holder.ivCaution.setVisibility(!uniqueUserNameForPrefs.equalsIgnoreCase("offline-account")
                && noteObj.realmGet$isMoreThanLimit() ? View.VISIBLE : View.GONE);

        // Only a favourite value of exactly 1 shows the icon; 0 or any other value hides it.
        holder.ivFavorite.setVisibility(noteObj.realmGet$favorite() == 1 ? View.VISIBLE : View.GONE);

        holder.colorView.setBackgroundColor(noteObj.getColorInt());

        // Both branches set the container's visibility so a reused row never keeps a previous
        // note's reminder; the label is only refreshed when it will be shown.
        if(noteObj.isReminderExist()){
            holder.tvReminderLabel.setText(noteObj.getReminderLabel());
            holder.llReminderContainer.setVisibility(View.VISIBLE);
        } else {
            holder.llReminderContainer.setVisibility(View.GONE);
        }


        // The count text is written only when visible; when hidden it may still hold a previous
        // note's number, which does not show while GONE.
        if(noteObj.isTodoExist()){
            holder.tvTodosCount.setVisibility(View.VISIBLE);
            holder.tvTodosCount.setText(String.valueOf(noteObj.getTodoCount()));
        } else {
            holder.tvTodosCount.setVisibility(View.GONE);
        }

        if(noteObj.isAttachmentsInListExist()){
            holder.tvAttachementCount.setVisibility(View.VISIBLE);
            holder.tvAttachementCount.setText(String.valueOf(noteObj.getAttachmentsInListCount()));
        } else {
            holder.tvAttachementCount.setVisibility(View.GONE);
        }

        // Called last so that taps on this row report the note just bound, not the one the holder
        // showed before.
        onItemClickListener(noteObj, lazyRecyclerBaseV2Adapter);

    }
}
