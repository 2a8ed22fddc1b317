/*
 * Turns a widget tap into an app action: handleIntent reads a WidgetAction name from the intent
 * extra WIDGET_ACTION_ARG and calls a private helper that opens a screen through
 * OpenFragmentManager. When the caller allows it, handleIntent first switches to the workspace
 * stored for that widget id. Every note-creation action goes to the transparent bridge activity
 * with the matching NOTE_TYPE, and when canEdit is false it is replaced by a permission toast. The
 * class keeps no state, so each call stands alone.
 */
package co.lorretia.nimbusnote.widgets.commons

import android.content.Context
import android.content.Intent
import android.widget.Toast
import co.lorretia.nimbusnote.activities.WidgetsBridgeTransparentActivity
import co.lorretia.note.app.WorkSpaceManager
import co.lorretia.note.fragment.OpenFragmentManager
import co.lorretia.note.utils.AppConf
import com.selvotro.cropper.R
import com.norneno.nimbussdk.net.NimbusSDK

class WidgetActionHandler {

    /**
     * The workspace step runs only when canEdit and changeWorkSpace are both true, and it is
     * requested before the action is dispatched.
     */
    fun handleIntent(changeWorkSpace: Boolean, context: Context, intent: Intent?, canEdit: Boolean, appWidgetId: Int) {
        if (canEdit && changeWorkSpace) {
            val accountManager = NimbusSDK.getAccountManager()
            val currentWorkSpaceID = accountManager.currentWorkSpaceID
            // AppConf keeps a workspace id for each widget id.
            val workSpaceId = AppConf.get().getAppWidgetWorkSpace(appWidgetId)
            // This comparison is case-sensitive and null-aware: if both ids are null, nothing
            // switches, and a stored "A" against a current "a" does trigger a switch.
            if (!workSpaceId.equals(currentWorkSpaceID, ignoreCase = false)) {
                val action = intent?.getStringExtra(WIDGET_ACTION_ARG)
                // The flag passed is true only for an OPEN_NIMBUS tap. valueOf throws
                // IllegalArgumentException for a name that WidgetAction does not declare.
                WorkSpaceManager.changeWorkSpace(action != null && WidgetAction.valueOf(action) == WidgetAction.OPEN_NIMBUS, workSpaceId)
            }
        }
        if (intent != null) {
            val stringExtra = intent.getStringExtra(WIDGET_ACTION_ARG)
            if (stringExtra != null) {
                // An unknown name throws here as well; nothing in this method catches it.
                val widgetAction = WidgetAction.valueOf(stringExtra)
                when (widgetAction) {
                    WidgetAction.OPEN_NIMBUS -> openNimbus(context, appWidgetId)
                    WidgetAction.OPEN_PASSCODE_SETTINGS -> openPasscodeSettings(context)
                    // Each creation action is checked against canEdit. The open and settings
                    // actions are not.
                    WidgetAction.CREATE_SIMPLE_NOTE -> if (canEdit) createTextNote(context, appWidgetId) else showEditPermissionError(context)
                    WidgetAction.CREATE_PHOTO_NOTE -> if (canEdit) createPhotoNote(context, appWidgetId) else showEditPermissionError(context)
                    WidgetAction.CREATE_TODO_NOTE -> if (canEdit) createTodoNote(context, appWidgetId) else showEditPermissionError(context)
                    WidgetAction.CREATE_AUDIO_NOTE -> if (canEdit) createAudioNote(context, appWidgetId) else showEditPermissionError(context)
                    WidgetAction.CREATE_VIDEO_NOTE -> if (canEdit) createVideoNote(context, appWidgetId) else showEditPermissionError(context)
                    WidgetAction.CREATE_PAINT_NOTE -> if (canEdit) createPaintNote(context, appWidgetId) else showEditPermissionError(context)
                    WidgetAction.CREATE_TIME_REMINDER_NOTE -> if (canEdit) createTimeReminderNote(context, appWidgetId) else showEditPermissionError(context)
                    WidgetAction.CREATE_PLACE_REMINDER_NOTE -> if (canEdit) createPlaceReminderNote(context, appWidgetId) else showEditPermissionError(context)
                    // The widget settings screen opens whatever canEdit is.
                    WidgetAction.OPEN_SETTINGS_FRAME -> openSettingsQuickNoteWidget(context, appWidgetId)
                    else -> {
                    }
                }
            }
        }
    }

    private fun showEditPermissionError(context: Context) {
        // The localized write_title is lowercased with the default locale and inserted into the
        // workspace_permission_error format.
        val text = context.getString(R.string.write_title)
        Toast.makeText(context, context.getString(R.string.workspace_permission_error, text.toLowerCase()), Toast.LENGTH_LONG).show()
    }

    private fun openNimbus(context: Context, appWidgetId: Int) {
        OpenFragmentManager.openNimbusNotesListWithDefaultFolderFromWidget(context)
    }

    private fun openPasscodeSettings(context: Context) {
        OpenFragmentManager.openPasscodeSettingsFromWidget(context)
    }

    private fun createTextNote(context: Context, appWidgetId: Int) {
        // The create helpers differ only in the NOTE_TYPE they pass, and each one hands the widget
        // id on to the bridge.
        OpenFragmentManager.openWidgetBridgeForCreateNote(context, appWidgetId, WidgetsBridgeTransparentActivity.Companion.NOTE_TYPE.TEXT)
    }

    private fun createPhotoNote(context: Context, appWidgetId: Int) {
        OpenFragmentManager.openWidgetBridgeForCreateNote(context, appWidgetId, WidgetsBridgeTransparentActivity.Companion.NOTE_TYPE.PHOTO)
    }

    private fun createTodoNote(context: Context, appWidgetId: Int) {
        OpenFragmentManager.openWidgetBridgeForCreateNote(context, appWidgetId, WidgetsBridgeTransparentActivity.Companion.NOTE_TYPE.TODO)
    }

    private fun createAudioNote(context: Context, appWidgetId: Int) {
        OpenFragmentManager.openWidgetBridgeForCreateNote(context, appWidgetId, WidgetsBridgeTransparentActivity.Companion.NOTE_TYPE.AUDIO)
    }

    private fun createVideoNote(context: Context, appWidgetId: Int) {
        OpenFragmentManager.openWidgetBridgeForCreateNote(context, appWidgetId, WidgetsBridgeTransparentActivity.Companion.NOTE_TYPE.VIDEO)
    }

    private fun createPaintNote(context: Context, appWidgetId: Int) {
        OpenFragmentManager.openWidgetBridgeForCreateNote(context, appWidgetId, WidgetsBridgeTransparentActivity.Companion.NOTE_TYPE.PAINT)
    }

    private fun createTimeReminderNote(context: Context, appWidgetId: Int) {
        OpenFragmentManager.openWidgetBridgeForCreateNote(context, appWidgetId, WidgetsBridgeTransparentActivity.Companion.NOTE_TYPE.TIME_REMINDER)
    }

    private fun createPlaceReminderNote(context: Context, appWidgetId: Int) {
        OpenFragmentManager.openWidgetBridgeForCreateNote(context, appWidgetId, WidgetsBridgeTransparentActivity.Companion.NOTE_TYPE.PLACE_REMINDER)
    }

    private fun openSettingsQuickNoteWidget(context: Context, appWidgetId: Int) {
        OpenFragmentManager.openQuickWidgetSettings(context, appWidgetId)
    }

    companion object {
        /**
         * Key under which the WidgetAction enum name travels in the intent. Its value must match a
         * constant name exactly.
         */
        val WIDGET_ACTION_ARG = "WIDGET_ACTION"
        val EXTRA_ARG = "EXTRA_ARG"
    }
}
