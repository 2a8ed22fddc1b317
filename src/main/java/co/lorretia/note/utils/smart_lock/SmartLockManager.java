/*
 * Lazily created single instance that runs SmartLockClient calls on a new thread, delivers their
 * results on the main thread and reports them to one listener. Resolvable errors from the
 * subscriptions are not reported. Instead, the hosting activity must forward onActivityResult so
 * the RC_SET and RC_GET outcomes reach the listener. The listener can be swapped at any time with
 * setListener, and it is read when each result is delivered.
 */
package co.lorretia.note.utils.smart_lock;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.ResolvableApiException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SmartLockManager {
    private SmartLockClient client;
    /**
     * One listener at a time; while it is null, results are dropped.
     */
    private SmartLockManagerListener listener;
    private static SmartLockManager instance;

    private SmartLockManager() {
        client = new SmartLockClient();
    }

    public static SmartLockManager getInstance() {
        if (instance == null) {
            instance = new SmartLockManager();
        }
        return instance;
    }

    public void setListener(SmartLockManagerListener listener) {
        this.listener = listener;
    }

    public void onStop() {
        client.release();
    }

    public void saveCredentials(
            FragmentActivity activity,
            final String account,
            final String password) {

        // The subscription is not kept, so a running save cannot be cancelled from here.
        client.saveCredential(activity, account, password)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> {
                            if (listener != null) {
                                listener.onCredentialSave();
                            }
                        },

                        e -> {
                            // Resolvable errors are skipped because onActivityResult with RC_SET
                            // reports the final save result.
                            if (listener != null && !(e instanceof ResolvableApiException)) {
                                listener.onCredentialSaveError();
                            }
                        }
                );
    }

    public void requestCredentials(FragmentActivity activity) {
        client.getCredentials(activity)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    if (listener != null) {
                        listener.onCredentialGetSuccess(pair.first, pair.second);
                    }
                }, e -> {
                    // A resolvable failure is not reported here, because onActivityResult
                    // with RC_GET reports the final get result.
                    if (listener != null && !(e instanceof ResolvableApiException)) {
                        listener.onCredentialGetError();
                    }
                });
    }

    /**
     * Must be called from the hosting activity's onActivityResult; other request codes are
     * ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SmartLockClient.RC_SET:
                if (listener != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        listener.onCredentialSave();
                    } else {
                        listener.onCredentialSaveError();
                    }
                }
                break;
            case SmartLockClient.RC_GET:
                // A non-OK result for RC_GET, such as a cancelled picker, reports nothing, while a
                // non-OK RC_SET reports onCredentialSaveError.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // Null data or a missing extra throws here; it is caught below and
                        // reported as a get error.
                        Credential creds = data.getParcelableExtra(Credential.EXTRA_KEY);
                        String account = creds.getId();
                        String password = creds.getPassword();

                        if (listener != null) {
                            listener.onCredentialGetSuccess(account, password);
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            listener.onCredentialGetError();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Callbacks from the subscriptions run on the main thread, while those from onActivityResult
     * run on the thread that called it.
     */
    public interface SmartLockManagerListener {
        void onCredentialSave();

        void onCredentialSaveError();

        void onCredentialGetSuccess(String account, String password);

        void onCredentialGetError();
    }
}
