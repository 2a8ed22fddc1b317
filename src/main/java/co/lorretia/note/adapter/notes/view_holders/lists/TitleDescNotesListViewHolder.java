package co.lorretia.note.adapter.notes.view_holders.lists;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorretia.note.adapter.base.LazyRecyclerBaseV2Adapter;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.utils.TypefaceUtils;

import com.bvblogic.nimbusnote.R;

import java.text.DateFormat;

public class TitleDescNotesListViewHolder extends NotesListBaseViewHolder<TitleDescNotesListViewHolder> {

    private TextView tvTitle;
    private TextView tvDate;
    private TextView tvDesc;
    private ImageView ivCaution;
    private ImageView ivReminder;
    private TextView tvTodosCount;
    private TextView tvAttachementCount;
    /**
     * This field shadows the base class's llContainer. The tap listener in onItemClickListener is
     * set on the base field, which the base constructor found by the same id.
     */
    public LinearLayout llContainer;

    private TextView tvReminderLabel;
    private LinearLayout llReminderContainer;

    private ImageView ivFavorite;
    private ImageView ivEncryption;


    /**
     * A type of 1 selects the synced layout; any other value, such as 0 or 2, selects the
     * not-synced one.
     */
    public TitleDescNotesListViewHolder(ViewGroup parent, int type) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(type == 1 ? R.layout.item_all_notes_list_synced_type_title_desc_material : R.layout.item_all_notes_list_not_synced_type_title_desc_material, parent, false));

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
        ivFavorite = itemView.findViewById(R.id.iv_favorite);
        ivEncryption = itemView.findViewById(R.id.iv_encryption);

    }


    @Override
    public void onBindViewHolder(TitleDescNotesListViewHolder viewHolder,
                                 int type,
                                 TypefaceUtils typefaceUtils,
                                 NoteObj rItem,
                                 LazyRecyclerBaseV2Adapter adapter,
                                 boolean isDateAddedSelected,
                                 String userName,
                                 DateFormat dateFormat) {

        typefaceUtils.set(viewHolder.tvTitle, TypefaceUtils.TYPEFACE.REGULAR);

        viewHolder.tvTitle.setText(rItem.getTitle());
        viewHolder.tvDesc.setText(rItem.realmGet$shortText());
        // The stored date is multiplied by 1000, so it is read as seconds and passed to DateFormat
        // as epoch milliseconds. For example, 60 becomes 60000, one minute after the epoch. The
        // long product is boxed, and DateFormat.format accepts it as a Number.
        viewHolder.tvDate.setText(dateFormat.format(rItem.getNotesListDate(isDateAddedSelected) * 1000L));
        // The caution icon shows only when the user is not the offline account, compared ignoring
        // case, and the note has attention. userName must be non-null, because the comparison is
        // called on it.
        viewHolder.ivCaution.setVisibility(userName.equalsIgnoreCase("offline-account") || !rItem.hasAttention() ? View.GONE : View.VISIBLE);
        // Only the value 1 counts as set, and any other value hides the icon. The encryption flag
        // on the next line follows the same rule.
        viewHolder.ivFavorite.setVisibility(rItem.realmGet$favorite() == 1 ? View.VISIBLE : View.GONE);
        viewHolder.ivEncryption.setVisibility(rItem.realmGet$isEncrypted() == 1 ? View.VISIBLE : View.GONE);
        viewHolder.colorView.setBackgroundColor(rItem.getColorInt());

        // Each badge block sets visibility in both branches, so a row bound earlier to another
        // note keeps none of that note's badges.
        if (rItem.isReminderExist()) {
            // A null label also takes the fallback below, since TextUtils.isEmpty covers null as
            // well as the empty string.
            String label = rItem.getReminderLabel();
            // An empty reminder label falls back to a string from com.selvotro.cropper resources.
            if (TextUtils.isEmpty(label))
                label = viewHolder.tvReminderLabel.getContext().getString(com.selvotro.cropper.R.string.your_location_is_not_available);
            viewHolder.tvReminderLabel.setText(label);
            viewHolder.llReminderContainer.setVisibility(View.VISIBLE);
        } else {
            viewHolder.llReminderContainer.setVisibility(View.GONE);
        }

        if (rItem.isTodoExist()) {
            viewHolder.tvTodosCount.setVisibility(View.VISIBLE);
            // isTodoExist, not the count, decides visibility. If the flag is set, a count of 0
            // would still be shown as "0".
            viewHolder.tvTodosCount.setText(String.valueOf(rItem.getTodoCount()));
        } else {
            viewHolder.tvTodosCount.setVisibility(View.GONE);
        }

        if (rItem.isAttachmentsInListExist()) {
            viewHolder.tvAttachementCount.setVisibility(View.VISIBLE);
            viewHolder.tvAttachementCount.setText(String.valueOf(rItem.getAttachmentsInListCount()));
        } else {
            viewHolder.tvAttachementCount.setVisibility(View.GONE);
        }

        // This runs last and points taps at this bind's rItem.
        onItemClickListener(rItem, adapter);
    }
}
