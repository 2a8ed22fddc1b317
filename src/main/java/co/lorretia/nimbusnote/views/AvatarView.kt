package co.lorretia.nimbusnote.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.ColorUtils

import com.bvblogic.nimbusnote.R
import com.squareup.picasso.Picasso

/**
 * A workspace's round logo: its picture when it has one, otherwise the first letter of its title
 * on the workspace's colour (the app's primary colour when it has none).
 */
class AvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private val letterView = TextView(context).apply {
        gravity = Gravity.CENTER
        textSize = 20f
    }
    private val imageView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
    }

    init {
        addView(letterView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * useDefaultTextColor picks white letters; otherwise they are dark on a light logo colour and
     * white on a dark one, so the letter reads on its circle.
     */
    fun invalidateView(title: String?, avatarUrl: String?, logoBgColor: Int?, useDefaultTextColor: Boolean) {
        val bgColor = logoBgColor ?: context.resources.getColor(R.color.primary)
        letterView.text = title?.trim()?.take(1)?.uppercase() ?: ""
        letterView.setTextColor(if (useDefaultTextColor || ColorUtils.calculateLuminance(bgColor) < 0.5) Color.WHITE else Color.DKGRAY)
        letterView.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(bgColor)
        }
        if (TextUtils.isEmpty(avatarUrl)) {
            Picasso.with(context).cancelRequest(imageView)
            imageView.setImageDrawable(null)
        } else {
            Picasso.with(context).load(avatarUrl).into(imageView)
        }
    }
}
