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

public class AllNotesListTitleDescAdapter extends AllNotesListBaseAdapter<AllNotesListTitleDescAdapter.ViewHolder> {

    private OnDoubleClickListener itemClickListener;
    private Activity activity;
    private Handler handler;
    /**
     * Time of the last tap that started a single-click timer. It is -1 right after a double click,
     * so the next tap cannot pair with it.
     */
    private long lastClickTime;
    /**
     * True while a single-click timer may still report. A double click clears it so that the
     * waiting timer stays quiet.
     */
    private boolean isSingleClicked;
    private Note noteObj;
    /**
     * Newest single-click timer. Each timer compares itself to this field to tell whether a newer
     * tap has replaced it.
     */
    private Thread thread;
    private int pos;
    private View stub;

    private static final int SINGLE_CLICK = 101;
    private static final int DOUBLE_CLICK = 102;
    private static final int LONG_CLICK = 103;
    /**
     * Milliseconds used both as the double-click window and as the single-click delay, so a single
     * click is reported about 300 ms after the tap.
     */
    private int timeout = 300;

    private TypefaceUtils typefaceUtils;
    private int previewRes;


    public AllNotesListTitleDescAdapter(Activity activity,
                                        RecyclerView stubView,
                                        Cursor c,
                                        OnDoubleClickListener clickListener) {
        super(activity, c);
        this.activity = activity;
        this.itemClickListener = clickListener;
        stub = stubView;
        initHandler();
        typefaceUtils = new TypefaceUtils();
        typefaceUtils.init(activity);
        previewRes = ThemeUtils.isDarkTheme() ?
                R.drawable.bg_circle_image_view_notes_list_item_dark_material :
                R.drawable.bg_circle_image_view_notes_list_item_light_material;
    }

    private void initHandler() {
        // Messages run on the looper of the thread that constructs the adapter, and the double and
        // long click callbacks are called there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {

                    case SINGLE_CLICK: {

                        // Interrupting the older timer ends its sleep early. It still posts, but
                        // the thread == worker check then fails, so only the newest timer can
                        // report.
                        if (thread != null && thread.isAlive()) {
                            thread.interrupt();
                        }

                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final Thread worker = Thread.currentThread();
                                try {
                                    Thread.sleep(timeout);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Posting through stub runs the single-click callback on the UI
                                // thread rather than on the timer thread.
                                stub.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Example: a tap at 1000 ms starts a timer due near 1300
                                        // ms. A second tap at 1200 ms falls within 300 ms, clears
                                        // isSingleClicked and sends DOUBLE_CLICK. At 1300 ms this
                                        // check fails, so only the double click is reported.
                                        if (isSingleClicked && thread == worker)
                                            itemClickListener.onItemSingleClickListener(noteObj, pos);
                                    }
                                });
                            }
                        });
                        thread.start();

                    }
                    break;

                    case DOUBLE_CLICK: {

                        itemClickListener.onItemDoubleClickListener(noteObj, pos);
                        // pos is set to -1 after the double click has been reported.
                        pos = -1;

                    }
                    break;

                    case LONG_CLICK: {

                        itemClickListener.onItemLongClickListener(noteObj, pos);

                    }
                    break;

                }
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a downloaded note and type 2 any other note. Type 2 is also returned if the
        // cursor throws IllegalStateException.
        int _viewType = 2;
        Cursor cursor;
        try {
            cursor = getCursor();
            cursor.moveToPosition(position);
            _viewType = Note.fromCursor(cursor).isDownloaded() ?
                    1 : 2;
        } catch (IllegalStateException ise) {
        }
        return _viewType;
    }

    @Override
    public AllNotesListTitleDescAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int _viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view = null;
        // Only types 1 and 2, the values getItemViewType returns, inflate a layout.
        switch (_viewType) {
            case 1: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.
                        item_all_notes_list_synced_type_title_desc_material, parent, false);
            }
            break;
            case 2: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.
                        item_all_notes_list_not_synced_type_title_desc_material, parent, false);
            }
            break;
        }
        viewHolder = new AllNotesListTitleDescAdapter.ViewHolder(view);
        return (AllNotesListTitleDescAdapter.ViewHolder) viewHolder;
    }

    @Override
    public void onBindViewHolder(final AllNotesListTitleDescAdapter.ViewHolder viewHolderBase, final Cursor cursor) {
        CURRENT_POS = cursor.getPosition();
        // The font is applied on every bind because holders are recycled.
        typefaceUtils.set(viewHolderBase.tvTitle, TypefaceUtils.TYPEFACE.REGULAR);
        final AllNotesListTitleDescAdapter.ViewHolder viewHolder = viewHolderBase;
        // The first row gets a 56 dp top margin. Other rows set it back to 0 only when it isn't 0
        // already, since a recycled holder may have been the first row and setLayoutParams
        // requests a new layout.
        if (cursor.getPosition() == 0) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.llContainer.getLayoutParams();
            lp.topMargin = DeviceUtils.getRealPixelsFromDp(activity, 56);
            viewHolder.llContainer.setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.llContainer.getLayoutParams();
            if (lp.topMargin != 0) {
                lp.topMargin = DeviceUtils.getRealPixelsFromDp(activity, 0);
                viewHolder.llContainer.setLayoutParams(lp);
            }
        }

        // note and notePos are captured as finals, so the listeners below report the note this row
        // showed when it was bound, not the cursor's later position.
        final Note note = Note.fromCursor(cursor);
        final int notePos = cursor.getPosition();

        viewHolder.tvTitle.setText(note.getTitle());
        viewHolder.tvDesc.setText(note.getText());
        viewHolder.tvDate.setText(DateTime.getDateFromSeconds(note.getDate_updated()));

        // Hidden first because the view may be recycled. It becomes visible only when the stored
        // user name differs, ignoring case, from the offline name and the note is over the limit,
        // so an offline account never sees it.
        viewHolder.ivCaution.setVisibility(View.GONE);
        if (!App.getAppPreferences().getString("unique_user_name", Account.OFFLINE_UNIQUE_USER_NAME).equalsIgnoreCase(Account.OFFLINE_UNIQUE_USER_NAME)) {
            if (note.isMoreThanLimit()) {
                viewHolder.ivCaution.setVisibility(View.VISIBLE);
            }
        }

        // Each optional part is shown in one branch and hidden in the other, so a recycled row
        // doesn't keep an earlier note's reminder or counts.
        if (note.getReminderLabel() != null) {
            viewHolder.tvReminderLabel.setText(note.getReminderLabel());
            viewHolder.llReminderContainer.setVisibility(View.VISIBLE);
        } else {
            viewHolder.llReminderContainer.setVisibility(View.GONE);
        }

        if (note.getTodoCount() > 0){
            viewHolder.tvTodosCount.setVisibility(View.VISIBLE);
            viewHolder.tvTodosCount.setText(String.valueOf(note.getTodoCount()));
        }else{
            viewHolder.tvTodosCount.setVisibility(View.GONE);
        }

        if(note.getAttachmentCount() > 0){
            viewHolder.tvAttachementCount.setVisibility(View.VISIBLE);
            viewHolder.tvAttachementCount.setText(String.valueOf(note.getAttachmentCount()));
        }else{
            viewHolder.tvAttachementCount.setVisibility(View.GONE);
        }

        // The note's global id is stored as the container's tag, so code holding only the view can
        // find the note.
        viewHolder.llContainer.setTag(note.getGlobalId());
        viewHolder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                noteObj = note;
                pos = notePos;
                long currTime = System.currentTimeMillis();

                // A tap less than timeout after the recorded tap is the second half of a double
                // click. Setting lastClickTime to -1 makes the next tap start a new single click
                // whatever its time, so three fast taps give one double click and then a single.
                if (currTime - lastClickTime < timeout) {
                    isSingleClicked = false;
                    handler.sendEmptyMessage(DOUBLE_CLICK);
                    lastClickTime = -1;
                } else {
                    isSingleClicked = true;
                    handler.sendEmptyMessage(SINGLE_CLICK);
                    // The time is taken after sending, so the double-click window opens at this
                    // tap.
                    lastClickTime = System.currentTimeMillis();
                }

            }
        });
        viewHolder.llContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                noteObj = note;
                pos = notePos;
                // Returning true consumes the long press, so the click listener above does not
                // also run for it.
                handler.sendEmptyMessage(LONG_CLICK);

                return true;
            }
        });


    }


    /**
     * Looks up the row's views once, when the holder is created, so binding only has to set their
     * values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {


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


        public ViewHolder(View viewHolder) {
            super(viewHolder);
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
        }
    }

}
