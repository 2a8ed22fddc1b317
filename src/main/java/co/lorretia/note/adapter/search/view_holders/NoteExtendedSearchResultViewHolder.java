/*
 * Binds a note search hit: the note title with the query highlighted, the update date, the parsed
 * excerpt and an optional OCR image preview. The SDK item caches work across binds. On the first
 * bind, the OCR attachment id is replaced by the attachment's local file path and the excerpt
 * markup is parsed, and then loaded is set. Later binds reuse those values. The item's expanded
 * flag chooses between a small and a full-size preview, and taps on the arrow zone flip it and
 * report back through onNoteExtendedExpandChanged.
 */
package co.lorretia.note.adapter.search.view_holders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import co.lorretia.core.utils.image.ImageLoaderCompat;
import co.lorretia.note.adapter.search.bean.SearchResultItem;
import co.lorretia.note.db.tables.AttachmentObj;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.utils.DateTime;
import co.lorretia.note.utils.HtmlCompat;
import co.lorretia.note.utils.search.SearchHighlightedParserUtil;

import com.bvblogic.nimbusnote.R;

import java.text.DateFormat;

public class NoteExtendedSearchResultViewHolder extends AbstSearchResultViewHolder<NoteExtendedSearchResultViewHolder> {


    private TextView tvTitle;
    private TextView tvDate;
    private TextView tvExcerpt;
    private ImageButton ibArrow;
    private ImageView ivPreviewImageMini;
    private ImageView ivPreviewImageFull;
    private View divider;
    private View arrowClickZoneView;
    private View bottomMarginStub;

    private DateFormat dateFormat;

    private boolean isDarkTheme;

    /**
     * The date format is injected so every row shares one formatter; the theme flag chooses the
     * arrow drawables.
     */
    public NoteExtendedSearchResultViewHolder(View itemView, boolean isDarkTheme, DateFormat dateFormat) {
        super(itemView);
        this.isDarkTheme = isDarkTheme;
        this.dateFormat = dateFormat;
        tvTitle = itemView.findViewById(R.id.text1);
        tvDate = itemView.findViewById(R.id.text2);
        tvExcerpt = itemView.findViewById(R.id.text3);
        ibArrow = itemView.findViewById(R.id.iv_arrow_item_folders_list);
        divider = itemView.findViewById(R.id.divider);
        arrowClickZoneView = itemView.findViewById(R.id.arrow_click_zone);
        bottomMarginStub = itemView.findViewById(R.id.bottom_margin_stub);

        ivPreviewImageMini = itemView.findViewById(R.id.iv_preview_image_mini);
        ivPreviewImageFull = itemView.findViewById(R.id.iv_preview_image_full);
    }

    @Override
    public void onBindViewHolder(String query, NoteExtendedSearchResultViewHolder holder, final SearchResultItem item, OnClickListener onClickListener, OnExpandChangeListener changeListener) {
        com.norneno.nimbussdk.net.response.entities.SearchItem searchNote = item.searchNote;

        if (searchNote != null) {
            if (searchNote.ocrAttachmentGlobalId != null) {
                // Resolves the attachment once. If it is found, the id field now holds its local
                // path; if not, the id stays and the local-exists flag stays false.
                if (!searchNote.loaded) {
                    try {
                        AttachmentObj attachmentObj = attachmentObjDao.get(searchNote.ocrAttachmentGlobalId);
                        searchNote.ocrAttachmentGlobalId = attachmentObj != null ? attachmentObj.getLocalPathWithFile() : searchNote.ocrAttachmentGlobalId;
                        searchNote.isOcrAttachmentLocalExist = attachmentObj != null && attachmentObj.getLocalPathWithFile() != null;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The arrow is shown only when a local OCR file exists, so toggling is offered
                // only then.
                if (searchNote.isOcrAttachmentLocalExist) {
                    ibArrow.setVisibility(View.VISIBLE);
                } else {
                    ibArrow.setVisibility(View.GONE);
                }

                // Expanded shows the full-size preview; collapsed shows the small one with a
                // placeholder image. Either way the preview loads from the value in
                // ocrAttachmentGlobalId, which may be a path or an id.
                if (item.expanded) {
                    if (ibArrow.getVisibility() == View.VISIBLE)
                        ibArrow.setImageResource(isDarkTheme ? R.drawable.ic_arrow_up_light_24px : R.drawable.ic_arrow_up_black_24px);
                    ivPreviewImageFull.setVisibility(View.VISIBLE);
                    ImageLoaderCompat.loadWithCenterCrop(searchNote.ocrAttachmentGlobalId, ivPreviewImageFull);
                    ivPreviewImageMini.setVisibility(View.GONE);

                } else {
                    if (ibArrow.getVisibility() == View.VISIBLE)
                        ibArrow.setImageResource(isDarkTheme ? R.drawable.ic_arrow_down_light_24px : R.drawable.ic_arrow_down_black_24px);
                    ivPreviewImageMini.setVisibility(View.VISIBLE);
                    ImageLoaderCompat.loadWithCenterCrop(searchNote.ocrAttachmentGlobalId, ivPreviewImageMini, R.drawable.ic_image_text_48px);
                    ivPreviewImageFull.setVisibility(View.GONE);
                }
            } else {
                ibArrow.setVisibility(View.GONE);
                ivPreviewImageMini.setVisibility(View.GONE);
                ivPreviewImageFull.setVisibility(View.GONE);
            }

            // The title and date come from the local note, not from the search hit.
            NoteObj noteObj = noteObjDao.get(searchNote.noteGlobalId);
            if (noteObj != null) {
                tvTitle.setText(getTitle(query, noteObj.getTitle()));
                // dateUpdated is converted from seconds to milliseconds before formatting.
                tvDate.setText(dateFormat.format(Long.valueOf(DateTime.getDateFromSecondsToMillis(noteObj.realmGet$dateUpdated()))));
                if (searchNote.excerpt != null) {
                    // Parsing only before loaded is set stops already parsed text from being
                    // parsed a second time.
                    if (!searchNote.loaded) {
                        searchNote.excerpt = SearchHighlightedParserUtil.parse(searchNote.excerpt);
                    }
                    // If HTML conversion fails, the excerpt shows empty text instead of throwing
                    // out of the bind.
                    try {
                        tvExcerpt.setText(HtmlCompat.fromHtml(searchNote.excerpt));
                    } catch (Exception e) {
                        tvExcerpt.setText("");
                    }
                } else {
                    tvExcerpt.setText("");
                }
            }
            // When hasTextAttachments is set, the divider and bottom spacer are hidden together;
            // otherwise both show.
            if (searchNote.hasTextAttachments) {
                divider.setVisibility(View.GONE);
                bottomMarginStub.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
                bottomMarginStub.setVisibility(View.VISIBLE);
            }
            // Set even when no note was found, so later binds skip the one-time conversions above.
            searchNote.loaded = true;
        }


        llContainer.setOnClickListener(view -> {
            if (onClickListener != null) onClickListener.onItemClick(item);
        });

        // Toggles expanded only when a listener exists, then asks the adapter to rebind with the
        // new preview size.
        arrowClickZoneView.setOnClickListener(v -> {


            if (changeListener != null) {
                item.expanded = !item.expanded;
                changeListener.onNoteExtendedExpandChanged(item);
            }
        });


    }
}
