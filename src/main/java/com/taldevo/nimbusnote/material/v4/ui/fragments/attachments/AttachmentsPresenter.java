/*
 * Defines the operations the attachments fragment calls on its presenter: loading and looking up
 * attachments, the trash, restore and erase steps of an undoable delete, starting and stopping
 * downloads, renaming, handling capture and picker results, and saving the note when
 * isAttachmentsChanged reports pending changes.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.attachments;

import android.content.Intent;
import android.net.Uri;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;
import com.taldevo.nimbusnote.material.v4.db.tables.AttachmentObj;

public abstract class  AttachmentsPresenter extends BasePanelPresenter<AttachmentsView> {
    abstract void loadList();
    abstract AttachmentObj getAttachment(String attachId);
    abstract void moveAttachToTrash(String currentAttachId);
    abstract void restoreAttachFromTrash(String currentAttachId);
    abstract void eraseAttachFromTrash(String currentAttachId);
    abstract void downloadAttachment(String currentAttachId);
    abstract void stopDownloadAttachment(String attachId);
    abstract void renameAttach(String currentAttachId, String name);
    abstract void handleCameraAttach(Uri outputCameraUri);
    abstract void handleFileAttach(Intent data);
    abstract void handleVideoAttach(Uri outputCameraUri);
    abstract void updateNote();
    abstract void handleAudioAttach();

    abstract boolean isAttachmentsChanged();
    abstract boolean isPremiumAccount();

    abstract boolean isAttachDownloaded(String currentAttachId);
}
