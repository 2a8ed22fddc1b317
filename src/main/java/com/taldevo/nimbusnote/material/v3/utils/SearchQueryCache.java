/*
 * Keeps the ten most recent search queries in a shared static ArrayStack and stores them in app
 * preferences as one '='-joined string. create reloads the list from preferences on every call,
 * replacing the in-memory stack, and onStop writes it back, oldest first, so the reload pushes
 * keep the same order.
 */
package com.taldevo.nimbusnote.material.v3.utils;

import android.text.TextUtils;

import com.taldevo.nimbusnote.application.App;

import java.util.ArrayList;

public class SearchQueryCache {

    private static SearchQueryCache searchQueryCache;
    private static ArrayStack arrayStack;

    public static SearchQueryCache create(){
        if(searchQueryCache == null){
            searchQueryCache = new SearchQueryCache();
        }
        load();
        return searchQueryCache;
    }

    public void onStop(){
        save();
    }

    public void add(String item){
        arrayStack.push(item);
    }

    public ArrayList<String> getQueryCache(){
        return arrayStack.getStackAsList();
    }

    private static void load(){
        String mLoad = App.getAppPreferences().getString("search_query_cache", "");
        arrayStack = new ArrayStack(10);
        if(mLoad == null || TextUtils.isEmpty(mLoad.trim())){
            return;
        }
        // A query containing '=' is split into separate entries on reload; the trailing separator
        // written by save yields no empty piece, and push ignores blanks anyway.
        String[] strings = mLoad.split("=");
        for(String string : strings){
            arrayStack.push(string);
        }
    }

    private void save(){
        StringBuilder mSave = new StringBuilder();
        for(int i = 0; i < arrayStack.size(); i++){
            mSave.append(arrayStack.peek(i)+"=");
        }
        App.getAppPreferences().putString("search_query_cache", mSave.toString());
    }
}
