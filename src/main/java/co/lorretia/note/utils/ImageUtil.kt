package co.lorretia.note.utils

import co.lorretia.note.utils.audio.ImageQualityUtil

/**
 * The quality the editor saves its pictures in, as the five steps the editor settings offer. The
 * stored value is the JPEG quality of the step (20 to 100).
 */
object ImageUtil {

    enum class Quality(val level: Int) {
        LOW(20), MEDIUM(40), HIGH(60), VERY_HIGH(80), MAXIMUM(100)
    }

    /**
     * The highest step at or below the stored quality; LOW below that.
     */
    fun getCompressedLevel(): Quality {
        val level = ImageQualityUtil.getCompressedLevel()
        return Quality.values().lastOrNull { it.level <= level } ?: Quality.LOW
    }

    fun setCompressedLevel(quality: Quality) {
        ImageQualityUtil.setCompressedLevel(quality.level)
    }
}
