/*
 * Binds one note to a plate list item that shows an image loaded from the note's attachment, with
 * its title, date, caution icon, reminder label and counters. The constructor caches the child
 * views. The static onBindViewHolder loads the image through Picasso, then sets the text and sets
 * each visibility both ways so a reused holder shows only this note's state. Its listeners record
 * the note and position in static AllNotesListPlatesAdapter fields and post single, double or long
 * click messages to the Handler. A double click is decided by the gap to the previous click.
 */
package com.taldevo.nimbusnote.material.v3.adapters.cursor_adapter_utils.viewholders;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.adapters.cursor_adapter_utils.AllNotesListPlatesAdapter;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.utils.DateTime;
import com.squareup.picasso.Picasso;

public class AllNotesListPlatesTitlePreviewViewHolder extends AllNotesListBaseViewHolder {

    public ImageView cvIcoImage;
    public TextView tvTitle;
    public TextView tvDate;
    public ImageView ivCaution;
    public ImageView ivReminder;
    public TextView tvTodosCount;
    public TextView tvAttachementCount;
    public LinearLayout llContainer;
    public TextView tvReminderLabel;
    public LinearLayout llReminderContainer;
    /**
     * Shadows the base class field. Both are set from card_view, but binding reads this one.
     */
    public CardView cardView;

    public AllNotesListPlatesTitlePreviewViewHolder(View viewHolder) {
        super(viewHolder);

        cvIcoImage = viewHolder.findViewById(R.id.circle_view_image_group);
        tvTitle = viewHolder.findViewById(R.id.tv_title);
        tvDate = viewHolder.findViewById(R.id.tv_date);
        ivCaution = viewHolder.findViewById(R.id.iv_caution);
        ivReminder = viewHolder.findViewById(R.id.iv_reminder);
        tvTodosCount = viewHolder.findViewById(R.id.tv_todos_count);
        tvAttachementCount = viewHolder.findViewById(R.id.tv_attachments_count);
        llContainer = viewHolder.findViewById(R.id.ll_container);
        tvReminderLabel = viewHolder.findViewById(R.id.tv_reminder_label);
        llReminderContainer = viewHolder.findViewById(R.id.ll_reminder_container);
        cardView = viewHolder.findViewById(R.id.card_view);
    }

    /**
     * cardBackgroundColor must be a color resource id, since it goes through
     * getResources().getColor. pos is fixed into the listeners when the item is bound.
     */
    public static void onBindViewHolder(final Context context,
                                        final int cardBackgroundColor,
                                        final int pos,
                                        final Handler mHandler,
                                        AllNotesListPlatesTitlePreviewViewHolder viewHolder,
                                        final Note note) {

        viewHolder.cardView.setCardBackgroundColor(context.getResources().getColor(cardBackgroundColor));

        // fit() waits until the image view has been measured and resizes to its bounds.
        // centerCrop() then fills those bounds, cropping the overflow. Calling into() on a reused
        // image view replaces any earlier request for it.
        Picasso.with(context)
                .load(note.getAttachment())
                .fit()
                .centerCrop()
                .into(viewHolder.cvIcoImage);

        viewHolder.tvTitle.setText(note.getTitle());
        viewHolder.tvDate.setText(DateTime.getDateFromSeconds(note.getDate_updated()));


        // Hidden by default each bind. It is shown for a note over its limit only when the saved
        // user name, defaulting to the offline name, is not the offline name in any letter case.
        viewHolder.ivCaution.setVisibility(View.GONE);
        if (!App.getAppPreferences().getString("unique_user_name", Account.OFFLINE_UNIQUE_USER_NAME).equalsIgnoreCase(Account.OFFLINE_UNIQUE_USER_NAME)) {
            if (note.isMoreThanLimit())  {
                viewHolder.ivCaution.setVisibility(View.VISIBLE);
            }
        }

        // Null, not empty, is what hides the reminder row.
        if (note.getReminderLabel() != null) {
            viewHolder.tvReminderLabel.setText(note.getReminderLabel());
            viewHolder.llReminderContainer.setVisibility(View.VISIBLE);
        } else {
            viewHolder.llReminderContainer.setVisibility(View.GONE);
        }

        if (note.getTodoCount() > 0) {
            viewHolder.tvTodosCount.setVisibility(View.VISIBLE);
            viewHolder.tvTodosCount.setText(String.valueOf(note.getTodoCount()));
        } else {
            viewHolder.tvTodosCount.setVisibility(View.GONE);
        }

        // A count of zero or less hides the counter.
        if (note.getAttachmentCount() > 0) {
            viewHolder.tvAttachementCount.setVisibility(View.VISIBLE);
            viewHolder.tvAttachementCount.setText(String.valueOf(note.getAttachmentCount()));
        } else {
            viewHolder.tvAttachementCount.setVisibility(View.GONE);
        }

        // Tags the container with the note's global id for lookup from the view.
        viewHolder.llContainer.setTag(note.getGlobalId());

        viewHolder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Static and shared across holders: each click overwrites the note and position
                // left by the previous one.
                AllNotesListPlatesAdapter.noteObj = note;
                AllNotesListPlatesAdapter.pos = pos;
                final long currTime = System.currentTimeMillis();
                // Example with assumed numbers: a timeout of 300 ms, a previous click at 2000 ms
                // and this one at 2100 ms give a gap of 100, so a double click. At 2500 ms the gap
                // is 500, so a single click.
                if (currTime - AllNotesListPlatesAdapter.lastClickTime < AllNotesListPlatesAdapter.timeout) {
                    // second click within the timeout: double click (message 102)
                    AllNotesListPlatesAdapter.isSingleClicked = false;
                    mHandler.sendEmptyMessage(AllNotesListPlatesAdapter.DOUBLE_CLICK);
                    // After a double click, -1 makes the next gap currTime + 1, so a third fast
                    // click starts over as single.
                    AllNotesListPlatesAdapter.lastClickTime = -1;
                } else {
                    // single click (message 101)
                    AllNotesListPlatesAdapter.isSingleClicked = true;
                    mHandler.sendEmptyMessage(AllNotesListPlatesAdapter.SINGLE_CLICK);
                    AllNotesListPlatesAdapter.lastClickTime = System.currentTimeMillis();
                }
            }
        });

        viewHolder.llContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                AllNotesListPlatesAdapter.noteObj = note;
                AllNotesListPlatesAdapter.pos = pos;

                // long click (message 103)
                mHandler.sendEmptyMessage(AllNotesListPlatesAdapter.LONG_CLICK);
                // True marks the long press handled, so no click follows it.
                return true;
            }
        });
    }
}
