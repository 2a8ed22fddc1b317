/*
 * Shows card images in two fixed image views when attached. The first URI always goes to the front
 * view. A second URI, if present, goes to the back view, which is made visible; with one image the
 * back view is hidden instead.
 */
package co.lorretia.camera.ui.view.pager.impl

import android.view.View
import android.widget.ImageView

import co.lorretia.camera.ui.view.pager.CardPagerController
import co.lorretia.camera.ui.view.pager.CardPagerControllerInteraction
import co.lorretia.core.ext.safeLet
import co.lorretia.core.utils.image.ImageLoaderCompat

import com.selvotro.cropper.R

class TwoImageViewsCardPagerControllerImpl : CardPagerController() {

    override fun attach(viewer: CardPagerControllerInteraction) {
        super.attach(viewer)
        safeLet(getViewer(), getViewer()?.getImages()) { v, images ->
            v.getRootView()?.let {
                ImageLoaderCompat.load(images[0], it.findViewById(R.id.ivCardFront))
                // With more than two images only the first two are shown; any further URIs are
                // ignored.
                if (images.size > 1) {
                    it.findViewById<ImageView?>(R.id.ivCardBack)?.visibility = View.VISIBLE
                    ImageLoaderCompat.load(images[1], it.findViewById(R.id.ivCardBack))
                } else {
                    it.findViewById<ImageView?>(R.id.ivCardBack)?.visibility = View.GONE
                }
            }
        }
    }

}
