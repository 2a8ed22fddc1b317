/*
 * Three distinct negative int constants named for write results and deletion.
 */
package com.taldevo.nimbusnote.synchronization;

public class SyncLog {

    public  final static int  WRITE_TRUE=-101;
    public  final static int  WRITE_FALSE=-102;
    public  final static int  DELETE=-103;
}
