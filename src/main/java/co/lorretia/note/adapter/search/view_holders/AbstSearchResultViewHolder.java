/*
 * Gives the search result rows a shared base: the container view, DAO handles and title
 * highlighting. Each subclass looks up its own views in its constructor and overrides
 * onBindViewHolder to fill them from a SearchResultItem. Clicks and expand toggles go back to the
 * adapter through the two listener interfaces declared here.
 */
package co.lorretia.note.adapter.search.view_holders;

import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.View;

import co.lorretia.note.adapter.search.bean.SearchResultItem;
import co.lorretia.note.db.dao.AttachmentObjDao;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.NoteObjDao;

import com.bvblogic.nimbusnote.R;

/**
 * The self-type parameter lets each subclass's bind method take its own concrete holder type.
 */
public abstract class AbstSearchResultViewHolder <T extends AbstSearchResultViewHolder> extends RecyclerView.ViewHolder{


    /**
     * Only the section header holder sets this to true.
     */
    public boolean isHeader = false;
    protected View llContainer;
    /**
     * Fetched once per holder when it is built, and used during binds to resolve notes and
     * attachments by id.
     */
    protected NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
    protected AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();


    public AbstSearchResultViewHolder(View itemView) {
        super(itemView);

        llContainer = itemView.findViewById(R.id.ll_container);

    }

    /**
     * Does nothing by default, so a subclass that calls super gets no behaviour from it.
     */
    public void onBindViewHolder(String query, T holder, final SearchResultItem item, OnClickListener onClickListener, OnExpandChangeListener changeListener) {
    }

    /**
     * Highlights only the first case-insensitive match. For example, title "Meeting Notes" with
     * query "note" puts the span on characters 8 to 12, covering "Note". If the query is null, the
     * exception is caught and the title comes back without a highlight.
     */
    protected Spannable getTitle(String query, String title) {
        Spannable text = new SpannableString(title);

        try {
            title = title.toLowerCase();
            query = query.toLowerCase();
            if (title.contains(query)) {
                int queryStartPos = title.indexOf(query);
                text.setSpan(new BackgroundColorSpan(Color.parseColor("#ffea3c")), queryStartPos, queryStartPos + query.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {

        }
        return text;
    }

    public interface OnClickListener{
        void onItemClick(SearchResultItem item);
    }

    /**
     * onExpandChanged serves section headers, and onNoteExtendedExpandChanged serves note rows
     * with OCR previews.
     */
    public interface OnExpandChangeListener{
        void onExpandChanged(SearchResultItem headerItem);
        void onNoteExtendedExpandChanged(SearchResultItem headerItem);
    }




}
