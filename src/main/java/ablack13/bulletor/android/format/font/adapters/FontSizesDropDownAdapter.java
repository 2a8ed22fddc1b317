/*
 * Binds font-size choices into rows of a drop-down list, all built from one shared row layout. It
 * shows a check image on the row whose size text equals the label of the inherited anchor, when an
 * anchor is set.
 */
package ablack13.bulletor.android.format.font.adapters;

import ablack13.bulletor.android.R;
import ablack13.bulletor.android.format.beans.FontSizeItem;
import ablack13.bulletor.android.format.font.DropDownAdapter;
import ablack13.bulletor.android.widget.NimbusTextView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class FontSizesDropDownAdapter extends DropDownAdapter<FontSizeItem, FontSizesDropDownAdapter.FontSizeViewHolder> {


    public FontSizesDropDownAdapter(Context context, List<FontSizeItem> items) {
        super(context, items, R.layout.v4_item_spinner_drop_down_list);
    }

    @Override
    protected FontSizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontSizeViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.v4_item_spinner_drop_down_list,
                null, false));
    }

    @Override
    protected void onBindDropViewHolder(FontSizeViewHolder viewHolder, FontSizeItem fontSizeItem, int position) {
        viewHolder.textView.setText(fontSizeItem.getFontSize());
        // The match is exact: an item "14" is marked only when the anchor label reads "14", not
        // "14pt". With no anchor, every row stays unmarked.
        if (anchor != null && fontSizeItem.getFontSize().equals(anchor.getLabelText())) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the image's space, so the text stays aligned
            // whether or not a row is marked.
            viewHolder.imageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // There is one view type, so any recycled row fits any position.
        return 0;
    }

    class FontSizeViewHolder extends DropDownAdapter.ViewHolder {

        private NimbusTextView textView;
        private ImageView imageView;

        public FontSizeViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text1);
            imageView = itemView.findViewById(R.id.iv_done);
        }
    }
}
