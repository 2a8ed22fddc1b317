/*
 * Encrypts and decrypts notes and their attachments with stored key pairs through CryptEngine.
 * Encrypting a note turns its text into a new encrypted text attachment. Later operations read the
 * key UUID back from that attachment's file, find the key row, unlock its private key with a
 * password kept by the companion, and cache the pair in a shared map keyed by the text attachment
 * id. Most instance methods load the instance field cryptKey from that map before use. So
 * decryptNoteForOpen or decryptNote must have run for a note before editor saves and
 * single-attachment encrypt or decrypt can find a key. Companion functions store each key's
 * password with an ask policy and decide from it whether a note's key is still open.
 */
package co.lorretia.nimbusnote.crypt

import android.util.Base64

import co.lorretia.core.common.AccountCompat
import co.lorretia.core.utils.generator.IdGenerator
import co.lorretia.nimbusnote.crypt.exception.CreateCryptKeyException
import co.lorretia.nimbusnote.crypt.exception.CryptKeyNotFoundException
import co.lorretia.nimbusnote.db.dao.KeyObjDao
import co.lorretia.nimbusnote.db.table.KeyObj
import co.lorretia.note.db.dao.AttachmentObjDao
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.db.dao.NoteObjDao
import co.lorretia.note.db.tables.AttachmentObj
import co.lorretia.note.db.tables.NoteObj
import co.lorretia.note.utils.AppConf
import co.lorretia.note.utils.DateTime

import com.crashlytics.android.Crashlytics
import com.norneno.nimbussdk.net.NimbusSDK
import com.vengaard.libcrypt.CryptEngine
import com.vengaard.libcrypt.DataResult
import com.vengaard.libcrypt.StringResult

import java.io.File
import java.util.UUID

/**
 * Instance state is only cryptKey; the caches live in the companion, so every instance shares
 * them.
 */
class NoteCryptManager {
    /**
     * Key size passed to CryptEngine.generateKeys when createCryptKey makes a new key pair.
     */
    private val rsaKeySize = 3072

    /**
     * Upper bound on AttachmentObj.size for encryption; encryptAttachment and encryptAttachments
     * skip anything larger, while a size exactly equal to it still qualifies.
     */
    private val ATTACH_CRYPT_MAX_SIZE = 100000000

    /**
     * Yields an empty list, not null, when there is no current workspace or the DAO returns null.
     */
    fun getAllKeys():List<KeyObj>{
        return getKeyDao()?.getAllUserKeys()?: emptyList()
    }

    /**
     * Re-encrypts edited note text in place by writing new ciphertext over the existing text
     * attachment file, then resets that attachment's sync fields. It needs the key pair already
     * cached in cryptMap under the note's text attachment id, which decryptNoteForOpen or
     * decryptNote put there. Without it the method returns before touching anything.
     */
    fun updateEncryptNoteFromEditor(noteGlobalId: String, noteContent: String) {
        val noteDao = getNoteDao(noteGlobalId) ?: return
        val attachmentDao = getAttachmentsDao(noteGlobalId) ?: return

        val noteObj = noteDao.get(noteGlobalId) ?: return

        cryptKey = cryptMap[noteObj.textAttachmentGlobalId]
        if (cryptKey == null) {
            return
        }

        // The UUID is read from the current encrypted file and checked against the key table, so
        // the new ciphertext is tagged with the same key as the old one.
        val keyUUID: String? = getKeyUuidForCryptNote(noteObj.globalId)

        val attachmentObj = attachmentDao.get(noteObj.textAttachmentGlobalId) ?: return
        if (keyUUID != null) {
            val data: DataResult = CryptEngine.encryptData(noteContent.toByteArray(), cryptKey!!.publicKey, cryptKey!!.privateKey, keyUUID)
            // Result 0 means success; on any other result the old file stays as it was.
            if (data.result == 0){
                val file = File(attachmentObj.encryptedLocalPath)
                file.writeBytes(data.data)
            }
        }

        // These resets and the DAO update run even when keyUUID was null or encryption failed.
        attachmentObj.location = null
        attachmentObj.tempName = null
        attachmentObj.type = "file"
        attachmentObj.syncDate = DateTime.getCurrentTimeInSeconds()
        attachmentObj.isAttachedToNote = false
        attachmentDao.updateAttachmentFromEncryptAttachmentFromCryptManagerI(attachmentObj)

    }

    /**
     * Reads the note's text attachment file, asks CryptEngine for the key UUID in those bytes and
     * returns it only if a key row with that UUID exists. Returns null when the note, attachment,
     * a DAO or the key row is missing.
     */
    fun getKeyUuidForCryptNote(noteGlobalId: String):String?{
        var uuid: String? = null

        val noteDao = getNoteDao(noteGlobalId)
        val attachmentDao = getAttachmentsDao(noteGlobalId)
        val keyDao = getKeyDao()

        val noteObj = noteDao?.get(noteGlobalId)

        val attachmentObj = attachmentDao?.get(noteObj?.textAttachmentGlobalId)
        if (attachmentObj != null) {
            val bytes: ByteArray = File(attachmentObj.encryptedLocalPath).readBytes()
            val keyUUID: StringResult = CryptEngine.getKeyUUID(bytes)

            val keyObj = keyDao?.getKeyObjByUUID(keyUUID.string)
            uuid = keyObj?.uuid
        }

        return uuid
    }

    /**
     * Same lookup as getKeyUuidForCryptNote, but hands back the key's uuid, name and password hint
     * for a prompt. Every miss ends in CryptKeyNotFoundException, so the nullable return is never
     * null here.
     */
    @Throws(CryptKeyNotFoundException::class)
    fun getKeyUuidAndTitleAndPassHintForCryptNote(noteGlobalId: String):Triple<String, String, String>? {
        val noteDao = getNoteDao(noteGlobalId)
        val attachmentDao = getAttachmentsDao(noteGlobalId)
        val keyDao = getKeyDao()

        val noteObj = noteDao?.get(noteGlobalId)
        if (noteObj != null) {
            val attachmentObj: AttachmentObj? = attachmentDao?.get(noteObj.textAttachmentGlobalId)
            if (attachmentObj != null) {
                val bytes: ByteArray = File(attachmentObj.encryptedLocalPath).readBytes()
                val keyUUID: StringResult = CryptEngine.getKeyUUID(bytes)
                val keyObj = keyDao?.getKeyObjByUUID(keyUUID.string)
                if (keyObj != null) {
                    return Triple(keyObj.uuid, keyObj.name, keyObj.passwordHint)
                }
            }
        }
        throw CryptKeyNotFoundException()
    }

    /**
     * Checks a password by trying to unlock the stored private key, which is Base64 text and is
     * decoded first; the callback gets true only for a non-null result with code 0.
     */
    fun checkEnterForEncryptPassword(password: String?, keyObj: KeyObj, callback: (data: Boolean) -> Unit) {
        val utf8 = Base64.decode(keyObj.privateKey, Base64.DEFAULT)
        val result = CryptEngine.decryptKey(utf8, password)
        if (result != null && result.result == 0) {
            callback(true)
        } else {
            callback(false)
        }
    }

    /**
     * Looks the key up by UUID and reports (uuid, true) when the password unlocks its private key.
     * Otherwise it reports (null, false), which also covers a missing key row.
     */
    fun checkPassword(keyUUID: String, password: String?, callback: (keyUUID: String?, show: Boolean) -> Unit) {
        val keyDao = getKeyDao()
        val keyObjFromDb = keyDao?.getKeyObjByUUID(keyUUID)
        if (keyObjFromDb != null) {
            val utf8 = Base64.decode(keyObjFromDb.privateKey, Base64.DEFAULT)
            val result = CryptEngine.decryptKey(utf8, password)
            if (result.result == 0) {
                callback(keyObjFromDb.uuid, true)
                return
            }
        }

        callback(null, false)
    }

    /**
     * Generates a key pair, encrypts the private key with the password, stores both keys
     * Base64-encoded in a new key row and returns that row. Throws CreateCryptKeyException if
     * generation or key encryption fails. With no current workspace the DAO is null and the method
     * returns null instead.
     */
    @Throws(CreateCryptKeyException::class)
    fun createCryptKey(name: String, password: String, passwordHint: String?):KeyObj? {
        val keyDao = getKeyDao()
        // This random UUID is what encryptData receives for each ciphertext and what getKeyUUID
        // later reads back to find this row.
        val uuid: String = UUID.randomUUID().toString()

        val key = CryptEngine.generateKeys(rsaKeySize)

        if (key.result == 0) {
            val privateKey = CryptEngine.encryptKey(key.privateKeyAsUTF8Bytes, password)

            if (privateKey.result == 0) {
                // The public key is stored as Base64 of its string bytes and the encrypted private
                // key as Base64 of raw bytes; every reader reverses this with Base64.decode.
                val encodePublicKey = String(Base64.encode(key.publicKey.toByteArray(), Base64.DEFAULT))
                val encodePrivateKey = String(Base64.encode(privateKey.data, Base64.DEFAULT))

                val keyObj = keyDao?.createTemp(uuid, name, passwordHint, encodePublicKey, encodePrivateKey, DateTime.getCurrentTimeInSeconds(), false)
                keyDao?.updateKeyFromCreateCryptKeyI(keyObj)
                return keyObj
            }
        }

        throw CreateCryptKeyException()
    }

    /**
     * Converts a plain note into an encrypted one. Eligible attachments are encrypted to
     * _encrypted files, and the note text becomes a new encrypted text attachment. The note row,
     * stripped of plain text, is saved with all attachments in one DAO call. The password unlocks
     * the private key for this call only and is not stored.
     */
    fun encryptNote(noteGlobalId: String, keyObj: KeyObj, password: String) {
        val noteDao = getNoteDao(noteGlobalId) ?: return
        val attachmentDao = getAttachmentsDao(noteGlobalId)

        val noteObj = noteDao.get(noteGlobalId) ?: return

        val publicKey = String(Base64.decode(keyObj.publicKey, Base64.DEFAULT))
        val privateKeyBytes: ByteArray = Base64.decode(keyObj.privateKey, Base64.DEFAULT)
        val privateKeyResult: DataResult = CryptEngine.decryptKey(privateKeyBytes, password)
        val privateKey = privateKeyResult.dataAsUTF8String
        val keyUUID = keyObj.uuid

        val attachments: MutableList<AttachmentObj> = encryptAttachments(noteGlobalId, publicKey, privateKey, keyUUID) as ArrayList<AttachmentObj>

        var textData = noteObj.text

        // Empty text is replaced by one space so encryptData never gets an empty array; for
        // example, a note with text "" is stored as the ciphertext of " ".
        if (textData.isEmpty()) {
            textData = " "
        }

        val data: DataResult = CryptEngine.encryptData(textData.toByteArray(), publicKey, privateKey, keyObj.uuid)
        // If text encryption fails, the note row is not saved and stays a plain note.
        if (data.result == 0) {
            try {
                noteObj.text = null
            } catch (e: Exception) {
                e.printStackTrace()
            }

            noteObj.shortText = null
            noteObj.isEncrypted = 1
            // A fresh id is generated for the text attachment; it becomes the key under which
            // cryptMap and noteTextCache later hold this note's key pair and text.
            noteObj.textAttachmentGlobalId = IdGenerator.get(IdGenerator.ID.ATTACHMENT)
            noteObj.needSync = true
            noteObj.isDownloaded = true
            noteObj.isTemp = false
            noteObj.firstImage = null
            val attach: AttachmentObj? = attachmentDao?.create(noteObj.textAttachmentGlobalId, noteObj.globalId)
            if (attach != null) {
                // The ciphertext goes into the user's photo folder named parentId_globalId; for
                // example, note N1 with attachment A9 gives the folder path followed by N1_A9.
                val fileDstLocalPath = AccountCompat.getUserAttachementPhotoFolderPath() + attach.parentId + "_" + attach.globalId
                val file = File(fileDstLocalPath)
                file.writeBytes(data.data)
                attach.encryptedLocalPath = fileDstLocalPath
                attach.inList = 0
                attach.isEncrypted = 1
                attach.`realmSet$isDownloaded`(true)
                attach.tempName = null
                attach.type = "file"
                attach.isAttachedToNote = false
                // Adding the text attachment lets one DAO call save the note with every
                // attachment; if create returned null, nothing is saved.
                attachments.add(attach)
                noteDao.updateNoteFromEncryptNoteFromCryptManagerI(noteObj, attachments)
            }
        }
    }

    /**
     * Encrypts one attachment of an already encrypted note with the key pair cached for that note.
     * It skips attachments that are already encrypted, already have an encrypted path, are not
     * downloaded, or exceed the size limit.
     */
    fun encryptAttachment(attachmentObj: AttachmentObj?) {
        if (attachmentObj == null) {
            return
        }

        val parentId = attachmentObj.parentId ?: return

        val noteDao = getNoteDao(parentId)
        val attachmentDao = getAttachmentsDao(parentId)

        if (attachmentObj.isEncrypted != 0 || attachmentObj.encryptedLocalPath != null || !attachmentObj.isDownloaded || attachmentObj.size > ATTACH_CRYPT_MAX_SIZE) {     //if encrypt - return
            return
        }

        // These fields change before encryption is attempted, but they are persisted only if an
        // encrypted path is set below.
        attachmentObj.syncDate = DateTime.getCurrentTimeInSeconds()
        attachmentObj.isEncrypted = 1
        attachmentObj.location = null
        attachmentObj.tempName = null
        attachmentObj.isAttachedToNote = false
        val attachInputLocPath = attachmentObj.localPath
        // For example, /a/b.jpg is encrypted to /a/b.jpg_encrypted; the decrypt paths remove
        // _encrypted to get the plain path back.
        val attachEncryptedLocPath = "${attachInputLocPath}_encrypted"
        val f = File(attachEncryptedLocPath)
        // When an _encrypted file already exists, nothing is written. Since encryptedLocalPath was
        // null on entry, the row is not saved either.
        if (!f.exists()) {
            val noteObj = noteDao?.get(attachmentObj.parentId)
            if (noteObj != null) {
                cryptKey = cryptMap[noteObj.textAttachmentGlobalId]
                if (cryptKey != null) {
                    val keyUUID: String? = getKeyUuidForCryptNote(noteObj.globalId)
                    if (keyUUID != null) {
                        val inputFileBytes = File(attachInputLocPath).readBytes()
                        val data = CryptEngine.encryptData(inputFileBytes, cryptKey!!.publicKey, cryptKey!!.privateKey, keyUUID)

                        if (data.result == 0){
                            val file = File(attachEncryptedLocPath)
                            file.writeBytes(data.data)
                            attachmentObj.encryptedLocalPath = attachEncryptedLocPath
                        }
                    }
                }
            }
        }
        // Saving only when a path was set keeps a skipped or failed encryption from persisting
        // isEncrypted = 1.
        if (attachmentObj.encryptedLocalPath != null) {
            attachmentDao?.updateAttachmentFromEncryptAttachmentFromCryptManagerI(attachmentObj)
        }
    }

    /**
     * Returns true once every unencrypted attachment of the note has been handed to
     * encryptAttachment, even if that method skipped some. Returns false when the DAO is missing
     * or the list is null or empty.
     */
    fun encryptNoteNotEncryptedAttachments(noteGlobalId: String):Boolean {
        var isNeed = false
        val attachmentDao = getAttachmentsDao(noteGlobalId) ?: return isNeed

        val noteNotEncryptedAttachments: List<AttachmentObj>? = attachmentDao.getNoteNotEncryptedAttachments(noteGlobalId)
        if (noteNotEncryptedAttachments == null || noteNotEncryptedAttachments.isEmpty()) {
            return isNeed
        }

        for (attachmentObj:AttachmentObj? in noteNotEncryptedAttachments) {
            encryptAttachment(attachmentObj)
        }

        isNeed = true
        return isNeed
    }

    /**
     * Encrypts the note's eligible attachments with the caller's key pair and returns the whole
     * list, changed and unchanged, for encryptNote to persist. Unlike encryptAttachment, it writes
     * the _encrypted file even if one already exists.
     */
    private fun encryptAttachments(noteGlobalId: String, publicKey: String, privateKey: String, keyUUID: String):List<AttachmentObj> {
        val attachmentDao = getAttachmentsDao(noteGlobalId) ?: return emptyList()

        val attachments: List<AttachmentObj> = attachmentDao.getNoteAttachments(noteGlobalId) ?: return emptyList()

        if (attachments.isEmpty()) {
            return attachments
        }

        for (attach:AttachmentObj in attachments) {
            if (attach.isEncrypted == 0 && attach.encryptedLocalPath == null && attach.isDownloaded && attach.size <= ATTACH_CRYPT_MAX_SIZE) {
                attach.syncDate = DateTime.getCurrentTimeInSeconds()
                attach.isEncrypted = 1
                attach.location = null
                attach.tempName = null
                attach.isAttachedToNote = false
                val attachInputLocPath = attach.localPath
                val attachEncryptedLocPath = "${attachInputLocPath}_encrypted"
                val inputFileBytes = File(attachInputLocPath).readBytes()
                attach.encryptedLocalPath = attachEncryptedLocPath
                val data = CryptEngine.encryptData(inputFileBytes, publicKey, privateKey, keyUUID)
                if (data.result == 0){
                    val file = File(attachEncryptedLocPath)
                    file.writeBytes(data.data)
                }
            }
        }

        return attachments
    }

    /**
     * Decrypts a note for display without altering its stored state. The plain text is appended to
     * text, and the note's attachments are added to noteAttachments, with plain files written next
     * to their encrypted ones. If no key pair is cached, the private key is unlocked with the
     * password stored by put. Without a stored password or after a failed unlock, text can only
     * come from noteTextCache and no attachments are added.
     */
    fun decryptNoteForOpen(noteGlobalId: String, text: StringBuilder, noteAttachments: MutableList<AttachmentObj>) {
        val noteDao = getNoteDao(noteGlobalId) ?: return
        val attachmentDao = getAttachmentsDao(noteGlobalId)
        val keyDao = getKeyDao()

        val noteObj = noteDao.get(noteGlobalId) ?: return


        cryptKey = cryptMap[noteObj.textAttachmentGlobalId]
        val attachmentCryptKey: CryptKey? = cryptKey
        if (attachmentCryptKey == null) {
            val attachmentObj: AttachmentObj? = attachmentDao?.get(noteObj.textAttachmentGlobalId)
            if (attachmentObj != null) {
                val bytes: ByteArray = File(attachmentObj.encryptedLocalPath).readBytes()
                val keyUUID: StringResult = CryptEngine.getKeyUUID(bytes)
                val keyObj = keyDao?.getKeyObjByUUID(keyUUID.string)
                if (keyObj != null) {
                    val publicKey = String(Base64.decode(keyObj.publicKey, Base64.DEFAULT))
                    val privateKeyBytes: ByteArray = Base64.decode(keyObj.privateKey, Base64.DEFAULT)
                    var password = get(keyObj.uuid)?.first
                    if (password == null) {
                        password = get(keyObj.uuid)?.first
                        val androidID = NimbusSDK.getAccountManager().userEmail
                        Crashlytics.log("decryptNoteForOpen passphrase::" + (if (password != null) "***" else null) + " account::" + androidID + " note::" + noteGlobalId)
                    }
                    if (password != null) {
                        val pResult: DataResult = CryptEngine.decryptKey(privateKeyBytes, password)

                        if (pResult.result == 0) {
                            val privateKey = pResult.dataAsUTF8String
                            // Caching the pair under the text attachment id lets later calls skip
                            // Base64 decoding and key unlocking for this note.
                            cryptKey = CryptKey(publicKey, privateKey, noteObj.dateUpdated)
                            cryptMap.put(noteObj.textAttachmentGlobalId, cryptKey!!)
                        }
                    }
                }
            }
        }
        // decrypted text is cached in memory only, never on disk
        val noteCacheKey = noteObj.textAttachmentGlobalId + "_" + noteObj.dateUpdated
        // For example, attachment A9 with dateUpdated 1700 gives A9_1700; once dateUpdated
        // changes, the old cached text is no longer found and the file is decrypted again.
        if (!noteTextCache.containsKey(noteCacheKey)) {
            val attachmentObj: AttachmentObj? = attachmentDao?.get(noteObj.textAttachmentGlobalId)
            if (attachmentObj != null) {
                val bytes: ByteArray = File(attachmentObj.encryptedLocalPath).readBytes()

                cryptKey = cryptMap[noteObj.textAttachmentGlobalId]
                if (cryptKey != null) {
                    val result: DataResult = CryptEngine.decryptData(bytes, cryptKey!!.publicKey, cryptKey!!.privateKey)
                    val dataStr = result.dataAsUTF8String
                    // The builder's whole content is cached, so anything the caller put in text
                    // beforehand is cached along with the decrypted text.
                    text.append(dataStr)
                    noteTextCache[noteCacheKey] = text.toString()
                }
            }
        } else {
            text.append(noteTextCache[noteCacheKey])
        }

        // cryptKey holds whatever the last cryptMap lookup found; when it is null, noteAttachments
        // is left unchanged.
        cryptKey?.let{
            val privateKey = it.privateKey
            val publicKey = it.publicKey
            val attachList = decryptAttachmentsForOpen(noteGlobalId, privateKey, publicKey, noteObj.textAttachmentGlobalId)
            noteAttachments.addAll(attachList)
        }
    }

    /**
     * Decrypts a note permanently. It unlocks the key if needed, decrypts the text, writes
     * attachments out as plain files, puts the text back into the note, trashes the encrypted text
     * attachment and saves the note. Any missing object, failed unlock or failed decryption makes
     * it return early with the note still encrypted.
     */
    @Throws(Exception::class)
    fun decryptNote(noteGlobalId: String) {
        val noteDao = getNoteDao(noteGlobalId) ?: return
        val attachmentDao = getAttachmentsDao(noteGlobalId) ?: return
        val keyDao = getKeyDao()

        val noteObj = noteDao.get(noteGlobalId) ?: return

        //getKey and decrypt key
        cryptKey = cryptMap[noteObj.textAttachmentGlobalId]
        val attachmentObj: AttachmentObj = attachmentDao.get(noteObj.textAttachmentGlobalId) ?: return

        if (cryptKey == null) {
            val bytes: ByteArray = File(attachmentObj.encryptedLocalPath).readBytes()
            val keyUUID: StringResult = CryptEngine.getKeyUUID(bytes)

            val keyObj = keyDao?.getKeyObjByUUID(keyUUID.string) ?: return

            // Runs only when the key was not cached. Afterwards checkIfNeedPassRequest returns
            // null for an app-launch key until put adds it again.
            appLaunchNotes.remove(keyObj.uuid)

            val publicKey = String(Base64.decode(keyObj.publicKey, Base64.DEFAULT))
            val privateKeyBytes: ByteArray = Base64.decode(keyObj.privateKey, Base64.DEFAULT)
            val pass = get(keyObj.uuid)?.first
            val privateKeyResult: DataResult = CryptEngine.decryptKey(privateKeyBytes, pass)
            if (privateKeyResult.result != 0) return
            val privateKey = privateKeyResult.dataAsUTF8String
            cryptKey = CryptKey(publicKey, privateKey, noteObj.dateUpdated)
            cryptMap.put(noteObj.textAttachmentGlobalId, cryptKey!!)
        }

        val attachmentGlobalId = noteObj.textAttachmentGlobalId

        //decrypt
        cryptKey = cryptMap[noteObj.textAttachmentGlobalId]
        // Re-reading the map covers both the cached case and the pair just unlocked above.
        cryptKey ?: return
        val encryptedNoteData:ByteArray = File(attachmentObj.encryptedLocalPath).readBytes()
        val noteDecryptedData = cryptKey?.let{ CryptEngine.decryptData(encryptedNoteData, it.publicKey, it.privateKey) }
        if (noteDecryptedData == null || noteDecryptedData.result != 0) return

        //decrypt attachments
        cryptKey?.let {
            val privateKey = it.privateKey
            val publicKey = it.publicKey

            val attachList = decryptAttachments(noteGlobalId, privateKey, publicKey, attachmentGlobalId)

            //update note
            var firstImg: String? = null
            // The loop keeps overwriting, so the last downloaded attachment with inList 0 and a
            // local path becomes firstImage; firstImage is null when none qualifies.
            for (attach:AttachmentObj in attachList) {
                if (attach.inList == 0 && attach.isDownloaded && attach.localPath != null) {
                    firstImg = attach.localPathWithFile
                }
            }
            noteObj.firstImage = firstImg

            noteObj.setText(noteDecryptedData?.dataAsUTF8String)

            noteObj.isEncrypted = 0
            noteObj.needSync = true
            noteObj.isTemp = false
            // Clearing the id detaches the encrypted text attachment; its id was kept in
            // attachmentGlobalId so it can be trashed next.
            noteObj.textAttachmentGlobalId = null
            noteObj.isDownloaded = true

            //move encrypted text attachment to trash
            attachmentDao.moveAttachmentToTrashI(attachmentGlobalId)

            noteDao.updateNoteFromNoteCryptManagerI(noteObj)
        }
    }

    /**
     * Viewing counterpart of decryptAttachments. It writes missing plain files and points
     * localPath at them, but leaves isEncrypted at 1 and skips the text attachment. The list is
     * saved only when at least one attachment had a null localPath before.
     */
    private fun decryptAttachmentsForOpen(noteGlobalId: String, privateKey: String, publicKey: String, excludeAttachGlobalId: String):List<AttachmentObj> {
        val attachmentDao = getAttachmentsDao(noteGlobalId) ?: return emptyList()

        var isNeedUpdateInDb = false
        val attachList:List<AttachmentObj> = attachmentDao.getNoteAttachmentsInEncryptedNote(noteGlobalId) ?: return emptyList()

        for (attach:AttachmentObj in attachList) {
            if (attach.globalId != excludeAttachGlobalId && attach.isEncrypted == 1) {
                if (attach.encryptedLocalPath != null && attach.isDownloaded) {
                    var attachDecPath = attach.encryptedLocalPath
                    // For example, /a/b.jpg_encrypted becomes /a/b.jpg; String.replace removes
                    // every occurrence of _encrypted in the path, not only a trailing one.
                    attachDecPath = attachDecPath.replace("_encrypted", "")
                    val attachmentDecryptedFile = File(attachDecPath)
                    // An existing plain file is reused without decrypting again.
                    if (!attachmentDecryptedFile.exists()) {
                        val bytes: ByteArray = File(attach.encryptedLocalPath).readBytes()

                        val data:DataResult = CryptEngine.decryptData(bytes, publicKey, privateKey)
                        if (data.result == 0) {
                            val file = File(attachDecPath)
                            file.writeBytes(data.data)
                        }
                    }
                    if (attach.localPath == null) {
                        isNeedUpdateInDb = true
                    }
                    attach.localPath = attachDecPath
                }
            }
        }
        if (isNeedUpdateInDb) {
            attachmentDao.updateAttachmentsFromEncryptNoteFromCryptManagerI(attachList)
        }

        return attachList
    }

    /**
     * Writes the plain copy of one encrypted, downloaded attachment if it is missing, using the
     * key pair cached for its note. If localPath was null, it stores the plain path. Without a
     * cached key no file is written, yet localPath can still be set and saved.
     */
    fun decryptAttachmentForOpen(attachmentObj: AttachmentObj?) {
        if (attachmentObj == null) {
            return
        }

        val noteParentId = attachmentObj.parentId ?: return

        if (attachmentObj.isEncrypted == 1 && attachmentObj.encryptedLocalPath != null && attachmentObj.isDownloaded) {
            val noteDao = getNoteDao(noteParentId)
            val attachmentDao = getAttachmentsDao(noteParentId)

            var attachDecPath = attachmentObj.encryptedLocalPath
            attachDecPath = attachDecPath.replace("_encrypted", "")
            val attachmentDecryptedFile = File(attachDecPath)
            if (!attachmentDecryptedFile.exists()) {
                val noteObj = noteDao?.get(attachmentObj.parentId)
                if (noteObj != null) {
                    cryptKey = cryptMap[noteObj.textAttachmentGlobalId]
                    if (cryptKey != null) {
                        val bytes: ByteArray = File(attachmentObj.encryptedLocalPath).readBytes()
                        val data:DataResult = CryptEngine.decryptData(bytes, cryptKey!!.publicKey, cryptKey!!.privateKey)

                        if (data.result == 0) {
                            val file = File(attachDecPath)
                            file.writeBytes(data.data)
                        }
                    }
                }
            }
            if (attachmentObj.localPath == null) {
                attachmentObj.localPath = attachDecPath
                attachmentDao?.updateAttachmentFromDecryptAttachmentForOpenFromCryptManagerI(attachmentObj)
            }
        }
    }

    /**
     * Used by decryptNote. It decrypts every encrypted, downloaded attachment except the text
     * attachment, then marks each one plain with localPath on the plain file and fresh sync
     * fields.
     */
    private fun decryptAttachments(noteGlobalId: String, privateKey: String, publicKey: String, excludeAttachGlobalId: String):List<AttachmentObj> {
        val attachmentDao = getAttachmentsDao(noteGlobalId) ?: return emptyList()

        val attachList: List<AttachmentObj>? = attachmentDao.getNoteAttachments(noteGlobalId)

        if (attachList == null || attachList.isEmpty()) {
            return emptyList()
        }

        for (attach: AttachmentObj in attachList) {
            if (attach.globalId != excludeAttachGlobalId && attach.isEncrypted == 1) {
                if (attach.encryptedLocalPath != null && attach.isDownloaded) {
                    var attachDecPath = attach.encryptedLocalPath
                    attachDecPath = attachDecPath.replace("_encrypted", "")
                    val attachmentDecryptedFile = File(attachDecPath)
                    if (!attachmentDecryptedFile.exists()) {
                        val bytes: ByteArray = File(attach.encryptedLocalPath).readBytes()

                        val data: DataResult = CryptEngine.decryptData(bytes, publicKey, privateKey)
                        if (data.result == 0) {
                            val file = File(attachDecPath)
                            file.writeBytes(data.data)
                        }
                    }
                    //update attach
                    attach.tempName = null
                    attach.location = null
                    attach.syncDate = DateTime.getCurrentTimeInSeconds()
                    attach.localPath = attachDecPath
                    attach.isEncrypted = 0
                    attach.isAttachedToNote = false
                }
            }
        }
        // The whole list is saved, including attachments the loop skipped and left unchanged.
        attachmentDao.updateAttachmentsFromDecryptImagesI(attachList)

        return attachList
    }


    /**
     * Everything here lives for the process and is shared by all instances.
     */
    companion object {
        /**
         * Ask types stored by put and read by checkIfNeedPassRequest and getAskTypeIndex; type 0
         * gets neither a deadline nor a launch-list entry.
         */
        private val TYPE_ASK_ALWAYS = 0
        private var TYPE_ASK_APP_LAUNCH = 1
        private var TYPE_ASK_AFTER_12H = 2
        private var TYPE_ASK_AFTER_24 = 3
        /**
         * 43200 is 12 × 3600 and 86400 is 24 × 3600; put adds one of them to the current time to
         * get the stored deadline.
         */
        private var time12hInSeconds = 43200
        private var time24hInSeconds = 86400
        @JvmStatic
        private val cryptMap:HashMap<String, CryptKey> = HashMap()
        @JvmStatic
        private val noteTextCache: HashMap<String, String> = HashMap()
        @JvmStatic
        private val appLaunchNotes: MutableList<String> = ArrayList()




        /**
         * Finds the note's key through its encrypted text attachment and returns the key UUID
         * while its stored policy is still open. For the app-launch type that means the key is in
         * appLaunchNotes; for the timed types it means now is before the deadline. For example,
         * put at time 1000 with TYPE_ASK_AFTER_12H stores 44200, so the call returns the UUID at
         * 44199 and null at 44200. It returns null for type 0, with no stored policy, or when
         * anything is missing.
         */
        @JvmStatic
        fun checkIfNeedPassRequest(noteGlobalId:String):String? {
            var keyUUID:String? = null

            val noteDao = getNoteDao(noteGlobalId) ?: return keyUUID
            val noteObj = noteDao.get(noteGlobalId) ?: return keyUUID

            val attachmentsDao = getAttachmentsDao(noteGlobalId) ?: return keyUUID
            val attachmentObj = attachmentsDao.get(noteObj.textAttachmentGlobalId) ?: return keyUUID

            val bytes = File(attachmentObj.encryptedLocalPath).readBytes()
            val keyUUIDBytes: StringResult = CryptEngine.getKeyUUID(bytes)

            val keyObjDao = getKeyDao() ?: return keyUUID
            val keyObj = keyObjDao.getKeyObjByUUID(keyUUIDBytes.string) ?: return keyUUID

            val passType = get(keyObj.uuid) ?: return keyUUID

            when (passType.second) {
                TYPE_ASK_APP_LAUNCH -> keyUUID = if (appLaunchNotes.contains(keyObj.uuid)) keyObj.uuid else null
                TYPE_ASK_AFTER_12H -> keyUUID = if (DateTime.getCurrentTimeInSeconds() < passType.third) keyObj.uuid else null
                // Written differently from the 12h branch but with the same effect, because
                // keyUUID starts as null.
                TYPE_ASK_AFTER_24 -> if (DateTime.getCurrentTimeInSeconds() < passType.third) keyUUID = keyObj.uuid
            }

            return keyUUID
        }

        @JvmStatic
        fun getAskTypeIndex(keyUUID: String): Int {
            var passType = get(keyUUID)
            return passType?.second ?: 0
        }

        /**
         * These three forward to NoteCryptQuickAccess and touch none of this class's caches.
         */
        @JvmStatic
        fun quickClean() {
            NoteCryptQuickAccess.clean()
        }

        @JvmStatic
        fun quickGet(noteGlobalId: String): String? {
            return NoteCryptQuickAccess.get(noteGlobalId)
        }

        @JvmStatic
        fun quickSet(noteId: String, keyUUID: String?) {
            NoteCryptQuickAccess.set(noteId, keyUUID)
        }


        fun clearCache() { }



        /**
         * Stores the password with its ask type and deadline through AppConf and ignores a null
         * key UUID. The deadline is now plus 12 or 24 hours for the timed types and 0 for the
         * rest. The app-launch type also adds the key to appLaunchNotes.
         */
        fun put(keyUUID: String?, password: String, typeAsk: Int) {
            if (keyUUID == null) {
                return
            }
            var askTime: Long = 0
            if (typeAsk == TYPE_ASK_APP_LAUNCH) {
                appLaunchNotes.add(keyUUID)
            } else if (typeAsk == TYPE_ASK_AFTER_12H) {
                askTime = DateTime.getCurrentTimeInSeconds() + time12hInSeconds
            } else if (typeAsk == TYPE_ASK_AFTER_24) {
                askTime = DateTime.getCurrentTimeInSeconds() + time24hInSeconds
            }
            AppConf.get().setCryptPasswordTypeAskValue(keyUUID, password, typeAsk, askTime)
        }

        /**
         * Splits the stored value on "=:!" into password, ask type and deadline, and returns null
         * when nothing is stored. A value with fewer than three parts or non-numeric fields throws
         * instead of returning null.
         */
        private fun get(keyUUID: String):Triple<String, Int, Long>? {
            var passType: Triple<String, Int, Long>? = null

            val value = AppConf.get().getCryptPasswordTypeAskValue(keyUUID)

            if (value != null) {
                val values = value.split("=:!")
                val password = values[0]
                val typeAsk = Integer.parseInt(values[1])
                val askTime = java.lang.Long.parseLong(values[2])

                passType = Triple(password, typeAsk, askTime)
            }

            return passType
        }

        /**
         * The note id only gates the lookup: the shared note DAO comes back when the note belongs
         * to some workspace, and null otherwise.
         */
        private fun getNoteDao(noteID: String): NoteObjDao? {
            val workSpace = DaoProvider.getWorkSpaceDao().getWorkSpaceByNoteId(noteID)
            return if (workSpace != null) {
                DaoProvider.getNoteObjDao()
            } else null
        }

        /**
         * Same gate as getNoteDao, returning the shared attachment DAO.
         */
        private fun getAttachmentsDao(noteId: String): AttachmentObjDao? {
            val workSpace = DaoProvider.getWorkSpaceDao().getWorkSpaceByNoteId(noteId)
            return if (workSpace != null) {
                DaoProvider.getAttachmentObjDao()
            } else null
        }

        /**
         * Gated on there being a current workspace rather than on a note, so key lookups fail
         * whenever no workspace is current.
         */
        private fun getKeyDao(): KeyObjDao? {
            val workSpaceDao = DaoProvider.getWorkSpaceDao()
            val workSpace = workSpaceDao.current

            return if (workSpace != null) {
                DaoProvider.getKeyObjDao()
            } else null
        }

        /**
         * Public key and unlocked private key as strings, in the form encryptData and decryptData
         * take them.
         */
        data class CryptKey(val publicKey:String, val privateKey: String, val dateUpdated: Long)

    }

    /**
     * Overwritten from cryptMap by most methods before use; it carries the last looked-up pair
     * between steps of a call and is never cleared.
     */
    private var cryptKey: CryptKey? = null
}
