/*
 * Remembers past search queries for each signed-in user and offers them as prefix suggestions. The
 * constructor creates the user's encrypted .sq file if needed and loads it into an
 * insertion-ordered set, which drops duplicate queries. put adds to memory only, and nothing
 * reaches disk until commit.
 */
package com.taldevo.nimbusnote.material.v4.utils.search;

import ablack13.blackhole_core.utils.EDTools;

import android.text.TextUtils;

import com.taldevo.nimbusnote.account.AccountCompat;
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

public class SearchCacheManager {

    private final String TAG = "</nimbusnote>";
    private File searchQueriesFile;
    private Set<String> queriesList = new LinkedHashSet<>();

    public SearchCacheManager() {
        try {
            createSearchQuriesFileIfNotExist();
        } catch (IOException e) {
            e.printStackTrace();
        }

        readSearchQueryFile();
    }

    private void readSearchQueryFile(){
        StringBuilder builder = new StringBuilder();
        try {
            String login = NimbusSDK.getAccountManager().getUniqueUserName();
            BufferedReader br = new BufferedReader(new FileReader(searchQueriesFile));
            String line;
            // Only the first line is read, unlike the folders filter, which joins every line.
            if ((line = br.readLine()) != null) {
                builder.append(line);
            }

            // Entries are separated by TAG. String.split drops the trailing empty piece left by
            // the final separator, so stored text of the form a, TAG, b, TAG yields two entries.
            String[] array = EDTools.decrypt(login, builder.toString()).split(TAG);

            if(array.length > 0) {//if cache has rows

                queriesList = new LinkedHashSet<>(Arrays.asList(array));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * It is create search quries file if it does not exist
     * @throws IOException
     */
    private void createSearchQuriesFileIfNotExist() throws IOException {
        String login = NimbusSDK.getAccountManager().getUniqueUserName();
        File f = new File(AccountCompat.getSearchQueriesFolderPath());

        if (!f.exists()) {
            f.mkdirs();
        }

        searchQueriesFile = new File(AccountCompat.getSearchQueriesFolderPath(), login + ".sq");

        if (!searchQueriesFile.exists()) {
            searchQueriesFile.createNewFile();
        }
    }

    public void put(String query){

        // TextUtils.isEmpty is also true for null, so null and empty queries are ignored. A
        // repeated query keeps its first position in the set.
        if(!TextUtils.isEmpty(query)) {//if query not empty
            queriesList.add(query);
        }
    }

    /**
     * Returns cached queries that begin with the query, case-sensitive and in insertion order:
     * with {meeting, memo, notes}, the query me gives [meeting, memo]. A null or empty query
     * returns an empty list.
     */
    public List<String> search(String query){
        List<String> founded = new ArrayList<>();

        if(!TextUtils.isEmpty(query)) {//if query not empty
            if (queriesList.size() > 0) {//if queries list not empty
                for (String q : queriesList) {
                    if (q.startsWith(query)) {//query found in cache
                        founded.add(q);
                    }
                }
            }
        }

        return founded;
    }

    /**
     * Always rewrites the whole file, even when nothing was added, encrypting the TAG-joined set
     * with the user name as key.
     */
    public void commit(){
        String login = NimbusSDK.getAccountManager().getUniqueUserName();
        StringBuilder builder = new StringBuilder();

        for(String q: queriesList){
            builder.append(q + TAG);
        }

        String enrData = EDTools.encrypt(login, builder.toString());
        BufferedWriter bw = null;

        try {
            bw = new BufferedWriter(new FileWriter(searchQueriesFile));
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

    /**
     * Deletes only the current user's file; the set in any live instance is kept and would be
     * written again by its commit.
     */
    public static void clearCache(){
        String login = NimbusSDK.getAccountManager().getUniqueUserName();

        File file = new File(AccountCompat.getSearchQueriesFolderPath(), login + ".sq");

        if(file.exists()){
            file.delete();
        }
    }
}
