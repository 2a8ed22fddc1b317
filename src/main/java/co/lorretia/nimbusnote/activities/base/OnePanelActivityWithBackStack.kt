/*
 * Hosts fragments in one container and keeps a back stack whose entries are named by each
 * fragment's simple class name. addFragmentToContainer chooses between a first replace, a pop back
 * to an existing entry, or an animated add, and setFragmentInPanel routes through it.
 * onBackPressed first lets the topmost OnBackPressedInteraction fragment consume the event, then
 * pops to the nearest lower OnBackStackInteraction fragment or finishes the activity. The static
 * getStartIntent overloads build intents carrying the fragment class name and toolbar flags.
 */
package co.lorretia.nimbusnote.activities.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import co.lorretia.core.interaction.OnBackPressedInteraction
import co.lorretia.core.interaction.OnBackStackInteraction
import com.selvotro.cropper.R

open class OnePanelActivityWithBackStack : OnePanelActivity() {

    /**
     * Back stack entries are matched by the fragment's simple class name, so a match at index 0
     * means that class is the stack root and the call returns without changes; any bundle is set
     * as fragmentToAdd's arguments before that check in every case.
     */
    fun addFragmentToContainer(fragmentToAdd: Fragment, bundle: Bundle? = null) {
        if (bundle != null) fragmentToAdd.arguments = bundle
        val fm = supportFragmentManager
        val addedFragment = currentAddedFragments.lastOrNull()
        var containsInBackStack = false
        var isFirstFragment = false

        fm.let{
            for (entry in 0 until  fm.backStackEntryCount) {
                if (fragmentToAdd::class.java.simpleName == fm.getBackStackEntryAt(entry).name) {
                    isFirstFragment = entry == 0
                    containsInBackStack = true
                    break
                }
            }
        }

        // the fragment is already the root of the back stack
        if (isFirstFragment && containsInBackStack) {
            return
        }

        // With nothing added yet, replace installs the first screen without animation, and it
        // still goes on the back stack so later pops can target it by name.
        if (addedFragment == null) {
            fm.beginTransaction()
                    .replace(R.id.fl_first_panel_container, fragmentToAdd, fragmentToAdd::class.java.simpleName)
                    .addToBackStack(fragmentToAdd::class.java.simpleName)
                    .commitAllowingStateLoss()

        } else if (containsInBackStack) {
            // Flags 0 keeps the named entry and pops only the entries above it, synchronously; the
            // existing instance is shown again and fragmentToAdd is not attached.
            fm.popBackStackImmediate(fragmentToAdd::class.java.simpleName, 0)

        } else {
            // Otherwise the new fragment is stacked over the current one with enter, exit and pop
            // animations.
            fm.beginTransaction()
                    .setCustomAnimations(com.bvblogic.nimbusnote.R.anim.animation_enter,
                            com.bvblogic.nimbusnote.R.anim.animation_exit,
                            com.bvblogic.nimbusnote.R.anim.animation_pop_enter,
                            com.bvblogic.nimbusnote.R.anim.animation_pop_exit)
                    .add(R.id.fl_first_panel_container, fragmentToAdd, fragmentToAdd::class.java.simpleName)
                    .addToBackStack(fragmentToAdd::class.java.simpleName)
                    .commitAllowingStateLoss()
        }
    }

    override fun setFragmentInPanel(fragment: Fragment, ignoreCurrFragment: Boolean){
        addFragmentToContainer(fragment, null)
    }

    /**
     * Rebuilt on every read from the fragment manager's list, keeping only added fragments in
     * manager order, so each caller gets a fresh list rather than a live view.
     */
    protected val currentAddedFragments: MutableList<Fragment>
        get() = mutableListOf<Fragment>().apply {
            supportFragmentManager.fragments?.filter { it.isAdded }?.forEach { add(it) }
        }

    override fun onBackPressed() {
        val fm = supportFragmentManager
        val fragmentsList = currentAddedFragments
        val fragmentToBack = fragmentsList.findLast { it is OnBackPressedInteraction }
        // An exception thrown by the fragment's handler is swallowed, and back handling falls
        // through to the default logic below.
        try {
            if (fragmentToBack != null && (fragmentToBack as OnBackPressedInteraction).onBackPressed()) {
                return
            }
        } catch (ignored: Exception) {
        }

        if (currentAddedFragments.size <= 1) {
            finish()
        } else {
            // return to the last back-stack-aware fragment below the current one
            val fragmentToSetSubList = fragmentsList.subList(0, fragmentToBack?.let { fragmentsList.indexOf(it) } ?: fragmentsList.lastIndex)
            // subList's end is exclusive: for added [A, B, C] with C as fragmentToBack, the range
            // is [A, B]; without such a fragment, the top one is excluded the same way.
            val fragmentsToSet = fragmentToSetSubList.filter{ it is OnBackStackInteraction }
            if (fragmentsToSet.isEmpty()) {
                finish()
            } else {
                val fragment = fragmentsToSet.last()
                if (fragment is OnBackStackInteraction) {
                    // The target is notified before the pop, which is queued asynchronously and
                    // keeps the named entry.
                    fragment.onResumeFromBackStack()
                }
                fm.popBackStack(fragment.javaClass.simpleName, 0)
            }
        }
    }

    companion object {

        @JvmStatic
        fun getStartIntent(context: Context, fragmentClass: Class<*>): Intent {
            val intent = Intent(context, OnePanelActivityWithBackStack::class.java)
            intent.putExtra(FRAGMENT_CLASS_NAME_ARG, fragmentClass.name)
            return intent
        }

        @JvmStatic
        fun getStartIntent(context: Context, fragmentClass: Class<*>, needToolbar: Boolean): Intent {
            val intent = Intent(context, OnePanelActivityWithBackStack::class.java)
            intent.putExtra(FRAGMENT_CLASS_NAME_ARG, fragmentClass.name)
            intent.putExtra(NEED_TOOLBAR_ARG, needToolbar)
            return intent
        }

        /**
         * Unlike the other overloads, this one also sets the intent action to INTENT_ACTION.
         */
        @JvmStatic
        fun getStartIntent(context: Context, fragmentClass: Class<*>, needToolbar: Boolean, toolbarOverlayMode: Boolean) = Intent(context, OnePanelActivityWithBackStack::class.java).apply {
            putExtra(FRAGMENT_CLASS_NAME_ARG, fragmentClass.name)
            putExtra(NEED_TOOLBAR_ARG, needToolbar)
            putExtra(TOOLBAR_OVERLAY_MODE_ARG, toolbarOverlayMode)
            action = INTENT_ACTION
        }

    }

}
