/*
 * Shows nearby-service icons in an AdapterView: addItem appends models to an in-memory list, and
 * getView binds each model's image resource and name onto an ItemHotViewWb. Row views handed back
 * by the framework are reused, and item ids are just list positions.
 */
package com.ellaza.android.trybuynavi.nearby.view.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 周边服务图标，适配器
 */
public class HotAdapterWb extends BaseAdapter {

    private Context mContext;
    /**
     * 孩子集合
     */
    private List<ItemHotModel> mList = new LinkedList<ItemHotModel>();

    public HotAdapterWb(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * 添加一项
     * 
     * @param item 子项
     */
    public void addItem(ItemHotModel item) {
        // No notifyDataSetChanged is made here, so items added after the adapter is attached
        // appear only once the caller triggers a refresh.
        mList.add(item);
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHotViewWb view = null;
        if (convertView == null) {
            view = new ItemHotViewWb(mContext);
        } else {
            // A recycled view is cast back to ItemHotViewWb, which holds as long as the parent
            // only recycles views this adapter created.
            view = (ItemHotViewWb) convertView;
        }
        // 获得数据项
        ItemHotModel item = (ItemHotModel) getItem(position);
        view.setImageResId(item.getImageResId());
        view.setName(item.getName());
        return view;
    }

}
