/*
 * Lists the contact field kinds with their display and hint string resources, an annotation key, a
 * field id and a priority, and maps an annotation key back to its kind.
 */
package co.lorretia.camera.ui.bean

import androidx.annotation.StringRes

import com.selvotro.cropper.R

/**
 * Priority does not follow declaration order: PHONE is declared sixth but carries 2, which places
 * it before TITLE at 3.
 */
enum class ContactInfoType(@get:StringRes val textResId: Int, @get:StringRes val hintResId: Int, val annotationKey: String, val fieldId: String, val priority: Int) {
    NAME(R.string.ci_name, R.string.ci_hint_name, "PERSON", "person_field", 0),
    ORGANIZATION(R.string.ci_organization, R.string.ci_hint_organization, "ORGANIZATION", "company_field", 1),
    TITLE(R.string.ci_title, R.string.ci_hint_title, "TITLE", "position_field", 3),
    ADDRESS(R.string.ci_address, R.string.ci_hint_address, "ADDRESS", "address_field", 4),
    URL(R.string.ci_url, R.string.ci_hint_url, "URL", "url_field", 5),
    PHONE(R.string.ci_phone, R.string.ci_hint_phone, "PHONE", "phone_field", 2),
    EMAIL(R.string.ci_email, R.string.ci_hint_email, "EMAIL", "email_field", 6),
    SKYPE(R.string.ci_skype, R.string.ci_hint_skype, "SKYPE", "skype_field", 7),
    TWITTER(R.string.ci_twitter, R.string.ci_hint_twitter, "TWITTER", "twitter_field", 8),
    INSTAGRAM(R.string.ci_instagram, R.string.ci_hint_instagram, "INSTAGRAM", "instagram_field", 9),
    FACEBOOK(R.string.ci_facebook, R.string.ci_hint_facebook, "FACEBOOK", "facebook_field", 10),
    LINKEDIN(R.string.ci_linkedin, R.string.ci_hint_linkedin, "LINKEDIN", "linkedin_field", 11),
    VK(R.string.ci_vk, R.string.ci_hint_vk, "VK", "vk_field", 12),
    CUSTOM_FIELD(R.string.ci_custom_field, R.string.ci_hint_custom_field, "CUSTOM", "custom_field", 13);

    companion object {
        /**
         * Returns the kind whose key matches exactly and case-sensitively. A null or unknown key
         * such as "FAX" falls back to NAME, while "PHONE" yields PHONE.
         */
        fun getByAnnotationKey(annotationKey: String?): ContactInfoType {
            var type = NAME

            for (value in ContactInfoType.values()) {
                if (value.annotationKey == annotationKey) {
                    type = value
                }
            }

            return type
        }
    }
}
