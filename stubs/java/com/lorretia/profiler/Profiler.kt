package com.lorretia.profiler

import android.content.Context
import android.util.Log

/**
 * Stand-in for the maker's usage-analytics library, which is not available: it keeps the device
 * metadata and logs each action locally, and sends nothing anywhere.
 */
class Profiler private constructor() {

    private var context: Context? = null
    private var metaData: Map<String, Any?> = emptyMap()

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun setMetaData(context: Context, key: String, uniqueId: String, apiVersion: Int, appVersion: String,
                    chromeVersion: Int, buildVersion: String, manufacturer: String?, model: String) {
        metaData = mapOf("key" to key, "uniqueId" to uniqueId, "api" to apiVersion, "app" to appVersion,
                "chrome" to chromeVersion, "build" to buildVersion, "manufacturer" to manufacturer, "model" to model)
    }

    fun sendAction(event: Event) {
        Log.d("Profiler", "${event.name} $metaData")
    }

    /**
     * An action worth counting.
     */
    abstract class Event(val name: String) {
        class NoteRemoveAction : Event("note_remove")
    }

    companion object {
        private val instance = Profiler()

        fun getInstance(): Profiler = instance
    }
}
