package co.lorretia.note.db.dao;

import co.lorretia.note.db.dao.base.DaoBase;
import co.lorretia.note.db.tables.TodoObj;

import com.norneno.nimbussdk.net.response.entities.SyncTodoEntity;

import io.realm.Realm;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * To-do items of notes; an item's parentId is its note's global id. Methods that take a Realm work
 * in the caller's transaction on that Realm; the others report completion through their callback.
 */
public interface TodoObjDao extends DaoBase<TodoObj> {

    /** A new unsaved item of the note. */
    TodoObj create(String parentId);

    long getNoteTodosCount(String parentId);

    java.util.ArrayList<TodoObj> getNoteTodoList(String parentId);

    long getNoteActiveTodoCount(String parentId);

    TodoObj getFirstTodo(String parentId);

    List<SyncTodoEntity> getSyncTodoEntityList(String parentId);

    void deleteNoteTodoAndAllDataFromDevice(String parentId, Function0<Unit> onPostAction);

    void deleteNoteTodoAndAllDataFromDevice(Realm realm, String noteGlobalId);

    void eraseAll(Realm realm, String parentId);

    void updateNoteTodosDownloadedFromServer(List<TodoObj> todoObjs, Function0<Unit> onPostAction);

    void addNewTodo(String title, String parentId, Function0<Unit> onPostAction);

    void invertTodoState(String globalId, Function0<Unit> onPostAction);

    void deleteTodo(String globalId, Function0<Unit> onPostAction);

    void markAllDone(String parentId, Function0<Unit> onPostAction);

    void renameTodo(String todoGlobalId, String newLabel, Function0<Unit> onPostAction);

    void deleteAllCompleted(String parentId, Function0<Unit> onPostAction);

    void deleteAll(String parentId, Function0<Unit> onPostAction);

    void transitOfflineAccountDataToAuthAccountI();
}
