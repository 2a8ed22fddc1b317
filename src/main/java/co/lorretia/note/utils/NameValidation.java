/*
 * Validates a user-entered folder or tag name before it is saved. It shows a snackbar with the
 * reason whenever the name is rejected. A name is trimmed, must be non-empty and may use only word
 * characters, dots, commas, whitespace, underscores and hyphens. A folder name must not already
 * exist under the given parent, and a tag name must not already exist. Any other objName gets only
 * the emptiness and character checks.
 */
package co.lorretia.note.utils;

import android.content.Context;

import co.lorretia.core.ui.view.SnackbarCompat;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.FolderObjDao;
import co.lorretia.note.db.dao.TagObjDao;

import com.selvotro.cropper.R;

public class NameValidation {

    private Context context;

    private FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
    private TagObjDao tagObjDao = DaoProvider.getTagObjDao();

    public NameValidation(Context context) {
        this.context = context;
    }

    /**
     * Without a parentId, the folder duplicate check runs with a null parent.
     */
    public boolean isNameValidate(String nameForEval, String objName) {
        return isNameValidate(nameForEval, objName, null);
    }

    public boolean isNameValidate(String nameForEval, String objName, String parentId) {
        // A null type is treated like an unknown type, so no duplicate lookup is made.
        if (objName == null) {
            objName = "";
        }

        String trimmedName = nameForEval.trim();

        boolean result = true;
        String message = null;

        if (trimmedName.equals("")) {
            message = context.getString(R.string.text_field_cant_be_empty);
            result = false;
        } else {
            // \w in Java regex is ASCII letters, digits and underscore by default. For example
            // "Work notes-2" passes, while "a/b" or a name in Cyrillic letters fails as bad
            // symbols.
            if (trimmedName.matches("[\\w\\.,\\s_-]+")) {
                if (objName.equalsIgnoreCase("folder")) {
                    // Only folders under the same parent count as duplicates, so the same name may
                    // exist under another parent.
                    if (folderObjDao.checkIfSubFolderExistInFolder(trimmedName, parentId)) {
                        message = context.getString(R.string.text_folder_is_already_exist, trimmedName);
                        result = false;
                    }
                } else if (objName.equalsIgnoreCase("tag")) {
                    if (tagObjDao.checkIfTagExist(trimmedName)) {
                        message = context.getString(R.string.text_tag_is_already_exist, trimmedName);
                        result = false;
                    }
                }
            } else {
                message = context.getString(R.string.text_bad_symbols);
                result = false;
            }
        }

        // At most one message is set per call, so a rejection shows exactly one snackbar.
        if (message != null) {
            makeToast(message);
        }

        return result;
    }

    private void makeToast(String text) {
        SnackbarCompat.getInstance(context, text).show();
    }

}
