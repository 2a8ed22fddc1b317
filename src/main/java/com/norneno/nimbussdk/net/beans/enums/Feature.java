package com.norneno.nimbussdk.net.beans.enums;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Paid features a workspace may have. Like Privilege, these are bit flags; a set of features is
 * stored as the sum of their values.
 */
public enum Feature {
    @SerializedName("ocr")
    OCR(1),
    @SerializedName("bcr")
    BCR(2);

    private int val;

    Feature(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }

    /**
     * The features whose bit is set in val.
     */
    public static List<Feature> geFeatures(int val) {
        List<Feature> result = new ArrayList<>();
        for (Feature feature : values()) {
            if ((val & feature.val) != 0) {
                result.add(feature);
            }
        }
        return result;
    }
}
