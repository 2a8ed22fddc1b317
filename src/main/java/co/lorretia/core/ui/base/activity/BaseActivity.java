/*
 * Sets up every screen of the app before and after the platform creates it: it applies a
 * translucent or opaque theme ahead of super.onCreate, caches screen-size flags, registers with
 * the Bus on create and unregisters on destroy, and forwards resume, pause and destroy to an
 * optional keyboard-sensitive layout. Subclasses that implement KeyboardStateObserver can call
 * listenKeyboardStateChanged to get show/hide callbacks, which fire only while isResumed is true.
 * The permission methods wrap PermissionsUtils.requestAll and turn grant or denial into
 * EndCallback or EndDeniedCallback calls.
 */
package co.lorretia.core.ui.base.activity;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import co.lorretia.core.R;
import co.lorretia.core.base.ui.view.KeyboardSensitiveRelativeLayout;
import co.lorretia.core.bus.Bus;
import co.lorretia.core.interaction.DeviceInfoInteraction;
import co.lorretia.core.interaction.IPermission;
import co.lorretia.core.interaction.KeyboardStateObserver;
import co.lorretia.core.interaction.PermissionsAccessInteraction;
import co.lorretia.core.util.exceptions.OperationNotSupportedException;
import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.core.utils.PermissionsUtils;
import co.lorretia.core.utils.PowerManager;
import co.lorretia.core.utils.ThemeUtils;

public abstract class BaseActivity extends AppCompatActivity implements DeviceInfoInteraction, PermissionsAccessInteraction {
    /**
     * Set true at the end of onResume and false in onPause; the keyboard layout listener ignores
     * every layout pass while it is false.
     */
    protected boolean isResumed = false;

    private boolean isSmart;
    private boolean isLargeScreen;
    private boolean isExtraLargeScreen;
    /**
     * When set through setIgnoreLargeScreenBehavior, isLargeScreen reports false whatever the
     * cached device flag says.
     */
    private boolean isIgnoreLargeScreen;

    /**
     * Holds the result of the latest layout measurement, while the lock below holds the last state
     * actually reported to the observer.
     */
    private boolean isKeyboardVisibleNow;
    private boolean isLockKeyboardListener;

    private ActionMode actionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the theme is in place when the window is built; it calls
        // the subclass's isTranslucentActivity before any subclass onCreate code has run.
        initTheme();

        super.onCreate(savedInstanceState);

        // Computed once per onCreate; the DeviceInfoInteraction getters return these cached
        // values.
        isSmart = DeviceUtils.isSmartScreen(this);
        isLargeScreen = DeviceUtils.isLargeScreen(this);
        isExtraLargeScreen = DeviceUtils.isExtraLargeScreen(this);

        Bus.register(this);

        // On ChromeOS, any newly focused view other than the decor view, a WebView or an EditText
        // loses focusability for good and focus is sent back to the decor view.
        if (DeviceUtils.isChromeOS()) {
            View myView = getWindow().getDecorView();
            final View rootView = this.findViewById(android.R.id.content).getRootView();
            rootView.getViewTreeObserver().addOnGlobalFocusChangeListener((v, v1) -> {
                if (v1 != null && v1 != myView) {
                    if (!(v1 instanceof WebView) && !(v1 instanceof EditText)) {
                        v1.setFocusable(false);
                        v1.setFocusableInTouchMode(false);
                        myView.requestFocus();
                    }
                }
            });
        }
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        // Kept so getActionMode returns the mode in progress, and null once it finishes.
        this.actionMode = mode;
        super.onActionModeStarted(mode);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        this.actionMode = null;
        super.onActionModeFinished(mode);
    }

    public ActionMode getActionMode() {
        return this.actionMode;
    }

    /**
     * Reads the first child of the content container, so it must be called after the content view
     * is set; with no child it returns without registering anything.
     */
    protected void listenKeyboardStateChanged() {
        if (!(this instanceof KeyboardStateObserver)) {
            throw new OperationNotSupportedException("KeyboardStateObserver must be implemented on called activity");
        }

        // Index 1 of the returned array is used as the screen height.
        int screenHeight = DeviceUtils.getScreenSizeValues(this)[1];
        final View activityRootView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        if (activityRootView == null) return;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (!isResumed) {
                return;
            }

            // The keyboard counts as shown when the root view is more than 100 density-scaled
            // units shorter than the screen; with density 2.0, screen 1920 and root 1500, the
            // difference 420 exceeds 200, so it is visible.
            int heightDiff = screenHeight - (activityRootView.getMeasuredHeight());
            if (heightDiff > DeviceUtils.getDensity() * 100) {
                isKeyboardVisibleNow = true;
                // The lock makes each change notify once: later layouts with the keyboard up do
                // nothing until a layout at or below the threshold clears the lock and reports
                // false.
                if (!isLockKeyboardListener) {
                    isLockKeyboardListener = true;
                    ((KeyboardStateObserver) this).onKeyboardStateChanged(true);
                }
            } else {
                isKeyboardVisibleNow = false;
                if (isLockKeyboardListener) {
                    isLockKeyboardListener = false;
                    ((KeyboardStateObserver) this).onKeyboardStateChanged(false);
                }
            }
        });
    }

    /**
     * The value changes only after listenKeyboardStateChanged has registered its listener and only
     * on layouts seen while resumed.
     */
    public boolean isKeyboardVisible() {
        if (!(this instanceof KeyboardStateObserver)) {
            throw new OperationNotSupportedException("KeyboardStateObserver must be implemented on called activity!");
        }

        return isKeyboardVisibleNow;
    }

    protected void initTheme() {
        if (isTranslucentActivity()) {
            ThemeUtils.initTranslucentTheme(this);
        } else {
            ThemeUtils.initNoTranslucentTheme(this);
        }
    }

    @Override
    protected void onResume() {
        // A layout without rl_keyboard makes the cast or call throw, and the catch absorbs it;
        // because super.onResume sits in the same try, isResumed is set in either case.
        try{
            super.onResume();
            ((KeyboardSensitiveRelativeLayout) this.findViewById(R.id.rl_keyboard)).onResume();
        } catch(Exception e){}

        isResumed = true;
    }

    @Override
    protected void onPause() {
        try{
            super.onPause();
            ((KeyboardSensitiveRelativeLayout) this.findViewById(R.id.rl_keyboard)).onPause();
        } catch(Exception e){}

        // Records the user's last active time through PowerManager before clearing isResumed.
        PowerManager.get(this).updateUserLastActiveTime();
        isResumed = false;
    }

    @Override
    protected void onDestroy() {
        try{
            // Matches the register call in onCreate and runs first, before the super call and the
            // layout callback.
            Bus.unregister(this);
            super.onDestroy();
            ((KeyboardSensitiveRelativeLayout) this.findViewById(R.id.rl_keyboard)).onDestroy();
        } catch(Exception e){}

    }

    protected abstract boolean isTranslucentActivity();

    @Override
    public boolean isSmartScreen() {
        return isSmart;
    }

    @Override
    public boolean isTablet() {
        // A tablet here is simply any device not flagged as a smart screen.
        return !isSmart;
    }

    @Override
    public boolean isLargeScreen() {
        return !isIgnoreLargeScreen() && isLargeScreen;
    }

    @Override
    public boolean isExtraLargeScreen() {
        return isExtraLargeScreen;
    }

    @Override
    public boolean isIgnoreLargeScreen() {
        return isIgnoreLargeScreen;
    }

    @Override
    public void setIgnoreLargeScreenBehavior(boolean isIgnore) {
        this.isIgnoreLargeScreen = isIgnore;
    }

    @Override
    public void requestImportantPermission(EndCallback callback, String... permissions) {
        // callOnEnd runs on grant and on denial alike, so the caller goes on whatever the outcome.
        PermissionsUtils.requestAll(this, new PermissionsUtils.Callback() {
            @Override
            public void onPermissionsGranted() {
                if (callback != null) {
                    callback.callOnEnd();
                }
            }

            @Override
            public void onPermissionsDenied(boolean configChanged) {
                if (callback != null) {
                    callback.callOnEnd();
                }
            }
        }, permissions);
    }

    @Override
    public void requestNotImportantPermissions(EndCallback callback, IPermission... permissions) {
        // Like the string overload, both outcomes end in callOnEnd.
        PermissionsUtils.requestAll(this, new PermissionsUtils.Callback() {
            @Override
            public void onPermissionsGranted() {
                if (callback != null) {
                    callback.callOnEnd();
                }
            }

            @Override
            public void onPermissionsDenied(boolean configChanged) {
                if (callback != null) {
                    callback.callOnEnd();
                }
            }
        }, permissions );
    }

    @Override
    public void requestImportantPermission(EndCallback callback, IPermission permission) {
        // Only the grant path calls callOnEnd; on denial the callback is not called.
        PermissionsUtils.requestAll(this, new PermissionsUtils.Callback() {
            @Override
            public void onPermissionsGranted() {
                if (callback != null) {
                    callback.callOnEnd();
                }
            }

            @Override
            public void onPermissionsDenied(boolean configChanged) {

            }
        }, permission);
    }

    @Override
    public void requestImportantPermission(EndDeniedCallback callback, IPermission permission) {
        // Splits the outcomes: callOnEnd on grant, callOnDenied on denial; the configChanged flag
        // is not passed on.
        PermissionsUtils.requestAll(this, new PermissionsUtils.Callback() {
            @Override
            public void onPermissionsGranted() {
                if (callback != null) {
                    callback.callOnEnd();
                }
            }

            @Override
            public void onPermissionsDenied(boolean configChanged) {
                if (callback != null) {
                    callback.callOnDenied();
                }
            }
        }, permission);
    }

    /**
     * Whether a screen opened from outside the app (a home-screen shortcut) asks for the passcode;
     * it travels in an Intent extra.
     */
    public enum PASS_MODE implements java.io.Serializable {
        PASS_ON, PASS_OFF
    }
}
