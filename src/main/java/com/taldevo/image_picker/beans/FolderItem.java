/*
 * Data holder for an image folder: its name, path, cover image and image list. Equality compares
 * paths case-insensitively, while hashCode mixes all four fields, and toString shows only name and
 * path.
 */
package com.taldevo.image_picker.beans;

import java.util.List;

public class FolderItem {
    public String name;
    public String path;
    public ImageItem cover;
    public List<ImageItem> images;

    @Override
    public boolean equals(Object o) {
        try {
            FolderItem other = (FolderItem) o;
            return this.path.equalsIgnoreCase(other.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        // An argument that is not a FolderItem falls back to identity equality after the stack
        // trace is printed.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (cover != null ? cover.hashCode() : 0);
        result = 31 * result + (images != null ? images.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "FolderItem{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
