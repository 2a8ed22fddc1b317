package co.lorretia.note.view.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.TodoObjDao;
import co.lorretia.note.fragment.todo.TodoView;

import com.bvblogic.nimbusnote.R;

public class TodoToolbarLabelCountView extends LinearLayout {

    private TextView tvTodoLabel;
    private TextView tvTodoCount;

    private TodoObjDao todoObjDao;

    public TodoView.OnActiveTodoCountChangeListener getTodoCountChangeListener() {
        return todoCountChangeListener;
    }

    /**
     * Assigned in initUI during construction, so the getter returns non-null once any constructor
     * has finished.
     */
    private TodoView.OnActiveTodoCountChangeListener todoCountChangeListener;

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

    private void setup() {
        // Fetched before initUI runs, because the listener built there queries this DAO.
        todoObjDao = DaoProvider.getTodoObjDao();
        // attachToRoot is true, so the layout's children become children of this view and can be
        // found by id.
        LayoutInflater.from(getContext()).inflate(R.layout.v4_view_edit_todos_toolbar, this, true);
        initUI();
    }

    private void initUI() {
        tvTodoLabel = findViewById(R.id.tv_label);
        tvTodoCount = findViewById(R.id.tv_count);
        todoCountChangeListener = (parentId) -> tvTodoCount.setText(String.format("(%s)", String.valueOf(todoObjDao.getNoteActiveTodoCount(parentId))));
    }

    public void setLabel(String title) {
        tvTodoLabel.setText(title);
    }
}
