/*
 * Binds a list of AgencyModel stores into RecyclerView rows showing name, address, phone, a
 * formatted distance, a star score, a cover image and a pile of agent avatars. Callers construct
 * it with a context and the list, may register an AdapterView.OnItemClickListener, and later swap
 * data through refreshAdapter, which redraws every row. Each bind fills the widgets cached by
 * StoreViewHolder. When a listener is set, the bind also wires three click targets that report the
 * row position, and the id argument tells which target was hit.
 */
package com.ly.buildhome.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivovel.ui.view.widget.RoundImageView;
import com.ly.buildhome.R;
import com.ly.buildhome.componet.CustomStarBar;
import com.ly.buildhome.componet.PileLayout;
import com.ly.buildhome.model.brand.AgencyModel;
import com.ly.buildhome.util.CommonUtil;
import com.ly.buildhome.util.Tools;

import java.util.List;

public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.StoreViewHolder> {
    private Context context;
    private List<AgencyModel> listAgency;

    /**
     * Receives row clicks with a null AdapterView argument; the id is 0 for the whole row or the
     * "to see" text and 1 for the agent avatar area.
     */
    private AdapterView.OnItemClickListener onItemClickListener;

    public StoreAdapter(Context context, List<AgencyModel> listAgency) {
        this.context = context;
        this.listAgency = listAgency;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Stores the caller's list reference instead of copying it, so later changes the caller makes
     * to that list appear on the next bind; notifyDataSetChanged then rebinds all visible rows.
     */
    public void refreshAdapter(List<AgencyModel> listAgency) {
        this.listAgency = listAgency;
        notifyDataSetChanged();
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_store_fragment, parent, false);
        StoreViewHolder viewHolder = new StoreViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final StoreViewHolder holder, final int position) {
        // Indexing needs no null check on the list: getItemCount reports 0 for a null list, so no
        // position is bound then.
        AgencyModel agencyModel = listAgency.get(position);
        if (agencyModel != null) {
            holder.tvTitle.setText(agencyModel.getStore_name());
            holder.tvAddress.setText(agencyModel.getXs_address());
            holder.tvPhone.setText(agencyModel.getTel());
            holder.tvDistance.setText(CommonUtil.getDistanceDesc(agencyModel.getDistance()));

            holder.starBar.setStarMark(agencyModel.getScore());
            holder.starBar.setCanClickable(false);
            // The avatar pile is rebuilt on every bind because the holder may have shown another
            // store before.
            initPraises(agencyModel, holder.pileLayout);
            Tools.loadImage(context, agencyModel.getImage(), R.mipmap.img_item_home_house, holder.imageView);
        }
        // Click handlers are attached only if a listener is registered at bind time, so a listener
        // set later reaches only rows bound after that.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClick(null, holder.itemView, position, 0);
                }
            });
            holder.tvToSee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClick(null, holder.itemView, position, 0);
                }
            });
            holder.rlAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id of 1 lets the receiver tell an avatar-area tap from the two targets
                    // above, which both pass 0.
                    onItemClickListener.onItemClick(null, holder.itemView, position, 1);
                }
            });
        }
    }

    /**
     * Rebuilds the avatar pile from the agency's agent list. It clears the container first,
     * because holders are reused across positions and old avatars would otherwise stack up with
     * the new ones. It then inflates one RoundImageView per agent and loads that agent's icon,
     * with the default avatar as placeholder. An empty agent list leaves the pile empty.
     */
    public void initPraises(AgencyModel agencyModel, PileLayout container) {
        //添加头像图片
        container.removeAllViews();
        LayoutInflater mInflater = LayoutInflater.from(context);
        for (int i = 0; i < agencyModel.getAgent().size(); i++) {
            // Inflated with attachToRoot false so the call returns the avatar view itself, which
            // the cast needs; addView below then attaches it to the pile.
            RoundImageView view = (RoundImageView) mInflater.inflate(R.layout.item_round_image, container, false);
            Tools.loadImage(context, agencyModel.getAgent().get(i).getIcon(), R.mipmap.img_mine_avator, view);
            container.addView(view);
        }
    }

    @Override
    public int getItemCount() {
        return listAgency == null ? 0 : listAgency.size();
    }

    /**
     * Looks up every widget of item_store_fragment once when the holder is created, so binding
     * only has to set values.
     */
    public class StoreViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvAddress;
        TextView tvPhone;
        TextView tvDistance;
        CustomStarBar starBar;
        ImageView imageView;
        PileLayout pileLayout;
        TextView tvToSee;
        RelativeLayout rlAvatar;

        public StoreViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_store_content_title);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_store_content_address);
            tvPhone = (TextView) itemView.findViewById(R.id.tv_store_content_phone);
            tvDistance = (TextView) itemView.findViewById(R.id.tv_store_content_distance);
            starBar = (CustomStarBar) itemView.findViewById(R.id.sb_store_content_score);
            imageView = (ImageView) itemView.findViewById(R.id.img_store_content_pic);
            pileLayout = (PileLayout) itemView.findViewById(R.id.img_overlap_view);
            tvToSee = (TextView) itemView.findViewById(R.id.tv_to_see);
            rlAvatar = (RelativeLayout) itemView.findViewById(R.id.rl_agent_avatar);
        }
    }
}
