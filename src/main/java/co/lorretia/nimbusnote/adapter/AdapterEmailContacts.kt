/*
 * Backs a ListView-style contact list that can be filtered by name or email, highlighting the
 * matched text and marking members the listener reports as checked. `origin` holds all members and
 * `filtered` is what is shown. Without useFilter, `filtered` mirrors `origin`. With it, nothing is
 * shown until ContactFilter publishes results. Every data change goes through the overridden
 * notifyDataSetChanged, which re-syncs each member's isChecked flag from the listener before
 * redrawing, so members must implement IEditableMember.
 */
package co.lorretia.nimbusnote.adapter

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bvblogic.nimbusnote.R
import com.norneno.nimbussdk.net.response.entities.interfaces.IEditableMember
import com.norneno.nimbussdk.net.response.entities.interfaces.IMember

class AdapterEmailContacts(context: Context?,
                           val listener: AdapterEmailContactsListener,
                           val showAvatar: Boolean,
                           var origin: List<IMember>,
                           val useFilter: Boolean) : BaseAdapter(), Filterable {

    val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * With useFilter the list starts empty and fills only once a filter query has run.
     */
    var filtered: List<IMember> = if (useFilter) { arrayListOf() } else { origin }
    /**
     * Set by ContactFilter and read by getView to highlight the query in each row.
     */
    var textToSearch: String? = ""

    override fun notifyDataSetChanged() {
        val checked = listener.getCheckedItems()
        // Clears every flag first, then sets it only for members whose emailOrUserID appears in
        // the listener's list. A null list leaves all unchecked.
        origin.forEach { member -> (member as IEditableMember).isChecked = false; checked?.forEach { if (it.emailOrUserID == member.emailOrUserID) { member.isChecked = true } } }
        super.notifyDataSetChanged()
    }

    fun addMembers(members: List<IMember>) {
        // `+=` on a read-only List var builds a new list, so with useFilter the visible results
        // stay unchanged until the filter runs again.
        origin += members
        if (!useFilter) filtered = origin
        notifyDataSetChanged()
    }

    fun removeMembers(members: List<IMember>) {
        // Members are removed by matching emailOrUserID, not by identity.
        origin = origin.filter { i -> members.find { it.emailOrUserID == i.emailOrUserID } == null }
        if (!useFilter) filtered = origin
        notifyDataSetChanged()
    }

    override fun getView(pos: Int, v: View?, parent: ViewGroup?): View {
        var holder: ViewHolder
        val row: View
        // Standard view recycling: a new row stores its holder in the tag so reused rows skip
        // findViewById.
        if (v == null) {
            row = inflater.inflate(R.layout.item_email_contact_avatar_comfirm, parent, false)
            holder = ViewHolder(row)
            row.tag = holder
        } else {
            row = v
            holder = row.tag as ViewHolder
        }

        val contact = getItem(pos) as IMember

        with(holder) {
            avatarContainer.visibility = if (showAvatar) View.VISIBLE else View.GONE
            if (showAvatar) {
                if (!contact.avatar.isNullOrEmpty()) {
                    avatarTitle.text = null
                    Glide.with(parent!!.context)
                            .load(contact.avatar)
                            .into(avatarImage)
                } else {
                    // Clearing the Glide target stops a recycled row from keeping the previous
                    // contact's image.
                    Glide.with(parent!!.context).clear(avatarImage)
                    avatarTitle.text = contact.userName?.subSequence(0, 1)
                }
            }

            // A null userName is shown as the text "null".
            title.text = getSpanText(title.context, textToSearch, contact.userName.toString())
            subTitle.text = getSpanText(subTitle.context, textToSearch, contact.emailOrUserID.toString())
            subTitle.visibility = if (contact.userName == contact.emailOrUserID) View.GONE else View.VISIBLE

            val ic = (contact as IEditableMember).isChecked
            confirmIco.setImageResource(if (ic) { com.selvotro.cropper.R.drawable.ic_check_color_24_px } else { R.drawable.ic_add_styled })

            // Rows become clickable only when the listener also implements the click interface.
            if (listener is AdapterEmailContactsClickListener) {
                (container.parent as View).setBackgroundColor(Color.TRANSPARENT)
                container.setOnClickListener { listener.onItemClick(contact) }
            }
        }

        return row
    }

    /**
     * Colors only the first case-insensitive match. Example: source "Anna Smith", query "smi"
     * gives index 5 and end 8, so "Smi" is colored. An empty query matches at 0 with end 0, giving
     * a zero-width span with no visible effect.
     */
    private fun getSpanText(c: Context, textToSearch: String?, source: String): SpannableString {
        val ls = SpannableString(source)
        if (textToSearch == null) return ls
        val index = source.indexOf(textToSearch, 0, ignoreCase = true)
        if (index == -1) return ls
        val endIndex = index + textToSearch.length
        ls.setSpan(ForegroundColorSpan(c.resources.getColor(com.selvotro.cropper.R.color.primary)), index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ls
    }

    override fun getItem(pos: Int): Any = filtered[pos]
    /**
     * Ids are positions, so they are not stable across filtering.
     */
    override fun getItemId(pos: Int): Long = pos.toLong()
    override fun getCount(): Int = filtered.size

    override fun getFilter(): Filter = ContactFilter()

    interface AdapterEmailContactsListener {
        fun getCheckedItems(): List<IMember>?
    }

    interface AdapterEmailContactsClickListener: AdapterEmailContactsListener {
        fun onItemClick(member: IMember)
    }

    inner class ContactFilter : Filter() {

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // Filter runs this on a worker thread. A null constraint becomes the text "null".
            val str = constraint.toString()
            textToSearch = str
            val filteredResults = origin
                    .filterTo(ArrayList(origin.size)) {
                        val name = it.userName.toString()
                        val mail = it.emailOrUserID.toString()
                        // An empty query matches every member, because contains("") is true.
                        name.contains(str, true) || mail.contains(str, true)
                    }

            return FilterResults().apply {
                values = filteredResults
                count = filteredResults.size
            }
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            filtered = when {
                results == null -> arrayListOf()
                // A null values object falls through to the else branch, which follows the same
                // useFilter rule as the initial list.
                results.values != null -> results.values as List<IMember>
                else -> {
                    if (useFilter) {
                        arrayListOf()
                    } else {
                        origin
                    }
                }
            }

            // Routes through the override so checked flags are refreshed for the new result set.
            notifyDataSetChanged()
        }
    }

    /**
     * Caches the row's child views so each bind avoids repeated lookups.
     */
    private class ViewHolder(row: View) {

        val container: View = row.findViewById(R.id.container)
        val avatarContainer: View = row.findViewById(R.id.rl_avatar_container)
        val avatarImage: ImageView = row.findViewById(R.id.iv_avatar_image)
        val avatarTitle: TextView = row.findViewById(R.id.tv_avatar_title)
        val title: TextView = row.findViewById(R.id.tv_title)
        val subTitle: TextView = row.findViewById(R.id.tv_subtitle)
        val confirmIco: ImageView = row.findViewById(R.id.iv_confirm)
    }
}
