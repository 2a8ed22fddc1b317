/*
 * Event that stores the file name passed to its constructor, kept as given.
 */
package com.taldevo.nimbusnote.material.v3.utils.eventbus;

@Deprecated
public class BackupFileNameCatchEvent {
    private String fileName;

    public BackupFileNameCatchEvent(String fileName){
        this.fileName = fileName;
    }
}
