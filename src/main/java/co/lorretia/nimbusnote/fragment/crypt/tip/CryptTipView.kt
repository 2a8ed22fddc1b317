package co.lorretia.nimbusnote.fragment.crypt.tip

import co.lorretia.core.mvp.BaseView

/**
 * The encryption tip screen.
 */
interface CryptTipView : BaseView
