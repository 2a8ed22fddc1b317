/*
 * Shows notes from a cursor as list rows with a title, update date, optional square image preview,
 * reminder label and to-do and attachment counts, and turns taps on a row into single, double or
 * long click callbacks. Each row's listeners store the tapped note and adapter position in shared
 * fields, then send a message to a Handler, which calls the listener. A single tap is reported
 * only after a timeout wait on a worker thread, and only if no second tap arrived in that window,
 * so a double tap produces only the double-click callback. The row layout depends on whether the
 * note is downloaded; getItemViewType chooses it and onCreateViewHolder inflates it.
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

public class AllNotesListTitleSquarePreviewRightAdapter extends AllNotesListBaseAdapter<AllNotesListTitleSquarePreviewRightAdapter.ViewHolder> {

    /**
     * Receives the single, double and long click callbacks, always called from the handler or from
     * a runnable posted to the list.
     */
    private OnDoubleClickListener itemClickListener;
    /**
     * The last tapped note and its adapter position. All rows share them, so a callback always
     * reports the most recent tap.
     */
    private Note noteObj;
    private int pos;

    /**
     * Time of the last tap counted as a single tap, or -1 right after a double tap.
     */
    private long lastClickTime;
    /**
     * Cleared by a double tap so that the pending single-click wait reports nothing.
     */
    private boolean isSingleClicked;

    /**
     * Used only to post the delayed single-click callback back to the UI thread.
     */
    private View recyclerView;
    private Handler handler;
    /**
     * The pending single-click wait; only the newest one may fire its callback.
     */
    private Thread thread;

    private final int SINGLE_CLICK = 101;
    private final int DOUBLE_CLICK = 102;
    private final int LONG_CLICK = 103;
    /**
     * Milliseconds used both as the double-tap window and as the single-click delay.
     */
    private int timeout = 300;

    private Activity activity;

    private TypefaceUtils typefaceUtils;

    public AllNotesListTitleSquarePreviewRightAdapter(Activity activity, RecyclerView recyclerView, Cursor cursor, OnDoubleClickListener itemClickListener) {
        super(activity, cursor);
        this.activity = activity;
        this.itemClickListener = itemClickListener;
        this.recyclerView = recyclerView;
        // The no-argument Handler binds to the looper of the calling thread, so the adapter must
        // be built on a thread that has one, such as the UI thread.
        initHandler();
        typefaceUtils = new TypefaceUtils();
        typefaceUtils.init(activity);
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SINGLE_CLICK: {
                        // Waking an older wait early does not stop its post, but the identity
                        // check below drops that post.
                        if (thread != null && thread.isAlive()) {
                            thread.interrupt();
                        }
                        // Wait for a possible second click before reporting a single click
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Captured so the posted runnable can tell whether this wait is
                                // still the newest one.
                                final Thread worker = Thread.currentThread();
                                try {
                                    // If interrupted, execution falls through and still posts, so
                                    // the check inside the posted runnable is what suppresses
                                    // stale callbacks.
                                    Thread.sleep(timeout);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Example: a tap at 0 ms starts a wait and a tap at 200 ms
                                        // clears isSingleClicked; when the wait ends at 300 ms its
                                        // post sees false and reports nothing.
                                        if (isSingleClicked && thread == worker) {
                                            itemClickListener.onItemSingleClickListener(noteObj, pos);
                                        }
                                    }
                                });
                            }
                        });
                        thread.start();
                        break;
                    }
                    case DOUBLE_CLICK: {
                        itemClickListener.onItemDoubleClickListener(noteObj, pos);
                        pos = -1;
                        break;
                    }
                    case LONG_CLICK: {
                        itemClickListener.onItemLongClickListener(noteObj, pos);
                        break;
                    }
                }
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        // Falls back to type 2, the not-synced layout, if reading the cursor throws
        // IllegalStateException.
        int viewType = 2;
        try {
            Cursor cursor = getCursor();
            cursor.moveToPosition(position);
            Note note = Note.fromCursor(cursor);
            // Values 1 and 2 must match the cases in onCreateViewHolder.
            viewType = note.isDownloaded() ? 1 : 2;
        } catch (IllegalStateException ignored) {

        }
        return viewType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        // Any other view type leaves v null.
        switch (viewType) {
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_notes_list_synced_type_title_square_preview_right_material, parent, false);
                break;
            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_notes_list_not_synced_type_title_square_preview_right_material, parent, false);
                break;
        }

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolderBase, final Cursor cursor) {

        // Records the cursor position of the row bound most recently in the field inherited from
        // the base adapter.
        CURRENT_POS = cursor.getPosition();

        typefaceUtils.set(viewHolderBase.tvTitle, TypefaceUtils.TYPEFACE.REGULAR);

        final ViewHolder viewHolder = viewHolderBase;

        // The first row gets a 56 dp top margin. Other rows reset it to 0, because a recycled
        // holder may still carry the margin from position 0.
        if (cursor.getPosition() == 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.llContainer.getLayoutParams();
            layoutParams.topMargin = DeviceUtils.getRealPixelsFromDp(activity, 56);
            viewHolder.llContainer.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.llContainer.getLayoutParams();
            if (layoutParams.topMargin != 0) {
                layoutParams.topMargin = DeviceUtils.getRealPixelsFromDp(activity, 0);
                viewHolder.llContainer.setLayoutParams(layoutParams);
            }
        }

        final Note note = Note.fromCursor(cursor);

        // The preview appears only for a non-null, non-empty attachment; Picasso resizes it to
        // 80x80 and center-crops it.
        if (note.getAttachment() != null && !note.getAttachment().equals("")) {
            viewHolder.rlImageGroup.setVisibility(View.VISIBLE);
            Picasso.with(activity)
                    .load(note.getAttachment())
                    .resize(80, 80)
                    .centerCrop()
                    .into(viewHolder.cvIcoImage);
        } else {
            viewHolder.rlImageGroup.setVisibility(View.GONE);
        }


        viewHolder.tvTitle.setText(note.getTitle());

        viewHolder.tvDate.setText(DateTime.getDateFromSeconds(note.getDate_updated()));


        // Hidden first so a recycled row does not keep it. It is shown only when the stored user
        // name differs, ignoring case, from the offline value and the note is over its limit.
        viewHolder.ivCaution.setVisibility(View.GONE);
        if (!App.getAppPreferences().getString("unique_user_name", Account.OFFLINE_UNIQUE_USER_NAME).equalsIgnoreCase(Account.OFFLINE_UNIQUE_USER_NAME)) {

            if (note.isMoreThanLimit()) {
                viewHolder.ivCaution.setVisibility(View.VISIBLE);
            }
        }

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

        if (note.getAttachmentCount() > 0) {
            viewHolder.tvAttachementCount.setVisibility(View.VISIBLE);
            viewHolder.tvAttachementCount.setText(String.valueOf(note.getAttachmentCount()));
        } else {
            viewHolder.tvAttachementCount.setVisibility(View.GONE);
        }

        viewHolder.llContainer.setTag(note.getGlobalId());

        // This listener is recreated on every bind and captures this row's note and holder.
        viewHolder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noteObj = note;
                pos = viewHolder.getAdapterPosition();

                long currTime = System.currentTimeMillis();
                long diffTime = currTime - lastClickTime;

                // Example: lastClickTime 1000 and a tap at 1250 gives diff 250, under 300, so it
                // counts as a double tap.
                if (diffTime < timeout) {
                    isSingleClicked = false;
                    handler.sendEmptyMessage(DOUBLE_CLICK);
                    // Setting -1 makes the next tap's difference huge, so a third quick tap starts
                    // a new single tap instead of a second double.
                    lastClickTime = -1;
                } else {
                    isSingleClicked = true;
                    handler.sendEmptyMessage(SINGLE_CLICK);
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        viewHolder.llContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                noteObj = note;
                pos = viewHolder.getAdapterPosition();

                handler.sendEmptyMessage(LONG_CLICK);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });

    }

    /**
     * Looks up every child view by id once. Both row layouts need the ids the bind code uses, or
     * the bind code dereferences a null.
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

        public ViewHolder(View itemView) {
            super(itemView);
            cvIcoImage = itemView.findViewById(R.id.circle_view_image_group);
            tvIcoText = itemView.findViewById(R.id.text_view_image_group);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDate = itemView.findViewById(R.id.tv_date);
            ivCaution = itemView.findViewById(R.id.iv_caution);
            ivReminder = itemView.findViewById(R.id.iv_reminder);
            tvTodosCount = itemView.findViewById(R.id.tv_todos_count);
            tvAttachementCount = itemView.findViewById(R.id.tv_attachments_count);
            llContainer = itemView.findViewById(R.id.ll_container);
            tvReminderLabel = itemView.findViewById(R.id.tv_reminder_label);
            llReminderContainer = itemView.findViewById(R.id.ll_reminder_container);
            rlImageGroup = itemView.findViewById(R.id.rl_image_group);
        }
    }
}
