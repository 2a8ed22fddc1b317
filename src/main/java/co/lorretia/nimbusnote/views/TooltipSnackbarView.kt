/*
 * Shows a one-off tooltip bar as a popup window pinned to the bottom-left of the window hosting a
 * given view, with a message and an action label taken from string resources. Optional margins and
 * an entry animation are stored in fields beforehand and read only when show builds the popup, so
 * they must be set before show to take effect. Tapping the action button dismisses the popup
 * through hidePopup.
 */
package co.lorretia.nimbusnote.views

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.bvblogic.nimbusnote.R

class TooltipSnackbarView {

    /**
     * Holds the window built by the most recent show call; hidePopup dismisses only this one.
     */
    private var popupWindow: PopupWindow? = null
    private var textResId = -1
    private var actionResId = -1

    /**
     * -1 in these fields means not set: the margins are then left as the layout defines them, and
     * the animation falls back to the default fade-in.
     */
    private var marginLeft = -1
    private var marginRight = -1
    private var marginTop = -1
    private var marginBottom = -1
    private var anim = -1

    fun setMarginLeft(leftMargin: Int) {
        this.marginLeft = leftMargin
    }

    fun setMarginRight(rightMargin: Int) {
        this.marginRight = rightMargin
    }

    fun setMarginTop(topMargin: Int) {
        this.marginTop = topMargin
    }

    fun setMarginBottom(bottomMargin: Int) {
        this.marginBottom = bottomMargin
    }

    // Sets the animation at once and returns a function that applies it again when invoked
    fun setAnim(anim: Int): () -> Unit {
        this.anim = anim
        return { this.anim = anim }
    }

    fun show(rootView: View?, textResId: Int, actionResId: Int) {
        // A null root view makes show do nothing, leaving any earlier popup in the field
        // untouched.
        if (rootView !== null) {
            val context = rootView.context

            val contentView = LayoutInflater.from(rootView.context)
                    .inflate(R.layout.view_tooltip_snackbar, null, false)

            contentView.findViewById<View>(R.id.btnAction).setOnClickListener {
                hidePopup()
            }

            val tvTooltipText = contentView.findViewById<View>(R.id.tvTooltipText) as TextView
            tvTooltipText.text = context.getString(textResId)
            val tvTooltipActionText = contentView.findViewById<View>(R.id.tvTooltipActionText) as TextView
            tvTooltipActionText.text = context.getString(actionResId)

            val animResId = if (anim == -1) com.selvotro.cropper.R.anim.fade_in else anim
            val fadeInAnim = AnimationUtils.loadAnimation(rootView.context, animResId)
            val contentContainer = contentView.findViewById<View>(R.id.tooltip_content)
            contentContainer.animation = fadeInAnim

            // Once any one margin is set, all four are written, so a side left unset carries -1
            // into the params. The cast requires the content container's parent in the layout to
            // be a LinearLayout.
            val checkExceptional = (marginLeft != -1 || marginRight != -1
                    || marginTop != -1 || marginBottom != -1)
            if (checkExceptional) {
                val layoutParams = contentContainer.layoutParams as LinearLayout.LayoutParams
                layoutParams.leftMargin = marginLeft
                layoutParams.rightMargin = marginRight
                layoutParams.topMargin = marginTop
                layoutParams.bottomMargin = marginBottom
                contentContainer.layoutParams = layoutParams
            }

            popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // A local copy of the field gives a non-null reference for the configuration calls
            // that follow.
            val popupWindow = popupWindow!!
            popupWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
            popupWindow.isOutsideTouchable = true
            popupWindow.isFocusable = true
            // Being focusable and outside-touchable with a background drawable lets a touch
            // outside the popup dismiss it, in addition to the action button.
            popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            popupWindow.showAtLocation(rootView, Gravity.BOTTOM or Gravity.LEFT, 0, 0)
        }
    }

    private fun hidePopup() {
        popupWindow?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }
}
