/*
 * Callback with no arguments, so listeners learn that table data changed but not what changed.
 */
package com.taldevo.nimbusnote.material.v4.db;

public interface TableChangeListener {

    void onTableDataChanged();
}
