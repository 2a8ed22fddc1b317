/*
 * Binds each cursor row to a Note and fills a list row with its title, update date, a round
 * picture or title-initial preview, and optional caution, reminder, to-do and attachment badges.
 * getItemViewType picks one of two layouts by whether the note is downloaded, and
 * onCreateViewHolder inflates the matching one. Taps are sorted into single, double and long
 * clicks: the row listeners store the note and position in shared fields and send a message to a
 * Handler. The Handler reports double and long clicks at once, but a single click goes through a
 * worker thread that sleeps for the timeout and posts back through the list view. A single click
 * is therefore reported only if no second tap arrives inside that window.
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
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.material.v3.utils.DeviceUtils;
import co.lorretia.core.utils.ThemeUtils;
import co.lorretia.note.utils.TypefaceUtils;
import com.taldevo.nimbusnote.utils.DateTime;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class AllNotesListTitlePreviewRightAdapter extends AllNotesListBaseAdapter<AllNotesListTitlePreviewRightAdapter.ViewHolder> {

    /**
     * Used as the context for Picasso loads, dp-to-pixel conversion and typeface setup.
     */
    private Activity activity;
    private TypefaceUtils typefaceUtils;
    private OnDoubleClickListener itemClickListener;
    /**
     * Background drawable shown behind the title initial when a note has no attachment; chosen
     * once from the theme in the constructor.
     */
    private int previewRes;
    /**
     * The list view, used only to post the delayed single-click result back onto the thread that
     * runs its message queue.
     */
    private View stub;
    private Handler handler;
    /**
     * Set true by a lone tap and false by the second tap of a double; the worker reads it after
     * sleeping to decide whether to report a single click.
     */
    private boolean isSingleClicked;
    /**
     * Most recent single-click worker; each worker compares itself to this field so only the
     * newest one may fire.
     */
    private Thread thread;
    /**
     * Note and position of the last tapped row, written by the listeners and read when the Handler
     * or worker fires, so a later tap overwrites what an earlier, still pending one will report.
     */
    private Note noteObj;
    private int pos;

    private final int SINGLE_CLICK = 101;
    private final int DOUBLE_CLICK = 102;
    private final int LONG_CLICK = 103;

    /**
     * Milliseconds; serves both as the double-click window and as the delay before a single click
     * is reported.
     */
    private int timeout = 300;
    /**
     * Time of the last tap that counted as a single click, or -1 right after a double click.
     */
    private long lastClickTime;


    public AllNotesListTitlePreviewRightAdapter(Activity activity, RecyclerView stub, Cursor c, OnDoubleClickListener itemClickListener) {
        super(activity, c);
        this.activity = activity;
        this.itemClickListener = itemClickListener;
        this.stub = stub;
        initHandler();
        typefaceUtils = new TypefaceUtils();
        typefaceUtils.init(activity);
        previewRes = ThemeUtils.isDarkTheme() ? R.drawable.bg_circle_image_view_notes_list_item_dark_material :
                R.drawable.bg_circle_image_view_notes_list_item_light_material;
    }

    /**
     * Handler() with no arguments binds to the Looper of the thread that builds the adapter, so
     * handleMessage and the listener callbacks run there; it is created in the constructor so it
     * exists before any row can be tapped.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SINGLE_CLICK:
                        // An older worker that is still sleeping is interrupted; it still posts
                        // its runnable, but the thread == worker check then fails because this
                        // field now points to the new worker.
                        if (thread != null && thread.isAlive()) {
                            thread.interrupt();
                        }
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final Thread worker = Thread.currentThread();
                                try {
                                    // Waiting the full timeout gives a second tap time to clear
                                    // isSingleClicked before the result is posted.
                                    Thread.sleep(timeout);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                stub.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Example: a tap at 1000 ms starts a worker; a tap at 1200
                                        // ms is a double click and clears isSingleClicked, so when
                                        // the worker posts at about 1300 ms no single click is
                                        // reported.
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
                        // Clears the stored position once the double click has been handled.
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
        // These values must match the ones in onCreateViewHolder, which switches on them.
        final int TYPE_SYNCED_NOTE = 1;
        final int TYPE_NOT_SYNCED_NOTE = 2;
        try {
            Cursor cursor = getCursor();
            // Moves the adapter's shared cursor; Note.fromCursor then reads whichever row the
            // cursor is on.
            cursor.moveToPosition(position);

            if (Note.fromCursor(cursor).isDownloaded())
                return TYPE_SYNCED_NOTE;
            else
                return TYPE_NOT_SYNCED_NOTE;

        } catch (IllegalStateException e) {
            // A cursor that cannot be read falls back to the not-synced layout.
            return TYPE_NOT_SYNCED_NOTE;
        }
    }

    @Override
    public AllNotesListTitlePreviewRightAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final int TYPE_SYNCED_NOTE = 1;
        final int TYPE_NOT_SYNCED_NOTE = 2;
        View view = null;
        AllNotesListTitlePreviewRightAdapter.ViewHolder viewHolder;
        // Only the two type values returned by getItemViewType inflate a layout.
        switch (viewType) {
            case TYPE_SYNCED_NOTE: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_all_notes_list_synced_type_title_preview_right_material, parent, false);
            }
            break;
            case TYPE_NOT_SYNCED_NOTE: {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_all_notes_list_not_synced_type_title_preview_right_material, parent, false);
            }
            break;
        }
        viewHolder = new AllNotesListTitlePreviewRightAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AllNotesListTitlePreviewRightAdapter.ViewHolder holder,
                                 Cursor cursor) {
        // Records the row being bound in the base class field.
        CURRENT_POS = cursor.getPosition();
        typefaceUtils.set(holder.tvTitle, TypefaceUtils.TYPEFACE.REGULAR);

        // Only the first row gets a 56 dp top margin. Holders are recycled, so any other row must
        // have the margin reset to zero.
        if (cursor.getPosition() == 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.llContainer.getLayoutParams();
            layoutParams.topMargin = DeviceUtils.getRealPixelsFromDp(activity, 56);
            holder.llContainer.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.llContainer.getLayoutParams();
            // Skipping the update when the margin is already zero avoids an extra layout request.
            if (layoutParams.topMargin != 0) {
                layoutParams.topMargin = DeviceUtils.getRealPixelsFromDp(activity, 0);
                holder.llContainer.setLayoutParams(layoutParams);
            }
        }


        final Note note = Note.fromCursor(cursor);

        // A non-empty attachment path shows the picture, resized to 60×60 pixels and
        // center-cropped, in place of the title initial.
        if (note.getAttachment() != null && !note.getAttachment().equals("")) {

            holder.tvIcoText.setVisibility(View.GONE);
            holder.cvIcoImage.setVisibility(View.VISIBLE);
            Picasso.with(activity).load(note.getAttachment()).resize(60, 60).centerCrop().into(holder.cvIcoImage);
        } else {
            holder.tvIcoText.setVisibility(View.VISIBLE);
            // Cancels any pending load into this recycled view so an earlier note's picture cannot
            // land on it after the placeholder is set.
            Picasso.with(activity).cancelRequest(holder.cvIcoImage);
            holder.cvIcoImage.setImageResource(previewRes);
            // Shows the first character of the title, if there is one, as the preview text.
            if (note.getTitle() != null && note.getTitle().length() > 0)
                holder.tvIcoText.setText(note.getTitle().substring(0, 1));
        }


        holder.tvTitle.setText(note.getTitle());
        holder.tvDate.setText(DateTime.getDateFromSeconds(note.getDate_updated()));

        // Hidden first because holders are recycled. It is shown only when the stored user name
        // differs (ignoring case) from the offline name and the note is over its limit.
        holder.ivCaution.setVisibility(View.GONE);
        if (!App.getAppPreferences()
                .getString("unique_user_name", Account.OFFLINE_UNIQUE_USER_NAME)
                .equalsIgnoreCase(Account.OFFLINE_UNIQUE_USER_NAME)) {
            if (note.isMoreThanLimit()) {
                holder.ivCaution.setVisibility(View.VISIBLE);
            }
        }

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

        // The global id is tagged on the row so code holding the view can find the note.
        holder.llContainer.setTag(note.getGlobalId());

        holder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noteObj = note;
                // The position is read at tap time, so it follows the holder's current place in
                // the adapter rather than its place when it was bound.
                pos = holder.getAdapterPosition();
                long currTime = System.currentTimeMillis();
                // Example: the last single tap was at 5000 ms and this tap comes at 5250 ms. The
                // gap is 250, below 300, so this is a double click.
                if ((currTime - lastClickTime) < timeout) {
                    isSingleClicked = false;
                    handler.sendEmptyMessage(DOUBLE_CLICK);
                    // With -1 stored, a third quick tap gives a gap larger than the timeout, so it
                    // starts a new single click instead of another double.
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
                pos = holder.getAdapterPosition();

                // Returning true consumes the long press, so no click follows it.
                handler.sendEmptyMessage(LONG_CLICK);
                return true;
            }
        });
    }


    /**
     * Caches the row's child views by id; a field stays null if the inflated layout lacks that id.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView cvIcoImage;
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
        }
    }
}
