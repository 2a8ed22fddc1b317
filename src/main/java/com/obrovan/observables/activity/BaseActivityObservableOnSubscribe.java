/*
 * Fixes the Google Play services API to ActivityRecognition.API for the shared observable base, so
 * subclasses in this package pass only a context.
 */
package com.obrovan.observables.activity;

import android.content.Context;

import com.google.android.gms.location.ActivityRecognition;
import com.obrovan.observables.BaseObservableOnSubscribe;

abstract class BaseActivityObservableOnSubscribe<T> extends BaseObservableOnSubscribe<T> {
    BaseActivityObservableOnSubscribe(Context ctx) {
        super(ctx, ActivityRecognition.API);
    }
}
