/*
 * Shows image attachments in a horizontal, one-page-at-a-time strip and lets the toolbar menu run
 * OCR or sharing on the image currently snapped into view. A caller builds an Option, and
 * getIntent stores it as JSON in an intent extra. onCreate parses that JSON back from the fragment
 * arguments under the same key, and initUI then builds the list from it. The snap listener and the
 * initial scroll both go through onChoiceImage, which records choiceAttachmentID. The menu handler
 * reads that field and acts on nothing while it is null.
 */
package co.lorretia.nimbusnote.fragment.new_image_preview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.lorretia.core.base.ui.fragment.BasePanelKtFragment
import co.lorretia.core.utils.DeviceUtils
import co.lorretia.nimbusnote.activities.base.OnePanelActivityWithBackStack
import co.lorretia.nimbusnote.adapter.AdapterImageView
import co.lorretia.nimbusnote.extensions.hideShadow
import co.lorretia.nimbusnote.fragment.image_viewer.ImageViewerPresenter
import co.lorretia.nimbusnote.fragment.image_viewer.ImageViewerView
import co.lorretia.nimbusnote.utils.NimbusPagerSnapHelper

import com.bvblogic.nimbusnote.R
import com.norrero.colabotareeditor.beans.HighlightMatches
import com.google.gson.Gson

import io.reactivex.Single

import java.io.Serializable

class NewImageViewerFragment : BasePanelKtFragment<ImageViewerView, ImageViewerPresenter>(), ImageViewerView {

    private lateinit var list: RecyclerView
    /**
     * Stays null until an image is chosen; menu clicks before that do nothing.
     */
    private var choiceAttachmentID: String? = null

    /**
     * Assigned only in getExtrasFromArgs; iniList, the adapter callback and the menu handler all
     * read it, so it must be parsed first.
     */
    private lateinit var options: Option

    override fun createPresenter(): ImageViewerPresenter = ImageViewerPresenter()

    override fun getLayoutRes(): Int = R.layout.fragment_new_image_viewer

    override fun initUI(rootView: View?) {
        super.initUI(rootView)
        rootView?.let {
            list = rootView.findViewById(R.id.list)
            iniList()
        }
    }

    override fun loadToolbarsData() {
        super.loadToolbarsData()
        DeviceUtils.setStatusBarResColor(context, co.lorretia.core.R.color.grey_dark_primary_color_dark)
        toolbar1?.run {
            hideShadow()
            setTitle("")
            setBackgroundResource(com.selvotro.cropper.R.color.bg_image_viewer_tookbar)
            setNavigation(com.selvotro.cropper.R.drawable.ic_done)
            // The done icon leaves the viewer through the activity's back handling.
            setNavigationOnIcoClickListener {
                activity?.onBackPressed()
            }
        }
        toolbar2?.run {
            setMenu(R.menu.menu_new_image_viewer)
            // The clicked item's id picks the action, and the chosen attachment ID is passed with
            // the workspace ID to the presenter.
            setOnMenuItemClick { itemID ->
                choiceAttachmentID?.let {
                    when (itemID?.itemId) {
                        R.id.menu_action_bar_ocr -> {
                            presenter.ocrFromAttachment(activity, options.workSpaceID, it)
                        }
                        R.id.menu_action_bar_share -> {
                            presenter.shareAttachment(activity, options.workSpaceID, it)
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!getExtrasFromArgs()) {
            activity?.onBackPressed()
        }
    }

    /**
     * Gson returns null for a null string, so a missing extra makes the `!!` throw here rather
     * than failing later.
     */
    private fun getExtrasFromArgs(): Boolean {
        arguments?.let { args ->
            options = Gson().fromJson(args.getString(OPTIONS_ID_KEY), Option::class.java)!!
        }
        return true
    }

    private fun iniList() {
        context?.let { context ->
            list.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            val onSnapPositionChangeListener = object : NimbusPagerSnapHelper.SnapListener {
                override fun onSnap(position: Int) {
                    // The snap position is used directly as an adapter index, which relies on the
                    // adapter set below being an AdapterImageView over the same files array.
                    onChoiceImage((list.adapter as AdapterImageView).getItem(position))
                }
            }
            val snapHelper = NimbusPagerSnapHelper(Gravity.START, true, onSnapPositionChangeListener)
            snapHelper.attachToRecyclerView(list)
            // The current attachment is prepended only when it is absent. For example, others [b,
            // c] with current a gives [a, b, c], while current b keeps [b, c] and is found at
            // index 1.
            val files = options.otherAttachments.toMutableList().apply {
                if (!contains(options.currentAttachmentID)) add(0, options.currentAttachmentID)
            }.toTypedArray()
            list.adapter = AdapterImageView(context, files, object : AdapterImageView.AdapterImageViewListener {
                override fun getSource(attachmentID: String): Single<String> {
                    // Highlight data is looked up per attachment ID; an attachment with no entry,
                    // or no highlightMatches at all, passes null to the presenter.
                    val highlight = options.highlightMatches?.images?.get(attachmentID)
                    return presenter.getProceedImagePath(options.workSpaceID, attachmentID, highlight)
                }
            })
            // Indices here match adapter positions, so the current ID is found and chosen
            // whether or not it was prepended.
            files.forEachIndexed { index, imageAttachmentID ->
                if (imageAttachmentID == options.currentAttachmentID) {
                    list.scrollToPosition(index)
                    onChoiceImage(options.currentAttachmentID)
                    // Returning from inside the inline forEachIndexed exits iniList, so only the
                    // first matching index is scrolled to and chosen.
                    return
                }
            }
        }
    }

    private fun onChoiceImage(imageAttachmentID: String?) {
        choiceAttachmentID = imageAttachmentID
    }

    /**
     * Fields are copied from the Builder once at construction; the object reaches the fragment as
     * JSON text rather than through Java serialization.
     */
    class Option private constructor(builder: Builder) : Serializable {

        var workSpaceID = builder.workSpaceID
        var currentAttachmentID = builder.imageAttachmentID
        var otherAttachments = builder.otherAttachments
        var highlightMatches = builder.highlightMatches


        /**
         * imageAttachmentID becomes currentAttachmentID. otherAttachments defaults to an empty
         * array and highlightMatches defaults to null until their setters are called.
         */
        class Builder(val workSpaceID: String, val noteID: String, var imageAttachmentID: String) {

            var otherAttachments = arrayOf<String>()

            fun otherAttachments(attachments: Array<String>): Builder {
                this.otherAttachments = attachments
                return this
            }

            var highlightMatches: HighlightMatches? = null

            fun highlight(highlightMatches: HighlightMatches?): Builder {
                this.highlightMatches = highlightMatches
                return this
            }

            fun build(): Option {
                return Option(this)
            }

        }

        override fun toString(): String {
            // This JSON is exactly what getIntent stores and getExtrasFromArgs parses back into an
            // Option.
            return Gson().toJson(this)
        }

    }

    companion object {

        const val OPTIONS_ID_KEY = "OPTIONS_ID"

        @JvmStatic
        fun getIntent(c: Context, options: Option): Intent {
            val intent = OnePanelActivityWithBackStack.getStartIntent(
                    c,
                    NewImageViewerFragment::class.java, true, true
            )
            // Must use the same key that getExtrasFromArgs reads from the arguments.
            intent.putExtra(OPTIONS_ID_KEY, options.toString())
            return intent
        }

    }

}
