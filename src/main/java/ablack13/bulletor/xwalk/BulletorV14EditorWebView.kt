/*
 * Hosts a rich-text note editor inside a Crosswalk view and exchanges messages with the bundled
 * HTML page in both directions. Host calls are wrapped in Command objects, and each command line
 * is posted and evaluated as JavaScript. The page calls back through two registered JavaScript
 * interface objects, which mostly post listener calls to the view. The expected order is:
 * initHtmlContainer loads the page, then onEditorLoaded marks the view ready, then content
 * commands are sent, then onContentLoaded marks the content ready. The flags those callbacks set
 * later decide how pausing and resuming timers handle autosave.
 */
package ablack13.bulletor.xwalk

import ablack13.blackhole_core.utils.Logger
import ablack13.bulletor.android.IBulletorEditorWebView
import ablack13.bulletor.android.IBulletorEditorWebView.OnContentLoadedListener
import ablack13.bulletor.android.IBulletorEditorWebView.OnImageActionListener
import ablack13.bulletor.android.IBulletorEditorWebView.OnInitListener
import ablack13.bulletor.android.IBulletorEditorWebView.OnNoteChangeListener
import ablack13.bulletor.android.IBulletorEditorWebView.OnSaveListener
import ablack13.bulletor.android.IBulletorEditorWebView.OnStyleChangeListener
import ablack13.bulletor.android.IBulletorEditorWebView.ScrollTopManager
import ablack13.bulletor.android.R
import ablack13.bulletor.android.commands.AggressiveSaveCommand
import ablack13.bulletor.android.commands.AutoSaveCommand
import ablack13.bulletor.android.commands.Command
import ablack13.bulletor.android.commands.ResizeImagesCommand
import ablack13.bulletor.android.commands.SaveContentCommand
import ablack13.bulletor.android.commands.SetContentCommand
import ablack13.bulletor.android.commands.SetTitleCommand
import ablack13.bulletor.android.commands.SetTopScrollCommand

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent

import co.lorretia.core.utils.DeviceUtils
import co.lorretia.core.utils.KeyboardHelper

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.xwalk.core.JavascriptInterface
import org.xwalk.core.XWalkResourceClient
import org.xwalk.core.XWalkUIClient
import org.xwalk.core.XWalkView

/**
 * Keeps its state in plain fields. The page's interface methods and the host's calls read and
 * write these fields directly, with no synchronisation.
 */
class BulletorV14EditorWebView : XWalkView, IBulletorEditorWebView {

    /**
     * Set by the page's onContentLoaded or by setIsContentLoaded. Together with
     * isSaveContentLoaded, it decides whether pausing timers triggers an aggressive save or stops
     * autosave.
     */
    private var isContentLoaded: Boolean = false
    /**
     * Becomes true when the page reports onEditorLoaded. While it is false, restoreScrollTop sends
     * no command and initHtmlContainer loads the page again.
     */
    private var isViewInit: Boolean = false
    private var isDarkThemeEnabled: Boolean = false
    private var isScaleImages: Boolean = false

    private var onImageActionListener: OnImageActionListener? = null

    private var onSaveListener: OnSaveListener? = null
    private var noteChangeListener: OnNoteChangeListener? = null
    private var onStyleChangeListener: OnStyleChangeListener? = null
    private var onContentLoadedListener: OnContentLoadedListener? = null

    /**
     * Once doSave sets this, the page's isAutosaveOptionEnabled query answers false whatever the
     * user setting is. Only the two setters change it back.
     */
    private var interruptAutoSaveAction: Boolean = false
    private var initListener: OnInitListener? = null
    /**
     * Holds the last value the page reported through the one-argument onTopScrollChanged.
     * saveScrollTop hands this value to the manager, and restoreScrollTop overwrites it with the
     * manager's value.
     */
    private var scrollTop = 0
    private var isAutosaveEnabled = true
    private var scrollTopManager: ScrollTopManager? = null
    /**
     * Set by onContent when the page delivers the full content. After that, onPauseTimers and
     * onResumeTimers treat the note as already saved.
     */
    private var isSaveContentLoaded: Boolean = false
    /**
     * Assigned in the constructor, so it is initialised before any onGetOuterHtml call can write a
     * file.
     */
    private lateinit var outputHtmlExportPath: String

    /**
     * The default export directory is the external storage root until setOutputHtmlExportPath
     * replaces it.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        outputHtmlExportPath = Environment.getExternalStorageDirectory().getAbsolutePath()
        setup()
    }

    override fun saveScrollTop() {
        scrollTopManager?.saveScrollTop(scrollTop)
    }

    override fun getScrollTop(): Int {
        // Falls back to 0 when no ScrollTopManager has been set.
        return scrollTopManager?.scrollTop ?: 0
    }

    override fun restoreScrollTop() {
        // The local value is updated even before the page is ready, but the scroll command is only
        // sent once isViewInit is true.
        scrollTop = getScrollTop()
        if (isViewInit) {
            execCommand(SetTopScrollCommand(scrollTop))
        }
    }

    override fun isViewInit(): Boolean {
        return isViewInit
    }

    /**
     * The dark theme must be chosen through setDarkTheme before this call, because both the
     * background colour and the page are picked from it. When the view is already initialised, the
     * listener is called at once on the caller's thread. Otherwise it is called later, from
     * onEditorLoaded.
     */
    override fun initHtmlContainer(initListener: OnInitListener?) {
        Logger.d("initHtmlContainer", "initHtmlContainer")
        setBackgroundColor(if (isDarkTheme()) resources.getColor(R.color.crosswalk_bg_dark) else resources.getColor(R.color.crosswalk_bg_light))
        // The null check comes after the background is set, so a null listener still changes the
        // colour before the exception is thrown.
        if (initListener == null) {
            throw NullPointerException("init listener can't be null!")
        }
        if (isViewInit) {
            initListener.onEditorViewReady()
        } else {
            initListener.stubView.visibility = VISIBLE
            val editorHTMLPage = if (isDarkTheme())
                "file:///android_asset/editor_dark.html"
            else
                "file:///android_asset/editor_light.html"

            // The listener is stored before load, so onEditorLoaded can find it however quickly
            // the page reports in.
            setInitListener(initListener)

            // Stays uninitialised until onEditorLoaded reports that the page scripts are ready.
            load(editorHTMLPage, null)
        }
        Logger.d("initHtmlContainer", "initHtmlContainer2")
    }

    private fun loadTitle(title: String, titleHint: String) {
        execCommand(SetTitleCommand(title, titleHint))
    }

    override fun loadText(text: String, topScroll: Int) {
        execCommand(SetContentCommand(text, topScroll))
    }

    override fun isDarkTheme() = isDarkThemeEnabled

    override fun loadNoteContent(title: String, titleHint: String, text: String) {
        // Both commands are posted in turn, so the page receives the title before the text. The
        // scroll position comes from the manager, not from the local scrollTop.
        loadTitle(title, titleHint)
        loadText(text, getScrollTop())
    }

    override fun setOnContentLoadedlistener(loadedListener: OnContentLoadedListener?) {
        onContentLoadedListener = loadedListener
    }

    override fun setOnNoteChangeListener(noteChangeListener: OnNoteChangeListener?) {
        this.noteChangeListener = noteChangeListener
    }

    override fun getOnStyleChangeListener() = onStyleChangeListener

    override fun setOnStyleChangeListener(styleChangeListener: OnStyleChangeListener?) {
        this.onStyleChangeListener = styleChangeListener
    }

    override fun setViewInit(isInit: Boolean) {
        isViewInit = isInit
    }

    override fun doFocus() {
    }

    override fun clearScrollTop() {
        scrollTopManager?.clearScrollTop()
    }

    override fun onDestroy() {
    }

    override fun setInterruptAutosaveAction(isInterrupt: Boolean) {
        this.interruptAutoSaveAction = isInterrupt
    }

    /**
     * Reporting true tells the Android input framework that this view accepts text input, so the
     * soft keyboard can connect to it.
     */
    override fun onCheckIsTextEditor(): Boolean {
        return true
    }

    override fun setDarkTheme(enabled: Boolean) {
        isDarkThemeEnabled = enabled
    }

    override fun setScrollTopManager(manager: ScrollTopManager) {
        scrollTopManager = manager
    }

    override fun setScaleImagesEnabled(enabled: Boolean) {
        isScaleImages = enabled
    }

    // Types and deletes a space so the cursor settles at its current position
    fun moveCursorToCurrentPositionInEditor() {
        // Runs 600 ms later. Each KeyEvent is built with action 0 (ACTION_DOWN), and no matching
        // ACTION_UP events are sent.
        this.postDelayed(Runnable {
            this.dispatchKeyEvent(KeyEvent(0, KeyEvent.KEYCODE_SPACE))
            this.dispatchKeyEvent(KeyEvent(0, KeyEvent.KEYCODE_DEL))
        }, 600)
    }

    /**
     * Skipped in edit mode, the layout preview. There the settings, interfaces and clients are
     * left at their defaults.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun setup() {
        if (!isInEditMode) {
            settings.allowFileAccess = true
            settings.domStorageEnabled = true
            settings.javaScriptEnabled = true
            settings.javaScriptCanOpenWindowsAutomatically = true
            settings.setSupportZoom(true)
            settings.builtInZoomControls = true
            // The interfaces are registered before any page loads, so the page's scripts can reach
            // them during the first load.
            addPanelButtonsTextStylesListenerJavaScriptInterface()
            setUIClient(UiClient(this))
            setResourceClient(ResourceClient(this))
        }
    }

    private fun addPanelButtonsTextStylesListenerJavaScriptInterface() {
        // The string arguments are the global names the page's scripts use to reach these objects,
        // so renaming them breaks the page's calls.
        addJavascriptInterface(JSInterfaceActionCallback(), "JSInterfaceActionCallback")
        addJavascriptInterface(JSInterfaceInitCallback(), "JSInterfaceInitCallback")
    }

    override fun setIsContentLoaded(isContentLoaded: Boolean) {
        this.isContentLoaded = isContentLoaded
    }

    fun setInterruptAutoSave(isInterruptAutosave: Boolean) {
        this.interruptAutoSaveAction = isInterruptAutosave
    }

    /**
     * Posting moves the evaluation onto the view's thread whatever thread the caller is on,
     * including JavaScript interface callbacks. The result callback is null: any value the page
     * sends back arrives through the interface methods instead.
     */
    @SuppressLint("NewApi")
    override fun execCommand(command: Command) {
        Logger.d("execCommand", "evaluateJavascript::" + command.getCommandLine())
        post { evaluateJavascript(command.getCommandLine(), null) }
    }

    fun execCommand(command: Command, delay: Long) {
        // The command runs after the delay plus one more queue turn, because execCommand posts
        // again.
        postDelayed({ execCommand(command) }, delay)
    }

    override fun doSave() {
        // The interrupt flag is raised before the save command is queued. From then on, the page's
        // autosave query answers false.
        setInterruptAutoSave(true)

        execCommand(SaveContentCommand())
    }

    fun post(runnable: Runnable, delay: Long) {
        this.postDelayed(runnable, delay)
    }

    override fun onResumeTimers() {
        // Timers are resumed first. Autosave restarts only when content has loaded and no full
        // save has arrived yet.
        super.resumeTimers()
        if (isContentLoaded && !isSaveContentLoaded) {
            startAutoSave()
        }
    }

    override fun onPauseTimers() {
        // In the loaded-but-unsaved case, the timers are not paused here.
        // onAggresiveAutosaveContent pauses them after the page answers. In every other case,
        // autosave is stopped and the timers are paused at once.
        if (isContentLoaded && !isSaveContentLoaded) {
            aggressiveSave()
        } else {
            stopAutoSave()
            super.pauseTimers()
        }
    }

    private fun startAutoSave() {
        execCommand(AutoSaveCommand(true))
    }

    private fun aggressiveSave() {
        execCommand(AggressiveSaveCommand())
    }

    private fun stopAutoSave() {
        execCommand(AutoSaveCommand(false))
    }

    private fun setInitListener(listener: OnInitListener?) {
        initListener = listener
    }

    fun setOnImageClickListener(onImageListener: OnImageActionListener) {
        onImageActionListener = onImageListener
    }

    fun setOnContentLoadedListener(listener: OnContentLoadedListener) {
        onContentLoadedListener = listener
    }

    override fun setOnImageActionListener(listener: OnImageActionListener?) {
        onImageActionListener = listener
    }

    fun setStyleChangeListener(listener: OnStyleChangeListener) {
        onStyleChangeListener = listener
    }

    override fun setOnSaveListener(onSaveListener: OnSaveListener?) {
        this.onSaveListener = onSaveListener
    }

    override fun setAutosaveOption(autosaveEnabled: Boolean) {
        isAutosaveEnabled = autosaveEnabled
    }

    override fun isAutosaveOptionEnabled(): Boolean {
        return isAutosaveEnabled
    }

    override fun setOutputHtmlExportPath(path: String) {
        outputHtmlExportPath = path
    }

    /**
     * On ACTION_DOWN or ACTION_UP, the view requests focus if it lacks it, then hands the event to
     * the default handling.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        when (action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP -> if (!hasFocus()) {
                requestFocus()
            }
        }
        return super.onTouchEvent(event)
    }

    override fun isContentLoaded() = isContentLoaded

    //xWalkView clients
    private class UiClient(xwalk: XWalkView) : XWalkUIClient(xwalk) {

        override fun onScaleChanged(view: XWalkView?, oldScale: Float, newScale: Float) {
            super.onScaleChanged(view, oldScale, newScale)
            Logger.d("onScaleChanged", "onScaleChanged")
        }

    }

    private class ResourceClient(xwalk: XWalkView) : XWalkResourceClient(xwalk) {

        /**
         * Returning false lets the view load every URL itself, links followed inside the page
         * included.
         */
        override fun shouldOverrideUrlLoading(view: XWalkView?, url: String?) = false

    }

    /**
     * Methods the page's scripts call by name. Most of them reach host listeners by posting to the
     * view, so the listener runs from the view's message queue.
     */
    inner class JSInterfaceActionCallback {
        @JavascriptInterface
        fun onAfterPaste() {
            Logger.d("JSInterfaceInitCallback", "onAfterPaste")
            // After 50 ms, sends DPAD up and then DPAD down key-down events to the view.
            this@BulletorV14EditorWebView.postDelayed(Runnable {
                this@BulletorV14EditorWebView.dispatchKeyEvent(
                    KeyEvent(
                        0,
                        KeyEvent.KEYCODE_DPAD_UP
                    )
                )
                this@BulletorV14EditorWebView.dispatchKeyEvent(
                    KeyEvent(
                        0,
                        KeyEvent.KEYCODE_DPAD_DOWN
                    )
                )
            }, 50)
        }

        @JavascriptInterface
        fun showKeyboard() {
            this@BulletorV14EditorWebView.postDelayed(Runnable {
                KeyboardHelper.show(
                    context
                )
            }, 10)
        }

        @JavascriptInterface
        fun onTopScrollChanged(topScroll: Int) {
            // Only stores the value. It reaches the manager when saveScrollTop is called.
            this@BulletorV14EditorWebView.scrollTop = topScroll
        }

        @JavascriptInterface
        fun isAutosaveOptionEnabled(): Boolean {
            // Example: the user setting is on but doSave has run, so the answer is false. Both
            // conditions must hold for true.
            return !interruptAutoSaveAction && isAutosaveEnabled
        }

        @JavascriptInterface
        fun onNoteContentChanged() {
            noteChangeListener?.onNoteContentChanged()
        }

        @JavascriptInterface
        fun onAggresiveAutosaveContent(
            title: String, shortText: String,
            content: String, imageSrcs: Array<String>
        ) {
            val mainThread = Handler(Looper.getMainLooper())
            mainThread.post {
                stopAutoSave()
                this@BulletorV14EditorWebView.postDelayed({ this@BulletorV14EditorWebView.pauseTimers() }, 100)
            }

            this@BulletorV14EditorWebView.post(Runnable {
                onSaveListener?.onAutosaveContent(title, shortText, content, imageSrcs)
            })
        }

        @JavascriptInterface
        fun onAutosaveContent(title: String, shortText: String, content: String, imageSrcs: Array<String>) {
            // Forwards the content to the save listener on the view's queue. isSaveContentLoaded
            // is left unchanged.
            this@BulletorV14EditorWebView.post(Runnable {
                onSaveListener?.onAutosaveContent(title, shortText, content, imageSrcs)
            })
        }

        @JavascriptInterface
        fun onContent(title: String, shortText: String, content: String, imageSrcs: Array<String>) {
            // The flag is set right away on the calling thread, before the listener runs. A later
            // pause then stops autosave instead of saving aggressively, and a resume no longer
            // restarts autosave.
            isSaveContentLoaded = true
            this@BulletorV14EditorWebView.post(Runnable {
                onSaveListener?.onSaveContent(title, shortText, content, imageSrcs)
            })
        }

        @JavascriptInterface
        fun isTablet() = !DeviceUtils.isSmartScreen(context)

        @JavascriptInterface
        fun isLargeScreen() = DeviceUtils.isLargeScreen(context)

        @JavascriptInterface
        fun isScaleImagesAvailable() = isScaleImages

        @JavascriptInterface
        fun onEnterKeyClick() {
            Logger.d("Enyter", "enter")
            // Posted with no delay: sends DPAD up and then DPAD down key-down events.
            this@BulletorV14EditorWebView.post(Runnable {
                this@BulletorV14EditorWebView.dispatchKeyEvent(KeyEvent(0, KeyEvent.KEYCODE_DPAD_UP))
                this@BulletorV14EditorWebView.dispatchKeyEvent(KeyEvent(0, KeyEvent.KEYCODE_DPAD_DOWN))
            })
        }

        @JavascriptInterface
        fun onFocusChanged(focus: Boolean) {
            // Only logs the view's own focus state; the focus argument is ignored.
            Logger.d("editor_onFocusChanged", "focus::" + this@BulletorV14EditorWebView.isFocused)
        }

        @JavascriptInterface
        fun onTitleLoaded() {
        }

        @JavascriptInterface
        fun onContentLoaded() {
            // The flag is set first. Image resizing is scheduled 300 ms later only when the
            // context is an Activity; otherwise no resize command is sent. The content-loaded
            // listener is then notified through the view.
            this@BulletorV14EditorWebView.isContentLoaded = true
            Logger.d("EditorWebView", "onContentLoaded")
            if (context is Activity) {
                val activity = context as Activity
                activity.runOnUiThread { execCommand(ResizeImagesCommand(), 300) }
            }
            this@BulletorV14EditorWebView.post(Runnable {
                onContentLoadedListener?.onContentLoaded()
            })
        }

        @JavascriptInterface
        fun onImageClickPreview(path: String?, photos: Array<String>?) {
            Logger.d("onImageClick", "onImageClickPreview")
            // Ignored unless the path is non-empty and the photo array has at least one entry.
            if (path != null && !TextUtils.isEmpty(path) && photos != null && photos.isNotEmpty()) {
                Observable.just(photos)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { s ->
                            val photos = ArrayList<String>()
                            s.mapTo(photos) { it.replace("file://", "") }
                        }
                        .subscribe { strings ->

                            this@BulletorV14EditorWebView.post(
                                    Runnable {
                                        onImageActionListener?.onImageClick(path.replace("file://", ""), strings)
                                    })
                        }
            }
        }

        @JavascriptInterface
        fun onImageClickSetCursorBefore() {
            Logger.d("onImageClick", "onImageClickSetCursorBefore")
            // After 100 ms, sends right and then left key-down events. onImageClickSetCursorAfter
            // sends the same pair in reverse order.
            this@BulletorV14EditorWebView.postDelayed(Runnable {
                this@BulletorV14EditorWebView.dispatchKeyEvent(KeyEvent(0, KeyEvent.KEYCODE_DPAD_RIGHT))
                this@BulletorV14EditorWebView.dispatchKeyEvent(KeyEvent(0, KeyEvent.KEYCODE_DPAD_LEFT))
            }, 100)
        }

        @JavascriptInterface
        fun onImageClickSetCursorAfter() {
            Logger.d("onImageClick", "onImageClickSetCursorAfter")
            this@BulletorV14EditorWebView.postDelayed(Runnable {
                this@BulletorV14EditorWebView.dispatchKeyEvent(KeyEvent(0, KeyEvent.KEYCODE_DPAD_LEFT))
                this@BulletorV14EditorWebView.dispatchKeyEvent(KeyEvent(0, KeyEvent.KEYCODE_DPAD_RIGHT))
            }, 100)
        }

        @JavascriptInterface
        fun onTopScrollChanged(topScroll: Int, isToTop: Boolean) {
            Logger.d("onTopScrollChanged", "topScroll::$topScroll; isToTop::$isToTop")
        }

        @JavascriptInterface
        fun onDoubleClick() {
            Logger.d("onDoubleClick", "onDoubleClick")
        }

        @JavascriptInterface
        fun onStyleTypefaceChanged(font: String) {
            Logger.d("Font onStyle changed", "font::$font")
            // The style callbacks below all follow the same pattern: log if needed, then post the
            // value unchanged to the style listener, doing nothing if none is set.
            post(Runnable { onStyleChangeListener?.onStyleTypefaceChanged(font) })
        }

        @JavascriptInterface
        fun onStyleFontSizeChanged(size: String) {
            Logger.d("Size onStyle changed", "size::$size")
            post(Runnable { onStyleChangeListener?.onStyleFontSizeChanged(size) })
        }

        @JavascriptInterface
        fun onStyleBoldChanged(state: Boolean) {
            post(Runnable { onStyleChangeListener?.onStyleBoldChanged(state) })
        }

        @JavascriptInterface
        fun onStyleItalicChanged(state: Boolean) {
            post(Runnable { onStyleChangeListener?.onStyleItalicChanged(state) })
        }

        @JavascriptInterface
        fun onStyleUnderlineChanged(state: Boolean) {
            post(Runnable { onStyleChangeListener?.onStyleUnderlineChanged(state) })
        }

        @JavascriptInterface
        fun onStyleStrikeChanged(state: Boolean) {
            post(Runnable { onStyleChangeListener?.onStyleStrikeChanged(state) })
        }

        @JavascriptInterface
        fun onStyleNumberedListChanged(state: Boolean) {
            post(Runnable { onStyleChangeListener?.onStyleNumberedListChanged(state) })
        }

        @JavascriptInterface
        fun onStyleBulletedListChanged(state: Boolean) {
            post(Runnable { onStyleChangeListener?.onStyleBulletedListChanged(state) })
        }

        @JavascriptInterface
        fun onStyleJustifyLeftChanged(state: Boolean) {
            post(Runnable { onStyleChangeListener?.onStyleJustifyLeftChanged(state) })
        }

        @JavascriptInterface
        fun onStyleJustifyCenterChanged(state: Boolean) {
            post(Runnable { onStyleChangeListener?.onStyleJustifyCenterChanged(state) })
        }

        @JavascriptInterface
        fun onStyleJustifyRightChanged(state: Boolean) {
            post(Runnable { onStyleChangeListener?.onStyleJustifyRightChanged(state) })
        }

        @JavascriptInterface
        fun onStyleForeColorChanged(color: String) {
            post(Runnable { onStyleChangeListener?.onStyleForeColorChanged(color) })
        }

        @JavascriptInterface
        fun onStyleBackColorChanged(color: String) {
            post(Runnable { onStyleChangeListener?.onStyleBackColorChanged(color) })
        }

        @JavascriptInterface
        fun onAfterImageInsert() {
            // Reuses the space-and-delete key sequence, so it runs 600 ms after the insert is
            // reported.
            moveCursorToCurrentPositionInEditor()
        }

        @JavascriptInterface
        fun onGetOuterHtml(outerHtml: String) {
            // Writes a new file named with the current millisecond time into the export directory,
            // on the calling thread. writeText uses UTF-8 by default, and any IOException, such as
            // for a missing directory, propagates to the caller.
            val outputFile = File(outputHtmlExportPath, "EditorWebView_" + System.currentTimeMillis() + ".html")
            outputFile.writeText(outerHtml)
        }
    }


    /**
     * Registered separately, and used only for the page's one-time ready signal.
     */
    inner class JSInterfaceInitCallback {

        @JavascriptInterface
        fun onEditorLoaded() {
            // The view is marked initialised before the listener is notified. Commands that depend
            // on isViewInit can therefore be sent from inside onEditorViewReady.
            isViewInit = true
            Logger.d("JSInterfaceInitCallback", "onEditorLoaded();")
            if (this@BulletorV14EditorWebView.initListener != null) {
                this@BulletorV14EditorWebView.post(Runnable {
                    initListener?.onEditorViewReady()
                })
            }
            // The listener is cleared 10 ms later. The notification was posted earlier with no
            // delay, so it runs first. Later initHtmlContainer calls take the already-initialised
            // path.
            this@BulletorV14EditorWebView.postDelayed(Runnable { initListener = null }, 10)
        }
    }
}
