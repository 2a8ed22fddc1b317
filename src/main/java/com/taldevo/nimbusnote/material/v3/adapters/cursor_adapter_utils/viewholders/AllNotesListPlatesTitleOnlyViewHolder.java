/*
 * Binds one note to a plate list item that shows a title, date, caution icon, reminder label and
 * counters, with no body text. The constructor caches the child views. The static onBindViewHolder
 * fills them, resetting each visibility on every bind because RecyclerView reuses holders. Clicks
 * and long clicks record the note and its position in static adapter fields and send a message to
 * the Handler. Two clicks inside the adapter's timeout are reported as a double click.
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

public class AllNotesListPlatesTitleOnlyViewHolder extends AllNotesListBaseViewHolder {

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
     * Hides the base class's cardView. The constructor sets this field from the same card_view id,
     * and binding uses this one.
     */
    public CardView cardView;

    public AllNotesListPlatesTitleOnlyViewHolder(View viewHolder) {
        super(viewHolder);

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

    public static void onBindViewHolder(final Context context,
                                        final int cardBackgroundColor,
                                        final int pos,
                                        final Handler mHandler,
                                        AllNotesListPlatesTitleOnlyViewHolder viewHolder,
                                        final Note note) {

        viewHolder.cardView.setCardBackgroundColor(context.getResources().getColor(cardBackgroundColor));

        viewHolder.tvTitle.setText(note.getTitle());
        viewHolder.tvDate.setText(DateTime.getDateFromSeconds(note.getDate_updated()));


        // Reset on every bind. The icon returns only for a signed-in user, meaning the preference
        // differs from the offline name ignoring case, and a note over its limit. An absent
        // preference reads as the offline name.
        viewHolder.ivCaution.setVisibility(View.GONE);
        if (!App.getAppPreferences().getString("unique_user_name", Account.OFFLINE_UNIQUE_USER_NAME).equalsIgnoreCase(Account.OFFLINE_UNIQUE_USER_NAME)) {
            if (note.isMoreThanLimit())  {
                viewHolder.ivCaution.setVisibility(View.VISIBLE);
            }
        }

        // A null label hides the whole reminder row, while an empty string leaves it visible.
        if (note.getReminderLabel() != null) {
            viewHolder.tvReminderLabel.setText(note.getReminderLabel());
            viewHolder.llReminderContainer.setVisibility(View.VISIBLE);
        } else {
            viewHolder.llReminderContainer.setVisibility(View.GONE);
        }

        // Counters appear only for values above zero.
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

        // The global id is kept as the container's tag, so the view alone identifies its note.
        viewHolder.llContainer.setTag(note.getGlobalId());

        viewHolder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These fields are static, so the most recent click on any item overwrites them
                // for all holders.
                AllNotesListPlatesAdapter.noteObj = note;
                AllNotesListPlatesAdapter.pos = pos;
                final long currTime = System.currentTimeMillis();
                // The gap is measured from the last single click. For example, with a timeout of
                // 300 ms, clicks at 5000 and 5250 ms give 250, a double click, while 5000 and 5400
                // give two singles.
                if (currTime - AllNotesListPlatesAdapter.lastClickTime < AllNotesListPlatesAdapter.timeout) {
                    // second click within the timeout: double click (message 102)
                    AllNotesListPlatesAdapter.isSingleClicked = false;
                    mHandler.sendEmptyMessage(AllNotesListPlatesAdapter.DOUBLE_CLICK);
                    // Storing -1 stops a third rapid click from pairing with the second; its gap
                    // becomes currTime + 1.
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

                // Consuming the long press keeps the click listener from firing after it.
                return true;
            }
        });
    }
}
