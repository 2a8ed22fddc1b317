/*
 * Hosts the purchase screen in OneDialogActivity, whose fragment and toolbar come from intent
 * extras, and gives that fragment first claim on activity results.
 */
package co.lorretia.nimbusnote.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import co.lorretia.nimbusnote.activities.base.OneDialogActivity
import co.lorretia.nimbusnote.interactions.PurchaseResultInteraction
import co.lorretia.note.fragment.purchase.PurchaseFragment

class PurchaseActivity : OneDialogActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The extras are written into the launching intent before the base onCreate runs; an
        // intent already carrying FRAGMENT_CLASS_NAME_ARG keeps its own fragment.
        val isFragmentShownByDeeplink = intent.getStringExtra("FRAGMENT_CLASS_NAME_ARG") != null

        if (!isFragmentShownByDeeplink) {
            intent.putExtra("fragment_class_name_arg", PurchaseFragment::class.java.name)
            intent.putExtra("need_toolbar_arg", false)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // When the hosted fragment implements PurchaseResultInteraction and returns true, the base
        // class never sees the result.
        var isHandle = false
        val fragment = fragmentFromPanel
        if (fragment != null && fragment is PurchaseResultInteraction) {
            isHandle = fragment.handlePurchaseResult(requestCode, resultCode, data)
        }
        if (!isHandle) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {

        fun getStartIntent(context: Context): Intent {
            val intent = Intent(context, PurchaseActivity::class.java)
            intent.putExtra("fragment_class_name_arg", PurchaseFragment::class.java.name)
            intent.putExtra("need_toolbar_arg", false)
            return intent
        }
    }
}
