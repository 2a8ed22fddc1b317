/*
 * Shows a note's details as a settings-style list and lets the user change a few of them. The
 * note's global id arrives in the fragment arguments; without it the screen backs out in onCreate.
 * Rows come from the presenter through onListDataLoaded. Tapping the rows with ids 102, 103 and
 * 104 opens the added-date picker, opens the note's URL, or toggles edit mode; the first and last
 * of these run only when the workspace allows editing. Pressing back first saves any pending
 * change through the presenter, which then calls onNoteUpdated to finish closing.
 */
package co.lorretia.note.fragment.note_info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.ui.base.fragment.BaseFragment;
import co.lorretia.core.ui.view.ToolbarLayoutView;
import co.lorretia.note.adapter.SelectableRecyclerAdapter;
import co.lorretia.note.adapter.settings.SettingListItem;
import co.lorretia.note.adapter.settings.SettingsListAdapter;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.fragment.OpenFragmentManager;
import co.lorretia.note.utils.DateTime;

import com.bvblogic.nimbusnote.R;
import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment;

import java.util.Date;
import java.util.List;

public class NoteInfoFragment extends BaseFragment<NoteInfoView, NoteinfoPresenter> implements NoteInfoView {

    /**
     * Key shared by the fragment arguments, the intent extras written by addExtrasToBaseIntent and
     * the activity result intent.
     */
    private static final String NOTE_GLOBAL_ID = "note_global_id";

    private ToolbarLayoutView toolbar;
    private RecyclerView recyclerView;
    private SettingsListAdapter adapter;
    private String noteGlobalId;

    /**
     * Use this factory so that getExtrasFromIntent finds the id under NOTE_GLOBAL_ID.
     */
    public static NoteInfoFragment newInstance(String noteGlobalId) {
        NoteInfoFragment noteInfoFragment = new NoteInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(NOTE_GLOBAL_ID, noteGlobalId);
        noteInfoFragment.setArguments(bundle);
        return noteInfoFragment;
    }

    @Override
    public NoteinfoPresenter createPresenter() {
        return new NoteInfoPresenterImpl();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a note id the screen is left right away. The view is still built afterwards, so
        // the adapter initUI uses is created first.
        adapter = new SettingsListAdapter(getContext());
        if (!getExtrasFromIntent()) {
            getActivity().onBackPressed();
            return;
        }
    }


    /**
     * Writes the id under the same key that newInstance uses for the arguments.
     */
    public static Intent addExtrasToBaseIntent(Intent intent, String noteGlobalId) {
        intent.putExtra(NOTE_GLOBAL_ID, noteGlobalId);
        return intent;
    }

    /**
     * Returns false when there are no arguments or when the id in them is null. When arguments
     * exist, the activity result is set to RESULT_OK with the id before anything is edited, so the
     * caller receives the id even if nothing changes.
     */
    private boolean getExtrasFromIntent() {
        if (getArguments() != null){
            noteGlobalId = getArguments().getString(NOTE_GLOBAL_ID);
            Intent intent = new Intent();
            intent.putExtra(NOTE_GLOBAL_ID, noteGlobalId);
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
        return noteGlobalId != null;
    }


    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_note_info;
    }


    @Override
    public void initUI(View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar_note_info);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter was created in onCreate; the click listener is attached here, once the list
        // view exists.
        adapter.setOnClickListener(onClickListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();
        toolbar.setTitle(com.selvotro.cropper.R.string.text_note_information_note_info_activity);
        // The navigation icon triggers the activity's back press instead of closing the fragment
        // directly.
        toolbar.setNavigation(co.lorretia.core.R.drawable.ic_back_arrow, () -> {
            getActivity().onBackPressed();
        });
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        // Rows arrive asynchronously, through onListDataLoaded.
        getPresenter().loadList();
    }

    @Override
    public boolean isUiBlockedForUpdates() {
        return false;
    }


    private SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener = new SelectableRecyclerAdapter.OnClickListener<SettingListItem>() {
        @Override
        public void onItemClickListener(SettingListItem item) {
            // These ids match the ones the presenter assigns to rows. Any other id, including 0
            // for plain rows, does nothing.
            switch (item.getId()) {
                case 102:
                    // The permission check answers through the callback, and the dialog opens only
                    // when editing is allowed.
                    WorkSpaceManager.canEdit(isEditable -> {
                        if (isEditable){
                            showEditAddedDateDialog();
                        }
                        return null;
                    });
                    break;
                case 103:
                    openURL();
                    break;
                case 104:
                    WorkSpaceManager.canEdit(isEditable -> {
                        if (isEditable){
                            changeEditnoteMode();
                        }
                        return null;
                    });
                    break;
            }
        }


        @Override
        public void onItemLongClickListener(SettingListItem item) {

        }
    };

    public void showEditAddedDateDialog() {
        SwitchDateTimeDialogFragment dateTimeFragment = SwitchDateTimeDialogFragment.newInstance("", getString(co.lorretia.core.R.string.ok), getString(co.lorretia.core.R.string.cancel));
        // The picker starts at the note's stored added date, converted to milliseconds.
        dateTimeFragment.setDefaultDateTime(new Date(getPresenter().getNoteAddedDateInMillis()));
        dateTimeFragment.set24HoursMode(DateTime.is24HourTimeFormat());
        dateTimeFragment.setOnButtonClickListener(new SwitchDateTimeDialogFragment.OnButtonClickListener() {
            @Override
            public void onPositiveButtonClick(Date date) {
                // The picker returns milliseconds and the presenter stores seconds, so the
                // remainder is dropped: 90,500 ms becomes 90 s.
                getPresenter().updateAddedDate(date.getTime() / 1000);
            }

            @Override
            public void onNegativeButtonClick(Date date) {

            }
        });
        dateTimeFragment.show(getSupportFragmentManager(), "SwitchDateTimeDialogFragment");
    }

    public void openURL() {
        OpenFragmentManager.openUrlInWebBrowser(this, getPresenter().getNoteUrl());
    }

    public void changeEditnoteMode() {
        getPresenter().invertNoteEditMode();
    }

    @Override
    public void onListDataLoaded(List<SettingListItem> list) {
        adapter.setItems(list);
    }

    @Override
    public String getCurrentNoteId() {
        return noteGlobalId;
    }

    @Override
    public void onNoteUpdated() {
        // Reached after the save started in onBackPressed finishes. The presenter has already
        // cleared its changed flag, so this second back press closes the screen.
        getActivity().onBackPressed();
    }

    /**
     * Pending changes are saved first, and the back press is consumed. Closing happens later in
     * onNoteUpdated. Before the view exists there is no presenter and nothing to save.
     */
    @Override
    public boolean onBackPressed() {
        if (getPresenter() != null && getPresenter().isNoteChanged()){
            getPresenter().updateNote();
            return true;
        } else {
         return super.onBackPressed();
        }
    }
}
