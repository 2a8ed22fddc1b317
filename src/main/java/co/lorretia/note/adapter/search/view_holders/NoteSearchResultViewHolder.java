/*
 * Shows a note result by loading the note from the DAO by its id and highlighting the query in its
 * title.
 */
package co.lorretia.note.adapter.search.view_holders;

import android.view.View;
import android.widget.TextView;

import co.lorretia.note.adapter.search.bean.SearchResultItem;
import co.lorretia.note.db.tables.NoteObj;

import com.bvblogic.nimbusnote.R;

public class NoteSearchResultViewHolder extends AbstSearchResultViewHolder<NoteSearchResultViewHolder> {


    private TextView tvLabel;

    public NoteSearchResultViewHolder(View itemView) {
        super(itemView);
        tvLabel = itemView.findViewById(R.id.text1);

    }

    @Override
    public void onBindViewHolder(String query, NoteSearchResultViewHolder holder, final SearchResultItem item, OnClickListener onClickListener, OnExpandChangeListener changeListener) {
        NoteObj noteObj = noteObjDao.get(item.globalId);
        // If the note is missing, the label is left unchanged, but the click listener is still
        // attached.
        if(noteObj != null) {
            tvLabel.setText(getTitle(query, noteObj.getTitle()));
        }
        llContainer.setOnClickListener(view -> {
            if (onClickListener != null) onClickListener.onItemClick(item);
        });
    }
}
