/*
 * Defines a Realm model for one to-do entry, holding its label, checked flag, creation time, list
 * position and user name. Each field is reached through a realmGet$/realmSet$ pair from the Realm
 * proxy interface, and the public setters and isChecked call that pair. On a plain instance the
 * pair reads and writes the fields directly; on a Realm-generated proxy the overrides work against
 * the stored object instead.
 */
package co.lorretia.note.db.tables;

import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.TodoObjRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;

@RealmClass
public class TodoObj  extends RealmObject implements RealmModel, TodoObjRealmProxyInterface {

    /**
     * As the primary key, each stored entry needs its own globalId.
     */
    @PrimaryKey
    public String globalId;
    public String parentId;

    public String label;
    public boolean checked;

    public long dateAdded;
    /** Position in the note's list: the list is shown by ascending index. */
    public int index;

    public String uniqueUserName;
    /**
     * A generated proxy subclass must have its object context injected during construction; a
     * plain instance skips this.
     */
    public TodoObj() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int realmGet$index() {
        return index;
    }

    public void realmSet$index(int index) {
        this.index = index;
    }

    /**
     * Each setter calls realmSet$ rather than assigning the field, so that on a managed proxy the
     * value goes to the store; a direct field write would only change this Java object.
     */
    public void setGlobalId(String globalId) {
        realmSet$globalId(globalId);
    }

    public void setDateAdded(long dateAdded) {
        realmSet$dateAdded(dateAdded);
    }

    public void setLabel(String label) {
        realmSet$label(label);
    }

    public boolean isChecked() {
        return realmGet$checked();
    }

    public void setChecked(boolean checked) {
        realmSet$checked(checked);
    }

    public void setUniqueUserName(String uniqueUserName) {
        realmSet$uniqueUserName(uniqueUserName);
    }

    /**
     * These bodies touch only the Java fields, so on an unmanaged instance they act as plain
     * accessors.
     */
    @Override
    public boolean realmGet$checked() {
        return checked;
    }

    @Override
    public long realmGet$dateAdded() {
        return dateAdded;
    }

    @Override
    public String realmGet$globalId() {
        return globalId;
    }

    @Override
    public String realmGet$label() {
        return label;
    }

    @Override
    public String realmGet$parentId() {
        return parentId;
    }

    @Override
    public String realmGet$uniqueUserName() {
        return uniqueUserName;
    }

    @Override
    public void realmSet$checked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public void realmSet$dateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    @Override
    public void realmSet$globalId(String globalId) {
        this.globalId = globalId;
    }

    @Override
    public void realmSet$label(String label) {
        this.label = label;
    }

    @Override
    public void realmSet$parentId(String parentId) {
        this.parentId = parentId;
    }

    @Override
    public void realmSet$uniqueUserName(String uniqueUserName) {
        this.uniqueUserName = uniqueUserName;
    }

}
