/*
 * Supplies brush-thickness icons to a drop-down list. Each ThicknessItem carries four drawable
 * ids, and this adapter picks one per row using two flags fixed in the constructor from the device
 * type and the current theme. onCreateViewHolder and onBindViewHolder serve the closed view, and
 * the DropDown pair serves the open list. Both inflate the same layout and differ only in whether
 * getResId or getResDropDownId supplies the image. A theme change after construction has no effect
 * until a new adapter is built.
 */
package com.taldevo.nimbusnote.material.v4.widget.painter;

import ablack13.blackhole_core.adapters.ViewHolderSupportArrayAdapter;
import ablack13.blackhole_core.utils.DeviceUtils;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v3.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v4.widget.painter.toolbar_panel.thickness.ThicknessItem;

import java.util.List;

public class ThicknessDropDownAdapter extends ViewHolderSupportArrayAdapter<ThicknessItem, ThicknessDropDownAdapter.ThicknessViewHolder>
        implements ViewHolderSupportArrayAdapter.DropDownViewHolderSupport<ThicknessItem, ThicknessDropDownAdapter.ThicknessDropDownViewHolder> {


    private boolean supportLightIcon;
    private boolean supportDropDownLightIcon;

    public ThicknessDropDownAdapter(Context context, List<ThicknessItem> objects, @LayoutRes int resource) {
        super(context, objects, resource);
        supportLightIcon = !(DeviceUtils.isSmartScreen(getContext()) && !ThemeUtils.isDarkTheme());// all devices, except smart screens with a light theme, use light icons
        // Reduces to isDarkTheme() alone, since both branches require it. On a smart screen with a
        // light theme both flags are false. On a light-themed device that is not a smart screen,
        // the closed view gets light icons but the drop-down gets dark ones.
        supportDropDownLightIcon = (DeviceUtils.isSmartScreen(getContext()) && ThemeUtils.isDarkTheme()) || (!DeviceUtils.isSmartScreen(getContext()) && ThemeUtils.isDarkTheme());
    }

    @Override
    protected void onBindViewHolder(ThicknessViewHolder holder, ThicknessItem item, int position) {
        holder.imageView.setImageResource(item.getResId(supportLightIcon));
    }

    @Override
    protected ThicknessViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThicknessViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.v4_thickness_item, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports view type 0, matching the single layout that both holder kinds
        // inflate.
        return 0;
    }

    @Override
    public void onBindDropDownViewHolder(ThicknessDropDownViewHolder holder, ThicknessItem item, int position) {
        holder.imageView.setImageResource(item.getResDropDownId(supportDropDownLightIcon));
    }

    @Override
    public ThicknessDropDownViewHolder onCreateDropDownViewHolder(ViewGroup parent, int viewType) {
        return new ThicknessDropDownViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.v4_thickness_item, parent, false));
    }


    class ThicknessViewHolder extends ViewHolderSupportArrayAdapter.ViewHolder {

        private ImageView imageView;

        public ThicknessViewHolder(View itemView) {
            super(itemView);
            imageView =  itemView.findViewById(R.id.image_view);
        }
    }

    class ThicknessDropDownViewHolder extends ViewHolderSupportArrayAdapter.DropDownViewHolder {

        private ImageView imageView;

        public ThicknessDropDownViewHolder(View itemView) {
            super(itemView);
            imageView =  itemView.findViewById(R.id.image_view);
        }

    }
}
