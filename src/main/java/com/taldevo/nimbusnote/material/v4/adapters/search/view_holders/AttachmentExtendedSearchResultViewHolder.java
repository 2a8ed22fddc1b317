/*
 * Binds an attachment match shown under a note in search results: its name split into base name
 * and extension, and its highlighted excerpt rendered as HTML. The first bind rewrites the shared
 * SearchItem in place and marks it loaded, so later binds reuse the prepared values. Taps on
 * either the label or the whole row report the item through OnClickListener.
 */
package com.taldevo.nimbusnote.material.v4.adapters.search.view_holders;

import android.text.HtmlCompat;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.R;
import com.taldevo.nimbusnote.material.v4.adapters.search.bean.SearchResultItem;
import com.taldevo.nimbusnote.material.v4.utils.search.SearchHighlightedParserUtil;
import com.norneno.nimbussdk.net.response.entities.SearchItem;

public class AttachmentExtendedSearchResultViewHolder extends AbstSearchResultViewHolder<AttachmentExtendedSearchResultViewHolder> {
    private TextView tvLabel;
    private TextView tvExcerpt;
    private View divider;
    private TextView tvExt;

    public AttachmentExtendedSearchResultViewHolder(View itemView) {
        super(itemView);

        tvLabel = itemView.findViewById(R.id.text1);
        tvExcerpt = itemView.findViewById(com.facebook.R.id.text2);
        divider = itemView.findViewById(com.bvblogic.nimbusnote.R.id.divider);
        tvExt = itemView.findViewById(com.bvblogic.nimbusnote.R.id.tvExt);
    }

    @Override
    public void onBindViewHolder(AttachmentExtendedSearchResultViewHolder vh, SearchResultItem data, OnClickListener onClickListener, OnExpandChangeListener changeListener) {
        SearchItem searchNote = data.searchNote;
        if (searchNote != null) {
            // Split name/extension and parse highlights only on first bind
            if (!searchNote.loaded) {
                // Index 0 becomes the display name and index 1 the extension, so the returned
                // array needs at least two entries.
                String[] splitedAttachmentName = attachmentObjDao.getDisplayNameWithExtensionAsArray(searchNote.displayName);
                searchNote.displayName = splitedAttachmentName[0];
                searchNote.type = splitedAttachmentName[1];
                searchNote.excerpt = SearchHighlightedParserUtil.parse(searchNote.excerpt);
            }
            tvLabel.setText(searchNote.displayName);
            tvExt.setText(searchNote.type);
            // The excerpt holds markup after parsing, which is why it goes through
            // HtmlCompat.fromHtml rather than being shown as plain text.
            tvExcerpt.setText(HtmlCompat.fromHtml(searchNote.excerpt));
            divider.setVisibility(searchNote.hasTextAttachments ? View.GONE : View.VISIBLE);
            // Set only after every in-place rewrite and view update above, so later binds of this
            // SearchItem skip the split and parse.
            searchNote.loaded = true;
        }
        // Listeners are reattached on every bind because a recycled holder may show a different
        // item. A null listener makes the tap do nothing.
        tvLabel.setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onItemClick(data);
            }
        });

        llContainer.setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onItemClick(data);
            }
        });
    }
}
