/*
 * Shows workspaces in a RecyclerView backed by AdapterWorkSpacesWithChoice. loadContentData asks
 * the presenter to load, and the presenter answers with onWorkSpacesLoaded, which stores the
 * current id and passes it with the list to the adapter. The adapter's onChoice compares each
 * choice with that stored id before it asks the presenter to change workspace and finishes the
 * activity.
 */
package co.lorretia.nimbusnote.fragment.workspace.list

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import co.lorretia.core.ui.base.fragment.BasePanelFragment
import co.lorretia.core.ui.view.ToolbarLayoutView
import co.lorretia.nimbusnote.activities.base.OnePanelActivity
import co.lorretia.nimbusnote.adapter.AdapterWorkSpacesWithChoice
import co.lorretia.nimbusnote.db.table.IWorkSpace

import com.bvblogic.nimbusnote.R

/**
 * The user's workspaces, the current one checked. Choosing another switches to it and closes the
 * screen.
 */
class WorkSpacesFragment : BasePanelFragment<WorkSpacesView, WorkSpacesPresenter>(), WorkSpacesView {

    /**
     * Null until the first load and null again after a failed one, which the presenter reports
     * with a null id; while it is null, onChoice ignores every choice.
     */
    private var currentWorkSpaceId: String? = null
    private var adapter: AdapterWorkSpacesWithChoice? = null

    override fun getLayoutRes(): Int = R.layout.fragment_workspaces

    override fun createPresenter(): WorkSpacesPresenter = WorkSpacesPresenter()

    override fun initUI(rootView: View?) {
        super.initUI(rootView)
        // Without a context initUI stops here, so no adapter or list is set up and the later
        // adapter?.update in onWorkSpacesLoaded does nothing.
        val ctx = context ?: return
        adapter = AdapterWorkSpacesWithChoice(ctx, object : AdapterWorkSpacesWithChoice.AdapterWorkSpacesWithChoiceListener {
            override fun onChoice(choice: IWorkSpace?) {
                // The adapter reports the current workspace on every load; only another one is a
                // switch.
                if (choice != null && currentWorkSpaceId != null && choice.globalId != currentWorkSpaceId) {
                    presenter.changeWorkSpace(choice.globalId)
                    activity?.finish()
                }
            }
        })
        rootView?.findViewById<RecyclerView>(R.id.rv_list)?.let {
            it.layoutManager = LinearLayoutManager(ctx)
            it.adapter = adapter
        }
    }

    override fun loadToolbarsData() {
        toolbar1?.apply {
            removeAllViews()
            setNavigation(R.drawable.ic_close_light_24px, ToolbarLayoutView.OnIcoClickListener {
                activity?.onBackPressed()
            })
        }
        toolbar2?.apply {
            removeAllViews()
            setTitle(com.selvotro.cropper.R.string.select_workspace)
            clearMenu()
        }
    }

    override fun loadContentData() {
        presenter.loadWorkSpaces()
    }

    override fun onWorkSpacesLoaded(currentWorkSpaceId: String?, workSpaces: List<IWorkSpace>) {
        // Stored before the adapter update, so a choice the adapter reports while loading is
        // compared against the new id. For example, loading with current "A" and the adapter
        // reporting "A" causes no switch.
        this.currentWorkSpaceId = currentWorkSpaceId
        adapter?.update(currentWorkSpaceId, workSpaces)
    }

    companion object {

        @JvmStatic
        fun getIntent(context: Context): Intent {
            // Builds the intent that opens this fragment in OnePanelActivity.
            // WorkSpacesFragment.getIntent(context) is callable from Java as a static method.
            return OnePanelActivity.getStartIntent(context, WorkSpacesFragment::class.java, true)
        }
    }
}
