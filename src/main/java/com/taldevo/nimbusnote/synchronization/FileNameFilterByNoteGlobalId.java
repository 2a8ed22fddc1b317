/*
 * Keeps only file names that start with the given note global id plus an underscore; for id "one",
 * "one_a1.png" passes and "one.png" fails.
 */
package com.taldevo.nimbusnote.synchronization;

import java.io.File;
import java.io.FilenameFilter;

public class FileNameFilterByNoteGlobalId implements FilenameFilter {

    private String string;

    public FileNameFilterByNoteGlobalId(String noteGlobalId) {
        this.string = noteGlobalId + "_";
    }

    @Override
    public boolean accept(File dir, String filename) {
        return filename.startsWith(string);
    }

}
