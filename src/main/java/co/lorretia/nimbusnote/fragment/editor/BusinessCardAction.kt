/*
 * Saves each image of a business card result as an image attachment of the view's current note on
 * the io scheduler, then rewrites the card HTML to point at the saved files and updates the note
 * record. Once every step is done it switches to the main thread and gives the view the card name
 * and JavaScript-escaped HTML. A failure at any step goes to the view's error handler instead.
 */
package co.lorretia.nimbusnote.fragment.editor

import co.lorretia.camera.ui.utils.generator.CardResult
import co.lorretia.nimbusnote.utils.replace
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.nimbusnote.crypt.rx.plugin.SaveAttachPlugin

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap
import java.util.concurrent.TimeUnit

import org.apache.commons.lang.StringEscapeUtils

class BusinessCardAction(private val cardResult: CardResult, private val presenter: EditNotePresenterImpl)
    : MvpBasePresenter.ViewAction<EditNoteView> {
    override fun run(noteView: EditNoteView) {
        val view = noteView

        // Maps each cached image path to the attachment path returned for it. It is filled inside
        // flatMap and read only after toList has gathered every save.
        val imgsForReplaceMap = HashMap<String, String>()

        // Each image (key, cached path) is saved as an attachment on the io scheduler.
        Observable.fromIterable(cardResult.images)
                .subscribeOn(Schedulers.io())
                .flatMap { (path, cacheImgPath) ->
                    SaveAttachPlugin.exec(cacheImgPath, view.currentNoteId, false, "image", null, false, path)
                            .map { p ->
                                imgsForReplaceMap[cacheImgPath] = p
                                p
                            }
                }
                .delay(100, TimeUnit.MILLISECONDS)
                .toList().toObservable()
                .map {
                    // Point the card HTML at the saved attachment files instead of the cached images
                    imgsForReplaceMap.forEach { cardResult.html = cardResult.html.replace(it.key, "file://" + it.value) }
                }
                .map {
                    // Runs once, after all images are saved and the HTML is rewritten.
                    DaoProvider.getNoteObjDao().updateNoteAfterHandleCreateBusinessCardI(view.currentNoteId)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ _ ->
                    presenter.ifViewAttachedWithLockCheck {
                        // These calls go to the view given by the presenter's attached-view check,
                        // not to the noteView passed to run.
                        it.onAfterImageResultHandled()
                        it.hideProccessingProgress()
                        it.onBusinessCardCreated(cardResult.name, StringEscapeUtils.escapeJavaScript(cardResult.html))

                    }
                }) { e ->
                    presenter.ifViewAttachedWithLockCheck { it.onHandleError(e) }
                }
    }
}
