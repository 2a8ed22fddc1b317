package kotlinx.android.synthetic.main.dialog_encrypt_note_check_pass.view

import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.bvblogic.nimbusnote.R

/*
 * The view accessors that Kotlin's Android extensions plugin makes for the layout
 * dialog_encrypt_note_check_pass, on a view that holds it: each view of the layout, looked up by its id.
 */

val View.etPassword: EditText
    get() = findViewById<EditText>(R.id.etPassword)!!

val View.tvHint: TextView
    get() = findViewById<TextView>(R.id.tvHint)!!
