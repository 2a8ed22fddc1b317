/*
 * Adapts a list of FolderListItem entries for a toolbar spinner. The closed view always shows the
 * title of folders.get(0), whatever is selected. Drop-down rows show each folder's title after a
 * run of spaces, three per nesting level. The tags "NON_DROPDOWN" and "DROPDOWN" record which
 * layout a view was inflated from, so a drop-down row is reused only as a drop-down row.
 */
package com.taldevo.nimbusnote.material.v3.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.utils.list.FolderListItem;

import java.util.ArrayList;

public class NotesListFromFolderToolbarSpinnerAdapter extends BaseAdapter {
    private ArrayList<FolderListItem> folders;
    private LayoutInflater inflater;

    public NotesListFromFolderToolbarSpinnerAdapter(Context context,
                                                    ArrayList<FolderListItem> folders) {
        this.folders = folders;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public FolderListItem getItem(int i) {
        return folders.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parentView) {
        // At position 0 a fresh view is inflated even when a convert view is given; other
        // positions reuse the one passed in.
        if (view == null || position == 0) {
            view = inflater.inflate(R.layout.toolbar_spinner_item_notes_list_fragment_material, null, false);
            view.setTag("NON_DROPDOWN");
        }
        // The title comes from index 0, not from position, so the closed spinner shows the first
        // folder's title.
        FolderListItem item = folders.get(0);
        if (item != null) {
            TextView textView = view.findViewById(R.id.text1);
            textView.setText(item.getTitle());
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A convert view tagged anything other than "DROPDOWN", such as a closed-view one, is
        // replaced by a newly inflated drop-down row.
        if (convertView == null || !convertView.getTag().toString().equals("DROPDOWN")) {
            convertView = inflater.inflate(R.layout.toolbar_spinner_item_drop_notes_list_fragment_material, null, false);
            convertView.setTag("DROPDOWN");
        }
        FolderListItem item = folders.get(position);
        if (item != null) {
            TextView tvSub = convertView.findViewById(R.id.tv_stub);
            // The indent goes into a separate stub TextView in front of the title, not into the
            // title text.
            makeFolderLevelMargin(tvSub, item);
            TextView tv = convertView.findViewById(R.id.tv_text);
            tv.setText(item.getTitle());
        }
        return convertView;
    }

    private void makeFolderLevelMargin(TextView tvSub, FolderListItem item) {
        String tmp = makeMarginStrings(item.getLevel());
        tvSub.setText(tmp);
    }

    /**
     * Level 2 gives six spaces, level 0 gives an empty string, and a negative level also gives an
     * empty string because the loop never runs.
     */
    private String makeMarginStrings(int level) {
        if (level == 0) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < level; i++) {
                sb.append("   ");
            }
            return sb.toString();
        }
    }
}
