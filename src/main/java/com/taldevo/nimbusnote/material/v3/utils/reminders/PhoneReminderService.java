/*
 * Service that, when started with a phone number extra, loads the user's phone reminders for that
 * number and starts each one through ReminderServiceManager. All work happens synchronously inside
 * onStartCommand, guarded by the static isRunning flag. getBaseIntent builds the start intent
 * carrying the number under the key that onStartCommand reads. Binding is not supported, since
 * onBind returns null.
 */
package com.taldevo.nimbusnote.material.v3.utils.reminders;

import ablack13.blackhole_core.utils.Logger;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.taldevo.nimbusnote.application.App;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.ReminderObjDao;
import co.lorretia.note.db.tables.ReminderObj;
import co.lorretia.note.utils.reminders.ReminderServiceManager;

import java.util.List;

@Deprecated
public class PhoneReminderService extends Service {

    private static final String EXTRA_PHONE_NUMBER = "extra_phone_number";

    /**
     * Set to true before the reminders are processed and back to false afterwards; a start request
     * that sees it true is ignored.
     */
    public static boolean isRunning = false;

    public static Intent getBaseIntent(Context context, String phoneNumber){
        Intent intent = new Intent(context, PhoneReminderService.class);
        intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
        return intent;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent, an intent without extras, or one without the number does nothing.
        if (intent != null && intent.getExtras() != null) {
            final String phoneNumber = (String) intent.getExtras().get(EXTRA_PHONE_NUMBER);
            if (!isRunning && phoneNumber != null) {
                isRunning = true;
                Logger.d("PhoneReminderService", "phonenumber: " + phoneNumber);
                ReminderObjDao reminderObjDao = DaoProvider.getReminderObjDao();
                List<ReminderObj> reminders = reminderObjDao.getUserAllPhoneReminders(phoneNumber);
                if (reminders.size() > 0) {
                    for (ReminderObj reminder : reminders) {

                        Logger.d("MyLog", "phone reminder.label: " + reminder.realmGet$label() + " phone: " + reminder.realmGet$phone());
                        // Each reminder is started by its parent id rather than its own id, once
                        // per matching reminder.
                        ReminderServiceManager.startReminder(App.getGlobalAppContext(), reminder.realmGet$parentId());
                    }
                }
                isRunning = false;
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
