package ablack13.bulletor.android.format.font;

/**
 * An entry of a {@link DropDownButtonView}: the text the button shows once the entry is picked.
 */
public interface DropDownItem {
    String getLabel();
}
