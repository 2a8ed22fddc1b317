package co.lorretia.note.utils;

/**
 * The hidden developer options, unlocked from the about screen's version dialog. The state is kept
 * in AppConf, so it outlives a restart.
 */
public class SecretModeManager {

    public static void unlock() {
        AppConf.get().setSecretMode(true);
    }

    public static boolean isUnlock() {
        return AppConf.get().isSecretModeEnabled();
    }
}
