/*
 * Shows a captcha image carried by a ChallengeCaptchaException and sends the typed answer, with a
 * state token, to CaptchaChallengePresenter. getIntent packs the exception into an intent that
 * opens this fragment in OnePanelActivityWithBackStack. initUI wires the views, reads `data`
 * (which also sets `state`) and asks the presenter to load the image. The presenter then calls
 * onImageLoaded, which replaces `state`, and onConfirm, which either asks the user to try again or
 * ends the activity. Both submit paths read the shared `state` field, so it must be set before any
 * confirm.
 */
package co.lorretia.nimbusnote.fragment.challenge.captha

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import co.lorretia.core.base.ui.fragment.BasePanelKtFragment
import co.lorretia.core.ui.view.SnackCompat
import co.lorretia.core.utils.DeviceUtils
import co.lorretia.core.utils.HandlerUtils
import co.lorretia.core.utils.KeyboardHelper
import co.lorretia.core.utils.ThemeUtils
import co.lorretia.nimbusnote.activities.base.OnePanelActivityWithBackStack
import co.lorretia.nimbusnote.extensions.getThemeColor

import com.selvotro.cropper.R
import com.norneno.nimbussdk.net.exception.ChallengeCaptchaException

class CaptchaChallengeFragment : BasePanelKtFragment<CaptchaChallengeView, CaptchaChallengePresenter>(), CaptchaChallengeView {
    private lateinit var ivCaptcha: ImageView
    private lateinit var etInput: EditText
    private lateinit var btnContinue: View
    /**
     * Set first by the `data` getter and then replaced by each onImageLoaded call; being lateinit,
     * reading it before either has run throws.
     */
    private lateinit var state: String

    override fun createPresenter(): CaptchaChallengePresenter {
        return CaptchaChallengePresenter()
    }

    override fun shouldChangeStatusBarTintToDark(): Boolean {
        return !ThemeUtils.isDarkTheme()
    }

    override fun onResume() {
        super.onResume()
        context?.getThemeColor(R.attr.base_content_bg_secondary)?.let {
            DeviceUtils.setStatusBarColor(context, it)
        }
    }

    /**
     * Each read deserializes the arguments again and overwrites `state` as a side effect; the
     * argument must be present, because the non-null cast throws on null.
     */
    private val data: ChallengeCaptchaException
        get() {
            val data = arguments?.getSerializable(OPTIONS_ID_KEY) as ChallengeCaptchaException
            state = data.state
            return data
        }

    override fun getLayoutRes(): Int {
        return com.bvblogic.nimbusnote.R.layout.fragment_captcha_challenge
    }

    override fun initUI(rootView: View?) {
        rootView?.let {view: View->
            ivCaptcha = view.findViewById(com.bvblogic.nimbusnote.R.id.iv_capthca)
            etInput = view.findViewById(R.id.et_input)
            btnContinue = view.findViewById(com.bvblogic.nimbusnote.R.id.btn_continue)

            etInput.setOnEditorActionListener(object :TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // The keyboard's Done action submits exactly as the Continue button does;
                    // returning true marks the action handled, while other actions fall through to
                    // default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE){
                        presenter.confirm(etInput.text.toString(), state)
                        return true
                    }
                    return false
                }
            })

            btnContinue.setOnClickListener {
                presenter.confirm(etInput.text.toString(), state)
            }

            view.findViewById<View>(com.bvblogic.nimbusnote.R.id.iv_back).setOnClickListener {
                activity?.onBackPressed()
            }
        }


        // Kotlin evaluates `data.image` first, so the getter has set `state` before it is passed
        // as the second argument.
        presenter.loadImage(data.image, state )
        // Focus and the keyboard are requested 600 ms later, not during initUI itself.
        HandlerUtils.postDelayed({
            etInput.requestFocus()
            KeyboardHelper.show(activity)
        }, 600L)
    }

    override fun onConfirm(success: Boolean) {
        // On a wrong answer the field is cleared and the keyboard reopened, so the user can retry
        // without leaving the screen.
        if (!success){
            SnackCompat.getInstance(activity, R.string.wrong_text).show()
            etInput.setText("")
            KeyboardHelper.show(activity)
        } else {
            // RESULT_OK reaches the activity that started this screen for a result.
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }
    }

    override fun onImageLoaded(image: Bitmap, state: String) {
        // Later confirms send this newer token rather than the one from the arguments.
        this.state = state
        ivCaptcha.setImageBitmap(image)
    }

    companion object {
        const val OPTIONS_ID_KEY = "OPTIONS_ID"

        @JvmStatic
        fun getIntent(c: Context, data: ChallengeCaptchaException): Intent {
            val intent = OnePanelActivityWithBackStack.getStartIntent(c, CaptchaChallengeFragment::class.java, false, false)
            // If the target activity is already in the task, the activities above it are removed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra(OPTIONS_ID_KEY, data)
            return intent
        }
    }
}
