/*
 * Compound menu item that inflates its layout into itself in each constructor. After init is
 * called, it shows a note's attachment-count badge and forwards clicks on the whole item to a
 * listener.
 */
package com.taldevo.nimbusnote.material.v4.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.db.dao.AttachmentObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;

public class AttachmentItemMenuView extends LinearLayout {

    public interface OnClickListener {
        void onClick();
    }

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

    private void setup(){

        // Passing true attaches the inflated views directly under this LinearLayout, so init can
        // find text_count. This means init only works after construction.
        LayoutInflater.from(getContext()).inflate(R.layout.menu_item_attachments, this, true);
    }

    public void init(String noteGlobalId, final TodoItemMenuView.OnClickListener listener){

        AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();
        // The count is queried synchronously on the calling thread each time init runs.
        long attachmentsCount = attachmentObjDao.getNoteAttachmentsInListCount(noteGlobalId);
        String strCount;
        // Badge text: 0 shows nothing, 1 to 9 show the digit, and 10 or more show "9+". For
        // example, 12 attachments gives "9+" and 4 gives "4".
        if(attachmentsCount == 0){
            strCount = "";
        } else if(attachmentsCount < 10){
            strCount = String.valueOf(attachmentsCount);
        } else {
            strCount = "9+";
        }
        ((TextView) findViewById(R.id.text_count)).setText(strCount);
        setOnClickListener(view -> {
            if(listener != null){
                listener.onClick();
            }
        });
    }
}
