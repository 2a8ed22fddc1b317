/*
 * Lists workspace members in a RecyclerView and lets the user pick one, which is marked with a
 * check icon. The checked flag is stored on each member through IEditableMember, and the adapter
 * keeps the current pick in selectedNow. A tap schedules select after a short delay. select
 * unchecks the previous pick, checks the new one, refreshes the affected rows and reports the
 * member to the listener. update replaces the whole list and leaves selectedNow as it was.
 */
package co.lorretia.nimbusnote.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bvblogic.nimbusnote.R
import com.norneno.nimbussdk.net.beans.enums.Role
import com.norneno.nimbussdk.net.response.entities.interfaces.IEditableMember
import com.norneno.nimbussdk.net.response.entities.interfaces.IWorkSpaceMember

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Адаптер для показа списков юзверов внутри воркспейса
 * с выбором одного из них.
 */
class AdapterWorkSpaceMembersWithChoice(context: Context, val listener: AdapterWorkSpaceMembersListener) : RecyclerView.Adapter<AdapterWorkSpaceMembersWithChoice.ItemViewHolder>() {
    private val inflater: LayoutInflater

    private var items: List<IWorkSpaceMember?> = ArrayList()
    private var selectedNow: IWorkSpaceMember? = null

    val isEmpty: Boolean
        get() = items.isEmpty()

    init {
        inflater = LayoutInflater.from(context)
        // Stable ids let RecyclerView match rows across notifyDataSetChanged; getItemId derives
        // each id from the hash of the member's emailOrUserID.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        return items[position]!!.emailOrUserID.hashCode().toLong()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    val selectedItem: IWorkSpaceMember?
        get() = selectedNow

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = inflater.inflate(R.layout.item_email_contact_avatar_comfirm_label, parent, false)
        return ItemViewHolder(view)
    }

    fun update(members: List<IWorkSpaceMember>) {
        items = members
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(vh: ItemViewHolder, position: Int) {
        val member = items[position]
        // Every member passed to update must also implement IEditableMember, or this cast throws.
        val checked = (member as IEditableMember).isChecked
        vh.title.text = member.userName.toString()
        // The subtitle shows the email or id only when it differs from the displayed name; when
        // both are the same string, it is hidden.
        vh.subTitle.visibility = if (member.emailOrUserID != member.userName.toString()) {
            vh.subTitle.text = member.emailOrUserID
            View.VISIBLE
        } else View.GONE

        vh.label.visibility = if (member.role == Role.ADMIN) View.VISIBLE else View.GONE
        vh.check.visibility = if (checked) View.VISIBLE else View.GONE

        if (!TextUtils.isEmpty(member.avatar)) {
            vh.avatarImage.visibility = View.VISIBLE
            Glide.with(vh.container.context).load(member.avatar).into(vh.avatarImage)
        } else {
            vh.avatarImage.visibility = View.GONE
            // Without an avatar URL, the first character of the user name is shown in place of the
            // image.
            vh.avatarTitle.text = member.userName?.subSequence(0, 1)
        }
        // The tapped view posts the selection to run 200 ms later, passing the position captured
        // at bind time.
        vh.container.setOnClickListener { view1 -> view1.postDelayed({ select(position, member, true) }, 200) }
    }

    /**
     * Clearing the old pick first keeps at most one member checked, and tapping the same member
     * again unchecks it and then rechecks it. The final isChecked comes from enable, so passing
     * false leaves the member unchecked while selectedNow still points at it.
     */
    internal fun select(pos: Int, member: IWorkSpaceMember?, enable: Boolean) {
        //сбрасываем текущего выбранного
        if (selectedNow != null) {
            val indexOf = items.indexOf(selectedNow)
            (selectedNow as IEditableMember).isChecked = false
            notifyItemChanged(indexOf)
        }

        selectedNow = member
        if (selectedNow != null) {
            (selectedNow as IEditableMember).isChecked = true
            notifyItemChanged(items.indexOf(selectedNow))
        }
        (member as IEditableMember).isChecked = enable
        notifyItemChanged(pos)
        listener.onItemSelected(member)
    }

    interface AdapterWorkSpaceMembersListener {
        fun onItemSelected(member: IWorkSpaceMember)
    }

    class ItemViewHolder(row: View) : RecyclerView.ViewHolder(row) {
        val container: View = row.findViewById<View>(R.id.cl_container) as View
        val check: View = row.findViewById<View>(R.id.iv_check) as View

        val avatarImage: ImageView = row.findViewById<View>(R.id.iv_avatar_image) as CircleImageView
        val done: View = row.findViewById<View>(R.id.iv_done) as View
        val avatarTitle: TextView = row.findViewById<View>(R.id.tv_avatar_title) as TextView

        val title: TextView = row.findViewById<View>(R.id.tv_title) as TextView
        val subTitle: TextView = row.findViewById<View>(R.id.tv_subtitle) as TextView
        val label: View = row.findViewById<View>(R.id.tv_label) as View
    }
}
