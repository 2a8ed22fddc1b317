/*
 * Turns the pager found in the viewer's root view into a carousel where neighbouring cards peek in
 * from the sides. On attach it sizes the pager from the screen, pads both sides and sets an
 * adapter that inflates one card per image URI. Detach drops the adapter and the pager reference
 * before clearing the viewer.
 */
package co.lorretia.camera.ui.view.pager.impl

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import co.lorretia.camera.ui.view.pager.CardPagerController
import co.lorretia.camera.ui.view.pager.CardPagerControllerInteraction
import co.lorretia.core.ext.safeLet
import co.lorretia.core.utils.DeviceUtils
import co.lorretia.core.utils.image.ImageLoaderCompat

import com.selvotro.cropper.R

import java.util.ArrayList

class ViewPagerCardPagerControllerImpl : CardPagerController() {

    private var viewPager: ViewPager? = null

    override fun attach(viewer: CardPagerControllerInteraction) {
        super.attach(viewer)
        safeLet(getViewer(), getViewer()?.getImages()) { v, images ->
            v.getRootView()?.let {
                viewPager = it.findViewById(R.id.viewPager)
                viewPager?.let {

                    // Turning off clipping lets the side pages draw inside the padding next to the
                    // current card; two pages on each side stay inflated while swiping.
                    it.clipChildren = false
                    it.clipToPadding = false
                    it.offscreenPageLimit = 2

                    // Example: with a first size value of 1080 px the side padding is 180 px plus
                    // 11 dp converted to pixels.
                    val paddingPx = getPagerWidth() * 1 / 6 + DeviceUtils.getRealPixelsFromDp(11)
                    it.setPadding(paddingPx, 0, paddingPx, 0)

                    val lp = it.layoutParams
                    lp.width = getPagerWidth()
                    // Height is width divided by 2.5, truncated, so 1080 px gives 432 px.
                    lp.height = (lp.width / 2.5).toInt()
                    it.layoutParams = lp

                    it.adapter = CardPagerAdapter(images)
                }
            }
        }
    }

    /**
     * Inner class so each page can size itself with the controller's getPagerWidth.
     */
    private inner class CardPagerAdapter(val images: ArrayList<Uri>) : PagerAdapter() {

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val layout = LayoutInflater.from(container.context).inflate(R.layout.item_card_img_view_pager, container, false)

            container.addView(layout)

            layout.layoutParams
                .apply {
                    // Each card is two thirds of the screen value, 720 px for 1080; a height of -2
                    // means wrap content.
                    width = getPagerWidth() * 2 / 3
                    height = -2
                    layout.layoutParams = this
                }

            ImageLoaderCompat.load(
                this.images[position],
                layout.findViewById(R.id.ivCard))

            return layout
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            (`object` as View?)?.let {
                container.removeView(it)
            }
        }

        override fun getCount(): Int {
            return images.size
        }

        /**
         * instantiateItem returns the inflated view itself, so a page matches only when view and
         * key are the same object.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

    }

    /**
     * Both the pager padding and the card width take the first value of this array; viewPager is
     * assigned in attach before any call.
     */
    private fun getPagerWidth() = DeviceUtils.getVisibleScreenRectSizeValues(viewPager?.context)[0]

    override fun detach() {
        // ViewPager destroys its current pages through the old adapter when the adapter is
        // replaced, so this runs before the reference is dropped.
        viewPager?.adapter = null
        viewPager = null
        super.detach()
    }

}
