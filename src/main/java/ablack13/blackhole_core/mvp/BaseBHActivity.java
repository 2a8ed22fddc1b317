package ablack13.blackhole_core.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import co.lorretia.core.interaction.DeviceInfoInteraction;
import co.lorretia.core.utils.DeviceUtils;

public class BaseBHActivity extends AppCompatActivity implements DeviceInfoInteraction {
  private boolean isSmart;
  private boolean isLargeScreen;
  private boolean isExtraLargeScreen;
  private boolean isIgnoreLargeScreen;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Screen flags are read once here; before onCreate runs every check reports false.
    isSmart = DeviceUtils.isSmartScreen(this);
    isLargeScreen = DeviceUtils.isLargeScreen(this);
    isExtraLargeScreen = DeviceUtils.isExtraLargeScreen(this);
  }

  @Override
  public boolean isSmartScreen() {
    return isSmart;
  }

  @Override
  public boolean isTablet() {
    // Tablet is only the negation of the smart-screen flag, not a separate check.
    return !isSmart;
  }

  @Override
  public boolean isLargeScreen() {
    // The ignore setting masks only this check; isExtraLargeScreen still reports the raw value.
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
