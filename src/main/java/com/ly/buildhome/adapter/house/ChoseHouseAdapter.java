/*
 * Shows a list of HouseModel listings as RecyclerView rows with one row marked as checked, so the
 * user can pick a single house. The constructor takes the list and the position that starts
 * checked. refreshAdapter swaps the list and setChoseIndex moves the mark; both calls rebind every
 * row. onBindViewHolder first draws the row's check image. It then fills the name, tag line, size
 * summary, rent or sale labels, orientation, floor, price, renovation and picture from the model
 * at that position, and attaches the click listener if one is set.
 */
package com.ly.buildhome.adapter.house;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ly.buildhome.R;
import com.ly.buildhome.constant.Constant;
import com.ly.buildhome.model.house.HouseModel;
import com.ly.buildhome.util.Tools;

import java.util.List;

/**
 * @description: 我的楼盘适配器--推荐选房,房源专员
 */
public class ChoseHouseAdapter extends RecyclerView.Adapter<ChoseHouseAdapter.ChoseHouseViewHolder> {

    private Context context;
    private List<HouseModel> houseModelList; //楼盘链表
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Position of the checked row. The value -1 matches no position, so until it changes every row
     * shows the unchecked image.
     */
    private int choseIndex = -1;

    /*
    * 构造方法
    * */
    public ChoseHouseAdapter(Context context, List<HouseModel> houseModelList, int choseIndex) {
        this.context = context;
        this.houseModelList = houseModelList;
        this.choseIndex = choseIndex;
    }

    /*
      * 点击事件
      * */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        // The listener is read during binding, so rows bound before this call stay without a click
        // handler until they are bound again.
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Both the old and the new checked row must swap images, so notifyDataSetChanged redraws every
     * row instead of one.
     */
    public void setChoseIndex(int choseIndex) {
        this.choseIndex = choseIndex;
        notifyDataSetChanged();
    }

    //刷新数据
    public void refreshAdapter(List<HouseModel> houseModelList) {
        // Replaces the list reference and rebinds every row. Passing null leaves the view empty
        // because getItemCount then returns 0.
        this.houseModelList = houseModelList;
        notifyDataSetChanged();
    }

    @Override
    public ChoseHouseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chose_house_recouse, parent, false);
        ChoseHouseViewHolder viewHolder = new ChoseHouseViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ChoseHouseAdapter.ChoseHouseViewHolder holder, final int position) {
        // The check image is set on every bind and before the data guard, so a recycled row never
        // keeps the mark of the row it showed before.
        if (choseIndex == position) {
            holder.imgChoseIndex.setImageResource(R.mipmap.img_chose_had_check);
        } else {  //未选中
            holder.imgChoseIndex.setImageResource(R.mipmap.img_chose_no_check);
        }

        if (houseModelList != null && houseModelList.size() > 0) {
            HouseModel houseModel = houseModelList.get(position);
            // Any exception while filling fields is caught and printed, for example a null
            // characteristic list, a null orientation or a renovation type outside
            // Constant.renovationType. Fields after the failing step then keep whatever the
            // recycled view last showed.
            try {
                holder.tvHouseName.setText(houseModel.getHouse_name());
                String haracteristic = "";
                // A name containing "号线" adds the text before it plus "/". Any other name replaces
                // everything gathered so far and adds no "/". For example, "地铁" then "3号线" gives
                // "地铁3/", which is trimmed to "地铁3". Two line names, "3号线" then "5号线", give "3/5".
                for (HouseModel.HouseHaracteristic hhb : houseModel.getHouse_haracteristic()) {
                    if (hhb.getName().contains("号线"))
                        haracteristic += hhb.getName().substring(0, hhb.getName().indexOf("号线")) + "/";
                    else haracteristic = hhb.getName();
                }
                if (haracteristic.length() > 0) {
                    // This drops the trailing "/" left by the loop. When the last name in the loop
                    // had no "号线", there is no trailing "/" and the name is kept whole, for
                    // example "地铁" stays "地铁".
                    if (haracteristic.endsWith("/")) haracteristic = haracteristic.substring(0, haracteristic.length() - 1);
                    holder.img6dp.setVisibility(View.VISIBLE);
                    holder.tvHaracteristic.setVisibility(View.VISIBLE);
                    if (haracteristic.contains("号线")) {
                        holder.tvHaracteristic.setText(haracteristic + "号线");
                    } else {
                        holder.tvHaracteristic.setText(haracteristic);
                    }

                } else {
                    // With no tags the views are still shown, with empty text, so tag text left
                    // over from a recycled row is cleared.
                    holder.img6dp.setVisibility(View.VISIBLE);
                    holder.tvHaracteristic.setVisibility(View.VISIBLE);
                    holder.tvHaracteristic.setText(haracteristic);
                }

                HouseModel.Village village = houseModel.getVillage();
                // Builds area, rooms and village. For example, area 90, 3 rooms, 2 halls and
                // village A give "90㎡/3室2厅/A". A null village leaves the text ending in "/".
                String temp = houseModel.getHouse_area() + "㎡" + "/" +
                        houseModel.getHouse_room() + "室" + houseModel.getHouse_hall() + "厅" + "/" +
                        (village == null ? "" : village.getVillage_name());

                holder.tvHouseDesc.setText(temp);
                // Type 1 is labelled as a rental priced per month. A rental_type of 2 shows "合租",
                // and any other value shows "整租". Every other type shows "二手房" with the price in
                // 万元.
                if (houseModel.getType() == 1) {
                    holder.tvRentType.setText(houseModel.getRental_type() == 2 ? "合租" : "整租");
                    holder.tvPriceUnit.setText("/月");
                } else {
                    holder.tvRentType.setText("二手房");
                    holder.tvPriceUnit.setText("万元");
                }

                holder.tvOrientation.setText(houseModel.getHouse_orientation().getName());
                // Current storey over top storey. For example, 5 and 18 give "5/18F".
                String floor = houseModel.getHouse_storey() + "/" + houseModel.getHouse_storey_max() + "F";
                holder.tvFloors.setText(floor);
                holder.tvPrice.setText(houseModel.getPrice() + "");
                // The renovation type is used directly as an array index, so a value outside the
                // array is handled by the catch below.
                holder.tvRenovation.setText(Constant.renovationType[houseModel.getRenovation_type()]);
                Tools.loadImage(context, houseModel.getHouse_logo(), R.mipmap.img_item_home_house, holder.imgHousePic);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The listener gets a null parent view and the bound position as both position and id.
        // That position is fixed when the row is bound.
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
        // A null list counts as empty, so binding never runs without a list.
        return houseModelList == null ? 0 : houseModelList.size();
    }

    /**
     * Looks up the row's views once, when the holder is created, so binding does not search the
     * layout again.
     */
    public class ChoseHouseViewHolder extends RecyclerView.ViewHolder {
        ImageView imgHousePic, imgChoseIndex, img6dp;
        TextView tvHouseName, tvHouseDesc, tvRentType, tvHaracteristic,
                tvOrientation, tvFloors, tvPrice, tvRenovation, tvPriceUnit;

        public ChoseHouseViewHolder(View itemView) {
            super(itemView);
            imgHousePic = (ImageView) itemView.findViewById(R.id.img_item_recommend_house);
            imgChoseIndex = (ImageView) itemView.findViewById(R.id.img_chose_index);
            tvHouseName = (TextView) itemView.findViewById(R.id.tv_item_recommend_house_name);
            tvHouseDesc = (TextView) itemView.findViewById(R.id.tv_item_recommend_house_desc);
            tvRentType = (TextView) itemView.findViewById(R.id.tv_item_recommend_house_rent_type);
            tvHaracteristic = (TextView) itemView.findViewById(R.id.tv_item_recommend_house_haracteristic);
            tvOrientation = (TextView) itemView.findViewById(R.id.tv_item_recommend_house_orientation);
            tvFloors = (TextView) itemView.findViewById(R.id.tv_item_recommend_house_floors);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_item_recommend_house_price);
            tvRenovation = (TextView) itemView.findViewById(R.id.tv_renovation_type);
            tvPriceUnit = (TextView) itemView.findViewById(R.id.tv_price_unit);
            img6dp = (ImageView) itemView.findViewById(R.id.tv_6_dp);
        }
    }
}
