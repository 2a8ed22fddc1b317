package co.lorretia.core.utils

/**
 * Audio recording quality: AMR (small files, speech) or MP3.
 */
enum class Preset {
    AMR,
    MP3;

    companion object {
        /**
         * The preset stored under its upper-cased name; AMR for an unknown or empty value.
         */
        fun getFromVal(value: String?): Preset =
                values().firstOrNull { it.name.equals(value, ignoreCase = true) } ?: AMR
    }
}
