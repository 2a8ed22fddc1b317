package kotlinx.android.synthetic.main.item_contact_info_text.view

import android.view.View
import android.widget.TextView

import co.lorretia.core.ui.view.MultilineActionDoneEditText

import com.selvotro.cropper.R

/*
 * The view accessors that Kotlin's Android extensions plugin makes for the layout
 * item_contact_info_text (item_contact_info_phone holds the same ids), on a view that holds it:
 * each view of the layout, looked up by its id.
 */

val View.etText: MultilineActionDoneEditText
    get() = findViewById<MultilineActionDoneEditText>(R.id.etText)!!

val View.tvEntityType: TextView
    get() = findViewById<TextView>(R.id.tvEntityType)!!

val View.spinnerBtn: View
    get() = findViewById<View>(R.id.spinnerBtn)!!
