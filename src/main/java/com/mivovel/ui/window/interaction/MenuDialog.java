/*
 * Shows a menu of string items anchored to the bottom of the screen, above a separate cancel row,
 * and builds its whole view tree in code when the window is created. The items given at
 * construction go to an inner adapter. Each of its rows dismisses the dialog and reports the
 * tapped position to the listener set through setOnItemClickListener. A header row exists only if
 * a title was set before creation. Item text is parsed as HTML, and each row's background depends
 * on its position and on whether the header exists.
 */
package com.mivovel.ui.window.interaction;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mivovel.R;
import com.mivovel.app.FContext;
import com.mivovel.app.FWindow;
import com.mivovel.common.Util;
import com.mivovel.ui.adapter.FBaseAdapter;
import com.mivovel.ui.adapter.ViewHolder;
import com.mivovel.ui.view.widget.FTextView;

import java.util.ArrayList;

public class MenuDialog extends FWindow implements View.OnClickListener {

    private String mTitleStr;
    private FTextView mTitle;
    /**
     * These are pixel paddings, set at the start of initView because makeItem reads them: mMargin
     * pads the whole layout, mListMargin pads item and cancel rows, and mTitleMargin pads the
     * header.
     */
    private int mMargin, mListMargin, mTitleMargin;
    private ListView mListView;
    private Adapter mAdapter;
    private String[] mItems;
    private AdapterView.OnItemClickListener mListener;

    public MenuDialog(Context context, ArrayList<String> items) {
        // The list is copied into an array once, so later changes to the ArrayList do not reach
        // the menu.
        this(context, items.toArray(new String[0]));
    }

    public MenuDialog(Context context, String... items) {
        super(context);
        this.mItems = items;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindow();
        setContentView(initView());
    }

    private View initView() {
        mMargin = getContext().getResources().getDimensionPixelSize(
                R.dimen.message_pop_margin);
        mListMargin = Util.dipToPx(12);
        mTitleMargin = Util.dipToPx(8);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                FContext.get().getScreenWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(mMargin, mMargin, mMargin, mMargin);
        layout.setLayoutParams(params);

        LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(
                FContext.get().getScreenWidth() - mMargin * 2, 0);
        listViewParams.weight = 1;

        mListView = new ListView(getContext());
        // The header, followed by a 1dp gradient separator line, is added above the list only when
        // setTitle ran before creation.
        if (mTitleStr != null) {
            mTitle = makeItem(layout, true, true);
            mTitle.setText(mTitleStr);
            mTitle.setBackgroundResource(R.drawable.bg_img_menu_item_header);
            mTitle.setTextColor(0xFF999999);
            mTitle.setTextSize(13.2f);
            View line = new View(getContext());
            line.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_line_white_gradient_gray));
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, Util.dipToPx(1));
            line.setLayoutParams(p);
            layout.addView(line);
        }
        mListView.setLayoutParams(listViewParams);
        mAdapter = new Adapter();
        mListView.setAdapter(mAdapter);
        mListView.setSelector(android.R.color.transparent);
        mListView.setDivider(getContext().getResources().getDrawable(R.drawable.bg_line_white_gradient_gray));
        mListView.setDividerHeight(Util.dipToPx(1));
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mAdapter.add(mItems);
        layout.addView(mListView);

        // The cancel row is added last, below the list, with a 10dp top gap; tapping it only
        // dismisses.
        FTextView cancel = makeItem(layout, false, false);
        cancel.setText(R.string.cancel);
        cancel.setBackgroundResource(R.drawable.bg_img_menu_item_cancel);
        cancel.setOnClickListener(this);
        return layout;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    private void setWindow() {
        setWindow(FContext.get().getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.Dialog_BottomSide);
    }

    @SuppressWarnings("deprecation")
    private FTextView makeItem(LinearLayout layout, boolean isListView, boolean isTitle) {
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!isListView)
            cancelParams.topMargin = Util.dipToPx(10);

        FTextView tv = new FTextView(getContext());
        tv.setGravity(Gravity.CENTER);
        layout.addView(tv);
        tv.setTextColor(getContext().getResources().getColor(R.color.text_blue));
        tv.setTextSize(15.2f);
        if (!isTitle)
            tv.setPadding(mListMargin, mListMargin, mListMargin, mListMargin);
        else
            tv.setPadding(mTitleMargin, mTitleMargin, mTitleMargin, mTitleMargin);
        tv.setLayoutParams(cancelParams);

        return tv;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Once the dialog is created, only an existing header gets the new text, so a title set
        // after creation never adds a header row.
        mTitleStr = String.valueOf(title);
        if (mTitle != null)
            mTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getResources().getString(titleId));
    }

    @Override
    protected boolean onMenuPressed() {
        dismiss();
        return true;
    }

    public String getMenuItem(int position) {
        // mAdapter is assigned in initView, so this works only after creation; positions follow
        // constructor order.
        return mAdapter.getItemData(position);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    private class Adapter extends FBaseAdapter<Holder, String>
            implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The dialog is dismissed before the listener runs. The listener gets a null parent,
            // the tapped view, the position stored in its tag, and the view id as the id argument.
            MenuDialog.this.dismiss();
            if (mListener != null) {
                mListener.onItemClick(null, v, (Integer) v.getTag(), v.getId());
            }
        }

        @Override
        public Holder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
            return new Holder(new LinearLayout(MenuDialog.this.getContext()), viewType);
        }

        @Override
        public void onBindItemView(Holder holder, int pos, String object, int viewType) {
            holder.title.setText(Html.fromHtml(object));
            // The position is kept as the tag because onClick receives only the view.
            holder.title.setTag(pos);
            holder.title.setOnClickListener(this);
            // With three items and no title, the backgrounds are header, middle, then
            // bg_img_menu_item_fooler. With a title and one item, that item is first and last, so
            // it gets the fooler drawable.
            if (getCount() == 1 && mTitle == null)
                holder.title.setBackgroundResource(R.drawable.bg_img_menu_item_cancel);
            else if (pos == 0 && mTitle == null)
                holder.title.setBackgroundResource(R.drawable.bg_img_menu_item_header);
            else if (pos == getCount() - 1)
                holder.title.setBackgroundResource(R.drawable.bg_img_menu_item_fooler);
            else
                holder.title.setBackgroundResource(R.drawable.bg_img_menu_item_middle);
        }
    }

    private class Holder extends ViewHolder {
        public FTextView title;

        public Holder(View itemView, int itemViewType) {
            super(itemView, itemViewType);
            title = makeItem((LinearLayout) itemView, true, false);
        }
    }
}
