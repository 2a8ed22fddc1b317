/*
 * Defines the screen the attachments presenter drives: the presenter reads the current note id
 * from it, and sends list data, progress visibility, errors, open requests and download progress
 * or cancellation back to it.
 */
package co.lorretia.note.fragment.attachments;

import co.lorretia.core.mvp.BaseView;
import co.lorretia.note.db.tables.AttachmentObj;

import java.util.List;

public interface AttachmentsView extends BaseView {
    void onListDataLoaded(List<AttachmentObj> data);

    String getCurrentNoteId();

    void onNoteUpdated();

    void showAddAttachmentProgress();

    void hideAddAttachmentProgress();

    void onHandleAttachError(Throwable throwable);

    void showSearchFeaturesinDocumentDialog();

    void onDownloadEncryptLargeFileAttachError();

    void onAtachmentReadyForOpenByOtherApp(AttachmentObj attachmentObj);

    void onAtachmentReadyForOpenByImageViewer(AttachmentObj attachmentObj);

    void onDownloadAttachProgressChanged(String attachmentId, long currentAttachment, long maxAttachment);

    void onDownloadAttachCancel(String attachmentId);
}
