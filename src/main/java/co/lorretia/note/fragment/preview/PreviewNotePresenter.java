package co.lorretia.note.fragment.preview;

import android.app.Activity;
import android.content.Intent;

import co.lorretia.nimbusnote.db.table.KeyObj;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.db.tables.ReminderObj;
import co.lorretia.note.fragment.BasePanelPresenter;

import java.util.HashMap;

abstract class PreviewNotePresenter extends BasePanelPresenter<PreviewNoteView> {
    abstract void loadNote(boolean isAfterEdit);

    abstract void handleResultFromCreateCryptKey(Intent data);

    abstract void onPostResumeTrigger();

    abstract void updateNoteContent(String content);

    /**
     * Scroll position has three entry points: saveScrollTop takes a value, getScrollTop returns an
     * int and clearScrollTop takes nothing.
     */
    abstract void saveScrollTop(int scrollY);

    abstract void autoSync();

    abstract void callAfterNewNoteLoad();

    abstract void moveNoteToTrash();

    abstract void eraseNoteFromTrash();

    abstract void restoreNoteFromTrash(String noteGlobalId);

    abstract void cleanPreviewNoteCache();

    abstract void updateNoteColor(String color);

    abstract void changeNoteFolder(String folderId);

    abstract void shareNote();

    abstract void unShareNote();

    abstract void decryptNote(String oldApssPassword);

    abstract void encryptNoteNotEncryptedAttachments();

    abstract FolderObj getFolder(String folderId);

    abstract void encryptNote(KeyObj currentSelectedKeyObj, String oldApssPassword);

    abstract void createShortcut(Activity activity);

    abstract void addToFavorites();

    abstract void removeFromFavorites();

    abstract void clearScrollTop();

    /**
     * Paired with invertWebViewOneColumnMode; the contract offers only a read and a flip, with no
     * setter that takes an explicit value.
     */
    abstract boolean isWebViewOneColumnMode();

    abstract void invertWebViewOneColumnMode();

    abstract HashMap<String, String> getOriginalOcrImageLocalPaths();

    abstract boolean isNoteDownloaded(NoteObj noteObjFor);

    abstract boolean checkIfAllInNoteAttachmentsDownloaded();

    abstract boolean checkIfAllNoteAttachmentsDownloaded();

    abstract int getScrollTop();

    abstract boolean isNoteReady();

    abstract void handleCardFieldClick(String value, String dataJson);

    abstract boolean isPremiumAccount();

    abstract boolean isOnlineAccount();

    /**
     * A boolean gate that callers can query before encryptNote or decryptNote; the declarations
     * themselves do not enforce that order.
     */
    abstract boolean isHasFreeSpaceForEncryptOrDecryptNoteProcess();

    abstract boolean isNoteShared();

    abstract boolean canEdit();

    abstract long getKeysCount();

    abstract NoteObj getNote();

    /**
     * Produces the id of the folder the current note goes back to; restoreNoteFromTrash takes the
     * note's own global id.
     */
    abstract String getAvailableForRestoreNoteParentId();

    abstract boolean checkIfNeedOpenTodos();

    abstract boolean isNeedScaleImages();

    abstract boolean checkIfNoteEncrypted();

    abstract boolean isNeedToEncryptNoteAttachments();

    abstract boolean isNoteAllAttachementsInSizeLimit();

    abstract ReminderObj getReminder();

    /**
     * Like the one-column flag, this setting is read here and only ever flipped through
     * invertAutomaticOpenTodoState.
     */
    abstract boolean isAutomaticOpenTodoStateEnabled();

    abstract void invertAutomaticOpenTodoState();

    abstract void invertBasis();

    abstract String getNoteParent();
}
