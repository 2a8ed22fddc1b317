/*
 * Presenter for a contact-details screen that turns business-card photos into editable fields,
 * then into an HTML card or new-contact data. When its list is empty, loadListData sends each
 * input path through PathAttachPlugin and BusinessCardPlugin, records the image paths, converts
 * the recognized entities into ordered ContactInfoItems and adds blank name, phone and address
 * rows where they are missing. The result is delivered to the view on the main thread. produceCard
 * and formDataForCreateNewContact read the same listData, and produceCard also reads the
 * imagesPaths that loadListData filled, so loading must come first.
 */
package co.lorretia.camera.ui.fragment

import co.lorretia.camera.ui.bean.ContactInfoItem
import co.lorretia.camera.ui.bean.ContactInfoType
import co.lorretia.camera.ui.plugin.BusinessCardPlugin
import co.lorretia.camera.ui.utils.CameraAppConf
import co.lorretia.camera.ui.utils.generator.CardResult
import co.lorretia.camera.ui.utils.generator.Field
import co.lorretia.camera.ui.utils.generator.HtmlCardGenerator
import co.lorretia.camera.ui.utils.generator.HtmlIcoHelperGenerator
import co.lorretia.camera.ui.utils.generator.Image
import co.lorretia.camera.ui.utils.generator.STYLE
import co.lorretia.core.application.BaseBHApplication
import co.lorretia.core.plugin.PathAttachPlugin
import co.lorretia.core.utils.ObservableCompat
import com.selvotro.cropper.R
import com.norneno.nimbussdk.net.NimbusSDK
import com.norneno.nimbussdk.net.exception.common.NimbusErrorHandler
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class ContactInfoPresenterImpl : ContactInfoPresenter() {

    /**
     * Working list shown and edited by the view. It is filled by loadListData, grown by
     * addNewField and re-sorted in place by getCardFields, so its order can change after
     * produceCard.
     */
    private var listData = ArrayList<ContactInfoItem>()
    /**
     * Maps the first element of each BusinessCardPlugin result to the image path it came from.
     * Being a HashMap, it iterates in hash order, not insertion order.
     */
    private var imagesPaths = HashMap<String, String>()

    /**
     * Returns at most two images, for example two of three recorded paths. Which two are kept
     * depends on HashMap iteration order.
     */
    private fun getImagesPaths(): List<Image> {
        val images = ArrayList<Image>()

        imagesPaths.entries.forEach {
            if (images.size < 2) {
                images.add(Image(it.value))
            }
        }

        return images
    }

    private fun getCardFields(): List<Field> {
        val app = BaseBHApplication.resources()

        val fields = ArrayList<Field>()
        if (listData.size > 1) {
            // sortBy is stable, so items of equal priority keep their relative order.
            listData.sortBy { it.fieldType.priority }
        }

        listData.forEach {
            val data = it.fieldText
            // A custom label takes precedence over the type's localized resource string.
            val type = if (it.customFieldType != null) it.customFieldType!! else app.getString(it.fieldType.textResId)
            val ico = HtmlIcoHelperGenerator.generateIco(it.fieldType)

            // Fields that get an icon are rendered in LINK style; all others use DEFAULT.
            val style = if (ico != null) STYLE.LINK else STYLE.DEFAULT

            fields.add(Field(type, data, style, ico, it.fieldType.fieldId, it.fieldType.annotationKey))
        }

        return fields
    }

    /**
     * The list is non-empty afterwards, so the following load skips recognition and only
     * re-delivers the list with the new blank NAME row.
     */
    override fun addNewField() {
        listData.add(ContactInfoItem("", ContactInfoType.NAME))
        loadListData()
    }

    override fun loadListData() {
        // Both the success and the error callback hide this dialog again.
        ifViewAttachedWithLockCheck {
            it.showProgressDialog()
        }

        ObservableCompat.getAsync()
                .flatMap {
                    // Recognition and placeholder insertion run only while the list is empty, so
                    // repeated loads neither re-run plugins nor duplicate rows.
                    if (listData.isEmpty()) {
                        view?.inputExtras?.let {
                            if (it.isNotEmpty()) {
                                // Drops paths from any earlier run before new ones are recorded.
                                imagesPaths.clear()

                                // Process all images
                                Observable.fromIterable(it)
                                        .flatMap {
                                            PathAttachPlugin.exec(it)
                                        }
                                        .flatMap {
                                            val imagePath = it
                                            // The map below records the key for this path and
                                            // passes only the second element on as the annotation.
                                            val forCompress = BusinessCardPlugin.exec(imagePath)
                                            forCompress.map {
                                                imagesPaths.put(it.first, imagePath)
                                                it.second
                                            }
                                        }
                                        .toList()
                                        .map { annotationList ->
                                            //key: annotation key; value: annotation value
                                            ArrayList<Pair<String, String>>().apply {
                                                // Annotations may be null. Entities classed "OTHER"
                                                // are skipped, and only the first value's text of
                                                // each remaining entity is taken.
                                                annotationList.forEach { annotation ->
                                                    annotation?.extractions?.entities?.forEach { entity ->
                                                        if (entity.className != "OTHER") {
                                                            add(Pair(entity.className, entity.values[0].text))
                                                        }
                                                    }
                                                }

                                                // Ranks NAME 1, ORGANIZATION 2, ADDRESS 3 and
                                                // anything else 4. For example, keys ranked 4, 1, 2
                                                // end up as 1, 2, 4. sortWith is stable, so ties
                                                // keep their extraction order.
                                                if (isNotEmpty()) {
                                                    //Name -> Organization -> Address -> OTHER
                                                    sortWith(Comparator { o1, o2 ->
                                                        val rank = { key: String ->
                                                            when (key) {
                                                                ContactInfoType.NAME.annotationKey -> 1
                                                                ContactInfoType.ORGANIZATION.annotationKey -> 2
                                                                ContactInfoType.ADDRESS.annotationKey -> 3
                                                                else -> 4
                                                            }
                                                        }
                                                        rank(o1.first).compareTo(rank(o2.first))
                                                    })

                                                    forEach {
                                                        // Each pair becomes an item whose type is looked up
                                                        // from its annotation key.
                                                        listData.add(ContactInfoItem(it.second, ContactInfoType.getByAnnotationKey(it.first)))
                                                    }
                                                }
                                            }
                                        }
                                        .blockingGet()

                                // The trial count grows once per input path, whether or not
                                // anything was recognized from it.
                                it.forEach {
                                    NimbusSDK.getAccountManager().incrementFeatureTrialsCount()
                                }
                            }
                        }

                        // Presence is tested against the literal keys "PERSON", "PHONE" and
                        // "ADDRESS". The inserts then run at indices 0, 1 and 2 in that order,
                        // which keeps each index valid. An empty list becomes NAME, PHONE,
                        // ADDRESS, and a list holding only PHONE becomes NAME, PHONE, ADDRESS.
                        var namePresence = false
                        var phonePresence = false
                        var addressPresence = false
                        listData.forEach {
                            when (it.fieldType.annotationKey) {
                                "PERSON" -> namePresence = true
                                "PHONE" -> phonePresence = true
                                "ADDRESS" -> addressPresence = true
                            }
                        }
                        if (!namePresence) {
                            listData.add(0, ContactInfoItem("", ContactInfoType.NAME))
                        }
                        if (!phonePresence) {
                            listData.add(1, ContactInfoItem("", ContactInfoType.PHONE))
                        }
                        if (!addressPresence) {
                            listData.add(2, ContactInfoItem("", ContactInfoType.ADDRESS))
                        }
                    }
                    // Emits the shared list instance itself, not a copy.
                    Observable.just(listData)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    ifViewAttachedWithLockCheck {
                        it.hideProgressDialog()
                        // The view receives the same list object, so edits made there change
                        // listData directly.
                        it.onListDataLoaded(listData)
                    }
                }, {
                    ifViewAttachedWithLockCheck {
                        it.hideProgressDialog()
                    }
                    NimbusErrorHandler.catchError(it)
                })
    }

    override fun produceCard() {
        // Requires at least one non-blank NAME item and at least one non-blank PHONE item.
        if (checkIfRequiredFieldsAreFilled()) {
            // Sorts listData by priority as a side effect.
            val fields = getCardFields()
            val finalFields = ArrayList<Field>()
            fields.forEach { data ->
                if (data.value.trim().isNotEmpty()) {
                    finalFields.add(data)
                }
            }

            ObservableCompat.getAsync()
                    .map { HtmlCardGenerator(getImagesPaths(), finalFields).generateHtml() }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ source ->
                        val personalName = listData.filter { it.fieldType == ContactInfoType.NAME }[0].fieldText
                        val title = BaseBHApplication.resources().getString(R.string.business_card_note_title, personalName)
                        // Image paths are copied into a fresh list of key and path pairs, so the
                        // result does not hold the map itself.
                        ifViewAttachedWithLockCheck { it.onCardSourceGenerationReady(CardResult(ArrayList<Pair<String, String>>(imagesPaths.size).apply {
                            imagesPaths.entries.forEach {
                                add(Pair(it.key, it.value))
                            }
                        }, title, source, finalFields)) }
                    }, {
                        NimbusErrorHandler.catchError(it)
                    })
        } else {
            ifViewAttachedWithLockCheck { it.showErrorMessage(R.string.required_card_fields_error) }
        }
    }

    /**
     * Once a type's flag is true, later items of that type are ignored, while a blank item lets
     * the next one of the same type be checked. For example, NAME "", NAME "Ann" and PHONE "5"
     * yield true.
     */
    private fun checkIfRequiredFieldsAreFilled(): Boolean {
        var forcedNamePresence = false
        var forcedPhonePresence = false

        listData.filter { it.fieldType == ContactInfoType.NAME || it.fieldType == ContactInfoType.PHONE }.forEach {
            if (it.fieldType == ContactInfoType.NAME && !forcedNamePresence) {
                forcedNamePresence = it.fieldText.trim().isNotEmpty()
            } else if (it.fieldType == ContactInfoType.PHONE && !forcedPhonePresence) {
                forcedPhonePresence = it.fieldText.trim().isNotEmpty()
            }
        }

        return forcedNamePresence && forcedPhonePresence
    }

    /**
     * Only the first item of each type counts, even if it is blank. If the first NAME is empty,
     * the error is shown even when a later NAME is filled. The name and phone checks do not trim,
     * so whitespace-only text passes.
     */
    override fun formDataForCreateNewContact() {
        var name: String? = null
        var phone: String? = null
        var email: String? = null
        listData.filter { it.fieldType == ContactInfoType.NAME || it.fieldType == ContactInfoType.PHONE || it.fieldType == ContactInfoType.EMAIL }.forEach {
            if (it.fieldType == ContactInfoType.NAME && name == null) {
                name = it.fieldText
            } else if (it.fieldType == ContactInfoType.PHONE && phone == null) {
                phone = it.fieldText
            } else if (it.fieldType == ContactInfoType.EMAIL && email == null) {
                email = it.fieldText
            }
        }

        if (name.isNullOrEmpty() || phone.isNullOrEmpty()) {
            ifViewAttachedWithLockCheck { it.showErrorMessage(R.string.required_card_fields_error) }
        } else {
            ifViewAttachedWithLockCheck { it.onDataForCreateContactFormed(name!!, phone, email) }
        }
    }

    /**
     * Reading this has a side effect. It returns false the first time and stores true, so every
     * later read returns true.
     */
    override val isTooltipShowed: Boolean
        get() {
            val conf = CameraAppConf.get()

            val result = conf.isShowedContactInfoTooltip()
            if (!result) {
                conf.setShowedContactInfoTooltip(true)
            }

            return result
        }

}
