package com.taldevo.image_picker.beans;

/**
 * One image found on the device: its file path, display name and date (MediaStore's columns). Two
 * items are the same image when their paths are, as FolderItem compares folders.
 */
public class ImageItem {
    public String path;
    public String name;
    public long time;

    public ImageItem(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageItem)) {
            return false;
        }
        ImageItem other = (ImageItem) o;
        return path != null && path.equalsIgnoreCase(other.path);
    }

    @Override
    public int hashCode() {
        return path != null ? path.toLowerCase().hashCode() : 0;
    }
}
