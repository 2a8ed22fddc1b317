/*
 * Wraps the Google Play services Credentials API in RxJava: saveCredential completes once a
 * password credential is stored, and getCredentials emits a user name and password pair. Each call
 * first checks that Play services is available, builds a client with the save dialog forced, and
 * attaches task listeners bound to the given activity. When the API returns a resolvable error,
 * the code starts the system resolution with RC_SET or RC_GET and also emits that exception. The
 * final outcome then arrives in the activity's onActivityResult under that request code, which the
 * caller must forward. The class holds no state.
 */
package co.lorretia.note.utils.smart_lock;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.credentials.CredentialsOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResolvableApiException;

import io.reactivex.Completable;
import io.reactivex.Observable;

class SmartLockClient {
    /**
     * Request codes handed to startResolutionForResult; the activity gets them back in
     * onActivityResult.
     */
    public static final int RC_GET = 3001;
    public static final int RC_SET = 3002;

    public Completable saveCredential(final FragmentActivity activity, final String name, final String password) {
        return Completable.create(emitter -> {
            try {
                // A false flag means Play services cannot be used; the error carries its status
                // code.
                Pair<Boolean, Integer> status = getGooglePlayStatus(activity);
                if (!status.first) {
                    emitter.onError(new RuntimeException("Gp service error code: " + status.second));
                }

                // The name is used both as the credential id and as its display name.
                Credential credential = new Credential.Builder(name)
                        .setName(name)
                        .setPassword(password)
                        .build();

                CredentialsOptions options = new CredentialsOptions.Builder()
                        .forceEnableSaveDialog()
                        .build();
                CredentialsClient mCredentialsClient = Credentials.getClient(activity, options);

                // Listeners registered with the activity are removed when that activity stops. On
                // success both the success and complete listeners call onComplete, and only the
                // first reaches the subscriber.
                mCredentialsClient
                        .save(credential)
                        .addOnSuccessListener(activity, result -> {
                            emitter.onComplete();
                        })
                        .addOnCompleteListener(activity, task -> {
                            if (task.isSuccessful()) {
                                emitter.onComplete();
                            } else {
                                Exception e = task.getException();

                                // A resolvable error needs user action in a system screen, so the
                                // resolution is started and the exception is still emitted so
                                // subscribers can tell a pending result from a plain failure.
                                if (e instanceof ResolvableApiException) {
                                    ResolvableApiException rae = (ResolvableApiException) e;

                                    try {
                                        rae.startResolutionForResult(activity, RC_SET);
                                        emitter.onError(rae);
                                    } catch (IntentSender.SendIntentException ex) {
                                        emitter.onError(ex);
                                    }
                                } else {
                                    emitter.onError(e);
                                }
                            }

                        })
                        .addOnCanceledListener(activity, emitter::onComplete)
                        .addOnFailureListener(activity, emitter::onError);
            } catch (Exception e) {
                // Failures thrown while building the request, such as from Play services setup,
                // become errors of the Completable.
                emitter.onError(e);
            }
        });
    }

    /**
     * Both the success and complete listeners emit the pair and then complete; once the emitter
     * has completed, later emissions are dropped, so the subscriber sees at most one pair.
     */
    public Observable<Pair<String, String>> getCredentials(FragmentActivity activity) {
        return Observable.create(emitter -> {
            try {
                Pair<Boolean, Integer> status = getGooglePlayStatus(activity);
                if (!status.first) {
                    emitter.onError(new RuntimeException("Gp service error code: " + status.second));
                }

                // Only password credentials are asked for, since no identity providers are set.
                CredentialRequest mCredentialRequest = new CredentialRequest.Builder()
                        .setPasswordLoginSupported(true)
                        .build();

                CredentialsOptions options = new CredentialsOptions.Builder()
                        .forceEnableSaveDialog()
                        .build();
                CredentialsClient mCredentialsClient = Credentials.getClient(activity, options);

                mCredentialsClient
                        .request(mCredentialRequest)
                        .addOnSuccessListener(activity, response -> {
                            Credential credential = response.getCredential();
                            emitter.onNext(new Pair<>(credential.getId(), credential.getPassword()));
                            emitter.onComplete();
                        })
                        .addOnCompleteListener(activity, task -> {
                            if (task.isSuccessful()) {
                                // Reading the credential from the result is guarded so a failure
                                // there becomes an error instead of escaping the listener.
                                try {
                                    String username = task.getResult().getCredential().getId();
                                    String password = task.getResult().getCredential().getPassword();
                                    emitter.onNext(new Pair<>(username, password));
                                } catch (Exception e) {
                                    emitter.onError(e);
                                }

                                emitter.onComplete();
                            } else {
                                Exception e = task.getException();

                                if (e instanceof ResolvableApiException) {
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    try {
                                        // The chosen credential is delivered in the activity's
                                        // Intent under RC_GET, not through this Observable.
                                        rae.startResolutionForResult(activity, RC_GET);
                                        emitter.onError(rae);
                                    } catch (IntentSender.SendIntentException ex) {
                                        emitter.onError(ex);
                                    }
                                } else {
                                    emitter.onError(e);
                                }
                            }
                        })
                        .addOnCanceledListener(activity, emitter::onComplete)
                        .addOnFailureListener(activity, emitter::onError);
            } catch (Exception e) {
                // The exception is wrapped, so a subscriber checking for ResolvableApiException
                // sees only the wrapper for failures caught here.
                emitter.onError(new RuntimeException(e));
                emitter.onComplete();
            }
        });
    }

    /**
     * Returns the availability flag together with the raw status code from GoogleApiAvailability.
     */
    private Pair<Boolean, Integer> getGooglePlayStatus(Activity activity) {
        int status = GoogleApiAvailability
                .getInstance()
                .isGooglePlayServicesAvailable(activity);
        if (status != ConnectionResult.SUCCESS) {
            return new Pair<>(false, status);
        }
        return new Pair<>(true, status);
    }


    /**
     * Has no body; SmartLockManager.onStop calls it.
     */
    public void release() {


    }
}
