/*
 * Routes every Realm operation for seven note-app model classes to static helpers on each class's
 * proxy type. Each method first settles on one model class. It takes the class as passed, or
 * derives it from an object, stepping to the superclass when the object is a RealmObjectProxy. It
 * then walks an if/else chain of exact class comparisons and calls the matching proxy's method; a
 * class outside the seven ends in getMissingProxyClassException. The state shared between methods
 * is the immutable MODEL_CLASSES set, plus the BaseRealm object context that newInstance fills
 * before building a proxy and clears afterwards.
 */
package io.realm;

import android.util.JsonReader;

import co.lorretia.nimbusnote.db.table.KeyObj;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.db.tables.TagObj;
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
 * Each override turns a model class or object into a call on one proxy type. The seven classes in
 * MODEL_CLASSES and the seven branches in every if/else chain must stay the same set, or a class
 * would be reported as managed yet fail dispatch with getMissingProxyClassException.
 */
@RealmModule
class BaseDbModuleMediator extends RealmProxyMediator {

    /**
     * Fixed set of the model classes this module handles; it is filled once in the static block
     * and returned unchanged by getModelClasses.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // Initial capacity 7 matches the seven classes added below; it only sizes the table and
        // does not limit the set.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>(7);
        modelClasses.add(AttachmentObj.class);
        modelClasses.add(ReminderObj.class);
        modelClasses.add(TagObj.class);
        modelClasses.add(KeyObj.class);
        modelClasses.add(NoteObj.class);
        modelClasses.add(TodoObj.class);
        modelClasses.add(FolderObj.class);
        // Wrapping in an unmodifiable view means callers of getModelClasses get the shared set but
        // cannot add or remove classes from it.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Builds a new map on each call, with one entry per model class, each paired with the schema
     * description its proxy type reports.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // Capacity 7 matches the seven puts below.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(7);
        // Each model class is keyed by its own class object, so a lookup by a proxy subclass would
        // miss; callers must use the model class itself.
        infoMap.put(AttachmentObj.class, co_lorretia_note_db_tables_AttachmentObjRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ReminderObj.class, co_lorretia_note_db_tables_ReminderObjRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(TagObj.class, co_lorretia_nimbusnote_db_table_TagObjRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(KeyObj.class, co_lorretia_nimbusnote_db_table_KeyObjRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(NoteObj.class, co_lorretia_nimbusnote_db_table_NoteObjRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(TodoObj.class, co_lorretia_note_db_tables_TodoObjRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(FolderObj.class, co_lorretia_note_db_tables_FolderObjRealmProxy.getExpectedObjectSchemaInfo());
        return infoMap;
    }

    /**
     * Returns the column description for one model class by asking that class's proxy to build it
     * from the given schema info.
     */
    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz,
                                       OsSchemaInfo schemaInfo) {
        // checkClass runs on clazz before any branch is tried, so its outcome comes before
        // dispatch.
        checkClass(clazz);

        // Class.equals is identity on class objects, so only the exact model class matches; a
        // proxy subclass passed here would fall through to the final else.
        if (clazz.equals(AttachmentObj.class)) {
            return co_lorretia_note_db_tables_AttachmentObjRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ReminderObj.class)) {
            return co_lorretia_note_db_tables_ReminderObjRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(TagObj.class)) {
            return co_lorretia_nimbusnote_db_table_TagObjRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(KeyObj.class)) {
            return co_lorretia_nimbusnote_db_table_KeyObjRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(NoteObj.class)) {
            return co_lorretia_nimbusnote_db_table_NoteObjRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(TodoObj.class)) {
            return co_lorretia_note_db_tables_TodoObjRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(FolderObj.class)) {
            return co_lorretia_note_db_tables_FolderObjRealmProxy.createColumnInfo(schemaInfo);
        } else {
            // Reached only when clazz is none of the seven classes compared above.
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        // The branches are independent exact matches, so their order does not change the result;
        // each class appears once.
        if (clazz.equals(AttachmentObj.class)) {
            return "AttachmentObj";
        } else if (clazz.equals(ReminderObj.class)) {
            return "ReminderObj";
        } else if (clazz.equals(TagObj.class)) {
            return "TagObj";
        } else if (clazz.equals(KeyObj.class)) {
            return "KeyObj";
        } else if (clazz.equals(NoteObj.class)) {
            return "NoteObj";
        } else if (clazz.equals(TodoObj.class)) {
            return "TodoObj";
        } else if (clazz.equals(FolderObj.class)) {
            return "FolderObj";
        } else {
            // Any other class, including a proxy subclass of a listed model, ends here.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Creates an empty proxy object for clazz while the realm, row, column info, default-value
     * flag and excluded fields sit in the BaseRealm object context.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz,
                                                Object baseRealm,
                                                Row row,
                                                ColumnInfo columnInfo,
                                                boolean acceptDefaultValue,
                                                List<String> excludeFields) {
        // The context object is fetched once and reused for both set and clear, so the same
        // instance is filled and emptied.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // baseRealm arrives as Object and is cast here; a value that is not a BaseRealm throws
            // ClassCastException before any proxy is built. The context is filled before
            // checkClass and before the constructor, so the proxy is created while these values
            // are in place.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);

            if (clazz.equals(AttachmentObj.class)) {
                // clazz.cast returns the proxy typed as E and would throw ClassCastException if
                // the proxy were not an instance of clazz.
                return clazz.cast(new co_lorretia_note_db_tables_AttachmentObjRealmProxy());
            } else if (clazz.equals(ReminderObj.class)) {
                return clazz.cast(new co_lorretia_note_db_tables_ReminderObjRealmProxy());
            } else if (clazz.equals(TagObj.class)) {
                return clazz.cast(new co_lorretia_nimbusnote_db_table_TagObjRealmProxy());
            } else if (clazz.equals(KeyObj.class)) {
                return clazz.cast(new co_lorretia_nimbusnote_db_table_KeyObjRealmProxy());
            } else if (clazz.equals(NoteObj.class)) {
                return clazz.cast(new co_lorretia_nimbusnote_db_table_NoteObjRealmProxy());
            } else if (clazz.equals(TodoObj.class)) {
                return clazz.cast(new co_lorretia_note_db_tables_TodoObjRealmProxy());
            } else if (clazz.equals(FolderObj.class)) {
                return clazz.cast(new co_lorretia_note_db_tables_FolderObjRealmProxy());
            } else {
                // Throwing here still runs the finally block, so the context is cleared even for
                // an unknown class.
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Runs on every exit path, normal return or exception, so the values set above never
            // outlive this call.
            objectContext.clear();
        }
    }

    /**
     * Returns the shared MODEL_CLASSES set itself, not a copy; the unmodifiable wrapper keeps it
     * from being changed.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm,
                                                 E obj,
                                                 boolean update,
                                                 Map<RealmModel, RealmObjectProxy> cache,
                                                 Set<ImportFlag> flags) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // For a proxy object the superclass is the model class, while a plain model instance is
        // its own class. For example, a NoteObj proxy and a plain NoteObj both resolve to NoteObj.
        // There is no checkClass call here, so an unlisted class is caught only by the final else.
        if (clazz.equals(AttachmentObj.class)) {
            // The column info is read from the realm's schema for the model class and cast to the
            // proxy's own column-info type before being handed over, together with update, cache
            // and flags.
            return clazz.cast(co_lorretia_note_db_tables_AttachmentObjRealmProxy.copyOrUpdate(realm, (co_lorretia_note_db_tables_AttachmentObjRealmProxy.AttachmentObjColumnInfo) realm.getSchema().getColumnInfo(co.lorretia.note.db.tables.AttachmentObj.class), (co.lorretia.note.db.tables.AttachmentObj) obj, update, cache, flags));
        } else if (clazz.equals(ReminderObj.class)) {
            return clazz.cast(co_lorretia_note_db_tables_ReminderObjRealmProxy.copyOrUpdate(realm, (co_lorretia_note_db_tables_ReminderObjRealmProxy.ReminderObjColumnInfo) realm.getSchema().getColumnInfo(co.lorretia.note.db.tables.ReminderObj.class), (co.lorretia.note.db.tables.ReminderObj) obj, update, cache, flags));
        } else if (clazz.equals(TagObj.class)) {
            return clazz.cast(co_lorretia_nimbusnote_db_table_TagObjRealmProxy.copyOrUpdate(realm, (co_lorretia_nimbusnote_db_table_TagObjRealmProxy.TagObjColumnInfo) realm.getSchema().getColumnInfo(co.lorretia.note.db.tables.TagObj.class), (co.lorretia.note.db.tables.TagObj) obj, update, cache, flags));
        } else if (clazz.equals(KeyObj.class)) {
            return clazz.cast(co_lorretia_nimbusnote_db_table_KeyObjRealmProxy.copyOrUpdate(realm, (co_lorretia_nimbusnote_db_table_KeyObjRealmProxy.KeyObjColumnInfo) realm.getSchema().getColumnInfo(co.lorretia.nimbusnote.db.table.KeyObj.class), (co.lorretia.nimbusnote.db.table.KeyObj) obj, update, cache, flags));
        } else if (clazz.equals(NoteObj.class)) {
            return clazz.cast(co_lorretia_nimbusnote_db_table_NoteObjRealmProxy.copyOrUpdate(realm, (co_lorretia_nimbusnote_db_table_NoteObjRealmProxy.NoteObjColumnInfo) realm.getSchema().getColumnInfo(co.lorretia.note.db.tables.NoteObj.class), (co.lorretia.note.db.tables.NoteObj) obj, update, cache, flags));
        } else if (clazz.equals(TodoObj.class)) {
            return clazz.cast(co_lorretia_note_db_tables_TodoObjRealmProxy.copyOrUpdate(realm, (co_lorretia_note_db_tables_TodoObjRealmProxy.TodoObjColumnInfo) realm.getSchema().getColumnInfo(co.lorretia.note.db.tables.TodoObj.class), (co.lorretia.note.db.tables.TodoObj) obj, update, cache, flags));
        } else if (clazz.equals(FolderObj.class)) {
            return clazz.cast(co_lorretia_note_db_tables_FolderObjRealmProxy.copyOrUpdate(realm, (co_lorretia_note_db_tables_FolderObjRealmProxy.FolderObjColumnInfo) realm.getSchema().getColumnInfo(co.lorretia.note.db.tables.FolderObj.class), (co.lorretia.note.db.tables.FolderObj) obj, update, cache, flags));
        } else {
            // Reached when the resolved class matches none of the seven models.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts one object through its proxy's helper. The cache map is passed through untouched, so
     * a caller inserting several objects can share one map across calls.
     */
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // This cast is correct because object is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        // The class is resolved the same way as in copyOrUpdate: superclass for proxies, own class
        // otherwise.
        if (clazz.equals(AttachmentObj.class)) {
            // The object is cast to the model type so the proxy's typed insert overload is chosen.
            co_lorretia_note_db_tables_AttachmentObjRealmProxy.insert(realm, (co.lorretia.note.db.tables.AttachmentObj) object, cache);
        } else if (clazz.equals(ReminderObj.class)) {
            co_lorretia_note_db_tables_ReminderObjRealmProxy.insert(realm, (co.lorretia.note.db.tables.ReminderObj) object, cache);
        } else if (clazz.equals(TagObj.class)) {
            co_lorretia_nimbusnote_db_table_TagObjRealmProxy.insert(realm, (co.lorretia.note.db.tables.TagObj) object, cache);
        } else if (clazz.equals(KeyObj.class)) {
            co_lorretia_nimbusnote_db_table_KeyObjRealmProxy.insert(realm, (co.lorretia.nimbusnote.db.table.KeyObj) object, cache);
        } else if (clazz.equals(NoteObj.class)) {
            co_lorretia_nimbusnote_db_table_NoteObjRealmProxy.insert(realm, (co.lorretia.note.db.tables.NoteObj) object, cache);
        } else if (clazz.equals(TodoObj.class)) {
            co_lorretia_note_db_tables_TodoObjRealmProxy.insert(realm, (co.lorretia.note.db.tables.TodoObj) object, cache);
        } else if (clazz.equals(FolderObj.class)) {
            co_lorretia_note_db_tables_FolderObjRealmProxy.insert(realm, (co.lorretia.note.db.tables.FolderObj) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Bulk insert that routes the whole collection by the class of its first element.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        // One iterator is used both to read the first element and, later, to hand the rest to the
        // proxy, so no element is visited twice.
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // The cache is sized from the collection and then shared by the first single insert and
        // the following iterator insert.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // For an empty collection nothing is inserted and nothing is thrown; the cache map is just
        // dropped.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            // Only the first element's class decides the branch, so the code expects one model
            // class for the whole collection.
            if (clazz.equals(AttachmentObj.class)) {
                // The first element goes through the single-object overload. For example, with [a,
                // b, c] all NoteObj, a is inserted here and the iterator is left pointing at b.
                co_lorretia_note_db_tables_AttachmentObjRealmProxy.insert(realm, (co.lorretia.note.db.tables.AttachmentObj) object, cache);
            } else if (clazz.equals(ReminderObj.class)) {
                co_lorretia_note_db_tables_ReminderObjRealmProxy.insert(realm, (co.lorretia.note.db.tables.ReminderObj) object, cache);
            } else if (clazz.equals(TagObj.class)) {
                co_lorretia_nimbusnote_db_table_TagObjRealmProxy.insert(realm, (co.lorretia.note.db.tables.TagObj) object, cache);
            } else if (clazz.equals(KeyObj.class)) {
                co_lorretia_nimbusnote_db_table_KeyObjRealmProxy.insert(realm, (co.lorretia.nimbusnote.db.table.KeyObj) object, cache);
            } else if (clazz.equals(NoteObj.class)) {
                co_lorretia_nimbusnote_db_table_NoteObjRealmProxy.insert(realm, (co.lorretia.note.db.tables.NoteObj) object, cache);
            } else if (clazz.equals(TodoObj.class)) {
                co_lorretia_note_db_tables_TodoObjRealmProxy.insert(realm, (co.lorretia.note.db.tables.TodoObj) object, cache);
            } else if (clazz.equals(FolderObj.class)) {
                co_lorretia_note_db_tables_FolderObjRealmProxy.insert(realm, (co.lorretia.note.db.tables.FolderObj) object, cache);
            } else {
                // An unknown first class throws here before any other element is read.
                throw getMissingProxyClassException(clazz);
            }
            // Skipped for a one-element collection, since the iterator is already exhausted after
            // the first insert.
            if (iterator.hasNext()) {
                if (clazz.equals(AttachmentObj.class)) {
                    // The same proxy's iterator overload receives the remaining elements; with [a,
                    // b, c] it gets b and c, and it shares the cache filled by the first insert.
                    co_lorretia_note_db_tables_AttachmentObjRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ReminderObj.class)) {
                    co_lorretia_note_db_tables_ReminderObjRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(TagObj.class)) {
                    co_lorretia_nimbusnote_db_table_TagObjRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(KeyObj.class)) {
                    co_lorretia_nimbusnote_db_table_KeyObjRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(NoteObj.class)) {
                    co_lorretia_nimbusnote_db_table_NoteObjRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(TodoObj.class)) {
                    co_lorretia_note_db_tables_TodoObjRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(FolderObj.class)) {
                    co_lorretia_note_db_tables_FolderObjRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Same routing as the single-object insert, but calls each proxy's insertOrUpdate helper and
     * passes the caller's cache through.
     */
    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // The class comes from the superclass for proxy objects and from the object itself
        // otherwise; there is no checkClass step.
        if (clazz.equals(AttachmentObj.class)) {
            co_lorretia_note_db_tables_AttachmentObjRealmProxy.insertOrUpdate(realm, (co.lorretia.note.db.tables.AttachmentObj) obj, cache);
        } else if (clazz.equals(ReminderObj.class)) {
            co_lorretia_note_db_tables_ReminderObjRealmProxy.insertOrUpdate(realm, (co.lorretia.note.db.tables.ReminderObj) obj, cache);
        } else if (clazz.equals(TagObj.class)) {
            co_lorretia_nimbusnote_db_table_TagObjRealmProxy.insertOrUpdate(realm, (co.lorretia.note.db.tables.TagObj) obj, cache);
        } else if (clazz.equals(KeyObj.class)) {
            co_lorretia_nimbusnote_db_table_KeyObjRealmProxy.insertOrUpdate(realm, (co.lorretia.nimbusnote.db.table.KeyObj) obj, cache);
        } else if (clazz.equals(NoteObj.class)) {
            co_lorretia_nimbusnote_db_table_NoteObjRealmProxy.insertOrUpdate(realm, (co.lorretia.note.db.tables.NoteObj) obj, cache);
        } else if (clazz.equals(TodoObj.class)) {
            co_lorretia_note_db_tables_TodoObjRealmProxy.insertOrUpdate(realm, (co.lorretia.note.db.tables.TodoObj) obj, cache);
        } else if (clazz.equals(FolderObj.class)) {
            co_lorretia_note_db_tables_FolderObjRealmProxy.insertOrUpdate(realm, (co.lorretia.note.db.tables.FolderObj) obj, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Bulk insertOrUpdate with the same first-element routing as the bulk insert above: one
     * element through the single overload, the rest through the iterator overload.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // One cache for the whole batch, shared by both helper calls below.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // An empty collection does nothing.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            // The class of the first element alone selects the proxy for every element in the
            // collection.
            if (clazz.equals(AttachmentObj.class)) {
                co_lorretia_note_db_tables_AttachmentObjRealmProxy.insertOrUpdate(realm, (co.lorretia.note.db.tables.AttachmentObj) object, cache);
            } else if (clazz.equals(ReminderObj.class)) {
                co_lorretia_note_db_tables_ReminderObjRealmProxy.insertOrUpdate(realm, (co.lorretia.note.db.tables.ReminderObj) object, cache);
            } else if (clazz.equals(TagObj.class)) {
                co_lorretia_nimbusnote_db_table_TagObjRealmProxy.insertOrUpdate(realm, (co.lorretia.note.db.tables.TagObj) object, cache);
            } else if (clazz.equals(KeyObj.class)) {
                co_lorretia_nimbusnote_db_table_KeyObjRealmProxy.insertOrUpdate(realm, (co.lorretia.nimbusnote.db.table.KeyObj) object, cache);
            } else if (clazz.equals(NoteObj.class)) {
                co_lorretia_nimbusnote_db_table_NoteObjRealmProxy.insertOrUpdate(realm, (co.lorretia.note.db.tables.NoteObj) object, cache);
            } else if (clazz.equals(TodoObj.class)) {
                co_lorretia_note_db_tables_TodoObjRealmProxy.insertOrUpdate(realm, (co.lorretia.note.db.tables.TodoObj) object, cache);
            } else if (clazz.equals(FolderObj.class)) {
                co_lorretia_note_db_tables_FolderObjRealmProxy.insertOrUpdate(realm, (co.lorretia.note.db.tables.FolderObj) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // Only runs when at least a second element exists; the iterator has already moved past
            // the first.
            if (iterator.hasNext()) {
                if (clazz.equals(AttachmentObj.class)) {
                    // The remaining elements go to the proxy's iterator overload with the same
                    // cache used for the first element.
                    co_lorretia_note_db_tables_AttachmentObjRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ReminderObj.class)) {
                    co_lorretia_note_db_tables_ReminderObjRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(TagObj.class)) {
                    co_lorretia_nimbusnote_db_table_TagObjRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(KeyObj.class)) {
                    co_lorretia_nimbusnote_db_table_KeyObjRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(NoteObj.class)) {
                    co_lorretia_nimbusnote_db_table_NoteObjRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(TodoObj.class)) {
                    co_lorretia_note_db_tables_TodoObjRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(FolderObj.class)) {
                    co_lorretia_note_db_tables_FolderObjRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Builds or updates an object of clazz from a JSONObject through the matching proxy.
     * JSONException thrown by a proxy passes straight out, as the throws clause declares.
     */
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz,
                                                                  Realm realm,
                                                                  JSONObject json,
                                                                  boolean update)
            throws JSONException {
        // Unlike the object-based methods, clazz is given by the caller here, so checkClass
        // applies to it before dispatch.
        checkClass(clazz);

        if (clazz.equals(AttachmentObj.class)) {
            // The update flag is passed unchanged; what it changes in the proxy is up to the proxy
            // helper.
            return clazz.cast(co_lorretia_note_db_tables_AttachmentObjRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ReminderObj.class)) {
            return clazz.cast(co_lorretia_note_db_tables_ReminderObjRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(TagObj.class)) {
            return clazz.cast(co_lorretia_nimbusnote_db_table_TagObjRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(KeyObj.class)) {
            return clazz.cast(co_lorretia_nimbusnote_db_table_KeyObjRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(NoteObj.class)) {
            return clazz.cast(co_lorretia_nimbusnote_db_table_NoteObjRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(TodoObj.class)) {
            return clazz.cast(co_lorretia_note_db_tables_TodoObjRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(FolderObj.class)) {
            return clazz.cast(co_lorretia_note_db_tables_FolderObjRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Reads one object of clazz from a streaming JsonReader through the matching proxy.
     * IOException from the proxy propagates to the caller.
     */
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
            throws IOException {
        checkClass(clazz);

        if (clazz.equals(AttachmentObj.class)) {
            // The reader is handed over as is, and the proxy consumes it; nothing here reads or
            // resets it.
            return clazz.cast(co_lorretia_note_db_tables_AttachmentObjRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ReminderObj.class)) {
            return clazz.cast(co_lorretia_note_db_tables_ReminderObjRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(TagObj.class)) {
            return clazz.cast(co_lorretia_nimbusnote_db_table_TagObjRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(KeyObj.class)) {
            return clazz.cast(co_lorretia_nimbusnote_db_table_KeyObjRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(NoteObj.class)) {
            return clazz.cast(co_lorretia_nimbusnote_db_table_NoteObjRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(TodoObj.class)) {
            return clazz.cast(co_lorretia_note_db_tables_TodoObjRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(FolderObj.class)) {
            return clazz.cast(co_lorretia_note_db_tables_FolderObjRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Makes an unmanaged copy of a managed object through its proxy, following references down to
     * maxDepth.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Always takes the superclass, so realmObject is expected to be a proxy instance; for a
        // plain model instance clazz would be that instance's parent class, not its own.
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(AttachmentObj.class)) {
            // The current depth starts at 0 at this entry point, while maxDepth and the cache are
            // passed through so the proxy can reuse copies of objects it meets again.
            return clazz.cast(co_lorretia_note_db_tables_AttachmentObjRealmProxy.createDetachedCopy((co.lorretia.note.db.tables.AttachmentObj) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ReminderObj.class)) {
            return clazz.cast(co_lorretia_note_db_tables_ReminderObjRealmProxy.createDetachedCopy((co.lorretia.note.db.tables.ReminderObj) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(TagObj.class)) {
            return clazz.cast(co_lorretia_nimbusnote_db_table_TagObjRealmProxy.createDetachedCopy((co.lorretia.note.db.tables.TagObj) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(KeyObj.class)) {
            return clazz.cast(co_lorretia_nimbusnote_db_table_KeyObjRealmProxy.createDetachedCopy((co.lorretia.nimbusnote.db.table.KeyObj) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(NoteObj.class)) {
            return clazz.cast(co_lorretia_nimbusnote_db_table_NoteObjRealmProxy.createDetachedCopy((co.lorretia.note.db.tables.NoteObj) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(TodoObj.class)) {
            return clazz.cast(co_lorretia_note_db_tables_TodoObjRealmProxy.createDetachedCopy((co.lorretia.note.db.tables.TodoObj) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(FolderObj.class)) {
            return clazz.cast(co_lorretia_note_db_tables_FolderObjRealmProxy.createDetachedCopy((co.lorretia.note.db.tables.FolderObj) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Answers whether a model class is embedded; every listed class returns false.
     */
    @Override
    public <E extends RealmModel> boolean isEmbedded(Class<E> clazz) {
        if (clazz.equals(AttachmentObj.class)) {
            // Each known class returns false, but an unknown class throws instead of returning
            // false, so callers must pass one of the seven.
            return false;
        } else if (clazz.equals(ReminderObj.class)) {
            return false;
        } else if (clazz.equals(TagObj.class)) {
            return false;
        } else if (clazz.equals(KeyObj.class)) {
            return false;
        } else if (clazz.equals(NoteObj.class)) {
            return false;
        } else if (clazz.equals(TodoObj.class)) {
            return false;
        } else if (clazz.equals(FolderObj.class)) {
            return false;
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * None of the seven models is embedded, so every branch throws and this method never returns
     * normally.
     */
    @Override
    public <E extends RealmModel> void updateEmbeddedObject(Realm realm,
                                                            E unmanagedSrcObject,
                                                            E managedDstObject,
                                                            Map<RealmModel, RealmObjectProxy> cache,
                                                            Set<ImportFlag> flags) {
        // The managed destination is a proxy, so its superclass is the model class; the cast is
        // unchecked.
        Class<E> clazz = (Class<E>) managedDstObject.getClass().getSuperclass();

        if (clazz.equals(AttachmentObj.class)) {
            // The exception carries the fully qualified model class name as a string literal.
            throw getNotEmbeddedClassException("co.lorretia.note.db.tables.AttachmentObj");
        } else if (clazz.equals(ReminderObj.class)) {
            throw getNotEmbeddedClassException("co.lorretia.note.db.tables.ReminderObj");
        } else if (clazz.equals(TagObj.class)) {
            throw getNotEmbeddedClassException("co.lorretia.note.db.tables.TagObj");
        } else if (clazz.equals(KeyObj.class)) {
            throw getNotEmbeddedClassException("co.lorretia.nimbusnote.db.table.KeyObj");
        } else if (clazz.equals(NoteObj.class)) {
            throw getNotEmbeddedClassException("co.lorretia.note.db.tables.NoteObj");
        } else if (clazz.equals(TodoObj.class)) {
            throw getNotEmbeddedClassException("co.lorretia.note.db.tables.TodoObj");
        } else if (clazz.equals(FolderObj.class)) {
            throw getNotEmbeddedClassException("co.lorretia.note.db.tables.FolderObj");
        } else {
            // Classes outside the seven get the missing-proxy exception rather than the
            // not-embedded one.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Always reports true; the result does not depend on any state in this class.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
