/*
 * Declares the data-access contract for note to-do items: lookups by note id, live RealmResults
 * bound to a realm the caller supplies, conversion to SyncTodoEntity for sync upload, and
 * I-suffixed methods that add, rename, toggle, reorder, delete or import items.
 */
package com.taldevo.nimbusnote.material.v4.db.dao;

import co.lorretia.note.db.tables.TodoObj;
import com.norneno.nimbussdk.net.response.entities.SyncTodoEntity;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public interface TodoObjDao {

    TodoObj create(String title);

    TodoObj get(String globalId);

    /**
     * Returns live results, so the caller's realm must stay open while they are read.
     */
    RealmResults<TodoObj> getNoteTodosR(Realm realm, String parentId);

    /**
     * The boolean chooses whether completed items are included in the results.
     */
    RealmResults<TodoObj> getNoteTodosWithCompleteTodoFilterR(Realm realm, boolean showCompletedTodo,
                                                              String noteGlobalId);

    List<SyncTodoEntity> getSyncTodoEntityList(String noteGlobalId);

    boolean hasNoteTodos(String noteLocalId);

    SyncTodoEntity convertToSyncTodoEntity(TodoObj todoObj);

    ArrayList<TodoObj> getNoteTodoList(String noteLocalId);

    List<TodoObj> getNoteTodos(String noteGlobalId, boolean addUnfinished);

    TodoObj getFirstTodo(String noteLocalId);

    TodoObj getLastTodo(String noteLocalId);

    long getNoteActiveTodoCount(String noteLocalId);

    long getNoteTodosCount(String noteLocalId);

    /**
     * Takes the caller's realm, so opening it and any transaction are left to the caller.
     */
    void eraseAll(Realm realm, String parentId);

    void addNewTodoI(final String title, final String parentId);

    void renameTodoI(final String title, final String todoGlobalId);

    void invertTodoStateI(final String todoGlobalId);

    void deleteTodoI(String todoGlobalId);

    void deleteNoteTodoAndAllDataFromDevice(Realm realm, String noteGlobalId);

    void markAllDoneI(String noteLocalId);

    /**
     * Takes both items and the position each should move to.
     */
    void interchangeTodoDatesI(TodoObj todoObj1, TodoObj todoObj2,
                                      int todoObj1NewPosition, int todoObj2NewPosition);

    void updateNoteTodosDownloadedFromServerI(List<TodoObj> todoObjList);

    void updateTodosFromMigrationI(List<TodoObj> todoObjList);

    void transitOfflineAccountDataToAuthAccountI();

}
