/*
 * Puts home-screen shortcuts to a single note or folder. Each method loads the item through
 * DaoProvider and builds a launch intent flagged NEW_TASK and CLEAR_TASK, so the shortcut starts a
 * fresh task. When DeviceUtils.isOreoV26 is true, it asks the platform ShortcutManager to pin a
 * ShortcutInfo whose id is the item's globalId. Otherwise it broadcasts the launcher's
 * INSTALL_SHORTCUT intent with the same launch intent, name and icon. This class shares its name
 * with the platform service, so the service is referenced by its full package name.
 */
package co.lorretia.nimbusnote.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.graphics.drawable.Icon
import android.text.TextUtils

import co.lorretia.core.utils.DeviceUtils
import co.lorretia.nimbusnote.activities.base.OnePanelActivity
import co.lorretia.nimbusnote.db.table.Version
import co.lorretia.nimbusnote.fragment.collaborate.CollaborativeEditingNoteFragment
import co.lorretia.nimbusnote.fragment.notes.NotesFragment
import co.lorretia.note.app.App
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.fragment.preview.PreviewNoteFragment
import co.lorretia.note.utils.TempNoteTitleHelper

import com.selvotro.cropper.R

class ShortcutManager {

    fun createNoteShortcut(activity: Activity, globalId: String?) {

        // if version 26 or greater -> pinned short cuts. Otherwise, create old shortcut

        val workSpace = DaoProvider.getWorkSpaceDao().getWorkSpaceByNoteId(globalId)
        // A note without a workspace, or one missing from that workspace, gets no shortcut and no
        // error.
        if (workSpace == null) {
            return
        }
        val note = DaoProvider.getNoteObjDao(workSpace.localId).getUserModel(globalId)
        if(note == null){
            return
        }
        var title = note.title
        // An empty or null title is replaced by the placeholder TempNoteTitleHelper gives for the
        // note's role.
        if (TextUtils.isEmpty(title)) {
            title = TempNoteTitleHelper.getTitle(note.role)
        }


        val intent: Intent
        // V2 text notes open in the collaborative editor; any other version opens the read-only
        // preview inside OnePanelActivity.
        if (note.textVersion != null && note.textVersion == Version.V2) {
            val globalCollaborativeEditorOption = GlobalCollaborativeEditorOption(note.globalId, workSpace)
            intent = CollaborativeEditingNoteFragment.getIntent(activity, globalCollaborativeEditorOption.build())
        } else {
            intent = OnePanelActivity.getStartIntent(activity, PreviewNoteFragment::class.java)
            PreviewNoteFragment.addExtrasToBaseIntent(intent, globalId, workSpace.localId)
        }
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK


        if (DeviceUtils.isOreoV26()) {
            val shortcut = ShortcutInfo.Builder(activity, globalId)
                    .setIcon(Icon.createWithResource(activity, R.drawable.ic_shortcut))
                    .setShortLabel(title!!)
                    .setIntent(intent)
                    .build()

            val shortcutManager = activity.getSystemService(android.content.pm.ShortcutManager::class.java)
            // The pin request has no callback, and a null service is skipped silently, so the
            // caller never learns whether the shortcut was added.
            shortcutManager?.requestPinShortcut(shortcut, null)
        } else {
            // On older devices the launcher installs the shortcut from this broadcast, with the
            // name and icon carried as extras.
            val shortcut = Intent()
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent)
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title)
            val iconResource = Intent.ShortcutIconResource.fromContext(App.getGlobalAppContext(), R.drawable.ic_shortcut)
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource)
            shortcut.action = "com.android.launcher.action.INSTALL_SHORTCUT"
            activity.sendBroadcast(shortcut)
        }

    }

    fun createFolderShortcut(globalId: String?, workSpaceID: String) {

        // Any exception while loading or building is swallowed, so a failure leaves no shortcut
        // and reports nothing.
        try {
            val folder = DaoProvider.getFolderObjDao(workSpaceID).getUserModel(globalId)
            if (folder != null) {

                val intent = OnePanelActivity.getStartIntent(App.getGlobalAppContext(), NotesFragment::class.java)
                // Marks the launch as coming from a shortcut for NotesFragment.
                intent.putExtra("IS_ENTERED_FROM_SHORTCUT", true)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                NotesFragment.addFolderExtrasOnePanelToBaseIntent(intent, globalId, workSpaceID)

                if (DeviceUtils.isOreoV26()) {
                    // The pinned label falls back to "Unknown" for a null title, while the legacy
                    // broadcast path passes the title as it is.
                    val shortcut = ShortcutInfo.Builder(App.getGlobalAppContext(), globalId)
                            .setIcon(Icon.createWithResource(App.getGlobalAppContext(), R.drawable.ic_shortcut_folder))
                            .setShortLabel(folder.title ?: "Unknown")
                            .setIntent(intent)
                            .build()

                    // Uses the application context throughout, because this method has no Activity
                    // parameter.
                    val shortcutManager = App.getGlobalAppContext().getSystemService(android.content.pm.ShortcutManager::class.java)
                    shortcutManager?.requestPinShortcut(shortcut, null)
                } else {

                    val shortcut = Intent()
                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent)
                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, folder.title)
                    val iconResource = Intent.ShortcutIconResource.fromContext(App.getGlobalAppContext(), R.drawable.ic_shortcut_folder)
                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource)
                    shortcut.action = "com.android.launcher.action.INSTALL_SHORTCUT"
                    App.getGlobalAppContext().sendBroadcast(shortcut)
                }
            }
        } catch (ignored: Exception) {

        }

    }

}
