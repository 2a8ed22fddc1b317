package com.taldevo.nimbusnote.utils;

/**
 * Told by NimbusOldVersionWebView when a scripted copy, cut, paste or select-all has finished, so
 * the owner can end its selection mode.
 */
public interface OnLorreTiaViewListener {
    void actionModeEndSelection();
}
