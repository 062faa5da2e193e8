/*
 * Builds an alert dialog that holds an expandable list fed by a TermDataAdapter, and reports the
 * item the user picks to an EventDialog. init supplies the adapter. It can run before or after
 * createDialog, because it also sets the adapter on an existing list. A group click either expands
 * that group, collapsing the one tracked in currentGroup so at most one stays open, or returns the
 * group's own item. A child click returns the child's item unless that item is marked not
 * effective.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.ellaza.android.TermDataInfo;

public class CreateShortcut implements ExpandableListView.OnChildClickListener , DialogInterface.OnCancelListener
		, ExpandableListView.OnGroupExpandListener,ExpandableListView.OnGroupClickListener{
	private EventDialog mEventDialog;
	private Context mContext;
	private AlertDialog.Builder builder;

	private ExpandableListView mList;
 	private TermDataAdapter mAdapter;
 	//当前展开的列表索引，当再次点击其它分组时，关闭此分组
    private int currentGroup = -1;
    public CreateShortcut(Context context) {
		this.mContext = context;
	}
    /**
     * Must be called before any click, since both click handlers pass their results to
     * mEventDialog.
     */
    public void setEventDialog(EventDialog _mEventDialog) {
    	mEventDialog = _mEventDialog;
    }
    public void init(int type,boolean normal) {
    	if(mAdapter == null) mAdapter = new TermDataAdapter(mContext);
    	mAdapter.init(type,normal);
    	if(mList != null)
    		mList.setAdapter(mAdapter);
    }
 	public Dialog createDialog() {
 		builder = new AlertDialog.Builder(mContext);
 		builder.setTitle(mContext.getString(R.string.termdata_city));
 		
 		builder.setIcon(0);
 		
 		mList = (ExpandableListView)View.inflate(mContext, R.layout.layer_termdata_city_list, null);

 		mList.setAdapter(mAdapter);
 		mList.setOnChildClickListener(this);
 		mList.setOnGroupExpandListener(this);//关键语句
 		mList.setOnGroupClickListener(this);
 		builder.setView(mList);
 		builder.setNegativeButton(mContext.getString(R.string.button_text_disclaimer_cancle), null);
 				AlertDialog dialog = builder.create();  		 			 		
 				dialog.setOnCancelListener(this);
  		
 		WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();

 		// Places the dialog window at the top of the screen.
 		attributes.gravity = Gravity.TOP;
 		dialog.onWindowAttributesChanged(attributes);

 		return dialog;
 	}  
 	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
 			int childPosition, long id) {
 		
 		TermDataInfo mTermDataInfo = mAdapter.getValue(groupPosition, childPosition);
		// A null item skips the toast and is passed on to returnResult as null.
		if(mTermDataInfo != null && !mTermDataInfo.bEffective) {
			Toast.makeText(mContext, mTermDataInfo.name + mContext.getString(R.string.toast_text_data_notfind), 2000).show();//城市数据未导入
		}else {
			mEventDialog.returnResult(mTermDataInfo);
			cleanup();
		}
 		return true;
 	}

 	public void onCancel(DialogInterface dialog) {
 		cleanup();
 	}

 	private void cleanup() {
 	}
	public void onGroupExpand(int groupPosition) {
		// Converts the group index to its flat list row and scrolls that row to the top, so the
		// expanded group's header stays in view.
		long packged = ExpandableListView.getPackedPositionForGroup(groupPosition);
		int position = mList.getFlatListPosition(packged);
		mList.setSelectionFromTop(position, 0);
	}
	 /**
	  * Returning true suppresses the list's own expand/collapse, so all expansion is driven here.
	  * Clicking the open group again collapses it, then re-expands it if performAction still
	  * returns true.
	  */
	 @Override
	public boolean onGroupClick(ExpandableListView expandable, View view,
			int groupPosition, long id){
		  
			 //判断展开的分组中是否有之前展开的分组?
	  if(  currentGroup!=-1){
		     mList.collapseGroup( currentGroup);      //将已展开的分组关闭
	      }
		 currentGroup=-1;
		 // action为真说明改组展开
	  
	 if(mAdapter.performAction(groupPosition)){
	     currentGroup=groupPosition;
	     mList.expandGroup(currentGroup);     //展开分组
	 }else{
		TermDataInfo mTermDataInfo = mAdapter.getValue(groupPosition);
		mEventDialog.returnResult(mTermDataInfo);
	 }
		return true;
	 }   

}
