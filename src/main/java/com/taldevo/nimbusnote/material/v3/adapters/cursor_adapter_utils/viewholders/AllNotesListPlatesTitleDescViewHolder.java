/*
 * Binds one note to a plate list item that shows its title, text, update date, a caution icon, a
 * reminder label and to-do and attachment counters. The constructor looks up each child view once.
 * The static onBindViewHolder then fills those views from a Note, setting each visibility both
 * ways so that a recycled item never keeps the last note's state. Its click and long-click
 * listeners store the note and position in static fields of AllNotesListPlatesAdapter and post a
 * message to the given Handler.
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

public class AllNotesListPlatesTitleDescViewHolder extends AllNotesListBaseViewHolder {

    public TextView tvTitle;
    public TextView tvDesc;
    public TextView tvDate;
    public ImageView ivCaution;
    public ImageView ivReminder;
    public TextView tvTodosCount;
    public TextView tvAttachementCount;
    public LinearLayout llContainer;
    public TextView tvReminderLabel;
    public LinearLayout llReminderContainer;
    public CardView cardView;

    public AllNotesListPlatesTitleDescViewHolder(View viewHolder) {
        super(viewHolder);

        tvTitle = viewHolder.findViewById(R.id.tv_title);
        tvDesc = viewHolder.findViewById(R.id.tv_desc);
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
     * cardBackgroundColor is a color resource id, which is resolved through the context's
     * resources, not a packed color value. Both listeners capture pos as the position at bind
     * time.
     */
    public static void onBindViewHolder(final Context context,
                                        final int cardBackgroundColor,
                                        final int pos,
                                        final Handler mHandler,
                                        AllNotesListPlatesTitleDescViewHolder viewHolder,
                                        final Note note) {

        viewHolder.cardView.setCardBackgroundColor(context.getResources().getColor(cardBackgroundColor));

        viewHolder.tvTitle.setText(note.getTitle());
        viewHolder.tvDesc.setText(note.getText());
        viewHolder.tvDate.setText(DateTime.getDateFromSeconds(note.getDate_updated()));


        // The icon is hidden first, then shown only when the stored user name differs from the
        // offline name, ignoring case, and the note is over its limit. A missing preference falls
        // back to the offline name, so it counts as offline.
        viewHolder.ivCaution.setVisibility(View.GONE);
        if (!App.getAppPreferences().getString("unique_user_name", Account.OFFLINE_UNIQUE_USER_NAME).equalsIgnoreCase(Account.OFFLINE_UNIQUE_USER_NAME)) {
            if (note.isMoreThanLimit())  {
                viewHolder.ivCaution.setVisibility(View.VISIBLE);
            }
        }

        // Only null hides the reminder row; an empty label still shows it.
        if (note.getReminderLabel() != null) {
            viewHolder.tvReminderLabel.setText(note.getReminderLabel());
            viewHolder.llReminderContainer.setVisibility(View.VISIBLE);
        } else {
            viewHolder.llReminderContainer.setVisibility(View.GONE);
        }

        // Zero or negative counts hide the counter rather than showing 0.
        if (note.getTodoCount() > 0) {
            viewHolder.tvTodosCount.setVisibility(View.VISIBLE);
            viewHolder.tvTodosCount.setText(String.valueOf(note.getTodoCount()));
        } else {
            viewHolder.tvTodosCount.setVisibility(View.GONE);
        }

        if (note.getAttachmentCount() > 0) {
            viewHolder.tvAttachementCount.setVisibility(View.VISIBLE);
            viewHolder.tvAttachementCount.setText(String.valueOf(note.getAttachmentCount()));
        } else {
            viewHolder.tvAttachementCount.setVisibility(View.GONE);
        }

        viewHolder.llContainer.setTag(note.getGlobalId());

        viewHolder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // noteObj and pos are static and shared by every holder, so they hold the note of
                // the latest click or long click on any item bound here.
                AllNotesListPlatesAdapter.noteObj = note;
                AllNotesListPlatesAdapter.pos = pos;

                final long currTime = System.currentTimeMillis();
                // Example with assumed numbers: the last click at 1000 ms, this one at 1200 ms and
                // a timeout of 300 give a gap of 200 < 300, so a double click. The first click of
                // that pair has already sent a single-click message.
                if (currTime - AllNotesListPlatesAdapter.lastClickTime < AllNotesListPlatesAdapter.timeout) {
                    // second click within the timeout: double click (message 102)
                    AllNotesListPlatesAdapter.isSingleClicked = false;
                    mHandler.sendEmptyMessage(AllNotesListPlatesAdapter.DOUBLE_CLICK);
                    // With -1 stored, the next gap is currTime + 1 ms, so a third quick click
                    // counts as single unless timeout exceeds that.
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

                // Returning true consumes the long press, so Android does not also fire the click
                // listener on release.
                return true;
            }
        });
    }
}
