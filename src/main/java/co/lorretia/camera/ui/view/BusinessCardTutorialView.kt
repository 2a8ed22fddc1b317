/*
 * Inflates the welcome cards layout into itself and configures its single OK button from two
 * flags. setInfo sets both the button label and its click behaviour. The listener stored by
 * setOnButtonClickListener is read only when the button is clicked, so it can be set before or
 * after setInfo. Without a listener, clicks do nothing.
 */
package co.lorretia.camera.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import com.selvotro.cropper.R

class BusinessCardTutorialView @JvmOverloads constructor(
    val ctx: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(ctx, attrs, defStyle) {
    private var callback: BusinessCardTutorialViewListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.welcome_cards_layout, this, true)
    }

    fun setInfo(isBCREnabled:Boolean, isUserWorkSpace: Boolean){
        val button = findViewById<Button>(R.id.btnOk)
        // isBCREnabled takes priority over isUserWorkSpace. For example, false and true shows the
        // upgrade-to-pro text, and false and false shows the upgrade info text.
        button.text = if(isBCREnabled) ctx.getString(R.string.gotit)
        else if (isUserWorkSpace) ctx.getString(R.string.text_upgrade_to_pro)
        else ctx.getString(R.string.text_upgrade_to_pro_info)

        // This branch order mirrors the label choice, so each label maps to one callback. For
        // example, false and true calls onClickPremium, and false and false calls onClickCancel.
        button.setOnClickListener {
            if (isBCREnabled)
                callback?.onClickOk()
            else if(isUserWorkSpace)
                callback?.onClickPremium()
            else
                callback?.onClickCancel()
        }
    }

    fun setOnButtonClickListener(callback: BusinessCardTutorialViewListener){
        this.callback = callback
    }

    interface BusinessCardTutorialViewListener{
        fun onClickCancel()
        fun onClickPremium()
        fun onClickOk()
    }
}
