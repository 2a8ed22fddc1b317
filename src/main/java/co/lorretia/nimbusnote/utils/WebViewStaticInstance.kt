package co.lorretia.nimbusnote.utils

import android.content.Context
import android.webkit.WebView

/**
 * One WebView made at start-up with the application context, so that the web engine is loaded
 * before the first note is shown.
 */
object WebViewStaticInstance {

    private var webView: WebView? = null

    fun init(context: Context) {
        if (webView == null) {
            webView = try {
                WebView(context.applicationContext)
            } catch (e: Exception) {
                // No web engine on this device: pages load it when they open.
                e.printStackTrace()
                null
            }
        }
    }
}
