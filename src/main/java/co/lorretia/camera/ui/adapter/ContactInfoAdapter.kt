/*
 * Shows a list of editable contact fields in a RecyclerView and keeps the shared items list in
 * step with what the user types and picks. Each row's text watcher writes typed text back into
 * items at the position stored when the row was bound. A dropdown popup on the row's spinner
 * button lets the user change the field type, set a custom label or delete the field. Type
 * changes, deletions and replacing items go through swapData, which rebinds all rows and then
 * hands the list to the change listener if one was set; phone fields use a separate row layout.
 */
package co.lorretia.camera.ui.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.recyclerview.widget.RecyclerView

import co.lorretia.camera.ui.bean.ContactInfoItem
import co.lorretia.camera.ui.bean.ContactInfoType
import co.lorretia.camera.ui.view.FieldPopupView
import co.lorretia.core.ui.base.activity.BaseActivity
import co.lorretia.core.ui.dialog.EditTextDialogCompat
import co.lorretia.core.ui.view.MultilineActionDoneEditText

import com.selvotro.cropper.R

import kotlinx.android.synthetic.main.item_contact_info_text.view.*

class ContactInfoAdapter(val showCustomField: Boolean)
    : RecyclerView.Adapter<ContactInfoAdapter.BaseHolder>() {

    // Optional listener; it stays uninitialized until setChangeListener is called, which is why
    // swapData checks isInitialized before invoking it.
    private lateinit var changeCallback: ((items: ArrayList<ContactInfoItem>) -> Unit)

    var items: ArrayList<ContactInfoItem> =  ArrayList()
        set(value) {
            // Only assigning a new list runs swapData; changing the list in place does not, so
            // deleteField calls swapData itself after removeAt.
            field = value
            swapData()
        }

    private fun swapData() {
        // Rebinds every row, which resets each field's text and label from the item data.
        notifyDataSetChanged()
        // Reading the lateinit property before setChangeListener would throw
        // UninitializedPropertyAccessException, so the call is skipped in that case.
        if (::changeCallback.isInitialized) {
            changeCallback.invoke(items)
        }
    }

    fun setChangeListener(callback: (items: ArrayList<ContactInfoItem>) -> Unit) {
        changeCallback = callback
    }

    override fun getItemViewType(position: Int): Int {
        // Only PHONE gives view type 1, which onCreateViewHolder maps to the phone layout; every
        // other type, CUSTOM_FIELD included, gives 0.
        return when (getItem(position).fieldType == ContactInfoType.PHONE) {
            true -> 1
            false -> 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        val holder: BaseHolder = when (viewType) {
            1 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_contact_info_phone, parent, false)
                // Each row gets its own watcher, and the holder's init makes it the field's only
                // text listener.
                TextHolder(view, CustomTextWatcher())
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_contact_info_text, parent, false)
                TextHolder(view, CustomTextWatcher())
            }
        }
        return holder
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
        when (holder) {
            is PhoneHolder -> {
                val item: ContactInfoItem = getItem(holder.adapterPosition)
                // Set before setText below, because setText fires onTextChanged, and the watcher
                // must then write to this row's item rather than to the item of the row's last
                // binding.
                holder.textWatcher.position = holder.adapterPosition
                holder.itemView.etText.setText(item.fieldText)
                holder.itemView.etText.setHint(item.fieldType.hintResId)
                if (item.customFieldType != null) {
                    holder.itemView.tvEntityType.setText(item.customFieldType)
                } else {
                    holder.itemView.tvEntityType.setText(item.fieldType.textResId)
                }
                holder.itemView.spinnerBtn.setOnClickListener {
                    showPopup(holder.itemView.context, holder, item)
                }
            }
            is TextHolder -> {
                val item: ContactInfoItem = getItem(holder.adapterPosition)
                // Same order as the branch above: the position must be current before setText
                // fires the watcher.
                holder.textWatcher.position = holder.adapterPosition
                holder.itemView.etText.setText(item.fieldText)
                holder.itemView.etText.setHint(item.fieldType.hintResId)
                if (item.customFieldType != null) {
                    holder.itemView.tvEntityType.setText(item.customFieldType)
                } else {
                    holder.itemView.tvEntityType.setText(item.fieldType.textResId)
                }
                holder.itemView.spinnerBtn.setOnClickListener {
                    showPopup(holder.itemView.context, holder, item)
                }
            }
        }
    }

    private fun getItem(position: Int): ContactInfoItem {
        return items[position]
    }

    internal fun showPopup(ctx: Context, holder: BaseHolder, item: ContactInfoItem) {
        try {
            val resources = ctx.resources
            val view: FieldPopupView = FieldPopupView(ctx)
            // Whether the popup lists the custom field entry depends on showCustomField.
            view.iniPopup(showCustomField)
            val window = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            view.setCallback {
                // The window is dismissed before the choice is handled, so the popup is closed
                // even when the choice rebinds or removes the row.
                if (window.isShowing) window.dismiss()
                // The choice arrives as display text and is matched against localized strings, so
                // it depends on the popup showing these same resources.
                when {
                    it == resources.getString(R.string.ci_name) -> changeFieldType(item, holder, ContactInfoType.NAME.annotationKey)
                    it == resources.getString(R.string.ci_organization) -> changeFieldType(item, holder, ContactInfoType.ORGANIZATION.annotationKey)
                    it == resources.getString(R.string.ci_title) -> changeFieldType(item, holder, ContactInfoType.TITLE.annotationKey)
                    it == resources.getString(R.string.ci_address) -> changeFieldType(item, holder, ContactInfoType.ADDRESS.annotationKey)
                    it == resources.getString(R.string.ci_email) -> changeFieldType(item, holder, ContactInfoType.EMAIL.annotationKey)
                    it == resources.getString(R.string.ci_phone) -> changeFieldType(item, holder, ContactInfoType.PHONE.annotationKey)
                    it == resources.getString(R.string.ci_facebook) -> changeFieldType(item, holder, ContactInfoType.FACEBOOK.annotationKey)
                    it == resources.getString(R.string.ci_twitter) -> changeFieldType(item, holder, ContactInfoType.TWITTER.annotationKey)
                    it == resources.getString(R.string.ci_skype) -> changeFieldType(item, holder, ContactInfoType.SKYPE.annotationKey)
                    it == resources.getString(R.string.ci_url) -> changeFieldType(item, holder, ContactInfoType.URL.annotationKey)
                    it == resources.getString(R.string.ci_instagram) -> changeFieldType(item, holder, ContactInfoType.INSTAGRAM.annotationKey)
                    it == resources.getString(R.string.ci_linkedin) -> changeFieldType(item, holder, ContactInfoType.LINKEDIN.annotationKey)
                    it == resources.getString(R.string.ci_vk) -> changeFieldType(item, holder, ContactInfoType.VK.annotationKey)
                    it == resources.getString(R.string.ci_delete_field) -> deleteField(item)
                    // Any text not matched above is used as an annotation key, uppercased in
                    // changeFieldType before the lookup.
                    it == resources.getString(R.string.ci_custom_field) -> showSetCustomFieldDialog(item, holder)
                    else -> changeFieldType(item, holder, it)
                }
            }

            window.inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
            window.animationStyle = R.style.PopupMenuAnimationStyle
            window.isOutsideTouchable = true
            // Focusable together with outside-touchable lets a tap outside the popup close it.
            window.isFocusable = true

            // Sizes the popup to all the room the screen leaves next to the spinner button,
            // instead of only wrapping its content.
            window.height = window.getMaxAvailableHeight(holder.itemView.spinnerBtn)

            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.showAsDropDown(holder.itemView.spinnerBtn)

        } catch (exc: IllegalStateException) {
            // An IllegalStateException raised while building or showing the popup is printed and
            // dropped; nothing is shown.
            exc.printStackTrace()
        }
    }

    private fun deleteField(item: ContactInfoItem) {
        // indexOf finds the first element equal to item; if none is found it returns -1 and the
        // list and callback are left alone.
        val index = items.indexOf(item)
        if (index >= 0) {
            items.removeAt(index)
            swapData()
        }
    }

    private fun changeFieldType(item: ContactInfoItem, holder: BaseHolder, annotationKey: String) {
        // Clears any earlier custom label so the row shows the new type's own text.
        item.customFieldType = null
        // Saves the typed text first, because swapData rebinds the row and would otherwise set the
        // field from older item data.
        item.fieldText = holder.itemView.etText.text.toString()
        item.fieldType = ContactInfoType.getByAnnotationKey(annotationKey.toUpperCase())
        swapData()
    }

    private fun showSetCustomFieldDialog(item: ContactInfoItem, holder: BaseHolder) {
        // The context is cast to BaseActivity, so the row must live in that kind of activity; the
        // dialog opens prefilled with the label shown now.
        holder.itemView.context?.let { context ->
            EditTextDialogCompat.show(context as BaseActivity,
                    R.string.ci_hint_custom_field,
                    R.string.ci_custom_field,
                    holder.itemView.tvEntityType.text.toString(),
                    EditTextDialogCompat.OnActionDoneListener {
                        // Updates only the item and the label view: swapData is not called, so the
                        // change listener is not told of a custom label.
                        item.fieldType = ContactInfoType.CUSTOM_FIELD
                        item.customFieldType = it.trim()
                        holder.itemView.tvEntityType.text = it.trim()
                    })
        }
    }

    abstract class BaseHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class TextHolder(itemView: View, var textWatcher: CustomTextWatcher) : BaseHolder(itemView) {
        init {
            val etText = itemView.etText
            with(etText) {
                // Clears watchers the inflated field may already carry, so only this holder's
                // watcher writes into items.
                removeAllTextChangedListeners()
                addTextChangedListener(textWatcher)
            }
        }
    }

    inner class CustomEdiText(
            context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0
    ) : MultilineActionDoneEditText(context, attrs, defStyleAttr)

    inner class PhoneHolder(itemView: View, var textWatcher: CustomTextWatcher) : BaseHolder(itemView) {
        init {
            val etText = itemView.etText
            with(etText) {
                removeAllTextChangedListeners()
                addTextChangedListener(textWatcher)
            }
        }
    }

    inner class CustomTextWatcher : TextWatcher {
        /**
         * Starts at 0 until the first bind sets it; typing writes into the item at this index.
         */
        var position: Int = 0

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val item = items[position]
            // Null text is stored as an empty string.
            item.fieldText = s?.toString() ?: ""
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

}

/**
 * Drops every text watcher the field holds (the platform keeps them in TextView.mListeners and
 * offers no call that removes them all).
 */
private fun android.widget.TextView.removeAllTextChangedListeners() {
    // Looks up the private listener list by its field name; getDeclaredField throws
    // NoSuchFieldException if the platform class has no such field.
    val field = android.widget.TextView::class.java.getDeclaredField("mListeners")
    // Needed because the field is private; the cast is safe-called, so a null or non-list value
    // leaves the listeners in place.
    field.isAccessible = true
    (field.get(this) as? MutableList<*>)?.clear()
}
