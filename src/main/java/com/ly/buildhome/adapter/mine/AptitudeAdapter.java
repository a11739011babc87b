/*
 * Shows one image per string in the list, loading each through Tools.loadImage with
 * R.mipmap.img_agent_res_4 passed alongside the view. There is no refresh method, so the list is
 * fixed at construction. The caller's list reference is kept, and any change to it needs a notify
 * call from outside. Taps go to an AdapterView.OnItemClickListener with a null parent and the
 * position as the id.
 */
package com.ly.buildhome.adapter.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ly.buildhome.R;
import com.ly.buildhome.util.Tools;

import java.util.List;

public class AptitudeAdapter extends RecyclerView.Adapter<AptitudeAdapter.AptitudeViewHolder>{

    private Context context;
    /**
     * Each entry is handed unchanged to Tools.loadImage.
     */
    private List<String> list;
    private AdapterView.OnItemClickListener onItemClickListener;

    public AptitudeAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public AptitudeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_agent_aptitude, parent, false);
        AptitudeViewHolder holder = new AptitudeViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final AptitudeViewHolder holder, final int position) {

        Tools.loadImage(context,list.get(position),R.mipmap.img_agent_res_4,holder.imageView);

        // The listener must be set before binding; rows bound earlier get no click handler.
        if(onItemClickListener!=null){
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
        // list must be non-null.
        return list.size();
    }

    public class AptitudeViewHolder extends RecyclerView.ViewHolder{

        ImageView imageView;
        public AptitudeViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img_agent_aptitude);
        }
    }
}
