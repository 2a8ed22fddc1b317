/*
 * Concrete presenter that inherits all behaviour from its abstract parent.
 */
package co.lorretia.nimbusnote.fragment.xiaomi

class XiaomiPermissionsWarningPresenterImpl : XiaomiPermissionsWarningPresenter()
