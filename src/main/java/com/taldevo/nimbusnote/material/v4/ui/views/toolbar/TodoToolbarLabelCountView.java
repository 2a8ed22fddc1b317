package com.taldevo.nimbusnote.material.v4.ui.views.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.TodoObjDao;
import com.taldevo.nimbusnote.material.v4.ui.fragments.todo.TodoView;

public class TodoToolbarLabelCountView extends LinearLayout {

    private TextView tvTodoLabel, tvTodoCount;
    private TodoView.OnActiveTodoCountChangeListener todoCountChangeListener;
    private TodoObjDao todoObjDao;

    public TodoToolbarLabelCountView(Context context) {
        super(context);
        setup();
    }

    public TodoToolbarLabelCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public TodoToolbarLabelCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    /**
     * Every constructor runs this, so the DAO, views and listener exist before any caller can
     * reach them.
     */
    private void setup() {
        todoObjDao = DaoProvider.getTodoObjDao();
        LayoutInflater.from(getContext()).inflate(R.layout.v4_view_edit_todos_toolbar, this, true);
        initUI();
    }

    private void initUI() {
        tvTodoLabel = findViewById(R.id.tv_label);
        tvTodoCount = findViewById(R.id.tv_count);
        todoCountChangeListener = parentId -> tvTodoCount.setText(String.format("(%s)", String.valueOf(todoObjDao.getNoteActiveTodoCount(parentId))));
    }

    /**
     * Returns the single listener built in initUI, which is never null after construction.
     */
    public TodoView.OnActiveTodoCountChangeListener getTodoCountChangeListener() {
        return todoCountChangeListener;
    }

    public void setLabel(String title) {
        tvTodoLabel.setText(title);
    }
}
