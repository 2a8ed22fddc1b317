package co.lorretia.nimbusnote.dialogs.bottom_sheet.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet that shows one menu layout. A choice ends in closeAndExit, which hands an Intent
 * with the choice's extras to the target fragment (RESULT_OK, the target request code) and
 * dismisses, as the app's other bottom sheets return their results.
 */
abstract class BaseBottomSheetContextMenuDialog : BottomSheetDialogFragment() {

    @LayoutRes
    abstract fun getMenuLayout(): Int

    /** Looks up and binds the rows of the inflated menu layout. */
    abstract fun onInflateMenuLayout(menu: View)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(getMenuLayout(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onInflateMenuLayout(view)
    }

    fun closeAndExit(extras: (Intent.() -> Unit)? = null) {
        val data = Intent()
        extras?.invoke(data)
        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, data)
        dismiss()
    }
}
