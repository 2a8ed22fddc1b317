/*
 * Binds each row of a cursor-backed note list to a compact title-only layout, choosing a synced or
 * not-synced layout by whether the note is downloaded. onCreateViewHolder inflates the row, and
 * onBindViewHolder rebuilds a Note from the cursor and fills the title, date, caution icon,
 * reminder and counts. Clicks on a row are routed through a Handler that tells single, double and
 * long clicks apart. The shared fields noteObj, pos, lastClickTime and isSingleClicked hold the
 * most recent click, so every callback reports whichever row was clicked last.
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

public class AllNotesListTitleOnlyAdapter extends AllNotesListBaseAdapter<AllNotesListTitleOnlyAdapter.ViewHolder> {

    /**
     * Looks up each child view by id once per inflated row, so binding a recycled row only sets
     * values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public TextView tvDate;
        public ImageView ivCaution;
        public ImageView ivReminder;
        public TextView tvTodosCount;
        public TextView tvAttachementCount;
        public LinearLayout llContainer;
        public TextView tvReminderLabel;
        public LinearLayout llReminderContainer;


        public ViewHolder(View viewHolder) {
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

        }
    }

    private TypefaceUtils typefaceUtils;
    private Activity activity;
    private Note noteObj;
    /**
     * Receives the single, double and long click callbacks that the handler sends out.
     */
    private OnDoubleClickListener itemClickListener;
    private Handler handler;
    /**
     * Worker that waits out the double-click window after a single click; a newer click replaces
     * it.
     */
    private Thread thread;
    private boolean isSingleClicked;
    /**
     * Time of the last click taken as a single click, or -1 right after a double click.
     */
    private long lastClickTime;
    /**
     * Position of the most recently clicked row, read by the handler when it sends a callback.
     */
    private int pos;

    private View stub;

    /**
     * Message codes that the click listeners send to the handler in initHandler.
     */
    private final int SINGLE_CLICK = 101;
    private final int DOUBLE_CLICK = 102;
    private final int LONG_CLICK = 103;
    /**
     * Double-click window in milliseconds: both the gap allowed between two clicks and the wait
     * before a single click is reported.
     */
    private int timeout = 300;
    private int previewRes;

    public AllNotesListTitleOnlyAdapter(Activity activity, RecyclerView recyclerView, Cursor cursor,
                                        OnDoubleClickListener itemClickListener) {
        super(activity, cursor);
        this.activity = activity;
        this.itemClickListener = itemClickListener;
        stub = recyclerView;

        // The handler must exist before any row is bound, because the click listeners send
        // messages to it.
        initHandler();

        typefaceUtils = new TypefaceUtils();

        typefaceUtils.init(activity);
        previewRes = ThemeUtils.isDarkTheme() ? (R.drawable.bg_circle_image_view_notes_list_item_dark_material) : (R.drawable.bg_circle_image_view_notes_list_item_light_material);
    }


    private void initHandler() {
        // The no-argument Handler attaches to the Looper of the thread that builds the adapter, so
        // handleMessage runs on that thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SINGLE_CLICK:
                        // Stops a previous single-click wait that is still sleeping so that only
                        // the newest wait matters.
                        if (null != thread && thread.isAlive()) {
                            thread.interrupt();
                        }

                        // Wait out the double-click timeout before reporting a single click
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Keeps this worker's identity so that the posted check can tell
                                // whether a newer click has replaced it.
                                final Thread worker = Thread.currentThread();
                                try {
                                    Thread.sleep(timeout);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // The sleep finishes off the UI thread, so the check and the
                                // callback are posted back through the list view.
                                stub.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reports a single click only if no second click came
                                        // during the wait and this worker is still the latest.
                                        // Example: clicks at 1000 ms and 1200 ms send a double
                                        // click, and the wait ending near 1300 ms finds
                                        // isSingleClicked false and reports nothing.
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
                        // Clears the position once the double click has been handled.
                        pos = -1;
                        break;
                    case LONG_CLICK:
                        itemClickListener.onItemLongClickListener(noteObj, pos);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 is used for downloaded notes and 2 for all others; onCreateViewHolder
        // depends on these values.
        int TYPE_ONLINE = 1;
        int TYPE_OFFLINE = 2;
        try {
            Cursor cursor = getCursor();
            cursor.moveToPosition(position);
            Note note = Note.fromCursor(cursor);
            if(note.isDownloaded()){
                return TYPE_ONLINE;
            }else{
                return TYPE_OFFLINE;
            }
        }catch(IllegalStateException exception){

        }
        // Reached when reading the cursor throws IllegalStateException, so the row falls back to
        // the not-synced type.
        return TYPE_OFFLINE;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = null;
        // Picks the layout matching the type from getItemViewType.
        switch (viewType) {
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_notes_list_synced_type_title_only_material, parent, false);
                break;
            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_notes_list_not_synced_type_title_only_material, parent, false);
                break;
        }
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolderBase, final Cursor cursor) {
        // Stores the position being bound in the base class field.
        CURRENT_POS = cursor.getPosition();

        typefaceUtils.set(viewHolderBase.tvTitle, TypefaceUtils.TYPEFACE.REGULAR);
        final ViewHolder viewHolder = viewHolderBase;

        // Only the first row gets a 56 dp top margin.
        if (cursor.getPosition() == 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.llContainer.getLayoutParams();
            layoutParams.topMargin = DeviceUtils.getRealPixelsFromDp(activity, 56); // sets top margin 56 dp;
            viewHolder.llContainer.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.llContainer.getLayoutParams();
            // Row views are reused, so a view that once held the first row must have its margin
            // set back to 0.
            if (layoutParams.topMargin != 0) {
                layoutParams.topMargin = DeviceUtils.getRealPixelsFromDp(activity, 0); // sets top margin to  0 dp;
                viewHolder.llContainer.setLayoutParams(layoutParams);
            }

        }

        final Note note = Note.fromCursor(cursor);
        final int notePos = cursor.getPosition();

        viewHolder.tvTitle.setText(note.getTitle());
        viewHolder.tvDate.setText(DateTime.getDateFromSeconds(note.getDate_updated()));


        // The caution icon can appear only when the stored user name differs, ignoring case, from
        // the offline name and the note is over its limit; offline it is always hidden.
        if (!App.getAppPreferences().getString("unique_user_name", Account.OFFLINE_UNIQUE_USER_NAME).equalsIgnoreCase(Account.OFFLINE_UNIQUE_USER_NAME)) {
            if (note.isMoreThanLimit()) {
                viewHolder.ivCaution.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivCaution.setVisibility(View.GONE);
            }
        } else {
            viewHolder.ivCaution.setVisibility(View.GONE);
        }

        // Displaying reminder label, if available
        if (note.getReminderLabel() != null) {
            viewHolder.tvReminderLabel.setText(note.getReminderLabel());
            viewHolder.llReminderContainer.setVisibility(View.VISIBLE);
        } else {
            viewHolder.llReminderContainer.setVisibility(View.GONE);
        }
        // Displaying todos count, if available
        if (note.getTodoCount() > 0) {
            viewHolder.tvTodosCount.setVisibility(View.VISIBLE);
            viewHolder.tvTodosCount.setText(String.valueOf(note.getTodoCount()));
        } else {
            viewHolder.tvTodosCount.setVisibility(View.GONE);
        }
        // Displaying attachment count, if available
        if (note.getAttachmentCount() > 0) {
            viewHolder.tvAttachementCount.setVisibility(View.VISIBLE);
            viewHolder.tvAttachementCount.setText(String.valueOf(note.getAttachmentCount()));
        } else {
            viewHolder.tvAttachementCount.setVisibility(View.GONE);
        }

        // Tags the row with the note's global id.
        viewHolder.llContainer.setTag(note.getGlobalId());
        viewHolder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Records this row as the current click target before the handler reads it.
                noteObj = note;
                pos = notePos;
                long currTime = System.currentTimeMillis();
                // A click less than 300 ms after the last recorded click counts as a double click;
                // otherwise it starts a new single-click wait.
                if ((currTime - lastClickTime) < timeout) {
                    isSingleClicked = false;

                    handler.sendEmptyMessage(DOUBLE_CLICK);
                    // Setting -1 makes the next gap large (for example 1400 - (-1) = 1401 ms), so
                    // a third quick click starts a new single click instead of a second double
                    // click.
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
                pos = notePos;
                handler.sendEmptyMessage(LONG_CLICK);
                // Returning true consumes the long press.
                return true;
            }
        });


    }


}
