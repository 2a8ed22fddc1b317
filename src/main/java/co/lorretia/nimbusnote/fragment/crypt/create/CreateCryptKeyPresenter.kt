package co.lorretia.nimbusnote.fragment.crypt.create

import co.lorretia.note.fragment.BasePanelPresenter

/**
 * Makes a new encryption key from the name, password and hint the view holds.
 */
abstract class CreateCryptKeyPresenter : BasePanelPresenter<CreateCryptKeyView>() {

    abstract fun hasOneOrMoreCryptKeys(): Boolean

    /**
     * Puts a numbered default name in the view.
     */
    abstract fun createDefaultKey()

    abstract fun createCryptKey()
}
