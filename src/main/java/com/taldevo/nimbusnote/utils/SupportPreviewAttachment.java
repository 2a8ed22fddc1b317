package com.taldevo.nimbusnote.utils;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * Same lookup as SupportAttachment, limited to the image types that can be previewed. A type
 * missing here returns null, even if SupportAttachment knows it.
 */
public class SupportPreviewAttachment {


    HashMap<String, String> supportedFormats = new HashMap<>();

    public SupportPreviewAttachment() {
        initHashMap();
    }

    /**
     * make list of supported types
     */
    private void initHashMap() {
        supportedFormats.put("image/gif", "gif");
        supportedFormats.put("image/jpeg", "jpg");
        supportedFormats.put("image/png", "png");
        supportedFormats.put("image/bmp", "bmp");
        supportedFormats.put("image/pjpeg", "jpg");
    }

    /**
     * get preview file extension for the mime type
     * @param mime mime type of the attachment
     * @return extension, or null if no preview is supported
     */
    public String getPreviewFileExtension(String mime)
    {
        // Same normalization as SupportAttachment.getFileExtension, including the
        // NullPointerException for a null mime, so keys here must stay lowercase too.
        mime = StringUtils.replace(mime, "\\", "");
        mime = mime.toLowerCase();
        mime = mime.trim();
        String currentValue = supportedFormats.get(mime);
        return currentValue;
    }

}
