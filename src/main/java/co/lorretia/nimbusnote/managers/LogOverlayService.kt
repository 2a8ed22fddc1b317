package co.lorretia.nimbusnote.managers

import android.content.Context
import android.content.Intent
import android.os.Process

import co.lorretia.core.common.AccountCompat
import co.lorretia.core.utils.FileProviderCompat

import java.io.File

/**
 * Developer log capture: createLogsHandler copies this process's log into a file in the logs
 * folder, and readLogs hands that file (a content Uri of the app's FileProvider, read access
 * granted) to any app that takes plain text.
 */
class LogOverlayService(private val context: Context) {

    fun createLogsHandler() {
        val logFile = getLogFile()
        Thread {
            try {
                logFile.parentFile?.mkdirs()
                val process = Runtime.getRuntime().exec(arrayOf("logcat", "-v", "time", "--pid=${Process.myPid()}"))
                process.inputStream.bufferedReader().useLines { lines ->
                    logFile.bufferedWriter().use { writer ->
                        lines.forEach {
                            writer.write(it)
                            writer.newLine()
                            writer.flush()
                        }
                    }
                }
            } catch (e: Exception) {
                // No log reader on this device: nothing is captured.
                e.printStackTrace()
            }
        }.apply { isDaemon = true }.start()
    }

    companion object {

        private const val LOG_FILE_NAME = "app_log.txt"

        private fun getLogFile() = File(AccountCompat.getLogFolderPath(), LOG_FILE_NAME)

        fun readLogs(context: Context) {
            val logFile = getLogFile()
            val uri = FileProviderCompat.fromFile(context, logFile)
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, LOG_FILE_NAME)
                putExtra(Intent.EXTRA_STREAM, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(Intent.createChooser(intent, LOG_FILE_NAME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
