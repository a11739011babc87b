/*
 * Drives three WheelViews as a linked picker over a tree of Options, where each item's getOptions
 * supplies the next level. setPicker builds one adapter per level from the first branch of the
 * tree. With linkage on, a selection in wheel one reloads wheel two's adapter and cascades through
 * the second listener into wheel three, and each selection change reports the non-empty current
 * items to the scroll listener. getCurrentItems reads the wheel positions back through the
 * adapters. The Options-based setCurrentItems resolves the levels in order, because each lookup
 * depends on the adapter that the previous level just loaded.
 */
package com.mivovel.ui.view.pickerview.wheel;

import android.view.View;

import com.mivovel.R;
import com.mivovel.entity.Options;
import com.mivovel.ui.view.pickerview.adapter.WheelAdapter;
import com.mivovel.ui.view.pickerview.lib.WheelView;
import com.mivovel.ui.view.pickerview.listener.OnItemSelectedListener;

import java.util.ArrayList;

public class WheelOptions implements OnItemSelectedListener {

    private View view;
    private WheelView wv_option1;
    private WheelView wv_option2;
    private WheelView wv_option3;

    private Adapter mAdapter1;
    private Adapter mAdapter2;
    private Adapter mAdapter3;

    private OptionsPickerView.OnOptionsSelectListener mOnOptionsSelectListener;

    private ArrayList<Options> mOptions;

    private boolean isLinkage;

    private OnItemSelectedListener mOnItemSelectedListener1;
    private OnItemSelectedListener mOnItemSelectedListener2;


    public void setOnOptionsSelectListener(OptionsPickerView.OnOptionsSelectListener listener)
    {
        mOnOptionsSelectListener = listener;
    }

    /**
     * setView runs first because the listeners and the wheel-three registration below use the
     * wheel fields. The adapters stay null until setPicker runs, so setPicker must be called
     * before any selection is read or written.
     */
    public WheelOptions(final View view)
    {
        super();
        setView(view);

        // This is assigned before the first-level listener, which calls it to cascade a new
        // second-level choice into the third wheel.
        mOnItemSelectedListener2 = new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(int index)
            {
                ArrayList<Options> options;

                try
                {
                    // Walks from wheel one's current item to its child at the chosen index. A
                    // missing branch at either step gives wheel three an empty list.
                    options = mOptions.get(wv_option1.getCurrentItem()).getOptions().get(index)
                            .getOptions();
                }catch (IndexOutOfBoundsException e)
                {
                    options = new ArrayList<Options>();
                }

                mAdapter3.setOptions(options);
                wv_option3.setCurrentItem(0);

                if( mOnOptionsSelectListener != null)
                {
                    Options[] os = getCurrentItems();
                    ArrayList<Options> ops = new ArrayList<>();

                    if (os[0].isEmpty() == false) ops.add(os[0]);
                    if (os[1].isEmpty() == false) ops.add(os[1]);
                    if (os[2].isEmpty() == false) ops.add(os[2]);

                    mOnOptionsSelectListener.onOptionsSelected(ops);
                }
            }
        };

        mOnItemSelectedListener1 = new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(int index)
            {
                ArrayList<Options> options;
                try
                {
                    options = mOptions.get(index).getOptions();
                }catch (IndexOutOfBoundsException e)
                {
                    options = new ArrayList<Options>();
                    e.printStackTrace();
                }

                mAdapter2.setOptions(options);
                wv_option2.setCurrentItem(0);

                if( mOnOptionsSelectListener != null)
                {
                    Options[] os = getCurrentItems();
                    ArrayList<Options> ops = new ArrayList<>();

                    if (os[0].isEmpty() == false) ops.add(os[0]);
                    if (os[1].isEmpty() == false) ops.add(os[1]);
                    if (os[2].isEmpty() == false) ops.add(os[2]);

                    mOnOptionsSelectListener.onOptionsSelected(ops);
                }

                // Selecting index 0 on level two refreshes level three, so one first-level change
                // notifies the scroll listener twice.
                mOnItemSelectedListener2.onItemSelected(0);
            }
        };

        wv_option3.setOnItemSelectedListener(this);

        setLinkage(true);
    }

    public void setView(View view)
    {
        this.view = view;

        wv_option1 = (WheelView) view.findViewById(R.id.options1);
        wv_option2 = (WheelView) view.findViewById(R.id.options2);
        wv_option3 = (WheelView) view.findViewById(R.id.options3);
    }

    /**
     * 设置选项的数据
     */
    public void setPicker(ArrayList<Options> pickers)
    {
        mOptions = pickers;

        mAdapter1 = new Adapter(pickers);

        // Only the first branch is loaded for levels two and three, and an empty pickers list
        // throws here. The setCyclic(false) calls further down cancel any earlier setCyclic.
        ArrayList<Options> p2 = pickers.get(0).getOptions();
        mAdapter2 = new Adapter(p2);

        ArrayList<Options> p3 = p2.size() <= 0 ? new ArrayList<Options>() : p2.get(0).getOptions();
        mAdapter3 = new Adapter(p3);

        wv_option1.setTextSize(16);
        wv_option2.setTextSize(16);
        wv_option3.setTextSize(16);

        wv_option1.setAdapter(mAdapter1);
        wv_option2.setAdapter(mAdapter2);
        wv_option3.setAdapter(mAdapter3);

        wv_option1.setCyclic(false);
        wv_option2.setCyclic(false);
        wv_option3.setCyclic(false);

        wv_option1.setCurrentItem(0);
        wv_option2.setCurrentItem(0);
        wv_option3.setCurrentItem(0);
    }

    public void setCyclic(boolean cyclic)
    {
        wv_option1.setCyclic(cyclic);
        wv_option2.setCyclic(cyclic);
        wv_option3.setCyclic(cyclic);
    }
    /**
     * 设置选中的item位置
     *
     * @param option1
     */
    public void setCurrentItems(int option1)
    {
        setCurrentItems(option1, 0, 0);
    }

    /**
     * 设置选中的item位置
     *
     * @param option1,option2,option3
     */
    public void setCurrentItems(int option1, int option2, int option3)
    {
        // indexOf returns -1 when there is no match, so an unmatched option selects the first row.
        if (option1 == -1) option1 = 0;
        if (option2 == -1) option2 = 0;
        if (option3 == -1) option3 = 0;

        wv_option1.setCurrentItem(option1);
        wv_option2.setCurrentItem(option2);
        wv_option3.setCurrentItem(option3);

        // The wheels are moved before their adapters are swapped. An option1 past the end throws
        // here, while an out-of-range option2 only prints a stack trace and leaves the third
        // adapter unchanged.
        mAdapter2.setOptions( mOptions.get(option1).getOptions());

        try
        {
            mAdapter3.setOptions(mOptions.get(option1).getOptions().get(option2).getOptions());
        }catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 设置选中的item位置
     */
    public void setCurrentItems(Options option1)
    {
        setCurrentItems(option1, null, null);
    }

    /**
     * 设置选中的item位置
     *
     * @param option1,option2,option3
     */
    public void setCurrentItems(Options option1, Options option2, Options option3)
    {

        // Each step reloads the next adapter, so option2 is searched among option1's children and
        // option3 among option2's. A null level normally gives -1 and therefore index 0.
        int pos1 = mAdapter1.indexOf(option1);
        setCurrentItems(pos1, 0, 0);

        int pos2 = mAdapter2.indexOf(option2);
        setCurrentItems(pos1, pos2, 0);

        int pos3 = mAdapter3.indexOf(option3);
        setCurrentItems(pos1, pos2, pos3);

    }

    /**
     * 返回当前选中的选项 因为支持三级联动效果，分三个级别索引，
     * 0，1，2。
     */
    public Options[] getCurrentItems()
    {
        Options[] os = new Options[3];

        int pos1 = wv_option1.getCurrentItem();
        int pos2 = wv_option2.getCurrentItem();
        int pos3 = wv_option3.getCurrentItem();

        // Clamps each wheel position to its adapter's last row; for example, position 5 over three
        // items becomes 2. Because getItemsCount never returns 0, -1 can remain only if the wheel
        // itself reports it.
        if( pos1 > mAdapter1.getItemsCount() -1 ) pos1 = mAdapter1.getItemsCount() -1;
        if( pos2 > mAdapter2.getItemsCount() -1 ) pos2 = mAdapter2.getItemsCount() -1;
        if( pos3 > mAdapter3.getItemsCount() -1 ) pos3 = mAdapter3.getItemsCount() -1;

        // Rows marked empty are returned as well, including the padding row an adapter adds to an
        // empty level; callers drop them with isEmpty.
        os[0] = ( pos1 == -1 ? new Options("").setEmpty(true) : mAdapter1.getItem(pos1) );
        os[1] = ( pos2 == -1 ? new Options("").setEmpty(true) : mAdapter2.getItem(pos2) );
        os[2] = ( pos3 == -1 ? new Options("").setEmpty(true) : mAdapter3.getItem(pos3) );
        return os;
    }

    /**
     * 是否联动。默认联动。
     */
    public boolean isLinkage()
    {
        return isLinkage;
    }

    /**
     * Only wheels one and two carry linkage listeners. With linkage off they get null and stop
     * reloading the lower levels, while wheel three keeps notifying.
     */
    public void setLinkage(boolean linkage)
    {
        this.isLinkage = linkage;
        wv_option1.setOnItemSelectedListener(this.isLinkage ? mOnItemSelectedListener1 : null);
        wv_option2.setOnItemSelectedListener(this.isLinkage ? mOnItemSelectedListener2 : null);
    }

    public View getView()
    {
        return view;
    }

    @Override
    public void onItemSelected(int index)
    {
        if( mOnOptionsSelectListener != null)
        {
            Options[] options = getCurrentItems();
            ArrayList<Options> ops  = new ArrayList<>();
            if (options[0].isEmpty() == false) ops.add(options[0]);
            if (options[1].isEmpty() == false) ops.add(options[1]);
            if (options[2].isEmpty() == false) ops.add(options[2]);
            mOnOptionsSelectListener.onOptionsSelected(ops);
        }
    }

    /**
     * Holds one wheel level's list by reference, so setOptions replaces what that wheel reads.
     */
    private class Adapter implements WheelAdapter<Options>
    {

        private ArrayList<Options> options = new ArrayList<>();

        public Adapter(ArrayList<Options> options)
        {
            this.options = options;
        }

        public void setOptions(ArrayList<Options> options)
        {
            this.options = options;
        }

        @Override
        public int getItemsCount()
        {
            // An empty level has one row marked empty added to the very list it was given. The
            // wheel then always has at least one row, and the tree data itself gains that entry.
            int size = this.options.size();
            if( size == 0)
                this.options.add(new Options("  ").setEmpty(true));
            return options.size();
        }

        @Override
        public Options getItem(int index)
        {
            return options.get(index);
        }

        @Override
        public int indexOf(Options o)
        {
            return options.indexOf(o);
        }

    }
}
