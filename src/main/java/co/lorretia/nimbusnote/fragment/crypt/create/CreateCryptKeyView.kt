/*
 * Contract the create-key presenter drives: the getters supply raw form text for it to validate,
 * the progress pair brackets key creation, and onError or onCryptKeyCreated reports the outcome.
 */
package co.lorretia.nimbusnote.fragment.crypt.create

import android.support.annotation.StringRes

import co.lorretia.core.mvp.BaseView
import co.lorretia.nimbusnote.db.table.KeyObj

interface CreateCryptKeyView : BaseView {

  fun showCreateCryptKeyProgress()

  fun hideCreateCryptKeyprogress()

  fun getKeyName(): String

  fun getPassword(): String

  fun getRepeatPassword(): String

  fun getHint(): String

  fun onCryptKeyCreated(key: KeyObj?, password: String)

  fun onError(@StringRes errorStrResId: Int)

  fun setDefaultKeyName(keyName: String)

}
