/*
 * Shows the developer options as a list and carries out whichever action the presenter picks.
 * initUI builds the adapter and sends each item tap to the presenter. loadContentData asks the
 * presenter for the rows, which come back through onListDataLoaded into that adapter. The
 * presenter then calls showWipeAlert, getLogs or showOverlayAlert, and the two alerts act only
 * when the user confirms.
 */
package co.lorretia.note.fragment.settings.dev

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import co.lorretia.core.ui.base.fragment.BasePanelFragment
import co.lorretia.core.ui.dialog.BaseDialogCompat
import co.lorretia.nimbusnote.managers.LogOverlayService
import co.lorretia.note.adapter.SelectableRecyclerAdapter
import co.lorretia.note.adapter.settings.SettingListItem
import co.lorretia.note.adapter.settings.SettingsListAdapter
import co.lorretia.note.view.FixedLinearLayoutManager

import com.bvblogic.nimbusnote.R

class DevSettingsFragment : BasePanelFragment<DevSettingsView, DevSettingsPresenter>(), DevSettingsView {

    /**
     * Nullable because it exists only after initUI; rows that arrive earlier are dropped by the
     * safe call in onListDataLoaded.
     */
    private var adapter: SettingsListAdapter? = null

    override fun createPresenter() = DevSettingsPresenter()

    override fun getLayoutRes() = R.layout.v4_fragment_general_settings

    override fun initUI(rootView: View) {
        val list = SettingsListAdapter(context)
        list.setOnClickListener(object : SelectableRecyclerAdapter.OnClickListener<SettingListItem> {
            override fun onItemClickListener(item: SettingListItem) = presenter.onItemClick(item)

            // Long taps do nothing.
            override fun onItemLongClickListener(item: SettingListItem) {}
        })
        adapter = list
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = FixedLinearLayoutManager(activity)
        recyclerView.adapter = list
    }

    override fun loadContentData() {
        super.loadContentData()
        presenter.loadList()
    }

    override fun onListDataLoaded(items: List<SettingListItem>) {
        adapter?.setItems(items)
    }

    override fun showWipeAlert() {
        // Confirming calls ActivityManager.clearApplicationUserData, which erases all of the app's
        // stored data; Cancel does nothing.
        BaseDialogCompat.getInstance(context)
                .title(R.string.dev_settings_wipe)
                .content(R.string.dev_settings_wipe_message)
                .positiveText(R.string.text_yes)
                .negativeText(R.string.text_cancel)
                .onPositive { _, _ ->
                    (activity?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.clearApplicationUserData()
                }
                .show()
    }

    override fun getLogs() {
        // Without an attached context nothing is read.
        context?.let { LogOverlayService.readLogs(it) }
    }

    override fun showOverlayAlert() {
        BaseDialogCompat.getInstance(context)
                .title(R.string.dev_settings_overlay)
                .content(R.string.dev_settings_overlay_message)
                .positiveText(R.string.text_yes)
                .negativeText(R.string.text_cancel)
                .onPositive { _, _ ->
                    activity?.let {
                        // Opens the system permission screen for drawing over other apps, aimed at
                        // this package through a "package:" URI.
                        it.startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + it.packageName)))
                    }
                }
                .show()
    }
}
