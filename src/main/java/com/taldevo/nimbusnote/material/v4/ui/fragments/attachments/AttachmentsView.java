/*
 * Callbacks the attachments presenter uses to read the current note id and to push list data,
 * progress and download state to the screen.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.attachments;

import ablack13.blackhole_core.mvp.BaseView;

import com.taldevo.nimbusnote.material.v4.db.tables.AttachmentObj;

import java.util.List;

public interface AttachmentsView extends BaseView {
    /**
     * The presenter calls this on background threads as well.
     */
    String getCurrentNoteId();

    void onDownloadAttachProgressChanged(String attachmentId, long currentAttachment, long maxAttachment);

    void onDownloadAttachCancel(String attachmentId);

    void onListDataLoaded(List<AttachmentObj> items);

    void onNoteUpdated();

    void showAddAttachmentProgress();

    void hideAddAttachmentProgress();

    void onHandleAttachError();

    void showSearchFeaturesinDocumentDialog();
}
