/*
 * A RecyclerView adapter that lists workspaces and lets the user pick one, marking the chosen row
 * with a check view. The selection is held only as a globalId string in choice. update replaces
 * the list and seeds choice from the given current id while nothing is chosen, then reports the
 * resolved item to the listener. Row clicks change choice, redraw all rows and notify the
 * listener.
 */
package co.lorretia.nimbusnote.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import co.lorretia.nimbusnote.db.table.IWorkSpace
import com.bvblogic.nimbusnote.R

class AdapterWorkSpacesWithChoice(val context: Context, val listener: AdapterWorkSpacesWithChoiceListener) : RecyclerView.Adapter<AdapterWorkSpacesWithChoice.ViewHolder>() {

    private val inflater: LayoutInflater = context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    var items: List<IWorkSpace> = mutableListOf()

    init {
        // Stable ids come from getItemId, which hashes globalId, so two workspaces whose ids hash
        // alike would share an item id.
        setHasStableIds(true)
    }

    /**
     * An empty string means nothing is chosen, and update seeds a choice only then.
     */
    var choice: String = ""

    val selectedItem: IWorkSpace?
        get() = items.asSequence().filter { it.globalId == choice }.singleOrNull()

    fun isEmpty(): Boolean {
        return items.isEmpty()
    }

    fun update(currentWorkSpaceID: String?, data: List<IWorkSpace>) {
        this.items = data
        // Seeding waits for non-empty data. Once set, later updates keep the old choice even when
        // currentWorkSpaceID differs.
        if(choice == "" && !data.isEmpty() && currentWorkSpaceID != null){
            choice = currentWorkSpaceID
        }
        notifyDataSetChanged()
        // The listener is called on every update, even if the selection did not change or is null.
        listener.onChoice(selectedItem)
    }

    override fun getItemId(position: Int): Long {
        return items[position].globalId.hashCode().toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_selectable_with_subtitle, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val workSpace = items[position]

        holder?.tvTitle?.let {
            holder.tvTitle.text = workSpace.title
        }

        val email = workSpace.ownerEmail.toLowerCase()
        val subTitle = StringBuilder().apply {
            if (workSpace.isUserWorkSpace) {
                val count = workSpace.usageMembersInvites.toInt()
                // Zero invites shows the plain your_workspace text; 3 picks the plural form for
                // quantity 3, with 3 filled in.
                if (count == 0) {
                    append(context.getString(com.selvotro.cropper.R.string.your_workspace))
                } else {
                    append(context.resources.getQuantityString(com.selvotro.cropper.R.plurals.members_count, count, count))
                }
            } else {
                // Shared workspaces show the owner name, then "|" and the lowercased email when it
                // is non-empty; private ones show only the email.
                if (!workSpace.isPrivate) {
                    val name = workSpace.ownerName
                    append(name)
                    if (!TextUtils.isEmpty(email)) {
                        append("|").append(email)
                    }
                } else {
                    append(email)
                }
            }
        }.toString()

        holder?.tvDesc?.let {
            holder.tvDesc.text = subTitle
        }

        holder?.ivCheck?.let {
            holder.ivCheck.visibility = if (choice != workSpace.globalId) View.GONE else View.VISIBLE
        }

        holder?.itemView?.setOnClickListener {
            // Tapping the already chosen row does nothing, so a choice cannot be cleared by a tap.
            if (choice != workSpace.globalId) {
                choice = workSpace.globalId
                // A full refresh is needed so the previously checked row hides its check.
                notifyDataSetChanged()
                listener.onChoice(workSpace)
            }
        }
    }

    class ViewHolder(row: View) : RecyclerView.ViewHolder(row) {
        val tvTitle: TextView? = row?.findViewById(R.id.tv_title)
        val tvDesc: TextView? = row?.findViewById(R.id.tv_subtitle)
        val ivCheck: View? = row?.findViewById(R.id.iv_check)
    }

    interface AdapterWorkSpacesWithChoiceListener {
        fun onChoice(choice: IWorkSpace?)
    }

}
