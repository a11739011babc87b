/*
 * Lists StoreAgentModel agents in RecyclerView rows inflated from item_house_agent. Each row shows
 * the name with its store, a region line, phone, listing count and avatar. The list comes from the
 * constructor or from refreshAdapter, which rebinds all rows. A click listener set beforehand is
 * attached during binding.
 */
package com.ly.buildhome.adapter.house;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mivovel.ui.view.widget.RoundImageView;
import com.ly.buildhome.R;
import com.ly.buildhome.model.brand.StoreAgentModel;
import com.ly.buildhome.util.Tools;

import java.util.List;

/**
 * @description: 经纪人适配器
 */
public class HouseAgentAdapter extends RecyclerView.Adapter<HouseAgentAdapter.AgentViewHolder> {

    private Context context;
    private List<StoreAgentModel> listAgent;
    private AdapterView.OnItemClickListener onItemClickListener;

    /*
* 构造方法
* */
    public HouseAgentAdapter(Context context, List<StoreAgentModel> listAgent) {
        this.context = context;
        this.listAgent = listAgent;
    }

    /*
      * 点击事件
      * */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        // Binding reads this field, so rows bound before it is set get no click handler until they
        // are bound again.
        this.onItemClickListener = onItemClickListener;
    }

    //刷新数据
    public void refreshAdapter(List<StoreAgentModel> listAgent) {
        this.listAgent = listAgent;
        notifyDataSetChanged();
    }


    @Override
    public AgentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_house_agent, parent, false);
        AgentViewHolder holder = new AgentViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final AgentViewHolder holder, final int position) {
        // getItemCount returns 0 for a null list, so this line only runs with a list present.
        StoreAgentModel storeAgentModel = listAgent.get(position);

        // Shows the user and store names as "A(B)".
        holder.tvName.setText(storeAgentModel.getUser_name() + "(" + storeAgentModel.getStore().getStore_name() + ")");

        // Province, city and area names are joined with no separator, and each null part adds
        // nothing. For example, province P and area A with no city give "PA".
        holder.tvAddress.setText(

                (storeAgentModel.getProvince() == null ? "" : storeAgentModel.getProvince().getRegion_name()) +
                (storeAgentModel.getCity() == null ? "" : storeAgentModel.getCity().getRegion_name()) +
                        (storeAgentModel.getArea() == null ? "" : storeAgentModel.getArea().getRegion_name()));

        holder.tvPhone.setText(storeAgentModel.getPhone());
        // For example, a house count of 3 reads "共3套".
        holder.tvCount.setText("共"+storeAgentModel.getHouse_count()+"套");
        Tools.loadImage(context, storeAgentModel.getIcon(), R.mipmap.img_mine_avator, holder.roundImageView);

        // The position captured at bind time is passed as both position and id, with a null
        // parent.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClick(null, holder.itemView, position, position);
                }
            });
        }
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return listAgent == null ? 0 : listAgent.size();
    }

    public class AgentViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvPhone, tvAddress,tvCount;
        RoundImageView roundImageView;

        public AgentViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_agent_name);
            tvPhone = (TextView) itemView.findViewById(R.id.tv_agent_phone);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_agent_address);
            tvCount = (TextView) itemView.findViewById(R.id.tv_house_number);
            roundImageView = (RoundImageView) itemView.findViewById(R.id.img_house_agent);
        }
    }

}
