package com.taldevo.nimbusnote.material.v4.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.TodoObjDao;

public class TodoItemMenuView extends LinearLayout {


    public interface OnClickListener {
        void onClick();
    }

    public TodoItemMenuView(Context context) {
        super(context);
        setup();
    }

    public TodoItemMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public TodoItemMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup(){

        LayoutInflater.from(getContext()).inflate(R.layout.menu_item_todo, this, true);
    }

    public void init(String noteGlobalId, final TodoItemMenuView.OnClickListener listener){

        TodoObjDao todoObjDao = DaoProvider.getTodoObjDao();
        // Only the count from getNoteActiveTodoCount is shown. It is queried on the calling thread
        // at init time.
        long todoCount = todoObjDao.getNoteActiveTodoCount(noteGlobalId);
        String strCount;
        if(todoCount == 0){
            strCount = "";
        } else if(todoCount < 10){
            strCount = String.valueOf(todoCount);
        } else {
            strCount = "9+";
        }
        ((TextView) findViewById(R.id.text_count)).setText(strCount);
        // This is View's own setOnClickListener on this item, so calling init again replaces the
        // previous handler.
        setOnClickListener(view -> {
            if(listener != null){
                listener.onClick();
            }
        });
    }


}
