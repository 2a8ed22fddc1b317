/*
 * Single callback that reports which setting, given as an int, was selected.
 */
package com.taldevo.nimbusnote.material.v4.callbacks;

public interface SettingItemSelectedCallback {
    void setItemSelected(int setting);
}
