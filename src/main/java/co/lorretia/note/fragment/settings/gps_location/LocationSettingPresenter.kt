/*
 * Builds the location settings rows from AppConf flags and delivers them to the view on the main
 * thread. inverse toggles the flag behind a tapped row and then reloads the list. Turning on the
 * permission row goes through a device permission request first. onPostResumeTrigger posts a fixed
 * marker object on the Bus.
 */
package co.lorretia.note.fragment.settings.gps_location

import android.app.Activity

import co.lorretia.core.R
import co.lorretia.core.bus.Bus
import co.lorretia.core.utils.ObservableCompat
import co.lorretia.nimbusnote.activities.base.interfaces.PermissionActivity
import co.lorretia.note.adapter.base.interfaces.SelectionItem
import co.lorretia.note.adapter.common.CommonListItem
import co.lorretia.note.fragment.BasePanelPresenter
import co.lorretia.note.utils.AppConf
import co.lorretia.note.utils.geofence.GeoLocationClient

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class LocationSettingPresenter : BasePanelPresenter<LocationSettingView>() {

    /**
     * Holds the latest list load so that a new loadList call can cancel one still running.
     */
    private var loadListDisposable: Disposable? = null
    fun loadList() {
        if (loadListDisposable != null) {
            if (!loadListDisposable!!.isDisposed) {
                loadListDisposable?.dispose()
                //already processing list
            }
        }

        // Row ids 1 and 2 are the values that inverse switches on, so they must stay in step.
        loadListDisposable = ObservableCompat.getAsync()
                .map {
                    val result = ArrayList<CommonListItem>()
                    result.add(CommonListItem(1,R.string.text_enable_gps_and_location, 5)
                            .setSubTextResId(R.string.desc_enable_gps_and_location)
                            .setState(isLocationPermissionActive()))

                    // The second row appears only when the permission flag is true. For example,
                    // if the flag is false the list has a single row.
                    if (isLocationPermissionActive()) {
                        result.add(CommonListItem(2,R.string.add_location_for_new_notes_title, 5)
                                .setSubTextResId(R.string.add_location_for_new_notes_desc)
                                .setState(isAddLocationFroNewNotesActive()))
                    }

                    result
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { items ->
                    ifViewAttachedWithLockCheck { view ->
                        view.onListDataLoaded(items)
                    }
                }
    }

    fun onPostResumeTrigger() {
        Bus.post(ResumeTrigger)
    }

    private fun isLocationPermissionActive():Boolean {
        return AppConf.get().isLocationPermissionActive
    }

    private fun isAddLocationFroNewNotesActive(): Boolean {
        return AppConf.get().isAddLocationFroNewNotesActive
    }

    /**
     * An id other than 1 or 2 changes nothing and only reloads the list.
     */
    fun inverse(itemID: Int, activity: Activity) {
        when(itemID) {
            1 -> {
                if(!isLocationPermissionActive()) {
                    // The flag is turned on before the permission answer arrives, and turned off
                    // again if the permission is denied.
                    AppConf.get().setLocationPermissionEnable(true)
                    (activity as PermissionActivity).requestDevicePermissions({ success ->
                        if (success) {
                            GeoLocationClient.getInstance().requestOnce()
                        } else {
                            AppConf.get().setLocationPermissionEnable(false)
                        }
                        // This reload runs after the permission answer, while the reload at the
                        // end of the method has already shown the flag as on.
                        loadList()

                    }, "ACCESS_LOCATION")
                } else {
                    // Turning the row off only clears the stored flag and does not revoke the
                    // system permission.
                    AppConf.get().setLocationPermissionEnable(false)
                    loadList()
                }
            }
            2 -> {
                // The flag is flipped: true becomes false, and false becomes true.
                AppConf.get().setLocationFroNewNotesActive(!isAddLocationFroNewNotesActive())
            }
        }
        loadList()
    }

    /**
     * A single shared marker posted on the Bus at each resume; its activation id is the fixed
     * number as a string.
     */
    private object ResumeTrigger : SelectionItem {
        override fun getActivationId(): String {
            return 27.toString()
        }
    }
}
