/*
 * Menu item that loads a reminder by the given id, chooses a TYPE and a matching icon from its
 * fields, and passes that TYPE to the listener on click. If no reminder is found, the inflated
 * icon is left as it is and no click handler is set.
 */
package com.taldevo.nimbusnote.material.v4.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.ReminderObjDao;
import com.taldevo.nimbusnote.material.v4.db.tables.ReminderObj;

public class ReminderItemMenuView extends LinearLayout {

    public interface OnClickListener {
        void onClick(TYPE type);
    }

    public enum TYPE{
        TIME,
        PLACE,
        PHONE
    }

    public ReminderItemMenuView(Context context) {
        super(context);
        setup();
    }

    public ReminderItemMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public ReminderItemMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup(){

        LayoutInflater.from(getContext()).inflate(R.layout.menu_item_reminder, this, true);
    }

    public void init(String parentId, final ReminderItemMenuView.OnClickListener listener){

        ReminderObjDao reminderObjDao = DaoProvider.getReminderObjDao();
        ReminderObj reminderObj = reminderObjDao.get(parentId);

        if (reminderObj != null) {
            // This initial icon is overwritten in every branch below.
            int ico = R.drawable.ic_reminders_time_24px;
            // Declared final so the click lambda can capture the chosen value.
            final TYPE type;
            // Checks run in priority order: a nonzero date wins, then a non-null phone, then a
            // place where both lat and lng are nonzero; anything else falls back to TIME. For
            // example, date 0, phone null, lat 0 and lng 30 gives TIME, because lat is zero.
            if (reminderObj.realmGet$date() != 0) {
                type = TYPE.TIME;
                ico = R.drawable.ic_reminders_time_24px;
            } else if (reminderObj.realmGet$phone() != null) {
                type = TYPE.PHONE;
                ico = R.drawable.ic_reminders_phone_24px;
            } else if (reminderObj.realmGet$lat() != 0 && reminderObj.realmGet$lng() != 0) {
                type = TYPE.PLACE;
                ico = R.drawable.ic_reminders_place_24px;
            } else {
                type = TYPE.TIME;
                ico = R.drawable.ic_reminders_time_24px;

            }
            ((ImageView) findViewById(R.id.iv_sub_ico)).setImageResource(ico);

            // The listener is registered on the whole item and receives the TYPE fixed at init
            // time.
            setOnClickListener(view -> {
                if(listener != null){
                    listener.onClick(type);
                }
            });

        }

    }
}
