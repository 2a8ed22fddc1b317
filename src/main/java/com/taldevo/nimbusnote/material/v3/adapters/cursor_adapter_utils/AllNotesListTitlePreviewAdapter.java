/*
 * Binds each row of a cursor-backed note list to a layout showing a round preview, title, date,
 * caution icon, reminder and counts, with a synced or not-synced variant chosen by whether the
 * note is downloaded. onBindViewHolder rebuilds a Note from the cursor. It loads the attachment
 * image with Picasso, or shows a theme-colored circle with the first letter of the title. Row
 * clicks go through a Handler that tells single, double and long clicks apart, using the shared
 * fields noteObj, pos, lastClickTime and isSingleClicked. Because of this, each callback reports
 * the row clicked most recently.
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

public class AllNotesListTitlePreviewAdapter extends AllNotesListBaseAdapter<AllNotesListTitlePreviewAdapter.ViewHolder> {

    /**
     * Looks up each child view by id once per inflated row, including the preview image and the
     * letter shown over it.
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

        public ViewHolder(View viewHolder) {
            super(viewHolder);
            cvIcoImage = viewHolder.findViewById(R.id.circle_view_image_group);
            tvIcoText = viewHolder.findViewById(R.id.text_view_image_group);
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
     * Message codes that the click listeners send to the handler.
     */
    private final int SINGLE_CLICK = 101;
    private final int DOUBLE_CLICK = 102;
    private final int LONG_CLICK = 103;
    /**
     * Double-click window in milliseconds: the gap allowed between two clicks and the wait before
     * a single click is reported.
     */
    private int timeout = 300;
    /**
     * Drawable for the letter circle, picked once in the constructor from the dark or light theme.
     */
    private int previewRes;
    private ViewGroup.LayoutParams imageLayoutParams;

    public AllNotesListTitlePreviewAdapter(Activity activity, RecyclerView recyclerView, Cursor cursor,
                                           OnDoubleClickListener itemClickListener) {
        super(activity, cursor);
        this.activity = activity;
        this.itemClickListener = itemClickListener;
        stub = recyclerView;

        // The handler must exist before rows are bound, since their click listeners send messages
        // to it.
        initHandler();

        typefaceUtils = new TypefaceUtils();

        typefaceUtils.init(activity);
        previewRes = ThemeUtils.isDarkTheme() ? (R.drawable.bg_circle_image_view_notes_list_item_dark_material) : (R.drawable.bg_circle_image_view_notes_list_item_light_material);



    }

    private void initHandler() {
        // The no-argument Handler uses the Looper of the constructing thread, where handleMessage
        // then runs.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SINGLE_CLICK:
                        // Stops an earlier single-click wait that is still sleeping, so only the
                        // newest one can report.
                        if (null != thread && thread.isAlive()) {
                            thread.interrupt();
                        }

                        // Wait out the double-click timeout before reporting a single click
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Keeps this worker's identity so that the posted check can detect
                                // a newer click.
                                final Thread worker = Thread.currentThread();
                                try {
                                    Thread.sleep(timeout);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Posts the check back through the list view, because the sleep
                                // runs on a separate thread.
                                stub.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reports a single click only if no second click arrived
                                        // during the wait and no later worker replaced this one.
                                        // Example: clicks at 1000 ms and 1200 ms give a double
                                        // click, and the check near 1300 ms does nothing.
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
                        // Clears the position after the double click has been reported.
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
        // Type 1 is used for downloaded notes and 2 for others; onCreateViewHolder inflates a
        // layout by these values.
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
        // Fallback when the cursor read throws IllegalStateException.
        return TYPE_OFFLINE;

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = null;
        switch (viewType) {
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_notes_list_synced_type_title_preview_material, parent, false);
                 break;
            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_notes_list_not_synced_type_title_preview_material, parent, false);
                break;
        }
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolderBase, final Cursor cursor) {
        // Stores the position being bound in the base class field, and keeps a final copy for the
        // click listeners.
        CURRENT_POS = cursor.getPosition();
        final int position = cursor.getPosition();

        typefaceUtils.set(viewHolderBase.tvTitle, TypefaceUtils.TYPEFACE.REGULAR);
        final ViewHolder viewHolder = viewHolderBase;

        // Only the first row gets a 56 dp top margin; recycled views reset it to 0 in the else
        // branch.
        if (cursor.getPosition() == 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.llContainer.getLayoutParams();
            layoutParams.topMargin = DeviceUtils.getRealPixelsFromDp(activity, 56); // sets top margin 56 dp;
            viewHolder.llContainer.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.llContainer.getLayoutParams();
            if (layoutParams.topMargin != 0) {
                layoutParams.topMargin = DeviceUtils.getRealPixelsFromDp(activity, 0); // sets top margin to  0 dp;
                viewHolder.llContainer.setLayoutParams(layoutParams);
            }

        }

        final Note note = Note.fromCursor(cursor);
        // A non-null, non-empty attachment value is loaded as the preview and replaces the letter
        // circle.
        if (null != note.getAttachment() && !note.getAttachment().equals("")) {
            viewHolder.tvIcoText.setVisibility(View.GONE);
            viewHolder.cvIcoImage.setVisibility(View.VISIBLE);

            // Scales the loaded image to 60 by 60 and center-crops it into the round preview.
            Picasso.with(activity).load(note.getAttachment()).resize(60, 60).centerCrop().into(viewHolder.cvIcoImage);

        } else {
            viewHolder.tvIcoText.setVisibility(View.VISIBLE);
            // Cancels any load still pending for this recycled view, so an image meant for an
            // earlier note doesn't arrive later and replace the circle.
            Picasso.with(activity).cancelRequest(viewHolder.cvIcoImage);
            viewHolder.cvIcoImage.setImageResource(previewRes);
            // Shows the first character of the title; a null or empty title leaves the text the
            // view already had.
            if(null!=note.getTitle() && note.getTitle().length()>0){
                viewHolder.tvIcoText.setText(note.getTitle().substring(0, 1));
            }
        }

        viewHolder.tvTitle.setText(note.getTitle());
        viewHolder.tvDate.setText(DateTime.getDateFromSeconds(note.getDate_updated()));


        // The caution icon shows only when the stored user name differs, ignoring case, from the
        // offline name and the note is over its limit.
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

                noteObj = note;
                pos = position;
                long currTime = System.currentTimeMillis();
                // A click within 300 ms of the last recorded click is a double click; any later
                // click starts a new single-click wait.
                if ((currTime - lastClickTime) < timeout) {
                    isSingleClicked = false;

                    handler.sendEmptyMessage(DOUBLE_CLICK);
                    // -1 makes the next gap large, so a third quick click counts as a new single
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
                pos = position;
                handler.sendEmptyMessage(LONG_CLICK);
                // Returning true consumes the long press.
                return true;
            }
        });

    }

}
