package co.lorretia.nimbusnote.fragment.tutorial

import co.lorretia.core.mvp.BaseView

/**
 * The tutorial overlay; it asks nothing of its presenter but to be told it is shown and done.
 */
interface TutorialView : BaseView
