package com.taldevo.nimbusnote.material.v4.ui.fragments.todo;

import ablack13.blackhole_core.lifecycle.LifecycleObservableCompat;

import com.bvblogic.nimbusnote.R;
import com.crashlytics.android.Crashlytics;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.db.rx_observables.NoteObjRxLifecycleObservable;
import com.taldevo.nimbusnote.material.v4.db.rx_observables.TodoListRxLifecycleObservable;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import co.lorretia.note.db.tables.TodoObj;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;
import com.taldevo.nimbusnote.utils.AppConf;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class TodoPresenterImpl extends TodoPresenter {

    /**
     * Subscription for the to-do list query. loadList disposes the previous one before
     * resubscribing, so only one list stream feeds the view, and detachView disposes it.
     */
    private Disposable loadListDisposable;
    private Disposable loadNoteDisposable;

    /**
     * Result codes of isNeedToUpdateOrDelete, read by both switches in updateNote. STATE_NONE_NOTE
     * leads to onNoteUpdateCancel, and any other value leads to onNoteUpdateSuccesful.
     */
    private final int STATE_NONE_NOTE = 0;
    private final int STATE_REMOVE_NOTE = -1;
    private final int STATE_UPDATE_NOTE = 1;

    /**
     * Set to true by each edit method from inside its lambda. It is reset only by updateNote's
     * subscriber and by updateNoteBeforeOpenEditor, so false means no edit since the last save.
     */
    private boolean isTodoChanged = false;

    @Override
    void loadNote() {
        if(loadNoteDisposable != null && !loadNoteDisposable.isDisposed())
            loadNoteDisposable.dispose();

        TodoView todoView = getViewOrNull();
        if (todoView != null) {
            loadNoteDisposable = LifecycleObservableCompat.create(new NoteObjRxLifecycleObservable(todoView, todoView.getCurrentNoteId()))
                    .subscribe(noteObjLazy -> {
                        // A deleted note emits nothing to the view, so the title stays as it was
                        // last shown.
                        if (!noteObjLazy.isDeleted())
                            ifViewAttachedWithLockCheck(view ->
                                    view.onNoteLoadedOrUpdated(noteObjLazy.getObject().getTitle()));
                    });
        }
    }

    @Override
    void loadList() {
        if(loadListDisposable != null && !loadListDisposable.isDisposed())
            loadListDisposable.dispose();

        TodoView todoView = getViewOrNull();
        if (todoView != null) {
            // The observable gets true in EDIT_TODO mode and false otherwise, along with the note
            // id read from the view at subscription time.
            loadListDisposable = LifecycleObservableCompat.create(
                    new TodoListRxLifecycleObservable(
                            todoView,
                            todoView.getCurrentTodoMode() == TodoView.TODO_MODE.EDIT_TODO,
                            todoView.getCurrentNoteId()))
                    .subscribe(todoObjs -> ifViewAttachedWithLockCheck(view -> view.onListDataLoaded(todoObjs)));
        }
    }

    @Override
    boolean isTodoChanged() {
        return isTodoChanged;
    }

    @Override
    void invertCompletedTodoListMode() {
        AppConf.get().setShowCompletedTodo(!isShowCompletedTodo());
        // Re-subscribes the list so the new show-completed setting takes effect; this is skipped
        // when no view is attached.
        ifViewAttachedWithLockCheck(view -> loadList());
    }

    @Override
    boolean isCompletedTodoShownInToolbar() {
        // Returns false when no view is attached or in CREATE_TODO mode, and true only outside
        // CREATE_TODO with the show-completed setting on.
        boolean isComplete = false;
        TodoView todoView = getViewOrNull();
        if(todoView != null){
            if(todoView.getCurrentTodoMode() != TodoView.TODO_MODE.CREATE_TODO && AppConf.get().isShowCompletedTodo()){
                isComplete = true;
            }else{
                isComplete = false;
            }
        }
        return isComplete;
    }

    @Override
    void interchangeDates(TodoObj from, TodoObj to, int fromPos, int toPos) {
        ObservableCompat.run(() -> {
            // The flag is raised before the swap inside the same lambda, so it stays true even if
            // the DAO call throws.
            isTodoChanged = true;
            todoObjDao.interchangeTodoDatesI(from, to, fromPos, toPos);
        });
    }

    @Override
    void addNewTodo(final String task) {
        ObservableCompat.getAsync()
                .map(i -> {
                    isTodoChanged = true;
                    TodoView todoView = getViewOrNull();
                    // Without a view there is no note id, so the task is not saved, but the flag
                    // has already turned true.
                    if (todoView != null)
                        todoObjDao.addNewTodoI(task, todoView.getCurrentNoteId());
                    return true;
                })
                .subscribe();
    }

    @Override
    void invertTodoState(final String todoGlobalId) {
        // Unlike deleteTodo and renameTodo, the toggle is scheduled only while a view is attached.
        ifViewAttachedWithLockCheck(view ->
        ObservableCompat.getAsync()
                .map(i -> {
                    isTodoChanged = true;
                    todoObjDao.invertTodoStateI(todoGlobalId);
                    return true;
                })
                .subscribe());
    }

    @Override
    void deleteTodo(final String todoGlobalId) {
        ObservableCompat.getAsync()
                .map(i -> {
                    isTodoChanged = true;
                    todoObjDao.deleteTodoI(todoGlobalId);
                    return true;
                })
                .subscribe();
    }

    @Override
    void markAllAsDone() {
        ObservableCompat.getAsync()
                .map(i -> {
                    isTodoChanged = true;
                    TodoView todoView = getViewOrNull();
                    if (todoView != null)
                        todoObjDao.markAllDoneI(todoView.getCurrentNoteId());
                    return true;
                })
                .subscribe();
    }

    @Override
    void renameTodo(final String todoGlobalId, final String newTitle) {
        // Runs the rename on a new thread from Schedulers.newThread rather than through
        // ObservableCompat.
        Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(i -> {
                    isTodoChanged = true;
                    todoObjDao.renameTodoI(todoGlobalId, newTitle);
                    return true;
                }).subscribe();
    }

    @Override
    void updateNote() {

        ObservableCompat.getAsync()
                .map(i -> {
                    TodoView todoView = getViewOrNull();
                    String noteGlobalId = null;
                    if (todoView != null)
                        noteGlobalId = todoView.getCurrentNoteId();
                    // The state is computed even when noteObj is null. In that case nothing is
                    // written, but the state still reaches the subscriber and decides the view
                    // callback.
                    NoteObj noteObj = noteObjDao.get(noteGlobalId);
                    int state = isNeedToUpdateOrDelete();
                    if(noteObj != null){

                        switch (state) {
                            case STATE_REMOVE_NOTE:
                                noteObjDao.deleteNoteTodoI(noteGlobalId);
                                break;
                            case STATE_UPDATE_NOTE:
                                String newTaskStr = todoView.getEnteringTodo();
                                if (StringUtils.isNotEmptyWithTrim(newTaskStr)) {
                                    //if there is a new todo in the editor - create a new todo from this text

                                    todoObjDao.addNewTodoI(newTaskStr.trim(), todoView.getCurrentNoteId());
                                }
                                String noteTitleStr = noteObj.realmGet$isTemp() ? null : noteObj.getTitle();

                                TodoObj firstTodo = todoObjDao.getFirstTodo(todoView.getCurrentNoteId());

                                if(firstTodo != null && noteObj.realmGet$isTemp())
                                    noteTitleStr = App.resources().getString(R.string.tasks) + " " +
                                            firstTodo.realmGet$label();


                                // A blank title keeps the note temporary and leaves its stored
                                // title unchanged.
                                boolean isTemp = false;
                                if(StringUtils.isEmptyWithTrim(noteTitleStr)) {
                                    isTemp = true;

                                }else{
                                    noteObj.setTitle(noteTitleStr);
                                }
                                long activeTodoCount = todoObjDao.getNoteActiveTodoCount(noteGlobalId);
                                noteObjDao.updateNoteTodoI(noteObj, activeTodoCount, isTemp);


                                break;
                        }

                    }
                    return state;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> {
                    // The flag is cleared after the DB work and before the view check, so the next
                    // updateNote sees no changes unless new edits arrive.
                    isTodoChanged = false;
                    ifViewAttachedWithLockCheck(view -> {
                        TodoView todoView = ((TodoView) view);
                        todoView.clearEnteringTodo();

                        // Both STATE_REMOVE_NOTE and STATE_UPDATE_NOTE count as success for the
                        // view.
                        switch (state) {
                            case STATE_NONE_NOTE:
                                todoView.onNoteUpdateCancel();
                                break;
                            default:
                                todoView.onNoteUpdateSuccesful();
                                break;
                        }
                    });


                }, Crashlytics::logException);
    }

    //if user has entered a new todo before opening the editor,
    //we need to save this todo to db
    @Override
    void updateNoteBeforeOpenEditor(String enterTaskStr) {
        String[] newTaskStr = {enterTaskStr};
        // The flag is cleared synchronously before the asynchronous save, so a later updateNote
        // with no further edits treats the note as unchanged.
        isTodoChanged = false;
        ObservableCompat.runAsync(() -> {
            TodoView todoView = getViewOrNull();
            // Blank input adds nothing, and non-blank input is trimmed before it is stored.
            if (StringUtils.isNotEmptyWithTrim(newTaskStr[0]) && todoView != null) {
                todoObjDao.addNewTodoI(newTaskStr[0].trim(), todoView.getCurrentNoteId());
            }
            if (todoView == null)
                return;
            String noteGlobalId = todoView.getCurrentNoteId();
            NoteObj noteObj = noteObjDao.get(noteGlobalId);
            if (noteObj == null)
                return;
            String noteTitleStr = noteObj.realmGet$isTemp() ? null : noteObj.getTitle();

            TodoObj firstTodo = todoObjDao.getFirstTodo(todoView.getCurrentNoteId());

            if(firstTodo != null && noteObj.realmGet$isTemp())
                noteTitleStr = App.resources().getString(R.string.tasks) + " " +
                        firstTodo.realmGet$label();

            boolean isTemp = false;
            if (StringUtils.isEmptyWithTrim(noteTitleStr)) {
                isTemp = true;
            } else {
                noteObj.setTitle(noteTitleStr);
            }

            long activeTodoCount = todoObjDao.getNoteActiveTodoCount(noteGlobalId);
            noteObjDao.updateNoteTodoI(noteObj, activeTodoCount, isTemp);
        });
    }

    @Override
    boolean isReminderExist() {
        boolean exist = false;
        TodoView view = getViewOrNull();
        if (view != null) {
            exist = reminderObjDao.isReminderExist(view.getCurrentNoteId());
        }
        return exist;
    }

    int isNeedToUpdateOrDelete() {
        int noteState = STATE_NONE_NOTE;
        TodoView todoView = getViewOrNull();
        if(todoView != null ) {
            if (todoView.getCurrentTodoMode() == TodoView.TODO_MODE.CREATE_TODO && isNoteTemp()) {
                if (isTodoChanged() == false && !StringUtils.isNotEmptyWithTrim(todoView.getEnteringTodo())
                        && getNoteTodoCount() <= 0) {
                    noteState = STATE_REMOVE_NOTE;
                } else {
                    noteState = STATE_UPDATE_NOTE;
                }
            } else {
                if (isTodoChanged() == false && !StringUtils.isNotEmptyWithTrim(todoView.getEnteringTodo())) {
                    noteState = STATE_NONE_NOTE;
                } else {
                    noteState = STATE_UPDATE_NOTE;
                }
            }
        }
        return noteState;
    }

    private boolean isNoteTemp() {
        boolean isTemp = false;
        TodoView todoView = getViewOrNull();
        // Without a view the note counts as not temporary, which steers isNeedToUpdateOrDelete
        // away from removal.
        if(todoView != null)
            isTemp = noteObjDao.isNoteTemp(todoView.getCurrentNoteId());
        return isTemp;
    }


    @Override
    boolean isShowCompletedTodo() {
        return AppConf.get().isShowCompletedTodo();
    }

    @Override
    long getNoteTodoCount() {
        // Zero when no view is attached, which isNeedToUpdateOrDelete treats as an empty note.
        long count = 0;
        TodoView view = getViewOrNull();
        if (view != null)
            count = todoObjDao.getNoteTodosCount(view.getCurrentNoteId());
        return count;
    }

    @Override
    boolean isShowedTodoTooltip() {
        return AppConf.get().isShowedTodoTooltip();
    }

    @Override
    void invertShowedTodoTooltip() {
        AppConf appConf = AppConf.get();
        // Toggles the stored value rather than setting it, so two calls restore the previous
        // value.
        appConf.setShowedTodoTooltip(!appConf.isShowedTodoTooltip());
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        // Both load subscriptions are disposed after the base detach, so the load streams stop
        // delivering once the view is gone.
        if(loadListDisposable != null && !loadListDisposable.isDisposed())
            loadListDisposable.dispose();
        if(loadNoteDisposable != null && !loadNoteDisposable.isDisposed())
            loadNoteDisposable.dispose();
    }
}
