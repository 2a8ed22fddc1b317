/*
 * Reads and writes the editor's image compression level by passing straight through to the shared
 * AppConf settings.
 */
package co.lorretia.note.utils.audio;

import co.lorretia.note.utils.AppConf;

public class ImageQualityUtil {

    public static int getCompressedLevel(){
        return AppConf.get().getEditorImageQualityLevel();
    }


    public static void setCompressedLevel(int level){
        AppConf.get().setEditorImageQualityLevel(level);
    }


}
