// Stand-in for RxPermissions2 (com.tbruyelle.rxpermissions2, not served), with the one call the
// app makes: requestEach. Permissions already held are reported at once; the others are asked for
// through the activity with a headless fragment that hears the system's answer.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {

    private static final String TAG = "RxPermissionsStandIn";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * One {@link Permission} for each name, in the order given.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(() -> {
            List<Observable<Permission>> results = new ArrayList<>();
            List<String> toRequest = new ArrayList<>();
            for (String name : permissions) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        || activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED) {
                    results.add(Observable.just(new Permission(name, true, false)));
                } else {
                    // A permission that is revoked by policy is asked for here like any other
                    // missing permission, while the library reports it as not granted at once,
                    // without asking.
                    toRequest.add(name);
                    results.add(requestFragment().subjectFor(name));
                }
            }
            if (!toRequest.isEmpty()) {
                requestFragment().requestPermissions(toRequest.toArray(new String[0]), 42);
            }
            return Observable.concat(results);
        });
    }

    private RequestFragment requestFragment() {
        FragmentManager fm = activity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return fragment;
    }

    /**
     * Headless fragment: turns the system's permission answer into one result per name.
     */
    public static class RequestFragment extends Fragment {
        private final java.util.Map<String, PublishSubject<Permission>> subjects = new java.util.HashMap<>();

        public RequestFragment() {
            setRetainInstance(true);
        }

        Observable<Permission> subjectFor(String name) {
            PublishSubject<Permission> subject = subjects.get(name);
            if (subject == null) {
                subject = PublishSubject.create();
                subjects.put(name, subject);
            }
            return subject.take(1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            for (int i = 0; i < permissions.length; i++) {
                PublishSubject<Permission> subject = subjects.remove(permissions[i]);
                if (subject == null) continue;
                boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                subject.onNext(new Permission(permissions[i], granted, shouldShowRequestPermissionRationale(permissions[i])));
                subject.onComplete();
            }
        }
    }
}
