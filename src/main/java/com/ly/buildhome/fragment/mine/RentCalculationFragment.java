package com.ly.buildhome.fragment.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.base.BaseFragment;
import com.ly.buildhome.componet.GridMidButtonView;
import com.ly.buildhome.componet.TableChartView;
import com.ly.buildhome.joggle.OnComponetClick;

@ContentView(R.layout.fragment_mine_rent_calculation)
public class RentCalculationFragment extends BaseFragment implements View.OnClickListener {
    GridMidButtonView gridMidButtonView;
    TableChartView tableChartView;
    @ViewID(R.id.et_rent_money)
    EditText etRentMoney;

    @Override
    protected void initEventAndData(View root) {

    }

    @Override
    protected void lazyLoadData() {

    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // These lookups must run before any click can arrive, since onClick uses tableChartView
        // without a null check.
        gridMidButtonView = (GridMidButtonView) findViewById(R.id.rent_calculation_grid_mid_btn_view);
        tableChartView = (TableChartView) findViewById(R.id.table_chart_view);
        findViewById(R.id.tv_minne_rent_calculator_action).setOnClickListener(this);
        gridMidButtonView.setOnComponetClick(new OnComponetClick() {
            @Override
            public void onComponetClickListener(int position, String data) {
                // Only position 5 of the grid reacts; every other position is ignored.
                if (position == 5) {
                    showToast("立即办理");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_minne_rent_calculator_action:
                // Empty input shows a toast instead of parsing. Text of only spaces passes this
                // check and trims to "", which is no number.
                if (!TextUtils.isEmpty(etRentMoney.getText().toString())) {
                    String temp = etRentMoney.getText().toString().trim();
                    // The rent is taken in whole yuan: "1500" and "1500.5" give 1500, and a rent
                    // past the int range gives the largest int. Text that is no number shows a
                    // message instead.
                    try {
                        tableChartView.setValue((int) Double.parseDouble(temp));
                    } catch (NumberFormatException e) {
                        showToast("请输入正确的数字！");
                    }
                } else {
                    showToast("请输入月租金！");
                }
                break;
        }
    }
}
