/*
 * Wraps AppConf's default-screen setting as a type and argument pair, returning a null argument as
 * an empty string.
 */
package co.lorretia.nimbusnote.utils

import co.lorretia.note.utils.AppConf

class DefaultScreenManager {

    private var appConf: AppConf = AppConf.get()

    fun getDefaultScreenInfo(): kotlin.Pair<Int, String> = this.appConf.defaultScreenType to appConf.defaultScreenArg.orEmpty()

    fun setDefaultScreeninfo(type: Int, arg: String?) = this.appConf.setDefaultScreen(type, arg)

}
