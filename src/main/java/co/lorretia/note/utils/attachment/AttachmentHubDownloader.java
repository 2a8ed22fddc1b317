/*
 * Queues batches of attachment downloads, one queue per workspace, and works through the batches
 * one at a time. A caller passes a batch to download, which wraps it in a DownloadItem, adds it to
 * the HubList and blocks until the batch's callback runs. Each add or remove on the HubList calls
 * doDownload. doDownload takes the head batch and sets its progress budget. It fetches each
 * attachment on a thread pool into the user attachment folder and updates the stored
 * AttachmentObj. It then reports the records, or null on failure, and removes the batch, which
 * starts the next one. Cancellation uses a shared set of attachment ids that is checked on every
 * read, and progress and cancel events are posted on the Bus.
 */
package co.lorretia.note.utils.attachment;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import co.lorretia.core.bus.Bus;
import co.lorretia.core.common.AccountCompat;
import co.lorretia.core.utils.Logger;
import co.lorretia.note.db.dao.AttachmentObjDao;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.AttachmentObj;
import co.lorretia.note.exception.DownloadAttachmentException;
import co.lorretia.note.utils.event_bus.DownloadAttachCancelEvent;
import co.lorretia.note.utils.event_bus.DownloadAttachProgressEvent;

import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.response.entities.SyncAttachmentEntity;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AttachmentHubDownloader {

    /**
     * Holds one downloader per workspace id, created on first request; nothing in this class
     * removes entries.
     */
    private static Map<String, AttachmentHubDownloader> cache = new HashMap<>();

    /**
     * Resolves the downloader for the workspace that the account manager reports as current.
     */
    public static AttachmentHubDownloader getInstance() {
        String workSpaceGlobalId = NimbusSDK.getAccountManager().getCurrentWorkSpaceID();
        return getInstance(workSpaceGlobalId);
    }

    public static AttachmentHubDownloader getInstance(String workSpaceGlobalId) {
        if (!cache.containsKey(workSpaceGlobalId)) {
            cache.put(workSpaceGlobalId, new AttachmentHubDownloader(workSpaceGlobalId));
        }

        return cache.get(workSpaceGlobalId);
    }

    private final String workSpaceId;
    /**
     * Pending batches; the head batch stays in the list while it is processed and is removed only
     * after its callback has run.
     */
    private HubList<DownloadItem> items;
    /**
     * True while doDownload is working on a batch, so a nested change notification returns at once
     * instead of starting a second batch.
     */
    private boolean isRunning;
    /**
     * Raised by stopDownload and cleared after each batch; while it is raised, a batch with fewer
     * finished downloads than expected still reports success.
     */
    private boolean wasCanceledFromUsed;
    /**
     * Encrypted attachments larger than this many bytes are neither counted nor fetched.
     */
    private static final long ATTACH_CRYPT_MAX_SIZE = 100000000; // 100MB

    /**
     * Ids to stop; downloadAttachment checks this set on every buffer read and drops an id once
     * that attachment finishes, is cancelled or answers 404.
     */
    private Set<String> canceledDownloadAttachIds;
    private AttachmentHubDownloader(String workSpaceId) {
        this.workSpaceId = workSpaceId;
        items = new HubList<>();
        // Any queue change runs doDownload, so adding a batch starts work and removing a finished
        // one moves on to the next.
        items.setOnChangeListener(() ->
                doDownload()
        );
        canceledDownloadAttachIds = Collections.synchronizedSet(new HashSet<>());
    }

    /**
     * Passes ignoreNoteMiss as false, so an attachment with no local record returns null before
     * any network request.
     */
    public AttachmentObj download(boolean isFullAttachmentDownload, String parentGlobalId, String attachGlobalId) {
        return download(isFullAttachmentDownload, parentGlobalId, attachGlobalId, false);
    }

    /**
     * Downloads one attachment by building a one-element batch from its stored record and blocking
     * on that batch.
     */
    public AttachmentObj download(boolean isFullAttachmentDownload, String parentGlobalId, String attachGlobalId, boolean ignoreNoteMiss) {
        AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao(workSpaceId);
        AttachmentObj attachObj = attachmentObjDao.get(attachGlobalId);

        // With ignoreNoteMiss true, a missing record does not end the method early.
        if (attachObj == null) {
            if (!ignoreNoteMiss)
                return null;
        }

        SyncAttachmentEntity syncAttachEntity = attachmentObjDao.convertToSyncAttachmentEntityForManualDownload(attachObj);
        // Forces the batch entry to carry the requested id, whatever the conversion produced.
        syncAttachEntity.global_id = attachGlobalId;
        List<SyncAttachmentEntity> syncAttachments = new ArrayList<>();
        syncAttachments.add(syncAttachEntity);

        List<AttachmentObj> attachObjs = download(isFullAttachmentDownload, parentGlobalId, syncAttachments);
        // Returns the updated record, or the stored one when the batch produced nothing, for
        // example because the local copy was already current.
        return (attachObjs != null && attachObjs.size() > 0) ? attachObjs.get(0) : attachObj;
    }

    /**
     * The running read loop for this id stops at its next chunk and posts a cancel event. The flag
     * lets the current batch finish without failing on the missing file.
     */
    public void stopDownload(String attachId) {
        canceledDownloadAttachIds.add(attachId);
        wasCanceledFromUsed = true;
    }

    private void removeFromCancelDownloadsList(String attachId) {
        canceledDownloadAttachIds.remove(attachId);
    }

    public boolean isDownloadCanceled(String attachId) {
        return canceledDownloadAttachIds.contains(attachId);
    }

    /**
     * Scans every queued batch, including the one in progress, without taking the list lock; any
     * exception during the scan gives false.
     */
    public boolean isDownloading(String attachId) {
        try {
            for (DownloadItem downloadItem : items.list) {
                for (SyncAttachmentEntity entity : downloadItem.attachments) {
                    if (entity.global_id.equals(attachId)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Blocks the calling thread until the batch's callback runs. A list is emitted as the result,
     * and a null list becomes DownloadAttachmentException, which blockingSingle rethrows. The add
     * calls doDownload on this same thread, so the caller may run the batch itself. If another
     * thread is already inside doDownload, that thread picks the batch up in its follow-up loop.
     */
    public List<AttachmentObj> download(boolean isFullAttachmentDownload, String parentGlobalId, List<SyncAttachmentEntity> syncAttachments) {
        return Observable.<List<AttachmentObj>>create(emitter ->
                items.add(new DownloadItem(isFullAttachmentDownload, parentGlobalId, syncAttachments, attachments ->
                {
                    if (attachments == null) {
                        emitter.onError(new DownloadAttachmentException());
                        return;
                    }
                    emitter.onNext(attachments);
                    emitter.onComplete();
                })))
                .blockingSingle();
    }

    /**
     * Synchronized and guarded by isRunning, so only one batch is ever processed at a time.
     */
    private synchronized void doDownload() {
        Logger.d("download", "doDownload 1");
        // Filled from pool threads, hence the synchronized wrapper.
        final List<AttachmentObj> attachments = Collections.synchronizedList(new ArrayList<>());
        if (isRunning || items.size() <= 0) {
            return;
        }

        Logger.d("download", "doDownload 2");
        isRunning = true;
        DownloadItem downloadItem = items.get(0);
        if (downloadItem != null && downloadItem.attachments != null && downloadItem.attachments.size() > 0) {
            // Also sets downloadItem.maxProgress; the returned count is the number of attachments
            // that are expected to need a fetch.
            int downloadAttachmentCount = getAttachmentForDownloadCountWithFillMaxLength(downloadItem);
            // Ids that reached a finished state (written or 404), compared with the expected count
            // after the pool ends.
            final List<String> downloadedAttachments = Collections.synchronizedList(new ArrayList<>());
            // Half the processor count rounded up, e.g. 8 cores give 4 threads, 3 give 2 and 1
            // gives 1.
            int corCount = (Runtime.getRuntime().availableProcessors() + 1) / 2;
            ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(corCount);

            for (int i = 0; i < downloadItem.attachments.size(); i++) {
                final SyncAttachmentEntity item = downloadItem.attachments.get(i);
                final int delay = i * 100;
                final int ii = i;
                executor.execute(() -> {
                    Logger.d("download","downloadAttachmentFromServer before " + ii + " " + item.display_name) ;
                    AttachmentObj attachmentObj = downloadAttachmentFromServer(downloadItem, delay, item, downloadedAttachments);
                    // Null means the stored copy was already current. An exception thrown by a
                    // task ends only that task, and its id never reaches downloadedAttachments.
                    if (attachmentObj != null){
                        Logger.d("download","downloadAttachmentFromServer after " + ii + " " + item.display_name) ;
                        attachments.add(attachmentObj);

                    }
                });
            }

            // shutdown lets already submitted tasks finish, and awaitTermination with
            // Long.MAX_VALUE waits for them with no practical limit.
            executor.shutdown();
            try {
                executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                Logger.d("download","downloadAttachmentFromServer awaitTermination after attachments.size::" + attachments.size()) ;
                // Example: 3 attachments expected, one task throws, so 2 finish and the batch
                // fails unless stopDownload was called during it.
                if (downloadAttachmentCount != downloadedAttachments.size()) {
                    if(!wasCanceledFromUsed) {
                        throw new DownloadAttachmentException();
                    }
                }
                // The callback runs before removal, which releases the waiting caller. The
                // remove's change notification returns at once because isRunning is still true.
                downloadItem.callback.onCall(attachments);
                items.remove(downloadItem);
            } catch (Exception e) {
                Logger.d("doDownload","InterruptedException");
                e.printStackTrace();
                items.remove(downloadItem);
                isRunning = false;
                downloadItem.callback.onCall(null);
            }

        }

        isRunning = false;
        wasCanceledFromUsed = false;

        // Handles batches queued while this one ran; each remaining batch adds one level of
        // recursion.
        if (items.size() > 0) {
            Logger.d("download", "doDownload 3");
            doDownload();
        }
    }

    /**
     * Counts the attachments that will be fetched and sums their sizes into maxProgress, in
     * thousands of bytes. Encrypted files over the limit are skipped. Also skipped are files
     * already downloaded with the same file uuid, and files that are not a full download unless
     * their in-list flag is 0. The flag comes from the stored record when one exists and from the
     * server entity otherwise. Example: sizes 2500 and 700 give 3200 and then maxProgress 3. A
     * total under 1000 gives 1, so maxProgress is never 0.
     */
    private int getAttachmentForDownloadCountWithFillMaxLength(DownloadItem downloadItem) {
        long maxLength = 0;
        int downloadAttachmentCount = 0;
        List<SyncAttachmentEntity> attachments = downloadItem.attachments;
        AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao(workSpaceId);
        for (SyncAttachmentEntity attach : attachments) {
            if (attach.is_encrypted == 1 && attach.size > ATTACH_CRYPT_MAX_SIZE) continue;
            AttachmentObj attachObj = attachmentObjDao.get(attach.global_id);
            if (attachObj != null) {
                boolean isFileUuidTheSame = attach.file_uuid.equals(attachObj.realmGet$fileUUID());
                if (attachObj.isDownloaded() && isFileUuidTheSame
                        || !(downloadItem.isFullDownload || attachObj.realmGet$inList() == 0)) continue;
                maxLength += attach.size;
                ++downloadAttachmentCount;
                continue;
            }
            if (!(downloadItem.isFullDownload || attach.in_list == 0)) continue;
            maxLength += attach.size;
            ++downloadAttachmentCount;
        }

        if(maxLength == 0 || maxLength / 1000 == 0) {
            downloadItem.maxProgress = 1;
        }
        else {
            downloadItem.maxProgress = maxLength / 1000;
        }

        return downloadAttachmentCount;
    }

    /**
     * Returns null only when the stored record is at least as new as the server entry, has the
     * same file uuid and is downloaded. Otherwise it creates or updates the record, fetches the
     * file if needed and sets the local path.
     */
    private AttachmentObj downloadAttachmentFromServer(DownloadItem downloadItem, int delay, @NonNull SyncAttachmentEntity item, List<String> downloadedAttachments) {
        boolean downloadFull = downloadItem.isFullDownload;
        String parentGlobalId = downloadItem.noteGlobalId;
        AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao(workSpaceId);
        AttachmentObj attachObj = attachmentObjDao.get(item.global_id);
        boolean isFileUuidTheSame = false;
        if (attachObj != null) {
            isFileUuidTheSame = item.file_uuid.equals(attachObj.realmGet$fileUUID());
            if (attachObj.realmGet$syncDate() >= item.date_updated && isFileUuidTheSame && attachObj.isDownloaded()) {
                return null;
            }
        }
        String extension = null;
        //some time there is no extension
        if (!TextUtils.isEmpty(item.display_name) && item.display_name.contains(".")) {
            // Takes the text after the last dot, lowercased, e.g. "Report.Final.PDF" gives "pdf".
            extension = item.display_name.split("[\\.]")[item.display_name.split("[\\.]").length - 1].toLowerCase();
        } else {
            // Without a dotted name the extension comes from the MIME type; "unknown" is used when
            // neither source gives one.
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension = mime.getExtensionFromMimeType(item.mime);
        }
        if (TextUtils.isEmpty(extension)) {
            extension = "unknown";
        }
        // Example: note n1, attachment a1, "pdf", encrypted gives folder + "n1_a1.pdf_encrypted".
        String path = AccountCompat.getUserAttachementPhotoFolderPath() + parentGlobalId + "_" + item.global_id + "." + extension + (item.is_encrypted == 1 ? "_encrypted" : "");
        if (attachObj == null) {
            attachObj = attachmentObjDao.create(item.global_id, parentGlobalId);
        }
        // Server metadata overwrites the record, whether it was stored or just created.
        attachObj.realmSet$extension(extension);
        attachObj.realmSet$displayName(item.display_name);
        attachObj.realmSet$oldDisplayName(null);
        attachObj.realmSet$inList(item.in_list);
        attachObj.realmSet$type("file");
        attachObj.realmSet$size(item.size);
        attachObj.realmSet$location(item.location);
        attachObj.realmSet$typeExtra(item.type_extra);
        attachObj.realmSet$isAttachedToNote(true);
        attachObj.realmSet$fileUUID(item.file_uuid);
        attachObj.realmSet$dateAdded(item.date_added);
        attachObj.realmSet$syncDate(item.date_updated);
        attachObj.realmSet$isEncrypted(item.is_encrypted);
        String readLocalPath = null;
        // Uses the uuid comparison made before fileUUID was overwritten; a matching downloaded
        // file is reused without fetching.
        if (attachObj.isDownloaded() && isFileUuidTheSame) {
            readLocalPath = path;
        } else if (downloadFull || attachObj.realmGet$inList() == 0) {
            if (item.is_encrypted == 1) {
                if (item.size <= ATTACH_CRYPT_MAX_SIZE) {
                    readLocalPath = downloadAttachment(item, downloadItem, delay, path, downloadedAttachments);
                }
            } else {
                readLocalPath = downloadAttachment(item, downloadItem, delay, path, downloadedAttachments);
            }
        }

        // Only one path slot is written, chosen by the encryption flag; a null path clears that
        // slot.
        if (attachObj.realmGet$isEncrypted() == 1) {
            attachObj.setEncryptedLocalPath(readLocalPath);
        } else {
            attachObj.setLocalPath(readLocalPath);
        }
        return attachObj;
    }

    /**
     * Returns the path on success or on 404, returns null when cancelled, and throws
     * DownloadAttachmentException on any other status or I/O error.
     */
    private String downloadAttachment(SyncAttachmentEntity item, DownloadItem downloadItem, int delay, String path, List<String> downloadedAttachments) {

        try {
            // The path is built from server-supplied ids and names, so it must resolve inside the
            // attachment folder before anything is written.
            if (!isInsideFolder(AccountCompat.getUserAttachementPhotoFolderPath(), path)) {
                throw new DownloadAttachmentException();
            }
            URL neestedUrl = new URL(item.location);
            // The multi-argument URI constructor quotes characters such as spaces in the path or
            // query that a raw URL string may hold.
            URI uri = new URI(neestedUrl.getProtocol(), neestedUrl.getUserInfo(), neestedUrl.getHost(), neestedUrl.getPort(), neestedUrl.getPath(), neestedUrl.getQuery(), neestedUrl.getRef());
            URL urll = uri.toURL();
            HttpURLConnection connection = (HttpURLConnection) urll.openConnection();
            connection.setRequestProperty("EverHelper-Session-ID", NimbusSDK.getAccountManager().getAccountSession().getSessionId());
            connection.setConnectTimeout(30_000);
            connection.setReadTimeout(30_000);
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.d("downloadAttachment", "connection.code::" + connection.getResponseCode());
                // A missing file on the server counts as finished, so it does not fail the batch.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    removeFromCancelDownloadsList(item.global_id);
                    downloadedAttachments.add(item.global_id);
                    connection.disconnect();
                    return path;
                }
                throw new DownloadAttachmentException();
            } else {
                int fileLength = connection.getContentLength();
                InputStream input = connection.getInputStream();
                OutputStream output = new FileOutputStream(path);
                byte[] data = new byte[4096];
                long total = 0;
                long previousTime = 0;
                int count;
                // Converts the entity's size to thousands of bytes in place, e.g. 2,500,000
                // becomes 2500, for the progress events below.
                item.size /= 1000;
                while ((count = input.read(data)) != -1) {
                    // Checked on every chunk. The id is not added to downloadedAttachments, so the
                    // batch's count check then depends on wasCanceledFromUsed.
                    if (isDownloadCanceled(item.global_id)) {
                        input.close();
                        removeFromCancelDownloadsList(item.global_id);
                        Bus.post(new DownloadAttachCancelEvent(wasCanceledFromUsed, item.global_id));
                        connection.disconnect();
                        return null;
                    }

                    // Integer division per chunk: a full 4096-byte read adds 4, and any read under
                    // 1000 bytes adds 0.
                    total += (count / 1000);
                    // currentProgress is shared by every pool thread working on this batch, so
                    // updates lock the batch item.
                    synchronized (downloadItem) { downloadItem.currentProgress += (count / 1000); }
                    // Fires only when the server sent a content length. previousTime is set one
                    // second ahead, so events are at least about two seconds apart: an event at t
                    // gives the next one only after t + 2000 ms.
                    if (fileLength > 0 && (previousTime + 1_000) < System.currentTimeMillis()) {
                        Logger.d("downloadAtta chment", "progress.::" + downloadItem.currentProgress);
                        Bus.post(new DownloadAttachProgressEvent(item.global_id, downloadItem.noteGlobalId, total, item.size, downloadItem.currentProgress, downloadItem.maxProgress));
                        previousTime = System.currentTimeMillis() + 1_000;
                    }
                    output.write(data, 0, count);
                }
                output.close();
                input.close();
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new DownloadAttachmentException();
        }

        removeFromCancelDownloadsList(item.global_id);
        downloadedAttachments.add(item.global_id);
        return path;
    }

    /**
     * Canonical forms resolve ".." and symbolic links; the method then walks up from the file's
     * parent and succeeds if any ancestor equals the folder.
     */
    private static boolean isInsideFolder(String folderPath, String filePath) throws IOException {
        File folder = new File(folderPath == null ? "" : folderPath).getCanonicalFile();
        File parent = new File(filePath).getCanonicalFile().getParentFile();
        while (parent != null) {
            if (parent.equals(folder)) {
                return true;
            }
            parent = parent.getParentFile();
        }
        return false;
    }

    /**
     * One submitted batch; its progress counters are in thousands of bytes and are shared by the
     * threads fetching its attachments.
     */
    static class DownloadItem {
        interface Callback {
            void onCall(List<AttachmentObj> attachments);
        }

        String noteGlobalId;
        boolean isFullDownload;
        List<SyncAttachmentEntity> attachments;
        long maxProgress;
        long currentProgress;
        Callback callback;

        public DownloadItem(boolean isFullDownload, String parentGlobalId, List<SyncAttachmentEntity> syncAttachments, Callback callback) {
            this.isFullDownload = isFullDownload;
            this.noteGlobalId = parentGlobalId;
            this.attachments = syncAttachments;
            this.callback = callback;
        }
    }

    /**
     * A linked list guarded by its own monitor. The listener is called after the lock is released,
     * so doDownload runs outside the list lock.
     */
    private static class HubList<T> {

        interface OnChangeListener {
            void onChange();
        }

        private OnChangeListener changeListener;
        private LinkedList<T> list;

        public HubList() {
            list = new LinkedList<>();
        }

        public void add(T item) {
            synchronized (list) { list.add(item); }
            if (changeListener != null) {
                changeListener.onChange();
            }

        }

        public void remove(T item) {
            synchronized (list) { list.remove(item); }
            if (changeListener != null) {
                changeListener.onChange();
            }

        }

        public int size() {
            synchronized (list) { return list.size(); }
        }

        public T get(int pos) {
            synchronized (list) { return list.get(pos); }
        }

        public void setOnChangeListener(OnChangeListener changeListener) {
            this.changeListener = changeListener;
        }
    }
}
