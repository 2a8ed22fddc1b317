/*
 * Downloads note attachment files from the server into the user's attachment folder and updates
 * their stored attachment records, serving one queued request at a time. Each public download call
 * wraps its request in a DownloadItem, adds it to the HubList, and blocks until that item's
 * callback emits a result or an error. Every add or remove on the queue fires doDownload.
 * doDownload takes the head item, sizes its progress total, downloads its attachments in parallel
 * on a fresh thread pool, and answers the caller only if every attachment it counted reported
 * success. Progress and cancellation are posted on the Bus, and stopDownload marks ids that the
 * read loop checks between chunks.
 */
package com.taldevo.nimbusnote.material.v4.sync.hub_downloaded;

import ablack13.blackhole_core.bus.Bus;
import ablack13.blackhole_core.utils.Logger;

import android.support.annotation.NonNull;
import android.webkit.MimeTypeMap;

import com.taldevo.nimbusnote.account.AccountCompat;
import com.taldevo.nimbusnote.material.v4.db.dao.AttachmentObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.tables.AttachmentObj;
import com.taldevo.nimbusnote.material.v4.sync.exceptions.DownloadAttachmentException;
import com.taldevo.nimbusnote.material.v4.sync.hub_downloaded.event.DownloadAttachCancelEvent;
import com.taldevo.nimbusnote.material.v4.sync.hub_downloaded.event.DownloadAttachProgressEvent;
import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.response.entities.SyncAttachmentEntity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AttachmentHubDownloader {

    /**
     * Created when the class loads, so getInstance normally returns this instance, and all callers
     * share one queue and one cancel set.
     */
    private static AttachmentHubDownloader hubDownloader = new AttachmentHubDownloader();
    /**
     * True while doDownload works on an item; it makes the re-entrant doDownload calls that
     * items.remove triggers return without starting a second item.
     */
    private boolean isRunning;

    private HubList<DownloadItem> items;
    /**
     * Ids marked by stopDownload. An id stays here until a download of that id clears it, so a
     * stop made before that download starts cancels it at its first chunk.
     */
    private Set<String >canceledDownloadAttachIds;

    private AttachmentHubDownloader() {
        items = new HubList<>();
        // Every add or remove on the queue calls doDownload, which is how a newly queued request
        // gets started.
        items.setOnChangeListener(this::doDownload);
        canceledDownloadAttachIds = new HashSet<>();
    }

    public static AttachmentHubDownloader getInstance() {
        if (hubDownloader == null){
            hubDownloader = new AttachmentHubDownloader();
        }
        return hubDownloader;
    }

    public AttachmentObj download(boolean isFullAttachmentDownload, String noteGlobalId, String attachmentGlobalId) {
        return download(isFullAttachmentDownload, noteGlobalId, attachmentGlobalId, false);
    }

    /**
     * Looks up the stored record and, if it exists or ignoreNoteMiss is set, downloads it as a
     * one-element list whose id is forced to the requested one. If nothing comes back, for example
     * when downloadAttachmentFromServer skips a current copy, the stored record is returned. With
     * no record and ignoreNoteMiss false it returns null without any network call.
     */
    public AttachmentObj download(boolean isFullAttachmentDownload, String noteGlobalId, String attachmentGlobalId, boolean ignoreNoteMiss) {
        AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();
        AttachmentObj attachmentObjRealm = attachmentObjDao.get(attachmentGlobalId);
        AttachmentObj attachmentObj = attachmentObjRealm;
        if (attachmentObjRealm != null || ignoreNoteMiss) {
            SyncAttachmentEntity attachments = attachmentObjDao.convertToSyncAttachmentEntityForManualDownload(attachmentObjRealm);
            attachments.global_id = attachmentGlobalId;
            List<SyncAttachmentEntity> attachmentEntities = new ArrayList<>();
            attachmentEntities.add(attachments);
            List<AttachmentObj> attachmentObjs = download(isFullAttachmentDownload, noteGlobalId, attachmentEntities);
            if (attachmentObjs != null && attachmentObjs.size() > 0) {
                attachmentObj = attachmentObjs.get(0);
            }
        }
        return attachmentObj;
    }



    /**
     * Only marks the id; the read loop in downloadAttachment notices it before writing its next
     * chunk.
     */
    public void stopDownload(String attachGlobalId) {
        canceledDownloadAttachIds.add(attachGlobalId);
    }

    private void removeFromCancelDownloadsList(String attachGlobalId){
        canceledDownloadAttachIds.remove(attachGlobalId);
    }


    public boolean isDownloadCanceled(String attachGlobalId){
        return canceledDownloadAttachIds.contains(attachGlobalId);
    }


    /**
     * Blocks the calling thread. blockingSingle subscribes here, so the item is queued and
     * doDownload runs on this thread unless another thread holds its lock; in that case the holder
     * processes this item too, and the callback releases this thread.
     */
    public List<AttachmentObj> download(boolean isFullAttachmentDownload, String noteGlobalId, List<SyncAttachmentEntity> attachments) {
        Observable<List<AttachmentObj>> downloadObservable = Observable.create(new ObservableOnSubscribe<List<AttachmentObj>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AttachmentObj>> e) throws Exception {
                items.add(new DownloadItem(isFullAttachmentDownload, noteGlobalId, attachments, new DownloadItem.Callback() {
                    @Override
                    public void onCall(List<AttachmentObj> attachmentObjs) {
                        e.onNext(attachmentObjs);
                        e.onComplete();
                    }

                    @Override
                    public void onError(Exception error) {
                        e.onError(error);
                    }
                }));
            }
        });
        // A DownloadAttachmentException passed to the item's callback reaches the emitter as an
        // error and is rethrown here.
        return downloadObservable.blockingSingle();
    }


    /**
     * Synchronized, so one thread at a time works the queue. The head item stays queued until it
     * is finished and removed; the recursive call at the end then takes the next one.
     */
    private synchronized void doDownload() {
        Logger.d("download", "doDownload 1");
        // Tasks add to this list concurrently, so its order follows completion, not the order of
        // the attachments.
        List<AttachmentObj> attachmentObjs = Collections.synchronizedList(new ArrayList<>());
        if (!isRunning && items.size() > 0) {
            Logger.d("download", "doDownload 2");
            isRunning = true;
            DownloadItem downloadItem = items.get(0);
            int downloadAttachmentCount;

            if (downloadItem != null && downloadItem.attachments != null && downloadItem.attachments.size() > 0) {
                downloadAttachmentCount = getAttachmentForDownloadCountWithFillMaxLength(downloadItem);
                List<String> downloadedAttachments = Collections.synchronizedList(new ArrayList<>());
                // A new pool for each item with (processors + 1) / 2 threads: 4 cores give 2
                // threads, 1 core gives 1.
                ExecutorService executorService = new ScheduledThreadPoolExecutor((Runtime.getRuntime().availableProcessors() + 1) / 2);
                for (int i = 0; i < downloadItem.attachments.size(); i++) {
                    SyncAttachmentEntity attachment = downloadItem.attachments.get(i);
                    int attachmentIndex = i;
                    int coeff = i * 100;
                    executorService.execute(() -> {
                        Logger.d("download", "downloadAttachmentFromServer before " + attachmentIndex + " " + attachment.display_name);
                        AttachmentObj attachmentObj = downloadAttachmentFromServer(downloadItem, coeff, attachment, downloadedAttachments);
                        if (attachmentObj != null) {
                            Logger.d("download", "downloadAttachmentFromServer after " + attachmentIndex + " " + attachment.display_name);
                            attachmentObjs.add(attachmentObj);
                        }
                    });
                }
                // shutdown lets the queued tasks finish, and waiting Long.MAX_VALUE nanoseconds in
                // practice blocks until every task has ended.
                executorService.shutdown();
                try {
                    executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                    Logger.d("download", "downloadAttachmentFromServer awaitTermination after attachments.size::"+attachmentObjs.size());
                    // Only attachments that were saved or got a 404 add their id to
                    // downloadedAttachments. A task that threw or was cancelled adds none, so the
                    // counts differ and the whole item fails: three counted, one times out, 2 !=
                    // 3.
                    if (downloadAttachmentCount == downloadedAttachments.size()) {
                        downloadItem.callback.onCall(attachmentObjs);
                        // Removing triggers doDownload again on this thread; isRunning is still
                        // true, so that call does nothing.
                        items.remove(downloadItem);
                    } else {
                        throw new DownloadAttachmentException();
                    }
                } catch (Exception e) {
                    Logger.d("doDownload", "InterruptedException");
                    // The failed item leaves the queue and the exception goes to its caller
                    // through the callback.
                    items.remove(downloadItem);
                    isRunning = false;
                    e.printStackTrace();
                    downloadItem.callback.onError(new DownloadAttachmentException());
                }
            } else {
                // An item with no attachments is answered at once with an empty list.
                downloadItem.callback.onCall(attachmentObjs);
                items.remove(downloadItem);
            }
            // Cleared before the recursion so the next queued item, possibly added by another
            // thread while this one ran, can start.
            isRunning = false;
            if (items.size() > 0) {
                Logger.d("download", "doDownload 3");
                doDownload();
            }
        }
    }


    /**
     * Counts the attachments that downloadAttachmentFromServer will fetch, using the same test:
     * the stored file is missing or its file UUID differs, and the item is a full download or the
     * attachment has in_list 0. It sets maxProgress to their total size in thousands of bytes, at
     * least 1: sizes 2500 and 800 give 3300 / 1000 = 3, while a total of 900 gives 0 and becomes
     * 1.
     */
    private int getAttachmentForDownloadCountWithFillMaxLength(DownloadItem downloadItem) {
        long allAttachmentLength = 0;
        int downloadAttachmentsCount = 0;
        List<SyncAttachmentEntity> attachments = downloadItem.attachments;
        AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();


        for (SyncAttachmentEntity syncAttachmentEntity : attachments) {
            AttachmentObj attachmentObj = attachmentObjDao.get(syncAttachmentEntity.global_id);

            if (attachmentObj != null) {
                boolean isSameFileUUID = syncAttachmentEntity.file_uuid.equals(attachmentObj.realmGet$fileUUID());
                if (!(attachmentObj.isDownloaded() && isSameFileUUID)) {
                    if (downloadItem.isFullDownload || syncAttachmentEntity.in_list == 0) {
                        allAttachmentLength = allAttachmentLength + syncAttachmentEntity.size;
                        downloadAttachmentsCount++;
                    }
                }
            } else {
                if (downloadItem.isFullDownload || syncAttachmentEntity.in_list == 0) {
                    allAttachmentLength = allAttachmentLength + syncAttachmentEntity.size;
                    downloadAttachmentsCount++;
                }
            }
        }

        if (allAttachmentLength == 0 || allAttachmentLength / 1000 == 0) {
            downloadItem.maxProgress = 1;
        } else {
            downloadItem.maxProgress = allAttachmentLength / 1000;
        }
        return downloadAttachmentsCount;
    }


    /**
     * This method download from server attachment and set status of synchronization
     */
    private AttachmentObj downloadAttachmentFromServer(DownloadItem downloadItem, int coeffCount, @NonNull SyncAttachmentEntity attachmentEntity, List<String> downloadedAttachments) {

        boolean isFullDownload = downloadItem.isFullDownload;
        String parentNoteGlobalId = downloadItem.noteGlobalId;

        AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();


        AttachmentObj attachmentObj = attachmentObjDao.get(attachmentEntity.global_id);

        boolean isSameFileUUID = false;

        if (attachmentObj != null) {
            isSameFileUUID = attachmentEntity.file_uuid.equals(attachmentObj.realmGet$fileUUID());
            // A downloaded copy with the same file UUID and a sync date newer than the server's
            // update date is skipped entirely and yields null, so it is left out of the returned
            // list.
            if (attachmentObj.realmGet$syncDate() > attachmentEntity.date_updated && isSameFileUUID && attachmentObj.isDownloaded()) {
                return null;
            }
        }

        String extonsionNAme = "";
        if (attachmentEntity.display_name != null) {
            // The extension is the text after the last dot: "report.final.pdf" gives "pdf", and a
            // name with no dot yields the whole name. Without a name, Android's MIME map is used,
            // and an unknown MIME type gives null, which becomes "null" in the file name.
            String[] s = attachmentEntity.display_name.split("[\\.]");
            extonsionNAme = s[s.length - 1];
        } else {
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            extonsionNAme = myMime.getExtensionFromMimeType(attachmentEntity.mime);
        }
        String localFileName = parentNoteGlobalId + "_" + attachmentEntity.global_id + "." + extonsionNAme;
        // The name is built from server ids and the display name, so it is rejected if it holds a
        // path separator or NUL; this keeps the file inside the attachment folder.
        if (!isPlainFileName(localFileName)) {
            throw new DownloadAttachmentException();
        }
        String localDestination = AccountCompat.getUserAttachementPhotoFolderPath() + localFileName;
        // A missing record is created first, so the server fields below always have an object to
        // go into.
        if (attachmentObj == null) {
            attachmentObj = attachmentObjDao.create(attachmentEntity.global_id, parentNoteGlobalId);
        }
        attachmentObj.realmSet$extension(extonsionNAme);
        attachmentObj.realmSet$displayName(attachmentEntity.display_name);
        attachmentObj.realmSet$oldDisplayName(null);
        attachmentObj.realmSet$inList(attachmentEntity.in_list);

        attachmentObj.realmSet$type("file");
        attachmentObj.realmSet$size(attachmentEntity.size);
        attachmentObj.realmSet$location(attachmentEntity.location);
        attachmentObj.realmSet$typeExtra(attachmentEntity.type_extra);
        attachmentObj.realmSet$isAttachedToNote(true);
        attachmentObj.realmSet$fileUUID(attachmentEntity.file_uuid);
        attachmentObj.realmSet$dateAdded(attachmentEntity.date_added);
        attachmentObj.realmSet$syncDate(attachmentEntity.date_updated);
        String newLocalPath = null;
        // A local file with the same file UUID is reused at the computed path without any network
        // call. Otherwise the file is fetched only for full downloads or attachments with in_list
        // 0, and the rest get a null local path.
        if (attachmentObj.isDownloaded() && isSameFileUUID) {
            newLocalPath = localDestination;
        } else {
            if (isFullDownload || attachmentObj.realmGet$inList() == 0) {
                newLocalPath = downloadAttachment(attachmentEntity, downloadItem, coeffCount, localDestination, downloadedAttachments);
            }
        }

        attachmentObj.setLocalPath(newLocalPath);
        return attachmentObj;
    }

    /**
     * Checks both slash kinds as well as the platform separator, so the test does not depend on
     * the platform.
     */
    private static boolean isPlainFileName(String fileName) {
        return fileName.indexOf('/') < 0
                && fileName.indexOf('\\') < 0
                && fileName.indexOf(File.separatorChar) < 0
                && fileName.indexOf('\0') < 0;
    }

    /**
     * Streams the file at the entity's location to destinationPath and returns that path, or null
     * when cancelled. Success and a 404 both add the id to downloadedAttachments and clear its
     * cancel mark. Any other status or any exception ends in a DownloadAttachmentException.
     */
    private String downloadAttachment(SyncAttachmentEntity attachmentEntity, DownloadItem downloadItem, int coeffCount, String destinationPath, List<String> downloadedAttachments) {
        try {
            // Whitespace in the location is percent-encoded as %20 so that the URL parses and the
            // request path is accepted.
            URL url = new URL(attachmentEntity.location.replaceAll("\\s", "%20"));

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // The current account session id goes in a header on each request. Connecting may take
            // 5 seconds and each read 10 seconds before a timeout exception ends the download.
            connection.setRequestProperty("EverHelper-Session-ID", NimbusSDK.getAccountManager().getAccountSession().getSessionId());
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                int fileLength = connection.getContentLength();
                InputStream input = connection.getInputStream();
                OutputStream output = new FileOutputStream(destinationPath);

                byte data[] = new byte[4096];

                long total = 0;
                long countReached = 0;
                // Progress events fire about every sixth of the file, counted in thousands of
                // bytes: a 600000-byte file gives step 100. Below 6000 bytes the step is 0, and
                // every chunk posts an event.
                long step = connection.getContentLength() / 6 / 1000;
                // Scales the size to the same thousands-of-bytes units for the progress event.
                // This changes the entity object in the caller's list, after the record's size was
                // already set from it.
                attachmentEntity.size = attachmentEntity.size / 1000;
                int count;
                while ((count = input.read(data)) != -1) {

                    // Cancellation is checked before each chunk is written. The partly written
                    // file stays, the mark is cleared and null is returned, so this attachment is
                    // not counted and its item fails.
                    if (isDownloadCanceled(attachmentEntity.global_id)){
                        input.close();
                        output.close();
                        destinationPath = null;
                        removeFromCancelDownloadsList(attachmentEntity.global_id);
                        Bus.post(new DownloadAttachCancelEvent(attachmentEntity.global_id));
                        connection.disconnect();
                        return destinationPath;
                    }

                    // Integer division drops remainders: a full 4096-byte read adds 4, and a read
                    // under 1000 bytes adds 0. currentProgress sums across all attachments of the
                    // item.
                    total += count / 1000;
                    downloadItem.currentProgress += count / 1000;
                    // An unknown content length (-1) means no progress events are posted.
                    if (fileLength > 0 && (total - countReached >= step)) {
                        countReached = total;
                        Logger.d("downloadAtta chment", "progress.::" + downloadItem.currentProgress);
                        Bus.post(new DownloadAttachProgressEvent(attachmentEntity.global_id,
                                downloadItem.noteGlobalId, total, attachmentEntity.size,
                                downloadItem.currentProgress, downloadItem.maxProgress));
                    }
                    output.write(data, 0, count);
                }

                output.close();
                input.close();
            } else {
                Logger.d("downloadAttachment", "connection.code::" + connection.getResponseCode());
                // The exception thrown here is caught below and replaced by a new
                // DownloadAttachmentException.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND) {
                    throw new DownloadAttachmentException();
                }
                // A file missing on the server still counts as handled
                removeFromCancelDownloadsList(attachmentEntity.global_id);
                downloadedAttachments.add(attachmentEntity.global_id);
                connection.disconnect();
                return destinationPath;
            }
            connection.disconnect();
            removeFromCancelDownloadsList(attachmentEntity.global_id);
            downloadedAttachments.add(attachmentEntity.global_id);
            return destinationPath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only through the catch, so callers see a new exception, never the original one.
        throw new DownloadAttachmentException();
    }

    /**
     * One queued request and its progress counters, which the worker threads update while its
     * attachments download.
     */
    private static class DownloadItem{
        boolean isFullDownload;
        String noteGlobalId;
        List<SyncAttachmentEntity> attachments;
        /**
         * Total size, in thousands of bytes, of the attachments to fetch; set by
         * getAttachmentForDownloadCountWithFillMaxLength before any download starts.
         */
        long maxProgress;
        long currentProgress;
        Callback callback;


        public DownloadItem(boolean isFullDownload, String noteGlobalId, List<SyncAttachmentEntity> attachments, Callback callback) {
            this.isFullDownload = isFullDownload;
            this.noteGlobalId = noteGlobalId;
            this.attachments = attachments;
            this.callback = callback;
        }

        /**
         * doDownload calls onCall with the resulting records or onError on failure, and the
         * caller's emitter turns either into the blockingSingle result.
         */
        interface Callback{
            void onCall(List<AttachmentObj> attachmentObjs);

            void onError(Exception error);
        }
    }


    /**
     * A LinkedList guarded by its own lock, with a listener called after every add and remove. The
     * listener runs outside that lock, so doDownload takes its own lock without holding the
     * list's.
     */
    private static class HubList<T>{
        private LinkedList<T> list;
        private OnChangeListener changeListener;

        public HubList() {
            list = new LinkedList<>();
        }

        public void add(T t){
            synchronized (list) {
                list.add(t);
            }
            if (changeListener != null){
                changeListener.onChange();
            }
        }

        public void remove(T t){
            synchronized (list) {
                list.remove(t);
            }
            if (changeListener != null){
                changeListener.onChange();
            }
        }

        public int size(){
            synchronized (list) {
                return list.size();
            }
        }

        /**
         * Callers check size first, because get on an empty LinkedList throws
         * IndexOutOfBoundsException.
         */
        public T get(int pos){
            synchronized (list) {
                return list.get(pos);
            }
        }

        public void setOnChangeListener(OnChangeListener changeListener) {
            this.changeListener = changeListener;
        }

        interface OnChangeListener{
            void onChange();
        }
    }
}
