/*
 * Copies a local file into the user's attachment folder, stores it as a downloaded attachment row
 * under a parent id, and encrypts it when the parent note is in encrypted mode. The overloads only
 * fill in defaults and lead to the last exec. That exec does all the work synchronously at call
 * time, before any subscription. It returns an Observable holding either the destination path or
 * an error.
 */
package co.lorretia.nimbusnote.crypt.rx.plugin

import android.webkit.MimeTypeMap

import co.lorretia.core.application.BaseBHApplication
import co.lorretia.core.common.AccountCompat
import co.lorretia.core.utils.FileProviderCompat
import co.lorretia.core.utils.StringUtils
import co.lorretia.core.utils.generator.IdGenerator
import co.lorretia.nimbusnote.crypt.NoteCryptManager
import co.lorretia.note.app.App
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.utils.DateTime
import co.lorretia.note.utils.OneUtils
import co.lorretia.note.utils.attachment.AttachmentDisplayNameHelper

import io.reactivex.Observable

import java.io.File
import java.io.IOException

object SaveAttachPlugin {

    fun exec(path: String, parentId: String, inList: Boolean, type: String): Observable<String> =
            exec(path, parentId, inList, type, null)

    fun exec(pathSrc: String, parentId: String, isInList: Boolean, typeOfFile: String
             , attachmentId: String?): Observable<String> =
            exec(pathSrc, parentId, isInList, typeOfFile, attachmentId, true)

    fun exec(pathSrc: String, parentId: String, isInList: Boolean, typeOfFile: String
             , attachmentId: String?, needEncrypt: Boolean = true): Observable<String> =
            exec(pathSrc, parentId, isInList, typeOfFile, attachmentId, needEncrypt, null)

    fun exec(pathSrc: String, parentId: String, isInList: Boolean, typeOfFile: String
             , attachmentId: String?, needEncrypt: Boolean = true, fileTempName: String? = null): Observable<String> {
        val fileSrc = File(pathSrc)
        val uri = FileProviderCompat.fromFile(BaseBHApplication.getBaseBHContext(), "com.bvblogic.nimbusnote", fileSrc)

        val metaData: OneUtils.Files.MetaData
        try {
            // A metadata failure becomes an error Observable instead of a thrown exception, and
            // nothing is copied or stored.
            metaData = OneUtils.Files.getFileMetaData(App.getGlobalAppContext(), uri)
        } catch (e: Exception) {
            return Observable.error(RuntimeException("Can't get MetaData from file - $fileSrc"))
        }

        // A null or empty attachmentId gets a new generated id. A given id is reused, so saving
        // again with it targets the same destination file.
        val attachmentGlobalId = if (StringUtils.isEmpty(attachmentId)) IdGenerator.get(IdGenerator.ID.ATTACHMENT) else attachmentId
        val ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
        // The name is parentId_attachmentId.ext. For example, parent n1, id a7 and ext png give
        // the folder path plus n1_a7.png. The ext is taken from the URI string and may be empty.
        val fileDstLocalPath = AccountCompat.getUserAttachementPhotoFolderPath() + parentId + "_" + attachmentGlobalId + "." + ext
        val fileDst = File(fileDstLocalPath)

        try {
            // The copy is skipped when the source already is the destination, which avoids copying
            // a file onto itself.
            if (pathSrc != fileDstLocalPath) OneUtils.Files.copyFile(fileSrc, fileDst)
        } catch (e: IOException) {
            e.printStackTrace()
            return Observable.error(e)
        }

        val attachmentObjDao = DaoProvider.getAttachmentObjDao()
        // The row is marked as already downloaded and not yet attached to the note, with its sync
        // date set to now in seconds.
        val attachmentObj = attachmentObjDao.create(attachmentGlobalId, parentId).apply {
            localPath = fileDstLocalPath
            location = null
            tempName = fileTempName
            extension  = ext
            displayName = getAttachDisplayName(typeOfFile, metaData)
            inList = if (isInList) 1 else 0
            type = typeOfFile
            size = metaData.size
            syncDate = DateTime.getCurrentTimeInSeconds()
            isAttachedToNote = false
            `realmSet$isDownloaded`(true)
        }
        attachmentObjDao.updateAttachmentFromSaveAttachPlugin(attachmentObj)


        val noteObj = DaoProvider.getNoteObjDao().get(parentId)

        // Encryption needs all four conditions. A missing note or a file size above 100000000
        // leaves the attachment unencrypted without any error.
        if (needEncrypt && noteObj != null && noteObj.isInEncrypt && metaData.size <= 100000000) {
            NoteCryptManager().encryptAttachment(attachmentObj)
        }

        // The path is returned whether or not encryption ran.
        return Observable.just(fileDstLocalPath)
    }

    private fun getAttachDisplayName(type: String, metaData: OneUtils.Files.MetaData): String = AttachmentDisplayNameHelper.getName(type, metaData)
}
