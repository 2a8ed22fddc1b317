package kotlinx.android.synthetic.main.dialog_unlock_crypt_note.view

import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.bvblogic.nimbusnote.R

/*
 * The view accessors that Kotlin's Android extensions plugin makes for the layout
 * dialog_unlock_crypt_note, on a view that holds it: each view of the layout, looked up by its id.
 */

val View.etPassword: EditText
    get() = findViewById<EditText>(R.id.etPassword)!!

val View.tvHint: TextView
    get() = findViewById<TextView>(R.id.tvHint)!!

val View.llPassAskContainer: View
    get() = findViewById<View>(R.id.llPassAskContainer)!!

val View.tvPassAskTypeTitle: TextView
    get() = findViewById<TextView>(R.id.tvPassAskTypeTitle)!!
