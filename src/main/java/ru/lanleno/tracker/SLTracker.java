/*
 * Queues tracking actions and sends them, together with device details and derived device
 * identifiers, to a remote endpoint through SLClient, after first confirming an install event.
 * init makes one shared instance, and setUpdateInterval posts _timerRunnable on the main looper.
 * That runnable calls sendActions, which checks connectivity, the active flag and the back-off
 * window in canSend before sendActionsNoCheck hands the work to a single background executor
 * thread. On that thread the install event is sent first if it is not yet confirmed, then each
 * queued SLAction is sent and its outcome recorded through processResponse, and the queue is
 * saved. Install state, session, failure count and the inactive flag persist in default
 * SharedPreferences, so failures in earlier runs still count toward deactivation.
 */
package ru.lanleno.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;
import org.odinmobile.android.ODIN;

public class SLTracker {

    private static final String LOG_TAG = SLTracker.class.getCanonicalName();

    /**
     * Used as the delay before the first run when setUpdateInterval is asked to repeat.
     */
    private final static long FIRST_TIME_START_INTERVAL = 2000; // 2 secs after start
    private static final String BaseURL = "https://tracker.example";

    /**
     * One hour of back-off, passed to waitFor by rememberFail.
     */
    private static final long TIME_INTERVAL_AFTER_FAIL = 3600 * 1000L;
    /**
     * rememberFail deactivates only when the count exceeds this, so the eighth failure in a row is
     * the first to do it.
     */
    private static final int FAILS_BEFORE_DEACTIVATE = 7;

    /**
     * Keys in default SharedPreferences; the failure date and count are cleared together by
     * rememberOk.
     */
    private static final String SLT_FAILED_DATE = "smartlead_tracker_fail_date";
    private static final String SLT_FAILED_COUNT = "smartlead_tracker_fail_times";
    private static final String SLT_INACTIVE = "smartlead_tracker_inactive";
    private static final String SLT_SESSION = "smartlead_tracker_session";
    private static final String SLT_SUCCESS = "smartlead_install_success";
    /**
     * Set only by the first init call; later init calls return it and ignore their own arguments.
     */
    protected static SLTracker Instance = null;
    public Delegate delegate;

    /**
     * Created lazily on the main looper by setUpdateInterval; it stays null until a positive
     * interval is set.
     */
    private Handler _timer = null;
    private Runnable _timerRunnable = new Runnable(){
        public void run() {
            sendActions();

            // If sendActions left the tracker inactive, for example after too many failures, the
            // interval becomes 0 and the runnable is not posted again, which ends the loop.
            long timeInterval = isActive() ? _timerInterval : 0;
            if(_timer != null){
                if (timeInterval <= 0) {
                    _timerInterval = 0;
                } else {
                    // Removing pending posts first keeps at most one scheduled run of this
                    // runnable.
                    _timer.removeCallbacks(_timerRunnable);
                    _timer.postDelayed(_timerRunnable, timeInterval);
                }
            }
        }
    };

    /**
     * Time of the last success or failure in epoch milliseconds; 0 at start, so the first canSend
     * check always passes.
     */
    private long _lastUpdateTime = 0;
    /**
     * Length of the current back-off in milliseconds; 0 means no back-off.
     */
    private long _waitFor = 0;
    /**
     * Repeat period in milliseconds, 0 when not repeating; canSend also uses it as the minimum gap
     * between sends, and storeAction relies on it to leave sending to the timer.
     */
    private long _timerInterval = 0;

    /**
     * Restored from the inactive flag in the constructor; while false, no actions are tracked,
     * scheduled or sent.
     */
    protected boolean _active = true;
    private final Context _context;
    protected String _session;
    protected String _appID;
    protected String _installEventCode;

    protected SLClient _client;
    protected SLQueue _queue;
    /**
     * null means not read yet; isInstall loads it from preferences on first use.
     */
    private Boolean _install = null;

    /**
     * One static single-thread executor shared by all sends; killAppExecuter discards it and the
     * next getAppExecuter call makes a new one.
     */
    private static ExecutorService pool = null;
    private static final Object syncPoolObject = new Object();

    /**
     * Инициализация нового трекера
     *
     * @param appID идентификатор приложения
     * @param context Android context
     */
    public static SLTracker init(@NotNull String appID, @NotNull Context context) {
        return init(appID, null, context);
    }

    public static SLTracker init(@NotNull String appID, String installEvent, @NotNull Context context) {
        return init(appID, installEvent, context, false);
    }

    public static SLTracker init(@NotNull String appID, String installEvent, @NotNull Context context, boolean test) {
        // Only the first call constructs, so the install event code and test flag given later have
        // no effect.
        if(Instance == null){
            Instance = new SLTracker(appID, installEvent, context, test);
        }
        return Instance;
    }

    public static SLTracker initTest(@NotNull Context context) {
        return initTest(null, context);
    }

    public static SLTracker initTest(String installEvent, @NotNull Context context) {
        // Test instances use app ID "1" and pass test = true through to SLClient.
        return init("1", installEvent, context, true);
    }

    public static SLTracker sharedTracker() {
        // Returns null until init or initTest has run.
        return Instance;
    }

    /**
     * установить интервал автосохранения действий
     *
     * @param timeInterval <=0 - остановить таймер
     *                     >0 - интервал авто-обновлений в миллисекундах
     * @param repeat       переключатель для включения/выключения повторений через указанный интервал
     */
    public synchronized void setUpdateInterval(long timeInterval, boolean repeat) {
        // Does nothing while inactive, including the cancel for a non-positive interval.
        if(isActive()) {
            if (timeInterval <= 0) {
                _timerInterval = 0;
                if (_timer != null) _timer.removeCallbacks(_timerRunnable);
            } else {
                if (_timer == null){
                    _timer = new Handler(Looper.getMainLooper());
                }else {
                    _timer.removeCallbacks(_timerRunnable);
                }
                // With repeat, the first run comes after 2 seconds and later runs use
                // timeInterval. Without repeat, one run comes after timeInterval and
                // _timerInterval keeps its old value. For example, sendActions going offline calls
                // this with 180000 and false, so a run happens after 3 minutes, and it only
                // continues if a repeat interval was already set.
                if (repeat) {
                    _timerInterval = timeInterval;
                }
                _timer.postDelayed(_timerRunnable, repeat ? FIRST_TIME_START_INTERVAL : timeInterval);
            }
        }
    }

    private void sendActionsNoCheck(){
        if(isActive()) {
            final Object lock = new Object();
            synchronized (this) {
                // Once installed, an empty queue means nothing to send; before install the worker
                // still runs so that the install event gets sent.
                if (isInstall() && _queue.getActions().size() < 1) {
                    return;
                }
                // Only the check and the submission are under the tracker lock; the sending itself
                // runs on the shared single-thread executor, so sends from different calls run one
                // after another.
                SLTracker.getAppExecuter().execute(new Runnable() {

                    // Set by the response callback when processResponse rejects a reply, and read
                    // by the queue callback after the request.
                    boolean doBreak = false;

                    public void run() {

                        // Passing a null callback makes the install check request non-async. If it
                        // throws, the error is only printed and queued actions are still sent.
                        if(!isInstall()) try {
                            if (!runInstallEvent(null)) {
                                //если установка ещё не прошла, то остальные действия не отправляются
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        synchronized (lock){
                            doBreak = false;
                            _queue.each(new CallbackResult<Boolean, SLAction>() {
                                public Boolean call(final SLAction act) {
                                    boolean result = true;
                                    // Expired actions are skipped, and the delegate may veto each
                                    // action before it is sent.
                                    if (!act.isExpired() && (delegate == null || delegate.onBeginSend(this, act))) {
                                        _queue.setModified(true);
                                        try {
                                            // Action parameters are merged over device info by
                                            // prepareSendParams before the request.
                                            _client.get(act.getName(), prepareSendParams(act), false, new Callback2<HttpResponse, JSONObject>() {
                                                public void call(HttpResponse r, JSONObject j) {
                                                    // A null JSON body changes nothing here, so the
                                                    // action is neither marked sent nor failed.
                                                    if(j != null) {
                                                        if (!processResponse(act, j)) {
                                                            doBreak = true;
                                                        } else {
                                                            if (delegate != null) delegate.onEndSend(this, act);
                                                        }
                                                    }
                                                }
                                            });
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Once a reply is rejected, this callback and all later ones
                                    // in the same pass return false.
                                    if (doBreak) {
                                        result = false;
                                    }
                                    return result;
                                }
                            });
                            // Saving after the pass writes the sent flags and failure counts
                            // changed above.
                            _queue.save();
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns the server's ok value, or false when it is missing or unparsable. An apclick that is
     * missing, empty or the text null only adds a failure to the action. Otherwise the session is
     * stored, and then retry = true records a failure and forces false, while any other reply
     * records success and marks the action sent only if ok is true. With act null, as for the
     * install check, only the session and the success or failure bookkeeping apply. Example:
     * {"ok":true,"apclick":"null"} adds a failure yet returns true.
     */
    private boolean processResponse(SLAction act, JSONObject j){
        boolean ok = false;
        try {
            ok = j.getBoolean("ok");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sess = null;
        try {
            sess = j.get("apclick").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (sess == null || sess.length() <= 0 || "null".equalsIgnoreCase(sess)) {
            if (act != null) {
                act.incFailed();
            }
        } else {
            setSession(sess);
            boolean retry = false;
            try {
                retry = j.getBoolean("retry");
            } catch(JSONException e) {
            }
            if (retry) {
                rememberFail();
                if (act != null) {
                    act.incFailed();
                }
                ok = false;
            } else if (act != null) {
                rememberOk();
                if (ok) {
                    act.setSent(true);
                } else {
                    act.incFailed();
                }
            }
        }
        return ok;
    }

    private Map<String, Object> prepareSendParams(SLAction action){
        // Device info comes first so that action parameters with the same keys replace it.
        Map<String, Object> prms = deviceInfo();
        prms.putAll(action.getParams());
        prms.put("apid", action.prepareApid(prms.get("devid").toString()));
        // Added after putAll so the stored session wins over any apclick in the action's
        // parameters.
        if (_session != null && _session.length() > 0) {
            prms.put("apclick", _session);
        }
        return prms;
    }

    /**
     * Returns true only when a send was handed to the executor; offline, it reschedules a check in
     * 3 minutes and returns false.
     */
    private boolean sendActions(){
        boolean result = false;
        if(!isOnline()) {
            setUpdateInterval(180000, false);
        }else if(isActive()) {
            if (canSend()){
                sendActionsNoCheck();
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns true only if the delegate allowed the action, the queue accepted it, and either a
     * repeating timer will send it later or an immediate send was started.
     */
    private boolean storeAction(String name, String price, String orderId, String apid){
        boolean result = false;

        if(isActive()) {
            boolean track = true;
            SLAction action = new SLAction(name, price, orderId, apid, false);
            if (delegate != null) {
                track = delegate.onBeginTrack(this, action);
            }

            if (track) {
                if (_queue.add(action)) {
                    if ((_timerInterval > 0) || sendActions()) {
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    private boolean storeAction(String name, float price, String orderId, String apid){
        // The float is turned into text by concatenation, so 9.5f becomes "9.5".
        return storeAction(name, price+"", orderId, apid);
    }

    public boolean trackAction(String name, String price, String orderId, String apid) throws Exception {
        return storeAction(name, price, orderId, apid);
    }

    public boolean trackAction(String name, float price, String orderId, String apid) throws Exception {
        return storeAction(name, price, orderId, apid);
    }

    public boolean trackAction(String name, float price, String orderId) throws Exception {
        return trackAction(name, price, orderId, null);
    }

    public boolean trackAction(String name) throws Exception {
        // The null price resolves to the String overload, since null cannot be a float.
        return trackAction(name, null, null, null);
    }

    public void trackInstall(){
        // If no install is recorded yet, the background send starts with the install event even
        // when the queue is empty.
        sendActions();
    }

    /**
     * Сообщить о завершении установки на стороне ядра
     *
     * @param apclick идентификатор сессии
     * @param success успешность установки
     * @return true если событие установки обработано
     */
    public boolean trackInstallComplete(String apclick, boolean success){
        // Works only while active and before any install is recorded. It records the install
        // outcome without a network request, and the built action is passed to the delegate but
        // not queued. A false success also marks the tracker inactive through setInstall.
        boolean result = true;

        if (isActive() && !isInstall() && _queue != null) {

            SLAction act = new SLAction(_installEventCode, null, null, null, true);
            act.setSuccessState(success);
            setInstall(success);

            if (apclick != null && apclick.length() > 0) {
                setSession(apclick);
            }

            if (delegate != null) delegate.onEndSend(this, act);

        } else {
            result = false;
        }

        return result;
    }

    /**
     * Отправка события установки
     * <BR/>может быть перехвачена через делегат
     *
     * @return true если установка подтверждена сервером
     * @throws Exception
     */
    private synchronized boolean runInstallEvent(Callback<Boolean> callback) throws Exception {

        // A one-element array lets the response callback write the result that this method
        // returns.
        final Boolean[] installFlag = {false};

        boolean doInstall = true;
        if (delegate != null) {
            // The delegate sees an install action with success not set and may cancel the request.
            doInstall = delegate.onBeginSend(this, new SLAction(_installEventCode, null, null, null, false));
        }

        if (doInstall) {
            // Async is requested only when a callback is given. The return value is installFlag as
            // it stands when checkInstallFingerprint returns, so it is true only if the callback
            // has already run with true.
            checkInstallFingerprint(callback != null, new Callback2<Boolean, Boolean>() {
                public void call(Boolean correctRequest, Boolean val) {
                    installFlag[0] = val;
                    // null means the reply had no JSON body, so no install or failure bookkeeping
                    // is done.
                    if (val != null) {
                        if (val) {
                            setInstall(true);
                            rememberOk();
                        } else {
                            rememberFail();
                        }

                        if (delegate != null) delegate.onEndSend(SLTracker.this, new SLAction(_installEventCode, null, null, null, true));
                    }
                    if (callback != null) {
                        callback.call(val);
                    }
                }
            });
        }

        return installFlag[0] != null && installFlag[0];
    }

    private void checkInstallFingerprint(boolean async, final Callback2<Boolean, Boolean> callback){
        try {
            Map<String, Object> prms = deviceInfo();
            // The apid is the install event code, an underscore and DeviceId, for example install_
            // followed by the device ID.
            prms.put("apid", _installEventCode + "_" + DeviceId());
            _client.get(_installEventCode, prms, async, new Callback2<HttpResponse, JSONObject>() {
                public void call(HttpResponse resp, JSONObject json) {
                    Boolean b = null;
                    if (callback != null) {
                        // The second value is processResponse's result with a null action, or null
                        // when there is no JSON body.
                        callback.call(SLClient.isResponseCorrect(resp), json != null ? Boolean.valueOf(processResponse(null, json)) : b);
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    protected boolean isInstall(){
        // Read from preferences once, then served from the field; setInstall updates both.
        if (_install == null) {
            _install = PreferenceManager.getDefaultSharedPreferences(_context).getBoolean(SLT_SUCCESS, false);
        }
        return _install;
    }

    private void setInstall(boolean state) {
        _install = state;
        // Install state and the active flag move together, so a failed install also leaves the
        // tracker persistently inactive.
        _active = state;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(SLT_SUCCESS, state);
        editor.putBoolean(SLT_INACTIVE, !state);
        editor.commit();
    }

    protected void rememberFail(){
        int tick = 1;

        SharedPreferences defs = PreferenceManager.getDefaultSharedPreferences(_context);

        SharedPreferences.Editor edit = defs.edit();

        // While a failure date is stored, each new failure adds one to the count. Without a date
        // this is the first failure in a row, so the date is stored and the count starts at 1.
        Date date = SLUtils.dateFrom(defs.getString(SLT_FAILED_DATE, null));
        if (date != null) {
            tick = defs.getInt(SLT_FAILED_COUNT, 0) + 1;
        } else {
            edit.putString(SLT_FAILED_DATE, SLUtils.stringFrom(new Date()));
        }
        edit.putInt(SLT_FAILED_COUNT, tick);
        edit.commit();

        // Starts or extends the one-hour back-off from now, so canSend refuses until it has
        // passed.
        waitFor(TIME_INTERVAL_AFTER_FAIL);
        setLastUpdateTime(new Date().getTime());
        //если количество неудачи перешли критическое,
        // то деактивация трекера
        if (tick > FAILS_BEFORE_DEACTIVATE) {
            setActive(false);
        }
    }

    /**
     * Success clears the date and count, so the next failure starts a new run at 1.
     */
    protected void rememberOk(){
        setLastUpdateTime(new Date().getTime());

        SharedPreferences defs = PreferenceManager.getDefaultSharedPreferences(_context);

        SharedPreferences.Editor edit = defs.edit();
        edit.remove(SLT_FAILED_DATE);
        edit.remove(SLT_FAILED_COUNT);
        edit.commit();
    }

    /**
     * Устанавливает через какое время можно продолжить работу
     *
     * @param interval интервал ожидания
     */
    protected void waitFor(long interval) {

        // A non-positive interval clears the back-off at once.
        if (interval < 1) {
            _waitFor = 0;
            return;
        }

        long curTime = new Date().getTime();

        // The current back-off is replaced when the new interval is longer, or when less than
        // interval remains of it. Example: with _waitFor at 2 hours and interval at 1 hour, it is
        // replaced only once more than 1 hour has passed since _lastUpdateTime.
        if (_waitFor < interval || curTime - _lastUpdateTime > _waitFor - interval) {
            _waitFor = interval;
            setLastUpdateTime(curTime);
        }
    }

    protected boolean canSend(){
        boolean result = true;

        long curTime = new Date().getTime();
        // An expired back-off is cleared here, so the next check falls through to the interval
        // rule.
        if (_waitFor > 0) {
            if (curTime - _lastUpdateTime > _waitFor) {
                _waitFor = 0;
            } else {
                result = false;
            }
        }else if (_timerInterval >= curTime - _lastUpdateTime) {
            result = false;
        }

        return result;
    }

    public void setDelegate(Delegate d){
        delegate = d;
    }

    protected void setLastUpdateTime(long time) {
        _lastUpdateTime = time;
    }

    /**
     * Конструктор трекера (использовать sharedTracker)
     *
     * @param appID    идентификатор приложения
     * @param context
     * @param test
     */
    public SLTracker(@NotNull String appID, String installEvent, @NotNull Context context, boolean test) {
        SharedPreferences preps = PreferenceManager.getDefaultSharedPreferences(context);
        _appID = appID;
        _installEventCode = (installEvent == null) ? "install" : installEvent;
        // Must be set before the next line, because UserAgent reads device identifiers through the
        // context.
        _context = context;
        // The path is a template with app_id and action placeholders, given to SLClient together
        // with the UAID as user agent.
        _client = new SLClient(appID, UserAgent(), BaseURL, "/app/${app_id}/${action}", false, test);
        _queue = new SLQueue(storeQueueFilePath());
        _active = !preps.getBoolean(SLT_INACTIVE, false);

        _session = preps.getString(SLT_SESSION, null);
    }

    final boolean setSession(String sess){
        boolean result = true;
        // A null session removes the stored one.
        if (sess == null || sess.length() < 0) {
            _session = null;

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(SLT_SESSION);
            editor.commit();

        } else if (sess.matches("^[\\w]{8}-[\\w]{4}-[\\w]{4}-[\\w]{4}-[\\w]{12}$")) {
            if (_session == null || _session.compareTo(sess) != 0) {
                _session = sess;
    
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
                SharedPreferences.Editor editor = pref.edit();
                // Storing a new session also persists the install success flag, but the cached
                // _install field is not updated here.
                editor.putBoolean(SLT_SUCCESS, true);
                editor.putString(SLT_SESSION, sess);
                editor.commit();
            }
        } else {
            result = false;
        }
        return result;
    }

    public void stop(){
        killAppExecuter();
        // The timer is cancelled only while active, since setUpdateInterval ignores calls
        // otherwise.
        setUpdateInterval(0, true);
    }

    public boolean isActive(){
        return _active;
    }

    private void setActive(boolean state) {
        // Persisted as the inactive flag so that the constructor restores it in later runs.
        _active = state;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(SLT_INACTIVE, !state);
        editor.commit();

    }

    /**
     * Локальный уникальный идентификатор устройства
     *
     * @return ODIN1
     */
    private String ODIN1(){
        return ODIN.getODIN1(_context);
    }

    private String UDID() {
        final TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        // Concatenation with "" turns a null return into the text null before hashing.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(_context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The Android ID hash fills the high 64 bits; the IMEI hash shifted left 32 bits, combined
        // with the SIM serial hash, fills the low 64.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }

    private String UAID() {
        String udid = UDID();
        // The UUID text has 36 characters, so substring(24) keeps its last 12 hex digits, followed
        // by an underscore and an MD5 that also covers the app ID.
        return (udid.substring(24)) + "_" + md5(ODIN1() + "$" + udid + ":" + _appID);
    }

    private String DeviceId() {
        String udid = UDID();
        // Like UAID but with no underscore and no app ID in the hash, so the value does not depend
        // on which app is tracking.
        return (udid.substring(24)) + md5(ODIN1() + "$" + udid);
    }

    /**
     * User Agent is the UAID
     */
    private String UserAgent() {
        return UAID();
    }

    private static String intToIp(int i) {
        return ((i >> 24) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                (i & 0xFF);
    }

    public Map<String, Object> deviceInfo(){
        // A new map is built on each call, so callers can add to it freely.
        return new HashMap<String, Object>(){{

            Point size = screenSize();
            Resources res = _context.getResources();

            put("os", "android");
            put("osVer", Build.VERSION.RELEASE);
            put("device", Build.MODEL);
            put("screen", size.x + "x" + size.y);
            put("cpu", Runtime.getRuntime().availableProcessors());
            // Runtime.totalMemory is the heap the Java VM currently holds, not the device's total
            // memory.
            put("memory", SLTracker.getTotalMemorySize());

            if (res != null) {
                Configuration conf = res.getConfiguration();
                if (conf != null && conf.locale != null) {
                    put("locale", conf.locale.getLanguage());
                }
            }

            // Date in whole seconds, not milliseconds.
            put("date", new Date().getTime()/1000);

            put("devid", DeviceId());
            if (_session != null && _session.length() > 0) {
                put("apclick", _session);
            }
        }};
    }

    // Return MD5 hash of the input string text
    private static String md5(final String text) {
        String md5 = null;

        try {
            // Create MD5 Hash:
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // getBytes uses the platform's default charset.
            digest.update(text.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String:
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest)
                hexString.append(Integer.toHexString(0xFF & aMessageDigest | 0x100).substring(1, 3));
            md5 = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returns null if MD5 is not available.
        return md5;
    }

    protected String storeQueueFilePath() {
        // The queue file lives in the app's cache directory, which Android may clear.
        return _context.getCacheDir() + "/smartlead_tracker.cache";
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is only connecting already counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private static long getTotalMemorySize() {
        // return -1 if fails
        long size = -1;
        try {
            Runtime info = Runtime.getRuntime();
            size = info.totalMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    private Point screenSize(){

        WindowManager wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        // Before API 13 the width and height getters are used, because Display.getSize does not
        // exist there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            size.set(display.getWidth(), display.getHeight());
        } else {
            display.getSize(size);
        }

        return size;
    }

    private static Executor getAppExecuter(){
        if(pool == null) {
            synchronized (syncPoolObject) {
                pool = Executors.newSingleThreadExecutor();
            }
        }
        return pool;
    }

    private static void killAppExecuter(){
    	Log.d(LOG_TAG, "killAppExecuter");
        if(pool != null) {
            synchronized (syncPoolObject) {
                if(!pool.isShutdown()) {
                    // shutdownNow interrupts a send in progress and drops queued work; pool is
                    // then set to null so the next send creates a new executor.
                    pool.shutdownNow();
                }
                pool = null;
            }
        }
    }

    public interface Delegate{
        /**
         *
         * @param tracker sender of the event
         * @param action current tracking action
         * @return true (default) action will be stored
         */
        public boolean onBeginTrack(Object tracker, final SLAction action);

        /**
         *
         * @param tracker sender of the event
         * @param action current tracking action
         * @return true (default) action will be send
         */
        public boolean onBeginSend(Object tracker, final SLAction action);

        /**
         * Called after a queued action's reply passes processResponse, after an install check that
         * produced a result, and from trackInstallComplete.
         */
        public void onEndSend(Object tracker, final SLAction action);
    }
}
