/*
 * Turns a drawable resource into a PNG data URI string. The resource must resolve to a
 * BitmapDrawable, or the cast throws ClassCastException.
 */
package com.selvotro.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import co.lorretia.core.application.BaseBHApplication;

import java.io.ByteArrayOutputStream;

public class IcoIntoBase64Converter {

    public static String convert(int icoResId){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Drawable icoDrawable = BaseBHApplication.resources().getDrawable(icoResId);
        Bitmap ico = ((BitmapDrawable)icoDrawable).getBitmap();
        // PNG is lossless, so the quality value of 100 does not change the output.
        ico.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] bytes = stream.toByteArray();
        return new StringBuilder("data:image/png;base64,")
                .append(new String(Base64.encode(bytes, Base64.DEFAULT))).toString();
    }
}
