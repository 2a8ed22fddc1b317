package ablack13.bulletor.xwalk

import org.xwalk.core.XWalkPreferences

object XWalkPreferencesProvider {
  /**
   * Writes global Crosswalk preferences by string key, so call it before creating the views that
   * should use them.
   */
  fun initXWalkPreferences() {
    XWalkPreferences.setValue("enable-javascript", true)
    XWalkPreferences.setValue("remote-debugging", true)
    XWalkPreferences.setValue("animatable-xwalk-view", false)
    XWalkPreferences.setValue("javascript-can-open-window", true)
    XWalkPreferences.setValue("support-multiple-windows", true)
    // Pages loaded from file URLs keep their cross-origin limits.
    XWalkPreferences.setValue("allow-universal-access-from-file", false)
  }
}
