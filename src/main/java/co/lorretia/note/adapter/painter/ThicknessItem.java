/*
 * Immutable description of one brush thickness choice: four icon resource ids (light and dark, for
 * the collapsed view and for the drop-down list) and the brush size it selects. The two selector
 * methods choose between the light and dark id of a pair from a single flag passed in by the
 * adapter.
 */
package co.lorretia.note.adapter.painter;

import co.lorretia.nimbusnote.views.painter.instruments.PainterBrushSize;

public class ThicknessItem {
    private int resLightId;
    private int resDarkId;
    private int resDropDownLightId;
    private int resDropDownDarkId;
    /**
     * The brush size the picker applies when this item is chosen; icons are only for display.
     */
    private PainterBrushSize.SIZE size;

    public ThicknessItem(int resLightId, int resDarkId, int resDropDownLightId, int resDropDownDarkId, PainterBrushSize.SIZE size) {
        this.resLightId = resLightId;
        this.resDarkId = resDarkId;
        this.resDropDownLightId = resDropDownLightId;
        this.resDropDownDarkId = resDropDownDarkId;
        this.size = size;
    }

    public int getResLightId() {
        return resLightId;
    }

    public int getResDarkId() {
        return resDarkId;
    }

    /**
     * Flag true returns resLightId and false returns resDarkId. For example, an item built as (10,
     * 20, 30, 40, size) gives 10 for true and 20 for false.
     */
    public int getResId(boolean supportLightIcon) {
        if (supportLightIcon) {
            return getResLightId();
        } else {
            return getResDarkId();
        }
    }

    public int getResDropDownLightId() {
        return resDropDownLightId;
    }

    public int getResDropDownDarkId() {
        return resDropDownDarkId;
    }

    /**
     * Same choice for the drop-down pair: with the example item above, true gives 30 and false
     * gives 40.
     */
    public int getResDropDownId(boolean supportLightIcon) {
        if (supportLightIcon) {
            return getResDropDownLightId();
        } else {
            return getResDropDownDarkId();
        }
    }

    public PainterBrushSize.SIZE getSize() {
        return size;
    }
}
