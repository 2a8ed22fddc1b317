/*
 * Stores flags that record whether each tooltip has been shown, in one private SharedPreferences
 * file. `init` creates the single instance and `get` returns it, so `get` must not run before
 * `init`. Each public setter goes through `putBoolean`, which writes through a shared editor and
 * commits synchronously. Each getter reads through `getBoolean` with `false` as the default, so a
 * tooltip counts as not shown until its flag is written.
 */
package co.lorretia.camera.ui.utils

import android.content.Context
import android.content.SharedPreferences

class CameraAppConf private constructor(ctx: Context) {

  companion object {
    private const val APP_SHARED_PREFS = "co.lorretia.camera"
    /**
     * Assigned only by `init`; a second `init` replaces the instance, and reading it before any
     * `init` throws `UninitializedPropertyAccessException`.
     */
    private lateinit var APP_CONF: CameraAppConf

    @JvmStatic
    fun init(ctx: Context) {
      APP_CONF = CameraAppConf(ctx)
    }

    @JvmStatic
    fun get(): CameraAppConf {
      return APP_CONF
    }
  }

  private var appSharedPrefs: SharedPreferences = ctx.getSharedPreferences(
    APP_SHARED_PREFS, Context.MODE_PRIVATE
  )
  /**
   * Created once and reused for every write; each put helper stages exactly one change and commits
   * it at once, so no change waits for a later write.
   */
  private var prefsEditor: SharedPreferences.Editor = appSharedPrefs.edit()

  /**
   * These are the stored key names, and renaming one leaves values saved under the old name
   * unreadable through these methods.
   */
  private val SHOW_DOCUMENT_TOOLTIP = "show_document_tooltip"
  private val SHOW_CARD_TOOLTIP = "show_card_tooltip"
  private val SHOW_CROP_CARD_TOOLTIP = "show_crop_card_tooltip"
  private val SHOW_CROP_DOC_TOOLTIP = "show_crop_doc_tooltip"
  private val SHOW_CONTACT_INFO_TOOLTIP = "show_contact_info_tooltip"
  private val SHOW_FILTERS_TOOLTIP = "show_filters_tooltip"

  private fun getBoolean(key: String, defValue: Boolean): Boolean {
    return appSharedPrefs.getBoolean(key, defValue)
  }

  private fun getInt(key: String, defValue: Int): Int {
    return appSharedPrefs.getInt(key, defValue)
  }

  private fun getFloat(key: String, defValue: Float): Float {
    return appSharedPrefs.getFloat(key, defValue)
  }

  private fun contains(key: String): Boolean {
    return appSharedPrefs.contains(key)
  }

  private fun getLong(key: String, defValue: Long): Long {
    return appSharedPrefs.getLong(key, defValue)
  }

  private fun getString(key: String, defValue: String?): String? {
    return appSharedPrefs.getString(key, defValue)
  }

  /**
   * `commit` writes on the calling thread and returns success, but that result is discarded, so a
   * failed write goes unreported.
   */
  private fun putBoolean(key: String, value: Boolean) {
    with(prefsEditor) {
      putBoolean(key, value)
      commit()
    }
  }

  private fun putInt(key: String, value: Int) {
    with(prefsEditor) {
      putInt(key, value)
      commit()
    }
  }

  private fun putFloat(key: String, value: Float) {
    with(prefsEditor) {
      putFloat(key, value)
      commit()
    }
  }

  private fun putLong(key: String, value: Long) {
    with(prefsEditor) {
      putLong(key, value)
      commit()
    }
  }

  private fun putString(key: String, value: String?) {
    with(prefsEditor) {
      putString(key, value)
      commit()
    }
  }

  private fun remove(key: String) {
    with(prefsEditor) {
      remove(key)
      commit()
    }
  }

  fun setShowedDocTooltip(isShowed: Boolean) {
    putBoolean(SHOW_DOCUMENT_TOOLTIP, isShowed)
  }

  /**
   * A key that was never written yields `false`, so on first run every tooltip reads as not yet
   * shown.
   */
  fun isShowedDocTooltip(): Boolean {
    return getBoolean(SHOW_DOCUMENT_TOOLTIP, false)
  }

  fun setShowedCardTooltip(isShowed: Boolean) {
    putBoolean(SHOW_CARD_TOOLTIP, isShowed)
  }

  fun isShowedCardTooltip(): Boolean {
    return getBoolean(SHOW_CARD_TOOLTIP, false)
  }

  fun setShowedCropCardTooltip(isShowed: Boolean) {
    putBoolean(SHOW_CROP_CARD_TOOLTIP, isShowed)
  }

  fun isShowedCropCardTooltip(): Boolean {
    return getBoolean(SHOW_CROP_CARD_TOOLTIP, false)
  }

  fun setShowedCropDocTooltip(isShowed: Boolean) {
    putBoolean(SHOW_CROP_DOC_TOOLTIP, isShowed)
  }

  fun isShowedCropDocTooltip(): Boolean {
    return getBoolean(SHOW_CROP_DOC_TOOLTIP, false)
  }

  fun setShowedContactInfoTooltip(isShowed: Boolean) {
    putBoolean(SHOW_CONTACT_INFO_TOOLTIP, isShowed)
  }

  fun isShowedContactInfoTooltip(): Boolean {
    return getBoolean(SHOW_CONTACT_INFO_TOOLTIP, false)
  }

  fun setShowedFiltersTooltip(isShowed: Boolean) {
    putBoolean(SHOW_FILTERS_TOOLTIP, isShowed)
  }

  fun isShowedFiltersTooltip(): Boolean {
    return getBoolean(SHOW_FILTERS_TOOLTIP, false)
  }

}
