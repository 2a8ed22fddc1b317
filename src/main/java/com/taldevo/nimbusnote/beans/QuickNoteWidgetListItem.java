/*
 * Holds one row of a quick-note widget list: a numeric id, an icon value and a label, all fixed at
 * construction, plus a checkbox state that is the only field settable afterwards.
 */
package com.taldevo.nimbusnote.beans;

public class QuickNoteWidgetListItem {

    private int id;
    private int ico;
    private String lable;
    private boolean cbState;

    public QuickNoteWidgetListItem(int id,int ico, String lable, boolean cbState) {
        this.id = id;
        this.ico = ico;
        this.lable = lable;
        this.cbState = cbState;
    }

    public int getId() {
        return id;
    }

    public int getIco() {
        return ico;
    }

    public String getLabel() {
        return lable;
    }

    public boolean isChecked() {
        return cbState;
    }

    public void setCheckboxState(boolean checked) {
        cbState = checked;
    }



}
