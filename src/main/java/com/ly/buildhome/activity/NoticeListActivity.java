/*
 * Shows a read-only list of notices passed in through the launching Intent under "notice_list". It
 * uses the pull list and adapter from BaseActivity, with NoticeHolder rows that show each notice's
 * title and update time. The list is read once in onViewCreated and added to the adapter. A pull
 * loads nothing and just ends the refresh. Tapping a row opens WebViewActivity with flag 1 and the
 * notice at that position.
 */
package com.ly.buildhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.mivovel.ui.adapter.FBaseAdapter;
import com.mivovel.ui.adapter.ViewHolder;
import com.mivovel.ui.view.pull.PullListView;
import com.mivovel.ui.view.pull.base.PullBase;
import com.ly.buildhome.R;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.componet.LoadFooterLayout;
import com.ly.buildhome.componet.LoadHeaderLayout;
import com.ly.buildhome.model.home.NoticeModel;

import java.util.ArrayList;

@ContentView(R.layout.activity_notice_list)
public class NoticeListActivity extends BaseActivity<ListView, NoticeListActivity.NoticeHolder,NoticeModel>
        implements AdapterView.OnItemClickListener, PullBase.OnPullListener<ListView> {

    PullListView pullListView;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    /**
     * Taken from getAdapter() in onViewCreated; initData needs it to be set first.
     */
    private FBaseAdapter adapter;
    /**
     * onItemClick also looks up the tapped entry here by position, so this list must keep the same
     * items in the same order as the adapter.
     */
    private ArrayList<NoticeModel> listNotice;

    @Override
    public void things(View view) {
        switch (view.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // The extra comes back as a Serializable and is cast, so the sender must put an ArrayList
        // of NoticeModel under this key.
        listNotice=(ArrayList<NoticeModel>) getIntent().getSerializableExtra("notice_list");
        pullListView = (PullListView) getPullView();
        pullListView.setEmptyLabel("暂无数据");
        pullListView.setHeaderLayout(new LoadHeaderLayout());
        pullListView.setFooterLayout(new LoadFooterLayout());
        pullListView.setOnPullListener(this);
        pullListView.setOnItemClickListener(this);
        adapter = getAdapter();
        // Must run after adapter is assigned on the line above.
        initData();
    }

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        tvMidTitle.setVisibility(View.VISIBLE);
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setText("公告列表");
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }

    private void initData() {
        adapter.add(listNotice);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent=new Intent(this,WebViewActivity.class);
        intent.putExtra("flag",1);
        // The tapped position is used directly as an index into listNotice, which lines up because
        // the adapter was filled from this same list.
        intent.putExtra("entry",listNotice.get(position));
        startActivity(intent);

    }


    @Override
    public void onPull(PullBase<ListView> refreshView, boolean isHeader) {
        // The list is fixed, so a pull fetches no data and complete() closes the header or footer
        // indicator right away.
        pullListView.complete();

    }

    @Override
    public NoticeHolder onMakeViewHolder(ViewGroup parent, int position, int itemType) {
        // The row is inflated without a parent, so the root layout params of item_notice_list are
        // not applied.
        return new NoticeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice_list, null));
    }

    @Override
    public void onBindItemView(NoticeHolder holder, int position, NoticeModel info, int action) {
        super.onBindItemView(holder, position, info, action);
        holder.tvTitle.setText(info.getTitle());
        // The update time is shown as the string the model holds, with no formatting.
        holder.tvTime.setText(info.getUpdated_at());
    }

    @ContentView(0)
    public static class NoticeHolder extends ViewHolder {
        TextView tvTime, tvTitle;

        public NoticeHolder(View itemView) {
            super(itemView);
            tvTime = (TextView) itemView.findViewById(R.id.tv_notice_time);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_notice_title);
        }

    }

}
