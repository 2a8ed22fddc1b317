/*
 * Lists refine-search entries that are either recent queries or folders, with each folder indented
 * by its level in the tree. Each folder row is filled from the folder DAO, and its subtitle is
 * built from the folder's note and subfolder counts. Tapping a recent query sends only that entry
 * to the click listener. Tapping a folder sends it together with the run of deeper-level entries
 * that follow it in the list, that is, its nested folders.
 */
package co.lorretia.note.adapter.search;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.lorretia.core.utils.StringUtils;
import co.lorretia.note.adapter.search.bean.SearchResultItem;
import co.lorretia.note.adapter.search.view_holders.RefineFolderViewHolder;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.FolderObjDao;
import co.lorretia.note.db.dao.NoteObjDao;
import co.lorretia.note.db.tables.FolderObj;

import com.bvblogic.nimbusnote.R;

import java.util.ArrayList;
import java.util.List;

public class RefineFoldersAdapter
    extends MultiSelectAdapter<RefineFolderViewHolder> {

  private FolderObjDao folderObjDao;
  private NoteObjDao noteObjDao;

  public RefineFoldersAdapter() {

    folderObjDao = DaoProvider.getFolderObjDao();
    noteObjDao = DaoProvider.getNoteObjDao();
  }

  /**
   * viewType comes from getItemViewType: 0 inflates the header layout for recent queries, and any
   * other value inflates the folder layout.
   */
  protected RefineFolderViewHolder onSelectCreateViewHolder(
      ViewGroup parent,
      int viewType) {
    View view =
        LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ?
                                                         R.layout.v4_refine_search_item_header :
                                                         R.layout.v4_refine_search_item_folder,
            parent,
            false);
    return new RefineFolderViewHolder(view);
  }

  protected void onSelectBindViewHolder(RefineFolderViewHolder holder, int position) {
    SearchResultItem searchResultItem = getItem(position);

    switch (searchResultItem.type) {
      case RECENT_QUERY: {
        // The entry's globalId is shown as the row title and the subtitle is hidden.
        holder.text1.setText(searchResultItem.globalId);
        holder.text2.setVisibility(View.GONE);
        holder.llContainer.setOnClickListener(
            v -> clickListener.onClick(new SearchResultItem[]{searchResultItem}));
      }break;

      default: {
        // When the DAO returns null for this id, the row is left unbound.
        final FolderObj item = folderObjDao.getUserModel(searchResultItem.globalId);

        if (item != null) {
          holder.text1.setText(item.getTitle());
          holder.tvStub.setText("                ");
          setFolderNotesCountStrLine(holder.text2, item);
          setFolderSubfoldersStrLine(holder.text2, item);

          makeFolderLevelMargin(holder.tvStub, searchResultItem.level);

          // Only top-level folders, those at level 0, show the divider.
          holder.divider.setVisibility(searchResultItem.level == 0 ? View.VISIBLE : View.GONE);

          holder.llContainer.setOnClickListener(
              v -> clickListener.onClick(getSelectedItems(searchResultItem, position)));
        }
      }break;
    }
  }

  // the item itself followed by all deeper-level items directly below it
  private SearchResultItem[] getSelectedItems(SearchResultItem searchResultItem, int position){
    List<SearchResultItem> searchResultItems = new ArrayList<>();

    searchResultItems.add(searchResultItem);
    fillChildItems(searchResultItems, position, searchResultItem.level);

    return searchResultItems.toArray(new SearchResultItem[searchResultItems.size()]);
  }

  /**
   * Scans forward from the row after position, collecting entries while they are non-null and
   * deeper than parentLevel; the first entry that fails this ends the loop. Example: with levels
   * 0,1,2,1,0 and the first row tapped, the next three entries are added.
   */
  private void fillChildItems(List<SearchResultItem> searchResultItems, int position, int parentLevel) {
    int i = position + 1;

    do {
      final SearchResultItem item = getItem(i);
      if (item != null && item.level > parentLevel) {
        searchResultItems.add(item);
        i++;
      } else {
        i = -1;
      }
    } while (i != -1);
  }

  @Override
  public int getItemViewType(int position) {
    SearchResultItem item = getItem(position);

    // Recent queries map to view type 0, the header layout, and everything else maps to 1.
    return item.type == SearchResultItem.TYPE.RECENT_QUERY ? 0 : 1;
  }

  // set the number of notes
  private void setFolderNotesCountStrLine(final TextView tvSubtitle, FolderObj item) {


    // The callback formats the folder's own notesCount through the plural resource; with zero
    // notes the text is empty and the subtitle is hidden.
    noteObjDao.getNotesCount(item.realmGet$globalId(),
      obj -> {
        String resultStr = "";

        if(item.notesCount > 0 ) {

        resultStr = resultStr + tvSubtitle.getResources().getQuantityString
            (com.selvotro.cropper.R.plurals.notes_count,
                (int) item.notesCount, item.notesCount);
      }

        tvSubtitle.setText(resultStr);
        tvSubtitle.setVisibility(TextUtils.isEmpty(resultStr) ? View.GONE : View.VISIBLE);

        return null;
      });
  }

  private void setFolderSubfoldersStrLine(TextView tvSubtitle, FolderObj item) {
    long childesCount = folderObjDao.getFolderChildesCount(item.realmGet$globalId());
        {
          // Starts from the subtitle's current text and adds a comma separator only when that text
          // is non-empty.
          String resultStr = tvSubtitle.getText().toString();

          if(item.subfoldersCount > 0 ) {

            if (!resultStr.equals("")){
              resultStr+=", ";
            }

            resultStr = resultStr + tvSubtitle.getResources().getQuantityString
                (com.selvotro.cropper.R.plurals.subfolder_count,
                    (int) item.subfoldersCount,
                    item.subfoldersCount);
          }

          tvSubtitle.setText(resultStr);
          // Visibility uses a trimmed emptiness check, so a subtitle that holds only spaces is
          // hidden.
          tvSubtitle.setVisibility(StringUtils.isNotEmptyWithTrim(resultStr) ? View.VISIBLE
              : View.GONE);

        }
  }

  private void makeFolderLevelMargin(TextView tvSeparator, int level) {
    tvSeparator.setText(makeMarginStrings(level));
  }

  /**
   * Each level adds six spaces, so level 2 gives twelve spaces; level 0 or below gives an empty
   * string.
   */
  private String makeMarginStrings(int level) {
    if (level == 0) {
      return "";
    }

    StringBuilder resultStr = new StringBuilder();

    for(int i=0; i<level; i++) {
      resultStr.append("      ");
    }

    return resultStr.toString();
  }
}
