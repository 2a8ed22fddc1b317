/*
 * Binds a note hit with its title, update date and highlighted excerpt. When ocrAttachmentGlobalId
 * is set, it also shows a preview of that attachment's image. On the first bind the shared
 * SearchItem is rewritten in place: the attachment id becomes a local file path and the excerpt is
 * parsed, and then loaded is set so later binds skip that work. The expanded flag switches between
 * a small and a full-size preview. A tap on the arrow zone flips that flag and calls
 * onNoteExtendedExpandChanged, while a tap on the row calls onItemClick.
 */
package com.taldevo.nimbusnote.material.v4.adapters.search.view_holders;

import android.text.HtmlCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.R;
import com.taldevo.nimbusnote.material.v4.adapters.search.bean.SearchResultItem;
import com.taldevo.nimbusnote.material.v4.db.tables.AttachmentObj;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.material.v4.utils.search.SearchHighlightedParserUtil;
import com.taldevo.nimbusnote.utils.DateTime;
import com.taldevo.nimbusnote.utils.image.ImageLoaderCompat;
import com.norneno.nimbussdk.net.response.entities.SearchItem;

import java.text.DateFormat;

public class NoteExtendedSearchResultViewHolder extends AbstSearchResultViewHolder<NoteExtendedSearchResultViewHolder> {
    private boolean isDarkTheme;

    private TextView tvTitle;
    private TextView tvDate;
    private TextView tvExcerpt;
    private ImageButton ibArrow;
    private View divider;
    /**
     * Supplied by the caller and used to format the update date of every row this holder binds.
     */
    private DateFormat dateFormat;
    /**
     * This is the tap target for expanding, and the arrow button itself gets no listener here.
     */
    private View arrowClickZoneView;
    /**
     * This spacer is shown and hidden together with the divider, depending on hasTextAttachments.
     */
    private View bottomMarginStub;
    private ImageView ivPreviewImageMini;
    private ImageView ivPreviewImageFull;

    public NoteExtendedSearchResultViewHolder(View itemView, boolean isDarkTheme, DateFormat dateFormat) {
        super(itemView);
        this.isDarkTheme = isDarkTheme;
        this.dateFormat = dateFormat;

        tvTitle = itemView.findViewById(R.id.text1);
        tvDate = itemView.findViewById(com.facebook.R.id.text2);
        tvExcerpt = itemView.findViewById(com.bvblogic.nimbusnote.R.id.text3);
        ibArrow = itemView.findViewById(com.bvblogic.nimbusnote.R.id.iv_arrow_item_folders_list);
        divider = itemView.findViewById(com.bvblogic.nimbusnote.R.id.divider);
        arrowClickZoneView = itemView.findViewById(com.bvblogic.nimbusnote.R.id.arrow_click_zone);
        bottomMarginStub = itemView.findViewById(com.bvblogic.nimbusnote.R.id.bottom_margin_stub);
        ivPreviewImageMini = itemView.findViewById(com.bvblogic.nimbusnote.R.id.iv_preview_image_mini);
        ivPreviewImageFull = itemView.findViewById(com.bvblogic.nimbusnote.R.id.iv_preview_image_full);
    }

    @Override
    public void onBindViewHolder(NoteExtendedSearchResultViewHolder vh, SearchResultItem data, OnClickListener onClickListener, OnExpandChangeListener changeListener) {
        SearchItem searchNote = data.searchNote;
        if (searchNote != null) {
            if (searchNote.ocrAttachmentGlobalId != null) {
                // On first bind, replace the OCR attachment id with its local file path
                if (!searchNote.loaded) {
                    // An exception is only printed and the id is kept. Because loaded is still set
                    // at the end, the lookup is not tried again for this item.
                    try {
                        AttachmentObj attachmentObj = attachmentObjDao.get(searchNote.ocrAttachmentGlobalId);
                        // Afterwards the field holds a local file path when the attachment is
                        // found, and the original id otherwise. Either value is passed to the
                        // image loader below.
                        searchNote.ocrAttachmentGlobalId = (attachmentObj != null)
                                ? attachmentObj.getLocalPathWithFile()
                                : searchNote.ocrAttachmentGlobalId;
                        // Stays false when the attachment is unknown or has no local path, which
                        // hides the arrow below.
                        searchNote.isOcrAttachmentLocalExist = attachmentObj != null
                                && attachmentObj.getLocalPathWithFile() != null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (searchNote.isOcrAttachmentLocalExist) {
                    ibArrow.setVisibility(View.VISIBLE);
                } else {
                    ibArrow.setVisibility(View.GONE);
                }

                // Even when the arrow is hidden, the expanded flag still decides which preview is
                // shown.
                if (data.expanded) {
                    // Checks the visibility set just above, so the arrow image is only changed
                    // when the arrow is shown.
                    if (ibArrow.getVisibility() == View.VISIBLE) {
                        ibArrow.setImageResource(isDarkTheme ? com.bvblogic.nimbusnote.R.drawable.ic_arrow_up_light_24px : com.bvblogic.nimbusnote.R.drawable.ic_arrow_up_black_24px);
                    }

                    ivPreviewImageFull.setVisibility(View.VISIBLE);
                    ImageLoaderCompat.loadWithCenterCrop(
                            searchNote.ocrAttachmentGlobalId,
                            ivPreviewImageFull);
                    ivPreviewImageMini.setVisibility(View.GONE);

                } else {
                    if (ibArrow.getVisibility() == View.VISIBLE) {
                        ibArrow.setImageResource(isDarkTheme ? com.bvblogic.nimbusnote.R.drawable.ic_arrow_down_light_24px : com.bvblogic.nimbusnote.R.drawable.ic_arrow_down_black_24px);
                    }

                    ivPreviewImageMini.setVisibility(View.VISIBLE);
                    // Unlike the full preview, the mini preview passes ic_image_text_48px to the
                    // loader as a third argument.
                    ImageLoaderCompat.loadWithCenterCrop(
                            searchNote.ocrAttachmentGlobalId,
                            ivPreviewImageMini,
                            com.bvblogic.nimbusnote.R.drawable.ic_image_text_48px);

                    ivPreviewImageFull.setVisibility(View.GONE);
                }
            } else {
                // With no attachment id, the arrow and both previews are hidden so a recycled
                // holder shows none from a previous item.
                ibArrow.setVisibility(View.GONE);
                ivPreviewImageMini.setVisibility(View.GONE);
                ivPreviewImageFull.setVisibility(View.GONE);
            }

            // The note is read locally by the hit's note id. When it is absent, the title, date
            // and excerpt keep whatever the holder showed before.
            NoteObj noteObj = noteObjDao.get(searchNote.noteGlobalId);
            if (noteObj != null) {
                tvTitle.setText(noteObj.getTitle());
                // dateUpdated goes through DateTime.getDateFromSecondsToMillis before the caller's
                // DateFormat formats it.
                tvDate.setText(dateFormat.format(DateTime.getDateFromSecondsToMillis(noteObj.dateUpdated)));
                if (searchNote.excerpt != null) {
                    // Parsed only on the first bind, because the parsed text replaces the raw
                    // excerpt on the shared SearchItem.
                    if (!searchNote.loaded) {
                        searchNote.excerpt = SearchHighlightedParserUtil.parse(searchNote.excerpt);
                    }
                    tvExcerpt.setText(HtmlCompat.fromHtml(searchNote.excerpt));
                } else {
                    // Cleared so a recycled holder does not keep the previous item's excerpt.
                    tvExcerpt.setText("");
                }
            }

            if (searchNote.hasTextAttachments) {
                divider.setVisibility(View.GONE);
                bottomMarginStub.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
                bottomMarginStub.setVisibility(View.VISIBLE);
            }
            // Set once per item, after all in-place rewrites above. Every later bind of this
            // SearchItem skips the attachment lookup and the excerpt parse.
            searchNote.loaded = true;
        }

        // Reattached on each bind because the holder may be recycled for another item. A null
        // listener makes the tap do nothing.
        llContainer.setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onItemClick(data);
            }
        });

        arrowClickZoneView.setOnClickListener((v) -> {
            if (changeListener != null) {
                // expanded flips before the listener is notified, so the listener sees the new
                // state. The previews and arrow change only on the next bind.
                data.expanded = !data.expanded;
                changeListener.onNoteExtendedExpandChanged(data);
            }
        });
    }
}
