/*
 * Shows a note's images in a swipeable pager and lets the user edit, share, replace, rotate,
 * delete or run text recognition on the page currently visible. Arguments written by
 * addExtrasForBaseIntent are read in onCreate into allImages, currImagePath, currMode and
 * ocrImageLocalPaths. The pager adapter renders allImages, and currPagePosition tracks the visible
 * page so that getCurrImagePath knows which path each action targets. Image-changing work goes to
 * the presenter, which reports back through onImageEdited, onImageReplaced or onImageRotated; each
 * of these updates allImages and appends a Command to commandsResult. On back, a non-empty
 * commandsResult is returned to the calling activity as RESULT_OK data.
 */
package co.lorretia.nimbusnote.fragment.viewer

import ablack13.bulletor.android.commands.Command
import ablack13.bulletor.android.commands.DeleteImageCommand
import ablack13.bulletor.android.commands.ReplaceImageCommand
import android.app.Activity.RESULT_OK
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import co.lorretia.core.base.ui.fragment.BasePanelKtFragment
import co.lorretia.core.ext.snackbar
import co.lorretia.core.interaction.PermissionsAccessInteraction
import co.lorretia.core.ui.dialog.BaseDialogCompat
import co.lorretia.core.utils.DeviceUtils
import co.lorretia.core.utils.FileProviderCompat
import co.lorretia.core.utils.ThemeUtils
import co.lorretia.nimbusnote.extensions.hideShadow
import co.lorretia.note.fragment.OpenFragmentManager
import co.lorretia.note.utils.GeoUtils
import co.lorretia.note.utils.permission.PERMISSION
import co.lorretia.note.view.GalleryItemView
import com.afollestad.materialdialogs.MaterialDialog
import com.bvblogic.nimbusnote.R
import com.norneno.nimbussdk.net.NimbusSDK
import kotlinx.android.synthetic.main.fragment_image_viewer.view.*
import java.io.File

class ImageViewerFragment : BasePanelKtFragment<ImageViewerView, ImageViewerPresenter>(), ImageViewerView {

    /**
     * Empty until extrasFromArgs reads the "note_global_id" argument.
     */
    override fun getNoteId(): String = currentNoteId

    private val EDIT_INTENT_FILTER = "com.taldevo.nimbusnote.EDIT_PHOTO"
    /**
     * The request codes must stay distinct, because onActivityResult tells the returning
     * activities apart only by this number.
     */
    private val EDIT_REQUEST_CODE = 1099
    private val CLIPPER_PACKAGE = "com.selvotro.nimbus"
    internal val CAMERA_REQUEST_CODE = 1110
    private val GALLERY_REQUEST_CODE = 1111
    private val PAINT_REQUEST_CODE = 1112

    /**
     * Assigned only when arguments exist; any read before extrasFromArgs has set it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var currMode: ImageViewerView.MODE
    /**
     * Ordered image paths: pager positions index straight into this list, and replace and delete
     * change it in place.
     */
    private lateinit var allImages: ArrayList<String>
    private var currentNoteId = ""
    /**
     * Path of the image the viewer was opened on, later the newest replacement; set to null by
     * deletePhoto so that clickedPhotoPosition falls back to 0.
     */
    private var currImagePath: String? = null
    /**
     * Index in allImages of the visible page, kept current by the pager listener set up in initUI.
     */
    private var currPagePosition: Int = 0
    private var ocrImageLocalPaths: HashMap<String, String>? = null
    /**
     * File URI the camera writes into; it is saved across recreation because the camera result is
     * read from this file, not from the returned Intent.
     */
    internal var outputCameraUri: Uri? = null

    private var adapter: GalleryPagerAdapter? = null
    private var progressDialog: MaterialDialog? = null

    /**
     * Ordered log of replace and delete commands handed back to the caller in onBackPressed.
     */
    private var commandsResult = arrayListOf<Command>()

    override fun isNeedRetainInstance(): Boolean = true

    override fun getLayoutRes(): Int = R.layout.fragment_image_viewer

    override fun loadToolbarsData() {
        super.loadToolbarsData()

        DeviceUtils.setStatusBarColor(context, co.lorretia.core.R.color.grey_dark_primary_color_dark)

        toolbar1?.hideShadow()
        toolbar1?.setBackgroundResource(R.color.bg_image_viewer_tookbar)
        toolbar1?.setNavigation(R.drawable.ic_actionbar_donewhite)
        toolbar1?.setNavigationOnIcoClickListener {
            activity?.onBackPressed()
        }

        // PREVIEW mode gets its own menu resource; every other mode shares the full photo_viewer
        // menu.
        toolbar2?.setMenu(if (currMode == ImageViewerView.MODE.PREVIEW) R.menu.preview_photo_viewer else R.menu.photo_viewer)
        val isOfflineAccount = NimbusSDK.getAccountManager().isOfflineAccount
        // The OCR item is made visible only for online accounts whose note is not encrypted;
        // otherwise it keeps the visibility given in the menu resource.
        if (!isOfflineAccount && !presenter.isNoteEncrypted()) {
            toolbar2?.menu?.findItem(R.id.menu_action_bar_ocr)?.isVisible = true
        }

        // Each known menu id maps to one action; any other id falls through and does nothing.
        toolbar2?.setOnMenuItemClick { item ->
            when (item?.itemId) {
                R.id.menu_action_bar_edit -> editListener()
                R.id.menu_action_bar_share -> shareListener()
                R.id.menu_action_bar_replace -> showReplaceDialog()
                R.id.menu_action_bar_rotate -> rotatePhoto()
                R.id.menu_action_bar_delete -> deletePhoto()
                R.id.menu_action_bar_ocr -> ocrFromImage()
            }
        }
    }

    /**
     * Premium accounts start recognition right away; others get the feature dialog instead.
     */
    private fun ocrFromImage() {
        if (presenter.isPremiumAccount()) {
            presenter.processOcrFromImage()
        } else {
            showSearchFeaturesDialogAfterAddImage()
        }
    }


    /**
     * Non-premium users get upgrade and decline buttons, and upgrade opens the purchase screen;
     * premium users get only an acknowledgement button.
     */
    private fun showSearchFeaturesDialogAfterAddImage() {
        val dialogBuilder = BaseDialogCompat.getIntance(context)
                .title(R.string.scan_text_from_images_dialog_title)
                .customView(R.layout.dialog_scan_text_from_images, true)

        if (presenter.isPremiumAccount()) {
            dialogBuilder.positiveText(R.string.search_new_feature_dialog_ok_thanks)
        } else {
            dialogBuilder
                    .positiveText(R.string.search_new_feature_dialog_upgrade_account)
                    .negativeText(R.string.search_new_feature_dialog_no_thanks)
                    .onPositive { dialog, which -> OpenFragmentManager.openPurshase(this@ImageViewerFragment) }
        }
        dialogBuilder.show()
    }


    private fun rotatePhoto() {
        presenter.rotatePhoto()
    }

    private fun showReplaceDialog() {
        context?.let { ctx ->
            val items = arrayOf<CharSequence>(ctx.getString(R.string.text_photo_viewer_camera), ctx.getString(R.string.text_photo_viewer_gallery), ctx.getString(R.string.text_photo_viewer_paint))
            // The item indexes 0, 1 and 2 in the callback match the order of the items array, so
            // reordering one requires reordering the other.
            BaseDialogCompat.getIntance(context)
                    .title(R.string.text_photo_viewer_replace_by)
                    .items(*items)
                    .itemsCallback({ dialog, itemView, which, text ->
                        when (which) {
                            0 -> replacePhotoFromCamera()
                            1 -> replacePhotoFromGallery()
                            2 -> replacePhotoFromPaint()
                        }
                    })
                    .show()
        }
    }


    /**
     * Storage permission is requested first, and only from its end callback is camera permission
     * requested; the capture starts only after both callbacks finish.
     */
    private fun replacePhotoFromCamera() {
        context?.let { ctx ->
            permissionsInteraction.requestImportantPermission(object : PermissionsAccessInteraction.EndCallback {
                override fun callOnEnd() {
                    permissionsInteraction.requestImportantPermission(object : PermissionsAccessInteraction.EndCallback {
                        override fun callOnEnd() {
                            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            // Each capture writes to the same camera.jpg in the external cache
                            // directory, overwriting any earlier one.
                            val outputFile = File(ctx.externalCacheDir, "camera.jpg")
                            val outputFileUri = FileProviderCompat.fromFile(this@ImageViewerFragment.context, "com.bvblogic.nimbusnote", outputFile)

                            // Grants the camera app read access to the URI it is given as its
                            // output target.
                            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)
                            // Stored before launch so that onActivityResult can pass the file
                            // location to the presenter after the camera returns.
                            outputCameraUri = outputFileUri

                            startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE)
                        }
                    }, PERMISSION.CAMERA)
                }
            }, PERMISSION.EXTERNAL_STORAGE)
        }
    }

    /**
     * Opens a picker for a single image of any image type; the result comes back under
     * GALLERY_REQUEST_CODE.
     */
    private fun replacePhotoFromGallery() {
        val intent = Intent()
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(intent, GALLERY_REQUEST_CODE)
    }

    private fun replacePhotoFromPaint() {
        OpenFragmentManager.openPainter(this, PAINT_REQUEST_CODE)
    }

    private fun shareListener() {
        val imagePath = getCurrImagePath().replace("file://", "")
        val imageFileToShare = File(imagePath)
        val uri = FileProviderCompat.fromFile(this@ImageViewerFragment.context, "com.bvblogic.nimbusnote", imageFileToShare)

        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri)
        sendIntent.type = "image/*"
        startActivity(sendIntent)
    }

    /**
     * Falls back to the install or update dialog only when no activity answers the edit action.
     */
    private fun editListener() {
        val res = startEditImage()
        if (!res) {
            showNotFoundClipperAppDialog()
        }
    }

    /**
     * Returns false only when ActivityNotFoundException is thrown; unlike shareListener, it passes
     * a plain file URI built by Uri.fromFile.
     */
    private fun startEditImage(): Boolean {
        var res = true
        try {
            val imagePath = getCurrImagePath().replace("file://", "")
            val imageFileToShare = File(imagePath)
            val uri = Uri.fromFile(imageFileToShare)

            val sendIntent = Intent(EDIT_INTENT_FILTER)
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri)
            sendIntent.type = "image/*"
            startActivityForResult(sendIntent, EDIT_REQUEST_CODE)
        } catch (e: ActivityNotFoundException) {
            res = false
        }

        return res
    }


    /**
     * The wording depends on whether the package is present: if installed, the user is asked to
     * update it; if not, to install it.
     */
    private fun showNotFoundClipperAppDialog() {
        val clipperInstalled = isClipperInstalled()
        val title = if (clipperInstalled) R.string.text_to_edit_a_image_you_need_to_update_nimbus_clipper else R.string.text_to_edit_a_image_you_need_to_install_nimbus_clipper
        val btnOk = if (clipperInstalled) R.string.text_update else R.string.text_install

        BaseDialogCompat.getIntance(context)
        BaseDialogCompat.getIntance(context)
                .title(title)
                .customView(R.layout.fragment_nimbus_image_viewer_get_clipper, false)
                .iconRes(R.drawable.clipper_ico)
                .maxIconSize(DeviceUtils.getRealPixelsFromDp(48))
                .positiveColorRes(if (ThemeUtils.isDarkTheme()) R.color.white else R.color.primary)
                .negativeColorRes(if (ThemeUtils.isDarkTheme()) R.color.white else R.color.primary)
                .positiveText(btnOk)
                .negativeText(R.string.text_no_thanks)
                .onPositive { dialog, action -> openGplayForInstallClipper() }
                .show()
    }

    /**
     * True when the package manager finds CLIPPER_PACKAGE; false when the lookup throws
     * NameNotFoundException or the fragment has no context.
     */
    private fun isClipperInstalled(): Boolean {
        var res = true
        context?.let { ctx ->
            try {
                ctx.packageManager.getPackageInfo(CLIPPER_PACKAGE, PackageManager.GET_ACTIVITIES)
            } catch (e: PackageManager.NameNotFoundException) {
                res = false
            }
            // Returns from isClipperInstalled itself, not only from the let block.
            return res
        }

        return false
    }

    /**
     * The store is opened only when GeoUtils reports Play services available; otherwise the
     * positive button has no effect.
     */
    private fun openGplayForInstallClipper() {
        context?.let { ctx ->
            if (GeoUtils.isGooglePlayServicesAvailable(ctx)) {
                getNimbusClipper()
            }
        }
    }

    /**
     * Tries the market: scheme first, and if no app handles it, opens the web store page for the
     * same package id.
     */
    private fun getNimbusClipper() {
        val uri = Uri.parse("market://details?id=$CLIPPER_PACKAGE")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$CLIPPER_PACKAGE")))
        }

    }
    /**
     * Attaches the adapter and jumps to the index of the image the viewer was opened on.
     */
    override fun loadContentData() {
        super.loadContentData()

        view.viewPager?.adapter = adapter
        currPagePosition = clickedPhotoPosition()
        view.viewPager?.currentItem = currPagePosition
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The camera URI is restored before the argument check, so a capture started before
        // recreation can still be read back.
        savedInstanceState?.getParcelable<Uri>("output_camera_uri")?.let { outputCameraUri = it }
        // Without an image path the viewer closes at once, and the adapter stays null.
        if (!extrasFromArgs()) {
            activity?.onBackPressed()
            return
        }

        commandsResult = arrayListOf()
        adapter = GalleryPagerAdapter()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outputCameraUri?.let { outState.putParcelable("output_camera_uri", it) }
    }

    override fun createPresenter(): ImageViewerPresenter {
        return ImageViewerPresenterImpl()
    }

    /**
     * onPageScrolled reports the leftmost visible page during a drag, so currPagePosition can
     * briefly differ from the selected page until onPageSelected fires or scrolling settles.
     */
    override fun initUI(rootView: View) {
        view.viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                this@ImageViewerFragment.currPagePosition = position
            }

            override fun onPageSelected(position: Int) {
                this@ImageViewerFragment.currPagePosition = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    /**
     * Reads the keys written by addExtrasForBaseIntent; a missing mode defaults to PREVIEW, and a
     * missing note id throws through the !! operator.
     */
    private fun extrasFromArgs(): Boolean {
        val extras = arguments
        extras?.let {
            currentNoteId = extras.getString("note_global_id")!!
            val modeName = extras.getString(ImageViewerView.CURRENT_MODE_NAME_ARG, ImageViewerView.MODE.PREVIEW.name)
            currMode = ImageViewerView.MODE.valueOf(modeName)
            currImagePath = extras.getString(ImageViewerView.CURRENT_IMAGE_PATH_ARG)
            allImages = extras.getStringArrayList(ImageViewerView.CURRENT_ALL_IMAGES_LIST_ARG)
            // An absent extra gives a null map, which getOcrImageLocalPaths passes on unchanged.
            ocrImageLocalPaths = extras.getSerializable(ImageViewerView.CURRENT_OCR_ORIGINAL_IMAGE_LOCAL_PATHS_ARG) as HashMap<String, String>?
        }

        // Returns true only when an image path was supplied; null arguments also give false.
        return currImagePath != null
    }

    /**
     * Linear search that returns the first index whose path equals currImagePath, for example 1
     * for "b" in [a, b, c]; it returns 0 when the path is null or not found.
     */
    private fun clickedPhotoPosition(): Int {
        if (currImagePath != null) {
            for (i in 0..allImages.size - 1) {
                if (allImages[i] == currImagePath) {
                    return i
                }
            }
        }

        return 0
    }

    /**
     * Depends on currPagePosition being inside allImages; an index past the end throws
     * IndexOutOfBoundsException.
     */
    override fun getCurrImagePath(): String {
        return allImages[currPagePosition]
    }

    override fun getOcrImageLocalPaths(): Map<String, String>? {
        return ocrImageLocalPaths
    }

    /**
     * Replaces the entry at the visible index, then reassigns the adapter so the pager rebuilds
     * its pages, because getItemPosition always answers POSITION_NONE. The page is then found
     * again by path, and the old-to-new change is recorded.
     */
    override fun onImageEdited(oldImagePath: String, newImagePath: String) {
        currImagePath = newImagePath
        allImages[currPagePosition] = newImagePath
        view.viewPager.adapter = adapter
        view.viewPager.currentItem = clickedPhotoPosition()
        commandsResult.add(ReplaceImageCommand(oldImagePath, newImagePath))
    }

    /**
     * The delete command is recorded before the path leaves the list. Because currImagePath
     * becomes null, the pager returns to index 0: deleting b from [a, b, c] leaves [a, c] showing
     * a. remove drops only the first path equal to the deleted one.
     */
    private fun deletePhoto() {
        val deleteImagePath = getCurrImagePath()
        currImagePath = null
        currPagePosition = 0
        commandsResult.add(DeleteImageCommand(deleteImagePath))
        allImages.remove(deleteImagePath)

        // Deleting the last image closes the viewer, and onBackPressed still returns the recorded
        // commands.
        if (allImages.size == 0) {
            activity?.onBackPressed()
        } else {
            view.viewPager.adapter = adapter
            view.viewPager.adapter?.notifyDataSetChanged()
            view.viewPager.currentItem = clickedPhotoPosition()
        }
    }

    /**
     * Does the same update and records the same command type as onImageEdited.
     */
    override fun onImageReplaced(oldImagePath: String, newImagePath: String) {
        currImagePath = newImagePath
        allImages[currPagePosition] = newImagePath
        view.viewPager.adapter = adapter
        view.viewPager.currentItem = clickedPhotoPosition()
        commandsResult.add(ReplaceImageCommand(oldImagePath, newImagePath))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled; cancelled results leave every field untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == EDIT_REQUEST_CODE) {
                presenter.handleEditResult(data)
            } else if (requestCode == CAMERA_REQUEST_CODE) {
                // The camera branch passes the saved outputCameraUri, while the others pass the
                // returned Intent.
                presenter.handleReplaceCameraResult(outputCameraUri)
            } else if (requestCode == GALLERY_REQUEST_CODE) {
                presenter.handleReplaceGalleryResult(data)
            } else if (requestCode == PAINT_REQUEST_CODE) {
                presenter.handleReplacePaintResult(data)
            }
        }
    }

    /**
     * A rotation is recorded as a ReplaceImageCommand from the old path to the rotated file.
     */
    override fun onImageRotated(oldImagePath: String, newImagePath: String) {
        onImageReplaced(oldImagePath, newImagePath)
    }

    fun showOpenImageError() {
        snackbar(R.string.image_viewer_open_error).show()
    }

    /**
     * Any earlier dialog is dismissed first, so progressDialog refers to only one open dialog,
     * here an indeterminate spinner.
     */
    override fun showOcrProgressView(textResId: Int) {
        hideProgressView()

        progressDialog = BaseDialogCompat.getIntance(context)
                .title(textResId)
                .progress(true, 0)
                .show()
    }

    /**
     * The result dialog is stored in progressDialog, so a later hideProgressView also closes it;
     * the content text is made selectable so part of it can be copied.
     */
    override fun onOcrFinished(text: String) {
        hideProgressView()
        progressDialog = BaseDialogCompat.getIntance(context)
                .title(R.string.ocr_text_from_image)
                .content(text)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.text_share)
                .negativeText(R.string.text_copy)
                .onPositive { dialog, which -> share(text) }
                .onNegative { dialog, which -> copyToClipboard(text) }
                .show()

        progressDialog?.contentView?.let { contentView ->
            contentView.setTextIsSelectable(true)
        }
    }

    private fun hideProgressView() {
        progressDialog?.let { dialog ->
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }

    private fun copyToClipboard(text: String) {
        context?.let { ctx ->
            val clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip's label is the platform's OK string; the clip content is the full
            // recognized text.
            val clip = ClipData.newPlainText(ctx.resources.getString(android.R.string.ok), text)
            clipboard.primaryClip = clip
        }
    }

    private fun share(text: String) {
        context?.let { ctx ->
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_TEXT, text)
            sendIntent.type = "text/plain"
            ctx.startActivity(sendIntent)
        }
    }


    /**
     * On failure the progress dialog is dismissed, and no further dialog is shown.
     */
    override fun onOcrFailed() {
        hideProgressView()
    }

    /**
     * Does nothing while the fragment has no context.
     */
    override fun onOcrTextNotFound() {
        context?.let {
            hideProgressView()
            progressDialog = BaseDialogCompat.getIntance(context)
                    .title(R.string.ocr_text_from_image)
                    .content(R.string.ocr_text_not_found)
                    .positiveText(R.string.text_ok_change_tags_activity)
                    .show()
        }
    }

    override fun onOcrAttachmentNotUploaded() {

        hideProgressView()
        progressDialog = BaseDialogCompat.getIntance(context)
                .title(R.string.ocr_text_from_image)
                .content(R.string.ocr_attachment_not_uploaded_on_server_yet)
                .positiveText(R.string.text_ok_change_tags_activity)
                .show()
    }

    /**
     * The result is set only when at least one change was recorded; with none, the activity's
     * result is not touched here.
     */
    override fun onBackPressed(): Boolean {
        if (commandsResult.size > 0) {
            val intent = Intent()
            intent.putExtra(ImageViewerView.COMMANDS, commandsResult)
            activity?.setResult(RESULT_OK, intent)
        }

        return super.onBackPressed()
    }

    /**
     * As an inner class it reads allImages directly, so getCount follows every replace and delete.
     */
    private inner class GalleryPagerAdapter : PagerAdapter() {
        /**
         * Makes the error snackbar appear at most once, since the flag is never reset and the
         * adapter is created only in onCreate.
         */
        private var isCanceled = false

        override fun getCount(): Int {
            return allImages.size
        }

        /**
         * The two -1 values mean MATCH_PARENT for width and height; if setImage throws, the view
         * is still returned but was never added to the container.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): View {
            val galleryItemView = GalleryItemView(this@ImageViewerFragment.context)
            try {
                galleryItemView.setImage(allImages[position])
                container.addView(galleryItemView, -1, -1)
            } catch (e: Exception) {
                e.printStackTrace()
                if (!isCanceled) {
                    isCanceled = true
                    showOpenImageError()
                }
            }

            return galleryItemView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        /**
         * The page key returned by instantiateItem is the view itself, so identity comparison is
         * enough.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        // Forces the pager to rebuild its pages whenever the image list changes
        override fun getItemPosition(obj: Any): Int {
            return POSITION_NONE
        }
    }

    companion object {
        /**
         * Writes the arguments that extrasFromArgs reads, so the keys on both sides must match.
         * The list is copied into an ArrayList for the array-list extra, and the OCR map is added
         * only when it is non-null.
         */
        fun addExtrasForBaseIntent(intent: Intent,
                                   mode: ImageViewerView.MODE,
                                   noteGlobalId: String,
                                   imagePath: String,
                                   allImages: List<String>,
                                   originalOcrImageLocalPaths: HashMap<String, String>?) {
            intent.putExtra("note_global_id", noteGlobalId)
            intent.putExtra(ImageViewerView.CURRENT_MODE_NAME_ARG, mode.name)
            intent.putExtra(ImageViewerView.CURRENT_IMAGE_PATH_ARG, imagePath)
            intent.putExtra(ImageViewerView.CURRENT_ALL_IMAGES_LIST_ARG, ArrayList(allImages))
            originalOcrImageLocalPaths?.let {
                intent.putExtra(ImageViewerView.CURRENT_OCR_ORIGINAL_IMAGE_LOCAL_PATHS_ARG, it)
            }
        }
    }
}
