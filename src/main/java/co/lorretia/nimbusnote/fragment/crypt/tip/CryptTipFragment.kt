/*
 * Shows a security tip screen with a dark status bar, a close icon and an upgrade button. The
 * button is hidden for pro accounts, and otherwise opens OpenFragmentManager.openPurshase. The
 * toolbar close icon triggers the activity's back press. An OK result for request 11114 does the
 * same, after first setting RESULT_OK on the activity.
 */
package co.lorretia.nimbusnote.fragment.crypt.tip

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import co.lorretia.core.R
import co.lorretia.core.base.ui.fragment.BasePanelKtFragment
import co.lorretia.core.ui.view.ToolbarLayoutView
import co.lorretia.nimbusnote.extensions.hideShadow
import co.lorretia.nimbusnote.extensions.setStatusBarColor
import co.lorretia.note.fragment.OpenFragmentManager

class CryptTipFragment : BasePanelKtFragment<CryptTipView, CryptTipPresenter>(), CryptTipView {

	override fun createPresenter(): CryptTipPresenter = CryptTipPresenterImpl()

	override fun inflateToolbar() {
		super.inflateToolbar()
		setStatusBarColor(R.color.grey_dark_primary_color_dark)
		toolbar1?.run {
			hideShadow()
			setNavigation(R.drawable.ic_close_light_24px)
			setTitle(com.selvotro.cropper.R.string.enhance_the_security)
			setBackgroundResource(R.color.grey_primary_color_light)
		}
	}

	override fun initUI(rootView: View) {
		super.initUI(rootView)
		view!!.findViewById<Button>(com.bvblogic.nimbusnote.R.id.btnUpgradeAccount)?.run {
			// Visibility is chosen once, during UI setup, from the presenter's current account
			// state; it is not recomputed later.
			visibility = if (presenter.isProAccount()) View.GONE else View.VISIBLE
			setOnClickListener {
				OpenFragmentManager.openPurshase(this@CryptTipFragment)
			}
		}
	}

	override fun loadToolbarsData() {
		super.loadToolbarsData()
		toolbar1?.setNavigationOnIcoClickListener(object : ToolbarLayoutView.OnIcoClickListener {
			override fun onClick() {
				activity?.onBackPressed()
			}
		})
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Both checks must pass; a cancelled result or any other request code leaves this screen
		// open.
		if (resultCode == Activity.RESULT_OK && requestCode == 11114) {
			activity?.run {
				// Setting the result before the back press means that if the press finishes the
				// activity, its caller receives RESULT_OK.
				setResult(Activity.RESULT_OK)
				onBackPressed()
			}
		}
	}

	override fun getLayoutRes(): Int {
		return com.bvblogic.nimbusnote.R.layout.fragment_crypt_tip
	}
}
