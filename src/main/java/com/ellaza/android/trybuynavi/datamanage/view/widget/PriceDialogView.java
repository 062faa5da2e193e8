/*
 * A dialog built on AbsAhdDialog that is shown as soon as it is constructed. The caller then fills
 * in the title and a list of string choices. Each setter finds its view by id (route_dialog_title
 * or route_dialog_list) and does nothing if that view is not in the dialog's content.
 */
package com.ellaza.android.trybuynavi.datamanage.view.widget;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.route.view.absobject.AbsAhdDialog;

import java.util.List;

public class PriceDialogView extends AbsAhdDialog {
	
	public PriceDialogView(Context context) {
		super(context);
		// Shown from the constructor, so the title and list are set while the dialog is already
		// visible.
		show();
	}
	
	@Override
	public void init() {
		
	}

    public void setTitle(String aTitle){
    	if(findViewById(R.id.route_dialog_title) != null){
    		((TextView)findViewById(R.id.route_dialog_title)).setText(aTitle);
    	}
    }
	
	@Override
    public void setTitle(int aTitleId) {
    	if(findViewById(R.id.route_dialog_title)!=null){
    		((TextView)findViewById(R.id.route_dialog_title)).setText(aTitleId);
    	}
    }
    
    
    
    /**
     * 设置dialog里面的选择列表的数据
     * @param aArrayListData
     */
    public void setListDate(List<String> aArrayListData){
    	// Each string becomes one row laid out with radio_button_list_item. mContext comes from
    	// the base dialog.
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.radio_button_list_item, aArrayListData);
    	
    	ListView list = (ListView)findViewById(R.id.route_dialog_list);
    	if(list != null){
    		list.setAdapter(adapter);
    	}
    }
}
