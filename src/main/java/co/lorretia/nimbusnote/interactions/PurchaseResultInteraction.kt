/*
 * Contract for receiving a purchase flow's activity result, keyed by request code.
 */
package co.lorretia.nimbusnote.interactions

import android.content.Intent

interface PurchaseResultInteraction {
    //region DEFAULT_METHODS
    fun handlePurchaseResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
    //endregion
}
