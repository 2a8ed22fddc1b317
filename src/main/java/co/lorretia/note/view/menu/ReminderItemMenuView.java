/*
 * Inflates a reminder menu row, loads the note's reminder through the DAO, and picks an icon and a
 * reminder kind from whichever fields the reminder has set. A tap on the row then hands that kind
 * to the caller's callback.
 */
package co.lorretia.note.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import co.lorretia.core.utils.OnViewSingleClickListener;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.ReminderObj;

import com.bvblogic.nimbusnote.R;

public class ReminderItemMenuView extends LinearLayout {

    public enum TYPE {
        TIME,
        PLACE,
        PHONE
    }

    public ReminderItemMenuView(Context context) {
        super(context);
        setup();
    }

    public ReminderItemMenuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public ReminderItemMenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        LayoutInflater       inflater         = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.menu_item_reminder,this,true);

    }

    /**
     * When no reminder is stored for the id, the row keeps its inflated icon and gets no click
     * handler.
     */
    public void init( String noteGlobalId, OnClickListener listener) {
        ReminderObj    reminderObj    = DaoProvider.getReminderObjDao().getUserModel(noteGlobalId);
        if(reminderObj != null) {
            TYPE type = TYPE.TIME;
            int  resId = com.selvotro.cropper.R.drawable.ic_reminders_time_24px;
            // The order of checks is date, then phone, then place. A reminder with a nonzero date
            // counts as TIME even if it also has a phone. Place needs both lat and lng to be
            // nonzero, so lat 50.4 with lng 0.0 falls through to the TIME default.
            if (reminderObj.getDate() != 0) {
                type = TYPE.TIME;
                resId = com.selvotro.cropper.R.drawable.ic_reminders_time_24px;
            } else if (reminderObj.getPhone() != null) {
                type = TYPE.PHONE;
                resId = com.selvotro.cropper.R.drawable.ic_reminders_phone_24px;
            } else if (reminderObj.getLat() != 0.0d && reminderObj.getLng() != 0.0d) {
                type = TYPE.PLACE;
                resId = com.selvotro.cropper.R.drawable.ic_reminders_place_24px;
            }
            ImageView view = findViewById(R.id.iv_sub_ico);
            view.setImageResource(resId);
            // The type is copied into an effectively final local so the anonymous listener can
            // capture it.
            TYPE currType = type;
            // The handler is set on the whole row, not on the icon.
            setOnClickListener(new OnViewSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (listener != null) {
                        listener.onClick(currType);
                    }
                }
            });
        }
    }

    public interface OnClickListener {
        void onClick(TYPE type);
    }

}
