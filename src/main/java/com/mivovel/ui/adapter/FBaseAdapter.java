/*
 * Backs a ListView-style BaseAdapter with an ArrayList and builds rows through view holders:
 * getView makes a holder once per recycled view, keeps it in the view's tag, and passes holder,
 * index, item and view type to onBindItemView on every call. The add, remove and clear methods
 * change the list in place and then call BaseAdapter's notifyDataSetChanged. The add that takes a
 * callback goes through the private MsgHandler, which applies the change and runs the callback on
 * the handler's thread.
 */
package com.mivovel.ui.adapter;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mivovel.common.interfaces.FUIAdapter;

import java.util.ArrayList;

public abstract class FBaseAdapter<H extends ViewHolder, D> extends BaseAdapter implements FUIAdapter<H, D> {
    /**
     * The caller's list is kept by reference, not copied, so outside changes to it appear after
     * the next notify.
     */
    private ArrayList<D> mList;
    /**
     * The constructing thread must have a Looper, since this Handler is created there.
     */
    private MsgHandler mMsgHandler;

    public FBaseAdapter() {
        this(null);
    }

    public FBaseAdapter(ArrayList<D> list) {
        if (list == null) {
            mList = new ArrayList<>();
        } else {
            mList = list;
        }
        mMsgHandler = new MsgHandler();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Deprecated
    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    public ArrayList<D> getList() {
        return mList;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Swaps the list without notifying; call notifyDataSetChanged for the list view to see it.
     */
    public void setList(ArrayList<D> list) {
        this.mList = list;
    }

    @Deprecated
    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A subclass whose getCount exceeds the list size shifts rows: with getCount 12 and 10
        // items the difference is 2, so position 5 binds item 3 and positions 0 and 1 both clamp
        // to item 0.
        int size = mList.size();
        int difference = getCount() - size;
        int pos = position - difference;
        if (pos > size - 1) {
            pos = size - 1;
        }
        if (pos < 0) {
            pos = 0;
        }
        int type = getItemViewType(pos);
        H holder;
        // A fresh row gets a new holder whose wrapper frame becomes the row; the tag lets recycled
        // views reuse it without another onMakeViewHolder call.
        if (convertView == null) {
            holder = onMakeViewHolder(parent, pos, type);
            convertView = holder.getRootView();
            convertView.setId(position);
            convertView.setTag(holder);
        } else {
            // Recycled views are taken to come from this adapter, so the tag is cast straight to
            // H.
            holder = (H) convertView.getTag();
        }
        onBindItemView(holder, pos, mList.get(pos), type);
        return convertView;
    }

    /**
     * getCount reads this list's size, so it must not be null.
     */
    public void notifyDataSetChanged(@NonNull ArrayList<D> list) {
        this.mList = list;
        super.notifyDataSetChanged();
    }

    public void add(@NonNull D data) {
        mList.add(data);
        notifyDataSetChanged();
    }

    public void add(int location, @NonNull D data) {
        mList.add(location, data);
        notifyDataSetChanged();
    }

    public void add(@NonNull ArrayList<D> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * A new thread posts the addAll, the notify and the callback to the handler, so all of them
     * run on the thread that built this adapter. The callback must not be null.
     */
    public synchronized void add(@NonNull final ArrayList<D> list, final Runnable callback) {
        // synchronized only covers starting the thread; the list change happens later on the
        // handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mMsgHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mList.addAll(list);
                        mMsgHandler.notifyDataSetChanged(FBaseAdapter.this, callback);
                    }
                });
            }
        }).start();
    }

    public void add(@NonNull D ... data) {
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                mList.add(data[i]);
            }
            notifyDataSetChanged();
        }
    }

    public void remove(@NonNull D data) {
        // Removes the first element equal to data, if any, and notifies even when nothing was
        // removed.
        mList.remove(data);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        mList.remove(position);
        notifyDataSetChanged();
    }

    public boolean contains(@NonNull D data) {
        return mList.contains(data);
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    public D getItemData(int position) {
        return mList.get(position);
    }

    /**
     * Static, so it keeps no hidden adapter reference; each message carries its adapter and
     * callback in an Object array.
     */
    private static class MsgHandler extends Handler {

        public void notifyDataSetChanged(FBaseAdapter<?, ?> adapter, Runnable callback) {
            // Each request queues its own notify, so every callback runs.
            Message message = new Message();
            message.what = 0;
            Object[] data = {adapter, callback};
            message.obj = data;
            sendMessage(message);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Unpacked in the order packed: the adapter refreshes first, then the callback
                    // runs.
                    Object[] data = (Object[])msg.obj;
                    ((FBaseAdapter)data[0]).notifyDataSetChanged();
                    ((Runnable)data[1]).run();
                    break;
                default:
                    break;
            }
        }
    }
}
