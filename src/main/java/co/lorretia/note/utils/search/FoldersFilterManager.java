/*
 * Keeps the set of folder ids chosen as a search filter, saved per account in an encrypted file.
 * The constructor makes sure the file exists and loads it. addOrRemove and clearFilters change
 * only the in-memory set and mark it changed, and commit writes it back. ALL_SELECTED sits in the
 * set as a marker meaning no specific folder is chosen: it is added on load or clear and removed
 * before writing.
 */
package co.lorretia.note.utils.search;

import android.text.TextUtils;

import co.lorretia.core.common.AccountCompat;
import co.lorretia.core.utils.EDTools;
import co.lorretia.note.adapter.search.bean.SearchResultItem;
import co.lorretia.note.app.App;

import com.selvotro.cropper.R;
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

    public static final int FOLDER_FILTER = 10911;
    private static final String TAG = "</nimbusnote>";

    public static String ALL_SELECTED = App.resources().getString(R.string.refine_folder_all_selected);

    /**
     * LinkedHashSet drops duplicate ids and keeps insertion order, which both getFilterFoldersList
     * and the saved file follow.
     */
    private Set<String> foldersFilterList = new LinkedHashSet<>();
    private File foldersFilterFile;
    /**
     * Any change sets this flag and nothing here resets it, so after a first change every later
     * commit rewrites the file and returns true.
     */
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
        String unique = NimbusSDK.getAccountManager().getUniqueUserName();

        File file = new File(AccountCompat.getSearchQueriesFolderPath());

        if (!file.exists()) {
            file.mkdirs();
        }

        // The file name is the account's unique user name plus "f.sq". clearCache rebuilds this
        // exact path.
        foldersFilterFile = new File(AccountCompat.getSearchQueriesFolderPath(), unique + "f.sq");

        if (!foldersFilterFile.exists()) {
            foldersFilterFile.createNewFile();
        }
    }

    private void readFoldersListFilterFile() {
        String unique = NimbusSDK.getAccountManager().getUniqueUserName();

        StringBuilder builder = new StringBuilder();

        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(foldersFilterFile));

            String line;

            // Lines are joined with no separator, so the whole file is decrypted as one string.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            String data = EDTools.decrypt(unique, builder.toString());

            // Each saved id is followed by TAG, and split drops trailing empty strings, so
            // "a</nimbusnote>b</nimbusnote>" gives [a, b].
            String[] dataList = data.split(TAG);

            if (dataList.length > 0) {
                // An empty first token, as when no ids were saved, becomes ALL_SELECTED, so the
                // filter reads as all folders.
                if (dataList[0].equals("")) {
                    dataList[0] = ALL_SELECTED;
                }

                foldersFilterList = new LinkedHashSet<>(Arrays.asList(dataList));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void addOrRemove(SearchResultItem... items) {
        if (items.length > 0) {
            isFilterChanged = true;

            // The marker is removed first so that the size and membership checks below count real
            // folder ids only.
            foldersFilterList.remove(ALL_SELECTED);

            // The first item alone decides the mode: all items are added if its id is absent,
            // otherwise all are removed. When exactly one id remains, the items are always added,
            // so {A} with addOrRemove(A) stays {A}.
            if (foldersFilterList.size() == 1 || !foldersFilterList.contains(items[0].globalId)) {
                for (SearchResultItem item : items) {
                    foldersFilterList.add(item.globalId);
                }
            } else {
                for (SearchResultItem item : items) {
                    foldersFilterList.remove(item.globalId);
                }
            }
        }
    }

    public void clearFilters() {
        isFilterChanged = true;

        foldersFilterList.clear();
        foldersFilterList.add(ALL_SELECTED);
    }

    public boolean commit() {
        if (isFilterChanged) {
            StringBuilder sb = new StringBuilder();

            // This also removes the marker from the live set, so getFilterFolders no longer
            // contains it after commit.
            foldersFilterList.remove(ALL_SELECTED);

            for (String item : foldersFilterList) {
                // Empty ids are skipped so they cannot come back as empty tokens on the next load.
                if (!TextUtils.isEmpty(item)) {
                    sb.append(item + TAG);
                }
            }

            String unique = NimbusSDK.getAccountManager().getUniqueUserName();
            String encodedData = EDTools.encrypt(unique, sb.toString());

            BufferedWriter out = null;

            try {
                out = new BufferedWriter(new FileWriter(foldersFilterFile));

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

        return isFilterChanged;
    }

    public Set<String> getFilterFolders() {
        // Returns the live set, so a caller's edits change this manager without setting
        // isFilterChanged.
        return foldersFilterList;
    }

    public List<String> getFilterFoldersList() {
        return new ArrayList<>(foldersFilterList);
    }

    public static void clearCache() {
        String unique = NimbusSDK.getAccountManager().getUniqueUserName();

        File file = new File(AccountCompat.getSearchQueriesFolderPath(), unique + "f.sq");

        // Any existing instance keeps its in-memory set and can write the file again on commit.
        file.delete();
    }
}
