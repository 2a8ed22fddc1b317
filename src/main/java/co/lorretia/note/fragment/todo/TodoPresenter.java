package co.lorretia.note.fragment.todo;

import co.lorretia.note.fragment.BasePanelPresenter;

abstract class TodoPresenter extends BasePanelPresenter<TodoView> {
    abstract void updateNote();
    abstract void loadNote();
    abstract void invertShowedTodoTooltip();
    abstract void invertCompletedTodoListMode();
    abstract boolean isShowCompletedTodo();
    abstract void loadList();
    abstract void invertTodoState(String globalId);
    abstract void deleteTodo(String globalId);
    abstract void markAllAsDone();
    abstract void deleteAllCompletedTodo();
    abstract void renameTodo(String globalId, String newName);
    abstract void addNewTodo(String task);
    abstract void updateNoteBeforeOpenEditor(String enterTaskStr);
    abstract boolean isReminderExist();
    /**
     * Receives the from and to positions of a drag in the list.
     */
    abstract void interchangeDates(int fromPosition, int toPosition);
    abstract boolean isShowedTodoTooltip();
    abstract boolean canEdit();
    abstract long getNoteTodoCount();
    abstract boolean isCompletedTodoShownInToolbar();
    /**
     * Checked on back press to decide whether the note must be saved first.
     */
    abstract boolean isTodoChanged();
}
