/*
 * Binds a cursor of notes to RecyclerView cards that show a title, an optional description, the
 * update date, a square attachment preview and counters, and turns taps on a card into single,
 * double or long click callbacks. getItemViewType reads each row's Note to choose one of two
 * layouts, onCreateViewHolder inflates that layout into a ViewHolder, and onBindViewHolder fills
 * the views and installs the listeners. The listeners store the tapped note and position in the
 * shared fields noteObj and pos, then send a message to the Handler, which calls the
 * OnDoubleClickListener. A single tap is reported only after timeout ms pass with no second tap.
 * The Handler is created in the constructor, so the adapter has to be built on a thread that has a
 * Looper.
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

public class AllNotesListTitleDescSquarePreviewAdapter extends AllNotesListBaseAdapter<AllNotesListTitleDescSquarePreviewAdapter.ViewHolder> {
    /**
     * Context used to load fonts, convert dp to pixels and give Picasso a context.
     */
    private Activity activity;
    private OnDoubleClickListener itemClickListener;
    /**
     * The RecyclerView passed in; it is used only as the target of post(), so the delayed
     * single-click check runs on its UI thread.
     */
    private View stub;
    private Handler handler;
    /**
     * Last tapped note and its cursor position, written by the listeners before each message and
     * read when a callback fires; one pair serves all rows, so each new tap overwrites it.
     */
    private Note noteObj;
    private int pos;
    /**
     * Set by a tap that starts a single-click wait and cleared by a second tap within timeout,
     * which stops the waiting check from reporting.
     */
    private boolean isSingleClicked;
    /**
     * The newest single-click wait thread; the posted check compares against it by identity, so
     * older waits stay silent.
     */
    private Thread thread;
    /**
     * Message what codes that tell the handler which gesture the listeners saw.
     */
    private final int SINGLE_CLICK = 101;
    private final int DOUBLE_CLICK = 102;
    private final int LONG_CLICK = 103;
    /**
     * 300 ms is both the longest gap for two taps to count as a double click and the delay before
     * a single tap is reported.
     */
    private int timeout = 300;
    /**
     * Starts at 0, so the first tap's gap is the whole epoch time and always counts as single; it
     * is set to -1 after a double so a third quick tap starts a new single.
     */
    private long lastClickTime;
    private TypefaceUtils typefaceUtils;




    //adapter, holding references to cards views.
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView cvIcoImage;
        public TextView tvIcoText;
        public TextView tvTitle;
        public TextView tvDate;
        public TextView tvDesc;
        public ImageView ivCaution;
        public ImageView ivReminder;
        public TextView tvTodosCount;
        public TextView tvAttachementCount;
        public LinearLayout llContainer;
        public TextView tvReminderLabel;
        public LinearLayout llReminderContainer;
        public RelativeLayout rlImageGroup;



        /**
         * Looks up each view by id once per inflated card; onBindViewHolder calls methods on most
         * of these fields, so both layouts need the matching ids.
         */
        public ViewHolder(View viewHolder) {
            super(viewHolder);
            cvIcoImage = viewHolder.findViewById(R.id.circle_view_image_group);
            tvIcoText = viewHolder.findViewById(R.id.text_view_image_group);
            tvTitle = viewHolder.findViewById(R.id.tv_title);
            tvDate = viewHolder.findViewById(R.id.tv_date);
            tvDesc = viewHolder.findViewById(R.id.tv_desc);
            ivCaution = viewHolder.findViewById(R.id.iv_caution);
            ivReminder = viewHolder.findViewById(R.id.iv_reminder);
            tvTodosCount = viewHolder.findViewById(R.id.tv_todos_count);
            tvAttachementCount = viewHolder.findViewById(R.id.tv_attachments_count);
            llContainer = viewHolder.findViewById(R.id.ll_container);
            tvReminderLabel = viewHolder.findViewById(R.id.tv_reminder_label);
            llReminderContainer = viewHolder.findViewById(R.id.ll_reminder_container);
            rlImageGroup = viewHolder.findViewById(R.id.rl_image_group);

        }
    }


    /**
     * Builds the handler on the calling thread's looper and loads the typefaces that bind uses for
     * titles.
     */
    public AllNotesListTitleDescSquarePreviewAdapter(Activity context, RecyclerView stub, Cursor c, OnDoubleClickListener itemClickListener){
        super(context, c);

        this.activity = context;
        this.itemClickListener = itemClickListener;
        this.stub = stub;
        initHandler();
        typefaceUtils = new TypefaceUtils();
        typefaceUtils.init(activity);
    }


    /**
     * The Handler uses the looper of the thread that builds the adapter; each case passes the
     * current noteObj and pos to the listener.
     */
    private void initHandler(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what){
                    case SINGLE_CLICK:
                        // A wait still sleeping from an earlier tap is interrupted; once thread is
                        // reassigned below, its posted check fails the identity test.
                        if(null != thread && thread.isAlive())
                            thread.interrupt();

                        // The single-tap callback waits timeout ms off the main thread, then posts
                        // back to the list's thread. It fires only if no second tap has cleared
                        // isSingleClicked in the meantime. An interrupted sleep falls through to
                        // the same post, where only the newest waiting thread may fire.
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Captured so the posted check can tell whether a newer tap has
                                // replaced this wait.
                                final Thread self = Thread.currentThread();
                                try {
                                    Thread.sleep(timeout);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                stub.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Single click ...
                                        if(isSingleClicked && thread == self){
                                            // The listener receives noteObj and pos as they are
                                            // when this check runs, not as they were when the wait
                                            // began.
                                            itemClickListener.onItemSingleClickListener(noteObj, pos);
                                        }
                                    }
                                });
                            }
                        });

                        thread.start();
                        break;

                    case DOUBLE_CLICK:
                        // Reported at once; isSingleClicked is already false, so a pending wait
                        // stays silent. Example: taps at 0 and 200 ms; 200 < 300 clears the flag
                        // and sends DOUBLE_CLICK, and the wait ending near 300 ms does nothing.
                        itemClickListener.onItemDoubleClickListener(noteObj, pos);
                        pos = -1;
                        break;

                    case LONG_CLICK:
                        // A long press is reported at once, with no wait.
                        itemClickListener.onItemLongClickListener(noteObj, pos);
                        break;
                }
            }
        };
    }


    @Override
    public int getItemViewType(int position) {
        // Defaults to 2; if reading the row throws IllegalStateException the row keeps type 2.
        int currentViewType = 2;
        try{
            Cursor cursor = getCursor();
            // Moves the adapter's cursor to the row; type 1 is used when the note's isDownloaded()
            // is true.
            cursor.moveToPosition(position);
            Note currItem = Note.fromCursor(cursor);
            if(currItem.isDownloaded())
                currentViewType = 1;
        }catch (IllegalStateException e){

        }
        return currentViewType;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;

        // getItemViewType returns only 1 or 2, and each value has its own case here.
        switch (viewType){
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_all_notes_list_synced_type_title_desc_square_preview_material,
                        parent,
                        false);
                break;

            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_all_notes_list_not_synced_type_title_desc_square_preview_material,
                        parent,
                        false);
                break;
        }

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolderBase, final Cursor cursor) {
        // Records the bound row's position in the base class field CURRENT_POS.
        CURRENT_POS = cursor.getPosition();
        typefaceUtils.set(viewHolderBase.tvTitle, TypefaceUtils.TYPEFACE.REGULAR);
        ViewHolder viewHolder = viewHolderBase;

        // Only the first row gets a 56 dp top margin. Other rows are reset to 0 when nonzero,
        // because a recycled holder last bound at row 0 keeps its margin.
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
        final int notePos = cursor.getPosition();
        // The preview group is shown only for a non-null, non-empty attachment, which Picasso
        // loads scaled to 80 by 80 pixels and center-cropped.
        if(note.getAttachment() != null && !note.getAttachment().equals("")) {

            viewHolder.rlImageGroup.setVisibility(View.VISIBLE);

            Picasso.with(activity)
                    .load(note.getAttachment())
                    .resize(80, 80)
                    .centerCrop()
                    .into(viewHolder.cvIcoImage);
        }else{
            viewHolder.rlImageGroup.setVisibility(View.GONE);
        }

        viewHolder.tvTitle.setText(note.getTitle());
        // getText() is dereferenced directly; an empty text hides the description view.
        if (!note.getText().isEmpty()) {
            viewHolder.tvDesc.setVisibility(View.VISIBLE);
            viewHolder.tvDesc.setText(note.getText());
        }else{
            viewHolder.tvDesc.setVisibility(View.GONE);
        }

        viewHolder.tvDate.setText(DateTime.getDateFromSeconds(note.getDate_updated()));


        // Check if note is more than limit
        if(!App.getAppPreferences().getString("unique_user_name", Account.OFFLINE_UNIQUE_USER_NAME)
                .equalsIgnoreCase(Account.OFFLINE_UNIQUE_USER_NAME) && note.isMoreThanLimit()){
            viewHolder.ivCaution.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivCaution.setVisibility(View.GONE);
        }

        // The reminder row appears whenever the label is non-null, even when it is empty.
        if (note.getReminderLabel() != null) {
            viewHolder.tvReminderLabel.setText(note.getReminderLabel());
            viewHolder.llReminderContainer.setVisibility(View.VISIBLE);
        } else {
            viewHolder.llReminderContainer.setVisibility(View.GONE);
        }

        // Counters are hidden at zero or below and otherwise show the number as text.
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
        // Each bind replaces the listeners, so they capture this row's note and position.
        viewHolder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteObj = note;
                pos = notePos;
                long currTime = System.currentTimeMillis();
                // Example: a tap at 1000 ms sets lastClickTime 1000; a tap at 1250 gives 250 <
                // 300, a double; a tap at 1400 instead gives 400, a new single.
                if(currTime - lastClickTime < timeout){
                    isSingleClicked = false;
                    handler.sendEmptyMessage(DOUBLE_CLICK);
                    lastClickTime = -1;
                }else{
                    isSingleClicked = true;
                    handler.sendEmptyMessage(SINGLE_CLICK);
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        viewHolder.llContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                noteObj = note;
                pos = notePos;
                handler.sendEmptyMessage(LONG_CLICK);
                // Returning true consumes the long press, so no click event follows it.
                return  true;
            }
        });
    }

}
