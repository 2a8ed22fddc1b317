package com.taldevo.nimbusnote.material.v4.db.dao;

import ablack13.blackhole_core.utils.generator.IdGenerator;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.db.DBInjector;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import co.lorretia.note.db.tables.TodoObj;
import com.taldevo.nimbusnote.utils.AppConf;
import com.taldevo.nimbusnote.utils.DateTime;
import com.taldevo.nimbusnote.utils.SortTypeUtil;
import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.response.entities.SyncTodoEntity;

import io.reactivex.Observable;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

class TodoObjDaoImpl implements TodoObjDao {

    /**
     * Every public method that does not receive a Realm from its caller gets one here.
     */
    private Realm getRealmInstance() {
        return App.realm();
    }

    /**
     * Has no body, so calls to it leave the Realm from getRealmInstance as it was.
     */
    private void closeRealmInstance(Realm realm) { }

    @Override
    public TodoObj create(String
                                  parentId) {
        TodoObj todo = new TodoObj();
        todo.realmSet$globalId(IdGenerator.get(IdGenerator.ID.TODO));
        todo.realmSet$parentId(parentId);
        todo.realmSet$dateAdded(DateTime.getCurrentTimeInSeconds() );
        // Left null here; addNewTodoI fills it with the trimmed title before saving.
        todo.realmSet$label(null);
        todo.realmSet$checked(false);
        todo.realmSet$uniqueUserName(NimbusSDK.getAccountManager().getUniqueUserName());
        return todo;
    }

    private RealmQuery<TodoObj> getAllTodoR(Realm realm){
        return realm.where(TodoObj.class);
    }

    private RealmQuery<TodoObj> getUserTodoR(Realm realm) {
        String uniqueUserName = NimbusSDK.getAccountManager().getUniqueUserName();
        return getAllTodoR(realm).equalTo("uniqueUserName", uniqueUserName);
    }

    /**
     * Counts in the database without loading or copying the objects.
     */
    @Override
    public long getNoteTodosCount(String
                                          parentId) {
        Realm realm = getRealmInstance();
        long count = getUserTodoR(realm).equalTo("parentId", parentId).count();
        return count;
    }


    ////////////////////////// Realm Queries Start ///////////////////////

    @Override
    public RealmResults<TodoObj> getNoteTodosR(Realm realm, String parentId) {
        // Field names and sort orders come as parallel arrays from the same preference item, so
        // they stay paired.
        SortTypeUtil.Item sortType = SortTypeUtil.getTodoSortType();
        RealmResults<TodoObj> todoObjs = getUserTodoR(realm)
                .equalTo("parentId", parentId)
                .findAllSorted(sortType.getFieldNames(), sortType.getSortOrders());
        return todoObjs;
    }

    @Override
    public RealmResults<TodoObj> getNoteTodosWithCompleteTodoFilterR(Realm realm, boolean isInEditMode, String parentId){
        boolean needToShowCompletedTodo = AppConf.get().isShowCompletedTodo();
        SortTypeUtil.Item sortType = SortTypeUtil.getTodoSortType();
        RealmQuery<TodoObj> query = getUserTodoR(realm).equalTo("parentId", parentId);
        if(isInEditMode && !needToShowCompletedTodo)
            query.equalTo("checked", false);
        return query.findAllSorted(sortType.getFieldNames(), sortType.getSortOrders());
    }

    private RealmResults<TodoObj> getNoteTodosR(Realm realm, String parentId, boolean withCompletedTasks) {
        SortTypeUtil.Item sortType = SortTypeUtil.getTodoSortType();

        RealmQuery<TodoObj> query = getUserTodoR(realm).equalTo("parentId", parentId);
        if(!withCompletedTasks)
            query.equalTo("checked", false);
        return query.findAllSorted(sortType.getFieldNames(), sortType.getSortOrders());
    }

    ////////////////////////// Realm Queries End ///////////////////////


    ////////////////////////// Global Queries Start ///////////////////////

    @Override
    public List<TodoObj> getNoteTodos(String parentId, boolean withCompletedTasks) {
        // Returns detached copies, so callers can keep and change them without a write
        // transaction.
        Realm realm = getRealmInstance();
        RealmResults<TodoObj> todoObjs = getNoteTodosR(realm, parentId, withCompletedTasks);
        return copyFromDB(realm, todoObjs);
    }

    @Override
    public ArrayList<TodoObj> getNoteTodoList(String parentId) {
        Realm realm = getRealmInstance();
        RealmResults<TodoObj> todoObjs = getNoteTodosR(realm, parentId, true);
        ArrayList<TodoObj> todos = (ArrayList<TodoObj>) copyFromDB(realm, todoObjs);
        closeRealmInstance(realm);
        return todos;
    }


    /**
     * copyToRealmOrUpdate inserts the object or replaces the stored one with the same primary key;
     * Realm requires an open write transaction, which callers provide through DBInjector.exec.
     */
    private void update(Realm realm, TodoObj todoObj){
        realm.copyToRealmOrUpdate(todoObj);
    }

    private void update(Realm realm, List<TodoObj> todoObjs){
        realm.copyToRealmOrUpdate(todoObjs);
    }

    /**
     * Runs on the caller's Realm. An IllegalStateException, as Realm throws for a write outside a
     * transaction, is printed and swallowed so the caller carries on.
     */
    @Override
    public void eraseAll(Realm realm, String noteGlobalId) {
        try {
            getUserTodoR(realm).equalTo("parentId", noteGlobalId).findAll().deleteAllFromRealm();
        }catch (IllegalStateException e){e.printStackTrace();}
    }

    @Override
    public long getNoteActiveTodoCount(String parentId){
        long activeTodoCount = 0;
        Realm realm = getRealmInstance();

        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
        NoteObj noteObj = noteObjDao.get(parentId);
        if(noteObj != null) {
            if (noteObj.realmGet$isDownloaded())
                activeTodoCount = getUserTodoR(realm).equalTo("parentId", parentId)
                        .equalTo("checked", false)
                        .count();
            else
                activeTodoCount = noteObj.getTodoCount();
        }
        closeRealmInstance(realm);
        return activeTodoCount;
    }

    @Override
    public TodoObj get(String globalId) {
        // A null id becomes an empty string so the query gets a string rather than null.
        globalId = globalId == null ? "" : globalId;
        Realm realm = getRealmInstance();
        TodoObj todoObj = getUserTodoR(realm).equalTo("globalId", globalId).findFirst();
        if(isValid(todoObj)){
            // Returns a detached copy when found; otherwise the null from findFirst is returned.
            todoObj = copyFromDB(realm, todoObj);
        }
        closeRealmInstance(realm);
        return todoObj;
    }

    @Override
    public TodoObj getR(Realm realm, String globalId){
        globalId = globalId == null ? "" : globalId;
        return getUserTodoR(realm).equalTo("globalId", globalId).findFirst();
    }

    private TodoObj copyFromDB(Realm realm, TodoObj todoObj){
        return realm.copyFromRealm(todoObj);
    }

    private List<TodoObj> copyFromDB(Realm realm, RealmResults<TodoObj> todoObj){
        return realm.copyFromRealm(todoObj);
    }

    /**
     * isValid is false once the object has been deleted or its Realm closed, so this guards both
     * null and stale objects.
     */
    private static boolean isValid(TodoObj todoObj){
        return todoObj != null && todoObj.isValid();
    }

    private static boolean isValid(RealmResults<TodoObj> todoObjs){
        return todoObjs!=null && todoObjs.isValid();
    }

    ////////////////////////// Global Queries End ///////////////////////

    @Override
    public SyncTodoEntity convertToSyncTodoEntity(TodoObj todoObj){
        // Copies only id, checked state, label and date; parentId and owner are not carried over.
        // getSyncTodoEntityList builds the same four fields in its own lambda.
        SyncTodoEntity todo = new SyncTodoEntity();
        todo.global_id = todoObj.realmGet$globalId();
        todo.checked = todoObj.realmGet$checked();
        todo.label = todoObj.realmGet$label();
        todo.date = todoObj.realmGet$dateAdded();
        return todo;
    }

    @Override
    public TodoObj getLastTodo(String noteGlobalId) {
        SortTypeUtil.Item sortType = SortTypeUtil.getTodoSortType();
        Realm realm = getRealmInstance();
        TodoObj todoObj = getUserTodoR(realm).equalTo("parentId", noteGlobalId)
                .findAllSorted(sortType.getFieldNames(), sortType.getSortOrders())
                .last(null);
        if(isValid(todoObj))
            todoObj = copyFromDB(realm, todoObj);
        return todoObj;
    }

    @Override
    public TodoObj getFirstTodo(String noteGlobalId) {
        SortTypeUtil.Item sortType = SortTypeUtil.getTodoSortType();
        Realm realm = getRealmInstance();
        TodoObj todoObj = getUserTodoR(realm).equalTo("parentId", noteGlobalId)
                .findAllSorted(sortType.getFieldNames(), sortType.getSortOrders())
                .first(null);
        if(isValid(todoObj))
            todoObj = copyFromDB(realm, todoObj);
        return todoObj;
    }


    @Override
    public boolean hasNoteTodos(String parentId) {
        Realm realm = getRealmInstance();
        boolean hasTodos = getUserTodoR(realm).equalTo("parentId", parentId).count() > 0 ;
        closeRealmInstance(realm);
        return hasTodos;
    }

    @Override
    public void deleteNoteTodoAndAllDataFromDevice(Realm realm, String parentId){
        getUserTodoR(realm)
                .equalTo("parentId", parentId)
                .findAll()
                .deleteAllFromRealm();
    }

    ////////////////////////// Synchronized Section Start ///////////////////////

    @Override
    public List<SyncTodoEntity> getSyncTodoEntityList(String noteGlobalId) {
        Realm realm = getRealmInstance();

        SortTypeUtil.Item sortType = SortTypeUtil.getTodoSortType();

        List<SyncTodoEntity> todoEntities = Observable.fromIterable(
                getUserTodoR(realm).equalTo("parentId", noteGlobalId)
                        .findAllSorted(sortType.getFieldNames(), sortType.getSortOrders()))
                .map(todoObj -> {
                    SyncTodoEntity todo = new SyncTodoEntity();
                    todo.global_id = todoObj.realmGet$globalId();
                    todo.checked = todoObj.realmGet$checked();
                    todo.label = todoObj.realmGet$label();
                    todo.date = todoObj.realmGet$dateAdded();
                    return todo;
                })
                .toList()
                .blockingGet();

        closeRealmInstance(realm);
        return todoEntities;
    }
    ////////////////////////// Synchronized Section  End ///////////////////////


    ////////////////////////// Set Section Start ///////////////////////

    @Override
    public void updateNoteTodosDownloadedFromServerI(List<TodoObj> todoObjs) {
        Realm realm = getRealmInstance();
        if(todoObjs!=null && todoObjs.size()>0)
            DBInjector.exec(realm, ()-> {
                //first delete all note todos list from note, then merge it with received todos list
                getUserTodoR(realm)
                        .equalTo("parentId", todoObjs.get(0).realmGet$parentId())
                        .findAll()
                        .deleteAllFromRealm();
                update(realm, todoObjs);
            });
        closeRealmInstance(realm);
    }


    @Override
    public void updateTodosFromMigrationI(List<TodoObj> todoObjs) {
        Realm realm = getRealmInstance();
        // Expects a non-null list; an empty list skips the write.
        if(todoObjs.size()>0)
            DBInjector.exec(realm, () -> update(realm, todoObjs));
        closeRealmInstance(realm);
    }

    @Override
    public void addNewTodoI(String title, String noteGlobalId) {
        Realm realm = getRealmInstance();
        // A null title or note id stores nothing. The title is trimmed, and a title that trims to
        // empty is still saved.
        if(title!=null && noteGlobalId!=null) {
            TodoObj todoObj = create(noteGlobalId);
            todoObj.realmSet$label(title.trim());
            DBInjector.exec(realm, () -> update(realm, todoObj));
        }
        closeRealmInstance(realm);
    }

    @Override
    public void invertTodoStateI(String globalId) {
        Realm realm = getRealmInstance();
        TodoObj todoObj = getR(realm, globalId);
        // Flips the stored checked flag on the managed object: true becomes false and false
        // becomes true.
        if(isValid(todoObj))
            DBInjector.exec(realm, ()-> {
                todoObj.realmSet$checked(!todoObj.realmGet$checked());
                update(realm, todoObj);
            });
        closeRealmInstance(realm);
    }

    @Override
    public void deleteTodoI(String globalId) {
        Realm realm = getRealmInstance();
        TodoObj todoObj = getR(realm, globalId);
        DBInjector.exec(realm, () -> {
            // Validity is checked inside the transaction, so a missing id only opens an empty
            // write.
            if(isValid(todoObj))
                todoObj.deleteFromRealm();
        });
    }

    @Override
    public void markAllDoneI(String parentId) {
        Realm realm = getRealmInstance();
        RealmResults<TodoObj> todoObjs = getNoteTodosR(realm, parentId);
        if(isValid(todoObjs))
            DBInjector.exec(realm, ()-> {
                for (TodoObj obj : todoObjs)
                    obj.realmSet$checked(true);
                update(realm, todoObjs);
            });
        closeRealmInstance(realm);
    }

    @Override
    public void renameTodoI(String todoGlobalId, String newLabel) {
        Realm realm = getRealmInstance();
        TodoObj todoObj = getR(realm, todoGlobalId);
        if(isValid(todoObj))
            DBInjector.exec(realm, () -> {
                todoObj.realmSet$label(newLabel);
                update(realm, todoObj);
            });
        closeRealmInstance(realm);
    }

    @Override
    public void interchangeTodoDatesI(TodoObj from, TodoObj to, int fromPos, int toPos) {
        Realm realm = getRealmInstance();
        // Positions decide only the direction. With to.dateAdded 1000, fromPos 5 and toPos 2 give
        // from 999; fromPos 1 and toPos 4 give 1001; equal positions also give 1001.
        if(from!=null && to!=null)
            DBInjector.exec(realm, () ->{
                // place "from" one second before or after "to", depending on the move direction
                long dateAdded = to.realmGet$dateAdded();
                if((fromPos - toPos)>0) from.realmSet$dateAdded(--dateAdded);
                else from.realmSet$dateAdded(++dateAdded);
                update(realm, from);
            });
        closeRealmInstance(realm);
    }


    ///////////////////////////ACCOUNT TRANSITION//SECTION///START///////////////////////

    @Override
    public void transitOfflineAccountDataToAuthAccountI(){
        Realm realm = getRealmInstance();

        String offlineUniqueUserName = NimbusSDK.getAccountManager().getOfflineUniqueUserName();
        String uniqueUserName = NimbusSDK.getAccountManager().getUniqueUserName();
        if(!offlineUniqueUserName.equals(uniqueUserName)) {

            RealmResults<TodoObj> todoObjs = getAllTodoR(realm).equalTo("uniqueUserName", offlineUniqueUserName).findAll();
            if (todoObjs.size() > 0)
                DBInjector.exec(realm, () -> {
                    for (TodoObj todoObj : todoObjs)
                        todoObj.realmSet$uniqueUserName(uniqueUserName);
                    update(realm, todoObjs);
                });
        }
        closeRealmInstance(realm);
    }

    ///////////////////////////ACCOUNT TRANSITION//SECTION///END///////////////////////

    ////////////////////////// Set Section End ///////////////////////

}
