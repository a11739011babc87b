/*
 * Shows HouseModel listings in an under-review list, using the same item_my_examine row layout.
 * The constructor sets the list and refreshAdapter replaces it and rebinds all rows. Each bind
 * fills text and the picture from the model at that position inside one try block. After that
 * block, a click listener set beforehand is attached to the row.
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
 * @description: 我的楼盘-审核中
 */
public class ExamineHouseAdapter extends RecyclerView.Adapter<ExamineHouseAdapter.ExamineViewHolder> {

    private Context context;
    /**
     * Held by reference. getItemCount treats null as an empty list.
     */
    private List<HouseModel> houseModelList; //楼盘链表
    private AdapterView.OnItemClickListener onItemClickListener;


    /*
    * 构造方法
    * */
    public ExamineHouseAdapter(Context context, List<HouseModel> houseModelList) {
        this.context = context;
        this.houseModelList = houseModelList;
    }

    //刷新
    public void refreshAdapter(List<HouseModel> houseModelList) {
        this.houseModelList = houseModelList;
        // Every visible row is rebound, since no finer change is reported.
        notifyDataSetChanged();
    }

    /**
     * Read during binding only, so set it before rows appear or refresh afterwards.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    @Override
    public ExamineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_examine, parent, false);
        ExamineViewHolder viewHolder = new ExamineViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ExamineHouseAdapter.ExamineViewHolder holder, final int position) {
        // Guards against a null or empty list, although getItemCount already reports 0 for both.
        if (houseModelList != null && houseModelList.size() > 0) {
            HouseModel houseModel = houseModelList.get(position);
            // Any exception, such as a null tag list or orientation, or a renovation type beyond
            // the array, is printed. The remaining fields then keep their recycled values.
            try {
                holder.tvHouseName.setText(houseModel.getHouse_name());
                String haracteristic = "";
                // A name containing "号线" adds its prefix and "/". Any other name resets the string
                // to that name plus "/". For example, "3号线", "5号线" gives "3/5/".
                for (HouseModel.HouseHaracteristic hhb : houseModel.getHouse_haracteristic()) {
                    if (hhb.getName().contains("号线"))
                        haracteristic += hhb.getName().substring(0, hhb.getName().indexOf("号线")) + "/";
                    else haracteristic = hhb.getName() + "/";
                }
                // The string is empty only for an empty tag list, because each pass appends "/".
                if (haracteristic.length() > 0) {
                    // This trims the trailing "/" that every branch above appends.
                    haracteristic = haracteristic.substring(0, haracteristic.length() - 1);
                    holder.img6dp.setVisibility(View.VISIBLE);
                    holder.tvHaracteristic.setVisibility(View.VISIBLE);
                    if (haracteristic.contains("号线")) {
                        holder.tvHaracteristic.setText(haracteristic + "号线");
                    } else {
                        holder.tvHaracteristic.setText(haracteristic);
                    }

                } else {
                    // With no tags the views stay visible but their text is set empty, clearing
                    // any recycled text.
                    holder.img6dp.setVisibility(View.VISIBLE);
                    holder.tvHaracteristic.setVisibility(View.VISIBLE);
                    holder.tvHaracteristic.setText(haracteristic);
                }

                HouseModel.Village village = houseModel.getVillage();
                // For example, 90, 3, 2 and village A give "90㎡/3室2厅/A". A null village leaves a
                // trailing "/".
                String temp = houseModel.getHouse_area() + "㎡" + "/" +
                        houseModel.getHouse_room() + "室" + houseModel.getHouse_hall() + "厅" + "/" +
                        (village == null ? "" : village.getVillage_name());

                holder.tvHouseDesc.setText(temp);
                // Type 1 is a monthly rental labelled "合租" when rental_type is 2 and "整租"
                // otherwise. Other types read "二手房" priced in 万元.
                if (houseModel.getType() == 1) {
                    holder.tvRentType.setText(houseModel.getRental_type() == 2 ? "合租" : "整租");
                    holder.tvPriceUnit.setText("/月");
                } else {
                    holder.tvRentType.setText("二手房");
                    holder.tvPriceUnit.setText("万元");
                }

                holder.tvOrientation.setText(houseModel.getHouse_orientation().getName());
                // For example, storey 5 of 18 gives "5/18F".
                String floor = houseModel.getHouse_storey() + "/" + houseModel.getHouse_storey_max() + "F";
                holder.tvFloors.setText(floor);
                holder.tvPrice.setText(houseModel.getPrice() + "");
                // The renovation type is used directly as the array index.
                holder.tvRenovation.setText(Constant.renovationType[houseModel.getRenovation_type()]);
                Tools.loadImage(context, houseModel.getHouse_logo(), R.mipmap.img_item_home_house, holder.imgHousePic);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The click reports the position captured at bind time as both position and id, with a
        // null parent.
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
        // Null means no rows.
        return houseModelList == null ? 0 : houseModelList.size();
    }

    public class ExamineViewHolder extends RecyclerView.ViewHolder {
        ImageView imgHousePic, img6dp;
        TextView tvHouseName, tvHouseDesc, tvRentType, tvHaracteristic,
                tvOrientation, tvFloors, tvPrice, tvRenovation, tvPriceUnit;
        ImageView imgFenQi;

        public ExamineViewHolder(View itemView) {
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
            imgFenQi = (ImageView) itemView.findViewById(R.id.img_should_fen_qi);

        }
    }
}
