/*
 * Keeps the set of folder ids a search is restricted to, stored per signed-in user in an encrypted
 * file under the search queries folder. The constructor creates that file if needed and loads it.
 * addOrRemove and clearFilters edit the in-memory set, and commit writes it back only after one of
 * them has run. ALL_SELECTED is a marker entry meaning no folder restriction; it is held in memory
 * but never written to the file.
 */
package com.taldevo.nimbusnote.material.v4.utils.search;

import ablack13.blackhole_core.utils.EDTools;

import android.text.TextUtils;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.account.AccountCompat;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.adapters.search.bean.SearchResultItem;
import com.norneno.nimbussdk.net.NimbusSDK;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FoldersFilterManager {

    private static final String TAG = "</nimbusnote>";
    private File foldersFilterFile;
    private Set<String> foldersFilterList = new LinkedHashSet<>();
    /**
     * Read from resources once, at class load, so it follows the locale active at that moment.
     */
    public static String ALL_SELECTED = App.resources().getString(R.string.refine_folder_all_selected);
    public static final int FOLDER_FILTER = 10911;

    private boolean isFilterChanged;

    public FoldersFilterManager() {
        try {
            createFoldersFilterFileIfNotExist();
        } catch (IOException e) {
            e.printStackTrace();
        }

        readFoldersListFilterFile();
    }

    private void createFoldersFilterFileIfNotExist() throws IOException {
        String login = NimbusSDK.getAccountManager().getUniqueUserName();
        File folder = new File(AccountCompat.getSearchQueriesFolderPath());

        if (!folder.exists()) {
            folder.mkdirs();
        }

        foldersFilterFile = new File(AccountCompat.getSearchQueriesFolderPath(), login + "f.sq");

        if (!foldersFilterFile.exists()) {
            foldersFilterFile.createNewFile();
        }
    }

    private void readFoldersListFilterFile(){
        String login = NimbusSDK.getAccountManager().getUniqueUserName();
        StringBuilder builder = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(foldersFilterFile));
            String line;

            while ((line = br.readLine()) != null) {
                builder.append(line);
            }

            // All lines are joined, decrypted with the user name as key, and split on TAG, which
            // commit appends after every id.
            String[] array = EDTools.decrypt(login, builder.toString()).split(TAG);

            if(array.length > 0) {//if cache has rows
                // An empty first entry is replaced by the ALL_SELECTED marker, so the set never
                // starts with a blank id.
                if(array[0].equals("")){
                    array[0] = ALL_SELECTED;
                }

                foldersFilterList = new LinkedHashSet<>(Arrays.asList(array));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles folders, using folders[0] alone to decide whether the whole batch is added or
     * removed. The ALL_SELECTED marker is dropped first. If the set then holds exactly one id, the
     * batch is added, so the last remaining folder cannot be toggled off: toggling A on {A} keeps
     * {A}, while on {A, B} it leaves {B}. A call with no arguments changes nothing and does not
     * mark the filter changed.
     */
    public void addOrRemove(SearchResultItem...folders){

        if(folders.length > 0){
            isFilterChanged = true;

            if(foldersFilterList.contains(ALL_SELECTED)){
                foldersFilterList.remove(ALL_SELECTED);
            }

            if(foldersFilterList.size() == 1 || !foldersFilterList.contains(folders[0].globalId)) {//if filter does not contain this folder or it is the only one
                for (SearchResultItem folder : folders) {
                    foldersFilterList.add(folder.globalId);
                }
            }else {//else remove this folder
                for (SearchResultItem folder : folders) {
                    foldersFilterList.remove(folder.globalId);
                }
            }
        }
    }

    public void clearFilters(){
        isFilterChanged = true;

        foldersFilterList.clear();
        foldersFilterList.add(ALL_SELECTED);
    }

    /**
     * Writes each non-empty id followed by TAG, encrypts the result with the user name and
     * overwrites the file. The marker is also removed from the live set here. isFilterChanged is
     * only ever set to true, so once it is set, every later commit writes again and returns true.
     */
    public boolean commit(){

        if(isFilterChanged){//if folders filter changed
            StringBuilder builder = new StringBuilder();

            foldersFilterList.remove(ALL_SELECTED);
            for(String q: foldersFilterList){
                if(!TextUtils.isEmpty(q)) {//if folder id is not empty
                    builder.append(q + TAG);
                }
            }

            String login = NimbusSDK.getAccountManager().getUniqueUserName();

            String enrData = EDTools.encrypt(login, builder.toString());
            BufferedWriter bw = null;

            try {
                bw = new BufferedWriter(new FileWriter(foldersFilterFile));
                bw.write(enrData);
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                if(bw != null){
                    try {
                        bw.flush();
                        bw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return isFilterChanged;
    }

    /**
     * Returns the live set, so edits made by callers change the filter without setting the changed
     * flag. getFilterFoldersList returns a copy instead.
     */
    public Set<String> getFilterFolders(){
        return foldersFilterList;
    }

    public List<String> getFilterFoldersList(){
        return new ArrayList<>(foldersFilterList);
    }

    /**
     * Deletes only the current user's file; instances already built keep their loaded set.
     */
    public static void clearCache(){
        String login = NimbusSDK.getAccountManager().getUniqueUserName();

        File file = new File(AccountCompat.getSearchQueriesFolderPath(), login + "f.sq");
        file.delete();
    }

}
