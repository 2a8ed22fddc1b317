/*
 * Folder data for sync, with a comparator that orders folders by date_added, newest first. The
 * only accessors wrap date_updated_user.
 */
package com.norneno.nimbussdk.net.response.entities;

import java.util.Comparator;

public class SyncFolderEntity implements AbstractNote {
    public String global_id;
    public String parent_id;
    public String title;
    public long date_added;
    public long date_added_user;
    public long date_updated_user;
    public String type;
    public long index;
    public String color;
    public String root_parent_id;
    public Integer shared;

    public long getDateUpdatedUser() {
        return date_updated_user;
    }

    public void setDateUpdatedUser(long date_updated_user) {
        this.date_updated_user = date_updated_user;
    }

    public static class ComparatorImpl implements Comparator<SyncFolderEntity> {
        @Override
        public boolean equals(Object object) {
            // Reports no object as equal to this comparator, not even itself.
            return false;
        }

        @Override
        public int compare(SyncFolderEntity lhs, SyncFolderEntity rhs) {
            if (lhs.date_added == rhs.date_added)
                return 0;

            // Descending order: lhs 5 and rhs 10 return 1, so lhs sorts after rhs; equal dates
            // return 0 above.
            return rhs.date_added > lhs.date_added ? 1 : -1;
        }
    }
}
