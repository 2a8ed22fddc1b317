/*
 * Shows a note's attachment count in an inflated menu row. The count is read from AttachmentObjDao
 * and shown as a short label. The click listener is attached in the same posted step, so init must
 * be called before the row reacts to taps.
 */
package co.lorretia.note.view.menu;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorretia.note.db.dao.AttachmentObjDao;
import co.lorretia.note.db.dao.DaoProvider;

import com.bvblogic.nimbusnote.R;

public class AttachmentItemMenuView extends LinearLayout {

    public AttachmentItemMenuView(Context context) {
        super(context);

        setup();
    }

    public AttachmentItemMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    public AttachmentItemMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setup();
    }

    /**
     * The layout is attached to this view by every constructor, so findViewById in init finds
     * text_count.
     */
    private void setup() {
        LayoutInflater.from(getContext()).inflate(R.layout.menu_item_attachments, this, true);
    }

    public void init(String noteGlobalId, @Nullable OnClickListener listener) {
        // Posting runs the DAO count query and the view updates later on the UI thread, not during
        // init.
        post(() -> {
            AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();
            long attachmentsCount = attachmentObjDao.getNoteAttachmentsInListCount(noteGlobalId);


            String strCount;

            // The label is capped at two characters: 0 gives an empty label, 7 gives "7", and 12
            // gives "9+".
            if (attachmentsCount == 0) {
                strCount = "";
            }
            else if (attachmentsCount < 10) {
                strCount = String.valueOf(attachmentsCount);
            }
            else {
                strCount = "9+";
            }

            ((TextView)findViewById(R.id.text_count)).setText(strCount);

            // A null listener still installs a click handler that does nothing.
            setOnClickListener((view) -> {
                if (listener != null) {
                    listener.onClick();
                }
            });
        });
    }

    public interface OnClickListener {
        void onClick();
    }
}
