/*
 * Declares the attachment-panel operations a presenter must supply, tied to AttachmentsView
 * through BasePanelPresenter; all behavior comes from a subclass, since every member here is
 * abstract.
 */
package co.lorretia.note.fragment.attachments;

import android.content.Intent;
import android.net.Uri;

import co.lorretia.note.db.tables.AttachmentObj;
import co.lorretia.note.fragment.BasePanelPresenter;

import java.util.ArrayList;

/**
 * Each method is package-private and abstract, so a concrete subclass must live in this package to
 * implement them.
 */
public abstract class AttachmentsPresenter extends BasePanelPresenter<AttachmentsView> {

    abstract boolean isAttachmentsChanged();


    abstract boolean canEdit();

    abstract void loadList();

    abstract boolean isAttachDownloaded(String id);

    abstract void prepareAttachmentForOpen(AttachmentObj attach);

    abstract AttachmentObj getAttachment(String globalId);

    abstract void renameAttach(String globalId, String newName);

    abstract void downloadAttachment(String globalId);

    abstract void stopDownloadAttachment(String globalId);

    abstract void moveAttachToTrash(String globalId);

    abstract void eraseAttachFromTrash(String globalId);

    abstract void restoreAttachFromTrash(String globalId);

    /**
     * Camera and video results arrive as a Uri and file picks as the whole Intent, while the audio
     * handler takes no argument.
     */
    abstract void handleCameraAttach(Uri uri);

    abstract void handleFileAttach(Intent data);

    abstract void handleVideoAttach(Uri uri);

    abstract void handleAudioAttach();

    abstract boolean isPremiumAccount();

    abstract void updateNote();

    abstract ArrayList<String> getImageAttachments(String currentNoteId);
}
