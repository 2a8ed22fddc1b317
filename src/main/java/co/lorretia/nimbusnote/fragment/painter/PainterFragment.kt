/*
 * Hosts a drawing canvas whose changes the user can save as an image and hand back to the calling
 * activity. The view is wired to the canvas in two places: initUI anchors the layout's painter
 * toolbar to it, and loadToolbarsData adds undo and redo menu items plus an extra painter toolbar
 * on tablets. A back press while the canvas reports unsaved changes is held back and opens a save
 * dialog that routes to the presenter's save or cancelSave. The bitmap and cache-directory getters
 * serve the presenter through the view interface. onSaveSuccessful and onSaveCancelled clear the
 * unsaved flag, set the activity result and close the screen.
 */
package co.lorretia.nimbusnote.fragment.painter

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import co.lorretia.core.base.ui.fragment.BasePanelKtFragment
import co.lorretia.core.ui.dialog.BaseDialogCompat
import co.lorretia.core.ui.view.ToolbarLayoutView
import co.lorretia.core.utils.DeviceUtils
import co.lorretia.core.utils.FileProviderCompat
import co.lorretia.nimbusnote.views.painter.DrawView
import co.lorretia.nimbusnote.views.painter.PainterToolbarView

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bvblogic.nimbusnote.R

import java.io.File

class PainterFragment : BasePanelKtFragment<PainterView, PainterPresenter>(), PainterView {

    val PATH_ARG = "PATH_ARG"

    override fun createPresenter(): PainterPresenter {
        return PainterPresenterImpl()
    }

    override fun getLayoutRes() = R.layout.v4_fragment_painter

    override fun initUI(rootView: View) {
        // Fixes the screen orientation for as long as this fragment's activity is shown.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED

        // The safe call skips anchoring when the layout has no toolbarPanelView, so layouts
        // without a built-in painter toolbar still work.
        requireView().findViewById<PainterToolbarView>(R.id.toolbarPanelView)?.let {
            val drawView = requireView().findViewById<DrawView>(R.id.drawView)

            it.setAnchor(drawView)
        }

        requireView().findViewById<DrawView>(R.id.drawView)?.fixNullBitmapCache()
    }

    override fun loadToolbarsData() {
        super.loadToolbarsData()

        DeviceUtils.setStatusBarResColor(context, co.lorretia.core.R.color.grey_dark_primary_color_dark)

        toolbar1?.setBackgroundColor(resources.getColor(com.selvotro.cropper.R.color.grey_primary_color_dark))

        toolbar1?.setNavigation(co.lorretia.core.R.drawable.ic_back_arrow, object : ToolbarLayoutView.OnIcoClickListener {
            override fun onClick() {
                activity?.onBackPressed()
            }
        })

        toolbar1?.setMenu(R.menu.painter, object : ToolbarLayoutView.OnMenuItemClick {
            override fun onMenuItemClick(item: MenuItem) {

                when (item.itemId) {
                    R.id.menu_action_bar_undo -> undo()
                    R.id.menu_action_bar_redo -> redo()
                }
            }

        })

        // On tablets a second PainterToolbarView fills toolbar1 and is anchored to the same
        // DrawView, so both toolbars drive one canvas.
        if (isTablet()) {
            context?.let { context ->
                val toolbarView = PainterToolbarView(context)
                toolbar1?.addView(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), toolbarView)

                val drawView = requireView().findViewById<DrawView>(R.id.drawView)

                toolbarView.setAnchor(drawView)
            }
        }
    }

    /**
     * Returns null instead of Unit when the layout has no drawView, so the call does nothing
     * there.
     */
    fun undo(): Unit? {
        return requireView().findViewById<DrawView>(R.id.drawView)?.undo()
    }

    fun redo(): Unit? {
        return requireView().findViewById<DrawView>(R.id.drawView)?.redo()
    }

    override fun onBackPressed(): Boolean {

        val drawView = requireView().findViewById<DrawView>(R.id.drawView)

        // Returning true consumes the back press and keeps the screen open until the dialog answer
        // arrives. A clean or missing canvas falls through to the base handling.
        if (drawView != null && drawView.needSave()) {
            showSaveDialog()

            return true
        }

        return super.onBackPressed()


    }

    private fun showSaveDialog() {

        BaseDialogCompat.getIntance(context)
                .title(getString(com.selvotro.cropper.R.string.text_insert_into_the_note_painter_activity))
                .positiveText(getString(com.selvotro.cropper.R.string.text_yes))
                .negativeText(getString(com.selvotro.cropper.R.string.text_cancel))
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, action: DialogAction) {

                        presenter.save()
                    }
                })
                .onNegative(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, action: DialogAction) {
                        presenter.cancelSave()
                    }

                }).show()
    }



    /**
     * The non-null assertion throws if the layout has no drawView, unlike the safe lookups
     * elsewhere.
     */
    override fun getDrawBitmapCache(): Bitmap = requireView().findViewById<DrawView>(R.id.drawView)!!.drawingCache

    override fun getExternalCacheDir(): File? = context?.externalCacheDir



    override fun onSaveSuccessful(path: String) {
        // The flag is cleared before the back press so that, if it reaches this fragment's
        // onBackPressed, needSave is false and the dialog is not shown again.
        requireView().findViewById<DrawView>(R.id.drawView)?.setNeedSave(false)

        val intent = Intent()
        // The saved file's path is converted to a URI through FileProviderCompat and returned to
        // the caller as the result intent's data.
        intent.data = FileProviderCompat.fromFile(context, File(path))

        activity?.let {
            it.setResult(Activity.RESULT_OK, intent)
            it.onBackPressed()
        }

    }

    override fun onSaveCancelled() {
        // Same order as the success path, but the result is RESULT_CANCELED with no intent data.
        requireView().findViewById<DrawView>(R.id.drawView)?.setNeedSave(false)
        activity?.let {
            it.setResult(Activity.RESULT_CANCELED)
            it.onBackPressed()
        }
    }
}
