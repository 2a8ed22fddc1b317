/*
 * Adds swipe-to-refresh setup to a UI presenter. The implementer supplies the SwipeRefreshLayout,
 * and configSwipeToRefresh colors it by theme, offsets its spinner and routes pulls to
 * onSwipeToRefresh, which does nothing unless overridden. Every method silently does nothing when
 * the layout is null.
 */
package co.lorretia.nimbusnote.fragment._base_presenters

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.lorretia.core.utils.DeviceUtils
import co.lorretia.core.utils.ThemeUtils

import com.selvotro.cropper.R

interface SwipeToRefreshPresenter: BaseUIPresenter {

    fun getSwipeRefreshLayout(): SwipeRefreshLayout?

    fun configSwipeToRefresh(){
        val resBgColor = if(ThemeUtils.isDarkTheme()) R.color.bg_refresh_layout_dark else R.color.bg_refresh_layout_light

        getSwipeRefreshLayout()?.let { sw ->
            sw.setProgressBackgroundColorSchemeColor(sw.resources.getColor(resBgColor))
            sw.setColorSchemeResources(R.color.swipe_sync_progress_1,
                    R.color.swipe_sync_progress_2, R.color.swipe_sync_progress_3, R.color.swipe_sync_progress_4)
            // The spinner rests between 0 and the top padding, converted from dp to pixels; false
            // turns off scaling as it appears.
            sw.setProgressViewOffset(false,
                    0,
                    DeviceUtils.getRealPixelsFromDp(getSwipeRefreshLayoutTopDpPadding()))

            sw.setOnRefreshListener { onSwipeToRefresh() }
        }
    }

    fun getSwipeRefreshLayoutTopDpPadding(): Int{
        return 0
    }

    fun onSwipeToRefresh(){

    }

    fun hideSwipeRefreshLayout(){
        getSwipeRefreshLayout()?.let { sw ->
            sw.post {
                if(sw.isRefreshing){
                    sw.isRefreshing = false
                }
            }
        }
    }

    fun showSwipeRefreshLayout(){
        getSwipeRefreshLayout()?.let { sw ->
            sw.post {
                if(!sw.isRefreshing)
                    sw.isRefreshing = true
            }
        }
    }
}
