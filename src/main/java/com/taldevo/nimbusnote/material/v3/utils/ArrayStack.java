/*
 * Holds a bounded list of non-blank strings, oldest first, with no duplicates: pushing an existing
 * string moves it to the end, and reaching capacity drops the oldest entry.
 */
package com.taldevo.nimbusnote.material.v3.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

public class ArrayStack {
    private ArrayList<String> arrayList = new ArrayList<>();
    private int size;

    public ArrayStack(int fixedSize){
        size = fixedSize;
    }


    public void push(String item){
        if(item == null || TextUtils.isEmpty(item.trim())){
            return;
        }
        arrayList.remove(item);

        if(arrayList.size() == size){
            arrayList.remove(0);
        }
        arrayList.add(item);
    }

    public String peek(int pos){
        return  pos <= arrayList.size()-1? arrayList.get(pos) : null;
    }

    public int size(){
        return  arrayList.size();
    }

    public ArrayList<String> getStackAsList(){
        ArrayList<String> ret = (ArrayList<String>) arrayList.clone();
        // Reversing the copy gives callers a newest-first list while the stored order stays
        // oldest-first.
        Collections.reverse(ret);
        return ret;
    }
}
