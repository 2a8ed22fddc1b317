/*
 * Pairs one brush size with four drawable ids: a light and a dark variant for the closed view, and
 * another pair for the drop-down list. The boolean selectors let callers pass a theme flag instead
 * of branching themselves; true picks the light id and false the dark one.
 */
package com.taldevo.nimbusnote.material.v4.widget.painter.toolbar_panel.thickness;

import co.lorretia.nimbusnote.views.painter.instruments.PainterBrushSize;

public class ThicknessItem {

    private int resLightId, resDarkId;
    private int resDropDownLightId, resDropDownDarkId;
    /**
     * The brush size this icon stands for; callers read it back to learn which thickness a chosen
     * row means.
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

    public int getResId(boolean needLightIco) {
        return needLightIco ? getResLightId() : getResDarkId();
    }

    public int getResDropDownLightId() {
        return resDropDownLightId;
    }

    public int getResDropDownDarkId() {
        return resDropDownDarkId;
    }

    public int getResDropDownId(boolean needLightIco) {
        return needLightIco ? getResDropDownLightId() : getResDropDownDarkId();
    }

    public PainterBrushSize.SIZE getSize() {
        return size;
    }
}
