/*
 * Declares the callbacks that the editor presenter's view actions call on the screen. They cover
 * loading and loaded content, saves, attachments, favorites, the format panel, business cards,
 * progress and errors. Actions use the two properties to act per note: EncryptionErrorAction
 * compares currentNoteId, VideoAttachSaver saves into it, and ContentShownCheck reads isShared.
 */
package co.lorretia.nimbusnote.fragment.editor

import ablack13.bulletor.android.commands.Command

import co.lorretia.core.mvp.BaseView

interface EditNoteView : BaseView {
    fun onErrorReturn(throwable: Throwable)
    fun onDisabledCreateBusinessCard()
    fun onNoteContentDiscard(title: String, titleHint: String, content: String, isTemp: Boolean)
    fun onViewerImageHandled(command: Command)
    fun onImageResultHandled(path: String)
    fun onStartLoadingNote()
    fun onNoteContentLoaded(title: String, titleHint: String, content: String)
    fun onFormatPanelStateChanged()
    fun onFavoriteStateChanged()
    fun onAfterNoteSaveCallback()
    fun onAudioAttachHandled()
    fun onVideoAttachHandled()
    fun onAfterImageResultHandled()
    fun onHandleError(e: Throwable)
    fun isEditorContentLoaded(): Boolean
    fun showProcessingProgress()
    fun hideProccessingProgress()
    fun showSearchFeaturesDialogAfterAddImage()
    fun onBusinessCardCreated(title: String, htmlBody: String)
    val currentNoteId: String
    val isShared: Boolean
}
