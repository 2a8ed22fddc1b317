/*
 * Base activity that installs a view factory before AppCompat sets itself up, then caches three
 * screen-class flags from DeviceUtils and answers the DeviceInfoInteraction queries from them. The
 * factory maps view names under androidx.appcompat to the matching android.support.v7 classes by
 * reflection and hands every other name to AppCompat's delegate. The large-screen answer can be
 * switched off at runtime with setIgnoreLargeScreenBehavior, which defaults to off.
 */
package ablack13.blackhole_core.mvp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import co.lorretia.core.interaction.DeviceInfoInteraction;
import co.lorretia.core.utils.DeviceUtils;

public class BaseBHActivity extends AppCompatActivity implements DeviceInfoInteraction {
  private boolean isSmart;
  private boolean isLargeScreen;
  private boolean isExtraLargeScreen;
  private boolean isIgnoreLargeScreen;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // The factory goes in first because an inflater takes only one factory, so AppCompat's own
    // must not be installed ahead of it.
    installSupportViews(this);
    super.onCreate(savedInstanceState);
    // The flags are read only here, so they change only when the activity is created again.
    isSmart = DeviceUtils.isSmartScreen(this);
    isLargeScreen = DeviceUtils.isLargeScreen(this);
    isExtraLargeScreen = DeviceUtils.isExtraLargeScreen(this);
  }

  /**
   * The build holds one copy of the AppCompat resources, shared with androidx: its window and menu
   * layouts name androidx.appcompat classes, which a support-library activity needs as its own.
   * Call before super.onCreate.
   */
  public static void installSupportViews(final FragmentActivity activity) {
    LayoutInflaterCompat.setFactory2(activity.getLayoutInflater(), new LayoutInflater.Factory2() {
      @Override
      public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // For example, androidx.appcompat.widget.Toolbar is built as
        // android.support.v7.widget.Toolbar.
        if (name.startsWith("androidx.appcompat.")) {
          try {
            // The target class needs a public (Context, AttributeSet) constructor.
            return (View) Class.forName(name.replace("androidx.appcompat.", "android.support.v7."))
                .getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
          } catch (ReflectiveOperationException e) {
            // A missing class or constructor fails inflation with IllegalStateException wrapping
            // the cause.
            throw new IllegalStateException(e);
          }
        }
        // Other names go to the AppCompat delegate; for a plain FragmentActivity, null lets the
        // inflater create the view itself.
        return activity instanceof AppCompatActivity
            ? ((AppCompatActivity) activity).getDelegate().createView(parent, name, context, attrs) : null;
      }

      @Override
      public View onCreateView(String name, Context context, AttributeSet attrs) {
        // The older callback has no parent, so it forwards null.
        return onCreateView(null, name, context, attrs);
      }
    });
  }

  @Override
  public boolean isSmartScreen() {
    return isSmart;
  }

  @Override
  public boolean isTablet() {
    return !isSmart;
  }

  @Override
  public boolean isLargeScreen() {
    // Reports a large screen only while the ignore flag is off.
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
  public void setIgnoreLargeScreenBehavior(boolean isIgnoredLargeScreen) {
    this.isIgnoreLargeScreen = isIgnoredLargeScreen;
  }
}
