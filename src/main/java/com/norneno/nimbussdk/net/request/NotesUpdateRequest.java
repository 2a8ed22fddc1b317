/*
 * Builds the notes-update request, whose body gathers, for one workspace, what to store, what to
 * remove and which tags to rename. Callers create a RequestBody with the workspace id, feed it
 * lists through the store, remove and rename methods, and pass it to the request constructor. Each
 * section, and each list inside it, is created only on the first non-empty addition, so sections
 * nobody fed stay null. Later calls append to what is already there. setAsDefFolder works only on
 * entries already stored, so it must run after storeNotes or storeFolders.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.common.Base_Request_Body;
import com.norneno.nimbussdk.net.response.entities.AbstractNote;
import com.norneno.nimbussdk.net.response.entities.SyncFolderEntity;
import com.norneno.nimbussdk.net.response.entities.SyncFullNoteUpdateEntity;
import com.norneno.nimbussdk.net.response.entities.SyncHeaderNoteUpdateEntity;

import java.util.ArrayList;
import java.util.List;

public class NotesUpdateRequest extends Base_Request {

    private RequestBody body;

    /**
     * The body is kept by reference, so later changes to the same RequestBody object are still
     * seen by this request.
     */
    public NotesUpdateRequest(RequestBody body) {
        super(ApiConst.ACTION_NOTES_UPDATE);
        this.body = body;
    }

    public static class RequestBody extends Base_Request_Body {
        /**
         * Parent id that setAsDefFolder writes in place of the folder it is given.
         */
        private static final String DEFAULT_FOLDER = "default";

        private Remove                  remove;
        private Store                   store;
        private List<RenameTag>         renameTags;

        public RequestBody(String workSpaceId) {
            super(workSpaceId);
        }

        /**
         * Folders and notes share store.notes, so calling storeFolders and then storeNotes yields
         * one list with the folders first. A null or empty list leaves store untouched, so no
         * empty section is created.
         */
        public void storeFolders(List<AbstractNote> storeFolders) {
            if(storeFolders!=null && storeFolders.size() > 0) {
                if(store==null) {
                    store = new Store();
                }
                if(store.notes==null) {
                    store.notes = new ArrayList<>();
                }
                store.notes.addAll(storeFolders);
            }
        }

        public void storeNotes(List<AbstractNote> storeNotes) {
            if(storeNotes!=null && storeNotes.size() > 0) {
                if(store==null) {
                    store = new Store();
                }
                if(store.notes==null) {
                    store.notes = new ArrayList<>();
                }
                store.notes.addAll(storeNotes);
            }
        }

        /**
         * Tags are appended as given, and duplicates across calls are not filtered.
         */
        public void storeTags(List<String> storeTags) {
            if(storeTags!=null && storeTags.size() > 0) {
                if(store==null) {
                    store = new Store();
                }
                if(store.tags==null) {
                    store.tags = new ArrayList<>();
                }
                store.tags.addAll(storeTags);
            }
        }

        public void removeTags(List<String> removeTags) {
            if(removeTags!=null && removeTags.size() > 0) {
                if(remove==null) {
                    remove = new Remove();
                }
                if(remove.tags==null) {
                    remove.tags = new ArrayList<>();
                }
                remove.tags.addAll(removeTags);
            }
        }

        /**
         * Folder ids go to remove.notes, the same list removeNotes fills; for example,
         * removeFolders of [a] and then removeNotes of [b] gives notes = [a, b].
         */
        public void removeFolders(List<String> removeFolders) {
            if(removeFolders!=null && removeFolders.size() > 0) {
                if(remove==null) {
                    remove = new Remove();
                }
                if(remove.notes==null) {
                    remove.notes = new ArrayList<>();
                }
                remove.notes.addAll(removeFolders);
            }
        }

        public void removeNotes(List<String> removeNotes) {
            if(removeNotes!=null && removeNotes.size() > 0) {
                if(remove==null) {
                    remove = new Remove();
                }
                if(remove.notes==null) {
                    remove.notes = new ArrayList<>();
                }
                remove.notes.addAll(removeNotes);
            }
        }

        /**
         * Attachment ids get their own remove.attachements list, created on first use.
         */
        public void removeAttachements(List<String> removeAttachements) {
            if(removeAttachements!=null && removeAttachements.size() > 0) {
                if(remove==null) {
                    remove = new Remove();
                }
                if(remove.attachements==null) {
                    remove.attachements = new ArrayList<>();
                }
                remove.attachements.addAll(removeAttachements);
            }
        }

        /**
         * Despite the set prefix, this appends: two calls with one rename each leave two entries.
         */
        public void setRenameTags(List<RenameTag> renameTags) {
            if(renameTags!=null && renameTags.size() > 0) {
                if(this.renameTags==null) {
                    this.renameTags = new ArrayList<>();
                }
                this.renameTags.addAll(renameTags);
            }
        }

        /**
         * Stored notes and folders whose parent is the given folder are moved to the default
         * folder, e.g. when the service no longer has that folder.
         */
        public void setAsDefFolder(String folderGlobalId) {
            // There is nothing to reassign when no notes were stored, and a null id would match
            // nothing.
            if (store == null || store.notes == null || folderGlobalId == null) {
                return;
            }
            // Only entries whose own parent_id equals the given id change, and both parent_id and
            // root_parent_id become "default". For example, setAsDefFolder("f1") moves an entry
            // with parent_id "f1" but not the entries nested deeper below it. Entries of any other
            // type are skipped.
            for (AbstractNote note : store.notes) {
                if (note instanceof SyncFullNoteUpdateEntity && folderGlobalId.equals(((SyncFullNoteUpdateEntity) note).parent_id)) {
                    ((SyncFullNoteUpdateEntity) note).parent_id = DEFAULT_FOLDER;
                    ((SyncFullNoteUpdateEntity) note).root_parent_id = DEFAULT_FOLDER;
                } else if (note instanceof SyncHeaderNoteUpdateEntity && folderGlobalId.equals(((SyncHeaderNoteUpdateEntity) note).parent_id)) {
                    ((SyncHeaderNoteUpdateEntity) note).parent_id = DEFAULT_FOLDER;
                    ((SyncHeaderNoteUpdateEntity) note).root_parent_id = DEFAULT_FOLDER;
                } else if (note instanceof SyncFolderEntity && folderGlobalId.equals(((SyncFolderEntity) note).parent_id)) {
                    ((SyncFolderEntity) note).parent_id = DEFAULT_FOLDER;
                    ((SyncFolderEntity) note).root_parent_id = DEFAULT_FOLDER;
                }
            }
        }

        /**
         * One tag rename, from the old name to the new name, under the field names the body
         * carries.
         */
        static public class RenameTag {
            public String  oldtag;
            public String  newtag;

            public RenameTag(String oldtag, String newtag) {
                this.oldtag = oldtag;
                this.newtag = newtag;
            }
        }

        /**
         * Ids to delete, grouped by kind; notes holds both note ids and folder ids.
         */
        static public class Remove {
            List<String>    notes;
            List<String>    tags;
            List<String>    attachements;

        }

        /**
         * Entries to create or update: AbstractNote objects in notes and plain tag names in tags.
         */
        static public class Store {
            List<AbstractNote>  notes;
            List<String>        tags;
        }
    }
}
