/*
 * Lists NoteMap places in a bottom panel. Each row shows a circular image loaded by Picasso from
 * the item's attachment; without one it shows the title's first character instead. The row also
 * shows the title and a date formatted by DateTime. Taps on a row's container and on its delete
 * button go to OnPlacesItemClickListener along with the item. A ViewHolder stored in the view's
 * tag caches the row's child views across recycling.
 */
package com.taldevo.nimbusnote.material.v3.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.utils.DateTime;
import com.taldevo.nimbusnote.utils.NoteMap;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class PlacesBottomPanelAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<NoteMap> list;
    private LayoutInflater inflater;
    private OnPlacesItemClickListener itemClickListener;


    public PlacesBottomPanelAdapter(Context context,
                                    ArrayList<NoteMap> list, OnPlacesItemClickListener itemClickListener) {
        super();
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public NoteMap getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_places_bottom_panel_material, null, false);
            holder = new ViewHolder();
            holder.img = view.findViewById(R.id.img);
            holder.tvTextImg = view.findViewById(R.id.text_img);
            holder.tvTitle = view.findViewById(R.id.text1);
            holder.tvDate = view.findViewById(R.id.text2);
            holder.llContainer = view.findViewById(R.id.ll_container);
            holder.llDelete = view.findViewById(R.id.delete);
            holder.stub = view.findViewById(R.id.stub);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final NoteMap item = list.get(i);
        if (item != null) {
            // With an attachment, the letter is cleared so a recycled row does not show a letter
            // over the image, and Picasso resizes the picture to 40 by 40 pixels.
            if (item.getAttachment() != null && !TextUtils.isEmpty(item.getAttachment())) {
                holder.tvTextImg.setText("");
                Picasso.with(context).load(item.getAttachment()).resize(40, 40).into(holder.img);
            } else {
                // Without an image, show the first letter of the title
                Picasso.with(context).cancelRequest(holder.img);
                holder.img.setImageDrawable(null);
                String title = item.getTitle();
                // A title such as "Harbour" shows "H", and a null or empty title shows nothing.
                holder.tvTextImg.setText(TextUtils.isEmpty(title) ? "" : title.substring(0, 1));
            }
            holder.tvTitle.setText(item.getTitle());
            // Appending "000" as text turns a seconds value into milliseconds, so 1700 becomes
            // "1700000".
            holder.tvDate.setText(DateTime.getDateFromSeconds(item.getDate() + "000"));

            // Click listeners are set again on every bind so they capture this position's item,
            // not the item the recycled row first showed.
            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClicked(item);
                }
            });

            holder.llDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onDeleteClicked(item);
                }
            });
            // The empty listener makes the stub clickable, so it takes its own taps and does
            // nothing with them.
            holder.stub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
        return view;
    }

    private class ViewHolder {
        CircleImageView img;
        TextView tvTextImg, tvTitle, tvDate;
        LinearLayout llContainer;
        ImageButton llDelete;
        View stub;
    }
    /**
     * Callbacks the panel's owner implements to open a place or to delete it; each receives the
     * row's NoteMap.
     */
    public interface OnPlacesItemClickListener {
        void onItemClicked(NoteMap map);
        void onDeleteClicked(NoteMap map);
    }
}
