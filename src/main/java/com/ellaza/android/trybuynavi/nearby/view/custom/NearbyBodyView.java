/*
 * Shows nearby place categories in a grid and forwards a tapped category to a SearchKeyCallback.
 * init inflates the grid into this frame and makes the view its click listener. putData stores the
 * callback and the list returned by Utility.updateGridView, and onItemClick reads both, so putData
 * must run before the first tap. A category with type code "130" opens the more-info view instead
 * of a search.
 */
package com.ellaza.android.trybuynavi.nearby.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.ellaza.android.search.poi.InfoTypeObject;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.nearby.view.SearchKeyCallback;
import com.ellaza.android.trybuynavi.util.Utility;

import java.util.List;

/**
 * 附近的poi分类
 * 
 */
public class NearbyBodyView extends FrameLayout implements AdapterView.OnItemClickListener {
    
    private GridView gridView;
    private List<InfoTypeObject> categories ;
    private SearchKeyCallback callback;

    public NearbyBodyView(Context context) {
        super(context);
        init(context);
    }

    public NearbyBodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NearbyBodyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as parent but attachToRoot false gives the grid FrameLayout params;
        // addView then attaches it exactly once.
        gridView = (GridView) inflater.inflate(R.layout.nearby_grid, this, false);
        gridView.setOnItemClickListener(this);
        gridView.setSelector(getContext().getResources().getDrawable(R.drawable.grid_alpha_selector));
        addView(gridView);
    }
    /**
     * 注册回调函数并设置分类数据
     */
    public void putData(SearchKeyCallback callback,List<InfoTypeObject> categoryList){
        this.callback = callback;
        
        // The list kept is the one updateGridView returns, so grid positions index into it rather
        // than into categoryList.
        this.categories = Utility.updateGridView(gridView, getContext(), categoryList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InfoTypeObject ito = categories.get(position);
        if(!ito.getTypeCode().equals("130")){
            callback.search(ito);
        }else{
            callback.showMoreInfo();
        }
    }

}
