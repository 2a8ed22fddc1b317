/*
 * Maps a contact-info type to a small dark card icon drawable and returns that drawable converted
 * by IcoIntoBase64Converter. Types without an icon mapping return null instead of a converted
 * string.
 */
package co.lorretia.camera.ui.utils.generator

import co.lorretia.camera.ui.bean.ContactInfoType
import com.selvotro.cropper.R
import com.selvotro.util.IcoIntoBase64Converter

object HtmlIcoHelperGenerator {

    fun generateIco(type: ContactInfoType): String? {
        // -1 is the no-match marker: any type not named in the when falls to the empty else
        // branch, leaves it at -1, and makes the method return null without calling the converter.
        var idRes = -1
        when (type) {
            ContactInfoType.PHONE -> idRes = R.drawable.ic_phone_dark_12_card
            ContactInfoType.EMAIL -> idRes = R.drawable.ic_email_dark_12_card

            ContactInfoType.LINKEDIN -> idRes = R.drawable.ic_in_dark_12_card
            ContactInfoType.TWITTER -> idRes = R.drawable.ic_twitter_dark_12_card
            ContactInfoType.FACEBOOK -> idRes = R.drawable.ic_fb_dark_12_card
            ContactInfoType.VK -> idRes = R.drawable.ic_vk_dark_12_card
            ContactInfoType.INSTAGRAM -> idRes = R.drawable.ic_instagram_dark_12_card
            ContactInfoType.SKYPE -> idRes = R.drawable.ic_skype_dark_12_card
            ContactInfoType.URL -> idRes = R.drawable.ic_url_dark_12_card
            else -> {}
        }
        return if (idRes != -1) IcoIntoBase64Converter.convert(idRes)
        else null
    }
}
