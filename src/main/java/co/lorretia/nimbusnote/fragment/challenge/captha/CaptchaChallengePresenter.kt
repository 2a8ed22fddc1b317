/*
 * Each request runs on the io scheduler and reports on the main thread. loadImage hands the state
 * back with the bitmap, and confirm takes it again with the typed text.
 */
package co.lorretia.nimbusnote.fragment.challenge.captha

import android.annotation.SuppressLint
import android.graphics.BitmapFactory

import co.lorretia.core.mvp.BasePresenter

import com.norneno.nimbussdk.net.NimbusSDK

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.URL

/**
 * Loads the captcha image from the address the service gave and sends the typed text back with
 * the challenge state (API.confirmChallenge).
 */
class CaptchaChallengePresenter : BasePresenter<CaptchaChallengeView>() {

    /**
     * The subscription is not kept, so the load cannot be cancelled and runs to its end.
     */
    @SuppressLint("CheckResult")
    fun loadImage(image: String, state: String) {
        // use closes the stream after decoding; if decodeStream returns null, Single fails with an
        // error, and errors only print a trace, so the view gets no call.
        Single.fromCallable { URL(image).openStream().use { BitmapFactory.decodeStream(it) } }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bitmap ->
                    ifViewAttachedWithLockCheck { it.onImageLoaded(bitmap, state) }
                }, { it.printStackTrace() })
    }

    @SuppressLint("CheckResult")
    fun confirm(text: String, state: String) {
        NimbusSDK.getApi().confirmChallenge(text, state)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Any completion counts as accepted.
                    ifViewAttachedWithLockCheck { it.onConfirm(true) }
                }, {
                    // Any error, whether network or rejection, reports false, so the view cannot
                    // tell them apart.
                    ifViewAttachedWithLockCheck { it.onConfirm(false) }
                })
    }
}
