/*
 * Header view above a note preview that shows the note title and, when the note has a reminder, a
 * panel with that reminder's icon and label. Callers set a PanelListener and then call init with a
 * note. setData reads the reminder from the database and fills in a missing label, either from the
 * reminder's date or from an address looked up for its coordinates, storing that label back. It
 * then fills the title and reminder panel. Unless coldStart is set, it measures the laid-out
 * header and reports its height to the listener. Clicks on the reminder label and close button are
 * only forwarded to the listener.
 */
package com.taldevo.nimbusnote.material.v3.views;

import android.content.ContentValues;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.beans.Reminder;
import co.lorretia.note.db.DBHelper;
import com.taldevo.nimbusnote.db.DBOperation;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.material.v3.utils.DeviceUtils;
import com.taldevo.nimbusnote.synchronization.SyncLog;
import co.lorretia.core.utils.ThemeUtils;
import co.lorretia.note.utils.reminders.LocationReminderUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class HeaderPreviewNoteWebView extends LinearLayout {
    private Context context;
    private View rootView;
    private LayoutInflater inflater;
    private boolean hasReminder;

    private Note note;
    private TextView tvNoteLabel;
    private TextView tvReminderLabel;
    private ImageView ivReminderIco;
    private ImageButton ibClose;
    private View divider;
    private LinearLayout llReminderContainer;
    private LinearLayout llNoteLabelCOntainer;
    private PanelListener panelListener;

    public HeaderPreviewNoteWebView(Context context) {
        super(context);
        setup(context);
    }

    public HeaderPreviewNoteWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public HeaderPreviewNoteWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    /**
     * Inflation has to come before initListeners, because the listeners attach to views found in
     * the inflated layout.
     */
    private void setup(Context context){
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        initUI();
        initListeners();
    }

    private void initUI() {
        // With this view passed as root, the layout's children are attached directly under this
        // LinearLayout and the returned rootView is this view.
        rootView = inflater.inflate(R.layout.webview_header_preview_note_fragment,
                this);
        tvNoteLabel = rootView.findViewById(R.id.note_label);
        divider = rootView.findViewById(R.id.divider);
        ivReminderIco = rootView.findViewById(R.id.reminder_ico);
        tvReminderLabel = rootView.findViewById(R.id.reminder_label);
        ibClose = rootView.findViewById(R.id.reminder_close);
        llReminderContainer = rootView.findViewById(R.id.ll_reminder_container);
        llNoteLabelCOntainer = rootView.findViewById(R.id.ll_note_label_container);
    }

    /**
     * A coldStart of true skips the reminder entirely: there is no label backfill, the reminder
     * panel is hidden, and no height is reported.
     */
    public void init(Note note, boolean coldStart){
        this.note = note;
        setData(coldStart);
    }

    public void init(Note note){
        init(note, false);
    }

    /**
     * Any value other than VISIBLE, INVISIBLE included, collapses the panel to GONE so it takes no
     * space.
     */
    private void changeReminderPanelVisibility(int visibility){
        if(visibility == VISIBLE)
            llReminderContainer.setVisibility(VISIBLE);
        else
            llReminderContainer.setVisibility(GONE);
    }

    /**
     * A single listener serves both the reminder label and the close button, dispatching on the
     * view id.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.reminder_label:
                    openReminder();
                    break;
                case R.id.reminder_close:
                    removeReminder();
                    break;
            }
        }
    };

    private void initListeners() {
        tvReminderLabel.setOnClickListener(onClickListener);
        ibClose.setOnClickListener(onClickListener);
    }

    /**
     * Only notifies the listener; removing the reminder is up to the listener, and nothing happens
     * when none is set.
     */
    private void removeReminder(){
        if(panelListener != null)
            panelListener.onCloseButtonClick();
    }

    private void openReminder(){
        if(panelListener != null)
            panelListener.onReminderLabelClick();
    }

    public PanelListener getPanelListener() {
        return panelListener;
    }

    public void setPanelListener(PanelListener panelListener) {
        this.panelListener = panelListener;
    }

    private void setData(boolean coldStart){
        Reminder reminder = App.getDBOperation().getReminderByParentGlobalId(note.getGlobalId());
        // The backfill runs only on a non-cold start, for a reminder whose label is null or blank.
        // A reminder with neither a usable date nor coordinates keeps its empty label.
        if(reminder != null && !coldStart) {
            if (reminder.label == null || reminder.label.trim().equals("")){
                DBOperation dbOperation;
                ContentValues dataToUpdate = new ContentValues();
                if(reminder.date != null && !reminder.date.equals("")){
                    Calendar c = new GregorianCalendar();
                    // The stored date is in seconds, so it is multiplied by 1000 to get
                    // milliseconds; for example, "90" becomes 90000 ms. The label is formatted in
                    // the device's default locale and time zone.
                    c.setTime(new Date(Long.parseLong(reminder.date) * 1000));
                    reminder.label = new SimpleDateFormat("dd MMMM yyyy HH:mm").format(c.getTimeInMillis());
                    dbOperation = App.getDBOperation();
                    dataToUpdate.put(DBHelper.REMINDER_PARENT_ID, note.getGlobalId());
                    dataToUpdate.put(DBHelper.REMINDER_LABEL, reminder.label);
                    // The connection is opened first if needed, so that updateReminder can run.
                    if (!dbOperation.isOpenDBConnection())
                        dbOperation.openDBConnection();
                    dbOperation.updateReminder(dataToUpdate, true, SyncLog.WRITE_FALSE);
                }else if(reminder.lat != null && reminder.lng != null &&
                        !reminder.lat.equals("") && !reminder.lng.equals("")
                        && !reminder.lat.equals("0") && !reminder.lng.equals("0")){
                    // Coordinates equal to "0" are skipped along with empty ones;
                    // Double.parseDouble throws on text that is not numeric.
                    double lat = Double.parseDouble(reminder.lat);
                    double lng = Double.parseDouble(reminder.lng);
                    // Resolve the location to an address and use it as the label
                    LocationReminderUtils.getAddressesByNotesCoordinates(context, lat, lng)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(address -> {
                                // The address arrives asynchronously on the main thread. It is
                                // stored as the label and setData runs again so the header shows
                                // it, which also repeats the height report. Lookup errors are
                                // ignored and leave the label empty.
                                ContentValues labelUpdate = new ContentValues();
                                labelUpdate.put(DBHelper.REMINDER_PARENT_ID, note.getGlobalId());
                                labelUpdate.put(DBHelper.REMINDER_LABEL, address);
                                App.getDBOperation().updateReminder(labelUpdate, true, SyncLog.WRITE_FALSE);
                                setData(coldStart);
                            }, throwable -> {
                            });
                }
            }
        }
        // A date label was set on the in-memory reminder, so it shows at once; an address label
        // appears only after the rerun above.
        setTvNoteLabel();
        setReminderPanel(reminder, coldStart);

        if(!coldStart){
            // Posting delays the measurement until after the pending layout pass, when the
            // containers have real heights. panelListener is called without a null check, so it
            // must be set before a non-cold init.
            post(new Runnable() {
                @Override
                public void run() {
                    int height = llNoteLabelCOntainer.getHeight() + llReminderContainer.getHeight();
                    // Pixels are converted to dp and 2 is added; for example, 300 px at density 2
                    // reports 152.
                    panelListener.onPanelLoaded((int)(height / DeviceUtils.getDensity(context)) + 2);
                }
            });
        }
    }

    private void setTvNoteLabel(){
        tvNoteLabel.setText(note.getTitle());
        divider.setVisibility(View.VISIBLE);
    }

    /**
     * The icon follows the first kind that matches, in the order date, location, phone; if none
     * matches, the previous icon stays. Here location only needs non-empty coordinates, so "0"
     * coordinates still get the place icon.
     */
    private void setReminderPanel(Reminder reminder, boolean coldStart){
        if(reminder == null || coldStart){
            changeReminderPanelVisibility(GONE);
            return;
        }
        int icoRes = -1;
        if(reminder.date != null && !reminder.date.equals("")){
            icoRes = ThemeUtils.isDarkTheme() ? R.drawable.ic_time_light_24px : R.drawable.ic_time_dark_24px;
            ivReminderIco.setImageResource(icoRes);

        }else if(reminder.lat != null && reminder.lng != null && !reminder.lat.equals("") && !reminder.lng.equals("")){
            icoRes = ThemeUtils.isDarkTheme() ? R.drawable.ic_place_light_24px : R.drawable.ic_place_dark_24px;
            ivReminderIco.setImageResource(icoRes);

        }else if(reminder.phone != null && !reminder.phone.equals("")){
            icoRes = ThemeUtils.isDarkTheme() ? R.drawable.ic_phone_light_24px : R.drawable.ic_phone_dark_24px;
            ivReminderIco.setImageResource(icoRes);
        }

        tvReminderLabel.setText(reminder.label);
        changeReminderPanelVisibility(VISIBLE);
    }

    /**
     * Callbacks from the header to its host; onPanelLoaded receives the header height in dp plus
     * 2.
     */
    public interface PanelListener{
        void onReminderLabelClick();
        void onCloseButtonClick();
        void onPanelLoaded(int height);
    }
}
