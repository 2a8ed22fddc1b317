/*
 * Supplies the image URIs and root view that card pager controllers fill.
 */
package co.lorretia.camera.ui.view.pager

import android.net.Uri
import android.view.View

import java.util.ArrayList

interface CardPagerControllerInteraction {
    fun getImages(): ArrayList<Uri>?
    fun getRootView(): View?
}
