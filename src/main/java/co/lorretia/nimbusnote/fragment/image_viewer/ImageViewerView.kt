/*
 * View contract for the image viewer, adding nothing to BaseView.
 */
package co.lorretia.nimbusnote.fragment.image_viewer

import co.lorretia.core.mvp.BaseView

interface ImageViewerView : BaseView
