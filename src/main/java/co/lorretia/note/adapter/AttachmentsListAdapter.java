/*
 * Shows a note's attachments in a RecyclerView, using one row layout for downloaded files and
 * another with a download/stop progress control for files not yet downloaded. The constructor
 * reads the note's workspace to get its attachment size limit, and the current account's unique
 * user name; both are used when binding rows. Download state lives in fields on each AttachmentObj
 * (isDownloadingRunning, currentProgress, maxProgress): updateAttachDownloadState,
 * updateAttachDownloadCancel and updateAll write them and ask RecyclerView to redraw, and
 * onBindViewHolder reads them back. Row taps and download/stop presses are passed to one
 * OnActionListener, the oversize alert goes to OnWarningCallback, and list replacements report
 * their count to OnCountChangeListener.
 */
package co.lorretia.note.adapter;

import ablack13.bulletor.android.widget.LinearLayout2;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.nimbusnote.fragment.collaborate.utils.rx_engine.RxAttachDownloader;
import co.lorretia.note.db.dao.AttachmentObjDao;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.AttachmentObj;
import co.lorretia.note.utils.validation.SizeFormat;

import com.bvblogic.nimbusnote.R;
import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.progressbar.DownloadAttachProgressLayout;

import java.util.ArrayList;
import java.util.List;

public class AttachmentsListAdapter extends RecyclerView.Adapter {

    private String noteID;
    private List<AttachmentObj> items;
    private OnActionListener clickListener;
    /**
     * Used on every bind to look up an attachment's stored size by its global id.
     */
    private AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();
    private OnWarningCallback warningCallback;
    private OnCountChangeListener countChangeListener;
    /**
     * Byte limit from the workspace; if no workspace is found for the note it stays 0.
     */
    private long maxAttachSize;
    private String uniqueUserName;
    private IWorkSpace workSpace;

    /**
     * The workspace may be null, in which case no download is ever reported as running and the
     * size limit stays 0.
     */
    public AttachmentsListAdapter(String noteID) {
        this.noteID = noteID;
        workSpace = DaoProvider.getWorkSpaceDao().getWorkSpaceByNoteId(noteID);
        if (workSpace != null) {
            maxAttachSize = workSpace.getLimitAttachmentSize();
        }
        items = new ArrayList<>();
        uniqueUserName = NimbusSDK.getAccountManager().getUniqueUserName();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType: 0 for downloaded attachments, anything else
        // for not downloaded ones.
        if(viewType == 0){
            return new DownloadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.attachements_downloaded_list_item, parent, false));
        } else {
            return new NotDownloadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.attachements_not_downloaded_list_item, parent, false));
        }
    }

    public List<AttachmentObj> getItems() {
        return items;
    }

    /**
     * Keeps the given list itself, so later changes to that list show up here only after a notify
     * call, and then reports the new size to the count listener.
     */
    public void setItems(List<AttachmentObj> items) {
        this.items = items;
        notifyDataSetChanged();
        if (countChangeListener != null) {
            countChangeListener.onAttachmentCountChanged(getItemCount());
        }
    }

    /**
     * Returns null instead of throwing for a position outside 0..size-1.
     */
    public AttachmentObj getItem(int position) {
        return position < 0 || position >= getItemCount()? null : getItems().get(position);
    }

    /**
     * Called with download progress for one attachment; an unknown contentId is ignored. The
     * running flag is not taken from the arguments but is true only when the workspace is known
     * and the shared RxAttachDownloader still holds progress for this workspace, note and
     * attachment.
     */
    public void updateAttachDownloadState(String contentId, long currentProgress, long maxProgress) {
        int attachPos = getAttachPos(contentId);
        if (attachPos != -1) {
            final AttachmentObj attachItem = getItems().get(attachPos);
            attachItem.isDownloadingRunning = workSpace != null && RxAttachDownloader.Companion.getInstance().getProgress(new RxAttachDownloader.Option(workSpace.getGlobalId(), noteID, contentId)) != null;
            // Both progress values are narrowed to int before being stored on the item for the
            // progress layout.
            attachItem.currentProgress = (int)currentProgress;
            attachItem.maxProgress = (int)maxProgress;
            notifyItemChanged(attachPos);
        }
    }

    /**
     * Clears the running flag and the current progress but keeps maxProgress, then redraws just
     * that row.
     */
    public void updateAttachDownloadCancel(String contentId) {
        int attachPos = getAttachPos(contentId);
        if (attachPos != -1) {
            final AttachmentObj attachItem = getItems().get(attachPos);
            attachItem.isDownloadingRunning = false;
            attachItem.currentProgress = 0;
            notifyItemChanged(attachPos);
        }
    }

    /**
     * Linear search by attachment global id; returns the first match or -1, which the callers use
     * to skip unknown ids.
     */
    private int getAttachPos(String attachGlobalId) {
        int pos = -1;
        for (int i=0; i<getItemCount(); i++) {
            if (getItems().get(i).realmGet$globalId().equals(attachGlobalId)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Recomputes the running flag for every item from the downloader's current progress map, e.g.
     * after returning to the screen, without touching the progress numbers.
     */
    public void updateAll() {
        for (AttachmentObj item : getItems()) {
            item.isDownloadingRunning = workSpace != null && RxAttachDownloader.Companion.getInstance().getProgress(new RxAttachDownloader.Option(workSpace.getGlobalId(), noteID, item.realmGet$globalId())) != null;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AttachmentObj item = getItem(position);
        if(item != null){
            boolean showAlert;
            if(holder instanceof DownloadViewHolder){
                final DownloadViewHolder downloadViewHolder = (DownloadViewHolder) holder;
                // Name and extension are shown in separate views; the dot is added back only when
                // there is an extension.
                String[] title = getDisplayTitle(item.getDisplayName());
                downloadViewHolder.tvName.setText(title[0]);
                if(TextUtils.isEmpty(title[1]))
                    downloadViewHolder.tvExtension.setText("");
                else
                    downloadViewHolder.tvExtension.setText("." + title[1]);
                // The size comes from the DAO on each bind rather than from the item.
                long attachmentSize = attachmentObjDao.getAttachmentSize(item.realmGet$globalId());
                downloadViewHolder.tvSize.setText(SizeFormat.humanReadableFileByteCount(attachmentSize));

                // The alert shows only for accounts other than "offline-account" whose attachment
                // exceeds the workspace limit; for a 12 MB file and a 10 MB limit it is shown, and
                // for exactly 10 MB it is not.
                showAlert = !uniqueUserName.equalsIgnoreCase("offline-account") && attachmentSize > maxAttachSize;
                downloadViewHolder.ibAlert.setVisibility(showAlert? View.VISIBLE : View.INVISIBLE);
                // The click handler is cleared when the alert is hidden so a recycled row does not
                // keep a previous item's handler.
                downloadViewHolder.ibAlert.setOnClickListener(showAlert? view -> {
                    if (warningCallback != null) {
                        warningCallback.showWarningDialog();
                    }
                } : null);
                // Each bind installs new listeners that capture this row's item, so a recycled
                // view always reports the item it currently shows.
                downloadViewHolder.llContainer.setOnTapListener(new LinearLayout2.OnTapListener() {
                    @Override
                    public void onSingleClick() {
                        if(clickListener != null)
                            clickListener.onSingleClick(item);
                    }

                    @Override
                    public void onDoubleClick() {
                        if(clickListener != null)
                            clickListener.onDoubleClick(item);
                    }

                    @Override
                    public void onLongClick() {
                        if(clickListener != null)
                            clickListener.onLongClick(item);
                    }
                }, true);
            } else if(holder instanceof NotDownloadViewHolder){
                final NotDownloadViewHolder notDownloadHolder = (NotDownloadViewHolder) holder;
                final String[] title = getDisplayTitle(item.getDisplayName());
                notDownloadHolder.tvName.setText(title[0]);
                if(TextUtils.isEmpty(title[1]))
                    notDownloadHolder.tvExtension.setText("");
                else
                    notDownloadHolder.tvExtension.setText("." + title[1]);
                long attachmentSize = attachmentObjDao.getAttachmentSize(item.realmGet$globalId());
                notDownloadHolder.tvSize.setText(SizeFormat.humanReadableFileByteCount(attachmentSize));
                // The progress layout is driven entirely by the three progress fields stored on
                // the item.
                notDownloadHolder.progressLayout.setProgress(item.isDownloadingRunning, item.currentProgress, item.maxProgress);
                notDownloadHolder.llContainer.setOnTapListener(new LinearLayout2.OnTapListener() {
                    @Override
                    public void onSingleClick() {
                        if(clickListener != null)
                            clickListener.onSingleClick(item);
                    }

                    @Override
                    public void onDoubleClick() {
                        if(clickListener != null)
                            clickListener.onDoubleClick(item);
                    }

                    @Override
                    public void onLongClick() {
                        if(clickListener != null)
                            clickListener.onLongClick(item);
                    }
                }, true);
                // Download and stop presses are forwarded with the item; starting or stopping the
                // download is left to the listener.
                notDownloadHolder.progressLayout.setClickListener(new DownloadAttachProgressLayout.ClickListener() {
                    @Override
                    public void onDownloadClick() {
                        if (clickListener != null) {
                            clickListener.onDownloadClick(item);
                        }
                    }

                    @Override
                    public void onStopClick() {
                        if (clickListener != null) {
                            clickListener.onStopDownloadClick(item);
                        }
                    }
                });
            }
        }
    }

    /**
     * Splits at the last dot: "report.final.pdf" gives {"report.final", "pdf"}, "README" gives
     * {"README", ""}, and ".gitignore" gives {"", "gitignore"}. A null title throws inside the
     * try, so the result holds the null title and an empty extension.
     */
    private String[] getDisplayTitle(String title){
        String result[] = {"",""};
        String fileName = "";
        String extension = "";
        try {
            int lastIndexOf = title.lastIndexOf('.');
            if(lastIndexOf == -1) {
                fileName = title;
            } else {
                fileName = title.substring(0, lastIndexOf);
                extension = title.substring(lastIndexOf + 1);
            }
            result[0] = fileName;
            result[1] = extension;
        } catch (Exception e){
            result[0] = title;
        }
        return result;
    }

    // 0 = downloaded item, 1 = not downloaded item
    @Override
    public int getItemViewType(int position) {
        try {
            // Selects layout 0 for downloaded attachments and 1 otherwise.
            return getItem(position).isDownloaded() ? 0 : 1;
        }catch (IndexOutOfBoundsException ex){
            ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, which keeps getItem, getAttachPos and the update loops safe
        // after setItems(null).
        return items != null ? items.size() : 0;
    }

    public void setOnActionClickListener(OnActionListener l){
        this.clickListener = l;
    }

    public void setOnWarningCallback(OnWarningCallback warningCallback) {
        this.warningCallback = warningCallback;
    }

    public void setOnCountChangeListener(OnCountChangeListener countChangeListener) {
        this.countChangeListener = countChangeListener;
    }

    public interface OnWarningCallback {
        void showWarningDialog();
    }

    public interface OnCountChangeListener {
        void onAttachmentCountChanged(int count);
    }

    public interface OnActionListener {
        void onDoubleClick(AttachmentObj item);

        void onDownloadClick(AttachmentObj item);

        void onLongClick(AttachmentObj item);

        void onSingleClick(AttachmentObj item);

        void onStopDownloadClick(AttachmentObj item);
    }

    class DownloadViewHolder extends RecyclerView.ViewHolder{

        TextView tvName;
        TextView tvExtension;
        TextView tvSize;
        ImageButton ibAlert;
        LinearLayout2 llContainer;

        public DownloadViewHolder(View v) {
            super(v);
            tvName = v.findViewById(androidx.media.R.id.text);
            tvExtension = v.findViewById(R.id.extension);
            tvSize = v.findViewById(R.id.subtext);
            ibAlert = v.findViewById(R.id.alert);
            llContainer = v.findViewById(R.id.ll_container);
        }
    }

    class NotDownloadViewHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        TextView tvExtension;
        TextView tvSize;
        LinearLayout2 llContainer;
        DownloadAttachProgressLayout progressLayout;

        public NotDownloadViewHolder(View v) {
            super(v);
            tvName = v.findViewById(androidx.media.R.id.text);
            tvExtension = v.findViewById(R.id.extension);
            tvSize = v.findViewById(R.id.subtext);
            llContainer = v.findViewById(R.id.ll_container);
            progressLayout = v.findViewById(R.id.download_progress_layout);
        }
    }
}
