/*
 * Single callback that receives the AttachementListItem to delete from an attachment list.
 */
package com.taldevo.nimbusnote.interfaces;

import com.taldevo.nimbusnote.utils.AttachementListItem;

public interface OnAttachementListChangedListener {
	void onAttachementDelete(AttachementListItem item);
}
