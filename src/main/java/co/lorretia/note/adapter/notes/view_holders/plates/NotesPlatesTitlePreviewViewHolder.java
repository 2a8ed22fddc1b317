/*
 * Binds a note to the plate layout that shows the note's first image next to its title and date,
 * along with status icons and counters. viewType 1 chooses the synced layout, and any other value
 * chooses the not-synced one. The constructor caches the views, including the image view, and
 * keeps the shared DateFormat. A bind loads the image, fills the text, and sets every optional
 * element to visible or gone so nothing carries over from the note previously shown in a recycled
 * card. It ends by wiring the base class's tap routing for this note.
 */
package co.lorretia.note.adapter.notes.view_holders.plates;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorretia.core.utils.image.ImageLoaderCompat;
import co.lorretia.note.adapter.base.LazyRecyclerBaseV2Adapter;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.utils.DateTime;

import com.bvblogic.nimbusnote.R;

import java.text.DateFormat;

public class NotesPlatesTitlePreviewViewHolder extends NotesPlatesBaseViewHolder<NotesPlatesTitlePreviewViewHolder> {

    private DateFormat dateFormat;

    public TextView tvTitle;
    public TextView tvDate;
    private ImageView ivCaution;
    private ImageView ivReminder;
    private TextView tvTodosCount;
    private TextView tvAttachementCount;
    private TextView tvReminderLabel;
    private LinearLayout llReminderContainer;
    private View ivFavorite;
    private ImageView ivEncryption;

    private ImageView cvIcoImage;

    public NotesPlatesTitlePreviewViewHolder(ViewGroup parent, int viewType, DateFormat dateFormat) {
        // Inflating with the parent but attachToRoot false gives the card list-sized layout params
        // and leaves attaching to the RecyclerView.
        super(LayoutInflater.from(parent.getContext()).inflate(viewType == 1 ? R.layout.item_all_notes_list_synced_type_plates_title_preview : R.layout.item_all_notes_list_not_synced_type_plates_title_preview, parent, false));

        this.dateFormat = dateFormat;

        // The image view is found under R.id.circle_view_image_group and is the only view this
        // plate adds over the title-only one.
        cvIcoImage = itemView.findViewById(R.id.circle_view_image_group);
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvDate = itemView.findViewById(R.id.tv_date);
        ivCaution = itemView.findViewById(R.id.iv_caution);
        ivReminder = itemView.findViewById(R.id.iv_reminder);
        tvTodosCount = itemView.findViewById(R.id.tv_todos_count);
        tvAttachementCount = itemView.findViewById(R.id.tv_attachments_count);
        tvReminderLabel = itemView.findViewById(R.id.tv_reminder_label);
        llReminderContainer = itemView.findViewById(R.id.ll_reminder_container);
        ivFavorite = itemView.findViewById(R.id.iv_favorite);
        ivEncryption = itemView.findViewById(R.id.iv_encryption);
    }

    @Override
    public void onBindViewHolder(int position, NotesPlatesTitlePreviewViewHolder holder, NoteObj obj, LazyRecyclerBaseV2Adapter adapter, boolean dateAtt, boolean hasAttentions) {

        // The image is loaded again on each bind with a center crop, so a reused card is pointed
        // at the new note's first image rather than keeping the old one.
        ImageLoaderCompat.loadWithCenterCrop(obj.getFirstImage(), holder.cvIcoImage);

        holder.tvTitle.setText(obj.getTitle());

        // getNotesListDate(dateAtt) supplies the value, which is converted by
        // DateTime.getDateFromSecondsToMillis and then formatted with the DateFormat kept from the
        // constructor.
        holder.tvDate.setText(dateFormat.format(DateTime.getDateFromSecondsToMillis(obj.getNotesListDate(dateAtt))));

        // Both the caller's hasAttentions flag and the note's hasAttention must be true for the
        // icon to appear.
        holder.ivCaution.setVisibility(hasAttentions && obj.hasAttention() ? View.VISIBLE : View.GONE);
        // The integer flags show their icons only when equal to 1.
        holder.ivFavorite.setVisibility(obj.realmGet$favorite() == 1 ? View.VISIBLE : View.GONE);
        holder.ivEncryption.setVisibility(obj.realmGet$isEncrypted() == 1 ? View.VISIBLE : View.GONE);

        holder.colorView.setBackgroundColor(obj.getColorInt());

        if (obj.isReminderExist()) {
            String location = obj.getReminderLabel();

            // TextUtils.isEmpty treats null and "" alike, so both fall back to the localized
            // "location not available" text.
            if (TextUtils.isEmpty(location)) {
                location = holder.tvReminderLabel.getContext().getString(R.string.your_location_is_not_available);
            }

            holder.tvReminderLabel.setText(location);
            holder.llReminderContainer.setVisibility(View.VISIBLE);
        } else {
            holder.llReminderContainer.setVisibility(View.GONE);
        }

        if (obj.isTodoExist()) {
            holder.tvTodosCount.setVisibility(View.VISIBLE);
            holder.tvTodosCount.setText(String.valueOf(obj.getTodoCount()));
        } else {
            holder.tvTodosCount.setVisibility(View.GONE);
        }

        if (obj.isAttachmentsInListExist()) {
            holder.tvAttachementCount.setVisibility(View.VISIBLE);

            // The attachment count is written only when attachments exist; otherwise the view is
            // hidden and its old text is never seen.
            holder.tvAttachementCount.setText(String.valueOf(obj.getAttachmentsInListCount()));
        } else {
            holder.tvAttachementCount.setVisibility(View.GONE);
        }

        // Placed last so the tap listener captures the note that was just bound.
        onItemClickListener(obj, adapter);
    }
}
