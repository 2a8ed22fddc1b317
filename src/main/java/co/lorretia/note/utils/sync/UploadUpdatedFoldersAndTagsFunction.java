/*
 * Adapts one stream step that uploads changed folders and tags. The constructor keeps the request
 * body, two strings and the folder and tag DAOs. apply forwards them, with the emitted Boolean, to
 * NimbusSyncProvider.onUploadUpdatedFoldersAndTags and returns its result downstream.
 */
package co.lorretia.note.utils.sync;

import co.lorretia.note.db.dao.FolderObjDao;
import co.lorretia.note.db.dao.TagObjDao;

import com.norneno.nimbussdk.net.request.NotesUpdateRequest;

import io.reactivex.functions.Function;

public final class UploadUpdatedFoldersAndTagsFunction implements Function {
    private final NotesUpdateRequest.RequestBody requestBody;
    private final String firstText;
    private final String secondText;
    private final FolderObjDao folderObjDao;
    private final TagObjDao tagObjDao;

    public UploadUpdatedFoldersAndTagsFunction(NotesUpdateRequest.RequestBody requestBody, String firstText, String secondText, FolderObjDao folderObjDao,
                                               TagObjDao tagObjDao) {
        this.requestBody = requestBody;
        this.firstText = firstText;
        this.secondText = secondText;
        this.folderObjDao = folderObjDao;
        this.tagObjDao = tagObjDao;
    }

    @Override
    public Object apply(Object obj) throws Exception {
        // Upstream must emit Boolean values; any other type ends the stream with a
        // ClassCastException.
        return NimbusSyncProvider.onUploadUpdatedFoldersAndTags(this.requestBody, this.firstText, this.secondText, this.folderObjDao, this.tagObjDao, (Boolean) obj);
    }
}
