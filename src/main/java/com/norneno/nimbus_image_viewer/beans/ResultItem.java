/*
 * Pairs an image path string with one of four TYPE values; there are no setters, so the
 * constructor fixes both.
 */
package com.norneno.nimbus_image_viewer.beans;

public class ResultItem {

    private String imageItem;
    private TYPE type;

    public ResultItem(String imagePath, TYPE type) {
        this.imageItem = imagePath;
        this.type = type;
    }

    public String getImageItem() {
        return imageItem;
    }

    public TYPE getType() {
        return type;
    }

    /**
     * Package-private, so code outside this package cannot name TYPE directly.
     */
    enum TYPE {
        DELETE,
        ROTATE,
        SHARE,
        EDIT
    }

}
