package co.lorretia.note.utils.billing;

import com.anjlab.android.iab.v3.Constants;
import com.bvblogic.nimbusnote.R;

/**
 * The message a billing error code gets on the purchase screen. A purchase the user cancelled
 * gets none.
 */
public class BillingErrorHandler {

    /**
     * @return a string resource id, or 0 when nothing is to be shown
     */
    public static int getErrorMessageResByErrorId(int errorId) {
        switch (errorId) {
            case Constants.BILLING_RESPONSE_RESULT_OK:
            case Constants.BILLING_RESPONSE_RESULT_USER_CANCELED:
                return 0;
            case Constants.BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE:
            case Constants.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
            case Constants.BILLING_ERROR_BIND_PLAY_STORE_FAILED:
                return R.string.billing_error_unavailable;
            case Constants.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
            case Constants.BILLING_ERROR_SKUDETAILS_FAILED:
                return R.string.billing_error_item_unavailable;
            case Constants.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                return R.string.billing_error_already_owned;
            default:
                return R.string.billing_error_other;
        }
    }
}
