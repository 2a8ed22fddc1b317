/*
 * Connects the shared name editor to folders. The EditFolderOptions arrive as a serialized
 * argument. In edit mode the presenter supplies the current title, and it also performs the save.
 * onFolderSaved then closes the screen through finishWith. getIntent puts the options in an
 * activity intent and getInstance puts them in fragment arguments, both under the same key.
 */
package co.lorretia.note.fragment.folder_edit

import android.content.Context
import android.content.Intent
import android.os.Bundle

import co.lorretia.core.ext.snackbar
import co.lorretia.nimbusnote.activities.base.OnePanelActivity
import co.lorretia.note.fragment.EditNameFragment

import com.bvblogic.nimbusnote.R

/**
 * Names a new folder, or renames one. The screen's result carries the folder's global ID as "id".
 */
class EditFolderFragment : EditNameFragment<EditFolderView, EditFolderPresenter>(), EditFolderView {

    private lateinit var options: EditFolderOptions

    companion object {
        private const val OPTIONS = "optionID"

        fun getIntent(c: Context, options: EditFolderOptions): Intent {
            val intent = OnePanelActivity.getStartIntent(c, EditFolderFragment::class.java)
            intent.putExtra(OPTIONS, options)
            return intent
        }

        fun getInstance(options: EditFolderOptions): EditFolderFragment {
            val fragment = EditFolderFragment()
            fragment.arguments = Bundle().apply { putSerializable(OPTIONS, options) }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val given = arguments?.getSerializable(OPTIONS) as? EditFolderOptions
        // Options that are missing or not an EditFolderOptions both come out null here, and the
        // screen backs out instead of editing.
        if (given == null) {
            activity?.onBackPressed()
        } else {
            options = given
        }
    }

    override fun createPresenter(): EditFolderPresenter = EditFolderPresenter()

    override fun initialName(): String? = presenter.getFolderTitle(options)

    /**
     * Only EDIT gets the rename title; any other mode shows the new-folder title.
     */
    override fun titleRes(): Int =
        if (options.mode == EditFolderOptions.Mode.EDIT) R.string.rename_folder else R.string.new_folder

    override fun emptyNameRes(): Int = R.string.folder_name_empty

    override fun save(name: String) = presenter.save(options, name)

    override fun onFolderSaved(globalId: String) {
        finishWith(globalId)
    }
}
