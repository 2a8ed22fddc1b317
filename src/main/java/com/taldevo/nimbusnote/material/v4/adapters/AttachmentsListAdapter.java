/*
 * Shows a note's attachments in a RecyclerView, using one row layout for downloaded files and
 * another, with a progress control, for files not yet downloaded. Download progress is pushed in
 * from outside by attachment global id. It is written onto the matching AttachmentObj, and that
 * row is then redrawn, so the next bind reads the new values. Row taps, download and stop presses
 * go to an OnActionListener, and the size-warning button goes to an OnWarningCallback. The account
 * name and premium flag are read once, when the adapter is created, and together with the file
 * size they decide whether the warning shows.
 */
package com.taldevo.nimbusnote.material.v4.adapters;

import ablack13.bulletor.android.widget.LinearLayout2;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.db.dao.AttachmentObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.tables.AttachmentObj;
import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.progressbar.DownloadAttachProgressLayout;

import java.util.ArrayList;
import java.util.List;

public class AttachmentsListAdapter extends RecyclerView.Adapter{
    private OnActionListener clickListener;
    private OnWarningCallback warningCallback;
    private OnCountChangeListener countChangeListener;
    /**
     * Field initializers run once per adapter instance, so a change to the account or premium
     * status is not seen until a new adapter is built.
     */
    private AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();
    private List<AttachmentObj> items = new ArrayList<>();
    private String uniqueUserName = NimbusSDK.getAccountManager().getUniqueUserName();
    private boolean isPremiumActive = NimbusSDK.getAccountManager().isPremiumActive();


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0, from getItemViewType, means downloaded and picks the layout with the alert
        // button. Any other value picks the layout with the progress control.
        return viewType == 0 ?
                new DownloadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.attachements_downloaded_list_item, parent, false))
                :
                new NotDownloadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.attachements_not_downloaded_list_item, parent, false));
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it are not announced to
     * the RecyclerView.
     */
    public List<AttachmentObj> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list by reference. A null list is allowed because getItemCount reports 0
     * for it, so the count listener would receive 0.
     */
    public void setItems(List<AttachmentObj> items) {
        this.items = items;
        notifyDataSetChanged();

        if (countChangeListener != null)
            countChangeListener.onAttachmentCountChanged(getItemCount());
    }

    /**
     * Returns null instead of throwing for out-of-range positions, such as -1 or a position equal
     * to the item count.
     */
    public AttachmentObj getItem(int pos){
        AttachmentObj attachmentObj = null;

        if (pos >=0 && pos < getItemCount())
            attachmentObj = getItems().get(pos);

        return attachmentObj;
    }

    /**
     * The progress is stored on the AttachmentObj itself, so it survives view recycling. Each
     * later bind hands it to the progress layout. An id that matches no item is ignored.
     */
    public void updateAttachDownloadState(String attachId, long current, long max) {
        int pos = getAttachPos(attachId);

        if (pos != -1){
            AttachmentObj attachmentObj = getItems().get(pos);
            attachmentObj.isDownloadingRunning = true;
            // Narrowing casts from long keep only the low 32 bits, so values above
            // Integer.MAX_VALUE would not stay intact.
            attachmentObj.currentProgress = (int) current;
            attachmentObj.maxProgress = (int) max;
            notifyItemChanged(pos);
        }
    }

    public void updateAttachDownloadCancel(String attachId) {
        int pos = getAttachPos(attachId);

        if (pos != -1){
            AttachmentObj attachmentObj = getItems().get(pos);
            // Only the running flag and current progress are reset. maxProgress keeps its last
            // value.
            attachmentObj.isDownloadingRunning = false;
            attachmentObj.currentProgress = 0;
            notifyItemChanged(pos);
        }
    }

    /**
     * Linear scan that returns the first item whose globalId equals attachId, or -1 when none
     * does.
     */
    private int getAttachPos(String attachId) {
        int pos = -1;

        for (int i = 0; i < getItemCount(); i++){
            if (getItems().get(i).realmGet$globalId().equals(attachId)){
                pos = i;
                break;
            }
        }

        return pos;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AttachmentObj attachmentObj = getItem(position);

        if (attachmentObj != null){
            if (holder instanceof  DownloadViewHolder){
                DownloadViewHolder viewHolder = (DownloadViewHolder)holder;

                // Holders are recycled, so the alert is hidden on every bind. Otherwise a row
                // reused from an oversized attachment would keep showing it.
                viewHolder.ibAlert.setVisibility(View.INVISIBLE);
                viewHolder.tvName.setText(attachmentObjDao.getDisplayNameWithoutExtension(attachmentObj.realmGet$displayName()));
                // The extension is stored without a dot, so "pdf" is shown as ".pdf".
                viewHolder.tvExtension.setText("." + attachmentObj.realmGet$extension());

                // The same megabyte value feeds both the size label and the warning threshold
                // below.
                float size = attachmentObjDao.getAttachmentSizeinMegabytes(attachmentObj.realmGet$globalId());

                viewHolder.tvSize.setText(attachmentObjDao.getAttachmentSizeFormatStr(size));
                // non-offline, non-premium accounts get a warning for attachments over 10 MB
                if (!uniqueUserName.equalsIgnoreCase("offline-account")
                        && !isPremiumActive && size > 10.0F) {
                    // The test is strict: a 10.0 MB file gets no alert and a 10.5 MB file does.
                    // The account-name comparison ignores case.
                    viewHolder.ibAlert.setVisibility(View.VISIBLE);
                    viewHolder.ibAlert.setOnClickListener(v -> {
                        if (warningCallback != null) {
                            warningCallback.showWarningDialog();
                        }
                    });
                }

                // A new tap listener is set on every bind, so the callbacks always receive the
                // item currently bound to this row.
                viewHolder.llContainer.setOnTapListener(new LinearLayout2.OnTapListener() {
                    @Override
                    public void onSingleClick() {
                        if (clickListener != null)
                            clickListener.onSingleClick(attachmentObj);
                    }

                    @Override
                    public void onDoubleClick() {
                        if (clickListener != null)
                            clickListener.onDoubleClick(attachmentObj);
                    }

                    @Override
                    public void onLongClick() {
                        if (clickListener != null)
                            clickListener.onLongClick(attachmentObj);
                    }
                }, true);
            }
            else if (holder instanceof  NotDownloadViewHolder){
                NotDownloadViewHolder viewHolder = (NotDownloadViewHolder) holder;

                viewHolder.tvName.setText(attachmentObjDao.getDisplayNameWithoutExtension(attachmentObj.realmGet$displayName()));
                viewHolder.tvExtension.setText("." + attachmentObj.realmGet$extension());

                float size = attachmentObjDao.getAttachmentSizeinMegabytes(attachmentObj.realmGet$globalId());

                viewHolder.tvSize.setText(attachmentObjDao.getAttachmentSizeFormatStr(size));

                // Passes the state written by updateAttachDownloadState or
                // updateAttachDownloadCancel. An item never updated passes the field defaults of
                // AttachmentObj.
                viewHolder.progressLayout.setProgress(  attachmentObj.isDownloadingRunning,
                                                        attachmentObj.currentProgress,
                                                        attachmentObj.maxProgress);

                viewHolder.llContainer.setOnTapListener(new LinearLayout2.OnTapListener() {
                    @Override
                    public void onSingleClick() {
                        if (clickListener != null)
                            clickListener.onSingleClick(attachmentObj);
                    }

                    @Override
                    public void onDoubleClick() {
                        if (clickListener != null)
                            clickListener.onDoubleClick(attachmentObj);
                    }

                    @Override
                    public void onLongClick() {
                        if (clickListener != null)
                            clickListener.onLongClick(attachmentObj);
                    }
                }, true);

                // These buttons only tell the listener. The progress shown changes only when the
                // update methods are called later.
                viewHolder.progressLayout.setClickListener( new DownloadAttachProgressLayout.ClickListener() {
                    @Override
                    public void onDownloadClick() {
                        if (clickListener != null)
                            clickListener.onDownloadClick(attachmentObj);
                    }

                    @Override
                    public void onStopClick() {
                        if (clickListener != null)
                            clickListener.onStopDownloadClick(attachmentObj);
                    }
                });
            }
        }
    }

    /**
     * Ignores the argument and always turns stable ids on.
     */
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(true);
    }

    /**
     * Returns 1 when the item reports it is not downloaded, and 0 otherwise. 0 is also the
     * fallback if an IndexOutOfBoundsException is thrown.
     */
    @Override
    public int getItemViewType(int position) {
        int result = 0;
        try {
            AttachmentObj item = getItem(position);

            if (!item.isDownloaded())
                result = 1;

        }
        catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, which keeps getAttachPos and getItem from indexing into it.
        return items != null ? items.size() :0 ;
    }

    public void setOnActionClickListener(OnActionListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnWarningCallback(OnWarningCallback callback) {
        this.warningCallback = callback;
    }

    public void setOnCountChangeListener(OnCountChangeListener listener) {
        this.countChangeListener = listener;
    }

    public interface OnWarningCallback {
        void showWarningDialog();
    }

    public interface OnCountChangeListener {
        void onAttachmentCountChanged(int count);
    }

    /**
     * The first three methods come from taps on the row container. The last two come only from the
     * progress control on rows that are not downloaded.
     */
    public interface OnActionListener{
        void onSingleClick(AttachmentObj item);
        void onDoubleClick(AttachmentObj item);
        void onLongClick(AttachmentObj item);

        void onDownloadClick(AttachmentObj item);
        void onStopDownloadClick(AttachmentObj item);
    }

    /**
     * Holder for rows that are not downloaded. It has no alert button but does have the download
     * progress control.
     */
    class NotDownloadViewHolder extends RecyclerView.ViewHolder{
        TextView tvName;
        TextView tvExtension;
        TextView tvSize;
        LinearLayout2 llContainer;

        DownloadAttachProgressLayout progressLayout;

        public NotDownloadViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.text);
            tvExtension = itemView.findViewById(R.id.extension);
            tvSize = itemView.findViewById(R.id.subtext);
            llContainer = itemView.findViewById(R.id.ll_container);

            progressLayout = itemView.findViewById(R.id.download_progress_layout);
        }
    }

    /**
     * Holder for downloaded rows. It adds the size-warning button and has no progress control.
     */
    class DownloadViewHolder extends RecyclerView.ViewHolder{
        TextView tvName;
        TextView tvExtension;
        TextView tvSize;
        ImageButton ibAlert;
        LinearLayout2 llContainer;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.text);
            tvExtension = itemView.findViewById(R.id.extension);
            tvSize = itemView.findViewById(R.id.subtext);
            ibAlert = itemView.findViewById(R.id.alert);
            llContainer = itemView.findViewById(R.id.ll_container);
        }
    }


}
