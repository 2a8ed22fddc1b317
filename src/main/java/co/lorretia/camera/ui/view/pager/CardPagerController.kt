/*
 * Holds the viewer through a weak reference, so a controller never keeps it alive. Subclasses read
 * it with getViewer after attach; once detach or destroy clears the reference, getViewer returns
 * null.
 */
package co.lorretia.camera.ui.view.pager

import java.lang.ref.WeakReference

abstract class CardPagerController {

    private var viewer: WeakReference<CardPagerControllerInteraction>? = null

    protected fun getViewer(): CardPagerControllerInteraction? {
        return viewer?.get()
    }

    open fun attach(viewer: CardPagerControllerInteraction) {
        this.viewer = WeakReference(viewer)
    }

    open fun detach() {
        viewer?.clear()
    }

    open fun destroy() {
        viewer?.clear()
        viewer = null
    }
}
