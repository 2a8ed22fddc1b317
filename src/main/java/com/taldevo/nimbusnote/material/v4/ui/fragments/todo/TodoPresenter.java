package com.taldevo.nimbusnote.material.v4.ui.fragments.todo;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;
import co.lorretia.note.db.tables.TodoObj;

public abstract class TodoPresenter extends BasePanelPresenter<TodoView> {

     abstract void loadNote();

     abstract void loadList();

     abstract void addNewTodo(String todoName);

     abstract void markAllAsDone();

     abstract boolean isTodoChanged();

     abstract void updateNote();

     abstract void renameTodo(String todoGlobalId, String newName);

     abstract void deleteTodo(String globalId);

     abstract void invertTodoState(String todoGlobalId);

     abstract long getNoteTodoCount();

     abstract boolean isShowCompletedTodo();

     abstract void invertCompletedTodoListMode();

     abstract boolean isReminderExist();

     /**
      * fromIndex and toIndex are the drag positions the fragment forwards from the controller's
      * drag listener.
      */
     abstract void interchangeDates(TodoObj from, TodoObj to,
                                              int fromIndex, int toIndex);

     /**
      * Receives text typed but not yet added before another screen opens; it may be empty.
      */
     abstract void updateNoteBeforeOpenEditor(String enterTaskStr);

     abstract boolean isCompletedTodoShownInToolbar();

     abstract boolean isShowedTodoTooltip();

     abstract void invertShowedTodoTooltip();
}
