/*
 * Shows the GPS and location settings as a list of toggle rows in a RecyclerView. The presenter
 * builds the rows and passes them back through onListDataLoaded, which fills the adapter. Tapping
 * a row sends its id and the host activity to presenter.inverse, which changes the stored flag and
 * reloads the list. The toolbar is set up only in standalone or portrait tablet second-panel mode,
 * and every resume tells the presenter to post a bus event.
 */
package co.lorretia.note.fragment.settings.gps_location

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import co.lorretia.core.interaction.RxPanelHelper
import co.lorretia.core.ui.base.fragment.BasePanelFragment
import co.lorretia.note.adapter.base.interfaces.OnSingleTapListener
import co.lorretia.note.adapter.common.CommonListAdapter
import co.lorretia.note.adapter.common.CommonListItem
import co.lorretia.note.adapter.common.SimpleDividerItemDecoration
import co.lorretia.note.view.FixedLinearLayoutManager

import com.bvblogic.nimbusnote.R

class LocationSettingFragment : BasePanelFragment<LocationSettingView, LocationSettingPresenter>(), LocationSettingView {

    /**
     * The adapter is created on first use by initUI or onListDataLoaded, so both always work with
     * the same instance.
     */
    private val adapter by lazy {
        CommonListAdapter(object : OnSingleTapListener<CommonListItem> {
            override fun onShortTapListener(item: CommonListItem) {
                // When the fragment has no activity the tap is dropped, because inverse needs an
                // Activity to request permissions.
                activity?.let {
                    presenter.inverse(item.id, it)
                }
            }
        })
    }

    override fun createPresenter(): LocationSettingPresenter {
        return LocationSettingPresenter()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_location_settings
    }

    override fun loadContentData() {
        super.loadContentData()
        presenter.loadList()
    }

    override fun initUI(rootView: View?) {
        // This throws if the base class passes a null root view.
        rootView!!.findViewById<RecyclerView>(R.id.rv_list).apply {
            layoutManager = FixedLinearLayoutManager(activity)
            // The label is needed because inside apply a bare `adapter` would mean the
            // RecyclerView's own property.
            adapter = this@LocationSettingFragment.adapter
            addItemDecoration(SimpleDividerItemDecoration(this@LocationSettingFragment.context, 1))
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.onPostResumeTrigger()
    }

    override fun loadToolbarsData() {
        super.loadToolbarsData()

        val mode = panelMode
        val toolbar = currentToolbar
        // In any other panel mode the toolbar keeps whatever the base class set up.
        if (mode === RxPanelHelper.MODE.STANDALONE || mode === RxPanelHelper.MODE.PORTRAIT_TABLET_PANEL_2) {
            // Old views are cleared first so the title and back arrow do not stack on top of
            // earlier content.
            toolbar.removeAllViews()

            toolbar.setTitle(co.lorretia.core.R.string.text_gps_and_location)
            toolbar.setNavigation(co.lorretia.core.R.drawable.ic_back_arrow_styled) { activity?.onBackPressed() }
            toolbar.clearMenu()
        }
    }

    override fun onListDataLoaded(items: List<CommonListItem>) {
        // The whole adapter content is replaced with the newest list on each load.
        adapter.setItems(items)
    }

    companion object {
        fun newInstance(): LocationSettingFragment {
            return LocationSettingFragment()
        }
    }
}
