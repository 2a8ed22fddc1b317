/*
 * A horizontal LinearLayout that inflates the crypt-text toolbar item into itself when it is
 * constructed, and passes taps on its container to a callback the caller supplies.
 */
package co.lorretia.nimbusnote.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.bvblogic.nimbusnote.R

class EncryptItemMenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.toolbar_item_crypt_text, this, true)
    }

    /**
     * Each call replaces the previous click listener on rlContainer rather than adding another.
     */
    fun setOnClick(callback: () -> Unit) {
        findViewById<RelativeLayout>(R.id.rlContainer).setOnClickListener { callback() }
    }
}
