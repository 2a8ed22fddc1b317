package co.lorretia.note.adapter.common;

/**
 * One row of a settings list. The type picks the row's look (see the constants); setters return
 * this so a row is built in one expression. A resource id of 0 means none, and the row then shows
 * the plain text.
 */
public class CommonListItem {

    /**
     * Row types, as the presenters pass them.
     */
    public static final int HEADER = 0;
    public static final int ONE_LINE = 1;
    public static final int TWO_LINE_INFO = 2;
    public static final int TWO_LINE = 3;
    public static final int UPGRADE_TO_PRO = 4;
    public static final int SWITCH = 5;
    public static final int TRAFFIC = 6;
    public static final int SINGLE_BUTTON = 7;
    public static final int EDIT_NOTE_INFO = 8;
    public static final int TWO_LINE_COPY = 12;
    public static final int SWITCH_ONE_LINE = 13;
    public static final int CHECKBOX_ONE_LINE = 14;

    /**
     * The row's own action (upgrade button, logout button, info row), apart from the list's tap
     * listener.
     */
    public interface Callback {
        void call();
    }

    private int id;
    private String text;
    private int textResId;
    private String subText;
    private int subTextResId;
    private int type;
    private boolean state;
    private Callback listener;

    public CommonListItem() {
    }

    public CommonListItem(int id, int textResId, int type) {
        this.id = id;
        this.textResId = textResId;
        this.type = type;
    }

    public CommonListItem(int id, String text, int type) {
        this.id = id;
        this.text = text;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public CommonListItem setId(int id) {
        this.id = id;
        return this;
    }

    public String getText() {
        return text;
    }

    public CommonListItem setText(String text) {
        this.text = text;
        return this;
    }

    public int getTextResId() {
        return textResId;
    }

    public CommonListItem setTextResId(int textResId) {
        this.textResId = textResId;
        return this;
    }

    public String getSubText() {
        return subText;
    }

    public CommonListItem setSubText(String subText) {
        this.subText = subText;
        return this;
    }

    public int getSubTextResId() {
        return subTextResId;
    }

    public CommonListItem setSubTextResId(int subTextResId) {
        this.subTextResId = subTextResId;
        return this;
    }

    public int getType() {
        return type;
    }

    public CommonListItem setType(int type) {
        this.type = type;
        return this;
    }

    public boolean isState() {
        return state;
    }

    public CommonListItem setState(boolean state) {
        this.state = state;
        return this;
    }

    public Callback getListener() {
        return listener;
    }

    public CommonListItem setListener(Callback listener) {
        this.listener = listener;
        return this;
    }
}
