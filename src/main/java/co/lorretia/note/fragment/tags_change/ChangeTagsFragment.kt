/*
 * Shows a selectable tag list for the notes named in ChangeTagsOptions and saves the chosen tags.
 * The options are read from the "optionID" argument in onCreate, and the screen closes if they are
 * missing. loadContentData asks the presenter for the lists, and onLoadList fills the adapter
 * together with the edit permission. Search queries filter the adapter, and lastSearchQuery
 * decides whether the empty state shows and pre-fills the title of a new tag. A tag id returned by
 * the edit screen goes to presenter.addItem, onLoadItem appends a delivered tag, and the done menu
 * item saves the selection and closes the screen.
 */
package co.lorretia.note.fragment.tags_change

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import co.lorretia.core.base.ui.fragment.BasePanelKtFragment
import co.lorretia.core.interaction.RxPanelHelper
import co.lorretia.core.ui.view.IToolbar
import co.lorretia.nimbusnote.activities.base.OnePanelActivity
import co.lorretia.nimbusnote.adapter.AdapterSelectTagsList
import co.lorretia.note.db.tables.TagObj
import co.lorretia.nimbusnote.extensions.postDelay
import co.lorretia.nimbusnote.utils.CenterLayoutManager
import co.lorretia.note.app.WorkSpaceManager
import co.lorretia.note.fragment.OpenFragmentManager
import co.lorretia.note.fragment.tag_edit.EditTagOptions

import com.bvblogic.nimbusnote.R
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration

/**
 * Acts as its own view, toolbar presenter and adapter listener, so the presenter, the toolbar and
 * the tag list all call back into this one instance.
 */
class ChangeTagsFragment : BasePanelKtFragment<ChangeTagsView, ChangeTagsPresenter>(), ChangeTagsView,
    ChangeTagsToolbarPresenter,
    AdapterSelectTagsList.AdapterSelectTagListener {

    override fun onSearchMode(enabledMode: Boolean) {
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyStateView: View
    private lateinit var btnCreateTag: View
    private lateinit var options: ChangeTagsOptions

    /**
     * Target for the list to scroll to, handed out through getScrollTagId and cleared again when
     * onScrollToActiveTag is called.
     */
    private var scrollToTag: String? = null
    private var activeTag: String? = null
    private var adapter: AdapterSelectTagsList? = null
    /**
     * An empty string means no search is active; a non-empty value suppresses the empty state and
     * becomes the initial title of a newly created tag.
     */
    private var lastSearchQuery: String = ""

    // Editable only if every note in the options can be edited
    private val canEdit by lazy {
        // Once a note fails the check, init stays false and the remaining notes are not checked.
        // For notes [a, b, c] where b is not editable, only a and b are checked and the result is
        // false. An empty notes list yields true.
        var init = true
        options.notes.forEach {
            if (init) {
                init =
                    WorkSpaceManager.canEditWorkSpaceNote(
                        null,
                        it
                    )
            }
        }
        init
    }

    companion object {

        /**
         * Builds a OnePanelActivity intent that hosts this fragment and stores the options under
         * "optionID", the same key that getInstance and extrasFromIntent use.
         */
        fun getIntent(c: Context, options: ChangeTagsOptions): Intent {
            return getIntent(OnePanelActivity.getStartIntent(c, ChangeTagsFragment::class.java), options)
        }

        fun getIntent(i: Intent, options: ChangeTagsOptions): Intent {
            i.putExtra("optionID", options)
            return i
        }

        fun getInstance(options: ChangeTagsOptions): ChangeTagsFragment {
            val fragment = ChangeTagsFragment()
            val args = Bundle()
            args.putSerializable("optionID", options)
            fragment.arguments = args
            return fragment
        }
    }

    override fun createPresenter(): ChangeTagsPresenter {
        return object : ChangeTagsPresenter() {

            /**
             * Reads options when it is called, so it needs extrasFromIntent to have run first;
             * otherwise the lateinit options throws.
             */
            override fun getWorkSpaceId(): String? {
                return options.workSpaceGlobalID
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The back press closes the activity, but onCreate still finishes, so options can remain
        // unset.
        if (!extrasFromIntent()) {
            activity?.onBackPressed()
        }
    }

    override fun initUI(rootView: View) {
        recyclerView = rootView.findViewById(R.id.rv_list)
        emptyStateView = rootView.findViewById(R.id.view_empty_state)
        btnCreateTag = rootView.findViewById(R.id.fl_create_tag)
        btnCreateTag.setOnClickListener {
            onChoiceAddNewTag()
        }
        configRecyclerView()
        super.initUI(rootView)
    }

    private fun extrasFromIntent(): Boolean {
        return try {
            // Null arguments make the non-null cast throw, and so does a value of another type.
            // Both are caught and reported as false.
            options = arguments?.getSerializable("optionID") as ChangeTagsOptions
            true
        } catch (e: Exception) {
            false
        }
    }

    private fun configRecyclerView() {
        recyclerView.isNestedScrollingEnabled = true
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.layoutManager = CenterLayoutManager(context)
        adapter = object : AdapterSelectTagsList(presenter.workSpaceId, recyclerView, this) {
            override fun onChoiceTag(obj: TagObj?) {
                super.onChoiceTag(obj)
                if (obj == null) {
                    if (panelMode == RxPanelHelper.MODE.HORIZONTAL_TABLET_PANEL_1) {

                    }
                }
            }
        }
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.addItemDecoration(
            StickyRecyclerHeadersDecoration(adapter)
        )

        recyclerView.adapter = adapter
    }

    private fun updateEmptyStateView() {
        // While a query is active, an empty list only means nothing matched, so the empty state is
        // hidden. The create button appears only alongside the empty state, and only if the notes
        // are editable.
        emptyStateView.visibility = if (adapter?.isEmpty() == true && lastSearchQuery.isEmpty()) View.VISIBLE else View.GONE
        canEdit {
            btnCreateTag.visibility = if (emptyStateView.visibility == View.VISIBLE && it) View.VISIBLE else View.GONE
        }
    }

    override fun canEdit(unit: (Boolean) -> Unit) {
        unit(canEdit)
    }

    private fun save() {
        adapter?.let {
            it.getSelectedItems().let { tags ->
                presenter.saveSelection(options, tags) {
                    if (it) {
                        activity()?.setResult(Activity.RESULT_OK)
                    }
                    activity()?.onBackPressed()
                }
            }
        }
    }

    override fun onLoadList(allTags: List<TagObj>, noteTags: List<TagObj>) {
        canEdit {
            // The adapter receives the edit flag together with both lists, so it can limit
            // selection when the notes are read-only.
            adapter?.setData(it, allTags, noteTags)
            updateEmptyStateView()
        }
    }

    override fun onLoadItem(item: TagObj) {
        // The item is added 100 ms later rather than at once.
        postDelay({
            adapter?.addItem(item)
            updateEmptyStateView()
        }, 100L)
    }

    override fun onActivityBackPressed(): Boolean {
        val tryGoBackFromSearch = tryGoBackFromSearch()
        // If search mode was left, this returns true and consumes the back press. Otherwise normal
        // back handling applies.
        return if (!tryGoBackFromSearch) super.onActivityBackPressed() else tryGoBackFromSearch || super.onActivityBackPressed()
    }

    override fun iniToolbar(searchMode: Boolean, notify: Boolean, searchQuery: String?) {
        super.iniToolbar(searchMode, notify, searchQuery)
        if (notify) {
            // The adapter is told about search mode changes only when notify is set.
            adapter?.onChoiceSearch(searchMode)
        }
    }

    override fun inflateToolbar() {
        super.inflateToolbar()
        // The toolbar starts outside search mode, and the adapter is not notified.
        iniToolbar(false, false)
    }

    override fun loadContentData() {
        presenter.loadList(options)
    }

    override fun getToolBarMenuClickListener(): IToolbar.MenuListener {
        return object : IToolbar.MenuListener {
            override fun onMenuClick(item: MenuItem) {
                when (item.itemId) {
                    // Opens the tag editor in create mode, pre-filled with the current search
                    // text.
                    R.id.menu_add -> OpenFragmentManager.openEditTag(
                        this@ChangeTagsFragment,
                        EditTagOptions.Builder(
                            presenter.getWorkSpaceId(),
                            EditTagOptions.Mode.CREATE,
                            lastSearchQuery
                        ).build()
                    )
                    R.id.menu_done -> save()
                    R.id.menu_search -> iniToolbar(true)
                }
            }
        }
    }

    override fun onChoiceAddNewTag() {
        OpenFragmentManager.openEditTag(
            this@ChangeTagsFragment,
            EditTagOptions.Builder(
                presenter.getWorkSpaceId(),
                EditTagOptions.Mode.CREATE,
                lastSearchQuery
            ).build()
        )
    }

    override fun getLayoutRes() = R.layout.fragment_tags_change

    override fun getScrollTagId(): String? {
        return scrollToTag
    }

    override fun getActiveSearchQuery(): String {
        return lastSearchQuery
    }

    override fun onChoiceSearchedTag(choice: TagObj?) {
        // Stores the title of the picked tag, not its id.
        scrollToTag = choice?.title
    }

    override fun onScrollToActiveTag() {
        scrollToTag = null
    }

    override fun onSearchQuery(query: String?) {
        // A null query is stored as an empty string, but the raw value is passed to the adapter
        // filter.
        lastSearchQuery = query ?: ""
        adapter?.filter(query)
        updateEmptyStateView()
    }

    override fun activity(): Activity? {
        return activity
    }

    override fun toolbar(): IToolbar {
        return currentToolbar
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 11154: result of the tag edit screen
        if (resultCode == Activity.RESULT_OK && requestCode == OpenFragmentManager.EDIT_TAG && data != null) {
            data.extras?.let {
                it.getString("id")?.also {
                    activeTag = it
                    scrollToTag = it
                    presenter.addItem(it)
                }

                tryGoBackFromSearch()
            }
        }
    }
}
