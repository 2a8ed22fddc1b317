package co.lorretia.nimbusnote.fragment.tutorial

import co.lorretia.core.mvp.BasePresenter

abstract class TutorialPresenter : BasePresenter<TutorialView>() {

    /** The overlay is on screen: the notes list underneath holds still. */
    abstract fun onTutorialShowing()

    /** The overlay is gone. */
    abstract fun onTutorialFinish()

    /** The last slide was read: the tutorial is not shown again. */
    abstract fun invertNimbusNoteTutorialShowState()
}
