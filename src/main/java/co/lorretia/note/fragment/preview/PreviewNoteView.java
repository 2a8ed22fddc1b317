package co.lorretia.note.fragment.preview;

import co.lorretia.core.mvp.BaseView;
import co.lorretia.nimbusnote.crypt.exception.CryptKeyNotFoundException;

import com.norneno.nimbussdk.net.response.entities.SearchItem;

public interface PreviewNoteView extends BaseView {

    /**
     * Constants declared in an interface are implicitly public static final, so every implementer
     * and caller shares these same key strings.
     */
    String EXTRA_NOTE_ID = "extra_note_id";
    String EXTRA_PARENT_ID = "extra_parent_id";

    String ACTION_CHANGE_FOLDER = "action_change_folder";
    String ACTION_RESTORED_FROM_TRASH = "action_restored_from_trash";

    /**
     * Receives the key UUID that the entered password unlocked.
     */
    interface PassCallback {
        void call(String keyUuid);
    }

    String getCurrentNoteId();

    void changeBasisVisibility(boolean visible);

    boolean isTodosShowed();

    void onStartDownloadingNote();

    void onStartLoadingNote();

    void onShowNoteEcryptHolder();

    /**
     * The note's body HTML, its preview elements and the OCR matches of its images (JSON or null).
     */
    void onLoadNoteContent(String noteContent, String previewElements, String previewImageOcrItems);

    void onErrorReturn(Throwable throwable);

    void onGetSharedLink(String link);

    void onRemoveSharedLink(String link);

    void onNeedDissableEncryptionBeforeShareLink(String noteId);

    void onNeedDissableEncryption(String noteId);

    void onNoteDeleted();

    /**
     * Reports download progress as a done count out of total, and the contract fixes no unit or
     * range for either value.
     */
    void onDownloadingNoteProgressChanged(int progress, int total);

    boolean isNoteOpenFromTrash();

    void onNoteRestoredFromTrash();

    void onNoteParentFolderChanged();

    boolean isPreviewContentLoaded();

    boolean isOpenTodosAutomatically();

    void onAutomaticOpenTodoStateChanged();

    void onWebViewOneColumnModeChanged();

    void onNoteErasedFromTrash();

    boolean isLargeScreen();

    boolean isNeedDecryptOnly();

    SearchItem getSearchItem();

    String getSearchQuery();

    void invalidateToolbar();

    /**
     * Implementations hand the unlocked key UUID to passCallback, and callers must catch or
     * declare the checked CryptKeyNotFoundException.
     */
    void requestEncryptPasswordForNote(PassCallback passCallback) throws CryptKeyNotFoundException;

    /**
     * Reports whether the password dialog opened by requestEncryptPasswordForNote is currently on
     * screen.
     */
    boolean isShowingRequestEncryptPasswordForNoteDialog();

    void onGetCryptKeyHandled();

    void onEncryptNoteStart();

    void onEncryptNoteFinish();

    void onAutoEncryptNoteAttachmentsFinish();

    void onDecryptNoteFinish(String noteGlobalId);

    void onEnterEncryptPasswordCancelled();

    void onNoteColorChanged();

    void onNoteFavoriteStateChanged();

    void callPhoneFromCardField(String phoneName);

    void openUrlInBrowser(String url);
}
