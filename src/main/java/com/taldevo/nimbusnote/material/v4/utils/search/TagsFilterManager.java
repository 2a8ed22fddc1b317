/*
 * Keeps the current user's set of selected tags for filtering, saved encrypted in a per-user file
 * in the search queries folder. The constructor makes sure the folder and file exist, then reads
 * and decrypts the saved tags into an ordered set. Callers change that set with addOrRemove or
 * clearFilters, which mark it changed. commit then writes the set back, but only after such a
 * change. ALL_SELECTED stands in the set when nothing specific is chosen and is never written to
 * the file.
 */
package com.taldevo.nimbusnote.material.v4.utils.search;

import ablack13.blackhole_core.utils.EDTools;

import android.text.TextUtils;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.account.AccountCompat;
import com.taldevo.nimbusnote.application.App;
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

/**
 * Manager for control tags filter.<br>
 * Filter data is stored encrypted in a file
 * in the search queries folder (.../&lt;uniqueUserName&gt;t.sq).<br>
 */
public class TagsFilterManager {

    /**
     * Separator between tags in the decrypted text; split takes it as a regex, and none of its
     * characters are special there.
     */
    private static final String TAG = "</nimbusnote>";
    public static final int TAG_FILTER = 10912;
    /**
     * Insertion ordered, so saved and returned tags keep the order they were chosen in.
     */
    private Set<String> tagsFilterList = new LinkedHashSet<>();
    private File tagsFilterFile;
    private boolean isFilterChanged;
    public static String ALL_SELECTED = App.resources().getString(R.string.all_selected);

    public TagsFilterManager() {
        try {
            createTagsFilterFileIfNotExist();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Must run after file creation, which assigns tagsFilterFile.
        readTagsListFilterFile();
    }

    private void createTagsFilterFileIfNotExist() throws IOException {
        String userEmail = NimbusSDK.getAccountManager().getUniqueUserName();
        File tagsFilterDataFolder = new File(AccountCompat.getSearchQueriesFolderPath());
        if (!tagsFilterDataFolder.exists()) tagsFilterDataFolder.mkdirs();
        tagsFilterFile = new File(AccountCompat.getSearchQueriesFolderPath(), userEmail + "t.sq");
        if (!tagsFilterFile.exists()) tagsFilterFile.createNewFile();
    }

    private void readTagsListFilterFile() {
        String userEmail = NimbusSDK.getAccountManager().getUniqueUserName();
        StringBuilder stringBuilder = new StringBuilder();
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(tagsFilterFile));
            String line;
            // Lines are joined with no separator, so line breaks are not kept.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            String decrypted = EDTools.decrypt(userEmail, stringBuilder.toString());
            // Trailing empty pieces are dropped by split, so "a</nimbusnote>b</nimbusnote>" gives
            // ["a", "b"].
            String[] tagsFilter = decrypted.split(TAG);
            if (tagsFilter.length > 0) {
                // An empty first piece means no saved tags, so the set holds only ALL_SELECTED.
                if (tagsFilter[0].equals("")) tagsFilter[0] = ALL_SELECTED;
                tagsFilterList = new LinkedHashSet<>(Arrays.asList(tagsFilter));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles a tag and ignores null or empty input. ALL_SELECTED is dropped first. A one-entry
     * set is always added to, so its last tag can't be removed: {A} stays {A} on addOrRemove(A),
     * while {A, B} becomes {B}.
     */
    public void addOrRemove(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            isFilterChanged = true;
            if (tagsFilterList.contains(ALL_SELECTED)) tagsFilterList.remove(ALL_SELECTED);
            if (tagsFilterList.size() == 1 || !tagsFilterList.contains(tag)) {
                tagsFilterList.add(tag);
            } else {
                tagsFilterList.remove(tag);
            }
        }
    }

    public void clearFilters() {
        isFilterChanged = true;
        tagsFilterList.clear();
        tagsFilterList.add(ALL_SELECTED);
    }

    /**
     * @return true if user has done anything with tags filter, otherwise - false.
     */
    public boolean commit() {
        // The flag is never reset, so every later commit rewrites the file.
        if (isFilterChanged) {
            String userEmail = NimbusSDK.getAccountManager().getUniqueUserName();
            StringBuilder sb = new StringBuilder();
            // This also removes ALL_SELECTED from the in-memory set, not only from the saved text.
            tagsFilterList.remove(ALL_SELECTED);
            for (String filter : tagsFilterList) {
                if (!TextUtils.isEmpty(filter)) sb.append(filter).append(TAG);
            }
            String encrypted = EDTools.encrypt(userEmail, sb.toString());
            BufferedWriter bufferedWriter = null;
            try {
                // FileWriter truncates the file, so the new content replaces all earlier tags.
                bufferedWriter = new BufferedWriter(new FileWriter(tagsFilterFile));
                bufferedWriter.write(encrypted);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bufferedWriter != null) {
                        bufferedWriter.flush();
                        bufferedWriter.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isFilterChanged;
    }

    public Set<String> getFilterTags() {
        // Returns the live set, so changes made by the caller bypass isFilterChanged.
        return tagsFilterList;
    }

    public List<String> getFilterTagsList() {
        return new ArrayList<>(tagsFilterList);
    }

    /**
     * Deletes the current user's saved filter file. Any manager instance already built keeps its
     * in-memory set.
     */
    public static void clearCache() {
        String userEmail = NimbusSDK.getAccountManager().getUniqueUserName();
        File search = new File(AccountCompat.getSearchQueriesFolderPath(), userEmail + "t.sq");
        search.delete();
    }
}
