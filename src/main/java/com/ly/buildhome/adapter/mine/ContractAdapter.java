/*
 * Shows contract images followed by one extra tile for adding a new image, so the row count is the
 * list size plus one. Taps are reported through GwOnItemClicklistener with a code: 1 for the
 * delete icon and 0 for the tile itself. Delete icons appear only on contract tiles and only while
 * editable is true. setEditable and refreshAdapter both redraw every row.
 */
package com.ly.buildhome.adapter.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ly.buildhome.R;
import com.ly.buildhome.joggle.GwOnItemClicklistener;
import com.ly.buildhome.model.mine.Contract;
import com.ly.buildhome.util.Tools;

import java.util.List;

/**
 * 我的合同
 */

public class ContractAdapter extends RecyclerView.Adapter<ContractAdapter.AptitudeViewHolder> {

    private Context context;
    private List<Contract> listData;
    private GwOnItemClicklistener gwOnItemClicklistener;
    /**
     * Read only in onBindViewHolder, which is why setEditable triggers a full redraw.
     */
    private boolean editable = false;

    public ContractAdapter(Context context, List<Contract> listData) {
        this.context = context;
        this.listData = listData;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    public void refreshAdapter(List<Contract> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    public void setGwOnItemClicklistener(GwOnItemClicklistener gwOnItemClicklistener) {
        this.gwOnItemClicklistener = gwOnItemClicklistener;
    }

    @Override
    public AptitudeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_contract, parent, false);
        AptitudeViewHolder holder = new AptitudeViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final AptitudeViewHolder holder, final int position) {

        // The add tile is the position equal to the list size, or position 0 when the list is
        // null. Example: with two contracts the count is 3 and position 2 shows img_add_pic.
        if (listData == null || position == listData.size()) {
            holder.imageView.setImageResource(R.mipmap.img_add_pic);
            holder.imgDel.setVisibility(View.INVISIBLE);
        } else {

            Contract contract = listData.get(position);
            // Visibility is set in both branches so a recycled tile does not keep a delete icon
            // from an earlier bind.
            if(editable){
                holder.imgDel.setVisibility(View.VISIBLE);
            }else{
                holder.imgDel.setVisibility(View.INVISIBLE);
            }

            Tools.loadImage(context, contract.getPath(), R.mipmap.img_agent_res_1, holder.imageView);
        }

        // The add tile gets the same handlers, reporting code 0 with a position equal to the list
        // size, so the listener must compare the position with the list size to tell adding from
        // opening.
        if (gwOnItemClicklistener != null) {

            holder.imgDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gwOnItemClicklistener.onItemClicklistener(1, position);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gwOnItemClicklistener.onItemClicklistener(0, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as one row, the add tile alone.
        return listData == null ? 1 : listData.size() + 1;
    }

    public class AptitudeViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView, imgDel;

        public AptitudeViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img_contract_pic);
            imgDel = (ImageView) itemView.findViewById(R.id.img_contract_del);
        }
    }
}
