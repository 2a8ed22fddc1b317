/*
 * Lets the user build a list of people to invite to the current workspace, each typed as a chip in
 * a NachoTextView. Recipients come from the phone's contacts and from members of other workspaces.
 * The presenter fills two lists through onMembersListLoaded and onContactListLoaded, which may
 * finish in either order, so each one merges the other's data if it is already there. Every change
 * to the chips recounts the valid chips against the workspace member limit, turns the Next button
 * on or off and may show the quota dialog. Next hands the new, not yet invited members to the
 * permissions screen, and its result decides whether the hosting activity finishes.
 */
package co.lorretia.nimbusnote.fragment.workspace.invite

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.ContactsContract
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.BaseAdapter
import android.widget.ListView

import co.lorretia.core.ext.safeLet
import co.lorretia.core.ext.snackbar
import co.lorretia.core.ui.base.activity.BaseActivity
import co.lorretia.core.ui.base.fragment.BasePanelFragment
import co.lorretia.core.ui.dialog.BaseDialogCompat
import co.lorretia.core.ui.view.ToolbarLayoutView
import co.lorretia.core.utils.HandlerUtils
import co.lorretia.core.utils.KeyboardHelper
import co.lorretia.core.utils.ThemeUtils
import co.lorretia.nimbusnote.adapter.AdapterEmailContacts
import co.lorretia.nimbusnote.fragment.workspace.invite.chips.NimbusChipSpanChipCreator
import co.lorretia.nimbusnote.fragment.workspace.invite.chips.NimbusChipsValidator
import co.lorretia.nimbusnote.fragment.workspace.invite.chips.NimbusErrorChipSpan
import co.lorretia.nimbusnote.fragment.workspace.invite.chips.NimbusSpanChipTokenizer
import co.lorretia.nimbusnote.fragment.workspace.permission.NewMembersPermissionFragment
import co.lorretia.note.app.App
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.fragment.OpenFragmentManager
import co.lorretia.note.dialog.FullLimitDialog
import co.lorretia.nimbusnote.extensions.getThemeColor

import com.bvblogic.nimbusnote.R
import com.hootsuite.nachos.NachoTextView
import com.hootsuite.nachos.chip.Chip
import com.norneno.nimbussdk.net.NimbusSDK
import com.norneno.nimbussdk.net.response.entities.interfaces.IEditableMember
import com.norneno.nimbussdk.net.response.entities.interfaces.IMember
import com.norneno.nimbussdk.utils.ContactsHandler

/**
 * Invite members to workspace.
 */
class InviteMembersFragment : BasePanelFragment<InviteMembersView, InviteMembersPresenter>(), InviteMembersView {

    override fun getLayoutRes(): Int = R.layout.fragment_invite_members
    override fun createPresenter(): InviteMembersPresenter = InviteMembersPresenterImpl()

    /**
     * provideMembers shows a message and refuses to continue when more valid chips than this are
     * entered.
     */
    private val MAX_INVITE_PER_REQUEST = 100

    /**
     * The two permission codes let onRequestPermissionsResult tell a plain contact load from a
     * load that must also open the contact picker.
     */
    private val READ_CONTACTS_CODE = 1000
    private val READ_CONTACTS_CODE_WITH_PICK = 1001
    private val PICK_CONTACT_CODE = 2000

    private var etInput: NachoTextView? = null
    private var ivContactsList: View? = null
    private var otherWorkspaceMembersContainer: View? = null
    private var btnNext: View? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var lvOtherWorkspaceMembers: ListView? = null

    private var memberLimitDialog: Dialog? = null
    /**
     * Other-workspace members from the presenter. It stays null until onMembersListLoaded runs,
     * which tells onContactListLoaded whether there is anything to merge yet.
     */
    private var membersToInviteList: List<IMember>? = null
    /**
     * Members already invited, keyed by emailOrUserID. It blocks duplicate chips, is counted
     * against the member limit, and filters the final list in provideMembers.
     */
    private var invitedMembersList: Map<String, IMember> = HashMap()

    override fun initUI(rootView: View?) {
        super.initUI(rootView)

        etInput = rootView?.findViewById(R.id.et_input)

        ivContactsList = rootView?.findViewById(R.id.iv_contacts_list)


        otherWorkspaceMembersContainer = rootView?.findViewById(R.id.ll_other_workspace_members_container)

        swipeRefreshLayout = rootView?.findViewById(R.id.swipe_to_refresh_layout)

        lvOtherWorkspaceMembers = rootView?.findViewById(R.id.lv_other_workspace_members)

        configSwipeRefreshLayout()

        iniChipInput()

        setListeners()
    }

    override fun onResume() {
        super.onResume()
        // The input is enabled in onMembersListLoaded, so the keyboard is only brought back once
        // loading has finished.
        if(etInput?.isEnabled == true) {
            HandlerUtils.postDelayed(Runnable { KeyboardHelper.show(context) }, 600)
        }
    }

    private fun configSwipeRefreshLayout() {
        val resBgColor =
                if (ThemeUtils.isDarkTheme())
                    R.color.bg_refresh_layout_dark
                else
                    R.color.bg_refresh_layout_light

        swipeRefreshLayout?.let {
            // resources.getColor(Int) is deprecated on newer API levels but still returns the
            // resolved color.
            it.setProgressBackgroundColorSchemeColor(resources.getColor(resBgColor))
            it.setColorSchemeResources(
                    R.color.swipe_sync_progress_1,
                    R.color.swipe_sync_progress_2,
                    R.color.swipe_sync_progress_3,
                    R.color.swipe_sync_progress_4)
        }
    }

    private fun showLoadSwipeRefreshLayout() {
        swipeRefreshLayout?.let {
            // The change is posted to the view's queue, so it runs after any pending layout work.
            // The isRefreshing guard makes a repeat call do nothing.
            it.post(Runnable {
                if (!it.isRefreshing) {
                    it.isRefreshing = true
                }
            })
        }
    }

    private fun hideLoadSwipeRefreshLayout() {
        swipeRefreshLayout?.let {
            it.post(Runnable {
                if (it.isRefreshing) {
                    it.isRefreshing = false
                }
            })
            // Half a second after hiding, pull-to-refresh is turned off, so the user cannot start
            // another refresh gesture on this screen.
            it.postDelayed({
                it.isEnabled = false
            }, 500)
        }
    }

    private fun setListeners() {
        ivContactsList?.setOnClickListener {
            etInput?.let { input ->
                if (input.isEnabled) {
                    if (hasReadContactsPermission()) {
                        getContactFromPhoneContactList()
                    } else {
                        // After a grant, onRequestPermissionsResult loads the contacts and then
                        // opens the picker.
                        requestPermissions(
                                arrayOf(Manifest.permission.READ_CONTACTS),
                                READ_CONTACTS_CODE_WITH_PICK
                        )
                    }
                }
            }
        }
    }

    override fun inflateToolbar() {
        super.inflateToolbar()
        iniToolbar()
    }

    override fun loadContentData() {

        // The spinner is hidden by onMembersListLoaded or onMembersListLoadError. The contact load
        // is not tied to it.
        showLoadSwipeRefreshLayout()
        presenter.loadMemberList()

        if (hasReadContactsPermission()) {
            presenter.loadContactList()
        } else {
            // Without the permission the contact list is not requested here.
            // onRequestPermissionsResult loads it if the user grants access.
            requestPermissions(
                    arrayOf(Manifest.permission.READ_CONTACTS),
                    READ_CONTACTS_CODE
            )
        }
    }

    private fun iniToolbar() {
        toolbar1?.removeAllViews()
        toolbar1?.setNavigation(
                R.drawable.ic_close_light_24px,
                object : ToolbarLayoutView.OnIcoClickListener {
                    override fun onClick() {
                        activity?.onBackPressed()
                    }
                })

        toolbar2?.removeAllViews()
        toolbar2?.setTitle(R.string.invite_members)
        toolbar2?.clearMenu()
        toolbar2?.setMenu(R.menu.menu_next, object : ToolbarLayoutView.OnMenuItemClick {
            override fun onMenuItemClick(item: MenuItem) {
                if (item.itemId == R.id.action_next) {
                    provideMembers()
                }
            }
        })

        // Next starts disabled and half transparent. Only invalidateChipsCount or onTextChanged
        // turn it on.
        btnNext = toolbar2.findViewById(R.id.action_next)
        btnNext?.isEnabled = false
        btnNext?.alpha = 0.5f
    }

    private fun iniChipInput() {
        etInput?.let {
            // The listener always returns true, so it consumes every editor action. Only Done
            // turns pending text into a chip.
            it.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    invalidateChips()
                }
                true
            }

            //Chip change listener
            val chipChangeListener = object : NimbusChipSpanChipCreator.ChipChangeListener {
                override fun onAddChip(chip: Chip?) {
                    if (chip != null) {
                        // The chip being added is counted together with the chips already present.
                        // Chips of the error span type are left out of the count.
                        invalidateChipsCount(filterValidChips(etInput?.allChips.orEmpty() + chip).size)
                    }
                }

                // Returning false stops the chip from being created. This happens when the text
                // matches an invited member or the workspace owner.
                override fun onBeforeChipAdding(emailOrUniqueID: String?): Boolean {

                    val alreadyInfo = invitedMembersList.containsKey(emailOrUniqueID)
                    if (alreadyInfo) {
                        snackbar(getString(R.string.error_members_has_already_invited)).show()
                    }

                    val ws = DaoProvider.getWorkSpaceDao().current
                    // The text is lowercased before it is compared with the owner email. The owner
                    // name is compared exactly as typed. If both the duplicate and owner checks
                    // match, both snackbars are shown.
                    val ownerEmail = ws.ownerEmail == emailOrUniqueID?.toLowerCase()
                    val ownerName = ws.ownerName == emailOrUniqueID
                    if (ownerEmail || ownerName) {
                        snackbar(getString(R.string.error_owner_invite)).show()
                    }

                    return !alreadyInfo && !(ownerEmail || ownerName)
                }

            }

            it.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Every edit restarts the debounced limit check, which also counts text that
                    // is not yet a chip.
                    tryShowLimitDialog()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // While at least one valid chip exists, the chip count decides the button.
                    // Otherwise the button is enabled only when the raw text is an email address,
                    // so a single typed address can be sent without making a chip first.
                    if (filterValidChips().isNotEmpty()) return
                    val canInvite = NimbusChipSpanChipCreator.isEmailAddress(s)
                    btnNext?.isEnabled = canInvite
                    btnNext?.alpha = if (canInvite) 1f else 0.5f
                }

            })
            //Set the NachoTokenizer
            val nimbusTokenizer = NimbusSpanChipTokenizer(context, chipChangeListener)
            it.initView(nimbusTokenizer)
            it.invalidateChips()
            // A newline or a space ends a chip. invalidateChips uses this by appending a space.
            it.addChipTerminator('\n', 0)
            it.addChipTerminator(' ', 0)
            //Add the validator
            val validator = NimbusChipsValidator()
            it.setNachoValidator(validator)
            it.setOnChipClickListener(object : NachoTextView.OnClickListener {
                override fun onChipClick(chip: Chip?, event: MotionEvent?) {
                }

                override fun onChipIcoClick(chip: Chip?, event: MotionEvent?) {
                    // Tapping a chip's icon deletes that chip and then recounts the valid chips.
                    it.chipTokenizer?.deleteChip(chip, it.editableText)
                    invalidateChipsCount(filterValidChips().size)
                }

                override fun onPopupMenuItemClick(data: Any?, adapterPos: Int): Boolean {
                    // Every popup item is expected to be an IEditableMember. For a checked member,
                    // every chip with the same emailOrUserID is removed and false is returned. For
                    // an unchecked member it returns true.
                    val member = data as IEditableMember
                    if (member.isChecked) {
                        for (chip in it.allChips!!) {
                            val mComp = chip.data as IMember
                            if (mComp.emailOrUserID == member.emailOrUserID) {
                                it.chipTokenizer?.deleteChip(chip, it.editableText)
                            }
                        }
                        return false
                    } else {
                        return true
                    }
                }

            })
            // Removing a chip by any route recounts, which keeps the button, text color and
            // adapters in step.
            it.setOnChipChangeListener(object : NachoTextView.OnChipsChangeListener {
                override fun onChipRemove(chip: Chip?) {
                    invalidateChipsCount(filterValidChips().size)
                }

            })
        }
    }

    override fun onContactListLoaded(members: List<IMember>) {
        etInput?.let {
            // The adapter marks as checked every member that currently has a chip. It reads chip
            // data as IMember, so every chip must carry an IMember.
            it.setAdapter(AdapterEmailContacts(context, object : AdapterEmailContacts.AdapterEmailContactsListener {
                override fun getCheckedItems(): List<IMember>? {
                    if (etInput == null || etInput?.allChips == null) {
                        return null
                    }
                    val ret = ArrayList<IMember>()
                    for (chip in etInput!!.allChips!!) {
                        val mComp = chip.data as IMember
                        ret.add(mComp)
                    }
                    return ret
                }

            }, true, members, true))
            // If the member list loaded first, its other-workspace members are merged into the
            // suggestions here and invited members are dropped. Otherwise onMembersListLoaded does
            // this later.
            membersToInviteList?.let { toInvite ->
                (it.adapter as? AdapterEmailContacts)?.addMembers(toInvite)
                (it.adapter as? AdapterEmailContacts)?.removeMembers(invitedMembersList.values.toList())
            }
        }
    }

    override fun onMembersListLoaded(invitedMembers: List<IMember>, membersToInvite: List<IMember>) {

        etInput?.isEnabled = true
        // The 600 ms delay lets the input become enabled before the keyboard is requested.
        HandlerUtils.postDelayed(Runnable { KeyboardHelper.show(context) }, 600)

        hideLoadSwipeRefreshLayout()

        membersToInviteList = membersToInvite
        // If two invited members share an emailOrUserID, the last one wins.
        invitedMembersList = invitedMembers.associateBy { it.emailOrUserID }

        // the contacts adapter is missing when the contact list was not loaded
        (etInput?.adapter as? AdapterEmailContacts)?.addMembers(membersToInvite)
        (etInput?.adapter as? AdapterEmailContacts)?.removeMembers(invitedMembers)


        // The other-workspace section is only shown when there is someone to add. It is never
        // hidden again here.
        if (membersToInvite.isNotEmpty()) {
            otherWorkspaceMembersContainer?.visibility = View.VISIBLE
        }

        lvOtherWorkspaceMembers?.adapter = AdapterEmailContacts(activity, object : AdapterEmailContacts.AdapterEmailContactsClickListener {
            override fun getCheckedItems(): List<IMember>? {
                if (etInput == null || etInput?.allChips == null) {
                    return null
                }
                val ret = ArrayList<IMember>()
                for (chip in etInput!!.allChips!!) {
                    val mComp = chip.data as IMember
                    ret.add(mComp)
                }
                return ret
            }

            // A tap toggles the member. A checked member has every chip with the same
            // emailOrUserID removed. Otherwise a chip is added with the userName as its text, and
            // the chip change listener recounts it.
            override fun onItemClick(member: IMember) {
                etInput?.let {
                    // check contactList member is in chipTokenList
                    val isCheckedItemChip = (member as IEditableMember).isChecked

                    // if contactList member is in chipTokenList and already checked like chip we need to unselect that chip
                    // if contactList member isn't in chipTokenList we need to add contactList member to chipTokenList
                    if (isCheckedItemChip) {
                        for (chip in it.allChips!!) {
                            val mComp = chip.data as IMember
                            if (mComp.emailOrUserID == member.emailOrUserID) {
                                it.chipTokenizer?.deleteChip(chip, it.editableText)
                                invalidateChipsCount(filterValidChips().size)
                            }
                        }

                    } else {
                        etInput?.addChip(member.userName, member)
                    }

                    (lvOtherWorkspaceMembers?.adapter as BaseAdapter).notifyDataSetChanged()
                }
            }
        }, true, membersToInvite, false)

        // The count is refreshed because loading changes invitedMembersList, and with it the room
        // left under the limit.
        invalidateChipsCount(filterValidChips().size)
    }

    override fun onMembersListLoadError() {
        hideLoadSwipeRefreshLayout()
    }

    /**
     * A null member means the picked contact had no email address. The contact is matched against
     * existing chips by emailOrUserID, and a chip is added only when there is no match. Each
     * outcome shows a snackbar after 500 ms.
     */
    private fun onPickContactFromPhoneContactList(member: IMember?) {
        var isContain = false
        etInput?.let {
            if (member == null) {
                HandlerUtils.postDelayed(Runnable {
                    snackbar(R.string.contact_not_have_email).show()
                }, 500)
            } else {
                for (chip in it.allChips!!) {
                    val mComp = chip.data as IMember
                    if (mComp.emailOrUserID == member.emailOrUserID) {
                        isContain = true
                        break
                    }
                }
            }
            if (isContain) {
                HandlerUtils.postDelayed(Runnable {
                    snackbar(R.string.contact_now_present).show()
                }, 500)
            } else {
                if (member != null) {
                    it.addChip(member.userName, member)
                    HandlerUtils.postDelayed(Runnable {
                        snackbar(R.string.contact_successfully_added).show()
                    }, 500)
                }
            }
        }
    }

    /**
     * If starting the picker throws, for example when no activity handles the pick intent, the
     * exception is caught and nothing is shown.
     */
    private fun getContactFromPhoneContactList() {
        val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
        try {
            startActivityForResult(intent, PICK_CONTACT_CODE)
        } catch (e: Exception) {
        }

    }

    /**
     * With no argument, this filters the input's current chips. An empty list is used when there
     * is no input.
     */
    internal fun filterValidChips(chips: List<Chip> = etInput?.allChips ?: listOf()) =
            chips.filter { it !is NimbusErrorChipSpan }

    /**
     * The check counts pending typed text as one more recipient. For example, with a limit of 10,
     * 7 invited and 3 chips, typing a fourth address gives 1 + 3 + 7 = 11 > 10. The keyboard is
     * hidden and, 600 ms later, the quota dialog is shown unless one is already open.
     */
    private val showMemberLimitDialogAction: Runnable = Runnable {
        safeLet(etInput, invitedMembersList, DaoProvider.getWorkSpaceDao().default, filterValidChips().size)
        { safeinput, safeAllMembersList, safeWorkSpace, chipsCount ->
            val limit = safeWorkSpace.limitMembersPerWorkspace
            val isLimit = ((if (safeinput.containsNonValidatedText()) 1 else 0) + chipsCount + safeAllMembersList.size) > limit
            if (isLimit) {
                val isPremium = NimbusSDK.getAccountManager().isPremiumActive
                KeyboardHelper.hide(activity)

                HandlerUtils.postDelayed(Runnable {
                    //will show dialog
                    if (memberLimitDialog?.isShowing == true) return@Runnable
                    memberLimitDialog = FullLimitDialog.membersQuotaLimit(activity as BaseActivity?, safeWorkSpace.isUserWorkSpace, limit)
                }, 600)

            }
        }
    }

    /**
     * Removing before posting means that a burst of edits runs the check once, 600 ms after the
     * last edit.
     */
    private fun tryShowLimitDialog() {
        HandlerUtils.removeAction(showMemberLimitDialogAction)
        HandlerUtils.postDelayed(showMemberLimitDialogAction, 600)
    }

    /**
     * Returns whether Next may proceed. At least one chip is needed, and chips plus invited
     * members must fit the workspace limit. With a limit of 10 and 7 invited: 3 chips gives 10 ≤
     * 10, so it is allowed but the text turns to the error color because the limit is reached. 4
     * chips gives 11, so Next is disabled and the quota dialog appears. Both adapters are
     * refreshed afterwards so their checked states match the chips.
     */
    private fun invalidateChipsCount(chipsCount: Int): Boolean {
        var canInvite = false

        safeLet(invitedMembersList, DaoProvider.getWorkSpaceDao().default) { safeAllMembersList, safeWorkSpace ->
            val limit = safeWorkSpace.limitMembersPerWorkspace
            val currentInSent = safeAllMembersList.size

            canInvite = chipsCount > 0 && (chipsCount + currentInSent) <= limit
            val lastWhoCanBeInvite = (chipsCount + currentInSent) >= limit

            btnNext?.isEnabled = canInvite
            btnNext?.alpha = if (canInvite) 1f else 0.5f


            val isPremium = NimbusSDK.getAccountManager().isPremiumActive

            if ((chipsCount + currentInSent) > limit) {

                KeyboardHelper.hide(activity)
                HandlerUtils.postDelayed(Runnable {
                    //will show dialog
                    if (memberLimitDialog?.isShowing == true) return@Runnable
                    memberLimitDialog = FullLimitDialog.membersQuotaLimit(activity as BaseActivity?, safeWorkSpace.isUserWorkSpace, limit)
                }, 600)
            }

            // The error color warns as soon as the total reaches the limit, not only when it goes
            // over.
            val colorOfEditText = if (!lastWhoCanBeInvite)
                activity?.getThemeColor(R.attr.editTextColorNormalStart)
            else
                context?.let { ContextCompat.getColor(it, R.color.chip_text_error_color) }

            colorOfEditText?.let { color -> etInput?.setTextColor(color) }

        }

        (etInput?.adapter as? BaseAdapter)?.notifyDataSetChanged()
        (lvOtherWorkspaceMembers?.adapter as? BaseAdapter)?.notifyDataSetChanged()

        return canInvite
    }

    private fun invalidateChips() {
        etInput?.let {
            // A space is one of the chip terminators, so appending one and setting the text again
            // lets any pending text become a chip before the chips are counted.
            val text = it.text
            text.append(' ')
            it.setText(text)
        }
    }

    private fun provideMembers() {

        // Pending text is turned into a chip first, so a typed address that is not yet a chip is
        // included.
        invalidateChips()
        // check max recipient per request
        val validChipsCount = filterValidChips().size

        if (validChipsCount > MAX_INVITE_PER_REQUEST) {
            BaseDialogCompat.getIntance(activity)
                    .content(
                            getString(
                                    R.string.send_invites_limit_message,
                                    "$MAX_INVITE_PER_REQUEST"
                            )
                    )
                    .positiveText(co.lorretia.core.R.string.ok)
                    .show()
            return
        }

        // This recheck can show the quota dialog and also updates the button.
        if (!invalidateChipsCount(validChipsCount)) {
            return
        }

        // Grouping by emailOrUserID collapses duplicate chips into one member. Members who are
        // already invited are then dropped, so only new addresses reach the permissions screen.
        val validEmails = filterValidChips()
                .filterNot {
                    it is NimbusErrorChipSpan
                }
                .map {
                    it.data as IMember
                }
                .associateBy {
                    it.emailOrUserID
                }
                .filterKeys {
                    !invitedMembersList.containsKey(it)
                }
        onMembersProvided(ArrayList<IMember>(validEmails.values))
    }

    private fun onMembersProvided(members: ArrayList<IMember>) {
        OpenFragmentManager.openNewMembersPermissionFragment(this, members)
    }

    private fun hasReadContactsPermission(): Boolean {
        // Below API 23 the permission is granted at install time, so no runtime check is needed.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || App.getGlobalAppContext().checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, d: Intent?) {
        super.onActivityResult(requestCode, resultCode, d)
        if (requestCode == PICK_CONTACT_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val uri = d?.data
                // uriToMember comes from the SDK's ContactsHandler. The pick handler expects null
                // when the contact has no email.
                onPickContactFromPhoneContactList(ContactsHandler.uriToMember(activity, uri))
            }
        } else if (requestCode == OpenFragmentManager.NEW_MEMBERS_INVITE_CODE) {
            // On full success the activity reports OK and closes. On RESULT_PARTICLE_OK it reports
            // OK but stays open, so the user can keep inviting.
            if (resultCode == NewMembersPermissionFragment.RESULT_OK) {
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            } else if (resultCode == NewMembersPermissionFragment.RESULT_PARTICLE_OK) {
                activity?.setResult(Activity.RESULT_OK)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // the results are empty when the request was cancelled
        if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) return
        if (requestCode == READ_CONTACTS_CODE) {
            presenter.loadContactList()
        } else if (requestCode == READ_CONTACTS_CODE_WITH_PICK) {
            presenter.loadContactList()
            // The picker opens right after the load starts. It does not wait for the contact list
            // to arrive.
            getContactFromPhoneContactList()
        }
    }

}
