/*
 * Connects the shared name editor to tags. The options give the starting title and the mode, and
 * the presenter does the save. onTagSaved closes the screen with the title as its result.
 * onTagExists keeps the screen open and shows a message. getIntent and getInstance store the
 * options under the same key.
 */
package co.lorretia.note.fragment.tag_edit

import android.content.Context
import android.content.Intent
import android.os.Bundle

import co.lorretia.core.ext.snackbar
import co.lorretia.nimbusnote.activities.base.OnePanelActivity
import co.lorretia.note.fragment.EditNameFragment

import com.bvblogic.nimbusnote.R

/**
 * Names a new tag, or renames one. The screen's result carries the tag's title as "id".
 */
class EditTagFragment : EditNameFragment<EditTagView, EditTagPresenter>(), EditTagView {

    private lateinit var options: EditTagOptions

    companion object {
        private const val OPTIONS = "optionID"

        fun getIntent(c: Context, options: EditTagOptions): Intent {
            val intent = OnePanelActivity.getStartIntent(c, EditTagFragment::class.java)
            intent.putExtra(OPTIONS, options)
            return intent
        }

        fun getInstance(options: EditTagOptions): EditTagFragment {
            val fragment = EditTagFragment()
            fragment.arguments = Bundle().apply { putSerializable(OPTIONS, options) }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val given = arguments?.getSerializable(OPTIONS) as? EditTagOptions
        // Options that are missing or not an EditTagOptions both come out null, and the screen
        // backs out instead of editing.
        if (given == null) {
            activity?.onBackPressed()
        } else {
            options = given
        }
    }

    override fun createPresenter(): EditTagPresenter = EditTagPresenter()

    /**
     * The options' tag prefills the field in both modes; a null tag becomes an empty field in the
     * base class.
     */
    override fun initialName(): String? = options.tag

    override fun titleRes(): Int =
        if (options.mode == EditTagOptions.Mode.EDIT) R.string.rename_tag else R.string.new_tag

    override fun emptyNameRes(): Int = R.string.tag_name_empty

    override fun save(name: String) = presenter.save(options, name)

    override fun onTagSaved(tag: String) {
        finishWith(tag)
    }

    override fun onTagExists() {
        // The field keeps its text, so the user can change the name and save again.
        snackbar(R.string.tag_already_exists).show()
    }
}
