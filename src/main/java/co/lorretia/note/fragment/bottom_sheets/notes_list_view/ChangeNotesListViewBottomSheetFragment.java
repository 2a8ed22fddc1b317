/*
 * Shows a bottom sheet of six image buttons, each standing for one notes list layout mode. On load
 * it asks the presenter for the current mode and gives the matching button its active icon. A tap
 * sends the mode mapped to that button to the presenter. When onNoteListViewModeSelected is
 * called, the sheet reports RESULT_OK to its target fragment and dismisses itself. Buttons and
 * mode constants are paired by hand in two switches, so a change to one switch must be copied to
 * the other.
 */
package co.lorretia.note.fragment.bottom_sheets.notes_list_view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.LayoutRes;

import co.lorretia.core.ui.base.fragment.BaseBottomSheetFragment;
import co.lorretia.note.utils.NotesListViewMode;

import com.bvblogic.nimbusnote.R;

public class ChangeNotesListViewBottomSheetFragment extends BaseBottomSheetFragment<ChangeNotesListView,
    ChangeNotesListViewPresenter> implements ChangeNotesListView, View.OnClickListener {

  private ImageButton ibCustomList1;
  private ImageButton ibCustomList2;
  private ImageButton ibCustomList3;
  private ImageButton ibCustomList4;
  private ImageButton ibCustomList5;
  private ImageButton ibCustomList6;

  @Override public ChangeNotesListViewPresenter createPresenter() {
    return new ChangeNotesListViewPresenterimpl();
  }

  @LayoutRes @Override public int getLayoutRes() {
    return R.layout.v4_bottom_sheet_change_notes_list_view;
  }

  @Override protected boolean isNeedRetainInstance() {
    return false;
  }

  public static ChangeNotesListViewBottomSheetFragment newInstance() {
    return new ChangeNotesListViewBottomSheetFragment();
  }

  /**
   * selectCurrentMode uses the button fields that initUI fills, so those fields must already be
   * set when this runs or setImageResource would hit a null reference.
   */
  @Override public void loadContentData() {
    super.loadContentData();
    selectCurrentMode();
  }

  @Override public void initUI(View view) {
    ibCustomList1 = view.findViewById(R.id.custom_list_1);
    ibCustomList2 = view.findViewById(R.id.custom_list_2);
    ibCustomList3 = view.findViewById(R.id.custom_list_3);
    ibCustomList4 = view.findViewById(R.id.custom_list_4);
    ibCustomList5 = view.findViewById(R.id.custom_list_5);
    ibCustomList6 = view.findViewById(R.id.custom_list_6);

    ibCustomList1.setOnClickListener(this);
    ibCustomList2.setOnClickListener(this);
    ibCustomList3.setOnClickListener(this);
    ibCustomList4.setOnClickListener(this);
    ibCustomList5.setOnClickListener(this);
    ibCustomList6.setOnClickListener(this);
  }

  /**
   * Only one button is given its active icon, and the others are never reset here. Any mode value
   * not listed falls to the default branch and lights the first button, the same as TITLE_PREVIEW.
   */
  private void selectCurrentMode() {
    int notesListMode = getPresenter().getNotesListMode();

    // Mode numbers do not follow the button order
    switch (notesListMode) {
      case NotesListViewMode.TITLE_PREVIEW_RIGHT:
        ibCustomList2.setImageResource(R.drawable.ic_custom_list_2_active);
        break;
      case NotesListViewMode.TITLE_DESC_PREVIEW:
        ibCustomList3.setImageResource(R.drawable.ic_custom_list_3_active);
        break;
      case NotesListViewMode.TITLE_ONLY:
        ibCustomList5.setImageResource(R.drawable.ic_custom_list_5_active);
        break;
      case NotesListViewMode.TITLE_DESC_PREVIEW_RIGHT:
        ibCustomList4.setImageResource(R.drawable.ic_custom_list_4_active);
        break;
      case NotesListViewMode.TITLE_DESC:
        ibCustomList6.setImageResource(R.drawable.ic_custom_list_6_active);
        break;
      case NotesListViewMode.TITLE_PREVIEW:
      default:
        ibCustomList1.setImageResource(R.drawable.ic_custom_list_1_active);
        break;
    }
  }

  @Override public void onClick(View view) {
    // Because newMode starts as TITLE_PREVIEW, a click from a view whose id is not in the switch
    // still sets that mode.
    int newMode = NotesListViewMode.TITLE_PREVIEW;
    switch (view.getId()) {
      case R.id.custom_list_1:
        newMode = NotesListViewMode.TITLE_PREVIEW;
        break;
      case R.id.custom_list_2:
        newMode = NotesListViewMode.TITLE_PREVIEW_RIGHT;
        break;
      case R.id.custom_list_3:
        newMode = NotesListViewMode.TITLE_DESC_PREVIEW;
        break;
      case R.id.custom_list_4:
        newMode = NotesListViewMode.TITLE_DESC_PREVIEW_RIGHT;
        break;
      case R.id.custom_list_5:
        newMode = NotesListViewMode.TITLE_ONLY;
        break;
      case R.id.custom_list_6:
        newMode = NotesListViewMode.TITLE_DESC;
        break;
    }

    getPresenter().setNotesListMode(newMode);
  }

  /**
   * The result Intent is null, so the target only learns that the mode changed, not which mode was
   * picked. With no target fragment the sheet still closes.
   */
  @Override public void onNoteListViewModeSelected() {
    if (getTargetFragment() != null) {
      getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
    }
    dismiss();
  }

}
