/*
 * Builds the rows for the note information screen off the main thread and applies the two edits
 * the screen allows, the added date and the edit mode. Each operation finds the note through the
 * attached view's current id, so with no view attached getNote returns null and the edits skip
 * their database write. Edits set isNoteChanged, and updateNote clears it, records the update and
 * then tells the view to close. loadListDisposable lets a newer load or detaching the view cancel
 * a load still running.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.note_info;

import android.content.res.Resources;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;
import com.taldevo.nimbusnote.utils.DateTime;
import com.taldevo.nimbusnote.utils.SettingListItem;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class NoteInfoPresenterImpl extends NoteinfoPresenter {
    /**
     * Set by either edit, read by the fragment on back press, and cleared by updateNote.
     */
    private boolean isNoteChanged;
    private Disposable loadListDisposable;

    @Override
    void loadList() {
        // Cancels an earlier load so only the newest result reaches the view.
        if (loadListDisposable != null && !loadListDisposable.isDisposed())
            loadListDisposable.dispose();
        loadListDisposable = Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(aBoolean -> {
                    // A missing note gives an empty list instead of an error.
                    NoteObj noteObj = getNote();
                    List<SettingListItem> data = new ArrayList<>();
                    if (noteObj != null){
                        String noteTitle = noteObj.getTitle();
                        String folderTitle = folderObjDao.get(noteObj.realmGet$parentId()).getTitle();
                        DateFormat formater = DateTime.getDateFormatInstance(App.getGlobalAppContext());
                        // Stored dates are in seconds and are converted to milliseconds before
                        // formatting.
                        String dateAdded = formater.format(DateTime.getDateFromSecondsToMillis(noteObj.realmGet$dateAdded()));
                        String dateUpdated = formater.format(DateTime.getDateFromSecondsToMillis(noteObj.realmGet$dateUpdated()));
                        ArrayList<String> parentFolders = getFullParentFolderPath(noteObj.realmGet$parentId());
                        float sizeInBytes = getNoteSizeInBytes();
                        String tags = noteObj.getTagsAsString();
                        data.add(new SettingListItem(0, R.string.text_note_name_note_info_activity, 2)
                                .setSubText(noteTitle));
                        data.add(new SettingListItem(SHOW_FULL_PARENT_PATH, R.string.text_folder_name_note_info_activity, 9)
                                .setSubText(folderTitle)
                                .setSubTextArray(parentFolders));
                        // Only downloaded notes get a tappable added-date row with a different row
                        // type; for other notes the id is 0, so taps are ignored.
                        data.add(new SettingListItem(noteObj.realmGet$isDownloaded() ? CHANGE_ADDED_DATE : 0, R.string.text_date_added_note_info_activity, noteObj.realmGet$isDownloaded() ? 7 : 2)
                                .setSubText(dateAdded));
                        data.add(new SettingListItem(0, R.string.text_date_updated_note_info_activity, 2)
                                .setSubText(dateUpdated));
                        String size;
                        Resources resources = App.resources();
                        // Decimal units are used: 850 bytes becomes "850.0" in the bytes string,
                        // 2500 becomes "2.5" in the kilobyte string, and 3500000 becomes "3.50
                        // Mb".
                        if (sizeInBytes < 1000){
                            size = resources.getString(R.string.note_info_size_bytes, String.valueOf(sizeInBytes));
                        }else if (sizeInBytes < 1000000){
                            size = resources.getString(R.string.note_info_size_kb, String.valueOf(sizeInBytes / 1000));
                        }else {
                            size = String.format("%.2f Mb", sizeInBytes / 1000000);
                        }
                        data.add(new SettingListItem(0, resources.getString(R.string.note_info_size), 2)
                                .setSubText(size));
                        if (tags != null && tags.length() > 0){
                            SettingListItem item = new SettingListItem(0, R.string.text_tags_note_info_activity, 2);
                            // One trailing comma is removed, so "work,home," shows as "work,home".
                            if (tags.endsWith(","))
                                tags = tags.substring(0, tags.length() - 1);
                            data.add(item.setSubText(tags));
                        }else {
                            data.add(new SettingListItem(0, R.string.text_tags_note_info_activity, 2)
                                    .setSubTextResId(R.string.text_no_tags_note_info_activity));
                        }
                        // The switch state reads editnote the opposite way for the two cases: on
                        // when it is 0 for downloaded notes and on when it is 1 for other notes.
                        if (noteObj.realmGet$isDownloaded()) {
                            data.add(new SettingListItem(CHANGE_EDITNOTE_MODE, R.string.note_info_read_only, 12)
                                    .setState(noteObj.realmGet$editnote() == 0));
                        }else {
                            data.add(new SettingListItem(CHANGE_EDITNOTE_MODE, R.string.note_info_read_only, 1)
                                    .setState(noteObj.realmGet$editnote() == 1));
                        }
                        // Only a URL with non-whitespace text gets OPEN_URL; otherwise the row
                        // shows a no-URL message and ignores taps.
                        if (StringUtils.isNotEmptyWithTrim(noteObj.realmGet$url()))
                            data.add(new SettingListItem(OPEN_URL, R.string.text_url, 2).setSubText(noteObj.realmGet$url()));
                        else
                            data.add(new SettingListItem(0, R.string.text_url, 2).setSubTextResId(R.string.text_no_url));
                    }
                    return data;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> ifViewAttachedWithLockCheck(view -> view.onListDataLoaded(data)));
    }

    /**
     * Gives 0 when no view is attached, which the list then shows in the bytes unit.
     */
    private float getNoteSizeInBytes() {
        float sizeInBytes = 0;
        NoteInfoView view = getViewOrNull();
        if (view != null)
            sizeInBytes = noteObjDao.getNoteSizeInBytes(view.getCurrentNoteId());
        return sizeInBytes;
    }

    ArrayList<String> getFullParentFolderPath(String parentId) {
        return folderObjDao.getFullParentFolderPathArray(parentId);
    }

    @Override
    void updateAddedDate(long date) {
        // An unchanged date causes no write and no reload; otherwise the value is stored in
        // seconds in the background and the list is reloaded on the main thread so the new date
        // shows.
        if (getNoteAddedDateInMillis() != date)
            ObservableCompat.getAsync()
                    .map(aBoolean -> {
                        // The flag is set even when no view is attached and the write is skipped.
                        isNoteChanged = true;
                        NoteInfoView noteInfoView = getViewOrNull();
                        if (noteInfoView != null)
                            noteObjDao.updateNoteDateAddedOnNoteInfoI(noteInfoView.getCurrentNoteId(), DateTime.getDateFromMillisToSeconds(date));
                        return true;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aBoolean -> loadList());
    }

    @Override
    void invertEditnoteMode() {
        // Unlike updateAddedDate, this does not reload the list when the write finishes.
        ObservableCompat.getAsync()
                .map(aBoolean -> {
                    isNoteChanged = true;
                    NoteInfoView noteInfoView = getViewOrNull();
                    if (noteInfoView != null)
                        noteObjDao.invernNoteEditnoteModeI(noteInfoView.getCurrentNoteId());
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    @Override
    NoteObj getNote() {
        NoteInfoView view = getViewOrNull();
        // Null when no view is attached, which loadList treats as an empty list.
        return view != null ? noteObjDao.get(view.getCurrentNoteId()) : null;
    }

    @Override
    String getFullParentPathFromParentsArray(ArrayList<String> array) {
        StringBuilder builder = new StringBuilder();

        for (String s : array){
            // Each segment gets a leading slash, so an empty array gives an empty string.
            builder.append("/" + s);
        }

        return builder.toString();
    }

    @Override
    long getNoteAddedDateInMillis() {
        // Converts the stored seconds into the milliseconds the date picker expects.
        return DateTime.getDateFromSecondsToMillis(getNote().realmGet$dateAdded());
    }

    @Override
    String getNoteUrl() {
        return getNote().realmGet$url();
    }

    @Override
    boolean isNoteChanged() {
        return isNoteChanged;
    }

    @Override
    void updateNote() {
        if (isNoteChanged()) {
            // Cleared before the background write starts, so a second call made while the save
            // runs does nothing.
            isNoteChanged = false;
            ObservableCompat.getAsync()
                    .map(aBoolean -> {
                        noteObjDao.updateNoteSyncDateI(getNote());
                        return true;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aBoolean -> ifViewAttachedWithLockCheck(NoteInfoView::onNoteUpdated));
        }
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        // Stops a pending list load so its result is not delivered after the view leaves.
        if (loadListDisposable != null && !loadListDisposable.isDisposed())
            loadListDisposable.dispose();
    }
}
