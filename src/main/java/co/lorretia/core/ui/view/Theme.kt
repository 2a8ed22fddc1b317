/*
 * Defines three colour schemes, each a set of colour resource ids for the title, icons, toolbar
 * background, navigation bar, status bar and context menu. NimbusToolbar reads the first three
 * when tinting, and invalidateSystemUiColor applies the two bar colours and light-bar flags to a
 * Window.
 */
package co.lorretia.core.ui.view

import android.os.Build
import android.view.View
import android.view.Window
import androidx.annotation.ColorRes
import co.lorretia.core.R
import co.lorretia.core.utils.Utils

enum class Theme constructor(
        @ColorRes val titleColor: Int,
        @ColorRes val iconsColor: Int,
        @ColorRes val toolbarColor: Int,
        @ColorRes val navigationBarColor: Int,
        @ColorRes val statusBarColor: Int,
        @ColorRes val contextMenuColor: Int
) {

    LIGHT(R.color.light_label_primary,
            R.color.light_label_secondary,
            R.color.light_background_primary,
            if (Utils.isO) R.color.light_background_primary else R.color.dark_background_primary,
            if (Utils.isM) R.color.light_background_primary else R.color.dark_background_primary,
            R.color.light_background_primary),

    DARK(R.color.dark_label_primary,
            R.color.dark_label_secondary,
            R.color.dark_background_primary,
            R.color.dark_background_primary,
            R.color.dark_background_primary,
            R.color.dark_background_primary),

    BLUE(R.color.dark_label_primary,
            R.color.white,
            R.color.primary,
            R.color.primary_dark,
            R.color.primary_dark,
            R.color.light_background_primary);

    /**
     * Invalidate colors for window status and navigation bar
     * @param window is current window attached to view
     */
    fun invalidateSystemUiColor(window: Window) {
        val context = window.context
        // Resources.getColor resolves each id to a colour int before it is applied.
        window.statusBarColor = context.resources.getColor(statusBarColor)
        window.navigationBarColor = context.resources.getColor(navigationBarColor)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only LIGHT gets light-bar flags, for dark system icons on light bars; DARK and BLUE
            // write 0, which clears light flags left by an earlier LIGHT call.
            val flags: Int = if (this == LIGHT) {
                if (Utils.isO) {
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                } else View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else 0
            // The assignment replaces every systemUiVisibility flag on the decor view, not just
            // the light-bar bits.
            window.decorView.systemUiVisibility = flags
        }
    }
}
