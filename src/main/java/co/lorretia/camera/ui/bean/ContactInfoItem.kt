/*
 * Holds one contact field's text, its type and an optional custom label.
 */
package co.lorretia.camera.ui.bean

data class ContactInfoItem (
        var fieldText: String,
        var fieldType: ContactInfoType,
        var customFieldType: String? = null
)
