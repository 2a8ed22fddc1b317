/*
 * Tells listeners through the event bus, after a delay of 10, when the tutorial starts or
 * finishes, and records in app configuration that it has been shown.
 */
package co.lorretia.nimbusnote.fragment.tutorial

import co.lorretia.core.bus.Bus
import co.lorretia.note.utils.AppConf
import co.lorretia.note.utils.event_bus.TutorialStateEvent

class TutorialPresenterImpl : TutorialPresenter() {

    override fun onTutorialShowing() {
        Bus.postDelay(TutorialStateEvent(true), 10L)
    }

    override fun onTutorialFinish() {
        Bus.postDelay(TutorialStateEvent(false), 10L)
    }

    /**
     * Sets the shown flag to true on each call, whatever value it had before.
     */
    override fun invertNimbusNoteTutorialShowState() {
        val appConf = AppConf.get()
        appConf.isNimbusNoteTutorialShowed = true
    }
}
