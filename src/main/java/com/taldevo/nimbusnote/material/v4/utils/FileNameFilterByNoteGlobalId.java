/*
 * Accepts file names starting with the note global id plus an underscore, so id "abc" matches
 * "abc_1.jpg" but not "abcd_1.jpg".
 */
package com.taldevo.nimbusnote.material.v4.utils;

import java.io.File;
import java.io.FilenameFilter;

public class FileNameFilterByNoteGlobalId implements FilenameFilter {
	
	private String prefix;
	
	public FileNameFilterByNoteGlobalId(String noteGlobalId) {
		this.prefix = noteGlobalId + "_";
	}

	@Override
	public boolean accept(File dir, String filename) {
		boolean isFileNameStartsWithNoteGlobalId = filename.startsWith(prefix);
		
		return isFileNameStartsWithNoteGlobalId;
	}

}
