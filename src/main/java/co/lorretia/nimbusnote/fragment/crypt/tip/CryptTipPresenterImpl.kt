/*
 * Answers the premium question from the SDK's account manager.
 */
package co.lorretia.nimbusnote.fragment.crypt.tip

import com.norneno.nimbussdk.net.NimbusSDK

class CryptTipPresenterImpl : CryptTipPresenter() {

    override fun isProAccount(): Boolean = NimbusSDK.getAccountManager().isPremiumActive
}
