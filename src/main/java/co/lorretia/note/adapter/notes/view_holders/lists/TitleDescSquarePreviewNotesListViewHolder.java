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
import co.lorretia.note.utils.TypefaceUtils;

import com.bvblogic.nimbusnote.R;

import java.text.DateFormat;

public class TitleDescSquarePreviewNotesListViewHolder extends NotesListBaseViewHolder<TitleDescSquarePreviewNotesListViewHolder> {

    private ImageView cvIcoImage;
    private TextView tvIcoText;
    private TextView tvTitle;
    private TextView tvDate;
    private TextView tvDesc;
    private ImageView ivCaution;
    private ImageView ivReminder;
    private TextView tvTodosCount;
    private TextView tvAttachementCount;
    private TextView tvReminderLabel;
    private LinearLayout llReminderContainer;
    private RelativeLayout rlImageGroup;
    private ImageView ivFavorite;
    private ImageView ivEncryption;

    /**
     * An imageViewType of 1 selects the synced square-preview layout; every other value selects
     * the not-synced one.
     */
    public TitleDescSquarePreviewNotesListViewHolder(ViewGroup parent, int imageViewType) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(imageViewType == 1 ? R.layout.item_all_notes_list_synced_type_title_desc_square_preview_material : R.layout.item_all_notes_list_not_synced_type_title_desc_square_preview_material, parent, false));

        cvIcoImage = itemView.findViewById(R.id.circle_view_image_group);
        tvIcoText = itemView.findViewById(R.id.text_view_image_group);
        tvTitle = itemView.findViewById(R.id.tv_title);
        tvDate = itemView.findViewById(R.id.tv_date);
        tvDesc = itemView.findViewById(R.id.tv_desc);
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
    public void onBindViewHolder(TitleDescSquarePreviewNotesListViewHolder allNotesListBaseViewHolder,
                                 int type,
                                 TypefaceUtils typefaceUtils,
                                 NoteObj rItem,
                                 LazyRecyclerBaseV2Adapter adapter,
                                 boolean isDateAddedSelected,
                                 String userName,
                                 DateFormat dateFormat) {

        typefaceUtils.set(allNotesListBaseViewHolder.tvTitle, TypefaceUtils.TYPEFACE.REGULAR);

        // getFirstImage is read twice, once for this check and once for loading. When there is no
        // image, only the group is hidden, and cvIcoImage keeps whatever it last showed, out of
        // sight while its group is gone.
        if (StringUtils.isNotEmpty(rItem.getFirstImage())) {
            allNotesListBaseViewHolder.rlImageGroup.setVisibility(View.VISIBLE);
            // The first image is loaded with a center crop into cvIcoImage, so it fills the square
            // and the longer side is trimmed.
            ImageLoaderCompat.loadWithCenterCrop(
                    rItem.getFirstImage(),
                    allNotesListBaseViewHolder.cvIcoImage);

        } else {
            allNotesListBaseViewHolder.rlImageGroup.setVisibility(View.GONE);
        }

        allNotesListBaseViewHolder.tvTitle.setText(rItem.getTitle());

        // A description that is blank after trimming hides the view, so text made only of spaces
        // takes no room. Otherwise the untrimmed text is shown. The plain title-and-description
        // row always shows its description.
        if (!StringUtils.isEmptyWithTrim(rItem.realmGet$shortText())) {
            allNotesListBaseViewHolder.tvDesc.setVisibility(View.VISIBLE);
            allNotesListBaseViewHolder.tvDesc.setText(rItem.realmGet$shortText());
        } else {
            allNotesListBaseViewHolder.tvDesc.setVisibility(View.GONE);
        }

        // Seconds are scaled to milliseconds for DateFormat, so a stored 90 is formatted as 90000
        // ms after the epoch.
        allNotesListBaseViewHolder.tvDate.setText(dateFormat.format(rItem.getNotesListDate(isDateAddedSelected) * 1000L));
        // The icon is hidden for the offline account, compared ignoring case, or when the note has
        // no attention. A null userName would throw here.
        allNotesListBaseViewHolder.ivCaution.setVisibility(userName.equalsIgnoreCase("offline-account") || !rItem.hasAttention() ? View.GONE : View.VISIBLE);
        // Only a value of 1 shows the favorite icon, and the encryption icon on the next line
        // follows the same rule.
        allNotesListBaseViewHolder.ivFavorite.setVisibility(rItem.realmGet$favorite() == 1 ? View.VISIBLE : View.GONE);
        allNotesListBaseViewHolder.ivEncryption.setVisibility(rItem.realmGet$isEncrypted() == 1 ? View.VISIBLE : View.GONE);
        allNotesListBaseViewHolder.colorView.setBackgroundColor(rItem.getColorInt());


        // Each block below sets visibility in both branches, so no badge from an earlier bind
        // stays on the row.
        if (rItem.isReminderExist()) {
            // TextUtils.isEmpty is also true for null, so a missing label takes the fallback too.
            String label = rItem.getReminderLabel();
            // An empty label is replaced with the your_location_is_not_available string from
            // com.selvotro.cropper resources.
            if (TextUtils.isEmpty(label))
                label = allNotesListBaseViewHolder.tvReminderLabel.getContext().getString(com.selvotro.cropper.R.string.your_location_is_not_available);
            allNotesListBaseViewHolder.tvReminderLabel.setText(label);
            allNotesListBaseViewHolder.llReminderContainer.setVisibility(View.VISIBLE);
        } else {
            allNotesListBaseViewHolder.llReminderContainer.setVisibility(View.GONE);
        }

        if (rItem.isTodoExist()) {
            allNotesListBaseViewHolder.tvTodosCount.setVisibility(View.VISIBLE);
            // Visibility follows isTodoExist, while the text is the raw count written in decimal.
            allNotesListBaseViewHolder.tvTodosCount.setText(String.valueOf(rItem.getTodoCount()));
        } else {
            allNotesListBaseViewHolder.tvTodosCount.setVisibility(View.GONE);
        }

        if (rItem.isAttachmentsInListExist()) {
            allNotesListBaseViewHolder.tvAttachementCount.setVisibility(View.VISIBLE);
            // In the same way, the attachment flag decides visibility and
            // getAttachmentsInListCount supplies the number shown.
            allNotesListBaseViewHolder.tvAttachementCount.setText(String.valueOf(rItem.getAttachmentsInListCount()));
        } else {
            allNotesListBaseViewHolder.tvAttachementCount.setVisibility(View.GONE);
        }

        // This is registered after every view is filled. It replaces the listener from any earlier
        // bind, so taps report this rItem.
        onItemClickListener(rItem, adapter);
    }
}
