/*
 * Presenter contract for the place sheet: it loads notes for the view's cluster items, deletes a
 * note's location, and exposes the deletion outcome for the result sent back.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.bottom_sheets.change_place;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;
import com.taldevo.nimbusnote.material.v4.utils.map.MapClusterItem;

abstract class ChangePlacePresenter extends BasePanelPresenter<ChangePlaceView> {

	abstract void loadNotesList();

	abstract void deleteNoteLocation(String noteGlobalId);

	abstract boolean isNoteLocationDeleted();

	abstract MapClusterItem getDeletedClusterItem();

}
