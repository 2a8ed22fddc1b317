/*
 * Lists workspaces in a RecyclerView, giving the current workspace a check icon and a visible more
 * button. A tap on a row goes to the listener's onClick, and a tap on the more button goes to
 * onClickMore along with the button view. setItems swaps in a new list and redraws every row.
 * Stable ids are derived from each workspace's global id.
 */
package co.lorretia.note.adapter.menu;

import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.nimbusnote.db.table.IWorkSpace;

import com.bvblogic.nimbusnote.R;

import java.util.ArrayList;
import java.util.List;

public class WorkSpaceMenuAdapter extends RecyclerView.Adapter<WorkSpaceMenuAdapter.ViewHolder> {

    private List<IWorkSpace> workSpaceObj = new ArrayList<>();
    private WorkSpaceMenuAdapterListener listener;

    public WorkSpaceMenuAdapter(){
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // Any exception, such as a null global id or an index out of range, makes the id 0, so
        // every such row shares id 0.
        try{
            return workSpaceObj.get(position).getGlobalId().hashCode();
        }catch (Exception e){
            return 0;
        }
    }

    public void setListener(WorkSpaceMenuAdapterListener listener) {
        this.listener = listener;
    }

    public void removeClickListener(){
        this.listener = null;
    }

    public  void setItems(List<IWorkSpace> workSpaceObj){
        // The reference is kept, not copied, and every row is rebound afterwards.
        this.workSpaceObj = workSpaceObj;

        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_workspace_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        IWorkSpace workSpaceObj = this.workSpaceObj.get(position);

        // The current flag drives three views below: the check icon, the more button's visibility
        // and its click listener.
        boolean isCurrent = workSpaceObj.isCurrent();

        holder.tvTitle.setText(workSpaceObj.getTitle());
        // Non-current rows get a null drawable, which clears a check icon left over from a
        // recycled row; the icon comes from the cropper library's resources.
        holder.ivIco.setImageDrawable(isCurrent ? new ContextWrapper(holder.ivIco.getContext()).getDrawable(com.selvotro.cropper.R.drawable.ic_check_light_24px): null);
        holder.ivMore.setVisibility(isCurrent ? View.VISIBLE: View.GONE);
        // Rows that are not current get a null listener, so a reused holder keeps no more-button
        // action from an earlier bind.
        holder.ivMore.setOnClickListener(isCurrent ? (v) ->{
            if(listener!=null){
                listener.onClickMore(workSpaceObj,holder.ivMore);
            }
        } : null);

        holder.container.setOnClickListener((v) ->{
            if(listener!=null){
                listener.onClick(workSpaceObj);
            }
        });

        String desc = workSpaceObj.getDescTitle();
        // TextUtils.isEmpty treats both null and "" as empty, hiding the subtitle in either case.
        holder.tvSubTitle.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
        holder.tvSubTitle.setText(desc);
    }

    @Override
    public int getItemCount() {
        return workSpaceObj.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private CardView cardView;
        private View container;
        private ImageView ivIco;
        private ImageView ivMore;
        private TextView tvTitle,tvSubTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            ivIco = itemView.findViewById(R.id.iv_ico);
            ivMore = itemView.findViewById(R.id.iv_more);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvSubTitle = itemView.findViewById(R.id.tv_subtitle);
            container = itemView.findViewById(R.id.root);
        }
    }

    public interface WorkSpaceMenuAdapterListener{
        void onClick(IWorkSpace workSpaceObj);
        void onClickMore(IWorkSpace workSpaceObj, View v);
    }
}
