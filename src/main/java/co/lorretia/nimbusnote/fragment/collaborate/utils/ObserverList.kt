/*
 * Groups observers under the string ID of their request key, holding a list of key and value pairs
 * per ID in insertion order. addListener fires only when the first pair for an ID arrives, and
 * removeListener fires when the whole group is removed. set, add and remove run under one lock.
 */
package co.lorretia.nimbusnote.fragment.collaborate.utils

import android.util.Log

class ObserverList<K : ObserverList.IdKey, V>(private val addListener: (K) -> Unit,
                                              private val removeListener: (K) -> Unit) {

    private val data = LinkedHashMap<String, ArrayList<Pair<K, V>>>()
    private val lock = Any()

    /**
     * Only appends to an existing group and returns false when there is none, so it never triggers
     * addListener.
     */
    fun set(request: K, item: V): Boolean = synchronized(lock) {
        if (data.containsKey(request.ID)) {
            data[request.ID]?.add(Pair(request, item))
            true
        } else {
            false
        }
    }

    fun add(request: K, item: V): Unit = synchronized(lock) {

        if (!data.containsKey(request.ID)) {
            Log.d("ObserverList", "!containsKey ${request.ID}")
            data[request.ID] = arrayListOf(Pair(request, item))
            addListener(request)
        } else {
            Log.d("ObserverList", "containsKey ${request.ID}")
            data[request.ID]?.add(Pair(request, item))
        }
    }

    /**
     * Removes every pair for that ID, not just the one matching the request.
     */
    fun remove(request: K) = synchronized(lock) {
        if (data.containsKey(request.ID)) {
            data.remove(request.ID)
            removeListener(request)
        }
    }

    fun get(key: K): List<V>? {
        return data[key.ID]?.map { it.second }
    }

    fun getKeys(): List<K> {
        return data.flatMap { entry -> entry.value.map { it.first } }
    }

    /**
     * Takes the key of the first pair in the most recently inserted group.
     */
    fun next(): K? {
        return data.keys.lastOrNull()?.let { data[it]?.first()?.first }
    }

    /**
     * Counts ID groups, not pairs.
     */
    fun size(): Int {
        return data.size
    }

    interface IdKey {
        val ID: String
    }

}
