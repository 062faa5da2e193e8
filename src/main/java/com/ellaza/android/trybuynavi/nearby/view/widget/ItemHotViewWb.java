/*
 * Builds the same icon-plus-name view as ItemHotView, but from its own layout. The constructor
 * runs initView; the hooks inflate that layout and cache the image and name children, which the
 * two setters write to.
 */
package com.ellaza.android.trybuynavi.nearby.view.widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.util.widget.ViewWidgetAbs;

/**
 * 周边服务图标，自定义视图
 */
public class ItemHotViewWb extends ViewWidgetAbs {

    private ImageView mImageView;
    private TextView mNameView;

    public ItemHotViewWb(Context context) {
        super(context);
        initView();
    }

    @Override
    protected void onCreateView() {
        createViewFromId(R.layout.item_nearby_hot_layout_wb);
    }

    @Override
    protected void onFindView() {
        mImageView = (ImageView) findViewById(R.id.item_nearby_hot_layout_image_id);
        // Both ids are shared with ItemHotView's layout, so this layout must define views under
        // the same two ids.
        mNameView = (TextView) findViewById(R.id.item_nearby_hot_layout_name_id);
    }

    public void setImageResId(int resId) {
        mImageView.setImageResource(resId);
    }

    public void setName(String name) {
        mNameView.setText(name);
    }

}
