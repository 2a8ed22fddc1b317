/*
 * Shows image attachments as pages in a RecyclerView, one ImageView per row built in code. Binding
 * asks the listener for the attachment's source string, decodes it as a file on the io scheduler
 * and sets the bitmap on the main thread. Each holder keeps its pending load, so recycling or
 * rebinding cancels it and clears the image.
 */
package co.lorretia.nimbusnote.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * One full-width page per image attachment; the listener gives the file path of each attachment's
 * image, which is decoded off the main thread.
 */
class AdapterImageView(val context: Context, val items: Array<String>, val listener: AdapterImageViewListener) :
        RecyclerView.Adapter<AdapterImageView.ViewHolder>() {

    interface AdapterImageViewListener {
        fun getSource(attachmentID: String): Single<String>
    }

    fun getItem(position: Int): String = items[position]

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val imageView = ImageView(context).apply {
            // Before the parent is laid out its width is 0, so MATCH_PARENT is used; later the
            // measured width is fixed in the params, e.g. a 1080 px wide parent gives 1080 px wide
            // pages.
            layoutParams = RecyclerView.LayoutParams(parent.width.takeIf { it > 0 } ?: ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
        return ViewHolder(imageView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onViewRecycled(holder: ViewHolder) {
        holder.unbind()
    }

    inner class ViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView) {
        private var loading: Disposable? = null

        fun bind(attachmentID: String) {
            // Disposing the earlier load first keeps a late bitmap of the previous attachment from
            // landing on this reused view.
            unbind()
            loading = listener.getSource(attachmentID)
                    .map { BitmapFactory.decodeFile(it) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ imageView.setImageBitmap(it) }, { it.printStackTrace() })
        }

        fun unbind() {
            loading?.dispose()
            loading = null
            imageView.setImageDrawable(null)
        }
    }
}
