/*
 * Shows image attachments in a horizontal, snapping pager and lets the toolbar share or run OCR on
 * whichever image is currently chosen. Callers build an Option, which getIntent stores as a JSON
 * string; onCreate reads it back with Gson before initUI and loadToolbarsData use the lateinit
 * options. Snapping to a page updates choiceAttachmentID, which the menu actions pass to the
 * presenter. Image paths are loaded lazily through the presenter for each attachment shown.
 */
package co.lorretia.nimbusnote.fragment.image_viewer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.lorretia.core.base.ui.fragment.BasePanelKtFragment
import co.lorretia.core.ui.view.IToolbar
import co.lorretia.nimbusnote.activities.base.OnePanelActivity
import co.lorretia.nimbusnote.adapter.AdapterImageView
import co.lorretia.nimbusnote.utils.NimbusPagerSnapHelper
import com.bvblogic.nimbusnote.R
import com.norrero.colabotareeditor.beans.HighlightMatches
import com.google.gson.Gson
import io.reactivex.Single
import java.io.Serializable

class ImageViewerFragment : BasePanelKtFragment<ImageViewerView, ImageViewerPresenter>(),
    ImageViewerView {

    companion object {
        const val OPTIONS_ID_KEY = "OPTIONS_ID"

        @JvmStatic
        fun getIntent(c: Context, options: Option): Intent {
            val intent = OnePanelActivity.getStartIntent(c, ImageViewerFragment::class.java)
            // The Option travels as Gson JSON from toString, not as a Serializable extra.
            // getExtrasFromArgs parses it from the arguments under this same key.
            intent.putExtra(OPTIONS_ID_KEY, options.toString())
            return intent
        }
    }

    /**
     * Fields are copied once from the Builder when it is constructed. Later changes to that
     * Builder do not reach an existing Option.
     */
    class Option private constructor(builder: Builder) : Serializable {

        var workSpaceID: String = builder.workSpaceID
        var currentAttachmentID: String = builder.imageAttachmentID
        var otherAttachments: Array<String> = builder.otherAttachments
        var highlightMatches: HighlightMatches? = builder.highlightMatches
        var enableSharing: Boolean = builder.enableSharing

        /**
         * This JSON is the transport format used by getIntent. Renaming fields changes the keys
         * that fromJson expects.
         */
        override fun toString() = Gson().toJson(this)

        /**
         * Defaults are no other attachments, no highlight matches and sharing enabled.
         */
        class Builder(val workSpaceID: String, val noteID: String, var imageAttachmentID: String) {
            var otherAttachments: Array<String> = arrayOf()
            var highlightMatches: HighlightMatches? = null
            var enableSharing: Boolean = true

            fun otherAttachments(attachments: Array<String>): Builder {
                otherAttachments = attachments
                return this
            }

            // Converts the list to an array so both overloads store the same type.
            fun otherAttachments(attachments: ArrayList<String>): Builder {
                otherAttachments = attachments.toTypedArray()
                return this
            }

            fun highlight(matches: HighlightMatches?): Builder {
                highlightMatches = matches
                return this
            }

            fun enableSharing(enable: Boolean): Builder {
                enableSharing = enable
                return this
            }

            fun build() = Option(this)
        }
    }

    private lateinit var options: Option
    private lateinit var list: RecyclerView

    private var choiceAttachmentID: String? = null

    override fun createPresenter() = ImageViewerPresenter()

    override fun initUI(rootView: View?) {
        super.initUI(rootView)

        rootView?.let {
            list = rootView.findViewById(R.id.list)
            iniList()
        }
    }

    override fun loadToolbarsData() {
        super.loadToolbarsData()
        with(getCurrentToolbar()) {
            setTitle("")
            setNavigation(R.drawable.ic_arrow_backward_white)
            setNavigationListener {
                activity?.onBackPressed()
            }
            setMenu(R.menu.menu_new_image_viewer)
            setMenuListener(object : IToolbar.MenuListener {
                override fun onMenuClick(item: MenuItem) {
                    // Menu clicks do nothing while no attachment has been chosen yet.
                    choiceAttachmentID?.let { attachmentID ->
                        when (item.itemId) {
                            R.id.menu_action_bar_share -> presenter.shareAttachment(
                                this@ImageViewerFragment.activity,
                                options.workSpaceID,
                                attachmentID
                            )
                            R.id.menu_action_bar_ocr -> presenter.ocrFromAttachment(
                                this@ImageViewerFragment.activity,
                                options.workSpaceID,
                                attachmentID
                            )
                        }
                    }
                }
            })

            // Runs after setMenu so the share item exists. It hides the item when the Option
            // disables sharing.
            menu?.findItem(R.id.menu_action_bar_share)?.let {
                it.isVisible = options.enableSharing
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!getExtrasFromArgs()) {
            activity?.onBackPressed()
        }
    }

    private fun getExtrasFromArgs(): Boolean {

        arguments?.run {
            // Parses the JSON written by getIntent back into an Option, filling the lateinit field
            // that later callbacks read.
            options = Gson().fromJson(getString(OPTIONS_ID_KEY), Option::class.java)
        }

        return true
    }

    private fun iniList() {
        context?.let { context ->
            with(list) {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

                NimbusPagerSnapHelper(
                    Gravity.START,
                    true,
                    object : NimbusPagerSnapHelper.SnapListener {
                        // Maps the snapped adapter position to its attachment ID. The cast relies
                        // on the adapter set below being an AdapterImageView.
                        override fun onSnap(position: Int) {
                            onChoiceImage((list.adapter as AdapterImageView).getItem(position))
                        }
                    }).also { snapHelper ->
                    snapHelper.attachToRecyclerView(list)
                }

                // The current image is shown first when it is not among the other attachments
                var attachments = options.otherAttachments
                // Example: others [a, b] with current c becomes [c, a, b], so c sits at position
                // 0.
                if (!attachments.contains(options.currentAttachmentID)) {
                    attachments = arrayOf(options.currentAttachmentID, *attachments)
                }

                adapter = AdapterImageView(
                    context,
                    attachments,
                    object : AdapterImageView.AdapterImageViewListener {
                        // Highlight matches are looked up per attachment ID and are null when none
                        // were given.
                        override fun getSource(attachmentID: String): Single<String> {
                            return presenter.getProceedImagePath(
                                options.workSpaceID,
                                attachmentID,
                                options.highlightMatches?.images?.get(attachmentID)
                            )
                        }
                    })

                // Sets the initial choice before any snap happens, so the menu works right away.
                onChoiceImage(options.currentAttachmentID)

                // Searches otherAttachments, not the possibly prepended list. Example: others [a,
                // b, c] with current b scrolls to 1. If current was prepended, no match is found
                // and the pager stays at position 0, which already shows it.
                for (i in options.otherAttachments.indices) {
                    if (options.otherAttachments[i] == options.currentAttachmentID) {
                        scrollToPosition(i)
                        break
                    }
                }
            }
        }
    }

    /**
     * Stores the ID that the share and OCR menu actions act on.
     */
    private fun onChoiceImage(imageAttachmentID: String?) {

        this.choiceAttachmentID = imageAttachmentID

    }

    /**
     * This layout must contain R.id.list, which initUI looks up.
     */
    override fun getLayoutRes() = R.layout.fragment_new_image_viewer
}
