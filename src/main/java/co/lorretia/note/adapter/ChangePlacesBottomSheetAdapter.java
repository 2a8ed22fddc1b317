/*
 * Shows a note's places in a bottom sheet, one row per NoteBottomSheetItem with a round thumbnail,
 * title, date and a delete button. Each thumbnail is either the note's first image or the first
 * character of its title on a plain background. Row taps and delete taps go to one
 * OnPlacesItemClickListener, and the delete button appears only when setItems was called with
 * canEdit true.
 */
package co.lorretia.note.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.utils.StringUtils;
import co.lorretia.core.utils.image.ImageLoaderCompat;
import co.lorretia.note.adapter.model.NoteBottomSheetItem;
import co.lorretia.note.utils.DateTime;

import com.bvblogic.nimbusnote.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class ChangePlacesBottomSheetAdapter extends RecyclerView.Adapter<ChangePlacesBottomSheetAdapter.ViewHolder> {

    private List<NoteBottomSheetItem> items = new ArrayList<>();
    private OnPlacesItemClickListener itemClickListener;
    private boolean canEdit;
    private java.text.DateFormat dateFormat;

    /**
     * The date format is taken from the context once and reused for every row.
     */
    public ChangePlacesBottomSheetAdapter(Context context) {
        super();
        dateFormat = DateTime.getDateFormatInstance(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_places_bottom_panel_material, null,false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final NoteBottomSheetItem item = items.get(position);
        if(item != null){
            String notename = item.getTitle();
            // An empty title is replaced by the unnamed-note string, which is used both as the
            // displayed title and as the source of the thumbnail letter.
            if(TextUtils.isEmpty(item.getTitle())) notename = holder.tvTextImg.getContext().getString(R.string.text_unnamed_note);
            // A blank or whitespace-only image path counts as no image.
            if (StringUtils.isNotEmptyWithTrim(item.getFirstImage())) {
                holder.tvTextImg.setText("");
                ImageLoaderCompat.loadWithCenterCrop(item.getFirstImage(), holder.img);
            } else {
                // The drawable is cleared so a recycled row does not keep another note's picture
                // behind the letter.
                holder.img.setImageDrawable(null);
                holder.tvTextImg.setText(notename.substring(0, 1));
            }
            holder.tvTitle.setText(notename);
            // The item's date is in seconds and is converted to milliseconds before formatting.
            holder.tvDate.setText(dateFormat.format(DateTime.getDateFromSecondsToMillis(item.getDate())));
            holder.llContainer.setOnClickListener(view -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClicked(item);
                }
            });
            holder.llDelete.setVisibility(canEdit ? View.VISIBLE : View.GONE);
            holder.llDelete.setOnClickListener(view -> {
                if (itemClickListener != null) {
                    itemClickListener.onDeleteClicked(item);
                }
            });
            // An empty click listener makes this view clickable, so taps on it are consumed here
            // and do not reach the row container underneath.
            holder.stub.setOnClickListener(view -> {
                // do nothing
            });
        }
    }

    /**
     * Stores the given list itself rather than a copy.
     */
    public void setItems(List<NoteBottomSheetItem> items, boolean canEdit) {
        this.items = items;
        this.canEdit = canEdit;
        notifyDataSetChanged();
    }

    /**
     * Bounds-checked lookup that returns null for a position outside the list.
     */
    public NoteBottomSheetItem get(int position){
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItemClickListener(OnPlacesItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    /**
     * Ids are the row positions, so they change whenever rows shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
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
            tvDate = itemView.findViewById(androidx.media.R.id.text2);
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
