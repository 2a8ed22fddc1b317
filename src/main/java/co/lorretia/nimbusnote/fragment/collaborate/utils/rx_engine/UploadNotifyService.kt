package co.lorretia.nimbusnote.fragment.collaborate.utils.rx_engine

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Foreground service that holds the shared upload notification (id 1000) while uploads run, so the
 * uploads outlive the app's screens. Stopping it takes the notification down.
 */
class UploadNotifyService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification = intent?.getParcelableExtra<Notification>("NOTIFICATION")
        if (notification != null) {
            startForeground(1000, notification)
        }
        running = true
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        running = false
        stopForeground(true)
        super.onDestroy()
    }

    companion object {
        @Volatile
        private var running = false

        @JvmStatic
        fun isRunning(): Boolean = running
    }
}
