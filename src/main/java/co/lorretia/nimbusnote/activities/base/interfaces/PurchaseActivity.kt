package co.lorretia.nimbusnote.activities.base.interfaces

import android.app.Activity
import android.content.Intent

import co.lorretia.note.fragment.OpenFragmentManager

import com.norneno.nimbussdk.net.NimbusSDK

/**
 * An activity that opens the purchase screen for a result.
 */
interface PurchaseActivity {

    fun getTAG(): String {
        return PurchaseActivity::class.java.name
    }

    /**
     * After a purchase the account is read again from the service, so its premium state shows at
     * once.
     */
    fun onPurchaseActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != OpenFragmentManager.PURCHASE_REQUEST_CODE || resultCode != Activity.RESULT_OK) return
        val accountManager = NimbusSDK.getAccountManager()
        val session = accountManager.accountSession
        if (accountManager.isAuthorized && session != null) {
            NimbusSDK.getApi().handleUserInfo(session.sessionId).subscribe({}, {})
        }
    }
}
