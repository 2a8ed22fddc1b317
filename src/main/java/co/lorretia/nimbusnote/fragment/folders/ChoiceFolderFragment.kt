/*
 * Lets the user pick one folder from a workspace's folder tree. The options from the arguments
 * give the workspace and the folder shown as chosen at first; loadContentData fills the adapter,
 * expands the chosen folder's parents and selects it. Creating a folder opens the folder editor,
 * and its result id becomes the folder to select before the list is loaded again. Done writes the
 * selected folder into the activity result and finishes. The toolbar runs search mode, which
 * filters the adapter by the query.
 */
package co.lorretia.nimbusnote.fragment.folders

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.lorretia.core.base.ui.fragment.BasePanelKtFragment
import co.lorretia.core.ui.view.IToolbar
import co.lorretia.nimbusnote.activities.base.OnePanelActivity
import co.lorretia.nimbusnote.adapter.AdapterSelectFolder
import co.lorretia.nimbusnote.extensions.HierarchyFolder
import co.lorretia.note.app.WorkSpaceManager
import co.lorretia.note.fragment.OpenFragmentManager
import co.lorretia.note.fragment.folder_edit.EditFolderOptions

import com.bvblogic.nimbusnote.R

/**
 * Picks a folder of a workspace (or creates one there). The screen's result carries the chosen
 * folder's global ID as "CHOICE_FOLDER_ID", with the extras of the options' bundle.
 */
class ChoiceFolderFragment : BasePanelKtFragment<ChoiceFolderView, ChoiceFolderPresenter>(), ChoiceFolderView,
        ChoiceFolderToolbarPresenter, AdapterSelectFolder.AdapterChoiceFolderListener {

    companion object {
        const val RESULT_FOLDER_ID = "CHOICE_FOLDER_ID"
        /**
         * The same key is used for the intent extra in getIntent and for the argument in
         * getInstance.
         */
        private const val OPTIONS = "optionID"

        fun getIntent(c: Context, options: ChoiceFolderOptions): Intent {
            return OnePanelActivity.getStartIntent(c, ChoiceFolderFragment::class.java).putExtra(OPTIONS, options)
        }

        fun getInstance(options: ChoiceFolderOptions): ChoiceFolderFragment {
            val fragment = ChoiceFolderFragment()
            fragment.arguments = Bundle().apply { putParcelable(OPTIONS, options) }
            return fragment
        }
    }

    private lateinit var options: ChoiceFolderOptions
    private lateinit var recyclerView: RecyclerView
    private var adapter: AdapterSelectFolder? = null
    /**
     * Starts as the options' active folder and is replaced by the id of a folder created here.
     */
    private var selectFolderId: String? = null

    override val toolBarMenuClickListener = object : IToolbar.MenuListener {
        override fun onMenuClick(item: android.view.MenuItem) {
            when (item.itemId) {
                R.id.menu_add -> onChoiceNewFolder()
                R.id.menu_done -> done()
                // The search item turns the toolbar into its search mode; the query then arrives
                // in onSearchQuery.
                R.id.menu_search -> iniToolbar(true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val given = arguments?.getParcelable<ChoiceFolderOptions>(OPTIONS)
        // Without options the screen backs out instead of showing a list.
        if (given == null) {
            activity?.onBackPressed()
        } else {
            options = given
            selectFolderId = given.activeFolderGlobalID
        }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_choice_folder

    override fun createPresenter(): ChoiceFolderPresenter = ChoiceFolderPresenter()

    override fun initUI(rootView: View) {
        recyclerView = rootView.findViewById(R.id.rv_list)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter is bound to the workspace from the options, so options must be set before
        // this runs.
        adapter = AdapterSelectFolder(options.workSpaceGlobalID, recyclerView, this)
        recyclerView.adapter = adapter
        super.initUI(rootView)
    }

    override fun inflateToolbar() {
        super.inflateToolbar()
        iniToolbar(false, false)
    }

    override fun loadContentData() {
        presenter.loadFolders(options.workSpaceGlobalID) { folders ->
            adapter?.let { adapter ->
                adapter.setData(folders)
                // The folder to show as chosen: the given one, or the one just created.
                val selected = selectFolderId?.let { id -> asFlat(adapter).firstOrNull { it.folderObj.globalId == id } }
                // Each parent is expanded before the folder is selected, so its row sits in an
                // open branch; an id not found in the list leaves nothing selected.
                if (selected != null) {
                    selected.parents.forEach { adapter.expand(it) }
                    adapter.select(selected)
                }
                // The done action depends on whether something is selected, so it is refreshed
                // after every load.
                tryRefreshDoneMenu()
            }
        }
    }

    private fun asFlat(adapter: AdapterSelectFolder): List<HierarchyFolder> = adapter.allItems()

    private fun done() {
        // Done with no folder selected does nothing and the screen stays open.
        val folder = adapter?.selectedItem() ?: return
        val result = Intent()
        // The options' extras go in first, so an extra of the same key is replaced by the folder
        // id below.
        options.bundle?.let { result.putExtras(it) }
        result.putExtra(RESULT_FOLDER_ID, folder.folderObj.globalId)
        activity?.setResult(Activity.RESULT_OK, result)
        activity?.finish()
    }

    override fun onAddFolder(globalID: String) {
        // Reloading selects the new folder and expands its parents.
        selectFolderId = globalID
        loadContentData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == OpenFragmentManager.EDIT_FOLDER && resultCode == Activity.RESULT_OK) {
            // The folder editor returns the new folder's id in the "id" extra; a result without it
            // changes nothing.
            data?.getStringExtra("id")?.let { onAddFolder(it) }
        }
    }

    override fun onChoiceNewFolder() {
        // With a folder selected the new folder becomes its subfolder; with none it is created at
        // the root.
        val parent = adapter?.selectedItem()?.folderObj?.globalId
        val builder = if (parent != null)
            EditFolderOptions.Builder(options.workSpaceGlobalID, parent, EditFolderOptions.Mode.CREATE_NEW_SUB_FOLDER)
        else
            EditFolderOptions.Builder(options.workSpaceGlobalID, "root", EditFolderOptions.Mode.CREATE_NEW_ROOT_FOLDER)
        OpenFragmentManager.openEditFolder(this, builder.build())
    }

    override fun onChoiceSearchedFolder(item: HierarchyFolder) {
        tryRefreshDoneMenu()
    }

    override fun options(): ChoiceFolderOptions = options

    override fun onSearchMode(enabledMode: Boolean) {
        // Leaving search clears the filter, so the full tree shows again.
        if (!enabledMode) adapter?.filter("")
    }

    override fun onSearchQuery(query: String) {
        adapter?.filter(query)
    }

    override fun activity(): Activity? = activity

    override fun toolbarPrimary(): IToolbar? = currentToolbar

    override fun hasDoneMenu(): Boolean = true

    override fun canEdit(): Boolean = WorkSpaceManager.canEdit()

    override fun onBackPressed(): Boolean {
        // The toolbar handles the back press first, for example to leave search mode; only
        // otherwise does the default handling run.
        return notifyToolbarAboutBackPressed() || super.onBackPressed()
    }
}
