package co.lorretia.note.fragment.todo;

import co.lorretia.core.lifecycle.DataProvider;
import co.lorretia.core.utils.StringUtils;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.adapter.beans.NoteObjLazy;
import co.lorretia.note.adapter.beans.OrderedCollection;
import co.lorretia.note.app.App;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.rx_observables.NoteObjRxLifecycleObservable;
import co.lorretia.note.db.rx_observables.TodoListRxLifecycleObservable;
import co.lorretia.note.db.tables.TodoObj;
import co.lorretia.note.fragment.BasePanelPresenter;
import co.lorretia.note.utils.AppConf;

import com.selvotro.cropper.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class TodoPresenterImpl extends TodoPresenter {

    /**
     * Tags passed to loadData and matched by both factory switches; any other tag throws a
     * RuntimeException.
     */
    private final String NOTES_TAG = "NOTES";
    private final String TODOS_TAG = "TODOS";

    /**
     * Results of isNeedToUpdateOrDelete, read by updateNote: leave the note alone, delete it, or
     * save it.
     */
    private final int STATE_NONE_NOTE = 0;
    private final int STATE_REMOVE_NOTE = -1;
    private final int STATE_UPDATE_NOTE = 1;

    /**
     * Set by every edit action except deleteAllCompletedTodo, and reset to false by updateNote and
     * updateNoteBeforeOpenEditor.
     */
    private boolean isTodoChanged = false;
    private boolean isTodoAdded = false;

    @Override
    public DataProvider<?> getLiveCycleObservable(String tag, TodoView view) {

        switch (tag){
            case NOTES_TAG:
                return new NoteObjRxLifecycleObservable(view) {
                    @Override
                    public String getNoteID() {
                        // The note id is read from the view each time the provider queries, not
                        // captured when the provider is built.
                        return getViewOrNull().getCurrentNoteId();
                    }
                };
            case TODOS_TAG:
                return new TodoListRxLifecycleObservable(view) {
                    @Override
                    public String getNoteID() {
                        // If reading the view throws, the list is queried with an empty note id.
                        try {
                            return getViewOrNull().getCurrentNoteId();
                        }catch (Exception e){
                            return "";
                        }
                    }

                    // Falls back to true (edit mode) when the view cannot be read.
                    public boolean isInEditMode() {
                        try {
                            return getViewOrNull().getCurrentTodoMode() == TodoView.TODO_MODE.EDIT_TODO;
                        }catch (Exception e){
                            return true;
                        }
                    }
                };
            default: throw new RuntimeException("Can't find any tag");
        }
    }

    @Override
    public BasePanelPresenter.OnDataListener<?> getProviderListener(String tag) {
        switch (tag){
            case NOTES_TAG:
                return new BasePanelPresenter.OnDataListener(){
                    @Override
                    public void onLoadSuccess(Object data) {
                        // Data is cast to NoteObjLazy. A null note leaves the view untouched, and
                        // a trashed note goes to a separate view callback.
                        NoteObj noteObj = ((NoteObjLazy)data).getNoteObj();
                        if(noteObj != null){
                            if(!noteObj.isInTrash()){
                                ifViewAttachedWithLockCheck(t -> t.onNoteLoadedOrUpdated(noteObj.getTitle()));
                            }else {
                                ifViewAttachedWithLockCheck(t -> t.onNoteLoadedFromTrash(noteObj.getTitle()));
                            }
                        }
                    }
                    @Override
                    public void onLoadFail(Throwable e) {

                    }
                };
            case TODOS_TAG:
                return new BasePanelPresenter.OnDataListener(){
                    @Override
                    public void onLoadSuccess(Object data) {
                        ifViewAttachedWithLockCheck(t -> {
                            t.onListDataLoaded(new OrderedCollection<>((List<TodoObj>) data, null));
                            // The input is cleared only after a list load arrives following an
                            // add, and resetting the flag lets the next addNewTodo insert again.
                            if(isTodoAdded){
                                t.clearEnteringTodo();
                                isTodoAdded = false;
                            }
                        });
                    }
                    @Override
                    public void onLoadFail(Throwable e) {
                        ifViewAttachedWithLockCheck(t -> {
                            // A failed load shows an empty list but still completes a pending add
                            // by clearing the input.
                            t.onListDataLoaded(new OrderedCollection<>(new ArrayList<>(), null));
                            if(isTodoAdded){
                                t.clearEnteringTodo();
                                isTodoAdded = false;
                            }
                        });
                    }
                };
            default: throw new RuntimeException("Can't find any tag");
        }
    }


    @Override
    void loadNote() {
        loadData(NOTES_TAG);
    }

    @Override
    void loadList() {
        loadData(TODOS_TAG);
    }

    @Override
    boolean isTodoChanged() {
        return isTodoChanged;
    }

    @Override
    void invertCompletedTodoListMode() {
        // The stored preference is flipped before the reload, so the list provider sees the new
        // setting.
        AppConf.get().setShowCompletedTodo(!isShowCompletedTodo());
        ifViewAttachedWithLockCheck(t -> loadList());
    }

    @Override
    void interchangeDates(int fromPosition, int toPosition) {
        // The view's list is already in the dragged order; its positions become the new indexes.
        ifViewAttachedWithLockCheck(view -> interchangeDates(view.getItems()));
    }

    void interchangeDates(List<TodoObj> objList) {
        isTodoChanged = true;
        int index = 0;
        for(TodoObj todoObj : objList){
            todoObj.realmSet$index(index);
            index++;
        }
        getTodoObjDao().upSert(objList);
    }

    @Override
    void addNewTodo(String todoLabel) {
        isTodoChanged = true;
        if(!isTodoAdded){
            getView(view -> {
                getTodoObjDao().addNewTodo(todoLabel, view.getCurrentNoteId(), () -> null);
                return null;
            });
        }
        isTodoAdded = true;
    }

    @Override
    void invertTodoState(String todoID) {
        isTodoChanged = true;
        getTodoObjDao().invertTodoState(todoID, () -> null);
    }

    @Override
    void deleteTodo(String todoID) {
        isTodoChanged = true;
        getTodoObjDao().deleteTodo(todoID, () -> null);
    }

    @Override
    void markAllAsDone() {
        isTodoChanged = true;
        getView(view -> {
            getTodoObjDao().markAllDone(view.getCurrentNoteId(), () -> null);
            return null;
        });
    }

    @Override
    void deleteAllCompletedTodo() {
        // Unlike the other edit actions, this does not set isTodoChanged.
        getView(view -> {
            getTodoObjDao().deleteAllCompleted(view.getCurrentNoteId(), () -> null);
            return null;
        });
    }

    @Override
    void renameTodo(String todoID, String newName) {
        isTodoChanged = true;
        getTodoObjDao().renameTodo(todoID, newName, () -> null);
    }

    @Override
    void updateNote() {
        getView(view -> {
            getNoteObjDao().getUserModel(view.getCurrentNoteId(), (user) -> {
                int state = isNeedToUpdateOrDelete();
                if(state != STATE_REMOVE_NOTE){
                    if(state == STATE_UPDATE_NOTE){
                        String enteringTodo = view.getEnteringTodo();
                        if(StringUtils.isNotEmptyWithTrim(enteringTodo)){
                            getTodoObjDao().addNewTodo(enteringTodo.trim(), view.getCurrentNoteId(), () -> {
                                updateNote(user, view);
                                return null;
                            });
                        }else {
                            updateNote(user, view);
                        }
                    }
                }else {
                    getNoteObjDao().deleteNote(view.getCurrentNoteId(), true);
                }

                isTodoChanged = false;
                // The view is told the update was cancelled only in the no-change state; both save
                // and remove report success.
                ifViewAttachedWithLockCheck(t -> {
                    t.clearEnteringTodo();
                    if(state == STATE_NONE_NOTE) t.onNoteUpdateCancel();
                    else t.onNoteUpdateSuccesful();
                });
                return null;
            });
            return null;
        });
    }

    private void updateNote(NoteObj user, TodoView view){
        String title = user.isTemp() ? null : user.getTitle();
        TodoObj todo = getTodoObjDao().getFirstTodo(view.getCurrentNoteId());
        if(todo != null && user.isTemp()){
            title = App.resources().getString(R.string.tasks) + " " + todo.realmGet$label();
        }
        boolean isTitleEmpty = false;
        if(StringUtils.isEmptyWithTrim(title)){
            isTitleEmpty = true;
        }else {
            user.setTitle(title);
        }

        long todoCount = getTodoObjDao().getNoteActiveTodoCount(view.getCurrentNoteId());
        getNoteObjDao().updateNoteTodo(user, todoCount, isTitleEmpty, () -> {
            return null;
        });
    }

    @Override
    void updateNoteBeforeOpenEditor(String enterTaskStr) {
        // The flag is cleared before saving, so a later updateNote sees no pending change unless
        // new edits follow.
        isTodoChanged = false;
        getView(view -> {
            // title[0] holds the text passed in, read inside the getUserModel callback.
            String[] title = new String[]{enterTaskStr};
            getNoteObjDao().getUserModel(view.getCurrentNoteId(), (user) -> {
                if(StringUtils.isNotEmptyWithTrim(title[0])){
                    getTodoObjDao().addNewTodo(title[0].trim(), view.getCurrentNoteId(), () -> {
                        updateNote(user, view);
                        return null;
                    });
                }else {
                    updateNote(user, view);
                }
                return null;
            });
            return null;
        });
    }

    @Override
    boolean isReminderExist() {
        // Synchronous lookup: false when there is no view or no stored note.
        TodoView view = getViewOrNull();
        NoteObj note = view != null ? getNoteObjDao().get(view.getCurrentNoteId()) : null;
        return note != null && note.isReminderExist();
    }

    /**
     * The answer arrives through the listener once the note model loads; the return value is
     * always false.
     */
    boolean isReminderExist(Function1<Boolean, Unit> listener) {
        getView(view -> {
            getNoteObjDao().getUserModel(view.getCurrentNoteId(), (user) -> {
                listener.invoke(user.isReminderExist());
                return null;
            });
            return null;
        });
        return false;
    }


    private int isNeedToUpdateOrDelete(){
        TodoView view = getViewOrNull();
        int result = STATE_NONE_NOTE;
        if(view != null){
            boolean needToSave = false;
            if(view.getCurrentTodoMode() == TodoView.TODO_MODE.CREATE_TODO &&
                    isNoteTemp()){
                needToSave = true;
                if(!isTodoChanged() &&
                        !StringUtils.isNotEmptyWithTrim(view.getEnteringTodo()) &&
                        getNoteTodoCount() <= 0){
                    needToSave = false;
                    result = STATE_REMOVE_NOTE;
                }
            }else {
                needToSave = isTodoChanged() || StringUtils.isNotEmptyWithTrim(view.getEnteringTodo());
            }

            if(needToSave)
                result =  STATE_UPDATE_NOTE;
        }

        return result;
    }

    private boolean isNoteTemp(){
        TodoView view = getViewOrNull();
        if(view != null){
            // A note that is missing from storage counts as temp; with no view the answer is
            // false.
            NoteObj user = getNoteObjDao().getUserModel(view.getCurrentNoteId());
            return user == null || user.isTemp();
        }
        return false;
    }

    @Override
    boolean canEdit() {
        return WorkSpaceManager.canEdit();
    }

    @Override
    boolean isCompletedTodoShownInToolbar() {
        return isShowCompletedTodo();
    }

    @Override
    boolean isShowCompletedTodo(){
        return AppConf.get().isShowCompletedTodo();
    }

    @Override
    long getNoteTodoCount(){
        TodoView view = getViewOrNull();
        if(view != null){
            return getTodoObjDao().getNoteTodosCount(view.getCurrentNoteId());
        }
        return 0;
    }

    @Override
    boolean isShowedTodoTooltip() {
        return AppConf.get().isShowedTodoTooltip();
    }

    @Override
    void invertShowedTodoTooltip() {
        AppConf conf = AppConf.get();
        // Toggles the stored tooltip flag instead of setting it to true, so calling this twice
        // restores the old value.
        conf.setShowedTodoTooltip(!conf.isShowedTodoTooltip());
    }
}
