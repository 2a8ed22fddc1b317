/*
 * Bottom sheet with six buttons for choosing how the notes list is shown. After content loads, the
 * button for the current mode gets its active icon. A click maps the button to a mode value, and
 * the presenter stores it and calls back onNoteListViewModeSelected. That callback sends RESULT_OK
 * with no data to the target fragment and dismisses the sheet.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.bottom_sheets.notes_list_view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BaseBottomSheetFragment;

public class ChangeNotesListViewBottomSheetFragment extends BaseBottomSheetFragment<ChangeNotesListView, ChangeNotesListViewPresenter>
		implements ChangeNotesListView, View.OnClickListener {

	/**
	 * Button references are set in initUI, and selectCurrentMode dereferences them, so initUI has
	 * to run before loadContentData.
	 */
	private ImageButton ibCustomList1;
	private ImageButton ibCustomList2;
	private ImageButton ibCustomList3;
	private ImageButton ibCustomList4;
	private ImageButton ibCustomList5;
	private ImageButton ibCustomList6;


	@Override
	public ChangeNotesListViewPresenter createPresenter() {
		return new ChangeNotesListViewPresenterimpl();
	}

	public static ChangeNotesListViewBottomSheetFragment newInstance() {
		return new ChangeNotesListViewBottomSheetFragment();
	}

	@Override
	protected boolean isNeedRetainInstance() {
		return true;
	}

	@Override
	public int getLayoutRes() {
		return R.layout.v4_bottom_sheet_change_notes_list_view;
	}

	@Override
	public void loadContentData() {
		super.loadContentData();
		selectCurrentMode();
	}

	@Override
	public void initUI(View rootView) {
		ibCustomList1 = rootView.findViewById(R.id.custom_list_1);
		ibCustomList2 = rootView.findViewById(R.id.custom_list_2);
		ibCustomList3 = rootView.findViewById(R.id.custom_list_3);
		ibCustomList4 = rootView.findViewById(R.id.custom_list_4);
		ibCustomList5 = rootView.findViewById(R.id.custom_list_5);
		ibCustomList6 = rootView.findViewById(R.id.custom_list_6);

		ibCustomList1.setOnClickListener(this);
		ibCustomList2.setOnClickListener(this);
		ibCustomList3.setOnClickListener(this);
		ibCustomList4.setOnClickListener(this);
		ibCustomList5.setOnClickListener(this);
		ibCustomList6.setOnClickListener(this);

	}

	// Mode values are not in button order: button 5 is mode 3, buttons 3 and 4 are modes 4 and 5
	private void selectCurrentMode() {
		// Only the matching button's image changes. Mode 6 and any other unknown value fall to the
		// default and highlight button 1; for example, 7 highlights button 6, but 6 highlights
		// button 1.
		switch (getPresenter().getNotesListMode()){
			case 1:
				ibCustomList1.setImageResource(R.drawable.ic_custom_list_1_active);
				break;
			case 2:
				ibCustomList2.setImageResource(R.drawable.ic_custom_list_2_active);
				break;
			case 3:
				ibCustomList5.setImageResource(R.drawable.ic_custom_list_5_active);
				break;
			case 4:
				ibCustomList3.setImageResource(R.drawable.ic_custom_list_3_active);
				break;
			case 5:
				ibCustomList4.setImageResource(R.drawable.ic_custom_list_4_active);
				break;
			case 7:
				ibCustomList6.setImageResource(R.drawable.ic_custom_list_6_active);
				break;
			default:
				ibCustomList1.setImageResource(R.drawable.ic_custom_list_1_active);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		int mode;
		// Must stay the inverse of selectCurrentMode: button 6 writes 7, so mode 6 is never
		// produced, and an unknown id writes 1.
		switch (v.getId()){
			case R.id.custom_list_1:
				mode = 1;
				break;
			case R.id.custom_list_2:
				mode = 2;
				break;
			case R.id.custom_list_5:
				mode = 3;
				break;
			case R.id.custom_list_3:
				mode = 4;
				break;
			case R.id.custom_list_4:
				mode = 5;
				break;
			case R.id.custom_list_6:
				mode = 7;
				break;
			default:
				mode = 1;
				break;

		}

		getPresenter().setNotesListMode(mode);

	}

	@Override
	public void onNoteListViewModeSelected() {
		// Without a target fragment the choice is only stored by the presenter, and the sheet
		// still closes.
		if(getTargetFragment()!=null)
			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);

		dismiss();
	}

}
