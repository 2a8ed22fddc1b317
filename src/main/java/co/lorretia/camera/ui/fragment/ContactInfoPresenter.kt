/*
 * Presenter contract that the fragment calls to load the list, add a field, produce the card and
 * form contact data.
 */
package co.lorretia.camera.ui.fragment

import co.lorretia.core.mvp.BasePresenter

abstract class ContactInfoPresenter : BasePresenter<ContactInfoView>() {
    abstract val isTooltipShowed: Boolean

    abstract fun loadListData()
    abstract fun addNewField()
    abstract fun produceCard()
    abstract fun formDataForCreateNewContact()
}
