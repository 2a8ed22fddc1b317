/*
 * Stores and queries to-do items in Realm. Each item is tied to a parent note by parentId and to
 * the signed-in account by uniqueUserName. Every lookup except the account transfer starts from
 * getUserTodoR, so rows of other accounts stay invisible. Methods without a Realm parameter open
 * their own instance, detach any returned objects with copyFromRealm, and close the instance
 * before returning. Methods that take a Realm return live results, which the caller must use while
 * that Realm is open. Writes in methods that open their own Realm go through DBInjector.exec,
 * while eraseAll and deleteNoteTodoAndAllDataFromDevice run directly in the caller's Realm.
 */
package co.lorretia.note.db.dao;

import co.lorretia.core.utils.generator.IdGenerator;
import co.lorretia.note.db.DBInjector;
import co.lorretia.note.db.dao.base.BaseDaoImpl;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.db.tables.TodoObj;
import co.lorretia.note.utils.AppConf;
import co.lorretia.note.utils.DateTime;
import co.lorretia.note.utils.SortTypeUtil;

import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.response.entities.SyncTodoEntity;

import io.reactivex.Observable;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

class TodoObjDaoImpl extends BaseDaoImpl implements TodoObjDao {

    TodoObjDaoImpl(String workSpaceId) {
        super(workSpaceId);
    }

    //create

    @Override
    public TodoObj create(String parentId){
        TodoObj todo = new TodoObj();
        todo.globalId = IdGenerator.get(IdGenerator.ID.TODO);
        todo.parentId = parentId;
        todo.dateAdded = DateTime.getCurrentTimeInSeconds();
        todo.label = null;
        todo.checked = false;
        todo.uniqueUserName = NimbusSDK.getAccountManager().getUniqueUserName();
        return todo;
    }

    //__Realm instance request__

    private RealmQuery<TodoObj> getAllTodoR(Realm realm){
        return realm.where(TodoObj.class);
    }

    private RealmQuery<TodoObj> getUserTodoR(Realm realm){
        String uniqueUserName = NimbusSDK.getAccountManager().getUniqueUserName();
        return getAllTodoR(realm).equalTo("uniqueUserName", uniqueUserName);
    }
    
    @Override
    public long getNoteTodosCount(String parentId){
        Realm realm = getRealmInstance();
        // Counts every row for this parent, checked or not; addNewTodoI derives the next index
        // from this count.
        long count = getUserTodoR(realm)
                .equalTo("parentId", parentId)
                .count();
        closeRealmInstance(realm);
        return count;
    }
    
    @Override
    public RealmResults<TodoObj> getNoteTodosR(Realm realm, String parentId){
        SortTypeUtil.Item sortType = SortTypeUtil.getTodoSortType();
        RealmResults<TodoObj> todoObjs = getUserTodoR(realm)
                .equalTo("parentId", parentId)
                .findAllSorted(sortType.getFieldNames(), sortType.getSortOrders());
        return todoObjs;
    }

    @Override
    public RealmResults<TodoObj> getNoteTodosWithCompleteTodoFilterR(
            Realm realm,
            boolean isInEditMode,
            String parentId
    ){
        boolean needToShowCompletedTodo = AppConf.get().isShowCompletedTodo();
        SortTypeUtil.Item sortType = SortTypeUtil.getTodoSortType();
        RealmQuery<TodoObj> query = getUserTodoR(realm)
                .equalTo("parentId", parentId);
        if(isInEditMode && !needToShowCompletedTodo){
            query.equalTo("checked", false);
        }
        return query.findAllSorted(sortType.getFieldNames(), sortType.getSortOrders());
    }

    private RealmResults<TodoObj> getNoteTodosR(Realm realm,
                                                       String parentId,
                                                       boolean withCompletedTasks){
        SortTypeUtil.Item sortType = SortTypeUtil.getTodoSortType();
        RealmQuery<TodoObj> query = getUserTodoR(realm)
                .equalTo("parentId", parentId);
        if(!withCompletedTasks)
            query.equalTo("checked", false);
        return query.findAllSorted(sortType.getFieldNames(),sortType.getSortOrders());

    }

    @Override
    public ArrayList<TodoObj> getNoteTodoList(String parentId){
        Realm realm = getRealmInstance();
        RealmResults<TodoObj> todoObjs = getNoteTodosR(realm, parentId, true);
        // copyFromRealm detaches the rows into plain objects, which is why they remain readable
        // after the Realm is closed on the next line.
        ArrayList<TodoObj> todos = (ArrayList<TodoObj>) copyFromDB(realm, todoObjs);
        closeRealmInstance(realm);
        return todos;
    }

    //update

    private void update(Realm realm, TodoObj todoObj) {
        realm.copyToRealmOrUpdate(todoObj);
    }

    private void update(Realm realm, List<TodoObj> todoObjs) {
        realm.copyToRealmOrUpdate(todoObjs);
    }

    @Override
    public void eraseAll(Realm realm, String parentId) {
        // Runs in the caller's Realm without opening a transaction. If Realm rejects the delete
        // with IllegalStateException, for example when no write transaction is active, the error
        // is printed and no rows are removed.
        try {
            getUserTodoR(realm)
                    .equalTo("parentId", parentId)
                    .findAll()
                    .deleteAllFromRealm();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getNoteActiveTodoCount(String parentId) {
        long activeTodoCount = 0;
        Realm realm = getRealmInstance();
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
        NoteObj noteObj = noteObjDao.get(parentId);
        if(noteObj != null) {
            if (noteObj.isDownloaded) {
                activeTodoCount = getUserTodoR(realm)
                        .equalTo("parentId", parentId)
                        .equalTo("checked", false)
                        .count();
            } else {
                activeTodoCount = noteObj.getTodoCount();
            }
        }
        closeRealmInstance(realm);
        return activeTodoCount;
    }

    //query methods

    @Override
    public TodoObj get(String globalId) {
        // A null id is replaced by an empty string before querying.
        if(globalId == null) globalId = "";
        Realm realm = getRealmInstance();
        TodoObj todoObj = getUserTodoR(realm).equalTo("globalId", globalId).findFirst();
        // Only a found, valid row is detached; when nothing matches, null is returned.
        if(isValid(todoObj)) todoObj = copyFromDB(realm, todoObj);
        closeRealmInstance(realm);
        return todoObj;
    }

    @Override
    public TodoObj getR(Realm realm, String globalId){
        if(globalId == null) globalId = "";
        return getUserTodoR(realm).equalTo("globalId", globalId).findFirst();
    }

    private TodoObj copyFromDB(Realm realm, TodoObj todoObj){
        return realm.copyFromRealm(todoObj);
    }

    private List<TodoObj> copyFromDB(Realm realm, RealmResults<TodoObj> todoObj){
        return realm.copyFromRealm(todoObj);
    }

    private static boolean isValid(TodoObj todoObj){
        return todoObj!=null && todoObj.isValid();
    }

    private static boolean isValid(RealmResults<TodoObj> todoObjs){
        return todoObjs != null && todoObjs.isValid();
    }

    @Override
    public TodoObj getFirstTodo(String parentId) {
        SortTypeUtil.Item sortType = SortTypeUtil.getTodoSortType();
        Realm realm = getRealmInstance();
        TodoObj todoObj = getUserTodoR(realm).equalTo("parentId", parentId)
                .findAllSorted(sortType.getFieldNames(),sortType.getSortOrders())
                .first(null);
        if(isValid(todoObj)) todoObj = copyFromDB(realm, todoObj);
        closeRealmInstance(realm);
        return todoObj;
    }

    @Override
    public void deleteNoteTodoAndAllDataFromDevice(Realm realm, String noteGlobalId){
        // Unlike eraseAll, this catches nothing, so the caller must already be inside a write
        // transaction.
        getUserTodoR(realm)
                .equalTo("parentId", noteGlobalId)
                .findAll()
                .deleteAllFromRealm();
    }

    @Override
    public List<SyncTodoEntity> getSyncTodoEntityList(String parentId) {
        Realm realm = getRealmInstance();
        SortTypeUtil.Item sortType = SortTypeUtil.getTodoSortType();
        List<SyncTodoEntity> todoEntities = Observable.fromIterable(
                getUserTodoR(realm).equalTo("parentId", parentId)
                        .findAllSorted(sortType.getFieldNames(), sortType.getSortOrders())
        ).map(todoObj -> {
            SyncTodoEntity todo = new SyncTodoEntity();
            todo.global_id = todoObj.globalId;
            todo.checked = todoObj.checked;
            todo.label = todoObj.label;
            todo.date = todoObj.dateAdded;
            return todo;
        }).toList().blockingGet();
        closeRealmInstance(realm);
        return todoEntities;
    }

    @Override
    public void updateNoteTodosDownloadedFromServerI(List<TodoObj> todoObjs) {
        Realm realm = getRealmInstance();
        if(todoObjs!=null && todoObjs.size()>0) {
            DBInjector.exec(realm, () -> {
                getUserTodoR(realm)
                        .equalTo("parentId", todoObjs.get(0).parentId)
                        .findAll()
                        .deleteAllFromRealm();
                update(realm, todoObjs);
            });
        }
        closeRealmInstance(realm);
    }

    @Override
    public void updateTodosFromMigrationI(List<TodoObj> todoObjs) {
        Realm realm = getRealmInstance();
        // Unlike the download path, size() is read without a null check, so the caller must pass a
        // list.
        if(todoObjs.size()>0){
            DBInjector.exec(realm, () -> update(realm, todoObjs));
        }
        closeRealmInstance(realm);
    }

    @Override
    public void addNewTodoI(String title, String parentId){
        Realm realm = getRealmInstance();
        if(title != null && parentId != null) {
            TodoObj todoObj = create(parentId);
            // The label is trimmed; a null title or parentId skips creation entirely.
            todoObj.label = title.trim();
            todoObj.index = (int) (10 + 10 * getNoteTodosCount(parentId));
            DBInjector.exec(realm, () -> update(realm, todoObj));
        }
        closeRealmInstance(realm);
    }

    @Override
    public void invertTodoStateI(String todoGlobalId){
        Realm realm = getRealmInstance();
        TodoObj todoObj = getR(realm, todoGlobalId);
        if(isValid(todoObj)) {
            DBInjector.exec(realm, () -> {
                // Realm allows changes to a managed object only inside a write transaction, so the
                // flip happens within the exec block; update then writes the same row back.
                todoObj.checked = !todoObj.checked;
                update(realm, todoObj);
            });
        }
        closeRealmInstance(realm);
    }

    @Override
    public void deleteTodoI(String todoGlobalId){
        Realm realm = getRealmInstance();
        TodoObj todoObj = getR(realm, todoGlobalId);
        DBInjector.exec(realm, () -> {
            // The validity check runs inside the block, so an id with no match still goes through
            // exec but changes nothing.
            if(isValid(todoObj)) todoObj.deleteFromRealm();
        });
        closeRealmInstance(realm);
    }

    @Override
    public void markAllDoneI(String parentId){
        Realm realm = getRealmInstance();
        RealmResults<TodoObj> todoObjs = getNoteTodosR(realm, parentId);
        if(isValid(todoObjs)) {
            DBInjector.exec(realm, () -> {
                for (TodoObj obj : todoObjs) {
                    obj.checked = true;
                }
                update(realm, todoObjs);
            });
        }
        closeRealmInstance(realm);
    }

    @Override
    public void deleteAllCompletedI(String parentId){
        Realm realm = getRealmInstance();
        RealmResults<TodoObj> todoObjs = getUserTodoR(realm)
                .equalTo("parentId", parentId)
                .equalTo("checked", true)
                .findAll();
        if(todoObjs.size()>0) {
            if(isValid(todoObjs)) DBInjector.exec(realm, todoObjs::deleteAllFromRealm);
        }
        closeRealmInstance(realm);
    }

    @Override
    public void deleteAllI(String parentId) {
        Realm realm = getRealmInstance();
        RealmResults<TodoObj> todoObjs = getUserTodoR(realm)
                .equalTo("parentId", parentId)
                .findAll();
        if(todoObjs.size()>0){
            if(isValid(todoObjs)) DBInjector.exec(realm, todoObjs::deleteAllFromRealm);
        }
        closeRealmInstance(realm);
    }

    @Override
    public void renameTodoI(String todoGlobalId, String newLabel){
        Realm realm = getRealmInstance();
        TodoObj todoObj = getR(realm, todoGlobalId);
        if(isValid(todoObj)) {
            DBInjector.exec(realm, () -> {
                // newLabel is stored as given, without the trim that addNewTodoI applies.
                todoObj.label = newLabel;
                update(realm, todoObj);
            });
        }
        closeRealmInstance(realm);
    }

    @Override
    public void interchangeTodoDatesI(List<TodoObj> todoObjs) {
        Realm realm = getRealmInstance();
        // Writes the caller's objects through copyToRealmOrUpdate, so whatever field values the
        // caller has set are what get stored.
        DBInjector.exec(realm, () -> update(realm, todoObjs));
        closeRealmInstance(realm);
    }

    @Override
    public void transitOfflineAccountDataToAuthAccountI() {
        Realm realm = getRealmInstance();
        String offsUN = NimbusSDK.getAccountManager().getOfflineUniqueUserName();
        String authUN = NimbusSDK.getAccountManager().getUniqueUserName();
        if(!offsUN.equals(authUN)) {
            // Uses the unfiltered query because getUserTodoR would only see the signed-in
            // account's rows.
            RealmResults<TodoObj> todoObjs = getAllTodoR(realm)
                    .equalTo("uniqueUserName", offsUN)
                    .findAll();
            if(todoObjs.size()>0) {
                DBInjector.exec(realm, () -> {
                    for (TodoObj todoObj : todoObjs) todoObj.uniqueUserName = authUN;
                    update(realm, todoObjs);
                });
            }
        }
        closeRealmInstance(realm);
    }
}
