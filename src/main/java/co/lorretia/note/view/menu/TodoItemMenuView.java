package co.lorretia.note.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import co.lorretia.core.utils.OnViewSingleClickListener;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.TodoObjDao;

import com.bvblogic.nimbusnote.R;

public class TodoItemMenuView extends LinearLayout {

    public TodoItemMenuView(Context context) {
        super(context);
        setup();
    }

    public TodoItemMenuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public TodoItemMenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        LayoutInflater       inflater         = LayoutInflater.from(getContext());

        inflater.inflate(R.layout.menu_item_todo,this,true);
    }

    public void init( String noteGlobalId, boolean isMobile, OnInitListener listener) {
        TodoObjDao todoObjDao  = DaoProvider.getTodoObjDao();
        long       count       = todoObjDao.getNoteActiveTodoCount(noteGlobalId);
        String     text        = "";
        if(count==0){
            if(!isMobile){
               setVisibility(GONE);
            }else{
                setVisibility(VISIBLE);
            }
        }else{
            // Counts of 10 or more are capped as 9+, so 7 shows 7 and 25 shows 9+.
            if(count<10){
                text = String.valueOf(count);
            }else{
                text = "9+";
            }
        }

        TextView tv = findViewById(R.id.text_count);
        tv.setText(text);
        setOnClickListener(new OnViewSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if(listener!=null){
                    listener.onClick();
                }
            }
        });
        // The count is reported after the click handler is set, and it is the uncapped value, for
        // example 25 rather than 9+.
        if(listener!=null){
            listener.onGetTodoCount(count);
        }


    }

    public interface OnInitListener {
        void onClick();
        void onGetTodoCount(long count);
    }

}
