/*
 * Callbacks the presenter uses to drive the contact screen: reading the input image Uris, showing
 * progress, delivering list items and the finished card, reporting errors, and passing data for a
 * new contact.
 */
package co.lorretia.camera.ui.fragment

import android.net.Uri
import co.lorretia.camera.ui.bean.ContactInfoItem
import co.lorretia.camera.ui.utils.generator.CardResult
import co.lorretia.core.mvp.BaseView

interface ContactInfoView : BaseView {
    val inputExtras: ArrayList<Uri>

    fun showProgressDialog()
    fun onListDataLoaded(items: ArrayList<ContactInfoItem>)
    fun hideProgressDialog()
    fun onCardSourceGenerationReady(result: CardResult)
    fun showErrorMessage(errorTextId: Int)

    fun onDataForCreateContactFormed(name: String, phone: String?, email: String?)
}
