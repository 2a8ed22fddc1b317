package co.lorretia.note.fragment.todo;

import co.lorretia.core.mvp.BaseView;
import co.lorretia.note.adapter.beans.OrderedCollection;
import co.lorretia.note.db.tables.TodoObj;

import java.util.List;

public interface TodoView extends BaseView {

    /**
     * The two modes the screen reports through getCurrentTodoMode.
     */
    enum TODO_MODE {
        CREATE_TODO, EDIT_TODO
    }

    interface OnActiveTodoCountChangeListener {
        void onTodoCountChanged(String title);
    }

    TODO_MODE getCurrentTodoMode();
    void onListDataLoaded(OrderedCollection<TodoObj> items);
    void onNoteUpdateCancel();
    void onNoteUpdateSuccesful();
    void onNoteLoadedOrUpdated(String title);
    void onNoteLoadedFromTrash(String title);
    String getCurrentNoteId();
    String getEnteringTodo();

    /**
     * Empties the text that getEnteringTodo returns.
     */
    void clearEnteringTodo();

    List<TodoObj> getItems();
}
