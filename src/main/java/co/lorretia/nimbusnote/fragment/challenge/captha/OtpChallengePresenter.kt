/*
 * Runs the check on the io scheduler and reports the outcome on the main thread; the subscription
 * is not kept, so it cannot be cancelled.
 */
package co.lorretia.nimbusnote.fragment.challenge.captha

import android.annotation.SuppressLint

import co.lorretia.core.mvp.BasePresenter

import com.norneno.nimbussdk.net.NimbusSDK

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Sends the one-time code back with the challenge state (API.confirmChallenge).
 */
class OtpChallengePresenter : BasePresenter<OtpChallengeView>() {

    @SuppressLint("CheckResult")
    fun confirm(code: String, state: String) {
        NimbusSDK.getApi().confirmChallenge(code, state)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Any completion counts as accepted.
                    ifViewAttachedWithLockCheck { it.onConfirm(true) }
                }, {
                    // Any error reports false, whatever its cause.
                    ifViewAttachedWithLockCheck { it.onConfirm(false) }
                })
    }
}
