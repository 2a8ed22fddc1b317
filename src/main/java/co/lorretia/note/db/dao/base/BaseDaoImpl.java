package co.lorretia.note.db.dao.base;

import co.lorretia.note.app.WorkSpaceManager;

import io.realm.Realm;

public abstract class BaseDaoImpl implements IObjDao {

    private String workSpaceId;

    public BaseDaoImpl(String workSpaceId) {
        this.workSpaceId = workSpaceId;
    }

    public String getWorkSpaceId() {
        return workSpaceId;
    }

    /**
     * A null workspace id resolves the current Realm on every call, so the DAO follows workspace
     * switches.
     */
    protected Realm getRealmInstance() {
        if (workSpaceId == null) {
            return WorkSpaceManager.getCurrentRealm();
        } else {
            return WorkSpaceManager.getRealm(workSpaceId);
        }
    }

    /**
     * A null argument falls back to this DAO's own workspace.
     */
    protected Realm getRealmInstance(String workSpaceId){
        if(workSpaceId == null){
            return getRealmInstance();
        }else{
            return WorkSpaceManager.getRealm(workSpaceId);
        }
    }

    /**
     * Does nothing. Realms obtained through this class are not closed here.
     */
    protected void closeRealmInstance(Realm realm) {
    }
}
