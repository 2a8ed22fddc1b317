/*
 * Drives a toolbar spinner for choosing a tag filter, with plain tag titles as items. Unlike the
 * folder spinner, the all-notes choice is marked by the localized all-notes text itself, which is
 * both the row label and the sentinel value of currTag. The constructor seeds the list, and
 * setItems may prepend the all-notes entry and stores the list without notifying.
 * setCurrentTagAsHeader then sets currTag and triggers the redraw, and both the header and the
 * selection highlight read currTag.
 */
package co.lorretia.note.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorretia.core.adapters.ViewHolderSupportBaseAdapter;
import co.lorretia.core.utils.ThemeUtils;
import co.lorretia.note.app.App;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.TagObjDao;
import co.lorretia.note.db.tables.TagObj;

import com.selvotro.cropper.R;

import java.util.ArrayList;
import java.util.List;

public class ToolbarTagNotesListAdapter extends ViewHolderSupportBaseAdapter<String, ToolbarTagNotesListAdapter.ViewHolder> implements
        ViewHolderSupportBaseAdapter.DropDownViewHolderSupport<String, ToolbarTagNotesListAdapter.DropDownViewHolder> {

    private TagObjDao tagObjDao = DaoProvider.getTagObjDao();

    private String allNotesTextStr;
    private int allNotesIco;
    private int tagIco;

    private String currTag;
    private boolean needAllNotesItem;

    /**
     * constructor
     *
     * @param currTag
     * @param isTagShown
     */
    public ToolbarTagNotesListAdapter(String currTag, boolean isTagShown) {
        // Starts from an empty list, which the setItems call at the end of this constructor
        // replaces with the real rows.
        super(new ArrayList<>());
        boolean dark = ThemeUtils.isDarkTheme();
        allNotesIco = dark ? R.drawable.ic_note_dark_16px : R.drawable.ic_note_light_16px;
        needAllNotesItem = isTagShown;
        tagIco = dark ? R.drawable.ic_tag_light_16px : R.drawable.ic_tag_dark_16px;
        allNotesTextStr = App.getGlobalAppContext().getString(R.string.text_all_notes);

        List<String> tags = new ArrayList<>();

        // Worked cases for the stored list. A known tag with isTagShown true gives [all notes,
        // tag]. An unknown non-null title with isTagShown false gives [all notes] from the branch
        // below. An unknown non-null title with isTagShown true gives [all notes] from setItems.
        TagObj currTagObj = tagObjDao.get(currTag);
        if (currTagObj == null) {
            if (currTag != null && !needAllNotesItem) {
                tags.add(allNotesTextStr);
            }
        } else {
            tags.add(currTag);
        }

        setItems(currTag, tags);
    }

    public void setCurrentTagAsHeader(String currTag) {
        // A null tag maps to the all-notes text, so currTag is non-null afterwards and the
        // all-notes row shows as selected.
        this.currTag = currTag != null ? currTag : allNotesTextStr;
        notifyDataSetChanged();
    }

    /**
     * Prepends the all-notes text when no tag is given or needAllNotesItem is set. The tags list
     * is changed in place and must be mutable.
     */
    public void setItems(String currentTagTitle, List<String> tags) {
        if (currentTagTitle == null || needAllNotesItem) {
            tags.add(0, allNotesTextStr);
        }
        super.setItemsWithoutDataNotify(tags);
        setCurrentTagAsHeader(currentTagTitle);
    }

    @Override
    protected void onBindViewHolder(ToolbarTagNotesListAdapter.ViewHolder viewHolder, String tag, int position) {
        viewHolder.tvText.setText(currTag != null ? currTag : allNotesTextStr);
    }

    @Override
    protected ToolbarTagNotesListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ToolbarTagNotesListAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.bvblogic.nimbusnote.R.layout.toolbar_spinner_item_notes_list_fragment_material, parent, false));
    }

    @Override
    public void onBindDropDownViewHolder(ToolbarTagNotesListAdapter.DropDownViewHolder viewHolder, String tag, int position) {
        viewHolder.tvTitle.setText(tag);
        viewHolder.llRoot.setSelected(isInSelection(tag));
        // The all-notes entry is recognised by comparing its title with the localized label and
        // gets the note icon; every other title gets the tag icon.
        if (tag.equals(allNotesTextStr)) {
            viewHolder.ivIco.setImageResource(allNotesIco);
        } else {
            viewHolder.ivIco.setImageResource(tagIco);
        }
    }

    private boolean isInSelection(String tag) {
        return tag.equals(currTag);
    }

    @Override
    public ToolbarTagNotesListAdapter.DropDownViewHolder onCreateDropDownViewHolder(ViewGroup parent, int viewType) {
        return new ToolbarTagNotesListAdapter.DropDownViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.bvblogic.nimbusnote.R.layout.toolbar_spinner_first_item_drop_tag_notes_list_fragment_material, parent, false));
    }

    /**
     * Position 0 gets type 1 and every other position gets type 2, which sets the first row apart
     * from the rest.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 1 : 2;
    }

    class DropDownViewHolder extends ViewHolderSupportBaseAdapter.DropDownViewHolder {

        private TextView tvTitle;
        private ImageView ivIco;
        private View divider;
        private LinearLayout llRoot;

        public DropDownViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(com.bvblogic.nimbusnote.R.id.tv_text);
            ivIco = itemView.findViewById(com.bvblogic.nimbusnote.R.id.iv_ico);
            divider = itemView.findViewById(com.bvblogic.nimbusnote.R.id.divider);
            llRoot = itemView.findViewById(com.bvblogic.nimbusnote.R.id.ll_root);
        }
    }

    class ViewHolder extends ViewHolderSupportBaseAdapter.ViewHolder {

        private TextView tvText;

        public ViewHolder(View itemView) {
            super(itemView);
            tvText = itemView.findViewById(com.bvblogic.nimbusnote.R.id.text1);
        }

    }

    /**
     * Returns the index of the first item equal to currentTagTitle, or 0 when no item matches. The
     * DAO lookup runs before the scan, so a title with no tag record returns 0 even if it is in
     * the list.
     */
    public int getItemPosition(String currentTagTitle) {
        int pos = 0;
        TagObj tagObj = tagObjDao.get(currentTagTitle);
        if (tagObj != null) {
            for (int i = 0; i < getItems().size(); i++) {
                String item = getItem(i);
                if (item.equals(currentTagTitle)) {
                    pos = i;
                    break;
                }
            }
            return pos;
        } else {
            return pos;
        }
    }
}
