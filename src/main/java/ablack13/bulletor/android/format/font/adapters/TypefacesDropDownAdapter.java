/*
 * Binds typeface choices into drop-down rows and draws each row's name in the typeface it names. A
 * check image appears on every row whose typeface name begins with the inherited anchor's label.
 */
package ablack13.bulletor.android.format.font.adapters;

import ablack13.bulletor.android.R;
import ablack13.bulletor.android.format.beans.TypefaceItem;
import ablack13.bulletor.android.format.font.DropDownAdapter;
import ablack13.bulletor.android.widget.NimbusTextView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class TypefacesDropDownAdapter extends DropDownAdapter<TypefaceItem, TypefacesDropDownAdapter.TypefaceViewHolder> {


    public TypefacesDropDownAdapter(Context context, List<TypefaceItem> typefaceDataList) {
        super(context, typefaceDataList, R.layout.v4_item_spinner_drop_down_list);
    }

    @Override
    protected void onBindDropViewHolder(TypefaceViewHolder viewHolder, TypefaceItem typefaceItem, int position) {
        // устанавливаем данные на ноду
        viewHolder.textView.setText(typefaceItem.getTypeface().getTypeFaceName());
        // Rendering each name in its own typeface lets the list work as a preview of every choice.
        viewHolder.textView.setTypeFace(typefaceItem.getTypeface());
        // The label is read only when an anchor exists, and the condition below checks the anchor
        // first, so startsWith is never reached without one.
        String labelText = anchor != null ? anchor.getLabelText() : null;
        String typefaceName = typefaceItem.getTypeface().getTypeFaceName();
        // This is a prefix match: with the label "Serif", both "Serif" and "Serif Bold" get
        // marked, so several rows can show the check at once.
        if (anchor!=null && typefaceName.startsWith(labelText)) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public TypefaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TypefaceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.v4_item_spinner_drop_down_list,
                parent, false));

    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, since every row comes from the same layout.
        return 0;
    }


    static class TypefaceViewHolder extends DropDownAdapter.ViewHolder {
        private NimbusTextView textView;
        private ImageView imageView;
        public TypefaceViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text1);
            imageView = itemView.findViewById(R.id.iv_done);
        }
    }
}
