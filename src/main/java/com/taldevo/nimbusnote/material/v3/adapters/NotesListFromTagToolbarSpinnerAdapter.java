/*
 * Feeds a toolbar spinner whose collapsed view always shows the resolved current tag's title,
 * while the dropdown lists every tag's title. The first constructor takes old-style items and a
 * selection id. The second converts TagListItem entries to TagListItemOld and passes the first
 * entry's title as that id. getCurrentTag picks the current tag from the list, and setCurrentTag
 * swaps the list, resolves again and refreshes.
 */
package com.taldevo.nimbusnote.material.v3.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.utils.TagListItem;
import com.taldevo.nimbusnote.utils.TagListItemOld;

import java.util.ArrayList;

/**
 * Toolbar spinner adapter listing tags; the collapsed view shows the current tag.
 */
@Deprecated
public class NotesListFromTagToolbarSpinnerAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<TagListItemOld> tags;
    /**
     * Set by getCurrentTag and shown by getView for every position, never the item at the selected
     * position.
     */
    private TagListItemOld currentTag;
    private LayoutInflater inflater;

    public NotesListFromTagToolbarSpinnerAdapter(Context context, String currentTag, ArrayList<TagListItemOld> tags) {
        this.context = context;
        this.tags = tags;
        getCurrentTag(currentTag);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The 3.x form: the tags as TagsListLoader returns them, with the current tag pinned first.
     */
    public NotesListFromTagToolbarSpinnerAdapter(Context context, ArrayList<TagListItem> tags) {
        // An empty list gives a null id, so no tag matches and currentTag stays null; otherwise
        // the first title is matched against each item's getSelectionId.
        this(context, tags.isEmpty() ? null : tags.get(0).getTitle(), toOldItems(tags));
    }

    private static ArrayList<TagListItemOld> toOldItems(ArrayList<TagListItem> tags) {
        ArrayList<TagListItemOld> items = new ArrayList<>();
        for (TagListItem tag : tags) {
            // The count is narrowed to int by the cast; a count, added date or updated date that
            // does not parse becomes 0.
            items.add(new TagListItemOld(tag.getTitle(), (int) toNumber(tag.getCount()),
                    toNumber(tag.getDateAdded()), toNumber(tag.getDateUpdated())));
        }
        return items;
    }

    /**
     * The pinned current tag has an empty size and dates; those count as 0.
     */
    private static long toNumber(String value) {
        try {
            // Long.parseLong throws NumberFormatException on null as well as on text like "" or
            // "abc", so both give 0, while "42" gives 42.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public TagListItemOld getItem(int i) {
        return tags.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parentView) {
        // Position 0 always gets a fresh view, and other positions reuse the given view; the
        // "NON_DROPDOWN" tag keeps getDropDownView from reusing this layout.
        if (view == null || position == 0) {
            view = inflater.inflate(
                    R.layout.toolbar_spinner_item_notes_list_fragment_material, null, false);
            view.setTag("NON_DROPDOWN");
        }
        TagListItemOld tag = currentTag;
        if (tag != null) {
            TextView textView = view.findViewById(R.id.text1);
            textView.setText(tag.getTitle());
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Only views this method tagged "DROPDOWN" are reused; a collapsed-layout view is
        // discarded and the dropdown layout inflated instead.
        if (convertView == null || !convertView.getTag().toString().equals("DROPDOWN")) {
            convertView = inflater.inflate(
                    R.layout.toolbar_spinner_item_drop_notes_list_fragment_material, null, false);
            convertView.setTag("DROPDOWN");
        }
        // A null entry leaves the recycled row's previous title in place.
        TagListItemOld folder = tags.get(position);
        if (folder != null) {
            TextView tvTitle = convertView.findViewById(R.id.tv_text);
            tvTitle.setText(folder.getTitle());
        }
        return convertView;
    }

    /**
     * currentTag is not cleared first, so if no item in the new list matches, the previous current
     * tag stays selected rather than falling back to the first item.
     */
    public void setCurrentTag(String currentTag, ArrayList<TagListItemOld> tags) {
        this.tags = tags;
        getCurrentTag(currentTag);
        notifyDataSetChanged();
    }

    /**
     * The loop does not stop at a match, so with duplicate ids the last matching item wins; index
     * 0 is used only when currentTag is still null afterwards.
     */
    private void getCurrentTag(String currTag) {
        for (TagListItemOld tag : tags) {
            if (tag.getSelectionId().equals(currTag)) {
                currentTag = tag;
            }
        }
        if (currentTag == null && tags!= null && tags.size() > 0) {
            currentTag = tags.get(0);
        }
    }
}
