/*
 * A RecyclerView adapter over a mutable list of IMember, plus two role helpers shared by the
 * member screens. update replaces the list and remove drops members, each followed by a full
 * redraw. onBindViewHolder fills a ViewHolder's three TextViews. roleTitle and chooseRole read the
 * same string array by Role ordinal, so dialog indexes and Role ordinals line up.
 */
package co.lorretia.nimbusnote.fragment.workspace.manage.permission

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.lorretia.core.ui.dialog.BaseDialogCompat

import com.bvblogic.nimbusnote.R
import com.norneno.nimbussdk.net.beans.enums.Role
import com.norneno.nimbussdk.net.response.entities.interfaces.IMember
import com.norneno.nimbussdk.net.response.entities.interfaces.IWorkSpaceMember

/**
 * Rows of workspace members with their roles: the name, the email (or user id) and the role,
 * pending invites marked as such. A tap on a row hands its member to onClick.
 */
class WorkSpaceMembersRoleAdapter(private val onClick: (IMember) -> Unit) : RecyclerView.Adapter<WorkSpaceMembersRoleAdapter.ViewHolder>() {

    /**
     * Public and mutable: the screens read it for bulk role changes and invitations. Changes made
     * to it from outside show only after notifyDataSetChanged.
     */
    val items: MutableList<IMember> = mutableListOf()

    fun update(members: List<IMember>) {
        items.clear()
        items.addAll(members)
        notifyDataSetChanged()
    }

    /**
     * Matches by equals; listed members that are not in the rows are ignored.
     */
    fun remove(members: List<IMember>) {
        items.removeAll(members)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_workspace_member_role, parent, false))
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val member = items[position]
        val context = holder.itemView.context
        holder.title.text = member.userName
        holder.subtitle.text = member.emailOrUserID
        // The subtitle is hidden when it repeats the name, so a member whose name is its email
        // shows one line.
        holder.subtitle.visibility = if (member.emailOrUserID == member.userName) View.GONE else View.VISIBLE
        // Only IWorkSpaceMember rows can be pending; a plain IMember always shows just its role
        // title.
        holder.role.text = if (member is IWorkSpaceMember && member.isPendingInvite)
            context.getString(R.string.workspace_member_role_pending, roleTitle(context, member.role))
        else
            roleTitle(context, member.role)
        holder.itemView.setOnClickListener { onClick(member) }
    }

    class ViewHolder(row: View) : RecyclerView.ViewHolder(row) {
        val title: TextView = row.findViewById(R.id.tv_title)
        val subtitle: TextView = row.findViewById(R.id.tv_subtitle)
        val role: TextView = row.findViewById(R.id.tv_role)
    }

    companion object {

        fun roleTitle(context: Context, role: Role?): String {
            // Indexes the array by ordinal, so the array must list titles in Role's order with an
            // entry for every role; a null role shows as READER's title.
            return context.resources.getStringArray(R.array.workspace_member_roles)[(role ?: Role.READER).ordinal]
        }

        /**
         * Lets the user pick a role (the roles in Role's order), with the given role checked.
         */
        fun chooseRole(context: Context, current: Role?, onChosen: (Role) -> Unit) {
            BaseDialogCompat.getIntance(context)
                    .title(R.string.workspace_member_choose_role)
                    .items(*context.resources.getStringArray(R.array.workspace_member_roles))
                    .itemsCallbackSingleChoice(current?.ordinal ?: -1) { _, _, which, _ ->
                        onChosen(Role.values()[which])
                        true
                    }
                    .positiveText(R.string.text_ok_change_tags_activity)
                    .negativeText(R.string.text_cancel)
                    .show()
        }
    }
}
