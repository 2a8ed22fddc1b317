/*
 * Started by ReminderBootCompleteBroadcastReceiver, this service reloads reminders on a worker
 * thread. The thread opens the database if needed, restarts each not-yet-shown time reminder
 * through ReminderServiceManager by its parentId, and then starts LocationModeChangedService.
 */
package com.taldevo.nimbusnote.material.v3.utils.reminders;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.taldevo.nimbusnote.application.App;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.ReminderObjDao;
import co.lorretia.note.db.tables.ReminderObj;
import co.lorretia.note.utils.reminders.ReminderServiceManager;
import com.taldevo.nimbusnote.material.v4.utils.location.geofencing.LocationModeChangedService;

import java.util.List;

public class ReminderLoaderBootCompleteService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding is refused.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
            }
        };
        handler.postDelayed(runnable, 2000);
        // The database work runs off the main thread, so onStartCommand returns at once.
        new Thread(() -> loadReminders()).start();
        return super.onStartCommand(intent, flag, startId);
    }

    void loadReminders() {
        // The DAO lookup below needs an initialised database, so it is opened here if earlier code
        // has not done so.
        if (!App.isDbInitialized()) {
            App.initializeDB(getApplicationContext());
        }

        ReminderObjDao reminderObjDao = DaoProvider.getReminderObjDao();

        List<ReminderObj> list = reminderObjDao.getUserAllNotShowedTimeReminders();

        // With a null or empty list, no reminders are restarted and control goes straight on to
        // starting the location service.
        if (list != null && list.size() > 0) {
            for (ReminderObj reminderObj : list) {
                    ReminderServiceManager.startReminder(App.getGlobalAppContext(), reminderObj.realmGet$parentId());
            }
        }

        startService(new Intent(getApplicationContext(), LocationModeChangedService.class));
    }
}
