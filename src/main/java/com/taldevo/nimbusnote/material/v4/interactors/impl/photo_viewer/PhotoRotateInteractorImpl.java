package com.taldevo.nimbusnote.material.v4.interactors.impl.photo_viewer;

import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.material.v4.interactors.photo_viewer.PhotoInteractor;
import com.taldevo.nimbusnote.material.v4.interactors.photo_viewer.PhotoRotateInteractor;
import co.lorretia.core.utils.generator.IdGenerator;
import co.lorretia.note.utils.OneUtils;
import ablack13.bulletor.android.commands.Command;
import ablack13.bulletor.android.commands.ReplaceImageCommand;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PhotoRotateInteractorImpl implements PhotoRotateInteractor {

    private Command command;
    private String photoOldPath;
    private String photoNewPath;
    private String attchmentGlobalId;
    private Note note;

    @Override
    public void callRotate(String photoPath, Note note, PhotoInteractor.Callback callback) {
        photoOldPath = photoPath;
        this.note = note;
        attchmentGlobalId = IdGenerator.get(IdGenerator.ID.ATTACHMENT);

        // defer postpones copyAndRotate until subscription, so the copy and rotation run on the
        // new thread rather than on the caller's.
        Observable.defer(() -> Observable.just(OneUtils.Images.copyAndRotate(photoPath, note, attchmentGlobalId)))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(data -> {
                    if (data != null) {
                        // The returned array holds an attachment id at index 0 and a file
                        // extension at index 1; this id comes from the result, not from the field.
                        String attachmentGlobalId = data[0];
                        String attachmentFormat = data[1];
                        if (attachmentGlobalId != null) {
                            photoNewPath =
                                    "file://" + Account.getUserAttachementPhotoFolderPath() + note.getGlobalId()
                                            + "_" + attachmentGlobalId + "." + attachmentFormat;
                        }
                        // Created whenever data is non-null, even if index 0 was null and
                        // photoNewPath kept its earlier value.
                        command = new ReplaceImageCommand(photoOldPath, photoNewPath);
                    }
                    // A null data array skips both assignments, and the callback below still
                    // fires.
                    return photoNewPath;
                })
                .doOnNext(s -> callback.onFinish())
                .subscribe();
    }

    @Override
    public Command getCommand() {
        return command;
    }

    @Override
    public String getNewPhotoPath() {
        return photoNewPath;
    }

    @Override
    public String getAttachmentGlobalId() {
        return attchmentGlobalId;
    }

}
