/*
 * Validates the key-creation form read from the attached view and, if it passes, builds a new
 * crypt key through NoteCryptManager inside the stream from ObservableCompat.getAsync, delivering
 * the result on the Android main thread. Results and the suggested default name go back only
 * through ifViewAttachedWithLockCheck, so a detached view receives nothing.
 */
package co.lorretia.nimbusnote.fragment.crypt.create

import co.lorretia.core.utils.ObservableCompat
import co.lorretia.nimbusnote.crypt.NoteCryptManager
import co.lorretia.nimbusnote.db.dao.KeyObjDao
import co.lorretia.nimbusnote.utils.isEmptyWithTrim
import co.lorretia.note.db.dao.DaoProvider

import com.selvotro.cropper.R
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter

import io.reactivex.android.schedulers.AndroidSchedulers

class CreateCryptKeyPresenterImpl : CreateCryptKeyPresenter() {

  private val keoObjDao: KeyObjDao = DaoProvider.getKeyObjDao()

  override fun hasOneOrMoreCryptKeys(): Boolean {
    return keoObjDao.getUserAllKeysCount() > 0
  }

  override fun createDefaultKey() {
    // Suggests the number after the user's current key count, so with two keys the suggested name
    // is NimbusKey3.
    val nameNum = keoObjDao.getUserAllKeysCount() + 1
    ifViewAttachedWithLockCheck(MvpBasePresenter.ViewAction { t -> t.setDefaultKeyName("NimbusKey$nameNum") })
  }

  override fun createCryptKey() {
    val view = getViewOrNull()
    view?.let {
      val name = it.getKeyName()
      val password = it.getPassword()
      val repeatPassword = it.getRepeatPassword()
      val hint = it.getHint()

      // Checks run in this order and only the first failure is reported; whitespace-only fields
      // count as empty, while the password match is an exact, untrimmed comparison.
      when {
        name.isEmptyWithTrim() -> it.onError(R.string.create_key_name_empty_error)
        password.isEmptyWithTrim() -> it.onError(R.string.create_key_password_empty_error)
        repeatPassword.isEmptyWithTrim() -> it.onError(R.string.create_key_repeat_password_empty_error)
        password != repeatPassword -> it.onError(R.string.create_key_passwords_not_equal_error)
        else -> {
          it.showCreateCryptKeyProgress()
          // A failure while creating the key only hides the progress indicator; no error message
          // reaches the view.
          ObservableCompat.getAsync().map { _ ->
            val cryptManager = NoteCryptManager()
            cryptManager.createCryptKey(name, password, hint)
          }.observeOn(AndroidSchedulers.mainThread()).subscribe({ key ->
            // Reports back to the currently attached view
            ifViewAttachedWithLockCheck(MvpBasePresenter.ViewAction { v ->
              v.onCryptKeyCreated(key, password)
              v.hideCreateCryptKeyprogress()
            })
          }, { _ ->
            ifViewAttachedWithLockCheck(MvpBasePresenter.ViewAction { v ->
              v.hideCreateCryptKeyprogress()
            })
          })
        }
      }
    }
  }

}
