/*
 * Shows one note as a list row with title, short description, date, an optional image preview and
 * status badges. The constructor inflates one of two row layouts and caches its child views in
 * fields. onBindViewHolder then fills those fields from a NoteObj each time the row is reused.
 * Each optional piece is set to VISIBLE or GONE on every bind, so a recycled row never keeps a
 * badge, image or label from the note it showed before. Binding ends by passing the note and
 * adapter to the inherited onItemClickListener.
 */
package co.lorretia.note.adapter.notes.view_holders.lists;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.lorretia.core.utils.StringUtils;
import co.lorretia.core.utils.image.ImageLoaderCompat;
import co.lorretia.note.adapter.base.LazyRecyclerBaseV2Adapter;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.utils.DateTime;
import co.lorretia.note.utils.TypefaceUtils;

import com.bvblogic.nimbusnote.R;

import java.text.DateFormat;

public class TitleDescSquarePreviewRightNotesListViewHolder extends NotesListBaseViewHolder<TitleDescSquarePreviewRightNotesListViewHolder> {

    /**
     * cvIcoImage receives the note's first image, and rlImageGroup is the view toggled to show or
     * hide that preview.
     */
    private ImageView cvIcoImage;
    private TextView tvIcoText;
    private TextView tvTitle;
    private TextView tvDate;
    private TextView tvDesc;
    private ImageView ivCaution;
    private ImageView ivReminder;
    private TextView tvTodosCount;
    private TextView tvAttachementCount;
    private LinearLayout llContainer;
    private TextView tvReminderLabel;
    private LinearLayout llReminderContainer;
    private RelativeLayout rlImageGroup;
    private ImageView ivFavorite;
    private ImageView ivEncryption;

    public TitleDescSquarePreviewRightNotesListViewHolder(ViewGroup parent, int viewType) {
        // Only a viewType of exactly 1 picks the synced layout; 0, 2 or any other value falls to
        // the not-synced one. attachToRoot is false because the RecyclerView attaches the row
        // itself.
        super(LayoutInflater.from(parent.getContext()).inflate((viewType ==  1)
                        ? R.layout.item_all_notes_list_synced_type_title_desc_square_preview_right_material
                        : R.layout.item_all_notes_list_not_synced_type_title_desc_square_preview_right_material
                , parent, false));

        // Both layouts must define every id looked up here. A missing id leaves its field null,
        // and the bind below would throw when it touches that field.
        cvIcoImage = itemView.findViewById(R.id.circle_view_image_group);
        tvIcoText = itemView.findViewById(R.id.text_view_image_group);
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvDate = itemView.findViewById(R.id.tv_date);
        tvDesc = itemView.findViewById(R.id.tv_desc);
        ivCaution = itemView.findViewById(R.id.iv_caution);
        ivReminder = itemView.findViewById(R.id.iv_reminder);
        tvTodosCount = itemView.findViewById(R.id.tv_todos_count);
        tvAttachementCount = itemView.findViewById(R.id.tv_attachments_count);
        llContainer = itemView.findViewById(R.id.ll_container);
        tvReminderLabel = itemView.findViewById(R.id.tv_reminder_label);
        llReminderContainer = itemView.findViewById(R.id.ll_reminder_container);
        rlImageGroup = itemView.findViewById(R.id.rl_image_group);
        ivFavorite = itemView.findViewById(R.id.iv_favorite);
        ivEncryption = itemView.findViewById(R.id.iv_encryption);
    }

    @Override
    public void onBindViewHolder(TitleDescSquarePreviewRightNotesListViewHolder holder,
                                 int position,
                                 TypefaceUtils typefaceUtils,
                                 NoteObj noteObj,
                                 LazyRecyclerBaseV2Adapter adapter,
                                 boolean dateAdded,
                                 String username,
                                 DateFormat dateTimeFormatter) {

        // The title typeface is applied on every bind rather than in the constructor, because
        // typefaceUtils only arrives as a bind argument.
        typefaceUtils.set(holder.tvTitle, TypefaceUtils.TYPEFACE.REGULAR);

        // An empty first-image value hides the whole image group, so a preview loaded for a
        // previous note does not stay on screen.
        if (StringUtils.isNotEmpty(noteObj.getFirstImage())) {

            holder.rlImageGroup.setVisibility(View.VISIBLE);
            ImageLoaderCompat.loadWithCenterCrop(noteObj.getFirstImage(), holder.cvIcoImage);

        } else {
            holder.rlImageGroup.setVisibility(View.GONE);
        }

        holder.tvTitle.setText(noteObj.getTitle());

        // The description uses GONE rather than INVISIBLE, so a note without short text leaves no
        // blank space for it.
        if(StringUtils.isNotEmpty(noteObj.realmGet$shortText())){
            holder.tvDesc.setVisibility(View.VISIBLE);
            holder.tvDesc.setText(noteObj.realmGet$shortText());
        } else {
            holder.tvDesc.setVisibility(View.GONE);
        }

        // The date picked by dateAdded goes through DateTime.getDateFromSecondsToMillis and is
        // boxed as a Long, which DateFormat.format reads as a count of milliseconds.
        holder.tvDate.setText(
                dateTimeFormatter.format(Long.valueOf(DateTime.getDateFromSecondsToMillis((noteObj.getNotesListDate(dateAdded)))))
        );

        // The caution badge needs both conditions: username must not equal "offline-account" in
        // any letter case, and the note must report attention. username must be non-null, since
        // equalsIgnoreCase is called on it.
        holder.ivCaution.setVisibility((!username.equalsIgnoreCase("offline-account")) && noteObj.hasAttention() ? View.VISIBLE : View.GONE);
        // Favorite and encryption flags are compared to exactly 1; 0 or any other value hides the
        // icon.
        holder.ivFavorite.setVisibility(noteObj.realmGet$favorite() == 1 ? View.VISIBLE : View.GONE);
        holder.ivEncryption.setVisibility(noteObj.realmGet$isEncrypted() == 1 ? View.VISIBLE : View.GONE);

        holder.colorView.setBackgroundColor(noteObj.getColorInt());

        if (noteObj.isReminderExist()) {

            String locationName = noteObj.getReminderLabel();

            // TextUtils.isEmpty treats null and "" alike, so either one falls back to the
            // your_location_is_not_available string.
            if (TextUtils.isEmpty(locationName)) {
                locationName = holder.tvReminderLabel.getContext().getString(com.selvotro.cropper.R.string.your_location_is_not_available);
            }

            holder.tvReminderLabel.setText(locationName);

            holder.llReminderContainer.setVisibility(View.VISIBLE);
        } else {
            holder.llReminderContainer.setVisibility(View.GONE);
        }

        if (noteObj.isTodoExist()) {
            holder.tvTodosCount.setVisibility(View.VISIBLE);
            holder.tvTodosCount.setText(String.valueOf(noteObj.getTodoCount()));
        } else {
            holder.tvTodosCount.setVisibility(View.GONE);
        }

        // Attachment counts follow the same pattern: hidden when none exist, otherwise shown as
        // text.
        if (noteObj.isAttachmentsInListExist()) {
            holder.tvAttachementCount.setVisibility(View.VISIBLE);
            holder.tvAttachementCount.setText(String.valueOf(noteObj.getAttachmentsInListCount()));
        } else {
            holder.tvAttachementCount.setVisibility(View.GONE);
        }

        // Runs last, after every view reflects the current note.
        onItemClickListener(noteObj, adapter);
    }
}
