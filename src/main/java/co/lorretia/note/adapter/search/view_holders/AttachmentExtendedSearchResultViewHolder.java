/*
 * Binds one attachment search hit: file name, extension badge, highlighted excerpt and a divider.
 * On first bind it splits the name from its extension and parses the excerpt markup, then writes
 * both back into the SDK item and marks it loaded. Later binds of the same item reuse the already
 * converted values.
 */
package co.lorretia.note.adapter.search.view_holders;

import android.view.View;
import android.widget.TextView;

import co.lorretia.note.adapter.search.bean.SearchResultItem;
import co.lorretia.note.utils.HtmlCompat;
import co.lorretia.note.utils.search.SearchHighlightedParserUtil;

import com.bvblogic.nimbusnote.R;

public class AttachmentExtendedSearchResultViewHolder extends AbstSearchResultViewHolder<AttachmentExtendedSearchResultViewHolder> {


    private TextView tvLabel;
    private TextView tvExt;
    private TextView tvExcerpt;
    private View divider;


    public AttachmentExtendedSearchResultViewHolder(View itemView) {
        super(itemView);
        tvLabel = itemView.findViewById(R.id.text1);
        tvExcerpt = itemView.findViewById(R.id.text2);
        divider = itemView.findViewById(R.id.divider);
        tvExt = itemView.findViewById(R.id.tvExt);
    }

    @Override
    public void onBindViewHolder(String query, AttachmentExtendedSearchResultViewHolder holder, final SearchResultItem item, OnClickListener onClickListener, OnExpandChangeListener changeListener) {
        com.norneno.nimbussdk.net.response.entities.SearchItem searchNote = item.searchNote;
        if (searchNote != null) {
            // The loaded guard matters because displayName is overwritten with the bare name;
            // splitting it again would treat part of the name as the extension.
            if(!searchNote.loaded) {
                // Index 0 receives the name without its extension and index 1 receives the
                // extension, which is stored in the item's type field for the badge.
                String[] arr = attachmentObjDao.getDisplayNameWithExtensionAsArray(searchNote.displayName);
                searchNote.displayName = arr[0];
                searchNote.type = arr[1];
                searchNote.excerpt = SearchHighlightedParserUtil.parse(searchNote.excerpt);
            }
            tvLabel.setText(getTitle(query, searchNote.displayName));
            tvExt.setText(searchNote.type);
            tvExcerpt.setText(HtmlCompat.fromHtml(searchNote.excerpt));
            // The divider is hidden when hasTextAttachments is set and shown otherwise.
            divider.setVisibility(searchNote.hasTextAttachments ? View.GONE : View.VISIBLE);
            searchNote.loaded = true;
        }
        // The label and the whole container both route to the same item click.
        tvLabel.setOnClickListener(view -> {
            if (onClickListener != null) onClickListener.onItemClick(item);
        });

        llContainer.setOnClickListener(view -> {
            if (onClickListener != null) onClickListener.onItemClick(item);
        });
    }
}
