/*
 * Displays editable contact fields for a set of image Uris passed in as arguments, and returns a
 * generated card to the calling activity. Arguments are read in onCreate, the list and add-field
 * button are wired in initUI, and the toolbar is built in loadToolbarsData. User actions go to the
 * presenter, which reports back through the ContactInfoView methods. The pager controller is
 * created before super.onActivityCreated, attached after it, detached with the view and destroyed
 * with the fragment, so these calls must keep that order. Tablets get a two-image controller and
 * skip the keyboard-driven layout changes.
 */
package co.lorretia.camera.ui.fragment

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.lorretia.camera.ui.adapter.ContactInfoAdapter
import co.lorretia.camera.ui.bean.ContactInfoItem
import co.lorretia.camera.ui.bean.ContactInfoType
import co.lorretia.camera.ui.utils.HidingKeyboardRecyclerViewScrollListener
import co.lorretia.camera.ui.utils.generator.CardResult
import co.lorretia.camera.ui.view.SaveLabelToolbarView
import co.lorretia.camera.ui.view.pager.CardPagerController
import co.lorretia.camera.ui.view.pager.CardPagerControllerInteraction
import co.lorretia.camera.ui.view.pager.impl.TwoImageViewsCardPagerControllerImpl
import co.lorretia.camera.ui.view.pager.impl.ViewPagerCardPagerControllerImpl
import co.lorretia.core.base.ui.fragment.BasePanelKtFragment
import co.lorretia.core.ext.setStatusBarColor
import co.lorretia.core.ext.snackbar
import co.lorretia.core.interaction.KeyboardStateObserver
import co.lorretia.core.ui.base.activity.BaseActivity
import co.lorretia.core.ui.dialog.BaseDialogCompat
import co.lorretia.core.ui.view.ToolbarLayoutView
import co.lorretia.core.utils.DeviceUtils
import co.lorretia.core.utils.ShadowStateRecyclerScrollListener
import com.afollestad.materialdialogs.MaterialDialog
import com.selvotro.capture.helpers.Util
import com.selvotro.cropper.R
import java.io.Serializable

class ContactInfoFragment : BasePanelKtFragment<ContactInfoView, ContactInfoPresenter>(), ContactInfoView,
        CardPagerControllerInteraction, KeyboardStateObserver {

    /**
     * Image Uris read from OUTPUT_ARG; the presenter can reach them through both inputExtras and
     * getImages.
     */
    private lateinit var extras: ArrayList<Uri>
    /**
     * Mode supplied by the caller; it is not interpreted here, only echoed back under "mode" in
     * the result intent.
     */
    private var mode: Int = 0
    /**
     * Falls back to true when the argument is absent, and is handed to the adapter's constructor.
     */
    private var useCustomFields = true

    private lateinit var adapter: ContactInfoAdapter
    /**
     * Kept so that a second showProgressDialog or a hideProgressDialog can dismiss the dialog
     * already open.
     */
    private var dialog: MaterialDialog? = null
    private lateinit var pagerController: CardPagerController

    override fun getLayoutRes(): Int {
        return R.layout.fragment_contact_info
    }

    override fun createPresenter(): ContactInfoPresenter {
        return ContactInfoPresenterImpl()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no images there is nothing to show, so the activity finishes. The adapter is still
        // created first, since the view lifecycle runs before the activity is gone.
        val hasExtras = getExtrasFromArgs()
        adapter = ContactInfoAdapter(useCustomFields)
        if (!hasExtras) {
            activity?.finish()
            return
        }
    }

    override val inputExtras: ArrayList<Uri>
        get() = extras

    /**
     * Returns true when at least one image Uri was passed; mode defaults to 0 when its key is
     * missing.
     */
    private fun getExtrasFromArgs(): Boolean {
        arguments?.let {
            mode = it.getInt(MODE_ARG)

            useCustomFields = it.getBoolean(CUSTOM_FIELDS_ARG, true)
            extras = it.getParcelableArrayList<Uri>(OUTPUT_ARG)
        }
        return !extras.isEmpty()
    }

    override fun initUI(rootView: View) {
        super.initUI(rootView)

        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.run {
            layoutManager = LinearLayoutManager(context)
            addOnScrollListener(HidingKeyboardRecyclerViewScrollListener(activity))
            // The second listener toggles the task_shadow view as the list scrolls, using the
            // host's keyboard state.
            addOnScrollListener(
                    object : ShadowStateRecyclerScrollListener(requireView().findViewById(R.id.recyclerView)) {
                        override fun onTodoTaskShadowVisibilityChanged(visibility: Int) {
                            requireView()!!.findViewById<View>(R.id.task_shadow)?.visibility = visibility
                        }

                        override fun isKeyboardVisible(): Boolean {
                            // Only a BaseActivity host reports keyboard state; any other host is
                            // treated as having the keyboard hidden.
                            return (activity is BaseActivity) && (activity as BaseActivity).isKeyboardVisible
                        }

                    })

            with(this@ContactInfoFragment.adapter) {
                // Every adapter change rechecks whether the add-to-contact menu item should show.
                setChangeListener { changeAddToContactMenuItemVisibility() }
            }
            // Inside run, a bare adapter refers to the RecyclerView's property, so the fragment's
            // own adapter needs the qualified this.
            adapter = this@ContactInfoFragment.adapter
        }

        requireView().findViewById<Button>(R.id.btnAddField)?.run {
            setOnClickListener {
                presenter.addNewField()
            }
        }

    }

    /**
     * Phone layout only: while the keyboard is up, the shadow is hidden, the container's bottom
     * margin is dropped from 56 dp to 0, and the task container and its stub are removed from
     * layout.
     */
    override fun onKeyboardStateChanged(visibility: Boolean) {
        if (isTablet) {
            return
        }

        if (visibility) {
            requireView().findViewById<View>(R.id.task_shadow)?.visibility = View.INVISIBLE
        }

        requireView().findViewById<LinearLayout>(R.id.recyclerViewContainerInner)?.run {
            // The margin change is posted with a 10 ms delay rather than applied at once;
            // reassigning layoutParams is what makes the view lay out again.
            postDelayed({
                val params = layoutParams as LinearLayout.LayoutParams
                if (visibility) params.bottomMargin = 0
                else params.bottomMargin = DeviceUtils.getRealPixelsFromDp(56)

                layoutParams = params
            }, 10)
        }

        requireView().findViewById<View>(R.id.et_task_container_stub)?.visibility = if (visibility) View.GONE else View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.et_task_container)?.visibility = if (visibility) View.GONE else View.VISIBLE
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The lateinit controller is assigned before the base call and attached only after it;
        // detach and destroy below rely on this having run.
        pagerController = createPagerController()
        super.onActivityCreated(savedInstanceState)
        pagerController.attach(this)
    }

    override fun onDestroyView() {
        pagerController.detach()
        super.onDestroyView()
    }

    override fun onDestroy() {
        pagerController.destroy()
        super.onDestroy()
    }

    private fun createPagerController(): CardPagerController {
        // Tablets show two image views side by side, and other devices use a view pager.
        return if (isTablet) TwoImageViewsCardPagerControllerImpl()
        else ViewPagerCardPagerControllerImpl()
    }

    override fun loadToolbarsData() {
        super.loadToolbarsData()

        setStatusBarColor(R.color.grey_dark_primary_color_dark)

        // The toolbar is cleared and rebuilt from scratch, so repeated calls do not stack views.
        toolbar1?.run {
            setBackgroundResource(R.color.grey_primary_color_light)
            removeAllViews()

            setNavigation(R.drawable.ic_back_arrow, ToolbarLayoutView.OnIcoClickListener { activity?.onBackPressed() })
            setTitle(R.string.title_contact_info)
            setMenu(R.menu.menu_contact_info)

            with(menu.findItem(R.id.menu_action_save)?.actionView as? SaveLabelToolbarView) {
                // Because of the safe casts, Save gets no callback if the action view is missing
                // or is not a SaveLabelToolbarView.
                this?.setCallback { presenter.produceCard() }
            }

            with(menu.findItem(R.id.menu_action_add_to_contact)) {
                // Hidden until changeAddToContactMenuItemVisibility finds both a name field and a
                // phone field.
                isVisible = false
            }

            setOnMenuItemClick(ToolbarLayoutView.OnMenuItemClick { item ->
                if (item.itemId == R.id.menu_action_add_to_contact) {
                    presenter.formDataForCreateNewContact()
                }
            })
        }
    }

    /**
     * Shows the item only when the list holds at least one NAME item and one PHONE item. For
     * example, NAME, EMAIL, PHONE shows it and NAME, EMAIL hides it. Duplicates change nothing,
     * because the flags only ever go from false to true.
     */
    private fun changeAddToContactMenuItemVisibility() {
        var nameFound = false
        var phoneFound = false
        for (item in adapter.items) {
            if (item.fieldType == ContactInfoType.NAME && !nameFound) {
                nameFound = true
            } else if (item.fieldType == ContactInfoType.PHONE && !phoneFound) {
                phoneFound = true
            }
        }
        toolbar1?.menu?.findItem(R.id.menu_action_add_to_contact)?.isVisible = nameFound && phoneFound
    }

    override fun loadContentData() {
        super.loadContentData()
        presenter.loadListData()
    }

    /**
     * Scrolls to the end only when a non-empty list is replaced, so the first load stays at the
     * top. For example, going from 4 items to 5 scrolls to position 4.
     */
    override fun onListDataLoaded(items: ArrayList<ContactInfoItem>) {
        val dataWasSet = adapter.items.isNotEmpty()
        adapter.items = items
        if (dataWasSet)
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
                    .scrollToPosition(items.size - 1)
    }

    /**
     * Any dialog still showing is dismissed first, so the field tracks a single dialog. Without a
     * context, no dialog opens and the old reference stays.
     */
    override fun showProgressDialog() {
        if (dialog != null && dialog!!.isShowing)
            dialog!!.dismiss()
        context?.let {
            dialog = BaseDialogCompat.getIntance(it)
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .title(getString(R.string.text_please_wait))
                    .progress(true, 0)
                    .show()
        }
    }

    /**
     * The tooltip check runs whenever a dialog was ever created, even if that dialog has already
     * been dismissed.
     */
    override fun hideProgressDialog() {
        with (dialog) {
            if (this != null) {
                if (isShowing)
                    dismiss()

                if (!presenter.isTooltipShowed) {
                    Util.showToolTip(requireView().findViewById(R.id.dummy), R.string.table_tip, Gravity.BOTTOM)
                }

            }
        }
    }

    override fun onCardSourceGenerationReady(result: CardResult) {
        val intent = Intent()
        // The caller reads the card under "extra_card" and the mode it was opened in under "mode".
        // The cast throws ClassCastException if the result is not Serializable.
        intent.putExtra("extra_card", result as Serializable)
        intent.putExtra("mode", mode)

        // RESULT_OK together with the card and mode ends the screen; the caller receives them in
        // its activity result.
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    override fun getRootView(): View? {
        return view
    }

    override fun getImages(): ArrayList<Uri> {
        return extras
    }

    override fun showErrorMessage(errorTextId: Int) {
        snackbar(errorTextId).show()
    }

    /**
     * Opens the system insert-contact screen prefilled with the name, adding phone and email only
     * when they are not null.
     */
    override fun onDataForCreateContactFormed(name: String, phone: String?, email: String?) {
        try {
            val contact = Intent(ContactsContract.Intents.Insert.ACTION)

            contact.type = ContactsContract.RawContacts.CONTENT_TYPE
            contact.putExtra(ContactsContract.Intents.Insert.NAME, name)
            phone?.let {
                contact.putExtra(ContactsContract.Intents.Insert.PHONE, it)
            }

            email?.let {
                contact.putExtra(ContactsContract.Intents.Insert.EMAIL, it)
            }

            startActivity(contact)
        } catch (ignore: ActivityNotFoundException) {
            // No Contacts/Phone app
        }

    }

    companion object {
        /**
         * These keys must match between addExtrasToBaseIntent, which writes them, and
         * getExtrasFromArgs, which reads them.
         */
        private const val MODE_ARG = "mode_arg"
        private const val OUTPUT_ARG = "output_arg"
        private const val CUSTOM_FIELDS_ARG = "custom_fields_arg"

        @JvmStatic
        fun addExtrasToBaseIntent(intent: Intent, extraMode: Int, files: ArrayList<Uri>, useCustomFields: Boolean) {
            intent.putExtra(MODE_ARG, extraMode)
            intent.putExtra(OUTPUT_ARG, files)
            intent.putExtra(CUSTOM_FIELDS_ARG, useCustomFields)
        }
    }
}
