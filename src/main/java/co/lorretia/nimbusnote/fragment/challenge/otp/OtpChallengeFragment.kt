/*
 * Collects a one-time code and sends it, with the state from a ChallengeOtpException, to
 * OtpChallengePresenter. getIntent packs the exception into an intent for
 * OnePanelActivityWithBackStack. initUI wires the Done key, the Continue button and an optional
 * back button, then focuses the input after a delay. No state is stored here: each confirm reads
 * it from the arguments. The presenter's onConfirm callback either clears the input for another
 * try or finishes the activity with RESULT_OK.
 */
package co.lorretia.nimbusnote.fragment.challenge.otp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import co.lorretia.core.base.ui.fragment.BasePanelKtFragment
import co.lorretia.core.ui.view.SnackCompat
import co.lorretia.core.utils.DeviceUtils
import co.lorretia.core.utils.HandlerUtils
import co.lorretia.core.utils.KeyboardHelper
import co.lorretia.core.utils.ThemeUtils
import co.lorretia.nimbusnote.activities.base.OnePanelActivityWithBackStack
import co.lorretia.nimbusnote.extensions.getThemeColor
import co.lorretia.nimbusnote.fragment.challenge.captha.OtpChallengePresenter
import co.lorretia.nimbusnote.fragment.challenge.captha.OtpChallengeView

import com.selvotro.cropper.R
import com.norneno.nimbussdk.net.exception.ChallengeOtpException

class OtpChallengeFragment : BasePanelKtFragment<OtpChallengeView, OtpChallengePresenter>(), OtpChallengeView {

    private lateinit var etInput: EditText
    private lateinit var btnContinue: View

    override fun createPresenter(): OtpChallengePresenter {
        return OtpChallengePresenter()
    }

    override fun shouldChangeStatusBarTintToDark(): Boolean {
        return !ThemeUtils.isDarkTheme()
    }

    /**
     * Each read deserializes the arguments again, so every confirm sends the state from the
     * original exception; the non-null cast throws if the argument is missing.
     */
    private val data: ChallengeOtpException
        get() = arguments?.getSerializable(OPTIONS_ID_KEY) as ChallengeOtpException

    override fun getLayoutRes(): Int {
        return com.bvblogic.nimbusnote.R.layout.fragment_otp_challenge
    }

    override fun initUI(rootView: View?) {

        rootView?.let {view: View->

            etInput = view.findViewById(R.id.et_input)
            btnContinue = view.findViewById(com.bvblogic.nimbusnote.R.id.btn_continue)
            etInput.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // Done submits the same way as the Continue button; returning true consumes
                    // only that action.
                    if (actionId == EditorInfo.IME_ACTION_DONE){
                        presenter.confirm(etInput.text.toString(), data.state)
                        return true
                    }
                    return false
                }
            })

            btnContinue.setOnClickListener {
                presenter.confirm(etInput.text.toString(), data.state)
            }

            // Kept nullable so that the listener is attached only when the layout provides this
            // view.
            val ivBack: View? = view.findViewById(com.bvblogic.nimbusnote.R.id.iv_back)

            ivBack?.setOnClickListener {
                activity?.onBackPressed()
            }
        }


        // Runs 600 ms after initUI; etInput is assigned only when rootView is non-null, so the
        // lambda depends on that.
        HandlerUtils.postDelayed({
            etInput.requestFocus()
            KeyboardHelper.show(activity)
        }, 600L)
    }

    override fun onResume() {
        super.onResume()
        context?.getThemeColor(R.attr.base_content_bg_secondary)?.let {
            DeviceUtils.setStatusBarColor(context, it)
        }
    }

    override fun onConfirm(success: Boolean) {
        // A wrong code clears the field and reopens the keyboard so the user can retry in place.
        if (!success){
            SnackCompat.getInstance(activity, R.string.wrong_code).show()
            etInput.setText("")
            KeyboardHelper.show(activity)
        } else {
            // Reports success to the caller before the activity is closed.
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }
    }

    companion object {
        const val OPTIONS_ID_KEY = "OPTIONS_ID"

        @JvmStatic
        fun getIntent(c: Context, data: ChallengeOtpException): Intent {
            val intent = OnePanelActivityWithBackStack.getStartIntent(c, OtpChallengeFragment::class.java, false, false)
            // Clears activities above an existing instance in the task before delivering this
            // intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra(OPTIONS_ID_KEY, data)
            return intent
        }
    }
}
