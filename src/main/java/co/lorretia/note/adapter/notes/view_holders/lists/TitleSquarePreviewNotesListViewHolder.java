/*
 * Binds a note row with title, date, an optional square image preview and status badges, but no
 * description. The constructor inflates a synced or not-synced layout by viewType and caches the
 * child views. onBindViewHolder fills them from a NoteObj each time the holder is reused. Every
 * optional element is explicitly shown or hidden on each bind, so state from a previously bound
 * note cannot leak into the row. The inherited onItemClickListener is invoked last with the note
 * and adapter.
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

public class TitleSquarePreviewNotesListViewHolder extends NotesListBaseViewHolder<TitleSquarePreviewNotesListViewHolder> {

    /**
     * cvIcoImage is the target for the first image, and rlImageGroup is the view whose visibility
     * decides whether the preview appears.
     */
    private ImageView cvIcoImage;
    private TextView tvIcoText;
    private TextView tvTitle;
    private TextView tvDate;
    private ImageView ivCaution;
    private ImageView ivReminder;
    private TextView tvTodosCount;
    private TextView tvAttachementCount;
    private TextView tvReminderLabel;
    private LinearLayout llReminderContainer;
    private RelativeLayout rlImageGroup;
    private ImageView ivFavorite;
    private ImageView ivEncryption;

    public TitleSquarePreviewNotesListViewHolder(ViewGroup parent, int viewType) {
        // Only viewType 1 gives the synced layout; every other value gives the not-synced layout.
        // attachToRoot stays false so the RecyclerView can attach the row itself.
        super(LayoutInflater.from(parent.getContext()).inflate((viewType ==  1)
                        ? R.layout.item_all_notes_list_synced_type_title_square_preview_material
                        : R.layout.item_all_notes_list_not_synced_type_title_square_preview_material
                , parent, false));

        // Both layouts need every id used here, or the field is null and the bind that touches it
        // throws.
        cvIcoImage = itemView.findViewById(R.id.circle_view_image_group);
        tvIcoText = itemView.findViewById(R.id.text_view_image_group);
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvDate = itemView.findViewById(R.id.tv_date);
        ivCaution = itemView.findViewById(R.id.iv_caution);
        ivReminder = itemView.findViewById(R.id.iv_reminder);
        tvTodosCount = itemView.findViewById(R.id.tv_todos_count);
        tvAttachementCount = itemView.findViewById(R.id.tv_attachments_count);
        tvReminderLabel = itemView.findViewById(R.id.tv_reminder_label);
        llReminderContainer = itemView.findViewById(R.id.ll_reminder_container);
        rlImageGroup = itemView.findViewById(R.id.rl_image_group);
        ivFavorite = itemView.findViewById(R.id.iv_favorite);
        ivEncryption = itemView.findViewById(R.id.iv_encryption);
    }

    @Override
    public void onBindViewHolder(TitleSquarePreviewNotesListViewHolder holder,
                                 int position,
                                 TypefaceUtils typefaceUtils,
                                 NoteObj noteObj,
                                 LazyRecyclerBaseV2Adapter adapter,
                                 boolean dateAdded,
                                 String username,
                                 DateFormat dateTimeFormatter) {

        // The typeface is reapplied per bind, since typefaceUtils is a bind argument only.
        typefaceUtils.set(holder.tvTitle, TypefaceUtils.TYPEFACE.REGULAR);

        // With an empty first-image value the image group is hidden. Without this branch a
        // recycled row would keep the image of an earlier note.
        if (StringUtils.isNotEmpty(noteObj.getFirstImage())) {

            holder.rlImageGroup.setVisibility(View.VISIBLE);
            ImageLoaderCompat.loadWithCenterCrop(noteObj.getFirstImage(), holder.cvIcoImage);

        } else {
            holder.rlImageGroup.setVisibility(View.GONE);
        }

        // Title is set after the image branch; the two are independent, so their order has no
        // effect on the result.
        holder.tvTitle.setText(noteObj.getTitle());

        // The date field chosen by dateAdded is converted by DateTime.getDateFromSecondsToMillis
        // and boxed as Long, and DateFormat.format takes that Number as milliseconds.
        holder.tvDate.setText(
                dateTimeFormatter.format(Long.valueOf(DateTime.getDateFromSecondsToMillis((noteObj.getNotesListDate(dateAdded)))))
        );

        // Both conditions must hold for the badge: username unlike "offline-account" in any case,
        // and attention on the note. username must not be null.
        holder.ivCaution.setVisibility((!username.equalsIgnoreCase("offline-account")) && noteObj.hasAttention() ? View.VISIBLE : View.GONE);
        // Favorite and encryption icons appear only for a flag value of exactly 1.
        holder.ivFavorite.setVisibility(noteObj.realmGet$favorite() == 1 ? View.VISIBLE : View.GONE);
        holder.ivEncryption.setVisibility(noteObj.realmGet$isEncrypted() == 1 ? View.VISIBLE : View.GONE);

        holder.colorView.setBackgroundColor(noteObj.getColorInt());

        if (noteObj.isReminderExist()) {

            String locationName = noteObj.getReminderLabel();

            // TextUtils.isEmpty covers null and "", and either one gets the
            // your_location_is_not_available text instead.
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

        if (noteObj.isAttachmentsInListExist()) {
            holder.tvAttachementCount.setVisibility(View.VISIBLE);
            holder.tvAttachementCount.setText(String.valueOf(noteObj.getAttachmentsInListCount()));
        } else {
            holder.tvAttachementCount.setVisibility(View.GONE);
        }

        // Runs after every view reflects the current note.
        onItemClickListener(noteObj, adapter);
    }
}
