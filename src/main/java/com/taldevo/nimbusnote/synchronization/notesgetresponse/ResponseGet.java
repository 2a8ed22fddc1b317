/*
 * Top-level Gson target for a notes response once its body has been flattened onto the root, as
 * JsonHandler does. It holds errorCode, last_update_time, notes and removedItems, each with a
 * plain getter and setter.
 */
package com.taldevo.nimbusnote.synchronization.notesgetresponse;

public class ResponseGet {

	public String errorCode;
	public long last_update_time;
	public Note[] notes;
	public RemovedItem[] removedItems;

	public Note[] getNotes() {
		return notes;
	}

	public void setNotes(Note[] notes) {
		this.notes = notes;
	}

	public RemovedItem[] getRemovedItems() {
		return removedItems;
	}

	public void setRemovedItems(RemovedItem[] removedItems) {
		this.removedItems = removedItems;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public long getLast_update_time() {
		return last_update_time;
	}

	public void setLast_update_time(long last_update_time) {
		this.last_update_time = last_update_time;
	}

}
