/*
 * Builds a house-filter panel of four three-column choice grids and a floor-range pair of text
 * fields, and writes each choice into the shared static Constant.choseLimitModel. initEventAndData
 * turns the string arrays into ChoseModel lists and wraps each list in a HouseTypeAdapter, then
 * wires the click listeners, which need those adapters to exist. The listeners change the same
 * lists the adapters hold and then ask the adapters to redraw. The labels of the fourth grid come
 * from the static IS_FIRST_IN at build time, and event code 3000 can swap them later. Event code
 * 3004 empties the floor fields and clears the chosen rows of three grids.
 */
package com.ly.buildhome.fragment.house;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.adapter.house.HouseTypeAdapter;
import com.ly.buildhome.base.BaseFragment;
import com.ly.buildhome.constant.Constant;
import com.ly.buildhome.model.ChoseModel;
import com.ly.buildhome.model.MessageEvent;
import com.ly.buildhome.util.FullyGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.fragment_house_style)
public class HouseStyleFragment extends BaseFragment {

    @ViewID(R.id.house_style_auto_rent)
    RecyclerView recyclerRent;

    @ViewID(R.id.house_style_house_year)
    RecyclerView recyclerYear;

    @ViewID(R.id.house_style_house_type)
    RecyclerView recyclerHouseType;

    @ViewID(R.id.house_style_sale_type)
    RecyclerView recyclerSaleType;

    private List<ChoseModel> listRent;

    private List<ChoseModel> listYear;

    private List<ChoseModel> listHouseType;

    private List<ChoseModel> listSaleType;

    private HouseTypeAdapter rentAdapter;

    private HouseTypeAdapter yearAdapter;

    private HouseTypeAdapter houseTypeAdapter;

    private HouseTypeAdapter saleTypeAdapter;

    @ViewID(R.id.et_min_floors)
    EditText etMinFloors;

    @ViewID(R.id.et_max_floors)
    EditText etMaxFloors;

    private String[] rentType = {"不限", "一居", "二居", "三居", "三居+"};

    private String[] years = {"90年代", "80年代", "70年代", "60年代", "50年代"};

    private String[] houseType = {"住宅", "商铺"};

    private String[] saleType = {"可按揭", "不可按揭"};

    private String[] rentPayType = {"可租金分期", "不可租金分期"};

    /**
     * Static, so one value is shared by every instance; getInstance overwrites it, and whichever
     * value was set last decides the labels when initEventAndData runs. true selects rentPayType
     * for the fourth grid and false selects saleType.
     */
    public static boolean IS_FIRST_IN = true;

    /**
     * Sets the static flag before constructing the fragment, so the flag is already in place when
     * the new fragment builds its lists.
     */
    public static HouseStyleFragment getInstance(boolean IS_FIRST_IN) {
        HouseStyleFragment.IS_FIRST_IN = IS_FIRST_IN;
        return new HouseStyleFragment();
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // Each grid lays out three items per row; turning off nested scrolling stops the grids
        // from scrolling on their own inside the page.
        recyclerRent.setLayoutManager(new FullyGridLayoutManager(getActivity(), 3));
        recyclerYear.setLayoutManager(new FullyGridLayoutManager(getActivity(), 3));
        recyclerHouseType.setLayoutManager(new FullyGridLayoutManager(getActivity(), 3));
        recyclerSaleType.setLayoutManager(new FullyGridLayoutManager(getActivity(), 3));
        recyclerRent.setNestedScrollingEnabled(false);
        recyclerYear.setNestedScrollingEnabled(false);
        recyclerHouseType.setNestedScrollingEnabled(false);
        recyclerSaleType.setNestedScrollingEnabled(false);
        // Both watchers pass the current text of both fields, so an edit to either field re-checks
        // the whole pair.
        etMinFloors.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                setFloors(etMinFloors.getText().toString(), etMaxFloors.getText().toString());

            }
        });
        etMaxFloors.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                setFloors(etMinFloors.getText().toString(), etMaxFloors.getText().toString());
            }
        });


    }

    /**
     * A floor range is stored only when both fields hold text, for example "3" and "10" give floor
     * type "0", min "3" and max "10". If either field is empty the type becomes "1", and the
     * previously stored min and max are left unchanged. The strings are stored as typed, with no
     * numeric parsing and no check that min is below max.
     */
    private void setFloors(String min, String max) {
        if (TextUtils.isEmpty(min) || TextUtils.isEmpty(max)) {
            Constant.choseLimitModel.setFloorType("1");
        } else {
            Constant.choseLimitModel.setFloorType("0");
            Constant.choseLimitModel.setMin_floor(min);
            Constant.choseLimitModel.setMax_floor(max);
        }
    }

    @Override
    protected void initEventAndData(View view) {
        // The lists are rebuilt on each call, and every entry starts unchosen.
        listRent = new ArrayList<>();
        listYear = new ArrayList<>();
        listHouseType = new ArrayList<>();
        listSaleType = new ArrayList<>();
        for (String tempType : rentType) {
            ChoseModel model = new ChoseModel();
            model.setChose(false);
            model.setName(tempType);
            listRent.add(model);
        }
        for (String year : years) {
            ChoseModel model = new ChoseModel();
            model.setChose(false);
            model.setName(year);
            listYear.add(model);
        }
        for (String type : houseType) {
            ChoseModel model = new ChoseModel();
            model.setChose(false);
            model.setName(type);
            listHouseType.add(model);
        }

        // The fourth grid is built from either the two rentPayType labels or the two saleType
        // labels. The payment listener maps both sets the same way, by position.
        String[] tempType = IS_FIRST_IN ? rentPayType : saleType;
        for (String ss : tempType) {
            ChoseModel model = new ChoseModel();
            model.setChose(false);
            model.setName(ss);
            listSaleType.add(model);
        }

        // Each adapter keeps the list it was given, so the later setChose calls plus
        // notifyDataSetChanged are enough to update the screen.
        rentAdapter = new HouseTypeAdapter(getActivity(), listRent);
        recyclerRent.setAdapter(rentAdapter);
        yearAdapter = new HouseTypeAdapter(getActivity(), listYear);
        recyclerYear.setAdapter(yearAdapter);
        houseTypeAdapter = new HouseTypeAdapter(getActivity(), listHouseType);
        recyclerHouseType.setAdapter(houseTypeAdapter);
        saleTypeAdapter = new HouseTypeAdapter(getActivity(), listSaleType);
        recyclerSaleType.setAdapter(saleTypeAdapter);

        setOnItemClickListener();
    }

    private void setOnItemClickListener() {
        rentAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Worked example: tapping index 2 writes room type "0" and room "2", and the row
                // becomes chosen. Tapping it again writes the same two values, then finds the row
                // already chosen, clears it and sets room type "1". The room value stays "2".
                if (i == 0) {
                    Constant.choseLimitModel.setHouseRoomType("1");
                } else {
                    Constant.choseLimitModel.setHouseRoomType("0");
                    Constant.choseLimitModel.setHouseRoom(i + "");
                }
                // Radio-style toggle: the clicked row flips and all others clear, so at most one
                // row is chosen. The model values above are written first; deselecting the row
                // then resets room type to "1".
                for (int k = 0; k < listRent.size(); k++) {
                    if (i == k) {
                        boolean tempFlag = listRent.get(i).isChose();
                        if (tempFlag) {
                            listRent.get(k).setChose(false);
                            Constant.choseLimitModel.setHouseRoomType("1");
                        } else {
                            listRent.get(k).setChose(true);
                        }
                    } else {
                        listRent.get(k).setChose(false);
                    }
                }
                rentAdapter.notifyDataSetChanged();
            }
        });

        yearAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each year row toggles on its own without clearing the others, so several years
                // can be chosen at once.
                boolean tempFlag = listYear.get(i).isChose();
                if (tempFlag) {
                    listYear.get(i).setChose(false);
                } else {
                    listYear.get(i).setChose(true);
                }
                yearAdapter.notifyDataSetChanged();
            }
        });

        houseTypeAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The type is stored one-based, so index 0 gives "1" and index 1 gives "2".
                // Tapping the row that is already chosen clears it and sets the type to an empty
                // string.
                Constant.choseLimitModel.setHouse_type(i + 1+"");
                for (int k = 0; k < listHouseType.size(); k++) {
                    if (i == k) {
                        boolean tempFlag = listHouseType.get(i).isChose();
                        if (tempFlag) {
                            listHouseType.get(k).setChose(false);
                            Constant.choseLimitModel.setHouse_type("");
                        } else {
                            listHouseType.get(k).setChose(true);
                        }
                    } else {
                        listHouseType.get(k).setChose(false);
                    }
                }
                houseTypeAdapter.notifyDataSetChanged();
            }
        });

        saleTypeAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Index 0 maps to "1" and any other index maps to "0", whichever label set is
                // showing. The loop below keeps at most one row chosen, and tapping the chosen row
                // again resets the payment type to an empty string.
                if (i==0){
                    Constant.choseLimitModel.setPayment_type("1");//按揭
                }else {
                    Constant.choseLimitModel.setPayment_type("0");//不按揭
                }
                for (int k = 0; k < listSaleType.size(); k++) {
                    if (i == k) {
                        boolean tempFlag = listSaleType.get(i).isChose();
                        if (tempFlag) {
                            listSaleType.get(k).setChose(false);
                            Constant.choseLimitModel.setPayment_type("");
                        } else {
                            listSaleType.get(k).setChose(true);
                        }
                    } else {
                        listSaleType.get(k).setChose(false);
                    }
                }
                saleTypeAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void lazyLoadData() {

    }

    @Override
    public void onMessageEventNormal(MessageEvent messageEvent) {
        super.onMessageEventNormal(messageEvent);
        // Setting the fields to empty text fires their watchers, so setFloors runs and the floor
        // type becomes "1". The rent, house-type and sale grids are then cleared and refreshed.
        if (messageEvent.code == 3004) {
            etMaxFloors.setText("");
            etMinFloors.setText("");
            for (ChoseModel model : listRent) {
                model.setChose(false);
            }
            rentAdapter.refreshAdapter(listRent);
            for (ChoseModel model : listHouseType) {
                model.setChose(false);
            }
            houseTypeAdapter.refreshAdapter(listHouseType);
            for (ChoseModel model : listSaleType) {
                model.setChose(false);
            }
            saleTypeAdapter.refreshAdapter(listSaleType);

        } else if (messageEvent.code == 3000) {
            // The event object is unboxed to an int, so it must be a non-null Integer or the cast
            // throws. A value of 1 selects rentPayType and any other value selects saleType. The
            // rebuilt rows start unchosen, but the stored payment type is not changed here.
            listSaleType.clear();
            String[] tempType = (int) messageEvent.object == 1 ? rentPayType : saleType;
            for (String ss : tempType) {
                ChoseModel model = new ChoseModel();
                model.setChose(false);
                model.setName(ss);
                listSaleType.add(model);
            }
            saleTypeAdapter.refreshAdapter(listSaleType);

        }
    }
}
