/*
 * Shows a frameless, full-screen, two-page pager offering to create a workspace or invite members,
 * with a page indicator and a "not now" view that closes it. Callers open it through
 * showAllowingStateLoss, which stores the listener before showing, so the callbacks built in
 * onCreateView can reach it. A button tap on a page goes from the nested adapter, through the
 * anonymous listener in onCreateView, to the stored listener, and then dismisses the dialog.
 */
package co.lorretia.nimbusnote.dialogs

import android.app.DialogFragment
import android.app.FragmentManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import co.lorretia.note.view.PageIndicatorView

import com.bvblogic.nimbusnote.R

class WhatNewsDialog : DialogFragment() {
    /**
     * Extends the adapter's listener interface, so the caller receives the same two choices the
     * pages report.
     */
    interface WhatNewsDialogListener : WhatNewPagerAdapter.WhatNewPagerAdapterListener

    private var notNow: View? = null
    private var indicator: PageIndicatorView? = null
    private var viewPager: ViewPager? = null
    /**
     * Set only by showAllowingStateLoss. When it is null, a page button tap only dismisses the
     * dialog.
     */
    private var listener: WhatNewsDialogListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Using no frame with a translucent full-screen theme lets the layout cover the whole
        // screen.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.dialog_what_news, null)
        viewPager = root.findViewById(R.id.view_pager)
        indicator = root.findViewById(R.id.indicator)
        notNow = root.findViewById(R.id.tv_not_now)
        indicator?.setCurrentIndicator(activity.getDrawable(com.selvotro.cropper.R.drawable.welcome_page_indicatior_normal))
        indicator?.setNormalIndicator(activity.getDrawable(com.selvotro.cropper.R.drawable.welcome_page_indicatior_current))
        // The adapter needs a Context to inflate pages, so no adapter is set when the fragment has
        // no activity.
        activity?.let { act ->
            viewPager?.adapter = WhatNewPagerAdapter(object : WhatNewPagerAdapter.WhatNewPagerAdapterListener {
                override fun onChoiceCreateWorkSpace() {
                    listener?.onChoiceCreateWorkSpace()
                    // Dismissing with state loss allowed keeps a tap that arrives after the host
                    // saved its state from throwing.
                    dismissAllowingStateLoss()
                }

                override fun onChoiceInviteMembers() {
                    listener?.onChoiceInviteMembers()
                    dismissAllowingStateLoss()
                }
            }, act)
        }
        indicator?.let {
            it.setViewPager(viewPager)
            // Must match WhatNewPagerAdapter.getCount, which also returns 2.
            it.setPagesCount(2)
            // init() forwards every page callback to this listener; the dialog needs none of them.
            it.setOnPageChangeListener(object : PageIndicatorView.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageSelected(position: Int) {}
                override fun onPageScrollStateChanged(state: Int) {}
            })
            it.init()
        }
        notNow?.let {
            it.setOnClickListener {
                dismissAllowingStateLoss()
            }
        }
        return root;
    }

    /**
     * Returns false when show was issued. Returns true when it was not, either because the
     * fragment is already added or because show threw IllegalStateException. The listener is
     * replaced in every case, even when nothing is shown.
     */
    fun showAllowingStateLoss(manager: FragmentManager, tag: String, listener: WhatNewsDialogListener): Boolean {
        this.listener = listener
        return try {
            if (!isAdded) {
                super.show(manager, tag)
                false
            } else {
                true
            }
        } catch (e: IllegalStateException) {
            true
        }
    }

    /**
     * Builds each page view on demand. The view itself is the page key, which isViewFromObject
     * compares by equality.
     */
    class WhatNewPagerAdapter(val listener: WhatNewPagerAdapterListener, val context: Context) : PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount(): Int = 2

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = getContent(position)
            container.addView(view)
            return view
        }

        private fun getContent(position: Int): View {
            val inflater = LayoutInflater.from(context)
            // Position 0 gives the workspace page. Any other position, which in practice is 1,
            // gives the team page.
            val view: View = when (position) {
                0 -> inflater.inflate(R.layout.item_what_news_workspace, null)
                else -> inflater.inflate(R.layout.item_what_news_team, null)
            }
            // Each layout may hold only one of the two buttons. findViewById returns null for the
            // absent one, so only buttons that are present get a click handler.
            view.findViewById<View>(R.id.btn_create_workspace)?.let {
                it.setOnClickListener {
                    listener.onChoiceCreateWorkSpace()
                }
            }
            view.findViewById<View>(R.id.btn_invite_members)?.let {
                it.setOnClickListener {
                    listener.onChoiceInviteMembers()
                }
            }
            return view
        }

        interface WhatNewPagerAdapterListener {
            fun onChoiceCreateWorkSpace()

            fun onChoiceInviteMembers()
        }
    }
}
