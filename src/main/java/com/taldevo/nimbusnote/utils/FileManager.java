/*
 * write ignores its argument and always returns null.
 */
package com.taldevo.nimbusnote.utils;

public class FileManager {

    public String write(String source){
        return null;
    }
}
