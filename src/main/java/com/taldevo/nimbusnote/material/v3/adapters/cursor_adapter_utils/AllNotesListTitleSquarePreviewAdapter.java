/*
 * Turns each cursor row into a Note and fills a list row with title, update date, an optional
 * square picture, and caution, reminder, to-do and attachment badges. getItemViewType picks one of
 * two layouts by whether the note is downloaded, and onCreateViewHolder inflates the matching one.
 * The row listeners save the tapped note and its bind-time position in shared fields and signal a
 * Handler. The Handler reports double and long clicks at once, while a single click waits in a
 * worker thread for the timeout and is posted back through the list view only if no second tap
 * arrived meanwhile.
 */
package com.taldevo.nimbusnote.material.v3.adapters.cursor_adapter_utils;

import android.app.Activity;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.material.v3.utils.DeviceUtils;
import co.lorretia.note.utils.TypefaceUtils;
import com.taldevo.nimbusnote.utils.DateTime;
import com.squareup.picasso.Picasso;

public class AllNotesListTitleSquarePreviewAdapter extends AllNotesListBaseAdapter<AllNotesListTitleSquarePreviewAdapter.ViewHolder> {

    /**
     * Context for Picasso loads, dp conversion and typeface setup.
     */
    private Activity activity;
    private TypefaceUtils typefaceUtils;
    private OnDoubleClickListener itemClickListener;
    /**
     * The list view; the worker posts through it so the single-click callback runs on that view's
     * message-queue thread.
     */
    private View stub;
    private Handler handler;
    /**
     * True after a lone tap, false after the second tap of a double; the worker checks it once its
     * sleep ends.
     */
    private boolean isSingleClicked;
    /**
     * Latest single-click worker; a worker fires only while this field still refers to it.
     */
    private Thread thread;
    /**
     * Note and position of the last tapped row, shared by both listeners, the Handler and the
     * worker; a newer tap replaces them before an older pending callback reads them.
     */
    private Note noteObj;
    private int pos;

    private final int SINGLE_CLICK = 101;
    private final int DOUBLE_CLICK = 102;
    private final int LONG_CLICK = 103;

    /**
     * Milliseconds used both as the double-click window and as the single-click delay.
     */
    private int timeout = 300;
    /**
     * Time of the last tap counted as single, or -1 just after a double click.
     */
    private long lastClickTime;

    public AllNotesListTitleSquarePreviewAdapter(Activity activity, RecyclerView stub, Cursor c,
                                                 OnDoubleClickListener itemClickListener) {
        super(activity, c);
        this.activity = activity;
        this.itemClickListener = itemClickListener;
        this.stub = stub;
        initHandler();
        typefaceUtils = new TypefaceUtils();
        typefaceUtils.init(activity);
    }

    /**
     * The no-argument Handler attaches to the Looper of the thread constructing the adapter, which
     * is where every click callback is then delivered.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SINGLE_CLICK:
                        // An earlier worker still sleeping is interrupted. Its later post is
                        // ignored because this field will no longer match it.
                        if (thread != null && thread.isAlive()) {
                            thread.interrupt();
                        }
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final Thread worker = Thread.currentThread();
                                try {
                                    // The sleep leaves room for a second tap to turn the pending
                                    // single click into a double.
                                    Thread.sleep(timeout);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                stub.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Example: taps at 2000 ms and 2100 ms are a double click,
                                        // so when the first worker posts at about 2300 ms
                                        // isSingleClicked is false and nothing fires.
                                        if (isSingleClicked && thread == worker) {
                                            itemClickListener.onItemSingleClickListener(noteObj, pos);
                                        }
                                    }
                                });
                            }
                        });
                        thread.start();
                        break;
                    case DOUBLE_CLICK:
                        itemClickListener.onItemDoubleClickListener(noteObj, pos);
                        // The position is reset once the double click has been handed to the
                        // listener.
                        pos = -1;
                        break;
                    case LONG_CLICK:
                        itemClickListener.onItemLongClickListener(noteObj, pos);
                        break;
                }
            }
        };
    }


    @Override
    public int getItemViewType(int position) {
        // These constants are repeated in onCreateViewHolder and must stay equal to those values.
        final int TYPE_SYNCED_NOTE = 1;
        final int TYPE_NOT_SYNCED_NOTE = 2;
        try {
            Cursor cursor = getCursor();
            // Repositions the shared cursor so Note.fromCursor reads the requested row.
            cursor.moveToPosition(position);

            if (Note.fromCursor(cursor).isDownloaded())
                return TYPE_SYNCED_NOTE;
            else
                return TYPE_NOT_SYNCED_NOTE;

        } catch (IllegalStateException e) {
            // If the cursor cannot be read, the not-synced layout is used.
            return TYPE_NOT_SYNCED_NOTE;
        }
    }

    @Override
    public AllNotesListTitleSquarePreviewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final int TYPE_SYNCED_NOTE = 1;
        final int TYPE_NOT_SYNCED_NOTE = 2;
        View view = null;
        AllNotesListTitleSquarePreviewAdapter.ViewHolder viewHolder;
        // Only type values 1 and 2 inflate a layout.
        switch (viewType) {
            case TYPE_SYNCED_NOTE: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_all_notes_list_synced_type_title_square_preview_material, parent, false);
            }
            break;
            case TYPE_NOT_SYNCED_NOTE: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_all_notes_list_not_synced_type_title_square_preview_material, parent, false);
            }
            break;
        }
        viewHolder = new AllNotesListTitleSquarePreviewAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AllNotesListTitleSquarePreviewAdapter.ViewHolder holder,
                                 Cursor cursor) {
        // Stores the row being bound in the base class field.
        CURRENT_POS = cursor.getPosition();
        typefaceUtils.set(holder.tvTitle, TypefaceUtils.TYPEFACE.REGULAR);

        // The first row gets a 56 dp top margin. Recycled holders for other rows have any leftover
        // margin cleared, and only when it is non-zero, which spares a layout pass.
        if (cursor.getPosition() == 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.llContainer.getLayoutParams();
            layoutParams.topMargin = DeviceUtils.getRealPixelsFromDp(activity, 56);
            holder.llContainer.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.llContainer.getLayoutParams();
            if (layoutParams.topMargin != 0) {
                layoutParams.topMargin = DeviceUtils.getRealPixelsFromDp(activity, 0);
                holder.llContainer.setLayoutParams(layoutParams);
            }
        }


        final Note note = Note.fromCursor(cursor);
        // The position is captured at bind time, so a later tap reports the row's place as it was
        // when it was bound.
        final int notePos = cursor.getPosition();

        // With a non-empty attachment path, the image group is shown and the picture is loaded at
        // 80×80 pixels, center-cropped. Otherwise the whole group is hidden.
        if (note.getAttachment() != null && !note.getAttachment().equals("")) {

            holder.rlImageGroup.setVisibility(View.VISIBLE);
            Picasso.with(activity).load(note.getAttachment()).resize(80, 80).centerCrop().into(holder.cvIcoImage);
        } else {
            holder.rlImageGroup.setVisibility(View.GONE);
        }


        holder.tvTitle.setText(note.getTitle());
        holder.tvDate.setText(DateTime.getDateFromSeconds(note.getDate_updated()));

        // Reset for recycled holders. The caution icon appears only for a stored user name other
        // than the offline one (case-insensitive) and a note over its limit.
        holder.ivCaution.setVisibility(View.GONE);
        if (!App.getAppPreferences()
                .getString("unique_user_name", Account.OFFLINE_UNIQUE_USER_NAME)
                .equalsIgnoreCase(Account.OFFLINE_UNIQUE_USER_NAME)) {
            if (note.isMoreThanLimit()) {
                holder.ivCaution.setVisibility(View.VISIBLE);
            }
        }

        // The reminder, to-do and attachment badges each appear only when their value exists or is
        // positive, and are hidden otherwise so recycled rows do not keep old values.
        if (note.getReminderLabel() != null) {
            holder.tvReminderLabel.setText(note.getReminderLabel());
            holder.llReminderContainer.setVisibility(View.VISIBLE);
        } else {
            holder.llReminderContainer.setVisibility(View.GONE);
        }

        if (note.getTodoCount() > 0) {
            holder.tvTodosCount.setVisibility(View.VISIBLE);
            holder.tvTodosCount.setText(String.valueOf(note.getTodoCount()));
        } else {
            holder.tvTodosCount.setVisibility(View.GONE);
        }

        if (note.getAttachmentCount() > 0) {
            holder.tvAttachementCount.setVisibility(View.VISIBLE);
            holder.tvAttachementCount.setText(String.valueOf(note.getAttachmentCount()));
        } else {
            holder.tvAttachementCount.setVisibility(View.GONE);
        }

        // The row carries the note's global id as its tag.
        holder.llContainer.setTag(note.getGlobalId());

        holder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noteObj = note;
                pos = notePos;
                long currTime = System.currentTimeMillis();
                // Example: the previous single tap was at 7000 ms and this one is at 7200 ms. The
                // gap of 200 is below 300, so this tap is a double click.
                if ((currTime - lastClickTime) < timeout) {
                    isSingleClicked = false;
                    handler.sendEmptyMessage(DOUBLE_CLICK);
                    // Storing -1 makes the next tap's gap exceed the timeout, so three quick taps
                    // do not count as two doubles.
                    lastClickTime = -1;
                } else {
                    isSingleClicked = true;
                    handler.sendEmptyMessage(SINGLE_CLICK);
                    lastClickTime = System.currentTimeMillis();
                }

            }
        });

        holder.llContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                noteObj = note;
                pos = notePos;

                // Returning true consumes the long press, so no click event follows it.
                handler.sendEmptyMessage(LONG_CLICK);
                return true;
            }
        });
    }


    /**
     * Holds the row's child views, looked up by id; any id missing from the inflated layout leaves
     * its field null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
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

        public ViewHolder(View v) {
            super(v);
            cvIcoImage = v.findViewById(R.id.circle_view_image_group);
            tvIcoText = v.findViewById(R.id.text_view_image_group);
            tvTitle = v.findViewById(R.id.tv_title);
            tvDate = v.findViewById(R.id.tv_date);
            ivCaution = v.findViewById(R.id.iv_caution);
            ivReminder = v.findViewById(R.id.iv_reminder);
            tvTodosCount = v.findViewById(R.id.tv_todos_count);
            tvAttachementCount = v.findViewById(R.id.tv_attachments_count);
            llContainer = v.findViewById(R.id.ll_container);
            tvReminderLabel = v.findViewById(R.id.tv_reminder_label);
            llReminderContainer = v.findViewById(R.id.ll_reminder_container);
            rlImageGroup = v.findViewById(R.id.rl_image_group);
        }
    }
}
