/*
 * Both methods pass straight through to AppConf's editor image quality level, so the value is
 * stored there and not here.
 */
package com.taldevo.nimbusnote.material.v4.utils.audio;

import com.taldevo.nimbusnote.utils.AppConf;

public class ImageQualityUtil {


    public static int getCompressedLevel() {
        return AppConf.get().getEditorImageQualityLevel();
    }

    public static void setCompressedLevel(int quality) {
        AppConf.get().setEditorImageQualityLevel(quality);
    }
}
