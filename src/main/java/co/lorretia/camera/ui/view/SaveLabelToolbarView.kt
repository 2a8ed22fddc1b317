/*
 * Inflates a save toolbar item and runs a caller-supplied action when its llSave container is
 * clicked.
 */
package co.lorretia.camera.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.selvotro.cropper.R

class SaveLabelToolbarView @JvmOverloads constructor(
    ctx: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(ctx, attributeSet, defStyle) {

    init {
        LayoutInflater.from(context).inflate(R.layout.toolbar_item_menu_save, this, true)
    }

    /**
     * Each call replaces the previous click listener. Passing null keeps the container clickable,
     * but clicks then do nothing.
     */
    fun setCallback(callback: (()->Unit)?){
        findViewById<LinearLayout>(R.id.llSave).setOnClickListener {
            callback?.invoke()
        }
    }
}
