/*
 * Binds each note row of a cursor to a list item showing a title, text preview, update date, a
 * round preview image or title letter, and reminder, to-do and attachment badges. getItemViewType
 * picks one of two layouts from the note's downloaded flag, onCreateViewHolder inflates it, and
 * onBindViewHolder fills the holder and attaches click and long-click listeners. Taps go through a
 * Handler: two taps closer than the timeout become a double click, while a lone tap is reported
 * only after a background thread has waited out that timeout. The listeners, handler and waiting
 * thread share the last touched note and position through fields.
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

public class AllNotesListTitleDescPreviewAdapter extends AllNotesListBaseAdapter<AllNotesListTitleDescPreviewAdapter.ViewHolder>{

    /**
     * Context for Picasso loads and dp-to-pixel conversion.
     */
    private Activity activity;
    private OnDoubleClickListener itemClickListener;
    /**
     * Used only to post the delayed single-click check back onto the UI thread.
     */
    private View recyclerView;
    private TypefaceUtils typefaceUtils;
    
    /**
     * Message codes read by the handler's switch; they only need to differ from each other.
     */
    private final int SINGLE_CLICK = 101;
    private final int DOUBLE_CLICK = 102;
    private final int LONG_CLICK = 103;
    
    /**
     * True after a tap that opens a new click window, false once a second tap inside it makes a
     * double click.
     */
    private boolean isSingleClicked;
    /**
     * Time in milliseconds of the last tap that counted as single; starts at 0 and is set to -1
     * after a double click, so the next tap always opens a new window.
     */
    private long lastClickTime;
    private Handler handler;
    /**
     * Double-click window in milliseconds, and also how long a single click waits before being
     * reported.
     */
    private int timeout = 300;

    /**
     * Worker of the latest single click; a delayed check reports only if it still belongs to this
     * thread.
     */
    private Thread thread;
    /**
     * Row position and note of the last touched item, written by the listeners and read when a
     * message or delayed check runs, not when it was sent.
     */
    private int pos;
    private Note noteObj;
    /**
     * Placeholder drawable for the preview circle, chosen from the theme once at construction.
     */
    private int previewRes;

    public AllNotesListTitleDescPreviewAdapter(Activity activity, RecyclerView mListView, Cursor c, OnDoubleClickListener clickListener) {
        super(activity, c);
        this.activity = activity;
        this.itemClickListener = clickListener;
        this.recyclerView = mListView;

        initHandler();
        typefaceUtils = new TypefaceUtils();
        typefaceUtils.init(activity);
        previewRes = ThemeUtils.isDarkTheme() ? R.drawable.bg_circle_image_view_notes_list_item_dark_material
                : R.drawable.bg_circle_image_view_notes_list_item_light_material;
    }
    
    /**
     * The no-argument Handler handles messages on the looper of the thread that builds the
     * adapter.
     */
    private void initHandler() {
        
        handler = new Handler() {
            
            
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Example with timeout 300: a tap at 1000 ms starts a worker that sleeps until
                    // 1300 ms; a second tap at 1200 ms sets isSingleClicked to false, so the
                    // posted check reports nothing.
                    case SINGLE_CLICK:
                        // wait for a possible second click before reporting a single click
                        if(thread != null && thread.isAlive()){
                            thread.interrupt();
                        }
                        
                        thread = new Thread(new Runnable() {
                            
                            @Override
                            public void run() {
                              
                                // Captured so the posted check can tell whether a newer single
                                // click has replaced this worker.
                                final Thread worker = Thread.currentThread();
                                try {
                                    Thread.sleep(timeout);
                                } catch (InterruptedException e1) {
                                    // An interrupt only shortens the wait; the check is still
                                    // posted and filtered below.
                                    e1.printStackTrace();
                                }
                                
                                
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Both values are read on the UI thread when the check
                                        // runs, so a double click or newer tap in the meantime
                                        // suppresses this report.
                                        if(isSingleClicked && thread == worker){
                                          
                                            itemClickListener.onItemSingleClickListener(noteObj, pos);
                                            
                                        }
                                    }
                                });
                                
                            }
                        });
                        
                        thread.start();
                       
                        
                        
                        break;

                    case DOUBLE_CLICK:
                        
                        itemClickListener.onItemDoubleClickListener(noteObj,pos);
                        // Stays -1 until the next tap writes pos again before sending any message.
                        pos = -1;
                        
                        break;

                    case LONG_CLICK:
                    
                        // Long clicks are reported at once, without any wait.
                        itemClickListener.onItemLongClickListener(noteObj,pos);
                        break;
                        
                    default:
                        break;
                }
            }
            
        };
    }


    /**
     * Moves the adapter's cursor to the row and returns 1 for a downloaded note, 2 otherwise; an
     * IllegalStateException while reading also yields 2.
     */
    public int getItemViewType(int position) {
        boolean downloaded;
        try {
            Cursor c = getCursor();
            c.moveToPosition(position);
            downloaded = Note.fromCursor(c).isDownloaded();
            return downloaded ? 1 : 2;
        } catch (IllegalStateException e) {
            return 2;
        }

    }

    @Override
    public AllNotesListTitleDescPreviewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int itemLayoutType) {
        View itemView = null;
        // Handles the two values getItemViewType returns: 1 inflates the synced layout, 2 the
        // not-synced one.
        switch (itemLayoutType) {
            case 1:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_notes_list_synced_type_title_desc_preview_material,
                        parent, false);
                break;
            case 2:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_notes_list_not_synced_type_title_desc_preview_material,
                        parent, false);
                break;
        }

        AllNotesListTitleDescPreviewAdapter.ViewHolder viewHolder = new AllNotesListTitleDescPreviewAdapter.ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AllNotesListTitleDescPreviewAdapter.ViewHolder viewHolderBase, final Cursor cursor) {
        CURRENT_POS = cursor.getPosition();

        typefaceUtils.set(viewHolderBase.tvTitle, TypefaceUtils.TYPEFACE.REGULAR);
        AllNotesListTitleDescPreviewAdapter.ViewHolder viewHolder = viewHolderBase;

        // Only row 0 gets a 56 dp top margin; holders are recycled, so one that showed row 0 must
        // have its margin reset for other rows.
        if (cursor.getPosition() == 0) {

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.llContainer.getLayoutParams();
            layoutParams.topMargin = DeviceUtils.getRealPixelsFromDp(activity, 56);
            viewHolder.llContainer.setLayoutParams(layoutParams);

        } else {

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.llContainer.getLayoutParams();

            // Skipping the call when the margin is already 0 avoids a new layout request on every
            // bind.
            if (layoutParams.topMargin != 0) {
                layoutParams.topMargin = DeviceUtils.getRealPixelsFromDp(activity, 0);
                viewHolder.llContainer.setLayoutParams(layoutParams);
            }

        }

        final Note note = Note.fromCursor(cursor);

        // A non-empty attachment path is shown scaled and center-cropped to 60 by 60 pixels;
        // otherwise the letter placeholder is used.
        if ((note.getAttachment() != null) && (!note.getAttachment().equals(""))) {

            viewHolder.tvIcoText.setVisibility(View.GONE);
            viewHolder.cvIcoImage.setVisibility(View.VISIBLE);

            Picasso.with(activity)
                    .load(note.getAttachment())
                    .resize(60, 60)
                    .centerCrop()
                    .into(viewHolder.cvIcoImage);

        } else {

            viewHolder.tvIcoText.setVisibility(View.VISIBLE);
            // Cancels any load still pending for this recycled image view so it cannot replace the
            // placeholder later.
            Picasso.with(activity).cancelRequest(viewHolder.cvIcoImage);
            viewHolder.cvIcoImage.setImageResource(previewRes);

            if (note.getTitle() != null && note.getTitle().length() > 0) {
                // Shows the title's first character, e.g. "Shopping" gives "S".
                viewHolder.tvIcoText.setText(note.getTitle().substring(0, 1));
            }

        }


        viewHolder.tvTitle.setText(note.getTitle());

        // Each branch here and below sets visibility both ways because a recycled holder keeps its
        // previous row's state.
        if (!note.getText().isEmpty()) {
            viewHolder.tvDesc.setVisibility(View.VISIBLE);
            viewHolder.tvDesc.setText(note.getText());
        } else {
            viewHolder.tvDesc.setVisibility(View.GONE);
        }

        viewHolder.tvDate.setText(DateTime.getDateFromSeconds(note.getDate_updated()));

        // A missing preference defaults to the offline name and counts as offline, so the icon
        // appears only for a signed-in account with an over-limit note; the compare ignores case.
        if (!App.getAppPreferences().getString("unique_user_name", Account.OFFLINE_UNIQUE_USER_NAME)
                .equalsIgnoreCase(Account.OFFLINE_UNIQUE_USER_NAME) && note.isMoreThanLimit()) {
            viewHolder.ivCaution.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivCaution.setVisibility(View.GONE);
        }

        //   set reminder label
        if (note.getReminderLabel() != null) {
            viewHolder.tvReminderLabel.setText(note.getReminderLabel());
            viewHolder.llReminderContainer.setVisibility(View.VISIBLE);
        }else{
            viewHolder.llReminderContainer.setVisibility(View.GONE);
        }

        // set todo count
        if (note.getTodoCount() > 0) {
            viewHolder.tvTodosCount.setVisibility(View.VISIBLE);
            viewHolder.tvTodosCount.setText(String.valueOf(note.getTodoCount()));
        } else {
            viewHolder.tvTodosCount.setVisibility(View.GONE);
        }


        // set attachments count
        if (note.getAttachmentCount() > 0) {
            viewHolder.tvAttachementCount.setVisibility(View.VISIBLE);
            viewHolder.tvAttachementCount.setText(String.valueOf(note.getAttachmentCount()));
        } else {
            viewHolder.tvAttachementCount.setVisibility(View.GONE);
        }


        viewHolder.llContainer.setTag(note.getGlobalId());

        // Final so both listeners below report the row this holder was bound to.
        final int position = cursor.getPosition();

        viewHolder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                noteObj = note;
                pos = position;
                
                
                long currentTime = System.currentTimeMillis();
                // Example: last single tap at 1000 ms and this one at 1250 ms gives 250 < 300, a
                // double click; at 1400 ms it gives 400 and starts a new single click.
                if ((currentTime - lastClickTime) < timeout) {
                    
                    isSingleClicked = false;
                    handler.sendEmptyMessage(DOUBLE_CLICK);
                    
                    
                    // Reset the click time for next time the user clicks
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
                pos = position;
                
                // Long clicks bypass the timing and leave isSingleClicked and lastClickTime
                // unchanged.
                handler.sendEmptyMessage(LONG_CLICK);
                
              
                // Returning true consumes the press, so no click is also delivered for it.
                return true;
            }
        });
    }

    /**
     * Finds the row views once per holder; both layouts must contain every id used here, since
     * either one can back a holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView cvIcoImage;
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

        public ViewHolder(View itemView) {
            super(itemView);

            cvIcoImage = itemView.findViewById(R.id.circle_view_image_group);
            tvIcoText = itemView.findViewById(R.id.text_view_image_group);

            tvTitle = itemView.findViewById(R.id.tv_title);

            tvDate = itemView.findViewById(R.id.tv_date);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            ivCaution = itemView.findViewById(R.id.iv_caution);
            ivReminder = itemView.findViewById(R.id.iv_reminder);
            tvTodosCount = itemView.findViewById(R.id.tv_todos_count);
            tvAttachementCount = itemView.findViewById(R.id.tv_attachments_count);
            llContainer =itemView.findViewById(R.id.ll_container);
            tvReminderLabel =itemView.findViewById(R.id.tv_reminder_label);
            llReminderContainer =itemView.findViewById(R.id.ll_reminder_container);

        }
    }

}
