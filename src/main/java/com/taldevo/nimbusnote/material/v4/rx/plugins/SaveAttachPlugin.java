/*
 * Copies a file into the user's attachment folder under a name built from the note id and
 * attachment id, saves the attachment's details to the database, and returns the stored path as a
 * one-item Observable. The copy and the database write run when exec is called, not on
 * subscription. A failed copy returns an error Observable and skips the database write.
 */
package com.taldevo.nimbusnote.material.v4.rx.plugins;

import ablack13.blackhole_core.utils.generator.IdGenerator;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.taldevo.nimbusnote.account.AccountCompat;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.db.dao.AttachmentObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.utils.AttachmentDisplayNameHelper;
import com.taldevo.nimbusnote.material.v4.utils.FileProviderCompat;
import com.taldevo.nimbusnote.material.v4.utils.OneUtils;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;
import com.taldevo.nimbusnote.utils.DateTime;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;

public class SaveAttachPlugin {

    public static Observable<String> exec(final String fileSrcPath, final String noteId, final boolean isImage, final String mimeType) {

        // Passing null as the attachment id makes the five-argument version generate a new one.
        return exec(fileSrcPath, noteId, isImage, mimeType, null);
    }

    public static Observable<String> exec(final String fileSrcPath, final String noteId,
                                          final boolean isImage, final String mimeType, String attachId) {

        File fileSrc = new File(fileSrcPath);
        Uri uri = FileProviderCompat.fromFile(fileSrc);
        OneUtils.Files.MetaData metaData = OneUtils.Files.getFileMetaData(App.getGlobalAppContext(), uri);
        // A null or empty attachId yields a fresh id; reusing an id keeps the destination name
        // stable, so note n1 and id a9 always give n1_a9.
        final String attachmentGlobalId = StringUtils.isEmpty(attachId) ? IdGenerator.get(IdGenerator.ID.ATTACHMENT) : attachId;
        // The extension is taken from the URI's path, not from mimeType; a source ending in .jpg
        // gives the folder path plus n1_a9.jpg.
        String extFromMimeType = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        final String fileDstLocalPath = AccountCompat.getUserAttachementPhotoFolderPath() + noteId + "_" +
                attachmentGlobalId + "." + extFromMimeType;
        File fileDst = new File(fileDstLocalPath);

        try {
            // When the source already is the destination (same note, id and extension), copying is
            // skipped so the file is not copied onto itself.
            if (!fileSrcPath.equals(fileDstLocalPath)) {
                OneUtils.Files.copyFile(fileSrc, fileDst);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return Observable.error(e);
        }

        // Runs only when the copy succeeded or was not needed.
        saveAttachmentInfoInDb(attachmentGlobalId, noteId, fileDstLocalPath, metaData, extFromMimeType, isImage, mimeType);

        return Observable.just(fileDstLocalPath);
    }

    private static void saveAttachmentInfoInDb(String attachmentGlobalId, String noteGlobalId, String path, OneUtils.Files.MetaData metaData, String extFromMimeType, boolean isImage, String mimeType) {

        AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();

        long size = metaData.size;
        // The image flag is stored as an int, 1 for an image and 0 otherwise; the record time is
        // in seconds.
        int isImageInt = isImage ? 1 : 0;

        attachmentObjDao.updateAttachmentI(attachmentGlobalId, noteGlobalId, getAttachDisplayName(mimeType, metaData), path
                , null, null, extFromMimeType, isImageInt, mimeType, size, DateTime.getCurrentTimeInSeconds(), false);
    }

    private static String getAttachDisplayName(String mimeType, OneUtils.Files.MetaData metaData) {

        return AttachmentDisplayNameHelper.getName(mimeType, metaData);
    }
}
