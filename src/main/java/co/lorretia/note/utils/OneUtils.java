package co.lorretia.note.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import co.lorretia.core.common.AccountCompat;
import co.lorretia.core.utils.FileProviderCompat;
import co.lorretia.core.utils.generator.IdGenerator;
import co.lorretia.note.db.dao.AttachmentObjDao;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.AttachmentObj;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.material.v3.activities.PainterActivity;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for attachments: what a picked Uri points at, and copying a file into the
 * attachment folder as a new attachment of a note.
 */
public class OneUtils {

    public static class Files {

        /**
         * What is known of a picked file. path is null when the file is not on this device's
         * storage (for example a cloud document), and then only the content stream can be read.
         */
        public static class MetaData {
            public String path;
            public String displayName;
            public long size;
            public String mimeType;
        }

        public static MetaData getFileMetaData(Context context, Uri uri) {
            MetaData metaData = new MetaData();
            metaData.path = FileProviderCompat.getFilePathFromUri(context, uri);
            if (metaData.path != null && !new File(metaData.path).isFile()) {
                metaData.path = null;
            }

            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                metaData.mimeType = context.getContentResolver().getType(uri);
                try (Cursor cursor = context.getContentResolver().query(uri,
                        new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                        if (nameIndex >= 0) metaData.displayName = cursor.getString(nameIndex);
                        if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) metaData.size = cursor.getLong(sizeIndex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (metaData.path != null) {
                File file = new File(metaData.path);
                if (metaData.displayName == null) metaData.displayName = file.getName();
                if (metaData.size <= 0) metaData.size = file.length();
            }
            if (metaData.displayName == null) {
                metaData.displayName = uri.getLastPathSegment();
            }
            if (metaData.mimeType == null && metaData.displayName != null) {
                metaData.mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(metaData.displayName));
            }
            return metaData;
        }

        public static void copyFile(File src, File dst) throws IOException {
            File parent = dst.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (InputStream in = new FileInputStream(src)) {
                copy(in, dst);
            }
        }

        /**
         * Copies (or moves) the file at srcPath into the attachment folder and stores it as a new
         * attachment of the note. attachmentName, when given, is its display name; otherwise the
         * file's own name. Returns the new attachment's global id.
         */
        public static String saveAttachmentToExternalStorage(String srcPath, String parentGlobalId, String attachmentName,
                                                             int inList, boolean isMoveFile) {
            File src = new File(srcPath);
            String displayName = TextUtils.isEmpty(attachmentName) ? src.getName() : attachmentName;
            String globalId = IdGenerator.get(IdGenerator.ID.ATTACHMENT);
            File dst = getAttachmentFile(parentGlobalId, globalId, displayName);
            try {
                if (!(isMoveFile && src.renameTo(dst))) {
                    copyFile(src, dst);
                    if (isMoveFile) src.delete();
                }
            } catch (IOException e) {
                throw new RuntimeException("Can't copy the file into the attachments: " + srcPath, e);
            }
            return saveAttachment(globalId, parentGlobalId, displayName, dst, inList);
        }

        /**
         * Like saveAttachmentToExternalStorage, for a Uri with no local file: its content is read
         * through the content resolver.
         */
        public static String saveAttachmentFromInternetToExternalStorage(Context context, Uri uri, String parentGlobalId,
                                                                         String attachmentName, int inList) {
            MetaData metaData = getFileMetaData(context, uri);
            String displayName = TextUtils.isEmpty(attachmentName) ? metaData.displayName : attachmentName;
            String globalId = IdGenerator.get(IdGenerator.ID.ATTACHMENT);
            File dst = getAttachmentFile(parentGlobalId, globalId, displayName);
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                if (in == null) throw new IOException("No content for " + uri);
                copy(in, dst);
            } catch (IOException e) {
                throw new RuntimeException("Can't read the file into the attachments: " + uri, e);
            }
            return saveAttachment(globalId, parentGlobalId, displayName, dst, inList);
        }

        private static File getAttachmentFile(String parentGlobalId, String globalId, String displayName) {
            AccountCompat.createAttachmentFolder();
            String extension = getExtension(displayName);
            return new File(AccountCompat.getUserAttachementPhotoFolderPath() + parentGlobalId + "_" + globalId
                    + (TextUtils.isEmpty(extension) ? "" : "." + extension));
        }

        private static String saveAttachment(String globalId, String parentGlobalId, String displayName, File file, int inList) {
            String extension = getExtension(displayName);
            AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();
            AttachmentObj attachObj = attachmentObjDao.create(globalId, parentGlobalId);
            attachObj.setLocalPath(file.getAbsolutePath());
            attachObj.setDisplayName(displayName);
            attachObj.setExtension(extension);
            attachObj.setType("file");
            attachObj.setTypeExtra(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
            attachObj.setSize(file.length());
            attachObj.setInList(inList);
            attachObj.setSyncDate(DateTime.getCurrentTimeInSeconds());
            attachObj.realmSet$isDownloaded(true);
            attachmentObjDao.updateAttachmentFromOneUtils(attachObj);
            return globalId;
        }

        private static void copy(InputStream in, File dst) throws IOException {
            try (OutputStream out = new FileOutputStream(dst)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
        }

        /**
         * Lower-case text after the last dot, or null: "Report.PDF" gives "pdf".
         */
        private static String getExtension(String name) {
            if (name == null) return null;
            int dot = name.lastIndexOf('.');
            return (dot < 0 || dot == name.length() - 1) ? null : name.substring(dot + 1).toLowerCase();
        }
    }

    public static class Images {

        /**
         * The size of the file at path, 0 when there is none.
         */
        public static long getAttachmentSizeInBytes(String path) {
            if (path == null) return 0;
            File file = new File(path.replace("file://", ""));
            return file.isFile() ? file.length() : 0;
        }

        /**
         * The request code the photo viewer reads an edited photo back under.
         */
        private static final int EDIT_PHOTO_REQUEST_CODE = 401;

        /**
         * Hands the photo to an app that answers intentAction, for the result under request 401.
         * False when no app answers it.
         */
        public static boolean startEditPhoto(Activity activity, String photoPath, String intentAction) {
            Intent intent = new Intent(intentAction);
            intent.setDataAndType(FileProviderCompat.fromFile(activity, toFile(photoPath)), "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                activity.startActivityForResult(intent, EDIT_PHOTO_REQUEST_CODE);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        public static void startGetPhotoFromGallery(Activity activity, int requestCode) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            try {
                activity.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        /**
         * The camera writes straight into the note's photo file for attachmentGlobalId, where
         * getPhotoPathFromCameraData finds it.
         */
        public static void startGetPhotoFromCamera(Activity activity, String attachmentGlobalId, Note note, int requestCode) {
            AccountCompat.createAttachmentFolder();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderCompat.fromFile(activity, getPhotoFile(note, attachmentGlobalId, "jpg")));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                activity.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        /**
         * The painter saves the drawing as the note's photo for attachmentGlobalId and answers with
         * that id.
         */
        public static void startGetPhotoFromPaint(Activity activity, String attachmentGlobalId, Note note, int requestCode) {
            Intent intent = new Intent(activity, PainterActivity.class);
            intent.putExtra("NOTE", note);
            intent.putExtra("attachment_global_id", attachmentGlobalId);
            activity.startActivityForResult(intent, requestCode);
        }

        /**
         * Copies the picked image into the note's photo file for attachmentGlobalId. Returns its
         * file:// path, or null when there is no Uri or it can't be read.
         */
        public static String getPhotoFromGallery(Context context, Uri uri, Note note, String attachmentGlobalId) {
            if (uri == null || note == null) return null;
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
            if (extension == null) extension = Files.getExtension(uri.getLastPathSegment());
            if (extension == null) extension = "jpg";
            AccountCompat.createAttachmentFolder();
            File dst = getPhotoFile(note, attachmentGlobalId, extension);
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                if (in == null) return null;
                Files.copy(in, dst);
            } catch (IOException e) {
                e.printStackTrace();
                dst.delete();
                return null;
            }
            return "file://" + dst.getAbsolutePath();
        }

        /**
         * The drawing the painter saved (its id is in the result), or null when data is no painter
         * result.
         */
        public static String getPhotoPathFromPaintData(Intent data, Note note, String attachmentGlobalId) {
            if (data == null || note == null || data.getStringExtra("attachment_global_id") == null) return null;
            return existingPath(getPhotoFile(note, data.getStringExtra("attachment_global_id"), "jpg"));
        }

        /**
         * The photo the camera took for attachmentGlobalId, or null when it wrote none.
         */
        public static String getPhotoPathFromCameraData(String attachmentGlobalId, Note note) {
            if (note == null) return null;
            return existingPath(getPhotoFile(note, attachmentGlobalId, "jpg"));
        }

        /**
         * Saves the photo turned a quarter clockwise as the note's photo for attachmentGlobalId.
         * Returns {attachmentGlobalId, format}, or null when the photo can't be read or written.
         */
        public static String[] copyAndRotate(String photoPath, Note note, String attachmentGlobalId) {
            Bitmap source = BitmapFactory.decodeFile(toFile(photoPath).getAbsolutePath());
            if (source == null || note == null) return null;
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            boolean png = "png".equals(Files.getExtension(photoPath));
            String format = png ? "png" : "jpg";
            AccountCompat.createAttachmentFolder();
            File dst = getPhotoFile(note, attachmentGlobalId, format);
            try (OutputStream out = new FileOutputStream(dst)) {
                rotated.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, Account.IMAGE_QUALITY_LEVEL, out);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return new String[]{attachmentGlobalId, format};
        }

        private static File getPhotoFile(Note note, String attachmentGlobalId, String extension) {
            return new File(AccountCompat.getUserAttachementPhotoFolderPath() + note.getGlobalId() + "_" + attachmentGlobalId + "." + extension);
        }

        private static File toFile(String path) {
            return new File(path.replace("file://", ""));
        }

        private static String existingPath(File file) {
            return file.isFile() && file.length() > 0 ? "file://" + file.getAbsolutePath() : null;
        }
    }
}
