/*
 * Shows LoanAgentHouseModel agent house entries as RecyclerView rows inflated from
 * item_my_examine. The list comes from the constructor and can be swapped with refreshAdapter,
 * which rebinds all rows. Each bind fills the name, tag line, size summary, rent or sale labels,
 * orientation, floor, price, renovation text and picture inside one try block. It then attaches
 * the click listener if one has been set.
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
import com.ly.buildhome.model.bank.loan.LoanAgentHouseModel;
import com.ly.buildhome.util.Tools;

import java.util.List;

/**
 * @description: 置业顾问  我的楼盘-审核中
 */
public class ExamineAgentHouseAdapter extends RecyclerView.Adapter<ExamineAgentHouseAdapter.ExamineViewHolder> {

    private Context context;
    /**
     * Held by reference and replaced whole by refreshAdapter. A null list is treated as empty by
     * getItemCount.
     */
    private List<LoanAgentHouseModel.DataBean.AgentHouseModel> houseModelList; //楼盘链表
    private AdapterView.OnItemClickListener onItemClickListener;


    /*
    * 构造方法
    * */
    public ExamineAgentHouseAdapter(Context context, List<LoanAgentHouseModel.DataBean.AgentHouseModel> houseModelList) {
        this.context = context;
        this.houseModelList = houseModelList;
    }

    //刷新
    public void refreshAdapter(List<LoanAgentHouseModel.DataBean.AgentHouseModel> houseModelList) {
        // Every row is rebound because no finer change is reported.
        this.houseModelList = houseModelList;
        notifyDataSetChanged();
    }

    /**
     * Binding reads this field, so rows bound before the listener is set stay unclickable until
     * they are bound again.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    @Override
    public ExamineAgentHouseAdapter.ExamineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_examine, parent, false);
        ExamineAgentHouseAdapter.ExamineViewHolder viewHolder = new ExamineAgentHouseAdapter.ExamineViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ExamineAgentHouseAdapter.ExamineViewHolder holder, final int position) {
        // A null or empty list yields a count of 0, so this guard only matters if binding happens
        // while the list is in that state.
        if (houseModelList != null && houseModelList.size() > 0) {
            LoanAgentHouseModel.DataBean.AgentHouseModel houseModel = houseModelList.get(position);
            // An exception at any step, such as a null characteristic list or orientation, or a
            // renovation type outside the array, is printed. Later fields of the row then keep
            // their recycled values.
            try {
                holder.tvHouseName.setText(houseModel.getHouse_name());
                String haracteristic = "";
                // Names with "号线" build up as "prefix/"; any other name overwrites what came
                // before as "name/". For example "3号线" and "5号线" give "3/5/".
                for (LoanAgentHouseModel.DataBean.AgentHouseModel.HouseHaracteristicBean hhb : houseModel.getHouse_haracteristic()) {
                    if (hhb.getName().contains("号线"))
                        haracteristic += hhb.getName().substring(0, hhb.getName().indexOf("号线")) + "/";
                    else haracteristic = hhb.getName() + "/";
                }
                // Each loop pass ends the string with "/", so the string is empty only when the
                // characteristic list had no entries.
                if (haracteristic.length() > 0) {
                    // This removes the last character, the trailing "/".
                    haracteristic = haracteristic.substring(0, haracteristic.length() - 1);
                    holder.img6dp.setVisibility(View.VISIBLE);
                    holder.tvHaracteristic.setVisibility(View.VISIBLE);
                    // After trimming, "3号线" and "5号线" show as "3/5". An ending name without "号线",
                    // such as "近地铁", shows alone.
                    if (haracteristic.contains("号线")) {
                        holder.tvHaracteristic.setText(haracteristic + "号线");
                    } else {
                        holder.tvHaracteristic.setText(haracteristic);
                    }

                } else {
                    // With no tags the views stay visible but get empty text, which clears any
                    // text left from a recycled row.
                    holder.img6dp.setVisibility(View.VISIBLE);
                    holder.tvHaracteristic.setVisibility(View.VISIBLE);
                    holder.tvHaracteristic.setText(haracteristic);
                }

                LoanAgentHouseModel.DataBean.AgentHouseModel.VillageBean village = houseModel.getVillage();
                // For example, area 90, 3 rooms, 2 halls and village A read "90㎡/3室2厅/A". A null
                // village ends the text with "/".
                String temp = houseModel.getHouse_area() + "㎡" + "/" +
                        houseModel.getHouse_room() + "室" + houseModel.getHouse_hall() + "厅" + "/" +
                        (village == null ? "" : village.getVillage_name());

                holder.tvHouseDesc.setText(temp);
                // Type 1 is a rental priced "/月", with rental_type 2 shown as "合租" and any other
                // value as "整租". Any other type reads "二手房" in 万元.
                if (houseModel.getType() == 1) {
                    holder.tvRentType.setText(houseModel.getRental_type() == 2 ? "合租" : "整租");
                    holder.tvPriceUnit.setText("/月");
                } else {
                    holder.tvRentType.setText("二手房");
                    holder.tvPriceUnit.setText("万元");
                }

                holder.tvOrientation.setText(houseModel.getHouse_orientation().getName());
                // For example, storey 5 of 18 reads "5/18F".
                String floor = houseModel.getHouse_storey() + "/" + houseModel.getHouse_storey_max() + "F";
                holder.tvFloors.setText(floor);
                holder.tvPrice.setText(houseModel.getPrice() + "");
                // The renovation type indexes the array directly, so it must lie within
                // Constant.renovationType.
                holder.tvRenovation.setText(Constant.renovationType[houseModel.getRenovation_type()]);
                Tools.loadImage(context, houseModel.getHouse_logo(), R.mipmap.img_item_home_house, holder.imgHousePic);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Reports a null parent and the position captured at bind time as both position and id.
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
        // A null list counts as zero rows.
        return houseModelList == null ? 0 : houseModelList.size();
    }

    /**
     * Finds every row view once, when the holder is created.
     */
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
