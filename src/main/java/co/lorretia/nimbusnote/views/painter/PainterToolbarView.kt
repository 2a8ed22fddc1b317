/*
 * Hosts the drawing toolbar: it inflates a tablet or phone layout into itself and wires the
 * instrument toggles, the color button and the thickness spinner to forward each choice to an
 * attached DrawView. Widget events go through the nullable drawView, so anything that fires before
 * setAnchor or after detaching is dropped. setAnchor pushes the starting pencil, black and s1
 * state. onClick makes the five instrument toggles act as one exclusive group.
 */
package co.lorretia.nimbusnote.views.painter

import ablack13.bulletor.android.format.color.ColorButtonView
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.SpinnerAdapter
import android.widget.ToggleButton
import co.lorretia.core.base.ui.view.Spinner2
import co.lorretia.core.utils.DeviceUtils
import co.lorretia.nimbusnote.views.painter.instruments.PainterBrushSize
import co.lorretia.nimbusnote.views.painter.instruments.PainterFigure
import co.lorretia.note.adapter.painter.ThicknessDropDownAdapter
import co.lorretia.note.adapter.painter.ThicknessItem
import com.bvblogic.nimbusnote.R

class PainterToolbarView @JvmOverloads constructor(
        context: Context
        , attrs: AttributeSet? = null
        , defStyles: Int = 0
) : LinearLayout(context, attrs, defStyles), View.OnClickListener {

    /**
     * Set by setAnchor and cleared in onDetachedFromWindow; every use goes through ?. so a missing
     * target means the event is simply lost.
     */
    private var drawView: DrawView? = null
    private var thicknessAdapter: ThicknessDropDownAdapter? = null

    init {
        // When isSmartScreen is false the tablet layout is used. Passing this with attachToRoot
        // true makes the inflated widgets direct descendants of this view, which is what lets
        // findViewById on this find them.
        LayoutInflater.from(context).inflate(if (!DeviceUtils.isSmartScreen(context))
            R.layout.v4_view_painter_toolbar_panel_view_tablet
        else
            R.layout.v4_view_painter_toolbar_panel_view_phone, this, true)

        // Must come after inflation, because initUI and initListeners look up the inflated
        // children.
        setup()
    }

    /**
     * Calling this again switches the target and resends the default color and size to the new
     * DrawView.
     */
    fun setAnchor(anchor: DrawView) {
        drawView = anchor

        setDefaultValues()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Dropping the reference means widget events after detaching reach nothing, and the
        // toolbar no longer holds the DrawView.
        this.drawView = null
    }

    private fun setup() {
        orientation = LinearLayout.VERTICAL

        initUI()
        initListeners()
    }

    private fun initUI() {
        // btnColor is looked up without ?., so both layouts must contain it or this throws.
        if (!DeviceUtils.isSmartScreen(context)) {
            findViewById<ColorButtonView>(R.id.btnColor).setShowMode(ColorButtonView.SHOW_MODE.BOTTOM)
        }

        thicknessAdapter = ThicknessDropDownAdapter(context, fillThicknessAdapter(), R.layout.v4_thickness_item)
        findViewById<Spinner2>(R.id.spThinkness)?.setAdapter(thicknessAdapter as SpinnerAdapter, false)
        // Index 1 is the s1 item, which matches the size setDefaultValues sends when an anchor is
        // attached.
        findViewById<Spinner2>(R.id.spThinkness)?.setSelection(false, 1)
    }

    /**
     * Each item pairs selected and unselected icons in light and dark variants with a brush size.
     * List order fixes spinner positions: 0 maps to s0, 1 to s1, 2 to s2 and 3 to s3.
     */
    private fun fillThicknessAdapter(): List<ThicknessItem> {
        val list: ArrayList<ThicknessItem> = arrayListOf()

        list.add(ThicknessItem(
                com.selvotro.cropper.R.drawable.ic_thin4_selected_light_24px,
                com.selvotro.cropper.R.drawable.ic_thin4_selected_dark_24px,
                com.selvotro.cropper.R.drawable.ic_thin4_light_24px,
                com.selvotro.cropper.R.drawable.ic_thin4_dark_24px,
                PainterBrushSize.SIZE.s0))
        list.add(ThicknessItem(
                com.selvotro.cropper.R.drawable.ic_thin3_selected_light_24px,
                com.selvotro.cropper.R.drawable.ic_thin3_selected_dark_24px,
                com.selvotro.cropper.R.drawable.ic_thin3_light_24px, com.selvotro.cropper.R.drawable.ic_thin3_dark_24px,
                PainterBrushSize.SIZE.s1))
        list.add(ThicknessItem(
                com.selvotro.cropper.R.drawable.ic_thin2_selected_light_24px,
                com.selvotro.cropper.R.drawable.ic_thin2_selected_dark_24px,
                com.selvotro.cropper.R.drawable.ic_thin2_light_24px, com.selvotro.cropper.R.drawable.ic_thin2_dark_24px,
                PainterBrushSize.SIZE.s2))
        list.add(ThicknessItem(
                com.selvotro.cropper.R.drawable.ic_thin1__selected_light_24px,
                com.selvotro.cropper.R.drawable.ic_thin1__selected_dark_24px,
                com.selvotro.cropper.R.drawable.ic_thin1_light_24px, com.selvotro.cropper.R.drawable.ic_thin1_dark_24px,
                PainterBrushSize.SIZE.s3))

        return list
    }

    private fun initListeners() {
        //Instrument
        findViewById<ToggleButton>(R.id.tbLine)?.setOnClickListener(this)
        findViewById<ToggleButton>(R.id.tbPencil)?.setOnClickListener(this)
        findViewById<ToggleButton>(R.id.tbRectangle)?.setOnClickListener(this)
        findViewById<ToggleButton>(R.id.tbCircle)?.setOnClickListener(this)
        findViewById<ToggleButton>(R.id.tbArrow)?.setOnClickListener(this)

        //Color
        findViewById<ColorButtonView>(R.id.btnColor).setOnColorSelectListener(object : ColorButtonView.OnColorSelectListener{
            override fun onColorSelected(newColor: Int) {
                // Uses the color from the button's callback. The value is only applied if an
                // anchor is set.
                drawView?.onBrushColorChanged(newColor)
            }
        })

        //Thickness
        findViewById<Spinner2>(R.id.spThinkness)?.setOnItemSelectedSpinner2Listener(object : Spinner2.OnItemSelectedSpinner2Listener{
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // The cast holds because initUI installs a ThicknessDropDownAdapter filled from
                // fillThicknessAdapter; for example, position 2 yields the s2 item.
                val item = parent.adapter.getItem(position) as ThicknessItem
                drawView?.onBrushSizeChanged(item.size)
            }
        })
    }

    /**
     * Sends black and s1 straight to drawView instead of going through the color button or
     * spinner. The spinner preset at index 1 keeps the visible thickness consistent with this.
     */
    private fun setDefaultValues() {
        //Instrument
        findViewById<ToggleButton>(R.id.tbPencil)?.isChecked = true

        //Color
        drawView?.onBrushColorChanged(Color.BLACK)

        //Thickness
        drawView?.onBrushSizeChanged(PainterBrushSize.SIZE.s1)
    }

    /**
     * ToggleButton flips its own checked state before this listener runs, so tapping an already
     * checked toggle would uncheck it. Each branch therefore explicitly checks the tapped toggle
     * and unchecks the other four, then tells drawView the matching figure. Views with any other
     * id are ignored.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.tbLine -> {
                //Instrument
                findViewById<ToggleButton>(R.id.tbLine)?.isChecked = true
                findViewById<ToggleButton>(R.id.tbPencil)?.isChecked = false
                findViewById<ToggleButton>(R.id.tbRectangle)?.isChecked = false
                findViewById<ToggleButton>(R.id.tbCircle)?.isChecked = false
                findViewById<ToggleButton>(R.id.tbArrow)?.isChecked = false

                drawView?.onFigureChanged(PainterFigure.FIGURE.RB_LINE)
            }
            R.id.tbPencil -> {
                //Instrument
                findViewById<ToggleButton>(R.id.tbLine)?.isChecked = false
                findViewById<ToggleButton>(R.id.tbPencil)?.isChecked = true
                findViewById<ToggleButton>(R.id.tbRectangle)?.isChecked = false
                findViewById<ToggleButton>(R.id.tbCircle)?.isChecked = false
                findViewById<ToggleButton>(R.id.tbArrow)?.isChecked = false

                drawView?.onFigureChanged(PainterFigure.FIGURE.RB_PENCIL)
            }
            R.id.tbRectangle -> {
                //Instrument
                findViewById<ToggleButton>(R.id.tbLine)?.isChecked = false
                findViewById<ToggleButton>(R.id.tbPencil)?.isChecked = false
                findViewById<ToggleButton>(R.id.tbRectangle)?.isChecked = true
                findViewById<ToggleButton>(R.id.tbCircle)?.isChecked = false
                findViewById<ToggleButton>(R.id.tbArrow)?.isChecked = false

                drawView?.onFigureChanged(PainterFigure.FIGURE.RB_RECTANGLE)
            }
            R.id.tbCircle -> {
                //Instrument
                findViewById<ToggleButton>(R.id.tbLine)?.isChecked = false
                findViewById<ToggleButton>(R.id.tbPencil)?.isChecked = false
                findViewById<ToggleButton>(R.id.tbRectangle)?.isChecked = false
                findViewById<ToggleButton>(R.id.tbCircle)?.isChecked = true
                findViewById<ToggleButton>(R.id.tbArrow)?.isChecked = false

                drawView?.onFigureChanged(PainterFigure.FIGURE.RB_CIRCLE)
            }
            R.id.tbArrow -> {
                //Instrument
                findViewById<ToggleButton>(R.id.tbLine)?.isChecked = false
                findViewById<ToggleButton>(R.id.tbPencil)?.isChecked = false
                findViewById<ToggleButton>(R.id.tbRectangle)?.isChecked = false
                findViewById<ToggleButton>(R.id.tbCircle)?.isChecked = false
                findViewById<ToggleButton>(R.id.tbArrow)?.isChecked = true

                drawView?.onFigureChanged(PainterFigure.FIGURE.RB_ARROW)
            }
        }
    }
}
