/*
 * MVP view contract adding one callback, onAddFolder, taking a folder global ID.
 */
package co.lorretia.nimbusnote.fragment.folders

import co.lorretia.core.mvp.BaseView

interface ChoiceFolderView : BaseView {
	fun onAddFolder(globalID: String)
}
