package com.taldevo.nimbusnote.material.v4.common;

/**
 * Marker interface that declares no methods of its own.
 */
public interface Viewer {

    /**
     * All generic View APIs
     */
}
