/*
 * Lists the tags for a single note in two sections, each headed by a separator row, with a
 * checkbox on every tag row. Rows are added through addItem and addSeparatorItem, which fill both
 * the shown list and a full backup copy, while a set of positions marks which rows are separators.
 * filter rebuilds the shown list from the backup and finds the separator positions again by
 * looking for the "CHOOSE TAGS" header. Ticking or unticking a tag row starts a background thread
 * that either links the tag to the note or removes that link in the database. The host, which the
 * constructor casts to OnNoteTagChangeListener, is then notified.
 */
package com.taldevo.nimbusnote.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.db.DBOperation;
import com.taldevo.nimbusnote.interfaces.OnNoteTagChangeListener;
import com.taldevo.nimbusnote.utils.ChangeTagItem;
import com.taldevo.nimbusnote.synchronization.SyncLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeSet;

public class ChangeTagsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
    private DBOperation dbOperation;
    private OnNoteTagChangeListener tagChangeListener;
	/**
	 * tagList holds the rows currently shown, while tempTagList keeps every row ever added, so
	 * filtering can always start again from the full list.
	 */
	private ArrayList<ChangeTagItem> tagList = new ArrayList<ChangeTagItem>();
    private ArrayList<ChangeTagItem> tempTagList = new ArrayList<ChangeTagItem>();
	/**
	 * Separator positions are indexes into tagList, so they have to be recomputed whenever tagList
	 * is replaced.
	 */
	private TreeSet<Integer> separatorSet = new TreeSet<Integer>();
    private TreeSet<Integer> tempSeparatorSet = new TreeSet<Integer>();
	private String noteGlobalId;
	
	/**
	 * The context must implement OnNoteTagChangeListener or this cast throws; the shared database
	 * connection is opened here if it is closed.
	 */
	public ChangeTagsAdapter(Context context, String globalId) {
		noteGlobalId = globalId;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		tagChangeListener = (OnNoteTagChangeListener) context;
		dbOperation = App.getDBOperation();
        if(!dbOperation.isOpenDBConnection())
        	dbOperation.openDBConnection();
	}

	public void addItem(final ChangeTagItem item) {
		tagList.add(item);
        tempTagList.add(item);
		notifyDataSetChanged();
	}

	public void addSeparatorItem(final ChangeTagItem item) {
		tagList.add(item);
        tempTagList.add(item);
		// save separator position
		separatorSet.add(tagList.size() - 1);
        tempSeparatorSet.add(tagList.size() - 1);
		notifyDataSetChanged();
	}
	
	/**
	 * The view is not notified here, so callers need to refresh it themselves after refilling the
	 * lists.
	 */
	public void clear() {
		tagList.clear();
        tempTagList.clear();
		separatorSet.clear();
        tempSeparatorSet.clear();
	}
	@Override
	public int getItemViewType(int position) {
		return separatorSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	/**
	 * getViewTypeCount returns this, so it must stay equal to the number of distinct values
	 * getItemViewType can return, or row recycling breaks.
	 */
	private static final int TYPE_MAX_COUNT = 2;

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getCount() {
		return tagList.size();
	}

	@Override
	public ChangeTagItem getItem(int position) {
		return tagList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
        private TextView tvTitle;
		private CheckBox checkBox;
		private String tagId;
		private LinearLayout llContainer;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder finalHolder;
		ViewHolder holder;
		int type = getItemViewType(position);
		System.out.println("getView " + position + " " + convertView
				+ " type = " + type);
		// Only the tag-row layout provides llContainer, so in separator holders that field stays
		// null.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case TYPE_ITEM:
				convertView = inflater.inflate(R.layout.item_change_tags_activity, null);
				holder.tvTitle = convertView.findViewById(R.id.tv_tag_name_item_change_tags_activity);
				holder.checkBox = convertView.findViewById(R.id.cb_item_change_tags_activity);
				holder.llContainer= convertView.findViewById(R.id.ll_container);
				break;
			case TYPE_SEPARATOR:
				convertView = inflater.inflate(R.layout.section_separator_change_tag_activity, null);
				holder.tvTitle = convertView.findViewById(R.id.tv_tag_name_section_separator_change_tag);
				holder.checkBox = convertView.findViewById(R.id.cb_section_separator_change_tag);
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvTitle.setText(tagList.get(position).getTagName());
		holder.checkBox.setChecked(tagList.get(position).isTagChecked());
		
		finalHolder = holder;
        // Only tag rows have a container, so separator rows get no click handling and their
        // checkboxes only display state.
        if (holder.llContainer != null) {
            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the row does not toggle the checkbox, so the requested state is
                    // the inverse of what the box currently shows.
                    onTagListStateChanged(finalHolder, position,
                            !finalHolder.checkBox.isChecked());
                }
            });

            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // By the time this listener runs, the checkbox has already toggled itself, so
                    // its current value is the requested state.
                    onTagListStateChanged(finalHolder, position,
                            finalHolder.checkBox.isChecked());
                }
            });
		}

		return convertView;
	}

    public void filter(String query) {
        // Working on a clone means the filtering below never removes anything from tempTagList.
        this.tagList = (ArrayList<ChangeTagItem>)this.tempTagList.clone();
        this.separatorSet = this.tempSeparatorSet;
        if(query != null && !query.equals("")) {
            query = query.toLowerCase();
            Log.d("MyLOg", "query is: " + query);
            ArrayList<ChangeTagItem> searchList = new ArrayList<ChangeTagItem>();
            Log.d("MyLOg", " in search? this place. tagList.size() = " + tagList.size());
            for (ChangeTagItem changeTagItem: this.tagList) {
                // Both section headers are matched by name and always kept, so each section
                // heading stays visible even when no tag in it matches.
                if(changeTagItem.getTagName().equalsIgnoreCase("SELECTED TAGS") ||
                        changeTagItem.getTagName().equalsIgnoreCase("CHOOSE TAGS") ||
                        changeTagItem.getTagName().toLowerCase().indexOf(query) > -1)
                    searchList.add(changeTagItem);
            }

            // Example: a full list [SELECTED TAGS, work, CHOOSE TAGS, home, homework] filtered by
            // "home" becomes [SELECTED TAGS, CHOOSE TAGS, home, homework], so the separators
            // become {0, 1}. If no "CHOOSE TAGS" row is found, the separator set stays as it was.
            for(int i = 0;i < searchList.size();i++) {
                ChangeTagItem item = searchList.get(i);
                if(item.getTagName().equalsIgnoreCase("CHOOSE TAGS")) {
                    this.separatorSet.clear();
                    this.separatorSet.add(0);
                    this.separatorSet.add(i);
                    break;
                }
            }
            this.tagList = searchList;
            notifyDataSetChanged();
        }
        else {
            // An empty or null query restores the full list and then finds the second header's
            // position again; position 0 is always treated as the first header.
            Collections.copy(this.tagList, this.tempTagList);
            this.separatorSet.clear();
            for(int i = 0;i < this.tagList.size();i++) {
                ChangeTagItem item = this.tagList.get(i);
                if(item.getTagName().equalsIgnoreCase("CHOOSE TAGS")) {
                    this.separatorSet.clear();
                    this.separatorSet.add(0);
                    this.separatorSet.add(i);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

	/**
	 * A true checkedState links the tag at position to the note; false removes the link. In both
	 * cases the database work runs on a new thread, and the host callback is made from that
	 * thread, not the UI thread.
	 */
	private void onTagListStateChanged(final ViewHolder finalHolder,
			final int position, boolean checkedState) {
		if (checkedState) {
            if(dbOperation == null)
                dbOperation = App.getDBOperation();
            if(!dbOperation.isOpenDBConnection())
                dbOperation.openDBConnection();
			// The checkbox is disabled before the write starts, so further taps cannot start more
			// threads for the same row while it runs.
			finalHolder.checkBox.setEnabled(false);
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
                    // values is local to this thread. It is cleared before each write so keys
                    // from the previous write do not carry over.
                    ContentValues values = new ContentValues();
					values.put("title", tagList.get(position).getTagName());
                    // The note's global id is stored under the "size" key, which is what updateTag
                    // receives together with the tag title.
                    values.put("size", noteGlobalId);
                    if(dbOperation == null)
                        dbOperation = App.getDBOperation();
                    if(!dbOperation.isOpenDBConnection())
                        dbOperation.openDBConnection();
                    dbOperation.updateTag(values);

                    values.clear();
                    values.put("global_id", noteGlobalId);
					values.put("is_downloaded", "true");
					// The note is marked downloaded but not synced, and its tags field is given
					// the tag name, passed with SyncLog.WRITE_FALSE.
					values.put("is_synced", "false");
					values.put("tags", "" + tagList.get(position).getTagName());
                    if(dbOperation == null)
                        dbOperation = App.getDBOperation();
                    if(!dbOperation.isOpenDBConnection())
                        dbOperation.openDBConnection();
                    dbOperation.updateNote(values, SyncLog.WRITE_FALSE);
                    values.clear();
                    tagChangeListener.onNoteTagChangeCallback();
				}
			});
			thread.start();

		} else {
            if(!dbOperation.isOpenDBConnection())
            dbOperation.openDBConnection();
			finalHolder.checkBox.setEnabled(false);
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					// The link is removed from both sides: first the tag name from the note, then
					// the note id from the tag.
					dbOperation.deleteTagFromNote(noteGlobalId,	tagList.get(position).getTagName());
                    dbOperation.deleteNoteIdFromTag(tagList.get(position).getTagId(), noteGlobalId);
                    tagChangeListener.onNoteTagChangeCallback();
				}
			});
			thread.start();
		}
	}
}
