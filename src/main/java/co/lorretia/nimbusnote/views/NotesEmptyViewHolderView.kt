/*
 * Shows the placeholder for an empty note list, in two variants: one for a simple workspace and
 * one for a first, newly created workspace. Construction inflates the layout and caches its
 * containers. setAfterWorskpaceCreate picks which variant is visible.
 * configEmptyContainerVisibility shows or hides the controls and the invite link by permission,
 * and fills in the current workspace title. configEmptyHolderListeners stores a choice listener
 * and routes taps on both variants' create buttons through onClick.
 */
package co.lorretia.nimbusnote.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.db.dao.WorkSpaceDao
import com.bvblogic.nimbusnote.R

class NotesEmptyViewHolderView : LinearLayout, View.OnClickListener {
    private var listener: onChoiceListener? = null

    private var simpleWorkspaceContainer: View? = null
    private var firstWorkspaceContainer: View? = null

    private var emptyControlsContainer: View? = null
    private var tvWorkSpaceTitle: TextView? = null
    private var tvInviteMembers: View? = null

    interface onChoiceListener {
        fun onChoiceCreateAudio()
        fun onChoiceCreateVideo()
        fun onChoiceCreateText()
        fun onChoiceCreateTodo()
        fun onChoiceCreatePhoto()
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The two shorter constructors delegate here, so ini runs once per instance whichever
     * constructor is used.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        ini()
    }


    /**
     * A field stays null if the inflated layout lacks that id, which is why later methods access
     * these views through null checks.
     */
    private fun ini() {
        context?.let {
            LayoutInflater.from(it).inflate(R.layout.view_empty_notes_workspace_empty_holder, this, true)
        }

        simpleWorkspaceContainer = findViewById(R.id.ll_simple_workspace_container)
        firstWorkspaceContainer = findViewById(R.id.ll_first_workspace_container)
        emptyControlsContainer = findViewById(R.id.ll_empty_controls_container)
        tvWorkSpaceTitle = findViewById(R.id.tv_workspace_title)
        tvInviteMembers = findViewById(R.id.tv_invite_members)
    }

    fun setAfterWorskpaceCreate(enable : Boolean) {
        // The two containers are mutually exclusive. With true, the first-workspace container
        // shows and the simple one is gone; with false, the reverse.
        simpleWorkspaceContainer?.visibility = if(enable) View.GONE else View.VISIBLE
        firstWorkspaceContainer?.visibility = if(enable) View.VISIBLE else View.GONE
    }

    fun configEmptyContainerVisibility(canEdit: Boolean, canInvite: Boolean) {
        if (emptyControlsContainer != null) {
            emptyControlsContainer?.visibility = if (canEdit) View.VISIBLE else View.GONE
        }
        if (tvInviteMembers != null) {
            tvInviteMembers?.visibility = if (canInvite) View.VISIBLE else View.GONE

        }
        if (tvWorkSpaceTitle != null) {
            // Fetches the current workspace from the DAO on every call. If there is none, the
            // title keeps whatever text it had before.
            val workSpaceDao: WorkSpaceDao = DaoProvider.getWorkSpaceDao()
            val workSpace = workSpaceDao.current
            workSpace?.let {
                tvWorkSpaceTitle?.text = it.title
            }
        }
    }

    fun setOnInviteClickListener(listener: View.OnClickListener) {
        tvInviteMembers?.setOnClickListener(listener)
    }

    /**
     * Taps do nothing until this has run, because onClick ignores them while listener is null. A
     * later call replaces the stored listener.
     */
    fun configEmptyHolderListeners(listener: onChoiceListener) {
        this.listener = listener
        val audio = findViewById<View>(R.id.emptyHolderAudio)
        val video = findViewById<View>(R.id.emptyHolderVideo)
        val text = findViewById<View>(R.id.emptyHolderText)
        val todo = findViewById<View>(R.id.emptyHolderTodo)
        val photo = findViewById<View>(R.id.emptyHolderPhoto)

        val audioFirstWorkSpace = findViewById<View>(R.id.emptywHolderAudio)
        val videoFirstWorkSpace = findViewById<View>(R.id.emptywHolderVideo)
        val textFirstWorkSpace = findViewById<View>(R.id.emptywHolderText)
        val todoFirstWorkSpace = findViewById<View>(R.id.emptywHolderTodo)
        val photoFirstWorkSpace = findViewById<View>(R.id.emptywHolderPhoto)

        audio?.setOnClickListener(this)
        video?.setOnClickListener(this)
        text?.setOnClickListener(this)
        todo?.setOnClickListener(this)
        photo?.setOnClickListener(this)

        audioFirstWorkSpace?.setOnClickListener(this)
        videoFirstWorkSpace?.setOnClickListener(this)
        textFirstWorkSpace?.setOnClickListener(this)
        todoFirstWorkSpace?.setOnClickListener(this)
        photoFirstWorkSpace?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Each pair of ids, one per variant, maps to the same callback. A null view or any other
        // id does nothing.
        when (v?.id) {
            R.id.emptyHolderAudio, R.id.emptywHolderAudio -> listener?.onChoiceCreateAudio()
            R.id.emptyHolderVideo, R.id.emptywHolderVideo -> listener?.onChoiceCreateVideo()
            R.id.emptyHolderText, R.id.emptywHolderText -> listener?.onChoiceCreateText()
            R.id.emptyHolderTodo, R.id.emptywHolderTodo -> listener?.onChoiceCreateTodo()
            R.id.emptyHolderPhoto, R.id.emptywHolderPhoto -> listener?.onChoiceCreatePhoto()
        }

    }
}
