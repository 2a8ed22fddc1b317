/*
 * Defines the abstract presenter contract for a note editor, bound to EditNoteView through
 * BasePanelPresenter. Every member is abstract, so all behaviour and state belong to subclasses.
 * The contract covers loading, saving and discarding a note, handling media results, favourites,
 * colour and role, account and tooltip flags, and scroll and format-panel state.
 */
package co.lorretia.nimbusnote.fragment.editor

import android.content.Intent
import android.net.Uri

import co.lorretia.note.db.tables.FolderObj
import co.lorretia.note.db.tables.NoteObj
import co.lorretia.note.fragment.BasePanelPresenter

abstract class EditNotePresenter : BasePanelPresenter<EditNoteView>() {

    /**
     * The name parameter is nullable, so implementations must handle a null value.
     */
    abstract fun loadNote(noteTempName: String?)

    abstract fun getNote(): NoteObj?

    abstract fun changeNoteFolder(newParentId: String)

    abstract fun getNoteParent(): String

    abstract fun getNoteBodyAttachmentCount(): Long

    abstract fun getRootFolders(): List<FolderObj>

    /**
     * The result handlers receive their Intent or Uri as nullable, so implementations must
     * tolerate a missing result.
     */
    abstract fun handleGalleryResult(data: Intent?)

    abstract fun handleVideoResult(cameraOutputUri: Uri?)

    abstract fun handleAudioResult()

    abstract fun handleCameraResult(data: Intent?)

    abstract fun handlePaintResult(data: Intent?)

    abstract fun handleImageViewerRusult(data: Intent?)

    abstract fun removeFromFavorites()

    abstract fun addToFavorites()

    abstract fun updateNoteColor(color: String?)

    abstract fun updateNoteRole(role: String)

    abstract fun isNoteInFavorite(): Boolean

    abstract fun isBusinessCard(): Boolean

    abstract fun discardChange()

    abstract fun hasReminder(): Boolean

    /**
     * Autosave and explicit save take the same four values: title, short text, full content and
     * image sources.
     */
    abstract fun onAutosaveContent(title: String, shortText: String, content: String, imageSrcs: Array<String>)

    abstract fun onSaveContent(title: String, shortText: String, content: String, imageSrcs: Array<String>)

    abstract fun onNoteChanged()

    abstract fun isNeedAutosaveInEditor(): Boolean

    abstract fun isPremiumAccount(): Boolean

    abstract fun isOnlineAccount(): Boolean

    abstract fun isNeedScaleImages(): Boolean

    abstract fun getScrollTop(): Int

    abstract fun isShowedAudioTooltip(): Boolean

    abstract fun isShowedVideoTooltip(): Boolean

    abstract fun isBusinessCardModeDisable(): Boolean

    abstract fun setVideoTooltipAsShowed()

    abstract fun setAudioTooltipAsShowed()

    /**
     * Stores the value read back through getScrollTop; clearScrollTop discards it.
     */
    abstract fun saveScrollTop(scrollTop: Int)

    abstract fun clearScrollTop()

    abstract fun isNeedToShowFormatPanel(): Boolean

    /**
     * This flips the state that isNeedToShowFormatPanel reports.
     */
    abstract fun invertFormatPanelState()

    /**
     * Content changes and title changes are reported separately.
     */
    abstract fun isNoteContentChanged(): Boolean

    abstract fun isNoteTitleChnaged(): Boolean
}
