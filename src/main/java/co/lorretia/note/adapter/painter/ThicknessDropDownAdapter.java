/*
 * Adapter for a brush-thickness picker built on a view-holder array adapter. It shows each
 * ThicknessItem as an icon both in the collapsed selection and in the drop-down list. The icon
 * variant is chosen by two theme flags that are read once, when the adapter is created. Both view
 * and drop-down holders inflate the same layout and differ only in which icon pair of the item
 * they bind.
 */
package co.lorretia.note.adapter.painter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ablack13.bulletor.android.common.ViewHolderSupportArrayAdapter;
import co.lorretia.core.utils.ThemeUtils;

import com.bvblogic.nimbusnote.R;

import java.util.List;

public class ThicknessDropDownAdapter extends ViewHolderSupportArrayAdapter<ThicknessItem,
        ThicknessDropDownAdapter.ThicknessViewHolder> implements ViewHolderSupportArrayAdapter.DropDownViewHolderSupport<ThicknessItem,
                ThicknessDropDownAdapter.ThicknessDropDownViewHolder> {

    /**
     * Both flags are read once, when the adapter is constructed. A theme switch afterwards is only
     * picked up by a new adapter. A dark theme gives true, which selects the light icons.
     */
    private boolean supportLightIcon = ThemeUtils.isDarkTheme();
    private boolean supportDropDownLightIcon = ThemeUtils.isDarkTheme();

    public ThicknessDropDownAdapter(Context context, List<ThicknessItem> items, int resourceId) {
        super(context, items, resourceId);
    }

    @Override
    protected void onBindViewHolder(ThicknessViewHolder holder, ThicknessItem item, int position) {
        // With supportLightIcon true, getResId returns the item's light icon id; otherwise it
        // returns the dark one.
        holder.imageView.setImageResource(item.getResId(supportLightIcon));
    }

    @Override
    protected ThicknessViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThicknessViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.v4_thickness_item,
                parent, false));
    }

    @Override
    public void onBindDropDownViewHolder(ThicknessDropDownViewHolder holder, ThicknessItem item, int position) {
        // Uses the drop-down icon pair, which can differ from the collapsed-view icons.
        holder.imageView.setImageResource(item.getResDropDownId(supportDropDownLightIcon));
    }

    @Override
    public ThicknessDropDownViewHolder onCreateDropDownViewHolder(ViewGroup parent, int viewType) {
        // The drop-down row reuses the same layout and image view id as the collapsed view. Only
        // the bound resource differs.
        return new ThicknessDropDownViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.v4_thickness_item,
                parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one view type, so any holder can be recycled for any position.
        return 0;
    }

    /**
     * Holds the image view of the collapsed selection; bound by onBindViewHolder.
     */
    class ThicknessViewHolder extends ViewHolderSupportArrayAdapter.ViewHolder {

        private ImageView imageView;

        public ThicknessViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
        }
    }

    /**
     * Holds the image view of a drop-down row; bound by onBindDropDownViewHolder.
     */
    class ThicknessDropDownViewHolder extends ViewHolderSupportArrayAdapter.DropDownViewHolder {

        private ImageView imageView;

        public ThicknessDropDownViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
        }
    }

}
