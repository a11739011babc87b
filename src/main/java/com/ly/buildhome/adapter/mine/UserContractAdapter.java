/*
 * Shows contract images with a delete icon that appears only in edit mode, and reports taps by
 * position. setEditable switches the icon for all rows by rebinding them. Clicks go to the
 * GwOnItemClicklistener with code 1 for the delete icon and 0 for the item itself. Click handlers
 * are attached only while a row binds, so the listener should be set before rows bind, or the rows
 * rebound after it is set.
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

public class UserContractAdapter extends RecyclerView.Adapter<UserContractAdapter.AptitudeViewHolder> {

    private Context context;
    private List<Contract> listData;
    /**
     * Starts false, so delete icons stay hidden until setEditable(true) is called.
     */
    private boolean editable = false;
    private GwOnItemClicklistener gwOnItemClicklistener;

    public UserContractAdapter(Context context, List<Contract> listData) {
        this.context = context;
        this.listData = listData;
    }

    /**
     * Rebinds all rows so rows already on screen pick up the new icon visibility.
     */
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
    public void onBindViewHolder(AptitudeViewHolder holder, final int position) {

        Contract contract = listData.get(position);

        if (editable) {
            holder.imgDel.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so rows keep the same layout in
            // both modes.
            holder.imgDel.setVisibility(View.INVISIBLE);
        }

        // img_agent_res_1 is passed as the placeholder for the image loaded from the contract
        // path.
        Tools.loadImage(context, contract.getPath(), R.mipmap.img_agent_res_1, holder.imageView);

        // If the listener is null at bind time, no handlers are set. A recycled holder then keeps
        // whatever handlers an earlier bind gave it.
        if (gwOnItemClicklistener != null) {
            holder.imgDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time. After the list changes, rows must be
                    // rebound, as refreshAdapter does, so that the reported indexes match the
                    // list.
                    gwOnItemClicklistener.onItemClicklistener(1, position);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gwOnItemClicklistener.onItemClicklistener(0, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, unlike in the red packet adapter.
        return listData == null ? 0 : listData.size();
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
