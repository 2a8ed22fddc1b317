/*
 * Hides the soft keyboard once the net vertical scroll passes 250 pixels in either direction. Each
 * scroll event posts a step that either adds `dy` to a running total or, if the total has already
 * passed the threshold, resets the total and hides the keyboard.
 */
package co.lorretia.camera.ui.utils

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import co.lorretia.core.utils.KeyboardHelper

class HidingKeyboardRecyclerViewScrollListener(
  val activity: Activity?
) : RecyclerView.OnScrollListener() {

  private var scrolledDistance: Int = 0
  private val hideTreshold = 250

  override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
    super.onScrolled(recyclerView, dx, dy)
    recyclerView.post {
      if (scrolledDistance > hideTreshold || scrolledDistance < -hideTreshold) {
        scrolledDistance = 0
        KeyboardHelper.hide(activity)
      } else {
        scrolledDistance += dy
      }
    }
  }
}
