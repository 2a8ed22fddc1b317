/*
 * Downloads a URL to a local file, or reuses a copy already in cache storage, and reports the work
 * as an RxJava stream of Progress events. downloadedOrGetFileWithProgress does a blocking OkHttp
 * fetch inside Observable.create, writes chunks to the target file and emits throttled progress,
 * ending with a Progress that carries the file. downloadOrGetFile reduces that stream to the file
 * alone. Failed or abandoned downloads delete the partial file through FileUtils, and
 * checkAvailableSpace is a free-space guard separate from the download path.
 */
package co.lorretia.nimbusnote.utils.rx_picker

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.webkit.URLUtil
import co.lorretia.core.utils.FileUtils
import com.norneno.nimbussdk.net.NimbusSDK
import io.reactivex.Observable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request


object RxDownloadFile {
    /**
     * Minimum gap in milliseconds between progress events, so a fast stream does not emit one
     * event per 4 KB chunk.
     */
    private val TIME_BETWEEN_UPDATE = 100L //ms

    /**
     * Keeps only the last Progress, the one carrying the file; earlier events have a null file.
     * Without useCache an earlier download under the same name is dropped first, so the file is
     * fetched again.
     */
    fun downloadOrGetFile(c: Context, url: String, localPath: String?, localName: String?, useToken: Boolean,
                          useCache: Boolean): Observable<File> {
        // When localName is null nothing is removed, so a cached copy under the name guessed from
        // the URL is still reused.
        if (!useCache && localName != null) removeFile(getDownloadStorageFile(localName), c)
        // If the source fails, the error passes through and no file is emitted.
        return downloadedOrGetFileWithProgress(c, url, localPath, localName, useToken)
            .lastElement()
            .toObservable()
            .flatMap { Observable.just(it!!.file!!) }
    }

    /**
     * The network call blocks whichever thread subscribes; a cache hit emits a single event with
     * isCachedFile set to true.
     */
    fun downloadedOrGetFileWithProgress(
        c: Context,
        url: String,
        localPath: String?,
        localName: String?,
        useToken: Boolean
    ): Observable<Progress> {
        return Observable.create<Progress> { e ->
            val fileName: String = if (localName == null || TextUtils.isEmpty(localName)) {
                // Without a usable localName the name comes from the URL, and this name also keys
                // the cache lookup below.
                URLUtil.guessFileName(url, null, null)
            } else {
                localName
            }

            var file: File
            // A custom location is used only when both localPath and localName are given;
            // otherwise the target is the cache file itself.
            if (localPath.isNullOrEmpty() || localName.isNullOrEmpty())
                file = getDownloadStorageFile(fileName)
            else
                file = File("$localPath/$localName")

            // The cache test below requires a non-zero length, so this empty placeholder is not
            // mistaken for a finished download.
            if (!file.exists()) {
                file.createNewFile()
            }

            //check if file was downloaded before
            if (getDownloadStorageFile(fileName).exists() && getDownloadStorageFile(fileName).length() != 0L) {
                //file loaded
                val srcFile = getDownloadStorageFile(fileName)
                // the target may be the cached file itself or an empty placeholder created above
                if (srcFile != file)
                    // Overwrites the separate target with the cached bytes.
                    srcFile.copyTo(file, true)

                // Progress, total and difference all equal the file length, so computedProgress is
                // 100 for a non-empty file.
                val progress = Progress(
                    url,
                    file,
                    file.length(),
                    file.length(),
                    file.length(),
                    true
                )
                Log.d("File", "File from cache - " + progress.file!!.absolutePath)

                if (!e.isDisposed)
                    e.onNext(progress)
                e.onComplete()

            } else {
                //download file
                // 60 secs
                val okHttpClient = OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build()
                val builder = Request.Builder().url(url)
                // The session header is added only when useToken is set, and it reads the account
                // session at subscribe time.
                if (useToken) builder.addHeader(
                    "EverHelper-Session-ID",
                    NimbusSDK.getAccountManager().accountSession.sessionId
                )
                // execute() runs synchronously and blocks until the response headers arrive.
                val res = okHttpClient.newCall(builder.build()).execute()
                // For a status outside 200–299, the body is closed, the empty target is deleted
                // and the stream fails, e.g. with "HTTP 404".
                if (!res.isSuccessful) {
                    res.body()?.close()
                    removeFile(file, c)
                    e.onError(IOException("HTTP " + res.code()))
                    return@create
                }

                var os: OutputStream? = null
                var `is`: InputStream? = null

                var time = System.currentTimeMillis()

                //START LOADING
                try {
                    os = FileOutputStream(file)
                    `is` = res.body()!!.byteStream()
                    if (!e.isDisposed)
                        // The first event reports 0 bytes against contentLength, which OkHttp
                        // gives as -1 when the length is unknown.
                        e.onNext(Progress(url, null, 0, res.body()!!.contentLength(), 0, false))
                    // Reads in 4 KB chunks; read returns -1 at end of stream.
                    val data = ByteArray(1024 * 4)
                    var count: Int
                    var progress = 0
                    //RECEIVE DATA
                    while (true) {
                        count = `is`!!.read(data)
                        if (count == -1)
                            break

                        if (!e.isDisposed) {
                            os.write(data, 0, count)
                            progress += count
                            // Example: with time at 1000 ms, a chunk written at 1050 emits
                            // nothing, while one at 1101 emits and resets time to 1101. Its
                            // difference is only that chunk's size.
                            if (TIME_BETWEEN_UPDATE + time < System.currentTimeMillis()) {
                                time = System.currentTimeMillis()
                                val p = Progress(
                                    url,
                                    null,
                                    progress.toLong(),
                                    res.body()!!.contentLength(),
                                    count.toLong(),
                                    false
                                )
                                e.onNext(p)
                                Log.d(
                                    "File",
                                    "Downloaded (" + p.computedProgress + ") - " + url
                                )
                            }
                        } else {
                            // If the subscriber disposed mid-download, the partial file is closed
                            // and deleted and no further events follow.
                            os.close()
                            removeFile(file, c)
                            return@create
                        }
                    }
                    //FINISH THIS ACTION
                    val result = Progress(
                        url,
                        file,
                        res.body()!!.contentLength(),
                        res.body()!!.contentLength(),
                        res.body()!!.contentLength(),
                        false
                    )
                    // The final event uses contentLength for progress, total and difference rather
                    // than the counted bytes. It is the event carrying the file that
                    // downloadOrGetFile keeps.
                    Log.d("File", "Downloaded (100) - " + url)
                    if (!e.isDisposed)
                        e.onNext(result)
                    os.flush()
                } catch (io: Exception) {
                    // Any failure while streaming deletes the partial file and passes the error to
                    // the subscriber.
                    removeFile(file, c)
                    e.onError(io)
                } finally {
                    `is`?.close()
                    os?.close()
                }
                Log.d("File", "File saved - " + file.absolutePath)
                res.body()!!.close()
                e.onComplete()
            }
        }
    }

    /**
     * Throws NoAvailableSpaceOnDevice when the storage that holds path (or its nearest existing
     * parent) has less than MIN_FREE_SPACE bytes free.
     */
    @Throws(NoAvailableSpaceOnDevice::class)
    fun checkAvailableSpace(path: String) {
        // Walks up to the first existing ancestor because usableSpace needs an existing file; if
        // none exists, the check is skipped.
        var dir: File? = File(path)
        while (dir != null && !dir.exists()) {
            dir = dir.parentFile
        }
        val available = dir?.usableSpace ?: return
        if (available < MIN_FREE_SPACE) {
            throw NoAvailableSpaceOnDevice(available)
        }
    }

    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes.
     */
    private const val MIN_FREE_SPACE = 50L * 1024 * 1024

    /**
     * The device storage is (nearly) full; availableBytes is what is left.
     */
    class NoAvailableSpaceOnDevice(val availableBytes: Long) : RuntimeException("No available space on device")

    /**
     * Used both as the default download target and as the place to look for an earlier download.
     */
    fun getDownloadStorageFile(fileName: String) =
        FileUtils.getCacheStorageFile(fileName, false)

    internal fun removeFile(file: File, c: Context) {
        FileUtils.removeFile(file, c)
    }

    /**
     * progress is the bytes so far, totalFileSize is the content length and difference is the size
     * of the last chunk read. file is non-null only on the final or cached event.
     */
    class Progress(
        val fileUrl: String,
        val file: File?,
        var progress: Long,
        val totalFileSize: Long,
        val difference: Long,
        val isCachedFile: Boolean
    ) {
        val id: Int? = null

        /**
         * Example: 2,048 of 8,192 bytes gives 2048 * 100 / 8192 = 25; integer division truncates.
         */
        val computedProgress: Int
            get() = (progress * 100 / totalFileSize).toInt()
    }
}
