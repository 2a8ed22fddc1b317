/*
 * Gives any view that holds this layout typed getters for its parts: the coordinator and app bar
 * that collapse, the expanded panel, the search row and toolbar, the list and the scroll-to-top
 * image. Every getter but et_search calls findViewById again on each read, caching nothing, and
 * its !! throws NullPointerException when the receiver lacks that id.
 */
package kotlinx.android.synthetic.main.view_collapsing_search_toolbar_layout.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar

import co.lorretia.nimbusnote.views.AvatarView
import co.lorretia.nimbusnote.views.ControllingAppBarLayout
import co.lorretia.nimbusnote.views.ControllingCoordinatorLayout
import co.lorretia.note.view.ObservableRecyclerView
import co.lorretia.note.view.SearchToolBarView
import co.lorretia.note.view.SearchToolbarEditText

import com.bvblogic.nimbusnote.R
import com.google.android.material.appbar.CollapsingToolbarLayout

/*
 * The view accessors that Kotlin's Android extensions plugin makes for the layout
 * view_collapsing_search_toolbar_layout, on a view that holds it: each view of the layout, looked up by its id.
 */

val View.coordinator: ControllingCoordinatorLayout
    get() = findViewById<ControllingCoordinatorLayout>(R.id.coordinator)!!

/**
 * Each declared type must match the layout's class for that id, since a mismatch fails as a
 * ClassCastException only when the property is read.
 */
val View.appbar: ControllingAppBarLayout
    get() = findViewById<ControllingAppBarLayout>(R.id.appbar)!!

val View.collapsing_toolbar_layout: CollapsingToolbarLayout
    get() = findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)!!

val View.rl_expanded_panel: LinearLayout
    get() = findViewById<LinearLayout>(R.id.rl_expanded_panel)!!

val View.ll_search_container: LinearLayout
    get() = findViewById<LinearLayout>(R.id.ll_search_container)!!

val View.tv_search_title: TextView
    get() = findViewById<TextView>(R.id.tv_search_title)!!

val View.av_avatar: AvatarView
    get() = findViewById<AvatarView>(R.id.av_avatar)!!

val View.toolbar_search: Toolbar
    get() = findViewById<Toolbar>(R.id.toolbar_search)!!

/**
 * et_search goes through this getter, so it throws here too when the receiver holds no stv_search.
 */
val View.stv_search: SearchToolBarView
    get() = findViewById<SearchToolBarView>(R.id.stv_search)!!

/** The edit text that SearchToolBarView makes for itself. */
val View.et_search: SearchToolbarEditText
    get() = stv_search.editText

val View.rv_list: ObservableRecyclerView
    get() = findViewById<ObservableRecyclerView>(R.id.rv_list)!!

val View.ib_scroll_top_container: AppCompatImageView
    get() = findViewById<AppCompatImageView>(R.id.ib_scroll_top_container)!!
