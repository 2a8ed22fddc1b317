package ablack13.bulletor.android.format.beans;

import ablack13.bulletor.android.format.font.DropDownItem;
import ablack13.bulletor.android.widget.NimbusTextView;

/**
 * A typeface entry of the format panel's font drop-down, labelled with the typeface's name.
 */
public class TypefaceItem implements DropDownItem {

    private NimbusTextView.TYPEFACE typeface;

    public TypefaceItem(NimbusTextView.TYPEFACE typeface) {
        this.typeface = typeface;
    }

    public NimbusTextView.TYPEFACE getTypeface() {
        return typeface;
    }

    @Override
    public String getLabel() {
        return typeface.getTypeFaceName();
    }
}
