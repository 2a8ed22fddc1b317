package co.lorretia.nimbusnote.fragment.tutorial

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.lorretia.core.ui.base.fragment.BaseFragment

import com.bvblogic.nimbusnote.R

/**
 * The first-start tutorial: four slides over the notes list, each closed by "Got it". After the
 * last one the tutorial is marked as seen; leaving it earlier (back) shows it again next time.
 */
class TutorialFragment : BaseFragment<TutorialView, TutorialPresenter>(), TutorialView {

    private val slides = intArrayOf(
            R.layout.fragment_tutorial_1_material,
            R.layout.fragment_tutorial_2_material,
            R.layout.fragment_tutorial_3_material,
            R.layout.fragment_tutorial_4_material)

    private var currentSlide = 0
    private var container: ViewGroup? = null

    override fun createPresenter(): TutorialPresenter = TutorialPresenterImpl()

    override fun getLayoutRes(): Int = R.layout.fragment_tutorial

    override fun isNeedRetainInstance(): Boolean = true

    override fun inflateToolbar() {}

    override fun initUI(rootView: View) {
        container = rootView.findViewById(R.id.tutorial_container)
        showSlide(currentSlide)
    }

    override fun loadContentData() {
        super.loadContentData()
        presenter.onTutorialShowing()
    }

    private fun showSlide(index: Int) {
        val container = container ?: return
        container.removeAllViews()
        val slide = LayoutInflater.from(container.context).inflate(slides[index], container, true)
        // The slide covers the list: taps outside "Got it" go nowhere.
        slide.findViewById<View>(R.id.root_container)?.setOnClickListener { }
        slide.findViewById<View>(R.id.btn_got_it).setOnClickListener { nextSlide() }
    }

    private fun nextSlide() {
        if (currentSlide < slides.size - 1) {
            currentSlide++
            showSlide(currentSlide)
        } else {
            presenter.invertNimbusNoteTutorialShowState()
            close(Activity.RESULT_OK)
        }
    }

    override fun onBackPressed(): Boolean {
        close(Activity.RESULT_CANCELED)
        return true
    }

    private fun close(result: Int) {
        presenter.onTutorialFinish()
        activity?.let {
            it.setResult(result)
            it.finish()
        }
    }
}
