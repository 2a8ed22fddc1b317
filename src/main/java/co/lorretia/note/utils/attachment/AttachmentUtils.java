/*
 * Turns a picked file from an intent into a note attachment. A URI that resolves to a local path
 * is saved from that path, copied or moved as requested. Otherwise the attachment is saved from
 * the URI itself with the app context.
 */
package co.lorretia.note.utils.attachment;

import android.content.Intent;
import android.net.Uri;

import co.lorretia.note.app.App;
import co.lorretia.note.utils.OneUtils;

public class AttachmentUtils {


    /**
     * Passes a null attachment name.
     */
    public static String addAttachmentFile(Intent data, String parentGlobalId, boolean isMoveFile) {
        return addAttachmentFile(data, parentGlobalId, null, isMoveFile);
    }

    public static String addAttachmentFile(Intent data, String parentGlobalId, String attachmentName, boolean isMoveFile) {
        String attachmentGlobalId = null;
        Uri selectedUri = data.getData();
        // Returns the new attachment's global id, or null when the intent carries no URI.
        if (selectedUri != null) {
            OneUtils.Files.MetaData metaData = OneUtils.Files.getFileMetaData(App.getGlobalAppContext(), selectedUri);
            // local device storage
            if (metaData.path != null) {
                attachmentGlobalId = OneUtils.Files.saveAttachmentToExternalStorage(metaData.path, parentGlobalId, attachmentName, 1, isMoveFile);
            }
            else {
                attachmentGlobalId = OneUtils.Files.saveAttachmentFromInternetToExternalStorage(App.getGlobalAppContext(), selectedUri, parentGlobalId,
                        attachmentName, 1);
            }
        }

        return attachmentGlobalId;
    }
}
