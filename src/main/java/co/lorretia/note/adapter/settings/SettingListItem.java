/*
 * Describes one row of a settings list: its view type, a label and secondary text given either as
 * a string resource id or as a plain string, an icon, a boolean state and an optional callback.
 * The factory reads the type to pick a layout and view holder, and each holder reads the other
 * fields. Every setter returns the same instance so items can be built in one chained expression.
 */
package co.lorretia.note.adapter.settings;

import co.lorretia.note.adapter.base.SelectionViewHolder;

import java.io.Serializable;
import java.util.ArrayList;

public class SettingListItem implements Serializable, SelectionViewHolder.SelectionInfo {

    /**
     * Drawable resource id shown by the quick-widget row; 0 when never set.
     */
    private int ico = 0;

    /**
     * Holders show text only when textResId is 0, so a non-zero resource id always wins over the
     * string; the same rule applies to subText and subTextResId.
     */
    private String text, subText;
    private int textResId, subTextResId;

    /**
     * Lines handed as one list to the collapsing text row; other row kinds ignore it.
     */
    private ArrayList<String> subTextArray;

    /**
     * Returned through SelectionInfo so the base selection holder can tell whether this row takes
     * part in list selection.
     */
    private boolean selectInList;

    private int id;
    /**
     * One of the constants below; it is returned unchanged as the view type.
     */
    private int type;

    /**
     * Checked state for switch and checkbox rows; those holders write it back when the user
     * toggles the control.
     */
    private boolean state;

    /**
     * Run only by the single-button row when its button is tapped.
     */
    private Callback callback;

    /**
     * Each value must be unique, because the adapter uses it directly as the view type and the
     * factory maps it to one layout.
     */
    public static final int SEPARATOR = 0;
    public static final int ONE_LINE = 1;
    public static final int TWO_LINE = 2;
    public static final int UPGRADE_TO_PRO = 3;
    public static final int SWITCH_ITEM = 4;
    public static final int TRAFFIC = 5;
    public static final int SINGLE_BUTTON = 6;
    public static final int EDIT_NOTE_INFO = 7;
    public static final int QUICK_NOTE_WIDGET = 8;
    public static final int COLLAPSED_TEXT_TWO_LINE = 9;
    public static final int TWO_LINE_DETAIL = 10;
    public static final int TWO_LINE_COPY = 11;
    public static final int SWITCH_ITEM_ONE_LINE = 12;
    public static final int SEPARATOR_BLACK = 13;
    public static final int ONE_LINE_CHECKBOX = 14;
    public static final int TWO_LINE_CHECKBOX = 15;

    public SettingListItem(){

    }

    /**
     * Text is given as a string resource id; text stays null.
     */
    public SettingListItem(int id, int textResId, int type) {
        this.id = id;
        this.textResId = textResId;
        this.type = type;
    }

    public SettingListItem(int id, String text, int type) {
        this.id = id;
        this.text = text;
        this.type = type;
    }

    @Override
    public String getSelectionId() {
        return String.valueOf(id);
    }

    @Override
    public boolean isSelectInList() {
        return selectInList;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns this so calls chain, e.g. new SettingListItem(1, "Sync",
     * SWITCH_ITEM).setState(true).
     */
    public SettingListItem setId(int id) {
        this.id = id;
        return this;
    }

    public int getTextResId() {
        return textResId;
    }

    public SettingListItem setTextResId(int textResId) {
        this.textResId = textResId;
        return this;
    }

    public String getText() {
        return text;
    }

    public SettingListItem setText(String text) {
        this.text = text;
        return this;
    }

    public String getSubText() {
        return subText;
    }

    public SettingListItem setSubText(String subText) {
        this.subText = subText;
        return this;
    }

    public int getSubTextResId() {
        return subTextResId;
    }

    public SettingListItem setSubTextResId(int subTextResId) {
        this.subTextResId = subTextResId;
        return this;
    }

    public ArrayList<String> getSubTextArray() {
        return subTextArray;
    }

    public SettingListItem setSubTextArray(ArrayList<String> subTextArray) {
        this.subTextArray = subTextArray;
        return this;
    }

    public int getType() {
        return type;
    }

    public SettingListItem setType(int type) {
        this.type = type;
        return this;
    }

    public boolean isState() {
        return state;
    }

    public SettingListItem setState(boolean state) {
        this.state = state;
        return this;
    }

    public SettingListItem setSelectInList(boolean selectInList) {
        this.selectInList = selectInList;
        return this;
    }

    public int getIco() {
        return ico;
    }

    public SettingListItem setIco(int ico) {
        this.ico = ico;
        return this;
    }

    public Callback getListener() {
        return callback;
    }

    public SettingListItem setListener(Callback listener) {
        this.callback = listener;
        return this;
    }

    public interface Callback {
        void call();
    }
}
