/*
 * Lists refine-search entries that are either recent queries or tags, filling each tag row from
 * the tag DAO with a count of the notes that carry that tag. Every row, whatever its type, sends
 * only its own entry to the click listener when tapped.
 */
package co.lorretia.note.adapter.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.lorretia.nimbusnote.db.dao.TagObjDaoImpl;
import co.lorretia.note.db.tables.TagObj;
import co.lorretia.note.adapter.search.bean.SearchResultItem;
import co.lorretia.note.adapter.search.view_holders.RefineTagViewHolder;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.NoteObjDao;

import com.bvblogic.nimbusnote.R;

public class RefineTagsAdapter
    extends MultiSelectAdapter<RefineTagViewHolder> {

  private TagObjDaoImpl tagObjDao;
  private NoteObjDao noteObjDao;

  public RefineTagsAdapter() {

    tagObjDao = DaoProvider.getTagObjDao();
    noteObjDao = DaoProvider.getNoteObjDao();
  }

  protected RefineTagViewHolder onSelectCreateViewHolder(
      ViewGroup parent,
      int viewType) {
    View view =
        LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ?
                                                         R.layout.v4_refine_search_item_header :
                                                         R.layout.v4_refine_search_item_tag,
            parent,
            false);
    return new RefineTagViewHolder(view);
  }

  protected void onSelectBindViewHolder(RefineTagViewHolder holder, int position) {
    SearchResultItem searchResultItem = getItem(position);
    // This is set before the switch, so the single-item click applies to both recent-query and tag
    // rows, even when the tag lookup finds nothing.
    holder.llContainer.setOnClickListener(
        v -> clickListener.onClick(new SearchResultItem[]{searchResultItem}));

    switch (searchResultItem.type) {
      case RECENT_QUERY: {
        holder.text1.setText(searchResultItem.globalId);
        holder.text2.setVisibility(View.GONE);
      }break;

      default: {
        TagObj tag = tagObjDao.getUserModel(searchResultItem.globalId);

        // When the tag is missing from the DAO, text1 and text2 are left unbound.
        if (tag != null){
          holder.text1.setText(tag.getTitle());
          setTagNotesCountStrLine(holder.text2, tag);
        }
      }break;
    }
  }

  @Override
  public int getItemViewType(int position) {
    SearchResultItem item = getItem(position);

    return item.type == SearchResultItem.TYPE.RECENT_QUERY ? 0 : 1;
  }

  private void setTagNotesCountStrLine(TextView tvTitle, TagObj item) {
    // A null view skips the whole update.
    if (tvTitle != null) {
      Context context = tvTitle.getContext();
      String tagsCountStr = null;
      // Notes are counted by the tag's title, not by its globalId.
      long tagsCount = noteObjDao.
          getTagNotesCount(
              item.getTitle());

      // The wording follows three bands: 1 uses text_note_count, 2 to 4 use text_4_notes_count,
      // and 5 and up use text_notes_count. For example, a count of 3 becomes "3 " plus the
      // text_4_notes_count string.
      if (tagsCount > 0) {
        if (tagsCount == 1) {
          tagsCountStr =
              tagsCount + " " + context.getString(com.selvotro.cropper.R.string.text_note_count);
        } else if (tagsCount > 1 && tagsCount < 5) {
          tagsCountStr = tagsCount + " " +
              context.getString(com.selvotro.cropper.R.string.text_4_notes_count);
        } else {
          tagsCountStr =
              tagsCount + " " + context.getString(com.selvotro.cropper.R.string.text_notes_count);
        }
      }
      // With zero notes the string stays null, so the line is cleared and hidden.
      tvTitle.setText(tagsCountStr);
      tvTitle.setVisibility(TextUtils.isEmpty(tagsCountStr) ? View.GONE : View.VISIBLE);
    }
  }
}
