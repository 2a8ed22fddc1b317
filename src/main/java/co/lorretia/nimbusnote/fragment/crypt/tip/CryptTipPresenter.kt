package co.lorretia.nimbusnote.fragment.crypt.tip

import co.lorretia.core.mvp.BasePresenter

abstract class CryptTipPresenter : BasePresenter<CryptTipView>() {

    /**
     * Whether the account has premium, which the tip's upgrade offer is hidden for.
     */
    abstract fun isProAccount(): Boolean
}
