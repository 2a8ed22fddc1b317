/*
 * Walks the user through a four-slide pager about MIUI permission screens and sends them on to the
 * system settings. onCreate builds a SlidesFragmentAdapter from one image array and two string
 * arrays in matching order, each page being a SlideFragment. A listener on the indicator tracks
 * whether the last slide is selected and opens the app permission settings on the second resting
 * scroll event there. The button opens the MIUI permissions screen first; when it returns,
 * onActivityResult either chains to the app permission settings or closes the activity.
 */
package co.lorretia.nimbusnote.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import co.lorretia.core.utils.DeviceUtils
import co.lorretia.nimbusnote.activities.base.NimbusActivity
import co.lorretia.nimbusnote.utils.MiuiUtils
import co.lorretia.note.view.PageIndicatorView

import com.bvblogic.nimbusnote.R

import kotlinx.android.synthetic.main.activity_miui_permissions_warning.*

class MiuiPermissionsWarningActivity : NimbusActivity() {

    private var mAdapter: SlidesFragmentAdapter? = null
    // Left true once the app settings have been opened from the last slide, so later resting
    // events there do nothing until another page is selected.
    private var isLockedSwipe = false
    // Arms the last-slide gesture: the first resting event only sets this, and the next one opens
    // the settings.
    private var isLockedSwipe2 = false
    // Latest scroll offsets, overwritten by each scroll callback and read only inside it.
    private var posOffPix: Int = 0
    private var posOffset: Float = 0.toFloat()
    private var isLastPage = false

    override fun isTranslucentActivity(): Boolean {
        return false
    }

    fun isNeedMigration(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_miui_permissions_warning)

        // The first entry is the SlideFragment sentinel, so slide 0 takes no image from this
        // array; entry i pairs with entry i of each string array, and this array's size (4) sets
        // the page count.
        val imagesArray = intArrayOf(SlideFragment.SLIDE_lAYOUT_ID, com.selvotro.cropper.R.drawable.xiaomi1, com.selvotro.cropper.R.drawable.xiaomi2, com.selvotro.cropper.R.drawable.xiaomi3)
        val titlesArray = resources.getStringArray(com.selvotro.cropper.R.array.xiaomi_text1_arr)
        val sutitlesArray = resources.getStringArray(com.selvotro.cropper.R.array.xiaomi_text2_arr)

        mAdapter = SlidesFragmentAdapter(supportFragmentManager, imagesArray, titlesArray, sutitlesArray)
        viewPager.adapter = mAdapter

        indicatorView.setOnPageChangeListener(object : PageIndicatorView.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                posOffPix = positionOffsetPixels
                posOffset = positionOffset
                // Acts only while the last slide is selected and both offsets are exactly zero.
                // Trace: the first such event sets isLockedSwipe2 and leaves isLockedSwipe false;
                // the second opens the app permission settings and leaves isLockedSwipe true, so a
                // third does nothing.
                if (!isLockedSwipe && isLastPage && posOffset == 0.0f && posOffPix == 0) {
                    this@MiuiPermissionsWarningActivity.isLockedSwipe = true
                    if (!this@MiuiPermissionsWarningActivity.isLockedSwipe2) {
                        this@MiuiPermissionsWarningActivity.isLockedSwipe = false
                        this@MiuiPermissionsWarningActivity.isLockedSwipe2 = true
                    } else {
                        this@MiuiPermissionsWarningActivity.openAppPermissionsSettings()
                    }

                }

            }

            // Selecting the last slide only marks it; leaving it clears all three flags, so coming
            // back needs two more resting events before the settings open again.
            override fun onPageSelected(position: Int) {
                if (position == SlidesFragmentAdapter.LAST_POSITION) {
                    isLastPage = true
                } else {
                    isLockedSwipe = false
                    isLockedSwipe2 = false
                    isLastPage = false
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        indicatorView.setViewPager(viewPager)
        // The indicator's count comes from LAST_POSITION, not the adapter, so both must agree: 3 +
        // 1 = 4 for the four entries of imagesArray.
        indicatorView.setPagesCount(SlidesFragmentAdapter.LAST_POSITION + 1)
        indicatorView.init()

        btnManagePermissions.setOnClickListener {
            openMiuiPermissionsSettings()
        }
    }

    private fun openMiuiPermissionsSettings() {
        // The warning is recorded as shown as soon as the button is pressed, before the MIUI
        // screen opens.
        MiuiUtils.setShowedXiaomiPermissionsWarning(true)
        MiuiUtils.openMiuiPermissionsSettings(this)
    }

    private fun openAppPermissionsSettings() {
        MiuiUtils.openAppPermissionsSettings(this)
    }

    // Only results with MiuiUtils.MIUI_PERMISSIONS are handled: when DeviceUtils.isMarshmallow()
    // is true the user goes on to the app permission settings, otherwise the activity finishes.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == MiuiUtils.MIUI_PERMISSIONS) {
            if (DeviceUtils.isMarshmallow()) {
                openAppPermissionsSettings()
            } else {
                finish()
            }
        }
    }

    // Makes one SlideFragment per position from the same index of the three arrays; the count
    // follows imagesArray, so a shorter string array throws ArrayIndexOutOfBoundsException in
    // getItem.
    class SlidesFragmentAdapter(fm: FragmentManager,
                                private val imagesArray: IntArray,
                                private val titlesArray: Array<String>,
                                private val subtitlesArray: Array<String>
    ) : FragmentPagerAdapter(fm) {

        private val mCount = imagesArray.size

        override fun getItem(position: Int): Fragment {
            return SlideFragment(imagesArray[position], titlesArray[position], subtitlesArray[position])
        }

        override fun getCount() = mCount

        companion object {
            /**
             * Fixed index of the final slide used by the page listener and the indicator; it must
             * equal the adapter count minus one.
             */
            val LAST_POSITION = 3
        }
    }

    // The no-argument constructor leaves the sentinel image and null texts; the three-argument one
    // fills them, and retainInstance keeps this same instance and its fields across configuration
    // changes.
    class SlideFragment : Fragment {

        private var imageView: ImageView? = null
        private var tvTitle: TextView? = null
        private var tvSubtitle: TextView? = null

        private var imageResourceId = SLIDE_lAYOUT_ID
        private var title: String? = null
        private var subtitle: String? = null

        constructor()

        @SuppressLint("ValidFragment")
        constructor(imageResourceId: Int, title: String, subtitle: String) : super() {
            this.imageResourceId = imageResourceId
            this.title = title
            this.subtitle = subtitle
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            val rootView = inflater.inflate(R.layout.item_miui_permissions_warning_fragment, container, false)
            initUI(rootView)

            return rootView
        }

        private fun initUI(rootView: View) {
            imageView = rootView.findViewById(R.id.iv_welcome_item_fragment) as ImageView
            tvTitle = rootView.findViewById(R.id.tv_text) as TextView
            tvSubtitle = rootView.findViewById(R.id.tv_subtitle) as TextView
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            if (!isDetached) {
                try {
                    if (imageResourceId != SLIDE_lAYOUT_ID) {
                        // The drawable is set in a runnable posted to the view's queue rather than
                        // right away; the sentinel skips it, leaving the ImageView as inflated.
                        imageView?.post { imageView?.setImageDrawable(resources.getDrawable(imageResourceId)) }
                    }

                    tvTitle?.text = title
                    tvSubtitle?.text = subtitle
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                } catch (e: Resources.NotFoundException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)
            retainInstance = true
        }

        companion object {
            /**
             * Sentinel image id meaning the slide sets no drawable; onCreate uses it for slide 0.
             */
            val SLIDE_lAYOUT_ID = -9999
        }

    }

    companion object {

        fun getStartIntent(context: Context): Intent {
            return Intent(context, MiuiPermissionsWarningActivity::class.java)
        }
    }

}
