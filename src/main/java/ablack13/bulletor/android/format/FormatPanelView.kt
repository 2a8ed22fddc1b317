/*
 * Builds a formatting toolbar that turns taps into editor commands and mirrors the editor's
 * current style back onto its buttons. Construction inflates a layout, fills the typeface and
 * font-size drop-downs, and registers one shared click handler plus a clipboard listener.
 * setAnchor must then be called so that onExecCommand has an editor to focus and send commands to,
 * and so that the editor's style callbacks reach this panel. Most style callbacks post their
 * button updates to the view's queue, so they apply on the UI thread afterwards rather than
 * immediately.
 */
package ablack13.bulletor.android.format

import ablack13.bulletor.android.IBulletorEditorWebView
import ablack13.bulletor.android.R
import ablack13.bulletor.android.commands.BoldCommand
import ablack13.bulletor.android.commands.BulletListCommand
import ablack13.bulletor.android.commands.CheckboxListCommand
import ablack13.bulletor.android.commands.Command
import ablack13.bulletor.android.commands.GetOuterHtmlCommand
import ablack13.bulletor.android.commands.IndentCommand
import ablack13.bulletor.android.commands.ItalicCommand
import ablack13.bulletor.android.commands.JustifyCommand
import ablack13.bulletor.android.commands.MarkerCommand
import ablack13.bulletor.android.commands.NumberListCommand
import ablack13.bulletor.android.commands.PasteCommand
import ablack13.bulletor.android.commands.RedoCommand
import ablack13.bulletor.android.commands.RemoveFormatCommand
import ablack13.bulletor.android.commands.SetFontCommand
import ablack13.bulletor.android.commands.SetFontSizeCommand
import ablack13.bulletor.android.commands.StrikeThroughCommand
import ablack13.bulletor.android.commands.TextColorCommand
import ablack13.bulletor.android.commands.UnderlineCommand
import ablack13.bulletor.android.commands.UndoCommand
import ablack13.bulletor.android.format.beans.FontSizeItem
import ablack13.bulletor.android.format.beans.TypefaceItem
import ablack13.bulletor.android.format.color.ColorButtonView
import ablack13.bulletor.android.format.font.DropDownButtonView
import ablack13.bulletor.android.format.font.adapters.FontSizesDropDownAdapter
import ablack13.bulletor.android.format.font.adapters.TypefacesDropDownAdapter
import ablack13.bulletor.android.widget.NimbusTextView

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.ToggleButton

import co.lorretia.core.utils.DeviceUtils

/**
 * The class implements three listener interfaces itself, so one instance serves as the editor's
 * style listener, the click listener for the toolbar buttons and the clipboard listener;
 * JvmOverloads supplies the constructor forms that XML inflation calls.
 */
class FormatPanelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr), IBulletorEditorWebView.OnStyleChangeListener, View.OnClickListener, ClipboardManager.OnPrimaryClipChangedListener
{

    // Both adapters are created in initUI during init, so reading either one earlier throws an
    // UninitializedPropertyAccessException.
    private lateinit var typefacesAdapter: TypefacesDropDownAdapter
    private lateinit var fontSizesAdapter: FontSizesDropDownAdapter

    // Set once in init and used both to show or hide the paste button and to read the text handed
    // to PasteCommand.
    private var clipboardManager: ClipboardManager? = null
    // Stays null until setAnchor; while it is null, onExecCommand and onFocusChanged do nothing,
    // so taps have no effect.
    private var editorView: IBulletorEditorWebView? = null

    // Builds a fresh list on every read; the order of these eleven entries is the order handed to
    // the typeface adapter.
    private val typefaceDropDownList: ArrayList<TypefaceItem>
        get() {
            val list = ArrayList<TypefaceItem>()
            list.add(TypefaceItem(NimbusTextView.TYPEFACE.ARIAL))
            list.add(TypefaceItem(NimbusTextView.TYPEFACE.CALIBRI))
            list.add(TypefaceItem(NimbusTextView.TYPEFACE.COMIC_SANS_MS))
            list.add(TypefaceItem(NimbusTextView.TYPEFACE.OPEN_SANS_CONDENSED))
            list.add(TypefaceItem(NimbusTextView.TYPEFACE.COURIER_NEW))
            list.add(TypefaceItem(NimbusTextView.TYPEFACE.GEORGIA))
            list.add(TypefaceItem(NimbusTextView.TYPEFACE.IBM_PLEX_SANS))
            list.add(TypefaceItem(NimbusTextView.TYPEFACE.TAHOMA))
            list.add(TypefaceItem(NimbusTextView.TYPEFACE.TIMES_NEW_ROMAN))
            list.add(TypefaceItem(NimbusTextView.TYPEFACE.TREBUCHET))
            list.add(TypefaceItem(NimbusTextView.TYPEFACE.VERDANA))
            return list
        }

    // Also rebuilt on every read, with seven point sizes from 8 up to 36.
    private val fontSizeDropDownList: ArrayList<FontSizeItem>
        get() {
            val list = ArrayList<FontSizeItem>()
            list.add(FontSizeItem(8))
            list.add(FontSizeItem(10))
            list.add(FontSizeItem(12))
            list.add(FontSizeItem(14))
            list.add(FontSizeItem(18))
            list.add(FontSizeItem(24))
            list.add(FontSizeItem(36))
            return list
        }

    // Picks the phone layout when DeviceUtils.isSmartScreen reports true for this context,
    // otherwise the tablet layout. Both layouts must declare the ids that are looked up without a
    // safe call, such as btnColor and btnTypeface, or those calls throw.
    private val layoutRes: Int
        get() {
            return if (DeviceUtils.isSmartScreen(context)) {
                R.layout.v4_view_editor_note_phone_format_panel
            } else {
                R.layout.v4_view_editor_note_tablet_format_panel
            }
        }

    // The order matters: the layout must be inflated and clipboardManager set before initUI and
    // initListeners look up views and query the clipboard. The panel itself is made unfocusable,
    // so it does not take focus away from the editor.
    init {
        isFocusable = false
        isFocusableInTouchMode = false
        LayoutInflater.from(context).inflate(layoutRes, this, true)
        clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        initUI()
        initListeners()
    }

    // Attaches the adapters to the two drop-downs and sets the paste button's starting visibility,
    // which onPrimaryClipChanged then keeps current.
    private fun initUI() {
        typefacesAdapter = TypefacesDropDownAdapter(context, typefaceDropDownList)
        fontSizesAdapter = FontSizesDropDownAdapter(context, fontSizeDropDownList)

        findViewById<ColorButtonView>(R.id.btnColor).setShowMode(ColorButtonView.SHOW_MODE.TOP)

        findViewById<DropDownButtonView<TypefaceItem, TypefacesDropDownAdapter>>(R.id.btnTypeface)?.let {
            it.adapter = typefacesAdapter
        }

        findViewById<DropDownButtonView<FontSizeItem, FontSizesDropDownAdapter>>(R.id.btnFontSize)?.let {
            it.adapter = fontSizesAdapter
        }

        // Comparing hasPrimaryClip() with true treats a null manager the same as an empty
        // clipboard, which hides the button.
        findViewById<ImageButton>(R.id.ibPaste).visibility = if (clipboardManager?.hasPrimaryClip() == true) View.VISIBLE else View.GONE
    }

    // The plain buttons all route to onClick through this. The drop-downs and the color button get
    // their own listeners that call onExecCommand directly. The clipboard listener added at the
    // end is removed again in onDetachedFromWindow.
    private fun initListeners() {
        findViewById<ImageButton>(R.id.ibExportToHtml)?.setOnClickListener(this)
        findViewById<ImageButton>(R.id.ibPaste)?.setOnClickListener(this)
        findViewById<ImageButton>(R.id.ibUndo)?.setOnClickListener(this)
        findViewById<ImageButton>(R.id.ibRedo)?.setOnClickListener(this)
        findViewById<ToggleButton>(R.id.tbBold)?.setOnClickListener(this)
        findViewById<ToggleButton>(R.id.tbItalic)?.setOnClickListener(this)
        findViewById<ToggleButton>(R.id.tbUnderline)?.setOnClickListener(this)
        findViewById<ToggleButton>(R.id.tbStrike)?.setOnClickListener(this)
        findViewById<ImageButton>(R.id.ibRemoveFormat)?.setOnClickListener(this)
        findViewById<ToggleButton>(R.id.tbNumberList)?.setOnClickListener(this)
        findViewById<ToggleButton>(R.id.tbCheckbox)?.setOnClickListener(this)
        findViewById<ToggleButton>(R.id.tbBulletList)?.setOnClickListener(this)

        findViewById<ToggleButton>(R.id.tbJustifyLeft)?.setOnClickListener(this)

        findViewById<ToggleButton>(R.id.tbJustifyCenter)?.setOnClickListener(this)

        findViewById<ToggleButton>(R.id.tbJustifyRight)?.setOnClickListener(this)

        findViewById<ImageButton>(R.id.tbIndentIncrease)?.setOnClickListener(this)

        findViewById<ImageButton>(R.id.tbIndentDecrease)?.setOnClickListener(this)

        findViewById<DropDownButtonView<TypefaceItem, TypefacesDropDownAdapter>>(R.id.btnTypeface).setOnItemClickListener(object : DropDownButtonView.OnItemClickListener<TypefaceItem> {
            override fun onItemClick(item: TypefaceItem?) {
                // The label shows the chosen typeface at once, before the editor reports the
                // change back through onStyleTypefaceChanged.
                findViewById<DropDownButtonView<TypefaceItem, TypefacesDropDownAdapter>>(R.id.btnTypeface).labelView.setTypeFace(item?.typeface as NimbusTextView.TYPEFACE)
                onExecCommand(SetFontCommand(item.typeface?.fullName as String))
            }
        })

        findViewById<DropDownButtonView<FontSizeItem, FontSizesDropDownAdapter>>(R.id.btnFontSize).setOnItemClickListener(object : DropDownButtonView.OnItemClickListener<FontSizeItem> {
            override fun onItemClick(item: FontSizeItem?) {
                onExecCommand(SetFontSizeCommand(item?.fontSize as String))
            }
        })

        findViewById<ColorButtonView>(R.id.btnColor).setOnColorSelectListener(object : ColorButtonView.OnColorSelectListener {
            override fun onColorSelected(selectedColor: Int) {
                // The picked color Int goes into TextColorCommand unchanged.
                onExecCommand(TextColorCommand(selectedColor))
            }
        })

        findViewById<ToggleButton>(R.id.tbMarker)?.setOnClickListener(this)
        clipboardManager?.addPrimaryClipChangedListener(this)
    }

    // Unregisters the clipboard listener so the clipboard service stops calling back into this
    // view after it leaves the window.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clipboardManager?.removePrimaryClipChangedListener(this)
    }

    // Dispatches on the view id; a null view or an unknown id matches no branch and sends nothing.
    // Each tap builds a new command object.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ibExportToHtml -> onExecCommand(GetOuterHtmlCommand())
            // The clipboard is read at tap time, so the pasted text is whatever it holds then,
            // after conversion by textFromClipboard.
            R.id.ibPaste -> onExecCommand(PasteCommand(textFromClipboard))
            R.id.ibUndo -> onExecCommand(UndoCommand())
            R.id.ibRedo -> onExecCommand(RedoCommand())
            R.id.tbBold -> onExecCommand(BoldCommand())
            R.id.tbItalic -> onExecCommand(ItalicCommand())
            R.id.tbUnderline -> onExecCommand(UnderlineCommand())
            R.id.tbStrike -> onExecCommand(StrikeThroughCommand())

            R.id.ibRemoveFormat -> onExecCommand(RemoveFormatCommand())

            R.id.tbJustifyLeft -> onExecCommand(JustifyCommand(JustifyCommand.TYPE.LEFT))
            R.id.tbJustifyCenter -> onExecCommand(JustifyCommand(JustifyCommand.TYPE.CENTER))
            R.id.tbJustifyRight -> onExecCommand(JustifyCommand(JustifyCommand.TYPE.RIGHT))

            R.id.tbIndentIncrease -> onExecCommand(IndentCommand(IndentCommand.TYPE.INDENT))
            R.id.tbIndentDecrease -> onExecCommand(IndentCommand(IndentCommand.TYPE.OUTDENT))

            R.id.tbNumberList -> onExecCommand(NumberListCommand())
            R.id.tbBulletList -> onExecCommand(BulletListCommand())
            R.id.tbCheckbox -> onExecCommand(CheckboxListCommand())
            // Unlike the other toggles, the marker passes its checked state. ToggleButton has
            // already flipped that state by the time onClick runs, and a missing button counts as
            // unchecked.
            R.id.tbMarker -> onExecCommand(MarkerCommand(findViewById<ToggleButton>(R.id.tbMarker)?.isChecked ?: false))
        }
    }

    // Uses the same visibility rule as initUI, so the paste button appears or vanishes as the
    // clipboard changes.
    override fun onPrimaryClipChanged() {
        findViewById<ImageButton>(R.id.ibPaste)?.visibility = if (clipboardManager?.hasPrimaryClip() == true) VISIBLE else GONE
    }

    private val textFromClipboard: String
        get() {
            val pastedText: String

            // Only the first clip item is read; a missing clip, item or text gives an empty
            // string, which is returned unchanged.
            if (clipboardManager?.hasPrimaryClip() == true) {
                pastedText = clipboardManager?.primaryClip?.getItemAt(0)?.text?.toString() ?: ""
            } else {
                pastedText = ""
            }

            // Line breaks become HTML breaks ("a\nb" becomes "a<br/>b"); PasteCommand escapes the
            // text for JavaScript.
            return if (pastedText.isNotEmpty()) pastedText.replace("\n", "<br/>") else pastedText
        }

    // Registers this panel as the editor's style listener by assignment, replacing any earlier
    // listener on that editor. Passing null clears editorView but leaves a previously anchored
    // editor's listener pointing here.
    fun setAnchor(editorView: IBulletorEditorWebView?) {
        this.editorView = editorView
        editorView?.onStyleChangeListener = this
    }

    // When the panel loses focus, focus goes back to the editor; gaining focus is ignored.
    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        if (!gainFocus) {
            editorView?.doFocus()
        }
    }

    override fun onStyleTypefaceChanged(font: String) {
        // The update runs inside post, so it happens on the UI thread queue; an empty font string
        // leaves the label as it was.
        findViewById<DropDownButtonView<TypefaceItem, TypefacesDropDownAdapter>>(R.id.btnTypeface).post {
            if (!TextUtils.isEmpty(font)) {

                // The font value is a quoted, comma-separated family list; the first entry is shown
                val fontsString = font.replace("'", "").replace("\"", "")
                // Example: "'Open Sans', Arial" loses its quotes and splits into "Open Sans" and "
                // Arial". A trailing comma would add an empty last piece, which dropLastWhile
                // removes.
                val fontsList = fontsString.split((",").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                // Only the first entry is looked up, exactly as written and without trimming
                // spaces.
                val typeface = NimbusTextView.TYPEFACE.getTypefaceByName(fontsList[0])

                findViewById<DropDownButtonView<TypefaceItem, TypefacesDropDownAdapter>>(R.id.btnTypeface)?.labelView?.setTypeFace(typeface)
                findViewById<DropDownButtonView<TypefaceItem, TypefacesDropDownAdapter>>(R.id.btnTypeface)?.setLabel(typeface.typeFaceName)
            }
        }
    }

    override fun onStyleFontSizeChanged(size: String) {
        // The size string is shown exactly as the editor reports it, without matching it against
        // fontSizeDropDownList.
        findViewById<DropDownButtonView<FontSizeItem, FontSizesDropDownAdapter>>(R.id.btnFontSize).post {
            findViewById<DropDownButtonView<FontSizeItem, FontSizesDropDownAdapter>>(R.id.btnFontSize).setLabel(size)
        }
    }

    override fun onStyleBoldChanged(state: Boolean) {
        // Each toggle callback posts the update and looks the button up again inside the runnable.
        // Setting isChecked does not fire the click listener, so mirroring the editor's state
        // sends no command back.
        findViewById<ToggleButton>(R.id.tbBold)?.post {
            findViewById<ToggleButton>(R.id.tbBold)?.isChecked = state
        }
    }

    override fun onStyleItalicChanged(state: Boolean) {
        findViewById<ToggleButton>(R.id.tbItalic)?.post {
            findViewById<ToggleButton>(R.id.tbItalic)?.isChecked = state
        }
    }

    override fun onStyleUnderlineChanged(state: Boolean) {
        findViewById<ToggleButton>(R.id.tbUnderline)?.post {
            findViewById<ToggleButton>(R.id.tbUnderline)?.isChecked = state
        }
    }

    override fun onStyleStrikeChanged(state: Boolean) {
        findViewById<ToggleButton>(R.id.tbStrike)?.post {
            findViewById<ToggleButton>(R.id.tbStrike)?.isChecked = state
        }
    }

    override fun onStyleNumberedListChanged(state: Boolean) {
        findViewById<ToggleButton>(R.id.tbNumberList)?.post {
            findViewById<ToggleButton>(R.id.tbNumberList)?.isChecked = state
        }
    }

    override fun onStyleBulletedListChanged(state: Boolean) {
        findViewById<ToggleButton>(R.id.tbBulletList)?.post {
            findViewById<ToggleButton>(R.id.tbBulletList)?.isChecked = state
        }
    }

    override fun onStyleCheckboxListChanged(state: Boolean) {
        findViewById<ToggleButton>(R.id.tbCheckbox)?.post {
            findViewById<ToggleButton>(R.id.tbCheckbox)?.isChecked = state
        }
    }

    override fun onStyleJustifyLeftChanged(state: Boolean) {
        findViewById<ToggleButton>(R.id.tbJustifyLeft)?.post {
            findViewById<ToggleButton>(R.id.tbJustifyLeft)?.isChecked = state
        }
    }

    override fun onStyleJustifyCenterChanged(state: Boolean) {
        findViewById<ToggleButton>(R.id.tbJustifyCenter)?.post {
            findViewById<ToggleButton>(R.id.tbJustifyCenter)?.isChecked = state
        }
    }

    override fun onStyleJustifyRightChanged(state: Boolean) {
        findViewById<ToggleButton>(R.id.tbJustifyRight)?.post {
            findViewById<ToggleButton>(R.id.tbJustifyRight)?.isChecked = state
        }
    }

    override fun onStyleForeColorChanged(color: String) {
        // The color is set synchronously, without post, unlike the other style callbacks.
        findViewById<ColorButtonView>(R.id.btnColor).setColor(color)
    }

    override fun onStyleBackColorChanged(color: String) {
        findViewById<ToggleButton>(R.id.tbMarker)?.post {
            // The marker toggle is checked only when the color string equals "#ffea3c" exactly;
            // any other value, including the same letters in upper case, unchecks it.
            val state = color == "#ffea3c"
            findViewById<ToggleButton>(R.id.tbMarker)?.isChecked = state
        }
    }

    // Every command path ends here. The editor is focused first and then given the command, in
    // that order; with no editor set, both calls are skipped.
    private fun onExecCommand(command: Command) {
        editorView?.doFocus()
        editorView?.execCommand(command)
    }
}
