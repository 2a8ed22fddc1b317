/*
 * Feeds a bottom-sheet list of note items. Each row shows the note's first image, or the first
 * letter of its title when there is no image, along with its title and a formatted date. Taps on
 * the row and on the delete button are forwarded to an OnPlacesItemClickListener. The date format
 * is built once from the Context given to the constructor.
 */
package com.taldevo.nimbusnote.material.v4.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.model.NoteBottomSheetItem;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;
import com.taldevo.nimbusnote.utils.DateTime;
import com.taldevo.nimbusnote.utils.image.ImageLoaderCompat;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class ChangePlacesBottomSheetAdapter extends RecyclerView.Adapter<ChangePlacesBottomSheetAdapter.ViewHolder>{
    private List<NoteBottomSheetItem> items = new ArrayList<>();
    private ChangePlacesBottomSheetAdapter.OnPlacesItemClickListener itemClickListener;
    private DateFormat dateFormat;

    public ChangePlacesBottomSheetAdapter (Context cx){
        // The same format instance is reused for every bound row.
        dateFormat = DateTime.getDateFormatInstance(cx);
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_places_bottom_panel_material, null, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final NoteBottomSheetItem item = items.get(position);

        if (item != null){
            // When an image is present, the initial-letter text is cleared so it does not show
            // over a picture carried over from a recycled row.
            if (StringUtils.isNotEmptyWithTrim(item.getFirstImage())){
                holder.tvTextImg.setText("");
                ImageLoaderCompat.loadWithCenterCrop(item.getFirstImage(), holder.img);
            }
            else{
                // Clearing the drawable stops a recycled row from keeping the previous note's
                // image.
                holder.img.setImageDrawable(null);
                // Shows only the first character, so a title of "Trip" shows "T", and an empty
                // title shows nothing.
                holder.tvTextImg.setText(item.getTitle().isEmpty() ? "" : item.getTitle().substring(0, 1));
            }

            holder.tvTitle.setText(item.getTitle());
            // The stored date is passed through DateTime.getDateFromSecondsToMillis before it is
            // formatted.
            holder.tvDate.setText(dateFormat.format(DateTime.getDateFromSecondsToMillis(item.getDate())));

            holder.llContainer.setOnClickListener(v -> {
                if (itemClickListener != null){
                    itemClickListener.onItemClicked(item);
                }
            });

            // The delete button reports the item through onDeleteClicked, separately from the row
            // tap, which goes to onItemClicked.
            holder.llDelete.setOnClickListener( v -> {
                if (itemClickListener != null){
                    itemClickListener.onDeleteClicked(item);
                }
            });

           // Setting a listener makes the stub clickable, so taps on it are handled here and do
           // nothing.
           holder.stub.setOnClickListener(v -> {
               //nothing need do
           });
        }
    }

    /**
     * Keeps the caller's list by reference and redraws everything.
     */
    public void setItems (List<NoteBottomSheetItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Returns null for out-of-range positions. onBindViewHolder does not use this and indexes the
     * list directly.
     */
    public NoteBottomSheetItem get(int pos){
        NoteBottomSheetItem item = null;

        if (pos >= 0 && pos < items.size()){
            item = items.get(pos);
        }

        return item;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items move.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItemClickListener(OnPlacesItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    //inner classes
    static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView img;

        TextView tvTextImg;
        TextView tvTitle;
        TextView tvDate;

        LinearLayout llContainer;
        ImageButton llDelete;
        View stub;

        public ViewHolder(View itemView) {
            super(itemView);

            img = itemView.findViewById(R.id.img);
            tvTextImg = itemView.findViewById(R.id.text_img);
            tvTitle = itemView.findViewById(R.id.text1);
            tvDate = itemView.findViewById(R.id.text2);
            llContainer = itemView.findViewById(R.id.ll_container);
            llDelete = itemView.findViewById(R.id.delete);
            stub = itemView.findViewById(R.id.stub);
        }
    }

    public interface OnPlacesItemClickListener{
        void onItemClicked(NoteBottomSheetItem item);

        void onDeleteClicked(NoteBottomSheetItem item);
    }



}
