/*
 * Routes Realm persistence operations for eight model classes to matching proxy classes, each of
 * which exposes static helpers for one class. Each dispatch method first works out a model class,
 * either from a Class argument or from an object's runtime class, stepping up to the superclass
 * when that object is a proxy. It then walks one if-else chain, always in the same class order,
 * and calls the matching proxy's helper. When no branch matches, it throws
 * getMissingProxyClassException. The only state kept between calls is the unmodifiable
 * MODEL_CLASSES set, built once when the class loads. newInstance alone uses the BaseRealm object
 * context: it fills the context before creating a proxy and clears it afterwards.
 */
package io.realm;

import android.util.JsonReader;

import co.lorretia.nimbusnote.db.table.KeyObj;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.db.tables.TagObj;
import co.lorretia.nimbusnote.db.table.WorkSpaceObj;
import co.lorretia.note.db.tables.AttachmentObj;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.db.tables.ReminderObj;
import co.lorretia.note.db.tables.TodoObj;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every per-class method below repeats the same eight branches in the same order. Adding or
 * removing a model class means touching MODEL_CLASSES, the schema map and every if-else chain
 * together. Otherwise the missing class falls through to getMissingProxyClassException in the
 * methods that were not updated.
 */
@RealmModule
class DefaultRealmModuleMediator extends RealmProxyMediator {

    /**
     * Holds the model classes this mediator handles. It is wrapped as unmodifiable, so
     * getModelClasses can hand out this one instance without copying. A caller that tries to add
     * or remove from it gets an UnsupportedOperationException instead of changing the set for
     * everyone.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // The set is filled in a local variable and only published once complete. As a result,
        // MODEL_CLASSES is never seen half-built and never refers to a modifiable set.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>(8);
        modelClasses.add(KeyObj.class);
        modelClasses.add(WorkSpaceObj.class);
        modelClasses.add(TagObj.class);
        modelClasses.add(NoteObj.class);
        modelClasses.add(FolderObj.class);
        modelClasses.add(TodoObj.class);
        modelClasses.add(AttachmentObj.class);
        modelClasses.add(ReminderObj.class);
        // After this assignment no code in this class holds the modifiable set, so the view is the
        // only way left to reach the eight entries.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Builds a new map on every call, pairing each model class with the schema description its
     * proxy reports. Callers may therefore change the returned map without affecting later calls.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // The capacity of 8 matches the number of put calls below, one per model class.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(8);
        infoMap.put(KeyObj.class, co_lorretia_nimbusnote_db_table_KeyObjRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(WorkSpaceObj.class, co_lorretia_nimbusnote_db_table_WorkSpaceObjRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(TagObj.class, co_lorretia_nimbusnote_db_table_TagObjRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(NoteObj.class, co_lorretia_nimbusnote_db_table_NoteObjRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(FolderObj.class, co_lorretia_note_db_tables_FolderObjRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(TodoObj.class, co_lorretia_note_db_tables_TodoObjRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(AttachmentObj.class, co_lorretia_note_db_tables_AttachmentObjRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ReminderObj.class, co_lorretia_note_db_tables_ReminderObjRealmProxy.getExpectedObjectSchemaInfo());
        return infoMap;
    }

    /**
     * Looks up the proxy for clazz and has it build the column information for that class from the
     * given schema info.
     */
    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // The class is passed to checkClass before any comparison. If checkClass throws, no proxy
        // is called and the exception comes from there rather than from the chain below.
        checkClass(clazz);

        // Matching uses Class.equals, so only the exact model class is accepted. A proxy subclass
        // or any other subtype does not match any branch and reaches the exception at the end.
        if (clazz.equals(KeyObj.class)) {
            return co_lorretia_nimbusnote_db_table_KeyObjRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(WorkSpaceObj.class)) {
            return co_lorretia_nimbusnote_db_table_WorkSpaceObjRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(TagObj.class)) {
            return co_lorretia_nimbusnote_db_table_TagObjRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(NoteObj.class)) {
            return co_lorretia_nimbusnote_db_table_NoteObjRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(FolderObj.class)) {
            return co_lorretia_note_db_tables_FolderObjRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(TodoObj.class)) {
            return co_lorretia_note_db_tables_TodoObjRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(AttachmentObj.class)) {
            return co_lorretia_note_db_tables_AttachmentObjRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ReminderObj.class)) {
            return co_lorretia_note_db_tables_ReminderObjRealmProxy.createColumnInfo(schemaInfo);
        } else {
            // This is reached for any class that is not one of the eight model classes listed in
            // the branches above.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Maps each model class to a fixed name string, with no reflection involved. For example,
     * NoteObj.class returns "NoteObj".
     */
    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        // Each returned literal is spelled the same as the simple name of the class it is compared
        // with. A renamed model class needs its literal changed here by hand.
        if (clazz.equals(KeyObj.class)) {
            return "KeyObj";
        } else if (clazz.equals(WorkSpaceObj.class)) {
            return "WorkSpaceObj";
        } else if (clazz.equals(TagObj.class)) {
            return "TagObj";
        } else if (clazz.equals(NoteObj.class)) {
            return "NoteObj";
        } else if (clazz.equals(FolderObj.class)) {
            return "FolderObj";
        } else if (clazz.equals(TodoObj.class)) {
            return "TodoObj";
        } else if (clazz.equals(AttachmentObj.class)) {
            return "AttachmentObj";
        } else if (clazz.equals(ReminderObj.class)) {
            return "ReminderObj";
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Creates the proxy object that stands for a model object stored in baseRealm at the given
     * row. The proxies are built with no-argument constructors, so the realm, row, column info,
     * default-value flag and excluded fields are passed over through the object context instead.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // One context object is fetched and reused for this call. The finally block later empties
        // that same context.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // The context is filled before checkClass runs and before any proxy constructor is
            // called. That way, every proxy created in the chain below is constructed while the
            // context is already set.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            // Even if checkClass or the missing-proxy path throws here, the finally block still
            // clears the context that was just set.
            checkClass(clazz);

            if (clazz.equals(KeyObj.class)) {
                return clazz.cast(new co_lorretia_nimbusnote_db_table_KeyObjRealmProxy());
            } else if (clazz.equals(WorkSpaceObj.class)) {
                return clazz.cast(new co_lorretia_nimbusnote_db_table_WorkSpaceObjRealmProxy());
            } else if (clazz.equals(TagObj.class)) {
                return clazz.cast(new co_lorretia_nimbusnote_db_table_TagObjRealmProxy());
            } else if (clazz.equals(NoteObj.class)) {
                return clazz.cast(new co_lorretia_nimbusnote_db_table_NoteObjRealmProxy());
            } else if (clazz.equals(FolderObj.class)) {
                return clazz.cast(new co_lorretia_note_db_tables_FolderObjRealmProxy());
            } else if (clazz.equals(TodoObj.class)) {
                return clazz.cast(new co_lorretia_note_db_tables_TodoObjRealmProxy());
            } else if (clazz.equals(AttachmentObj.class)) {
                return clazz.cast(new co_lorretia_note_db_tables_AttachmentObjRealmProxy());
            } else if (clazz.equals(ReminderObj.class)) {
                return clazz.cast(new co_lorretia_note_db_tables_ReminderObjRealmProxy());
            } else {
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Clearing the context in finally means it is emptied on every exit, both normal
            // returns and thrown exceptions. This keeps the values from this call from lingering
            // into the next newInstance call.
            objectContext.clear();
        }
    }

    /**
     * Returns the shared unmodifiable set itself, not a copy. Repeated calls give back the same
     * object.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Copies obj into realm, or updates it when update is true, by handing it to its class's
     * proxy. That proxy receives the column info it needs, taken from realm's schema. The cache is
     * passed through unchanged to the proxy's copyOrUpdate, so objects already handled during this
     * copy are tracked in one map.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // No checkClass call happens here, so the class taken from obj is compared directly. For
        // example, a proxy for a TagObj has getSuperclass equal to TagObj.class, so it takes the
        // TagObj branch. A plain TagObj instance takes the same branch through getClass.
        if (clazz.equals(KeyObj.class)) {
            // The column info is fetched with the model class and then cast to the proxy's own
            // column-info type. That cast depends on the schema returning the column info of the
            // matching proxy.
            return clazz.cast(co_lorretia_nimbusnote_db_table_KeyObjRealmProxy.copyOrUpdate(realm, (co_lorretia_nimbusnote_db_table_KeyObjRealmProxy.KeyObjColumnInfo) realm.getSchema().getColumnInfo(KeyObj.class), (KeyObj) obj, update, cache, flags));
        } else if (clazz.equals(WorkSpaceObj.class)) {
            return clazz.cast(co_lorretia_nimbusnote_db_table_WorkSpaceObjRealmProxy.copyOrUpdate(realm, (co_lorretia_nimbusnote_db_table_WorkSpaceObjRealmProxy.WorkSpaceObjColumnInfo) realm.getSchema().getColumnInfo(WorkSpaceObj.class), (WorkSpaceObj) obj, update, cache, flags));
        } else if (clazz.equals(TagObj.class)) {
            return clazz.cast(co_lorretia_nimbusnote_db_table_TagObjRealmProxy.copyOrUpdate(realm, (co_lorretia_nimbusnote_db_table_TagObjRealmProxy.TagObjColumnInfo) realm.getSchema().getColumnInfo(TagObj.class), (TagObj) obj, update, cache, flags));
        } else if (clazz.equals(NoteObj.class)) {
            return clazz.cast(co_lorretia_nimbusnote_db_table_NoteObjRealmProxy.copyOrUpdate(realm, (co_lorretia_nimbusnote_db_table_NoteObjRealmProxy.NoteObjColumnInfo) realm.getSchema().getColumnInfo(NoteObj.class), (NoteObj) obj, update, cache, flags));
        } else if (clazz.equals(FolderObj.class)) {
            return clazz.cast(co_lorretia_note_db_tables_FolderObjRealmProxy.copyOrUpdate(realm, (co_lorretia_note_db_tables_FolderObjRealmProxy.FolderObjColumnInfo) realm.getSchema().getColumnInfo(FolderObj.class), (FolderObj) obj, update, cache, flags));
        } else if (clazz.equals(TodoObj.class)) {
            return clazz.cast(co_lorretia_note_db_tables_TodoObjRealmProxy.copyOrUpdate(realm, (co_lorretia_note_db_tables_TodoObjRealmProxy.TodoObjColumnInfo) realm.getSchema().getColumnInfo(TodoObj.class), (TodoObj) obj, update, cache, flags));
        } else if (clazz.equals(AttachmentObj.class)) {
            return clazz.cast(co_lorretia_note_db_tables_AttachmentObjRealmProxy.copyOrUpdate(realm, (co_lorretia_note_db_tables_AttachmentObjRealmProxy.AttachmentObjColumnInfo) realm.getSchema().getColumnInfo(AttachmentObj.class), (AttachmentObj) obj, update, cache, flags));
        } else if (clazz.equals(ReminderObj.class)) {
            return clazz.cast(co_lorretia_note_db_tables_ReminderObjRealmProxy.copyOrUpdate(realm, (co_lorretia_note_db_tables_ReminderObjRealmProxy.ReminderObjColumnInfo) realm.getSchema().getColumnInfo(ReminderObj.class), (ReminderObj) obj, update, cache, flags));
        } else {
            // Reached when obj's class, or the superclass of a proxy, is none of the eight model
            // classes.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts one object by passing it, together with the shared cache, to the proxy for its
     * class. The cache maps RealmModel instances to Long values and is carried between calls by
     * the caller.
     */
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz =
                (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        // The class chosen for dispatch is the superclass when object is a proxy. This way, a
        // proxy and a plain instance of the same model class reach the same insert.
        if (clazz.equals(KeyObj.class)) {
            co_lorretia_nimbusnote_db_table_KeyObjRealmProxy.insert(realm, (KeyObj) object, cache);
        } else if (clazz.equals(WorkSpaceObj.class)) {
            co_lorretia_nimbusnote_db_table_WorkSpaceObjRealmProxy.insert(realm, (WorkSpaceObj) object, cache);
        } else if (clazz.equals(TagObj.class)) {
            co_lorretia_nimbusnote_db_table_TagObjRealmProxy.insert(realm, (TagObj) object, cache);
        } else if (clazz.equals(NoteObj.class)) {
            co_lorretia_nimbusnote_db_table_NoteObjRealmProxy.insert(realm, (NoteObj) object, cache);
        } else if (clazz.equals(FolderObj.class)) {
            co_lorretia_note_db_tables_FolderObjRealmProxy.insert(realm, (FolderObj) object, cache);
        } else if (clazz.equals(TodoObj.class)) {
            co_lorretia_note_db_tables_TodoObjRealmProxy.insert(realm, (TodoObj) object, cache);
        } else if (clazz.equals(AttachmentObj.class)) {
            co_lorretia_note_db_tables_AttachmentObjRealmProxy.insert(realm, (AttachmentObj) object, cache);
        } else if (clazz.equals(ReminderObj.class)) {
            co_lorretia_note_db_tables_ReminderObjRealmProxy.insert(realm, (ReminderObj) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts every element of objects. Nothing is done, and nothing is thrown, when the
     * collection is empty. The first element's class alone picks the proxy, and that same proxy
     * then handles every remaining element through the shared iterator.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel firstObj = null;
        // The whole body is guarded by hasNext. For an empty collection, neither a class nor a
        // cache is ever created.
        if (iterator.hasNext()) {
            // The first element is taken from the iterator here. The iterator is therefore already
            // past it when it is later handed on for the remaining elements.
            firstObj = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz =
                    (Class<RealmModel>) ((firstObj instanceof RealmObjectProxy) ? firstObj.getClass().getSuperclass() : firstObj.getClass());

            // A single cache is made for the whole batch and sized to the number of objects. The
            // first element and the rest share it, so entries recorded while inserting the first
            // element are still there when the rest are inserted.
            Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
            // The first element is inserted on its own through the single-object insert of its
            // proxy. For example, with three NoteObj items, this inserts the first one. The
            // iterator-based call below then covers the remaining two.
            if (clazz.equals(KeyObj.class)) {
                co_lorretia_nimbusnote_db_table_KeyObjRealmProxy.insert(realm, (KeyObj) firstObj, cache);
            } else if (clazz.equals(WorkSpaceObj.class)) {
                co_lorretia_nimbusnote_db_table_WorkSpaceObjRealmProxy.insert(realm, (WorkSpaceObj) firstObj, cache);
            } else if (clazz.equals(TagObj.class)) {
                co_lorretia_nimbusnote_db_table_TagObjRealmProxy.insert(realm, (TagObj) firstObj, cache);
            } else if (clazz.equals(NoteObj.class)) {
                co_lorretia_nimbusnote_db_table_NoteObjRealmProxy.insert(realm, (NoteObj) firstObj, cache);
            } else if (clazz.equals(FolderObj.class)) {
                co_lorretia_note_db_tables_FolderObjRealmProxy.insert(realm, (FolderObj) firstObj, cache);
            } else if (clazz.equals(TodoObj.class)) {
                co_lorretia_note_db_tables_TodoObjRealmProxy.insert(realm, (TodoObj) firstObj, cache);
            } else if (clazz.equals(AttachmentObj.class)) {
                co_lorretia_note_db_tables_AttachmentObjRealmProxy.insert(realm, (AttachmentObj) firstObj, cache);
            } else if (clazz.equals(ReminderObj.class)) {
                co_lorretia_note_db_tables_ReminderObjRealmProxy.insert(realm, (ReminderObj) firstObj, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // This is skipped for a one-element collection. When it runs, the iterator continues
            // from the second element, so the first is not inserted a second time.
            if (iterator.hasNext()) {
                if (clazz.equals(KeyObj.class)) {
                    co_lorretia_nimbusnote_db_table_KeyObjRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(WorkSpaceObj.class)) {
                    co_lorretia_nimbusnote_db_table_WorkSpaceObjRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(TagObj.class)) {
                    co_lorretia_nimbusnote_db_table_TagObjRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(NoteObj.class)) {
                    co_lorretia_nimbusnote_db_table_NoteObjRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(FolderObj.class)) {
                    co_lorretia_note_db_tables_FolderObjRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(TodoObj.class)) {
                    co_lorretia_note_db_tables_TodoObjRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(AttachmentObj.class)) {
                    co_lorretia_note_db_tables_AttachmentObjRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ReminderObj.class)) {
                    co_lorretia_note_db_tables_ReminderObjRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Same dispatch as the single-object insert, but calls each proxy's insertOrUpdate. The cache
     * is passed through unchanged.
     */
    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz =
                (Class<RealmModel>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        if (clazz.equals(KeyObj.class)) {
            co_lorretia_nimbusnote_db_table_KeyObjRealmProxy.insertOrUpdate(realm, (KeyObj) obj, cache);
        } else if (clazz.equals(WorkSpaceObj.class)) {
            co_lorretia_nimbusnote_db_table_WorkSpaceObjRealmProxy.insertOrUpdate(realm, (WorkSpaceObj) obj, cache);
        } else if (clazz.equals(TagObj.class)) {
            co_lorretia_nimbusnote_db_table_TagObjRealmProxy.insertOrUpdate(realm, (TagObj) obj, cache);
        } else if (clazz.equals(NoteObj.class)) {
            co_lorretia_nimbusnote_db_table_NoteObjRealmProxy.insertOrUpdate(realm, (NoteObj) obj, cache);
        } else if (clazz.equals(FolderObj.class)) {
            co_lorretia_note_db_tables_FolderObjRealmProxy.insertOrUpdate(realm, (FolderObj) obj, cache);
        } else if (clazz.equals(TodoObj.class)) {
            co_lorretia_note_db_tables_TodoObjRealmProxy.insertOrUpdate(realm, (TodoObj) obj, cache);
        } else if (clazz.equals(AttachmentObj.class)) {
            co_lorretia_note_db_tables_AttachmentObjRealmProxy.insertOrUpdate(realm, (AttachmentObj) obj, cache);
        } else if (clazz.equals(ReminderObj.class)) {
            co_lorretia_note_db_tables_ReminderObjRealmProxy.insertOrUpdate(realm, (ReminderObj) obj, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Works like the collection insert above, but calls insertOrUpdate. An empty collection does
     * nothing. The first element's class picks the proxy, that element is handled on its own, and
     * the same iterator then carries the rest to the same proxy.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel firstObj = null;
        if (iterator.hasNext()) {
            firstObj = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz =
                    (Class<RealmModel>) ((firstObj instanceof RealmObjectProxy) ? firstObj.getClass().getSuperclass() : firstObj.getClass());

            // The cache is shared between the first element's call and the iterator call that
            // follows. Its initial capacity is the size of the collection.
            Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
            if (clazz.equals(KeyObj.class)) {
                co_lorretia_nimbusnote_db_table_KeyObjRealmProxy.insertOrUpdate(realm, (KeyObj) firstObj, cache);
            } else if (clazz.equals(WorkSpaceObj.class)) {
                co_lorretia_nimbusnote_db_table_WorkSpaceObjRealmProxy.insertOrUpdate(realm, (WorkSpaceObj) firstObj, cache);
            } else if (clazz.equals(TagObj.class)) {
                co_lorretia_nimbusnote_db_table_TagObjRealmProxy.insertOrUpdate(realm, (TagObj) firstObj, cache);
            } else if (clazz.equals(NoteObj.class)) {
                co_lorretia_nimbusnote_db_table_NoteObjRealmProxy.insertOrUpdate(realm, (NoteObj) firstObj, cache);
            } else if (clazz.equals(FolderObj.class)) {
                co_lorretia_note_db_tables_FolderObjRealmProxy.insertOrUpdate(realm, (FolderObj) firstObj, cache);
            } else if (clazz.equals(TodoObj.class)) {
                co_lorretia_note_db_tables_TodoObjRealmProxy.insertOrUpdate(realm, (TodoObj) firstObj, cache);
            } else if (clazz.equals(AttachmentObj.class)) {
                co_lorretia_note_db_tables_AttachmentObjRealmProxy.insertOrUpdate(realm, (AttachmentObj) firstObj, cache);
            } else if (clazz.equals(ReminderObj.class)) {
                co_lorretia_note_db_tables_ReminderObjRealmProxy.insertOrUpdate(realm, (ReminderObj) firstObj, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // The iterator has already been advanced past the first element. For a collection of
            // size one, this block does not run.
            if (iterator.hasNext()) {
                if (clazz.equals(KeyObj.class)) {
                    co_lorretia_nimbusnote_db_table_KeyObjRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(WorkSpaceObj.class)) {
                    co_lorretia_nimbusnote_db_table_WorkSpaceObjRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(TagObj.class)) {
                    co_lorretia_nimbusnote_db_table_TagObjRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(NoteObj.class)) {
                    co_lorretia_nimbusnote_db_table_NoteObjRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(FolderObj.class)) {
                    co_lorretia_note_db_tables_FolderObjRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(TodoObj.class)) {
                    co_lorretia_note_db_tables_TodoObjRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(AttachmentObj.class)) {
                    co_lorretia_note_db_tables_AttachmentObjRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ReminderObj.class)) {
                    co_lorretia_note_db_tables_ReminderObjRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Creates an object of clazz from json, or updates an existing one when update is true,
     * through the matching proxy. A JSONException raised by the proxy is passed straight up to the
     * caller.
     */
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // clazz goes through checkClass before the chain runs, the same as in createColumnInfo.
        checkClass(clazz);

        if (clazz.equals(KeyObj.class)) {
            return clazz.cast(co_lorretia_nimbusnote_db_table_KeyObjRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(WorkSpaceObj.class)) {
            return clazz.cast(co_lorretia_nimbusnote_db_table_WorkSpaceObjRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(TagObj.class)) {
            return clazz.cast(co_lorretia_nimbusnote_db_table_TagObjRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(NoteObj.class)) {
            return clazz.cast(co_lorretia_nimbusnote_db_table_NoteObjRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(FolderObj.class)) {
            return clazz.cast(co_lorretia_note_db_tables_FolderObjRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(TodoObj.class)) {
            return clazz.cast(co_lorretia_note_db_tables_TodoObjRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(AttachmentObj.class)) {
            return clazz.cast(co_lorretia_note_db_tables_AttachmentObjRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ReminderObj.class)) {
            return clazz.cast(co_lorretia_note_db_tables_ReminderObjRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Reads one object of clazz from reader through the matching proxy. There is no update flag,
     * so every call goes to the proxy's create path. An IOException from the reader is passed up
     * to the caller.
     */
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        // The class is checked here before the reader is passed to any proxy.
        checkClass(clazz);

        if (clazz.equals(KeyObj.class)) {
            return clazz.cast(co_lorretia_nimbusnote_db_table_KeyObjRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(WorkSpaceObj.class)) {
            return clazz.cast(co_lorretia_nimbusnote_db_table_WorkSpaceObjRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(TagObj.class)) {
            return clazz.cast(co_lorretia_nimbusnote_db_table_TagObjRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(NoteObj.class)) {
            return clazz.cast(co_lorretia_nimbusnote_db_table_NoteObjRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(FolderObj.class)) {
            return clazz.cast(co_lorretia_note_db_tables_FolderObjRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(TodoObj.class)) {
            return clazz.cast(co_lorretia_note_db_tables_TodoObjRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(AttachmentObj.class)) {
            return clazz.cast(co_lorretia_note_db_tables_AttachmentObjRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ReminderObj.class)) {
            return clazz.cast(co_lorretia_note_db_tables_ReminderObjRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Builds a detached copy of realmObject through its proxy, limited to maxDepth levels of
     * linked objects. The cache is handed to that proxy as well.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Unlike copyOrUpdate, this always takes the superclass without an instanceof test, so it
        // only maps to a model class when realmObject's class extends one. When it does not, no
        // branch matches and the missing-proxy exception is thrown.
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(KeyObj.class)) {
            // The depth argument starts at 0 for the top-level object, and maxDepth is passed
            // unchanged. For example, with maxDepth 2 the proxy starts at level 0 of 2.
            return clazz.cast(co_lorretia_nimbusnote_db_table_KeyObjRealmProxy.createDetachedCopy((KeyObj) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(WorkSpaceObj.class)) {
            return clazz.cast(co_lorretia_nimbusnote_db_table_WorkSpaceObjRealmProxy.createDetachedCopy((WorkSpaceObj) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(TagObj.class)) {
            return clazz.cast(co_lorretia_nimbusnote_db_table_TagObjRealmProxy.createDetachedCopy((TagObj) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(NoteObj.class)) {
            return clazz.cast(co_lorretia_nimbusnote_db_table_NoteObjRealmProxy.createDetachedCopy((NoteObj) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(FolderObj.class)) {
            return clazz.cast(co_lorretia_note_db_tables_FolderObjRealmProxy.createDetachedCopy((FolderObj) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(TodoObj.class)) {
            return clazz.cast(co_lorretia_note_db_tables_TodoObjRealmProxy.createDetachedCopy((TodoObj) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(AttachmentObj.class)) {
            return clazz.cast(co_lorretia_note_db_tables_AttachmentObjRealmProxy.createDetachedCopy((AttachmentObj) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ReminderObj.class)) {
            return clazz.cast(co_lorretia_note_db_tables_ReminderObjRealmProxy.createDetachedCopy((ReminderObj) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Always returns true. No field or argument affects the result.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }

}
