/*
 * Inflates a tag menu row, shows a compact count of the note's tags, and forwards taps on its
 * button to a callback. The count is read from the DAO each time init runs.
 */
package co.lorretia.note.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import co.lorretia.core.utils.OnViewSingleClickListener;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.NoteObjDao;

import com.bvblogic.nimbusnote.R;

public class TagItemMenuView extends LinearLayout {

    public TagItemMenuView(Context context) {
        super(context);
        setup();
    }

    public TagItemMenuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public TagItemMenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        LayoutInflater       inflater         = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.menu_item_tag,this,true);
    }

    /**
     * Requires a stored note for the id, because its tag list is read without a null check.
     */
    public void init( String noteGlobalId, OnClickListener listener) {
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
        NoteObj userModel = noteObjDao.getUserModel(noteGlobalId);
        long count = userModel.getTags().size();
        String text = "";
        // Zero tags leaves the badge empty and 1 to 9 show the digit. Anything from 10 up is
        // capped, so 3 tags show 3 and 14 show 9+.
        if(count!=0){
            if(count<10){
                text =String.valueOf(count);
            }else{
                text="9+";
            }
        }
        TextView textView = findViewById(R.id.text_count);
        textView.setText(text);

        // The handler goes on the inner button view rather than on this row.
        findViewById(R.id.menu_button).setOnClickListener(new OnViewSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if(listener!=null){
                    listener.onClick();
                }
            }
        });
    }

    public interface OnClickListener {
        void onClick();
    }

}
