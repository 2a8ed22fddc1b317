package co.lorretia.nimbusnote.fragment._base_presenters

import android.app.Activity

import androidx.fragment.app.Fragment

/**
 * A screen part that reaches its fragment and that fragment's activity.
 */
interface BaseUIPresenter {

    fun fragment(): Fragment

    fun activity(): Activity?
}
