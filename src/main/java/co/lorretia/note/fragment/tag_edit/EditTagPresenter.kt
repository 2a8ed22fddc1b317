/*
 * Saves a tag title through the tag DAO of the options' workspace in the map step of the
 * ObservableCompat.getAsync chain. On the main thread it then tells an attached view whether the
 * tag was saved. Tags are known by their title, so a rename replaces the old title with the new
 * one.
 */
package co.lorretia.note.fragment.tag_edit

import co.lorretia.core.utils.ObservableCompat
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.fragment.BasePanelPresenter

import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Creates or renames a tag of the options' workspace.
 */
class EditTagPresenter : BasePanelPresenter<EditTagView>() {

    fun save(options: EditTagOptions, title: String) {
        ObservableCompat.getAsync()
                .map {
                    val dao = DaoProvider.getTagObjDao(options.workSpaceGlobalID)
                    val old = options.tag
                    // Order matters: an unchanged rename succeeds before the existence check,
                    // which would otherwise find the tag itself. Renaming "work" to "work" gives
                    // true with no write; renaming "work" to "home" when "home" exists gives
                    // false. EDIT with a null old tag falls through to create.
                    when {
                        options.mode == EditTagOptions.Mode.EDIT && old == title -> true
                        dao.checkIfTagExist(title) -> false
                        options.mode == EditTagOptions.Mode.EDIT && old != null -> {
                            dao.replaceTagFromTagsI(old, title)
                            true
                        }
                        else -> {
                            dao.createTagFromTagsI(title)
                            true
                        }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ saved ->
                    ifViewAttachedWithLockCheck { if (saved) it.onTagSaved(title) else it.onTagExists() }
                }, { it.printStackTrace() })
    }
}
