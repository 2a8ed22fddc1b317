/*
 * Routes the user onward after app protection is verified. onCreate only marks that verification
 * is needed. The base class then reports the result to onProtectionVerifyComplete. When the result
 * is approved, the screen picks one target: a permissions-warning screen on a matching ROM if that
 * warning was not shown yet, else sign-in when no account is present, else the main screen. Each
 * target starts with NEW_TASK and CLEAR_TOP, and this activity finishes. When the result is not
 * approved, nothing beyond the base call happens.
 */
package co.lorretia.note.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.lorretia.nimbusnote.activities.MiuiPermissionsWarningActivity;
import co.lorretia.nimbusnote.activities.StartupActivity;
import co.lorretia.nimbusnote.activities.base.NimbusActivity;
import co.lorretia.nimbusnote.utils.MiuiUtils;
import co.lorretia.note.app.App;

import com.norneno.nimbussdk.net.NimbusSDK;

public class SplashActivity extends NimbusActivity {

    /**
     * The "extras_data" flag set here is read back in onProtectionVerifyComplete and passed to
     * MainActivity.
     */
    public static Intent getStartIntentWithDefaultFolder(Context context){
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extras_data", true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The routing decision arrives later through onProtectionVerifyComplete.
        App.setNeedVerifyProtection(true);
    }

    @Override
    public void onProtectionVerifyComplete(boolean isApproved) {
        super.onProtectionVerifyComplete(isApproved);
        if (isApproved){
            if (checkIfMiuiRomDevice() && !isShowedMiuiPermissionsWarning()){
                Intent intent = MiuiPermissionsWarningActivity.Companion.getStartIntent(this);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }else {
                // An account counts as entered when it is authorized or is an offline account. If
                // neither holds, sign-in opens and the early return skips the main screen.
                if (!isAccountEntered()) {
                    startAuthScreen();
                    return;
                }

                // This is false when the intent has no extras or no "extras_data" key. It is true
                // when the intent was built by getStartIntentWithDefaultFolder.
                Intent intent = MainActivity.getStartIntent(this,
                        getIntent().getExtras() != null
                                && getIntent().getExtras().getBoolean("extras_data", false));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Zero animation ids suppress the transition animation.
                overridePendingTransition(0, 0);
                finish();
            }
        }
    }

    @Override
    protected boolean isTranslucentActivity() {
        return false;
    }

    private boolean isAccountEntered() {
        return NimbusSDK.getAccountManager().isAuthorized()
                || NimbusSDK.getAccountManager().isOfflineAccount();
    }

    private boolean checkIfMiuiRomDevice(){
        return MiuiUtils.Companion.checkIfMiuiRomOnDevice(this);
    }

    private boolean isShowedMiuiPermissionsWarning(){
        return MiuiUtils.Companion.isShowedMiuiPermissionsWarning();
    }

    private void startAuthScreen() {
        Intent intent = StartupActivity.Companion.getStartIntent(getApplicationContext());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Because this override does not call super, the base class's suspend handling does not run on
     * this screen.
     */
    @Override
    public void onAccessSuspend() {
        //do nothing, swallow
    }
}
