package kotlinx.android.synthetic.main.activity_miui_permissions_warning

import android.app.Activity
import android.widget.Button

import androidx.viewpager.widget.ViewPager

import co.lorretia.note.view.PageIndicatorView

import com.bvblogic.nimbusnote.R

/*
 * The view accessors that Kotlin's Android extensions plugin makes for the layout
 * activity_miui_permissions_warning: each view of the layout, looked up by its id.
 */

val Activity.viewPager: ViewPager
    get() = findViewById<ViewPager>(R.id.viewPager)!!

val Activity.indicatorView: PageIndicatorView
    get() = findViewById<PageIndicatorView>(R.id.indicatorView)!!

val Activity.btnManagePermissions: Button
    get() = findViewById<Button>(R.id.btnManagePermissions)!!
