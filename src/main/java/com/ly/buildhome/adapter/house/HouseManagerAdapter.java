/*
 * Shows the user's house listings as swipeable rows, each with a content area that opens the item
 * and a menu area that deletes it. onBindViewHolder turns a HouseModel into display text: joined
 * characteristics, a size and layout summary, rent or sale labels, a floor string and a renovation
 * label taken from a constant array. Content taps go to an AdapterView.OnItemClickListener. Delete
 * taps go to an OnRightOnclickListener and then close the swipe menu. The caller owns the list and
 * calls refreshAdapter after changing it.
 */
package com.ly.buildhome.adapter.house;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ly.buildhome.R;
import com.ly.buildhome.componet.swipelayout.SwipeHorizontalMenuLayout;
import com.ly.buildhome.constant.Constant;
import com.ly.buildhome.joggle.OnRightOnclickListener;
import com.ly.buildhome.model.house.HouseModel;
import com.ly.buildhome.util.Tools;

import java.util.List;

public class HouseManagerAdapter extends RecyclerView.Adapter<HouseManagerAdapter.HouseManagerViewHolder> {
    private List<HouseModel> listHouse;
    private Context context;
    private OnRightOnclickListener onRightOnclickListener;
    /**
     * Must be set before rows are bound; rows bound while it is null get no content click handler
     * until they are rebound.
     */
    private AdapterView.OnItemClickListener onItemClickListener;

    public HouseManagerAdapter(Context context, List<HouseModel> listHouse) {
        this.context = context;
        this.listHouse = listHouse;
    }


    /**
     * Swaps the held list reference and rebinds all rows. getItemCount calls size() on this list,
     * so a list must always be held.
     */
    public void refreshAdapter(List<HouseModel> listHouse) {
        this.listHouse = listHouse;
        notifyDataSetChanged();
    }

    public void setOnRightOnclickListener(OnRightOnclickListener onRightOnclickListener) {
        this.onRightOnclickListener = onRightOnclickListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public HouseManagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_manager_house, parent, false);
        HouseManagerViewHolder viewHolder = new HouseManagerViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final HouseManagerViewHolder holder, final int position) {
        if (listHouse != null && listHouse.size() > 0) {
            HouseModel houseModel = listHouse.get(position);
            holder.tvHouseName.setText(houseModel.getHouse_name());
            //特色
            String haracteristic = "";
            // Joins the characteristic names with "/" and then drops the trailing slash, so names
            // A and B build "A/B/" and end up as "A/B". With no characteristics the string stays
            // empty and the label is hidden. The returned list must be non-null for the loop to
            // run.
            for (HouseModel.HouseHaracteristic hhb : houseModel.getHouse_haracteristic()) {
                haracteristic += hhb.getName() + "/";
            }
            if (haracteristic.length() > 0) {
                holder.tvHaracteristic.setVisibility(View.VISIBLE);
                haracteristic = haracteristic.substring(0, haracteristic.length() - 1);
            } else {
                holder.tvHaracteristic.setVisibility(View.GONE);
            }
            holder.tvHaracteristic.setText(haracteristic);

            // An is_deal value of 1 turns swiping off so the delete menu cannot be revealed. Any
            // other value turns it back on, which matters because a recycled row may have had
            // swiping disabled.
            if (houseModel.getIs_deal() == 1) {
                holder.swipeHorizontalMenuLayout.setSwipeEnable(false);
            } else {
                holder.swipeHorizontalMenuLayout.setSwipeEnable(true);
            }
            HouseModel.Village village = houseModel.getVillage();
            // Area 90, 3 rooms, 2 halls and village V give "90㎡/3室2厅/V". A null village leaves the
            // text ending in "/".
            String temp = houseModel.getHouse_area() + "㎡/" + houseModel.getHouse_room() + "室" + houseModel.getHouse_hall() + "厅/" + (village == null ? "" : village.getVillage_name());
            holder.tvHouseDesc.setText(temp);
            //租赁或二手房
            if (houseModel.getType() == 1) {
                //2.合租 1.整租
                holder.tvRentType.setText(houseModel.getRental_type() == 2 ? "合租" : "整租");
                // Type 1 is a rental: a rental_type of 2 is labelled 合租, any other value 整租, and
                // the price is shown per month.
                holder.tvPriceUnit.setText("/月");
            } else {
                // Any type other than 1 is shown as 二手房, with the price in 万元.
                holder.tvRentType.setText("二手房");
                holder.tvPriceUnit.setText("万元");
            }
            holder.tvOrientation.setText(houseModel.getHouse_orientation().getName());
            // Current floor over top floor plus F, so 5 and 18 give "5/18F".
            String floor = houseModel.getHouse_storey() + "/" + houseModel.getHouse_storey_max() + "F";
            holder.tvFloors.setText(floor);
            holder.tvPrice.setText(houseModel.getPrice() + "");
            // getRenovation_type is used directly as an index into Constant.renovationType, so it
            // must lie within that array's bounds.
            holder.tvRenovation.setText(Constant.renovationType[houseModel.getRenovation_type()] + "");
            Tools.loadImage(context, houseModel.getHouse_logo(), R.mipmap.img_item_home_house, holder.imgHousePic);
        }
        //点击事件
        if (onItemClickListener != null) {
            // Attached to the content area only, apart from the delete area. The listener still
            // receives itemView, a null parent and the position as id.
            holder.llContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(null, holder.itemView, position, position);
                }
            });
        }
        //删除
        holder.rlDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the content handler, this handler is always attached. The callback is
                // optional, and the menu is closed with an argument of 500 whether or not a
                // callback ran.
                if (onRightOnclickListener != null) {
                    onRightOnclickListener.onRightClick(position);
                }
                holder.swipeHorizontalMenuLayout.smoothCloseMenu(500);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listHouse.size();
    }

    public class HouseManagerViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llContent;
        RelativeLayout rlDel;
        SwipeHorizontalMenuLayout swipeHorizontalMenuLayout;
        ImageView imgHousePic;
        TextView tvHouseDesc, tvHouseName, tvRentType, tvHaracteristic, tvOrientation, tvFloors, tvPrice, tvRenovation, tvPriceUnit;

        public HouseManagerViewHolder(View itemView) {
            super(itemView);
            // The casts require item_manager_house to declare these ids with matching view types,
            // or creating the holder throws ClassCastException.
            llContent = (LinearLayout) itemView.findViewById(R.id.smContentView);
            rlDel = (RelativeLayout) itemView.findViewById(R.id.smMenuViewRight);
            swipeHorizontalMenuLayout = (SwipeHorizontalMenuLayout) itemView.findViewById(R.id.sml);
            imgHousePic = (ImageView) itemView.findViewById(R.id.img_item_recommend_house);
            tvHouseName = (TextView) itemView.findViewById(R.id.tv_item_recommend_house_name);
            tvHouseDesc = (TextView) itemView.findViewById(R.id.tv_item_recommend_house_desc);
            tvRentType = (TextView) itemView.findViewById(R.id.tv_item_recommend_house_rent_type);
            tvHaracteristic = (TextView) itemView.findViewById(R.id.tv_item_recommend_house_haracteristic);
            tvOrientation = (TextView) itemView.findViewById(R.id.tv_item_recommend_house_orientation);
            tvFloors = (TextView) itemView.findViewById(R.id.tv_item_recommend_house_floors);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_item_recommend_house_price);
            tvRenovation = (TextView) itemView.findViewById(R.id.tv_renovation_type);
            tvPriceUnit = (TextView) itemView.findViewById(R.id.tv_price_unit);
        }
    }
}
