/*
 * Binds a cursor of notes to a RecyclerView in the plates layout, and turns click messages into
 * single, double or long click callbacks. View type choice, view holder creation and binding are
 * all delegated to AllNotesListViewHolderFactory. The factory receives the handler each time a row
 * is bound. The SINGLE_CLICK, DOUBLE_CLICK and LONG_CLICK messages sent to that handler read the
 * static noteObj and pos to decide which note to report. Most click state is public and static, so
 * every instance shares it, and the last adapter constructed replaces the handler and listener
 * that all instances see.
 */
package com.taldevo.nimbusnote.material.v3.adapters.cursor_adapter_utils;

import android.app.Activity;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v3.adapters.cursor_adapter_utils.utils.AllNotesListViewHolderFactory;
import com.taldevo.nimbusnote.material.v3.adapters.cursor_adapter_utils.viewholders.AllNotesListBaseViewHolder;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.material.v3.utils.DeviceUtils;
import co.lorretia.core.utils.ThemeUtils;
import co.lorretia.note.utils.TypefaceUtils;

@SuppressWarnings("ALL")
public class AllNotesListPlatesAdapter extends AllNotesListBaseAdapter<AllNotesListBaseViewHolder> {

    private AllNotesListViewHolderFactory viewHolderFactory;

    /**
     * Static, so assigning it in the constructor also changes the listener used by any earlier
     * instance's handler.
     */
    public static AllNotesListBaseAdapter.OnDoubleClickListener itemClickListener;
    private Activity context;
    public static Handler handler;
    public static long lastClickTime;
    public static boolean isSingleClicked;
    public static Note noteObj;
    private Thread thread;
    public static int pos;
    private View stub;
    /**
     * Milliseconds a single click waits before it fires.
     */
    public static int timeout = 300;

    private TypefaceUtils typefaceUtils;
    private int previewRes;

    /**
     * Screen width, taken from index 0 of DeviceUtils.getScreenSizeValues when the adapter is
     * constructed.
     */
    public static int WIDTH;

    public static final int SINGLE_CLICK = 101;
    public static final int DOUBLE_CLICK = 102;
    public static final int LONG_CLICK = 103;

    public AllNotesListPlatesAdapter(Activity ctx,
                                     RecyclerView stubView,
                                     Cursor c,
                                     AllNotesListBaseAdapter.OnDoubleClickListener clickListener) {
        super(ctx, c);
        context = ctx;
        itemClickListener = clickListener;
        stub = stubView;
        initHandler();
        typefaceUtils = new TypefaceUtils();
        typefaceUtils.init(context);
        previewRes = ThemeUtils.isDarkTheme() ?
                R.drawable.bg_circle_image_view_notes_list_item_dark_material :
                R.drawable.bg_circle_image_view_notes_list_item_light_material;
        viewHolderFactory = new AllNotesListViewHolderFactory(context);
        WIDTH = DeviceUtils.getScreenSizeValues(context)[0];
    }

    private void initHandler() {
        // The no-argument Handler runs its messages on the looper of the thread that builds the
        // adapter, so the double and long click callbacks run there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {

                    case SINGLE_CLICK: {

                        // A new single click stops the previous timer. That thread still wakes and
                        // posts, but its check below then fails because thread no longer refers to
                        // it.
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
                                // Posting through stub moves the callback from the timer thread to
                                // the UI thread.
                                stub.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reports only if isSingleClicked is still true when the
                                        // timer ends and this is the newest timer. Example: a
                                        // timer started at 1000 ms ends near 1300 ms; if
                                        // isSingleClicked was set false before then, nothing is
                                        // reported.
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
                        // pos is reset to -1 after the double click has been reported.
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
        // 6 is returned when the cursor throws IllegalStateException, so an unusable cursor still
        // yields a type instead of crashing.
        int _viewType = 6;
        Cursor cursor;
        try {
            cursor = getCursor();
            cursor.moveToPosition(position);
            _viewType = viewHolderFactory.getItemViewType(Note.fromCursor(cursor));
        } catch (IllegalStateException ise) {
        }
        return _viewType;
    }

    @Override
    public AllNotesListBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewHolderFactory.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AllNotesListBaseViewHolder viewHolderBase, Cursor cursor) {
        // CURRENT_POS is inherited from AllNotesListBaseAdapter and is passed to the factory along
        // with the handler.
        CURRENT_POS = cursor.getPosition();
        // The first card gets a 64 dp top margin. Other rows set it back to 0, because a recycled
        // holder may have been the first row. The reset is skipped when the margin is already 0,
        // which avoids a setLayoutParams call and the layout pass it requests.
        if (cursor.getPosition() == 0) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolderBase.cardView.getLayoutParams();
            lp.topMargin = DeviceUtils.getRealPixelsFromDp(context, 64);
            viewHolderBase.cardView.setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolderBase.cardView.getLayoutParams();
            if (lp.topMargin != 0) {
                lp.topMargin = DeviceUtils.getRealPixelsFromDp(context, 0);
                viewHolderBase.cardView.setLayoutParams(lp);
            }
        }
        viewHolderFactory.onBindViewHolder(handler, CURRENT_POS, viewHolderBase, Note.fromCursor(cursor));
    }
}
