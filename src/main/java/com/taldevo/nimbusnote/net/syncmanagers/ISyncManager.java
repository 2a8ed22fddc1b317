/*
 * Single entry point through which a sync manager starts its work.
 */
package com.taldevo.nimbusnote.net.syncmanagers;

public interface ISyncManager {
    void exec();
}
