/*
 * Keeps the current account's set of selected tag filters and stores it in an encrypted file in
 * the search queries folder, named from the account's unique user name plus "t.sq". The
 * constructor makes sure the folder and file exist and then loads the set. addOrRemove and
 * clearFilters change only the in-memory set and mark it changed, and commit writes it back only
 * after such a change. Tags are stored as one string, each followed by TAG, encrypted with the
 * user name through EDTools. ALL_SELECTED is an in-memory placeholder for "no specific tags" and
 * is never written to the file.
 */
package co.lorretia.note.utils.search;

import android.text.TextUtils;

import co.lorretia.core.common.AccountCompat;
import co.lorretia.core.utils.EDTools;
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

public class TagsFilterManager {
    /**
     * Separator placed after each tag in the stored text; a tag that contains this string would
     * come back as several tags on reading.
     */
    private static final String TAG = "</nimbusnote>";

    /**
     * Placeholder entry read from the app resources when the class loads; commit removes it before
     * writing.
     */
    public static String ALL_SELECTED = App.resources().getString(R.string.text_all_tags);

    private File tagsFilterFile;
    private Set<String> tagsFilterList = new LinkedHashSet<>();
    /**
     * Set by every edit call and never reset, so each later commit on the same instance rewrites
     * the file.
     */
    private boolean isFilterChanged;

    public static final int TAG_FILTER = 10912;

    /**
     * A failure to create the file is only logged; the read still runs, and if it also fails the
     * set stays empty.
     */
    public TagsFilterManager() {
        try {
            createTagsFilterFileIfNotExist();
        } catch (IOException e) {
            e.printStackTrace();
        }
        readTagsListFilterFile();
    }

    private void createTagsFilterFileIfNotExist() throws IOException {
        String email = NimbusSDK.getAccountManager().getUniqueUserName();
        File fold = new File(AccountCompat.getSearchQueriesFolderPath());
        if (!fold.exists()) {
            fold.mkdirs();
        }

        // clearCache builds this same path, so both places must change together.
        tagsFilterFile = new File(AccountCompat.getSearchQueriesFolderPath(), email + "t.sq");
        if (!tagsFilterFile.exists()) {
            tagsFilterFile.createNewFile();
        }
    }

    private void readTagsListFilterFile() {
        String email = NimbusSDK.getAccountManager().getUniqueUserName();
        FileReader fileReader = null;
        StringBuilder encryption = new StringBuilder();
        try {
            fileReader = new FileReader(tagsFilterFile);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String line = null;

            // Lines are joined without separators because commit writes one string with no line
            // breaks.
            while ((line = bufferedReader.readLine()) != null) {
                encryption.append(line);
            }

            String data = EDTools.decrypt(email, encryption.toString());
            // split drops trailing empty strings, so the separator commit writes after the last
            // tag leaves no empty entry; for example "work</nimbusnote>home</nimbusnote>" gives
            // ["work", "home"].
            String[] array = data.split(TAG);
            // Empty text splits into one empty element, which becomes ALL_SELECTED; text made only
            // of separators splits into none, and the set is left as it was.
            if (array.length > 0) {
                if (array[0].equals("")) {
                    array[0] = ALL_SELECTED;
                }
                tagsFilterList = new LinkedHashSet<>(Arrays.asList(array));
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void addOrRemove(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            isFilterChanged = true;
            tagsFilterList.remove(ALL_SELECTED);
            // With exactly one entry the tag is always added, so toggling the only selected tag
            // leaves it in place; clearFilters is the way back to ALL_SELECTED.
            if (tagsFilterList.size() == 1 || !tagsFilterList.contains(tag)) {
                tagsFilterList.add(tag);
            } else {
                tagsFilterList.remove(tag);
            }
        }
    }

    /**
     * Marks the set changed, so the next commit writes an empty list.
     */
    public void clearFilters() {
        isFilterChanged = true;
        tagsFilterList.clear();
        tagsFilterList.add(ALL_SELECTED);
    }

    public boolean commit() {
        if (isFilterChanged) {
            String email = NimbusSDK.getAccountManager().getUniqueUserName();
            StringBuilder data = new StringBuilder();
            // This also removes the placeholder from the live set, so after a commit it is absent
            // until clearFilters or a new read.
            tagsFilterList.remove(ALL_SELECTED);

            for (String cur : tagsFilterList) {
                if (!TextUtils.isEmpty(cur)) {
                    // For example {"work", "home"} becomes "work</nimbusnote>home</nimbusnote>"
                    // before encryption.
                    data.append(cur + TAG);
                }
            }

            String encryption = EDTools.encrypt(email, data.toString());
            BufferedWriter bufferedWriter = null;
            try {
                // FileWriter replaces the whole file, and creates it again if it was deleted.
                bufferedWriter = new BufferedWriter(new FileWriter(tagsFilterFile));
                bufferedWriter.write(encryption);

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufferedWriter != null) {
                    try {
                        bufferedWriter.flush();
                        bufferedWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        // Reports whether any edit happened since construction, even when the write failed.
        return isFilterChanged;
    }

    public Set<String> getFilterTags() {
        // Returns the internal set itself, so changes made by the caller affect what commit
        // writes.
        return tagsFilterList;
    }

    public List<String> getFilterTagsList() {
        // A copy in insertion order, which is the order tags were read or added.
        return new ArrayList<>(tagsFilterList);
    }

    /**
     * Deletes the current account's file without touching any existing manager; its in-memory set
     * stays, and its next commit writes the file again.
     */
    public static void clearCache() {
        String email = NimbusSDK.getAccountManager().getUniqueUserName();
        File tagsCacheFile = new File(AccountCompat.getSearchQueriesFolderPath(), email + "t.sq");
        tagsCacheFile.delete();
    }
}
