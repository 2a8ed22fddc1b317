/*
 * Keeps past search queries for the current account in an encrypted file and suggests earlier
 * queries by prefix. The constructor makes sure the file exists and loads it. put and search work
 * on the in-memory set only, and nothing reaches disk until commit overwrites the file. clearCache
 * deletes the file, using the same name rule.
 */
package co.lorretia.note.utils.search;

import android.text.TextUtils;

import co.lorretia.core.common.AccountCompat;
import co.lorretia.core.utils.EDTools;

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

    /**
     * Insertion-ordered set: repeating a query keeps its first position, and suggestions come back
     * in that order.
     */
    private Set<String> queriesList = new LinkedHashSet<>();
    private File searchQueriesFile;

    public SearchCacheManager() {
        try {
            createSearchQuriesFileIfNotExist();
        } catch (IOException e) {
            e.printStackTrace();
        }

        readSearchQueryFile();
    }

    private void readSearchQueryFile() {
        StringBuilder text = new StringBuilder();

        String unique;

        BufferedReader br = null;

        try {
            unique = NimbusSDK.getAccountManager().getUniqueUserName();

            br = new BufferedReader(new FileReader(searchQueriesFile));

            String line;

            // Only the first line is read, unlike the folder filter, which joins every line.
            if ((line = br.readLine()) != null) {
                text.append(line);
            }

            String data = EDTools.decrypt(unique, text.toString());

            // Each stored query is followed by TAG, and split drops the trailing empty piece.
            String[] list = data.split(TAG);

            if (list.length > 0) {
                queriesList = new LinkedHashSet<>(Arrays.asList(list));
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void createSearchQuriesFileIfNotExist() throws IOException {
        String un = NimbusSDK.getAccountManager().getUniqueUserName();

        File file = new File(AccountCompat.getSearchQueriesFolderPath());

        if (!file.exists()) {
            file.mkdirs();
        }

        // The file name is the unique user name plus ".sq". clearCache must build the same path.
        searchQueriesFile = new File(AccountCompat.getSearchQueriesFolderPath(), un + ".sq");

        if (!searchQueriesFile.exists()) {
            searchQueriesFile.createNewFile();
        }
    }

    public void put(String key) {
        // Null or empty keys are ignored.
        if (!TextUtils.isEmpty(key)) {
            queriesList.add(key);
        }
    }

    public List<String> search(String key) {
        List<String> keyList = new ArrayList<>();

        if (!TextUtils.isEmpty(key)) {
            if (queriesList.size() > 0) {
                for (String item : queriesList) {
                    if (item.startsWith(key)) {
                        keyList.add(item);
                    }
                }
            }
        }

        return keyList;
    }

    public void commit() {
        String unique = NimbusSDK.getAccountManager().getUniqueUserName();

        StringBuilder sb = new StringBuilder();

        for (String item : queriesList) {
            // Every query in the set, whether put or loaded, is written back followed by TAG.
            sb.append(item + TAG);
        }

        String encodedData = EDTools.encrypt(unique, sb.toString());

        BufferedWriter out = null;

        try {
            // FileWriter without append replaces the whole file. A write error is only logged, and
            // the queries stay in memory.
            out = new BufferedWriter(new FileWriter(searchQueriesFile));

            out.write(encodedData);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void clearCache() {
        String unique = NimbusSDK.getAccountManager().getUniqueUserName();

        File file = new File(AccountCompat.getSearchQueriesFolderPath(), unique + ".sq");

        if (file.exists()) {
            // Instances that already exist keep their set and write it again on commit.
            file.delete();
        }
    }
}
