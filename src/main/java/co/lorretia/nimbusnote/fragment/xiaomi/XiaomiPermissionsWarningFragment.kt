/*
 * Declares a panel fragment that shows the Xiaomi permissions warning layout and pairs itself, as
 * the view, with a presenter that adds nothing beyond the base panel presenter.
 */
package co.lorretia.nimbusnote.fragment.xiaomi

import co.lorretia.core.ui.base.fragment.BasePanelFragment

import com.bvblogic.nimbusnote.R

class XiaomiPermissionsWarningFragment : BasePanelFragment<XiaomiPermissionsWarningView, XiaomiPermissionsWarningPresenter>(), XiaomiPermissionsWarningView{
    //region LAYOUT_METHODS
    override fun getLayoutRes() = R.layout.fragment_xiaomi_permissions_warning
    //endregion

    //region HELPER_METHODS
    override fun createPresenter(): XiaomiPermissionsWarningPresenter = XiaomiPermissionsWarningPresenterImpl()
    //endregion
}
