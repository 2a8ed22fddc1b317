/*
 * Loads one note's details for the note info screen and saves the edits made there. loadList reads
 * the note on a new thread and turns its title, dates, size, folder path, tags, edit mode and URL
 * into list rows, which it delivers to the view on the main thread. The note id always comes from
 * the attached view, so reads return nothing once the view is detached. A changed added date is
 * written at once and marks the note as changed. updateNote, called on back press, writes the note
 * again with its sync flags and then tells the view it may close.
 */
package co.lorretia.note.fragment.note_info;

import co.lorretia.core.utils.StringUtils;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.adapter.settings.SettingListItem;
import co.lorretia.note.app.App;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.utils.DateTime;
import co.lorretia.note.utils.validation.SizeFormat;

import com.selvotro.cropper.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class NoteInfoPresenterImpl extends NoteinfoPresenter {
    /**
     * Holds the running list load, so that a new load or a detach can cancel it.
     */
    private Disposable loadListDisposable;

    /**
     * Set when the added date is saved. updateNote clears it before its own save, which keeps the
     * close sequence from looping.
     */
    private boolean isNoteChanged;

    @Override
    void loadList() {
        // Cancels a previous load that is still in flight, so only the latest list reaches the
        // view.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }
        loadListDisposable = Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(aBoolean -> {
                    NoteObj noteObj = getNote();
                    List<SettingListItem> list = new ArrayList<>();
                    // If the note is missing or the view has detached, an empty list is delivered.
                    if (noteObj != null) {
                        String noteTitle = noteObj.getTitle();
                        String noteFolder = getFolderObjDao().getUserModel(noteObj.getParentId()).getTitle();
                        DateFormat dateFormat = DateTime.getDateFormatInstance(App.getGlobalAppContext());
                        // Stored dates are in seconds and are converted to milliseconds before
                        // formatting.
                        String noteAdded = dateFormat.format(DateTime.getDateFromSecondsToMillis(noteObj.getDateAdded()));
                        String noteUpdated = dateFormat.format(DateTime.getDateFromSecondsToMillis(noteObj.getDateUpdated()));

                        ArrayList<String> folderArray = getFullParentFolderPath(noteObj.getParentId());
                        float sizeInBytes = getNoteSizeInBytes();

                        StringBuilder tags = new StringBuilder();

                        List<String> tagsArray = noteObj.getTags();
                        // Joins tags with a comma and a space between them and nothing after the
                        // last: [work, home] gives "work, home", and no tags give an empty string.
                        for (int i = 0; i < tagsArray.size(); i++) {
                            tags.append(tagsArray.get(i));
                            if (i != tagsArray.size() - 1) {
                                tags.append(", ");
                            }
                        }
                        String tagsString = tags.toString();

                        list.add(new SettingListItem(0, R.string.text_note_name_note_info_activity, 2).setSubText(noteTitle));
                        // The added-date row gets id 102, which the fragment makes clickable, only
                        // for downloaded notes. Type 7 also requires that the workspace allows
                        // edits; otherwise type 2 is used.
                        list.add(new SettingListItem(noteObj.isDownloaded() ? 102 : 0, R.string.text_date_added_note_info_activity, noteObj.isDownloaded() && WorkSpaceManager.canEdit() == true ? 7 : 2).setSubText(noteAdded));
                        list.add(new SettingListItem(0, R.string.text_date_updated_note_info_activity, 2).setSubText(noteUpdated));
                        // The size is truncated to whole bytes before formatting.
                        list.add(new SettingListItem(0, App.resources().getString(R.string.note_info_size), 2).setSubText(SizeFormat.humanReadableFileByteCount((long) sizeInBytes)));
                        list.add(new SettingListItem(101, R.string.folder, 9).setSubText(noteFolder).setSubTextArray(folderArray));
                        if (tagsString != null && tagsString.length() > 0) {
                            list.add(new SettingListItem(0, R.string.text_tags_note_info_activity, 2).setSubText(tagsString.endsWith(",") ? tagsString.substring(0, tagsString.length() - 1) : tagsString));
                        } else {
                            list.add(new SettingListItem(0, R.string.text_tags_note_info_activity, 2).setSubTextResId(R.string.text_no_tags_note_info_activity));
                        }
                        // The read-only row appears only when editing is allowed. Downloaded notes
                        // whose role is not business_card get type 12 with the inverted edit mode;
                        // all others get type 1 with the edit mode itself.
                        if (WorkSpaceManager.canEdit()) {
                            if (noteObj.isDownloaded() && !noteObj.getRole().equals("business_card")) {
                                list.add(new SettingListItem(104, R.string.note_info_read_only, 12).setState(!noteObj.isEditMode()));
                            } else {
                                list.add(new SettingListItem(104, R.string.note_info_read_only, 1).setState(noteObj.isEditMode()));
                            }
                        }

                        // A URL that is blank after trimming is treated as missing, and its row
                        // gets id 0, so tapping it does nothing.
                        if (StringUtils.isNotEmptyWithTrim(noteObj.getUrl())) {
                            list.add(new SettingListItem(103, R.string.text_url, 2).setSubText(noteObj.getUrl()));
                        } else {
                            list.add(new SettingListItem(0, R.string.text_url, 2).setSubTextResId(R.string.text_no_url));
                        }
                    }
                    return list;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    ifViewAttachedWithLockCheck(view -> {
                        view.onListDataLoaded(list);
                    });
                });

    }

    /**
     * Returns 0 while no view is attached, because the note id comes from the view.
     */
    private float getNoteSizeInBytes() {
        NoteInfoView view = getViewOrNull();
        float sizeInBytes = 0.0f;
        if (view != null){
            sizeInBytes = getNoteObjDao().getNoteSize(view.getCurrentNoteId());
        }
        return sizeInBytes;
    }

    ArrayList<String> getFullParentFolderPath(String folderId) {
        return getFolderObjDao().getFullParentFolderPathArray(folderId);
    }

    @Override
    void updateAddedDate(long date) {
        if (getNoteAddedDateInMillis() != date ){
            getView(view -> {
                // Marked as changed so that the next back press goes through updateNote.
                isNoteChanged = true;
                getNoteObjDao().getUserModel(view.getCurrentNoteId(), noteObj -> {
                    // The note is marked for sync, not temporary and downloaded, with the sync
                    // date set to the current time in seconds. After the upsert completes, the
                    // list reloads to show the new date.
                    noteObj.setDateAdded(date);
                    noteObj.setNeedSync(true);
                    noteObj.setTemp(false);
                    noteObj.setDownloaded(true);
                    noteObj.setSyncDate(DateTime.getCurrentTimeInSeconds());
                    getNoteObjDao().upSert(noteObj, () -> {
                        ifViewAttachedWithLockCheck(noteInfoView -> {
                            loadList();
                        });
                        return null;
                    });
                    return null;
                });
                return null;
            });
        }
    }

    @Override
    void invertNoteEditMode() {
        getView(view -> {
            // The DAO flips the stored mode; the list is not reloaded here.
            getNoteObjDao().invertNoteEditMode(view.getCurrentNoteId(), () -> {
                return null;
            });
            return null;
        });
    }

    @Override
    NoteObj getNote() {
        NoteInfoView view = getViewOrNull();
        if (view != null){
           return getNoteObjDao().getUserModel(view.getCurrentNoteId());
        } else {
            return null;
        }
    }

    @Override
    String getFullParentPathFromParentsArray(ArrayList<String> fullPathFolder) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String currentFolder : fullPathFolder) {
            // Each folder gets a leading slash: [Work, Drafts] gives "/Work/Drafts", and an empty
            // list gives an empty string.
            stringBuilder.append("/" + currentFolder);
        }
        return stringBuilder.toString();
    }

    @Override
    long getNoteAddedDateInMillis() {
        // Converts the stored seconds to milliseconds for the date picker.
        return DateTime.getDateFromSecondsToMillis(getNote().getDateAdded());
    }


    @Override
    String getNoteUrl() {
        return getNote().getUrl();
    }

    @Override
    boolean canEdit() {
        return WorkSpaceManager.canEdit();
    }

    @Override
    boolean isNoteChanged() {
        return isNoteChanged;
    }

    @Override
    void updateNote() {
        if (isNoteChanged()){
            // Cleared before saving so that the back press triggered by onNoteUpdated closes the
            // screen instead of saving again.
            isNoteChanged = false;

            getView(view -> {
                // Writes the same sync flags as updateAddedDate. The view is told only after the
                // upsert completes.
                getNoteObjDao().getUserModel(view.getCurrentNoteId(), noteObj -> {
                    noteObj.setNeedSync(true);
                    noteObj.setTemp(false);
                    noteObj.setDownloaded(true);
                    noteObj.setSyncDate(DateTime.getCurrentTimeInSeconds());
                    getNoteObjDao().upSert(noteObj, ()-> {
                        ifViewAttachedWithLockCheck(noteInfoView -> noteInfoView.onNoteUpdated());
                        return null;
                    });
                    return null;
                });
                return null;
            });
        }
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        // A load still running when the view detaches is cancelled, so it delivers nothing
        // afterwards.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }
    }
}
