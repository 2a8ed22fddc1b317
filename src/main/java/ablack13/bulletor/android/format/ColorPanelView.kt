/*
 * A color-selection panel for a formatting popup. It inflates a row of fixed color swatches plus a
 * palette button. Each tap becomes an ARGB color that is passed to the select listener, and then
 * the callback is asked to hide the popup. The palette button also opens a ColorPickerViewV4 in
 * its own PopupWindow over the anchor, and live changes from that picker flow back into
 * currentColor and the listener. setAnchor should be called before the palette is opened.
 */
package ablack13.bulletor.android.format

import ablack13.bulletor.android.R
import ablack13.bulletor.android.common.PopupInteraction
import ablack13.bulletor.android.format.color.ColorPickerViewV4
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow

class ColorPanelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    interface OnColorSelectListener {
        fun onColorSelected(color: Int)
    }

    interface OnDismissPopupCallback {
        fun hidePopup()
    }

    /**
     * Cleared on detach, so a detached panel no longer calls back into its host.
     */
    private var callback: OnDismissPopupCallback? = null
    private var anchor: View? = null
    private var pickerPopupWindow: PopupWindow? = null
    private var colorPickerView: ColorPickerViewV4? = null
    private var selectListener: OnColorSelectListener? = null

    /**
     * Palette color shared by the palette tap, the picker's change listener and
     * updatePaletteColor; it starts at 0, which is fully transparent, until one of those sets it.
     */
    private var currentColor = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.v4_view_color_popup, this, true)
        initListeners()
    }

    private fun initListeners() {
        findViewById<View>(R.id.btnGreen)?.setOnClickListener(this)

        findViewById<View>(R.id.btnRed)?.setOnClickListener(this)

        findViewById<View>(R.id.btnBlue)?.setOnClickListener(this)

        findViewById<View>(R.id.btnWhite)?.setOnClickListener(this)

        findViewById<View>(R.id.btnBlack)?.setOnClickListener(this)

        findViewById<LinearLayout>(R.id.btnPalette)?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Ids not matched below leave this at -1, and that value is still passed to the select
        // listener.
        var color = -1
        when(v?.id) {
            R.id.btnGreen -> color = GREEN_COLOR
            R.id.btnRed -> color = RED_COLOR
            R.id.btnBlue -> color = BLUE_COLOR
            R.id.btnWhite -> color = WHITE_COLOR
            R.id.btnBlack -> color = BLACK_COLOR
            // The palette tap first reports the current palette color and opens the picker; the
            // select listener and hidePopup then still run, so the panel's popup is asked to close
            // while the picker window stays shown.
            R.id.btnPalette -> {
                color = currentColor
                openPalette()
            }
        }
        selectListener?.onColorSelected(color)
        callback?.hidePopup()
    }

    private fun openPalette() {
        // Each palette tap builds a new picker and PopupWindow, overwriting the references kept
        // from any earlier tap.
        colorPickerView = ColorPickerViewV4(context, currentColor)
        colorPickerView?.setAnchor(anchor)
        colorPickerView?.setOnColorChangedListener(object : ColorPickerViewV4.OnColorChangedListener {
            override fun onColorChanged(color: Int) {
                // Keeping currentColor in step means the next palette tap reports this color and
                // seeds the new picker with it.
                currentColor = color
                selectListener?.onColorSelected(color)
            }
        })
        colorPickerView?.setAlphaSliderVisible(false)
        pickerPopupWindow = PopupWindow(colorPickerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        pickerPopupWindow?.inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
        pickerPopupWindow?.isOutsideTouchable = true
        // Focusable together with outside-touchable lets a tap outside the picker dismiss it; the
        // transparent ColorDrawable set below gives the window its background.
        pickerPopupWindow?.isFocusable = true
        pickerPopupWindow?.setBackgroundDrawable(ColorDrawable(0))
        // The anchor supplies the window the picker is shown in, so it must already be set by
        // setAnchor.
        pickerPopupWindow?.showAtLocation(anchor, Gravity.CENTER_HORIZONTAL, 0, 0)
        (anchor as? PopupInteraction)?.setPopupWindow(pickerPopupWindow)
    }

    /**
     * Lets the host sync the insidePalette swatch and currentColor with an outside color, without
     * notifying the select listener.
     */
    fun updatePaletteColor(color: Int) {
        currentColor = color
        findViewById<View>(R.id.insidePalette)?.setBackgroundColor(currentColor)
    }

    fun setCallback(callback: OnDismissPopupCallback) {
        this.callback = callback
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        callback = null
    }

    fun setAnchor(anchor: View) {
        this.anchor = anchor
    }

    fun setOnColorSelectedListener(selectedListener: OnColorSelectListener) {
        this.selectListener = selectedListener
    }

    companion object {
        /**
         * Fixed swatch colors, parsed once into opaque ARGB ints.
         */
        private var BLACK_COLOR = Color.parseColor("#FF000000")
        private var WHITE_COLOR = Color.parseColor("#FFFFFFFF")
        private var RED_COLOR = Color.parseColor("#FFBD0000")
        private var BLUE_COLOR = Color.parseColor("#FF3841B3")
        private var GREEN_COLOR = Color.parseColor("#FF54AE58")
    }
}
