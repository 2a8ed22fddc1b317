/*
 * Manages to-do items grouped by parentId. Each method builds a DaoGetRequest filter, reads
 * through getUserModels or getUserModel, and writes through upSert or deleteFromDB, passing the
 * caller's onPostAction on to the final write. Replacing a parent's items with server data deletes
 * that parent's existing rows first and upserts the new list only inside the delete callback, so
 * the two steps run in order. Renaming sets lockChangesNotify(true) before the read and sets it
 * back to false in the upsert callback, before onPostAction runs.
 */
package co.lorretia.note.db.dao

import co.lorretia.core.ext.safeLet
import co.lorretia.core.utils.generator.IdGenerator
import co.lorretia.note.db.dao.base.TodoDaoBaseImpl
import co.lorretia.note.db.tables.TodoObj
import co.lorretia.note.utils.DateTime
import com.norneno.nimbussdk.net.NimbusSDK
import com.norneno.nimbussdk.net.response.entities.SyncTodoEntity

class TodoObjDaoImpl(workSpaceId: String?) : TodoDaoBaseImpl(workSpaceId), TodoObjDao {

    override fun create(parentId: String) = TodoObj().apply {
        globalId = IdGenerator.get(IdGenerator.ID.TODO)
        this.parentId = parentId
        dateAdded = DateTime.getCurrentTimeInSeconds()
        label = null
        checked = false
        uniqueUserName = NimbusSDK.getAccountManager().uniqueUserName
    }

    override fun getNoteTodosCount(parentId: String): Long {
        return getUserModels(DaoGetRequest().equalTo("parentId", parentId)).size.toLong()
    }

    override fun getNoteTodoList(parentId: String): ArrayList<TodoObj> {
        return ArrayList(getUserModels(DaoGetRequest().equalTo("parentId", parentId)))
    }

    override fun getNoteActiveTodoCount(parentId: String): Long {
        return getUserModels(DaoGetRequest().equalTo("parentId", parentId).equalTo("checked", false)).size.toLong()
    }

    override fun getFirstTodo(parentId: String): TodoObj? {
        // Returns the first item in the order getUserModels yields them, or null when the parent
        // has none.
        getUserModels(DaoGetRequest().equalTo("parentId", parentId)).forEach {
            return it
        }
        return null
    }

    override fun deleteNoteTodoAndAllDataFromDevice(parentId: String?, onPostAction: (() -> Unit)?) {
        deleteFromDB(DaoGetRequest().equalTo("parentId", parentId), onPostAction)
    }

    override fun getSyncTodoEntityList(parentId: String): List<SyncTodoEntity> {
        // Sorting by index makes the entities come out in list order, not storage order.
        return getUserModels(DaoGetRequest().equalTo("parentId", parentId))
                .sortedBy { it.index }
                .map {
                    SyncTodoEntity().apply {
                        global_id = it.globalId
                        checked = it.checked
                        label = it.label
                        date = it.dateAdded
                    }
                }
    }

    override fun updateNoteTodosDownloadedFromServer(todoObjs: List<TodoObj>, onPostAction: (() -> Unit)?) {
        // The parentId comes from the first element only, so an empty list throws
        // IndexOutOfBoundsException, and only that parent's rows are deleted.
        val parentId = todoObjs[0].parentId
        deleteFromDB(DaoGetRequest().equalTo("parentId", parentId)) {
            // Add all to DB
            upSert(todoObjs, onPostAction)
        }
    }

    override fun addNewTodo(title: String?, parentId: String?, onPostAction: (() -> Unit)?) {
        safeLet(title, parentId) { safeTitle, safeParent ->
            val all = getUserModels(DaoGetRequest().contains("parentId", safeParent))
            create(safeParent).apply {
                // Trims whitespace and control characters (anything up to a space) from both ends.
                label = safeTitle.trim { it <= ' ' }
                // The new item goes after the highest existing index: with indexes 0, 1 and 4 it
                // gets 5, and with no items it gets 0.
                index = if (all.isNotEmpty()) all.maxOf { it.index } + 1 else 0
                upSert(this, onPostAction)
            }
        }
    }

    override fun invertTodoState(globalId: String, onPostAction: (() -> Unit)?) {
        getUserModel(globalId) {
            it.checked = !(it.checked)
            upSert(it, onPostAction)
        }
    }

    override fun deleteTodo(globalId: String, onPostAction: (() -> Unit)?) {
        deleteFromDB(DaoGetRequest().equalTo("globalId", globalId), onPostAction)
    }

    override fun markAllDone(parentId: String, onPostAction: (() -> Unit)?) {
        // Every item is marked checked, and the whole list is written in a single upSert call.
        getUserModels(DaoGetRequest().equalTo("parentId", parentId))
                .map {
                    it.checked = true
                    it
                }.apply {
                    upSert(this, onPostAction)
                }
    }

    override fun renameTodo(todoGlobalId: String, newLabel: String, onPostAction: (() -> Unit)?) {
        lockChangesNotify(true)
        getUserModel(todoGlobalId) {
            it.label = newLabel
            upSert(it) {
                lockChangesNotify(false)
                onPostAction?.invoke()
            }
        }
    }

    override fun deleteAllCompleted(parentId: String, onPostAction: (() -> Unit)?) {
        deleteFromDB(DaoGetRequest().equalTo("parentId", parentId).equalTo("checked", true), onPostAction)
    }

    override fun deleteAll(parentId: String, onPostAction: (() -> Unit)?) {
        deleteFromDB(DaoGetRequest().equalTo("parentId", parentId), onPostAction)
    }

}
