/*
 * Fills recommended-house rows from HouseModel entries with name, a feature tag, size and layout,
 * price with unit, orientation, floor, renovation type, a payment flag and a picture. Rows for
 * rentals (type 1) and second-hand homes differ in flag images, rent-type text and price unit. All
 * field filling runs inside one try block. An exception prints its stack trace and leaves the
 * remaining fields of that row as they were. refreshAdapter swaps the list and redraws, and a
 * registered click listener gets the row position as both position and id.
 */
package com.ly.buildhome.adapter.home;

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
 * 推荐位
 */
public class RecommendHouseAdapter extends RecyclerView.Adapter<RecommendHouseAdapter.RecommendViewHolder> {
    private Context context;
    private List<HouseModel> houseModelList;
    private AdapterView.OnItemClickListener onItemClickListener;

    public RecommendHouseAdapter(Context context, List<HouseModel> houseModelList) {
        this.context = context;
        this.houseModelList = houseModelList;
    }

    public void refreshAdapter(List<HouseModel> houseModelList) {
        this.houseModelList = houseModelList;
        notifyDataSetChanged();
    }

    @Override
    public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_recommend_house, parent, false);
        RecommendViewHolder holder = new RecommendViewHolder(view);
        return holder;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(final RecommendViewHolder holder, final int position) {
        if (houseModelList != null && houseModelList.size() > 0) {
            HouseModel houseModel = houseModelList.get(position);
            try {
                holder.tvHouseName.setText(houseModel.getHouse_name());

                // Builds the feature tag from the house features. A name containing "号线" adds the
                // text before its first "号线" plus "/", and any other name replaces everything
                // gathered so far. For example "1号线" then "3号线" give "1/3/", trimmed below to
                // "1/3". "1号线" followed by a plain name gives just that plain name.
                String haracteristic = "";
                for (HouseModel.HouseHaracteristic hhb : houseModel.getHouse_haracteristic()) {
                    if (hhb.getName().contains("号线")) {
                        haracteristic += hhb.getName().substring(0, hhb.getName().indexOf("号线")) + "/";
                    } else {
                        haracteristic = hhb.getName();
                    }
                }
                if (haracteristic.length()>0){
                    // Drops the trailing "/" left by the joined case; a plain feature name is kept
                    // whole.
                    if (haracteristic.endsWith("/")) {
                        haracteristic = haracteristic.substring(0, haracteristic.length() - 1);
                    }
                    holder.img6dp.setVisibility(View.VISIBLE);
                    holder.tvHaracteristic.setVisibility(View.VISIBLE);
                    if (haracteristic.contains("号线")) {
                        holder.tvHaracteristic.setText(haracteristic + "号线");
                    } else {
                        holder.tvHaracteristic.setText(haracteristic);
                    }
                } else {
                    // With no features the tag views are still shown, holding the empty string.
                    holder.img6dp.setVisibility(View.VISIBLE);
                    holder.tvHaracteristic.setVisibility(View.VISIBLE);
                    holder.tvHaracteristic.setText(haracteristic);
                }
                HouseModel.Village village = houseModel.getVillage();
                // Example: area 89, 3 rooms, 2 halls and no village give "89㎡/3室2厅/", with an
                // empty string in place of the village name.
                String temp = houseModel.getHouse_area() + "㎡/" + houseModel.getHouse_room() + "室" + houseModel.getHouse_hall() + "厅/" + (village == null ? "" : village.getVillage_name());
                holder.tvHouseDesc.setText(temp);
                //0=二手房 1=租房
                if (houseModel.getType() == 1) {
                    // For rentals, payment_type 1 picks the instalment flag's _get image and any
                    // other value its _not image. rental_type 2 reads as shared rental and any
                    // other value as whole rental, with the price shown per month.
                    if (houseModel.getPayment_type() == 1) {
                        holder.imgFlag.setImageResource(R.mipmap.img_house_details_fen_qi_get);//分期
                    } else {
                        holder.imgFlag.setImageResource(R.mipmap.img_house_details_fen_qi_not);
                    }
                    holder.tvRentType.setText(houseModel.getRental_type() == 2 ? "合租" : "整租");
                    holder.tvPriceUnit.setText("/月");
                } else {
                    // Any type other than 1 is treated as second-hand: payment_type picks between
                    // the two mortgage flag images the same way, and the price is shown in units
                    // of 10,000 yuan.
                    if (houseModel.getPayment_type() == 1) {
                        holder.imgFlag.setImageResource(R.mipmap.img_house_details_an_jie_get);
                    } else {
                        holder.imgFlag.setImageResource(R.mipmap.img_house_details_an_jie_not);
                    }
                    holder.tvRentType.setText("二手房");
                    holder.tvPriceUnit.setText("万元");
                }
                // getHouse_orientation() must be non-null; if it throws, filling stops and the
                // floor, price, renovation and picture keep their previous values.
                holder.tvOrientation.setText(houseModel.getHouse_orientation().getName());
                // Example: storey 5 with a maximum of 18 gives "5/18F".
                String floor = houseModel.getHouse_storey() + "/" + houseModel.getHouse_storey_max() + "F";
                holder.tvFloors.setText(floor);
                holder.tvPrice.setText(houseModel.getPrice() + "");
                // renovation_type is used directly as an index into Constant.renovationType, so it
                // must lie within that array; an out-of-range value is caught like any other
                // exception.
                holder.tvRenovation.setText(Constant.renovationType[houseModel.getRenovation_type()]);
                Tools.loadImage(context, houseModel.getHouse_logo(), R.mipmap.img_item_home_house, holder.imgHousePic);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The click handler sits outside the try block, so it is wired even when filling the row
        // failed partway.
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
        return houseModelList == null ? 0 : houseModelList.size();
    }

    /**
     * Caches every widget of item_home_recommend_house once per holder, including the divider
     * image and the payment flag.
     */
    public class RecommendViewHolder extends RecyclerView.ViewHolder {
        ImageView imgHousePic;
        TextView tvHouseName;
        TextView tvHouseDesc;
        TextView tvRentType;
        TextView tvHaracteristic;
        TextView tvOrientation;
        TextView tvFloors;
        TextView tvPrice;
        TextView tvRenovation;
        TextView tvPriceUnit;
        ImageView img6dp;
        ImageView imgFlag;

        public RecommendViewHolder(View itemView) {
            super(itemView);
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
            img6dp = (ImageView) itemView.findViewById(R.id.tv_6_dp);
            imgFlag = (ImageView) itemView.findViewById(R.id.img_fen_qi_flag);
        }
    }
}
