/*
 * Hosts two calculator fragments, a loan calculator and a monthly rent calculator, in one
 * container and switches them with two tabs. The "is_first_in" extra picks the starting tab, 0 by
 * default. Both fragments are created once in onViewCreated; changeFragment adds each on first use
 * and afterwards hides and shows them, remembering the shown one in preIndex. intBaseTitle colours
 * the tabs from isFirstIn, so things sets that field before calling it.
 */
package com.ly.buildhome.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.base.BaseFragment;
import com.ly.buildhome.fragment.mine.RentCalculationFragment;
import com.ly.buildhome.fragment.mine.UsedFinancialFragment;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_financial_calculation)
public class FinancialCalculationActivity extends BaseActivity {

    @ViewID(R.id.rl_more_house_search)
    RelativeLayout rlSearch;
    @ViewID(R.id.rl_more_house_right)
    RelativeLayout rlMore;
    @ViewID(R.id.tv_more_house_used)
    TextView tvUsed;
    @ViewID(R.id.tv_more_house_rent)
    TextView tvRent;
    /**
     * Bound to the same view id as tvUsed, so both names refer to one view; the same holds for
     * tvHouseRent and tvRent.
     */
    @ViewID(R.id.tv_more_house_used)
    TextView tvHouseUsed;
    @ViewID(R.id.tv_more_house_rent)
    TextView tvHouseRent;
    @ViewID(R.id.img_more_house_used)
    ImageView imgUsed;
    @ViewID(R.id.img_more_house_rent)
    ImageView imgRent;

    /**
     * Index of the current tab, also used to index listFragment: 0 for the loan calculator, 1 for
     * the rent calculator.
     */
    private int isFirstIn = 0;// 0:贷款计算器 1:月租计算器
    /**
     * Index of the fragment shown last; -1 means nothing has been added yet.
     */
    private int preIndex = -1;

    /**
     * Order matters: index 0 is UsedFinancialFragment and 1 is RentCalculationFragment, matching
     * isFirstIn.
     */
    private List<BaseFragment> listFragment = new ArrayList<BaseFragment>();

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.rl_more_house_left:
                finish();
                break;
            case R.id.ll_more_house_used:
                // isFirstIn is set first because intBaseTitle reads it to colour the tabs.
                isFirstIn = 0;
                intBaseTitle();
                changeFragment(isFirstIn);
                break;
            case R.id.ll_more_house_rent:
                isFirstIn = 1;
                intBaseTitle();
                changeFragment(isFirstIn);
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // Expects 0 or 1, since it indexes the two-element list below.
        isFirstIn = getIntent().getIntExtra("is_first_in", 0);
        listFragment.add(new UsedFinancialFragment());
        listFragment.add(new RentCalculationFragment());
        changeFragment(isFirstIn);
    }


    private void changeFragment(int i) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        // Trace from tab 0: the first call adds fragment 0 and sets preIndex 0; tapping rent hides
        // 0 and adds 1; tapping loan again hides 1 and shows 0, which is already added.
        if (!listFragment.get(i).isAdded()) {
            if (preIndex == -1) {
                fragmentTransaction.add(R.id.financial_calculation_fragment,
                        listFragment.get(i))
                        .commit();
            } else {
                fragmentTransaction.hide(listFragment.get(preIndex)).add(
                        R.id.financial_calculation_fragment,
                        listFragment.get(i)).commit();
            }
        } else {
            // Tapping the tab already shown hides and shows the same fragment in one transaction,
            // so it stays visible.
            fragmentTransaction.hide(listFragment.get(preIndex)).show(listFragment.get(i)).commit();
        }
        preIndex = i;
        // Only the newly shown fragment gets the visible hint; the hidden one is not updated.
        listFragment.get(preIndex).setUserVisibleHint(true);
    }


    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        rlSearch.setVisibility(View.GONE);
        rlMore.setVisibility(View.GONE);
        tvHouseUsed.setText("贷款计算器");
        tvHouseRent.setText("月租计算器");

        // The selected tab gets white text and its underline image; the other gets black text and
        // its image is made invisible.
        if (isFirstIn == 0) {
            tvRent.setTextColor(getResources().getColor(R.color.color_black));
            tvUsed.setTextColor(getResources().getColor(R.color.color_white));
            imgUsed.setVisibility(View.VISIBLE);
            imgRent.setVisibility(View.INVISIBLE);
        } else {
            tvUsed.setTextColor(getResources().getColor(R.color.color_black));
            tvRent.setTextColor(getResources().getColor(R.color.color_white));
            imgRent.setVisibility(View.VISIBLE);
            imgUsed.setVisibility(View.INVISIBLE);
        }
    }


}
