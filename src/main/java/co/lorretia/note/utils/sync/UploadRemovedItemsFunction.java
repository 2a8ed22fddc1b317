/*
 * Adapts one stream step that uploads removed items. The request body, two strings and four DAOs
 * are kept in final fields. Each apply call passes them, with the emitted Boolean, to
 * NimbusSyncProvider.onUploadRemovedItems and returns its result as the next stream value.
 */
package co.lorretia.note.utils.sync;

import co.lorretia.note.db.dao.AttachmentObjDao;
import co.lorretia.note.db.dao.FolderObjDao;
import co.lorretia.note.db.dao.NoteObjDao;
import co.lorretia.note.db.dao.TagObjDao;

import com.norneno.nimbussdk.net.request.NotesUpdateRequest;

import io.reactivex.functions.Function;

public final class UploadRemovedItemsFunction implements Function {
    private final NotesUpdateRequest.RequestBody requestBody;
    private final String firstText;
    private final String secondText;
    private final FolderObjDao folderObjDao;
    private final NoteObjDao noteObjDao;
    private final AttachmentObjDao attachmentObjDao;
    private final TagObjDao tagObjDao;

    public UploadRemovedItemsFunction(NotesUpdateRequest.RequestBody requestBody, String firstText, String secondText, FolderObjDao folderObjDao, NoteObjDao noteObjDao,
                                      AttachmentObjDao attachmentObjDao, TagObjDao tagObjDao) {
        this.requestBody = requestBody;
        this.firstText = firstText;
        this.secondText = secondText;
        this.folderObjDao = folderObjDao;
        this.noteObjDao = noteObjDao;
        this.attachmentObjDao = attachmentObjDao;
        this.tagObjDao = tagObjDao;
    }

    @Override
    public Object apply(Object obj) throws Exception {
        // The same request body object goes into every call, so any change made to it is seen by
        // later calls on this instance. A non-Boolean item fails with a ClassCastException.
        return NimbusSyncProvider.onUploadRemovedItems(this.requestBody, this.firstText, this.secondText, this.folderObjDao, this.noteObjDao, this.attachmentObjDao, this.tagObjDao, (Boolean) obj);
    }
}
