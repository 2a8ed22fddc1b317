package co.lorretia.core.utils;

import android.content.Context;
import androidx.annotation.Nullable;

import java.util.Date;

/**
 * Stores the time of the user's last activity
 */
public class PowerManager {

    /**
     * Created lazily from the first context passed. Later calls ignore their context argument.
     */
    private static PowerManager instance;
    private AppPreferences appPreferences;

    private PowerManager(Context c) {
        appPreferences = new AppPreferences(c, "PowerManager");
    }

    public static PowerManager get(Context context) {
        if (instance == null) {
            instance = new PowerManager(context);
        }

        return instance;
    }

    /**
     * Update prefs with the current time
     */
    public void updateUserLastActiveTime() {
        // Stores wall-clock milliseconds, so device clock changes shift the saved value.
        appPreferences.putLong("user_last_active_time", new Date().getTime());
    }

    /**
     * Get last user active time, or null if it was never saved
     */
    @Nullable
    public Date getUserLastActiveTime() {
        long time = appPreferences.getLong("user_last_active_time", 0);
        // 0 marks a time never saved, so a saved value of exactly 0 would also read as null.
        if (time == 0) {
            return null;
        }

        return new Date(time);
    }
}
