/*
 * Viewer type for the photo fragment, adding nothing to Viewer.
 */
package com.taldevo.nimbusnote.material.v4.viewers;

import com.taldevo.nimbusnote.material.v4.common.Viewer;

public interface PhotoViewFragmentViewer extends Viewer {
}
