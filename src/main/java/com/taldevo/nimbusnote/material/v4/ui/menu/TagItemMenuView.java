/*
 * Menu item showing a note's tag-count badge from TagObjDao and passing taps on its inner
 * menu_button to a listener.
 */
package com.taldevo.nimbusnote.material.v4.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.TagObjDao;

public class TagItemMenuView extends LinearLayout {

    public interface OnClickListener {
        void onClick();
    }

    public TagItemMenuView(Context context) {
        super(context);
        setup();
    }

    public TagItemMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public TagItemMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup(){

        LayoutInflater.from(getContext()).inflate(R.layout.menu_item_tag, this, true);
    }

    public void init(String noteGlobalId, final TodoItemMenuView.OnClickListener listener){

        TagObjDao tagObjDao = DaoProvider.getTagObjDao();
        // The tag count is read synchronously on the calling thread when init runs.
        long tagCount = tagObjDao.getNoteTagsCount(noteGlobalId);
        String strCount;
        // Badge rule: 0 shows an empty string, 1 to 9 show the number, and 10 or more show "9+".
        // For example, 7 tags gives "7" and 15 gives "9+".
        if(tagCount == 0){
            strCount = "";
        } else if(tagCount < 10){
            strCount = String.valueOf(tagCount);
        } else {
            strCount = "9+";
        }
        ((TextView) findViewById(R.id.text_count)).setText(strCount);
        findViewById(R.id.menu_button).setOnClickListener(view -> {
            if(listener != null){
                listener.onClick();
            }
        });
    }
}
