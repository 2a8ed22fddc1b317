/*
 * Wraps a point size as a drop-down entry whose label is the number followed by "pt", so 12
 * becomes "12pt".
 */
package ablack13.bulletor.android.format.beans;

import ablack13.bulletor.android.format.font.DropDownItem;

public class FontSizeItem implements DropDownItem {

    private String size;

    public FontSizeItem(int size) {
        this.size = size + "pt";
    }

    public String getFontSize() {
        return size;
    }

    @Override
    public String getLabel() {
        return getFontSize();
    }
}
