package kotlinx.android.synthetic.main.fragment_image_viewer.view

import android.support.v4.view.ViewPager
import android.view.View

import com.bvblogic.nimbusnote.R

/*
 * The view accessors that Kotlin's Android extensions plugin makes for the layout
 * fragment_image_viewer, on a view that holds it: each view of the layout, looked up by its id.
 * The receiver may be a fragment's view, which Kotlin reads as nullable.
 */

val View?.viewPager: ViewPager
    get() = this!!.findViewById<ViewPager>(R.id.viewPager)!!
