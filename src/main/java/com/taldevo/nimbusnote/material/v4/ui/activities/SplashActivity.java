/*
 * Routes app start to one of three screens and finishes itself so it never stays behind them.
 * onCreate checks, in order, whether the device runs MIUI with its permissions warning not yet
 * shown, then whether an account is present. The first match wins. Only the last branch reads the
 * default-folder extra set by the second factory.
 */
package com.taldevo.nimbusnote.material.v4.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import co.lorretia.nimbusnote.activities.MiuiPermissionsWarningActivity;
import co.lorretia.nimbusnote.activities.StartupActivity;
import co.lorretia.nimbusnote.utils.MiuiUtils;

import com.norneno.nimbussdk.net.NimbusSDK;

public class SplashActivity extends AppCompatActivity {


    public static Intent getStartIntent(Context context){
        return new Intent(context, SplashActivity.class);
    }

    /**
     * NEW_TASK lets this intent be started from a non-Activity context. The true extra is read
     * back in onCreate and passed on to MainActivity.
     */
    public static Intent getStartIntentWithDefaultFolder(Context context){
        Intent i = new Intent(context, SplashActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("extras_data", true);
        return i;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (checkIfMiuiRomDevice() && !isShowedMiuiPermissionsWarning()) {
            Intent intent = MiuiPermissionsWarningActivity.Companion.getStartIntent(this);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else if (!isAccountEntered()) {
            startAuthScreen();
        } else {
            // Stays false when the intent carries no extras, as with an intent from
            // getStartIntent.
            boolean isDefaultFolder = false;
            if (getIntent().getExtras() != null) {
                isDefaultFolder = getIntent().getExtras().getBoolean("extras_data", false);
            }
            Intent i = MainActivity.getStartIntent(this, isDefaultFolder);
            // CLEAR_TOP with NEW_TASK, followed by finish(), starts the target without leaving
            // this screen in the back stack.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }
    }

    private boolean isAccountEntered(){
        // An offline account counts as entered, so only a user with neither authorization nor an
        // offline account is sent to the startup screen.
        return NimbusSDK.getAccountManager().isAuthorized() || NimbusSDK.getAccountManager().isOfflineAccount();
    }

    private boolean checkIfMiuiRomDevice() {
        return MiuiUtils.Companion.checkIfMiuiRomOnDevice(this);
    }

    private boolean isShowedMiuiPermissionsWarning() {
        return MiuiUtils.Companion.isShowedMiuiPermissionsWarning();
    }

    private void startAuthScreen(){
        Intent i = StartupActivity.Companion.getStartIntent(getApplicationContext());
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }

}
