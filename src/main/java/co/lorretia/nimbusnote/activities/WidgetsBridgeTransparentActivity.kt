/*
 * Works as an invisible bridge between home-screen widgets and the app. Each companion factory
 * builds an Intent carrying the widget id, an ACTION name and, where needed, a note id, a note
 * type or the widget's on-screen bounds, and this activity reads them back and runs the matching
 * step. After onCreate, or after a successful password entry when one is required,
 * handleGetDataFromExtras waits 10 ms, makes sure the database is initialized, stores the widget
 * id in appWidgetId and dispatches on the ACTION. Branches open a note screen, show a settings
 * dialog or transparency seekbar that writes to AppConf and refreshes the widget, or download a
 * note while the shared mDialog shows progress fed by EventBus events.
 */
package co.lorretia.nimbusnote.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Toast

import co.lorretia.core.bus.Bus
import co.lorretia.core.ui.dialog.BaseDialogCompat
import co.lorretia.core.utils.DeviceUtils
import co.lorretia.core.utils.HandlerUtils
import co.lorretia.core.utils.ObservableCompat
import co.lorretia.core.utils.ThemeUtils
import co.lorretia.core.utils.protect.AppProtectionUtilsCompat
import co.lorretia.nimbusnote.activities.base.NimbusActivity
import co.lorretia.nimbusnote.db.table.IWorkSpace
import co.lorretia.nimbusnote.extensions.log
import co.lorretia.nimbusnote.widgets.commons.Widgets
import co.lorretia.nimbusnote.widgets.updates.WidgetUpdater
import co.lorretia.note.app.App
import co.lorretia.note.app.WorkSpaceManager
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.fragment.OpenFragmentManager
import co.lorretia.note.utils.AppConf
import co.lorretia.note.utils.event_bus.DownloadAttachProgressEvent
import co.lorretia.note.utils.event_bus.DownloadFullNoteProgressEvent
import co.lorretia.note.utils.sync.NimbusSyncProvider

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.selvotro.cropper.R
import com.norneno.nimbussdk.net.NimbusSDK
import com.norneno.nimbussdk.net.beans.enums.Privilege
import com.norneno.nimbussdk.net.exception.common.NimbusErrorHandler
import com.norneno.nimbussdk.net.exception.workspace.WorkSpacePermissionError

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WidgetsBridgeTransparentActivity : NimbusActivity() {

    /**
     * Reports the activity as translucent, and initTheme below picks one of two transparent
     * styles.
     */
    override fun isTranslucentActivity(): Boolean {
        return true
    }

    override fun initTheme() {
        // Reads the widget id straight from the intent because the appWidgetId field is only
        // filled later by handleGetDataFromExtras. It falls back to 0 when the intent or its
        // extras are missing or the key is absent.
        val appWidgetId =intent?.extras?.getInt(APP_WIDGET_ID_ARG, 0) ?: 0
        // The per-widget dark flag picks between the light and dark transparent drawer-panel
        // styles, with the app-wide dark-theme flag passed along to AppConf.
        val isDarkTheme = AppConf.get().isWidgetDarkTheme(appWidgetId, ThemeUtils.isDarkTheme())
        ThemeUtils.initManualThemeForCurrentActivityOnly(this,
                isDarkTheme, R.style.Theme_NimbusNote_Light_Material_DrawerPanel_Transparent, R.style.Theme_NimbusNote_Dark_Material_DrawerPanel_Transparent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This layout is the default content; the transparency branch replaces it with its own
        // layout through a second setContentView.
        setContentView(com.bvblogic.nimbusnote.R.layout.activity_share_to_editor)

        // Registration lets the two @Subscribe onEvent methods receive download progress;
        // onDestroy undoes it before super.onDestroy.
        Bus.register(this)
        DeviceUtils.setStatusBarColor(this, R.color.transparent)

        // When a password is required, dispatch waits for onEnterPasswordSuccessful, and a
        // cancelled entry closes the activity instead.
        if (!isEnterPasswordRequired) {
            handleGetDataFromExtras()
        }
    }

    override fun onDestroy() {
        Bus.unregister(this)
        super.onDestroy()
    }

    override fun onEnterPasswordSuccessful() {
        super.onEnterPasswordSuccessful()
        handleGetDataFromExtras()
    }

    override fun onEnterPasswordCanceled() {
        super.onEnterPasswordCanceled()
        finish()
    }

    /**
     * Widget id for this launch, set inside the delayed dispatch; it stays 0 until then, so every
     * branch that reads it runs only after that assignment.
     */
    private var appWidgetId: Int = 0

    private fun handleGetDataFromExtras() {
        // The whole dispatch, database initialization included, runs 10 ms later through
        // HandlerUtils rather than directly inside onCreate or the password callback.
        HandlerUtils.postDelayed( Runnable{
            // Every branch below goes through DaoProvider, so the database has to be initialized
            // before any of them runs.
            if (!App.isDbInitialized()) {
                App.initializeDB(applicationContext)
            }

           // getInt without a default already yields 0 for a missing key, so the elvis only covers
           // a null intent or null extras.
           appWidgetId = intent?.extras?.getInt(APP_WIDGET_ID_ARG) ?: 0
            val actionExtra = intent?.extras?.getString(ACTION_ARG)

            // Only a present action name is dispatched; ACTION.valueOf throws
            // IllegalArgumentException for a name that matches no constant.
            if (actionExtra!=null ){
                when (ACTION.valueOf(actionExtra)) {
                    ACTION.CREATE_NOTE -> createAndOpenTempNote()
                    ACTION.OPEN_IN_EDITOR -> openNoteInEditor()
                    ACTION.OPEN_IN_PREVIEW -> openNoteInPreview()
                    ACTION.CHANGE_TEXT_SIZE ->  showChangeTextSizeDialog()
                    ACTION.CHANGE_TRANSPARENCY -> showChangeWidgetTransparencySeekbar()
                    ACTION.CHANGE_THEME -> showChangeThemeDialog()
                    ACTION.CHANGE_DEFAULT_TAB ->  showChangeDefaultTabDialog()
                    ACTION.DOWNLOAD_NOTE -> {
                        // The download branch needs a note id, and the activity closes when none
                        // was passed.
                        val noteGlobalId = intent?.extras?.getString(NOTE_GLOBAL_ID)
                        if (noteGlobalId != null) {
                            showDownloadNoteDialog(noteGlobalId)
                        } else {
                            finish()
                        }
                    }
                }
            }

        }, 10)
    }

    /**
     * Returns true only when a current workspace exists and allows editing. With no workspace it
     * shows a sync toast and returns false without finishing; without the edit right it reports a
     * WorkSpacePermissionError to NimbusErrorHandler and finishes here.
     */
    private fun checkIsCanEditInCurrentWorkSpace(): Boolean {
        val workSpaceDao = DaoProvider.getWorkSpaceDao()
        val currentWorkSpace = workSpaceDao.current
        if (currentWorkSpace == null) {
            val messageIv = R.string.first_you_need_make_sync
            Toast.makeText(this, messageIv, Toast.LENGTH_SHORT).show()
            return false
        }
        if (!currentWorkSpace.canEdit()) {
            NimbusErrorHandler.catchError(WorkSpacePermissionError(Privilege.CAN_EDIT))
            finish()
            return false
        }
        return true
    }

    @SuppressLint("CheckResult")
    private fun createAndOpenTempNote() {

        // The delayed finish covers the no-workspace case, where the check itself did not close
        // the activity.
        if (!checkIsCanEditInCurrentWorkSpace()) {
            HandlerUtils.postDelayed ( Runnable{
                finish()
            }, 100)
            return
        }

        // A missing type defaults to TEXT; the type name is stored under the key whose value is
        // "note_id_arg", and an unknown name makes valueOf throw.
        val noteTypeName = intent?.extras?.getString(NOTE_TYPE_ARG) ?: Companion.NOTE_TYPE.TEXT.name
        val noteType = Companion.NOTE_TYPE.valueOf(noteTypeName)

        // The map body does the database work for whatever ObservableCompat.getAsync emits, and
        // the created note is then handled on the main thread.
        ObservableCompat.getAsync()
                .map {
                    val noteObjDao = DaoProvider.getNoteObjDao(NimbusSDK.getAccountManager().currentWorkSpaceID)
                    // The folder comes from the widget's id, so a note created from a widget is
                    // placed in the folder tied to that widget.
                    val folderId = DaoProvider.getFolderObjDao(NimbusSDK.getAccountManager().currentWorkSpaceID).getWidgetFolder(appWidgetId)
                    log("folderId:$folderId", "createAndOpenTempNote")
                    // The when is exhaustive over NOTE_TYPE, so each type maps to exactly one
                    // temp-note factory; apply passes the created note to updateNoteFromNotesListI
                    // and still returns it as the map result.
                    when (noteType) {
                        Companion.NOTE_TYPE.TEXT -> noteObjDao.createTempTextNote(folderId, null)
                        Companion.NOTE_TYPE.PHOTO -> noteObjDao.createTempPhotoNote(folderId, null)
                        Companion.NOTE_TYPE.TODO -> noteObjDao.createTempTodoNote(folderId, null)
                        Companion.NOTE_TYPE.AUDIO -> noteObjDao.createTempAudioNote(folderId, null)
                        Companion.NOTE_TYPE.VIDEO -> noteObjDao.createTempVideoNote(folderId, null)
                        Companion.NOTE_TYPE.PAINT -> noteObjDao.createTempPaintNote(folderId, null)
                        Companion.NOTE_TYPE.TIME_REMINDER -> noteObjDao.createTempTimeReminderNote(folderId, null)
                        Companion.NOTE_TYPE.PLACE_REMINDER -> noteObjDao.createTempPlaceReminderNote(folderId, null)
                    }.apply {
                        noteObjDao.updateNoteFromNotesListI(this)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    HandlerUtils.postDelayed (Runnable{
                        AppProtectionUtilsCompat.makeFastPass()
                        if(it.role=="todo"){
                            OpenFragmentManager.openTodos(this@WidgetsBridgeTransparentActivity, it.globalId, false)
                        }else {
                            OpenFragmentManager.openEditor(this@WidgetsBridgeTransparentActivity, it.globalId, false)
                        }
                    }, 10)
                    HandlerUtils.postDelayed(Runnable{ finish() },100)
                }
    }

    private fun openNoteInEditor() {
        val noteGlobalId = intent?.extras?.getString(NOTE_GLOBAL_ID)
                // The note is looked up in the workspace stored for this widget. An encrypted
                // note, where isEncrypted is 1, is sent to the preview instead of the editor.
                val note = DaoProvider.getNoteObjDao(AppConf.get().getAppWidgetWorkSpace(appWidgetId)).get(noteGlobalId)
        if (note != null) {
            if ( note.isEncrypted == 1) {
                openNoteInPreview()
            } else {
                // The workspace found by note id decides in openNote whether the note can be
                // edited there.
                val workSpace = DaoProvider.getWorkSpaceDao().getWorkSpaceByNoteId(noteGlobalId)
                    openNote(workSpace, noteGlobalId!!)
            }
        } else {
            finish()
        }
    }

    /**
     * Switches to the note's workspace and opens the editor when that workspace allows editing,
     * falls back to the preview when it does not, and closes when no workspace is found. The
     * editor launch is posted 10 ms later while finish() is called at once.
     */
    private fun openNote(workSpace: IWorkSpace?, noteGlobalId: String) {
        if (workSpace != null) {
            if (workSpace.canEdit()) {

                WorkSpaceManager.changeWorkSpace( false, workSpace.localId)

                HandlerUtils.postDelayed(Runnable {
                    AppProtectionUtilsCompat.makeFastPass()
                    OpenFragmentManager.openEditor(this@WidgetsBridgeTransparentActivity,
                            noteGlobalId, false)
                    // Passing 0 for both animations suppresses the transition between this
                    // activity and the editor.
                    overridePendingTransition(0,0)
                }, 10)
                finish()


            } else {
                openNoteInPreview()
            }
        } else {
            finish()
        }
    }

    /**
     * The workspace is switched only when one is found for the note, but the standalone preview is
     * opened in either case, and then the activity closes.
     */
    private fun openNoteInPreview() {
        val noteGlobalId = intent?.extras?.getString(NOTE_GLOBAL_ID)
        val workSpace = DaoProvider.getWorkSpaceDao().getWorkSpaceByNoteId(noteGlobalId)

        if (workSpace!=null) {
           WorkSpaceManager.changeWorkSpace(false, workSpace.localId)

        }
        AppProtectionUtilsCompat.makeFastPass()
        OpenFragmentManager.openPreviewStandalone(this@WidgetsBridgeTransparentActivity,
                noteGlobalId, false)
        overridePendingTransition(0,0)
        finish()
    }

    /**
     * Names travel as strings in the intent extras and are parsed with valueOf, so renaming a
     * constant breaks intents that were built with the old name.
     */
    enum class ACTION{
        CREATE_NOTE, OPEN_IN_EDITOR, CHANGE_TEXT_SIZE, CHANGE_TRANSPARENCY, CHANGE_THEME, CHANGE_DEFAULT_TAB, DOWNLOAD_NOTE, OPEN_IN_PREVIEW
    }
    /**
     * Holds the text-size dialog or the download progress dialog; onDownloadingNoteProgressChanged
     * and hideMDialog act on whichever one is stored here.
     */
    var mDialog:MaterialDialog? = null
    private fun showChangeTextSizeDialog() {

        // Any dialog still showing is dismissed before the field is replaced by the new one.
        if(mDialog!=null && mDialog?.isShowing!!){
            mDialog?.dismiss()
        }

        // The stored index is preselected, and choosing an item saves its index, refreshes the
        // one-note widget and closes the activity; returning true lets the selection stand.
        val choosedIndex = AppConf.get().getWidgetTextSizeType(appWidgetId)
        val isWidgetDarkTheme = AppConf.get().isWidgetDarkTheme(appWidgetId, ThemeUtils.isDarkTheme())

        val theme = if (isWidgetDarkTheme) Theme.DARK else Theme.LIGHT
        BaseDialogCompat.getIntance(this)
        mDialog = BaseDialogCompat.getIntance(this)
                .theme(theme)
                .title(R.string.text_size)
                .items(R.array.text_size_arr_one_note_widget)
                .itemsCallbackSingleChoice(choosedIndex) { _, itemView, which, text ->
                    AppConf.get().setWidgetTextSizeType(appWidgetId, which)
                    WidgetUpdater.updateOneNoteWidget(appWidgetId)
                    finish()
                    true
                }.cancelListener { finish() }
                .show()
    }

    /**
     * Replaces the content with a panel holding a 0 to 100 seekbar, positioned over the widget's
     * bounds taken from the intent.
     */
    private fun showChangeWidgetTransparencySeekbar() {

        setContentView(com.bvblogic.nimbusnote.R.layout.activity_set_transparent_one_note_widget)
        // Touches inside the container are consumed, a touch anywhere else closes the screen
        findViewById<LinearLayout>(com.bvblogic.nimbusnote.R.id.ll_container).setOnTouchListener { v, event -> true }

        findViewById<LinearLayout>(com.bvblogic.nimbusnote.R.id.ll_root_container).setOnTouchListener { v, event ->
            finish()
            overridePendingTransition(0,0)
            return@setOnTouchListener  false }

        findViewById<SeekBar>(com.bvblogic.nimbusnote.R.id.seek_progress).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The value is saved and the widget refreshed only when the drag ends, not on
                // every progress step.
                updateWidgetVisibility(appWidgetId)
            }

        })
        val seekBar = findViewById<SeekBar>(com.bvblogic.nimbusnote.R.id.seek_progress)
        seekBar.max = 100

        val extra = intent?.extras
        if(extra !=null ) {
            // getInt returns 0 for a missing key, so an intent without bounds gives a container of
            // zero size at the top-left corner.
            val left = extra.getInt(RECT_LEFT_ARG)
            val right =  extra.getInt(RECT_RIGHT_ARG)
            val top =  extra.getInt(RECT_TOP_ARG)
            val bottom =  extra.getInt(RECT_BOTTOM_ARG)

            val llContainer = findViewById<LinearLayout>(com.bvblogic.nimbusnote.R.id.ll_container)

            val llLayoutParams = llContainer.layoutParams as LinearLayout.LayoutParams
            // Example: left 40, right 680, top 300, bottom 620 give a container 640 wide and 320
            // high with a left margin of 40.
            llLayoutParams.width = right - left
            llLayoutParams.height = bottom - top

            llLayoutParams.leftMargin = left
            // The top margin is the widget's top minus DeviceUtils' pixel value for 25; if that
            // value is 50, a top of 300 gives a margin of 250.
            llLayoutParams.topMargin = top - DeviceUtils.getRealPixelsFromDp(25)

            llContainer.layoutParams = llLayoutParams
        }
        // The stored transparency is loaded after the listener is set; the programmatic change
        // reaches only the empty onProgressChanged, so nothing is saved until the user releases
        // the seekbar.
        seekBar.progress = AppConf.get().getWidgetTransparency(appWidgetId)
    }

    private fun showChangeThemeDialog() {

        val items = arrayOf(getString(R.string.text_theme_name_light), getString(R.string.text_theme_name_dark))
        val isWidgetDarkTheme = AppConf.get().isWidgetDarkTheme(appWidgetId, ThemeUtils.isDarkTheme())

        // The index follows the items array, where 0 is light and 1 is dark, and a chosen index of
        // 1 saves the dark theme.
        val choosedTheme = if(isWidgetDarkTheme) 1 else 0

        val theme = if (isWidgetDarkTheme) Theme.DARK else Theme.LIGHT
        BaseDialogCompat.getIntance(this)
                .theme(theme)
                .title(getString(R.string.text_theme))
                .items(*items)
                .itemsCallbackSingleChoice(choosedTheme) { _, itemView, which, text ->
                    val isDarkThemeChoosed = which == 1
                    AppConf.get().setWidgetDarkTheme(appWidgetId, isDarkThemeChoosed)

                    // Only one-note and notes-list widgets are redrawn; for any other widget kind
                    // the theme is saved but no refresh is requested.
                    val widget = AppConf.get().getAppWidget(appWidgetId)
                    if(widget!=null){
                        when(widget){
                            Widgets.ONE_NOTE -> WidgetUpdater.updateOneNoteWidget(appWidgetId)
                            Widgets.NOTES_LIST -> WidgetUpdater.updateNotesListWidget( appWidgetId)
                            else -> {}
                        }
                    }
                    finish()
                    true
                }.cancelListener { finish() }
                .positiveText(getString(R.string.text_choose))
                .show()
    }


    private fun showChangeDefaultTabDialog() {

        // The chosen position is saved as the widget's default tab index into one_widget_tab_arr,
        // and only the one-note widget is refreshed.
        val items = resources.getStringArray(R.array.one_widget_tab_arr)
        val choosedIndex = AppConf.get().getWidgetDefaultTab(appWidgetId)

        val isWidgetDarkTheme = AppConf.get().isWidgetDarkTheme(appWidgetId, ThemeUtils.isDarkTheme())

        val theme = if (isWidgetDarkTheme) Theme.DARK else Theme.LIGHT
        BaseDialogCompat.getIntance(this)
                .theme(theme)
                .title(getString(R.string.one_widget_default_tab))
                .items(*items)
                .itemsCallbackSingleChoice(choosedIndex) { _, itemView, which, text ->
                    AppConf.get().setWidgetDefaultTab(appWidgetId, which)
                    WidgetUpdater.updateOneNoteWidget(appWidgetId)
                    finish()
                    true
                }.cancelListener { finish() }
                .positiveText(getString(R.string.text_choose))
                .show()
    }

    /**
     * Saves the seekbar's current progress as the widget's transparency, then redraws the widget
     * according to its stored kind.
     */
    private fun updateWidgetVisibility(appWidgetId: Int) {
        AppConf.get().setWidgetTransparency(appWidgetId, findViewById<SeekBar>(com.bvblogic.nimbusnote.R.id.seek_progress).progress)
        val widget = AppConf.get().getAppWidget(appWidgetId)
        if(widget!=null){
            when(widget){
                Widgets.ONE_NOTE -> WidgetUpdater.updateOneNoteWidget(appWidgetId)
                Widgets.NOTES_LIST -> WidgetUpdater.updateNotesListWidget( appWidgetId)
                else -> {}
            }
        }
    }

    /**
     * Extra keys shared by the factories below and the readers above, so each pair must use the
     * same constant.
     */
    companion object {
        private val ACTION_ARG = "action_arg"
        private val NOTE_TYPE_ARG = "note_id_arg"
        private val APP_WIDGET_ID_ARG =  "app_widget_id_arg"
        private val NOTE_GLOBAL_ID = "note_global_id"
        private val RECT_LEFT_ARG = "rect_left_arg"
        private val RECT_RIGHT_ARG = "rect_right_arg"
        private val RECT_TOP_ARG =  "rect_top_arg"
        private val RECT_BOTTOM_ARG = "rect_bottom_arg"

        @JvmStatic
        fun getStartIntentForChangeTextSize(context: Context, appWidgetId: Int): Intent {
            return Intent(context, WidgetsBridgeTransparentActivity::class.java).apply {
                putExtra(APP_WIDGET_ID_ARG, appWidgetId)
                putExtra(ACTION_ARG, ACTION.CHANGE_TEXT_SIZE.name)
            }
        }

        @JvmStatic
        fun getStartIntentForChangeTransparency(context: Context, sourceIntent: Intent,  appWidgetId: Int): Intent {
            return Intent(context, WidgetsBridgeTransparentActivity::class.java).apply {
                // sourceIntent must carry source bounds, because reading left from a null Rect
                // throws; the four edges become the rect extras read by the transparency panel.
                val spRect = sourceIntent.sourceBounds
                putExtra(RECT_LEFT_ARG, spRect.left)
                putExtra(RECT_RIGHT_ARG, spRect.right)
                putExtra(RECT_TOP_ARG, spRect.top)
                putExtra(RECT_BOTTOM_ARG,spRect.bottom)

                putExtra(APP_WIDGET_ID_ARG, appWidgetId)
                putExtra(ACTION_ARG, ACTION.CHANGE_TRANSPARENCY.name)
            }
        }

        @JvmStatic
        fun getStartIntentForChangeTheme(context: Context, appWidgetId: Int): Intent {
            return Intent(context, WidgetsBridgeTransparentActivity::class.java).apply {
                putExtra(APP_WIDGET_ID_ARG, appWidgetId)
                putExtra(ACTION_ARG, ACTION.CHANGE_THEME.name)
            }
        }

        @JvmStatic
        fun getStartIntentForChangeDefaultTab(context: Context, appWidgetId: Int): Intent {
            return Intent(context, WidgetsBridgeTransparentActivity::class.java).apply {
                putExtra(APP_WIDGET_ID_ARG, appWidgetId)
                putExtra(ACTION_ARG, ACTION.CHANGE_DEFAULT_TAB.name)
            }
        }

        @JvmStatic
        fun getStartIntentForOpenInEditor(context: Context, noteGlobalId: String, appWidgetId: Int): Intent {
            return Intent(context, WidgetsBridgeTransparentActivity::class.java).apply {
                putExtra(NOTE_GLOBAL_ID, noteGlobalId)
                putExtra(APP_WIDGET_ID_ARG, appWidgetId)
                putExtra(ACTION_ARG, ACTION.OPEN_IN_EDITOR.name)
            }
        }


        @JvmStatic
        fun getStartIntentForCreateNote(context: Context, appWidgetId: Int, type: Companion.NOTE_TYPE): Intent {
            return Intent(context, WidgetsBridgeTransparentActivity::class.java).apply {
                putExtra(NOTE_TYPE_ARG, type.name)
                putExtra(APP_WIDGET_ID_ARG, appWidgetId)
                putExtra(ACTION_ARG, ACTION.CREATE_NOTE.name)
            }
        }

        @JvmStatic
        fun getStartIntentForDownloadNote(context: Context, appWidgetId: Int, noteGlobalId: String): Intent {
            return Intent(context, WidgetsBridgeTransparentActivity::class.java).apply {
                putExtra(NOTE_GLOBAL_ID, noteGlobalId)
                putExtra(APP_WIDGET_ID_ARG, appWidgetId)
                putExtra(ACTION_ARG, ACTION.DOWNLOAD_NOTE.name)
            }
        }

        @JvmStatic
        fun getStartIntentForOpenInPreview(context: Context, noteGlobalId: String, appWidgetId: Int): Intent {
            return Intent(context, WidgetsBridgeTransparentActivity::class.java).apply {
                putExtra(NOTE_GLOBAL_ID, noteGlobalId)
                putExtra(APP_WIDGET_ID_ARG, appWidgetId)
                putExtra(ACTION_ARG, ACTION.OPEN_IN_PREVIEW.name)
            }
        }

        /**
         * Each constant matches one branch of the temp-note factory when in createAndOpenTempNote.
         */
        enum class NOTE_TYPE {
            TEXT, PHOTO, TODO, AUDIO, VIDEO, PAINT, TIME_REMINDER, PLACE_REMINDER
        }
    }


    /**
     * Shows a progress dialog and downloads the note only when the note exists in its workspace
     * and is not yet downloaded; otherwise the activity closes. The dialog is tagged with the note
     * id, so progress events for other notes are ignored. On success the note is selected in the
     * widget and the activity closes after 100 ms; on error the dialog is dismissed, the error
     * goes to NimbusErrorHandler and the activity closes.
     */
    @SuppressLint("CheckResult")
    private fun showDownloadNoteDialog(noteGlobalId: String) {
        val workSpace = DaoProvider.getWorkSpaceDao().getWorkSpaceByNoteId(noteGlobalId)
        val notObj = if(workSpace == null) null else DaoProvider.getNoteObjDao(workSpace.localId).get(noteGlobalId)

        if(notObj!=null && !notObj.isDownloaded && workSpace!=null ) {

            val isWidgetDarkTheme = AppConf.get().isWidgetDarkTheme(appWidgetId, ThemeUtils.isDarkTheme())
            val theme = if (isWidgetDarkTheme) Theme.DARK else Theme.LIGHT
            mDialog = BaseDialogCompat.getIntance(this)
                    .theme(theme)
                    .title(R.string.text_downloading_note)
                    .content(notObj.title)
                    .progress(false, 100)
                    .progressIndeterminateStyle(true)
                    .cancelable(false)
                    .cancelListener{
                        HandlerUtils.postDelayed ( Runnable{
                            finish()
                        }, 100)
                    }
                    .tag(noteGlobalId)
                    .show()

            // The download is subscribed on a new thread and its result is observed on the main
            // thread, where the dialog and widget updates run.
            NimbusSyncProvider.downloadNote(noteGlobalId,  workSpace.localId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe( {hideMDialog(noteGlobalId)
                        HandlerUtils.postDelayed ( Runnable{
                            finish()
                        }, 100)
                    },
                            {if ( mDialog!=null && mDialog?.isShowing!!) { mDialog?.dismiss() }
                                NimbusErrorHandler.catchError(it)
                                HandlerUtils.postDelayed ( Runnable{
                                    finish()
                                }, 100)})

        }else{
            finish()
        }
    }

     /**
      * Dismisses the dialog if it is showing and makes the widget select the downloaded note,
      * using the one-note or notes-list update according to the widget's stored kind.
      */
     internal fun hideMDialog(noteGlobalId: String) {

        if(mDialog!=null && mDialog?.isShowing!!){
            mDialog?.dismiss()
        }
         val widget = AppConf.get().getAppWidget(appWidgetId)
         if(widget!=null){
             when(widget){
                 Widgets.ONE_NOTE -> WidgetUpdater.updateOneNoteWidgetSelectNote(appWidgetId, noteGlobalId)
                 Widgets.NOTES_LIST -> { AppProtectionUtilsCompat.makeFastPass()
                     WidgetUpdater.updateNotesListWidgetSelectNote( appWidgetId, noteGlobalId)}
                 else -> {}
             }
         }

    }


    /**
     * Updates the dialog only when its tag equals the note id of the event; the maximum is set
     * before the current progress.
     */
    private fun onDownloadingNoteProgressChanged(noteGlobalId: String, currentProgress: Int, maxProgress: Int) {
        if(mDialog!=null){
            val dialogTag = mDialog?.tag
            if(dialogTag!=null && dialogTag == noteGlobalId ){
                mDialog?.setMaxProgress(maxProgress)
                mDialog?.setProgress(currentProgress)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The back press closes the activity without a transition animation.
        overridePendingTransition(0,0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DownloadFullNoteProgressEvent) {
        onDownloadingNoteProgressChanged(event.noteGlobalId, event.currentProgress, event.maxProgress)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DownloadAttachProgressEvent) {
        // Attachment progress is matched by its parentId, with the currentNote and maxNote counts
        // converted with toInt() before they reach the dialog.
        onDownloadingNoteProgressChanged(event.parentId, event.currentNote.toInt(), event.maxNote.toInt())
    }
}
