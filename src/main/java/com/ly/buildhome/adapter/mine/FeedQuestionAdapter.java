/*
 * Shows feedback image strings, plus an add tile while there are fewer than nine images, reusing
 * the contract item layout. Every image tile shows its delete icon. Taps go through
 * GwOnItemClicklistener with code 1 for delete and 0 for the tile. refreshAdapter replaces the
 * list and redraws; the list must be non-null.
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
import com.ly.buildhome.util.Tools;

import java.util.List;

/**
 * 意见反馈
 */

public class FeedQuestionAdapter extends RecyclerView.Adapter<FeedQuestionAdapter.AptitudeViewHolder> {

    private Context context;
    private List<String> listData;
    private GwOnItemClicklistener gwOnItemClicklistener;

    public FeedQuestionAdapter(Context context, List<String> listData) {
        this.context = context;
        this.listData = listData;
    }

    public void refreshAdapter(List<String> listData) {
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

        // When nine or more images are present no position equals the list size, so no add tile is
        // drawn.
        if (position == listData.size()) {
            holder.imageView.setImageResource(R.mipmap.img_add_pic);
            holder.imgDel.setVisibility(View.INVISIBLE);
        } else {

            String url = listData.get(position);
            // Set on each bind because a recycled add tile would otherwise keep its delete icon
            // hidden.
            holder.imgDel.setVisibility(View.VISIBLE);

            Tools.loadImage(context, url, R.mipmap.img_agent_res_1, holder.imageView);
        }

        if (gwOnItemClicklistener != null) {

            holder.imgDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gwOnItemClicklistener.onItemClicklistener(1, position);
                }
            });

            // A code 0 with a position equal to the list size means the add tile was tapped.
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
        // Caps when the add tile appears: eight images give nine rows with the add tile at
        // position 8, while nine images give nine rows and no add tile. Above nine, every image is
        // shown and there is still no add tile.
        return listData.size()< 9 ? listData.size() + 1 : listData.size();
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
