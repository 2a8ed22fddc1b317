package co.lorretia.note.db.dao.base;

import co.lorretia.note.db.tables.TodoObj;

import io.realm.Realm;

/**
 * DaoBase of the to-do table of one workspace (null: the current workspace), with the deletes
 * that run inside a caller's transaction.
 */
public abstract class TodoDaoBaseImpl extends BaseDaoImpl<TodoObj> {

    public TodoDaoBaseImpl(String workSpaceId) {
        super(workSpaceId);
    }

    @Override
    public String getTag() {
        return "TodoDao";
    }

    public void deleteNoteTodoAndAllDataFromDevice(Realm realm, String noteGlobalId) {
        getUserQuery(realm)
                .equalTo("parentId", noteGlobalId)
                .findAll()
                .deleteAllFromRealm();
    }

    public void eraseAll(Realm realm, String parentId) {
        deleteNoteTodoAndAllDataFromDevice(realm, parentId);
    }
}
