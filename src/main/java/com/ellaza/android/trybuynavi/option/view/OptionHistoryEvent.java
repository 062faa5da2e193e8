/*
 * Runs the destination history, favourites and common address list screens. It shows ten POIObject
 * entries per page, passes on a picked entry, and in delete mode lets the user tick entries and
 * remove them from both the in-memory list and the provider. setViewData must run after
 * registerListener. It stores the full list in addressList and sets the paging state, from which
 * getShowDataObject cuts out the current page. The delete button and back switch between a list
 * type and its delete type through otherMode, and otherwise back leaves the screen. Checkbox
 * states come from OptionCenterView and are indexed by row on the current page.
 */
package com.ellaza.android.trybuynavi.option.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.option.view.OptionCenterView.OnPageClickListener;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.util.db.FavoriteProviderUtil;

import java.util.List;
import java.util.Vector;

/**
 * 类说明:标历史记录模块事件处理类.
 */
public class OptionHistoryEvent extends ViewEventAbs {
	private OptionTopView optionTopView;// 公共头部
	private OptionCenterView optionCenterView;// 公共中部
	private OPTION_VIEW_TYPE currentViewType;// 当前页面
	/**
	 * Counted from 1, so page n covers list indices (n-1)*10 to (n-1)*10+9.
	 */
	private int currentPageIndex = 1;// 表示当前页的索引值
	/**
	 * Number of pages needed for offLineTotalCount entries at ten per page.
	 */
	private int offLinePageTotal = 1;// 当前查询的总页数
	private int offLineTotalCount = 1;// 当前记录总条数
	/**
	 * When true, the last page is full, so getShowDataObject takes ten entries even there.
	 */
	private boolean isTenMultiple;// true 表示是10的整数倍
	private Vector<POIObject> currentShowData = null;// 当前显示的数据
	/**
	 * Holds every page; deleteHistoryData removes entries from this same list.
	 */
	Vector<POIObject> addressList = null;// 历史记录数据列表
	/**
	 * A single toast is reused and cancelled before its text is reset, so repeated presses do not
	 * queue messages.
	 */
	private Toast unDeleteToast;

	/** 构造函数 */
	public OptionHistoryEvent(ModType tag, ViewPara viewPara, IActivityProxy proxy) {
		super(tag, viewPara, proxy);
	}

	// 返回按钮监听
	OnClickListener BtnBackListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			changeView();
		}
	};
	// 删除按钮监听
	OnClickListener BtnDeleteListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// In list mode the first press switches to delete mode with null data; a press in
			// delete mode checks the ticks and opens the confirm dialog.
			if (currentViewType == OPTION_VIEW_TYPE.option_destination_history
					|| currentViewType == OPTION_VIEW_TYPE.option_user_favorite) {// 切换到删除状态
				currentViewType = otherMode(currentViewType);
				optionTopView.setTopView(currentViewType, true);
				optionCenterView.setViewData(currentViewType, null, false);
			} else if (currentViewType == OPTION_VIEW_TYPE.option_destination_his_delet
					|| currentViewType == OPTION_VIEW_TYPE.option_user_favorite_delete) {
				if (addressList == null || addressList.size() <= 0) {
					return;
				}
				List<Boolean> checkBoxStatus = optionCenterView.getCheckBoxesStatus();
				boolean hasChoiced = false;
				// Stops at the first ticked row, because one is enough to allow deletion.
				for (int j = 0; j < checkBoxStatus.size(); j++) {
					if (checkBoxStatus.get(j)) {
						hasChoiced = true;
						break;
					}
				}

				if (!hasChoiced) {
					if (unDeleteToast != null) {
						unDeleteToast.cancel();
						unDeleteToast.setText(context.getString(R.string.option_cannot_delete_amess));
					} else {
						unDeleteToast = Toast.makeText(context, context.getString(R.string.option_cannot_delete_amess), Toast.LENGTH_SHORT);
					}
					unDeleteToast.show();
					return;
				}
				deleteDialog(context);
			}

		}
	};

	/** 历史记录item选项单击监听 */
	OnItemClickListener onItemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			ListView parent = (ListView) adapterView;
			POIObject itmPoi = (POIObject) parent.getAdapter().getItem(position);
			// A common address entry that is not available is ignored.
			if (currentViewType == OPTION_VIEW_TYPE.option_ofen_address && !itmPoi.isAvailable()) {
				return;// 未设置的常用地址没有位置
			}
			if (currentViewType == OPTION_VIEW_TYPE.option_destination_history
					|| currentViewType == OPTION_VIEW_TYPE.option_user_favorite
					|| currentViewType == OPTION_VIEW_TYPE.option_ofen_address) {
				MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.HistoryActivity");
				if (unDeleteToast != null) {
					unDeleteToast.cancel();
				}
				// When tag and srcTag differ, the picked POI goes back through goBack attached to
				// viewPara; when they are equal it is sent forward as a new action with the fixed
				// action type.
				if (viewPara.tag != viewPara.srcTag) {
					viewPara.setObj(itmPoi);
					goBack(viewPara,false);
				}else{
					viewPara.setActionType(1073741846);
					viewPara.setObj(itmPoi);
					sendActionAndPushHistory(viewPara);
				}
			} else if (currentViewType == OPTION_VIEW_TYPE.option_destination_his_delet
					|| currentViewType == OPTION_VIEW_TYPE.option_user_favorite_delete) {
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.option_list_item_checkbox);
				// The visual toggle is copied into the status list at the same row, and
				// deleteHistoryData reads that list.
				checkBox.toggle();

				List<Boolean> checkboxStatus = optionCenterView.getCheckBoxesStatus();
				checkboxStatus.set(position, checkBox.isChecked());
				optionCenterView.setCheckBoxesStatus(checkboxStatus);
				if (checkBox.isChecked()) {
					checkBox.setButtonDrawable(R.drawable.item_checked);
				} else {
					checkBox.setButtonDrawable(R.drawable.item_uncheck);
				}
			}
		}
	};

	@Override
	public void registerListener(View v) {
		parentView = v;
		/** 加载公共头部 */
		optionTopView = (OptionTopView) parentView.findViewById(R.id.option_top_layout);
		optionTopView.addBackBtnListener(BtnBackListener);
		optionTopView.addDeleteBtnListener(BtnDeleteListener);
		/** 公共中部 */
		optionCenterView = (OptionCenterView) parentView.findViewById(R.id.option_center_layout);
		optionCenterView.addOnitemClickListener(onItemClickListener);
		// The pager's previous and next callbacks just move currentPageIndex and redraw.
		optionCenterView.setOnPageClickListner(new OnPageClickListener() {
			@Override
			public void onPrePage() {
				showPreviouData();
			}

			@Override
			public void onNextPage() {
				showNextData();
			}
		});

	}

	/** 显示下一页数据 */
	private void showNextData() {
		// The header's second flag is false when tag and srcTag differ and true when they match,
		// the same rule as in setViewData.
		if (viewPara.tag != viewPara.srcTag) {
			optionTopView.setTopView(currentViewType, false);
		}else{
			optionTopView.setTopView(currentViewType, true);
		}
		// On the last page the click only redraws the header.
		if (currentPageIndex < offLinePageTotal) {
			currentPageIndex += 1;
			currentShowData = getShowDataObject();
			updateViewShow();
		}
	}

	/** 显示上一页数据 */
	private void showPreviouData() {
		if (viewPara.tag != viewPara.srcTag) {
			optionTopView.setTopView(currentViewType, false);
		}else{
			optionTopView.setTopView(currentViewType, true);
		}
		if (currentPageIndex > 1) {
			currentPageIndex -= 1;
			currentShowData = getShowDataObject();
			updateViewShow();
		}
	}

	/** 计算页总数，、是否是10得整数倍，首页数据 */
	private void updateVariable() {
		// Example: 25 entries give 25/10+1 = 3 pages and isTenMultiple false, while 20 entries
		// give exactly 2 pages and isTenMultiple true.
		if (offLineTotalCount % 10 == 0) {
			isTenMultiple = true;
			offLinePageTotal = offLineTotalCount / 10;
		} else {
			isTenMultiple = false;
			offLinePageTotal = offLineTotalCount / 10 + 1;
		}
		currentShowData = getShowDataObject();
	}

	/** 更新页面显示 */
	private void updateViewShow() {
		// With one page the pager is hidden. Otherwise the second flag is false on the first page,
		// the fourth flag is false on the last page, and the label reads like "2/3".
		if (offLinePageTotal > 1) {
			if (currentPageIndex == 1) {
				optionCenterView.setToolState(true, false, currentPageIndex + "/" + offLinePageTotal, true);
			} else if (currentPageIndex == offLinePageTotal) {
				optionCenterView.setToolState(true, true, currentPageIndex + "/" + offLinePageTotal, false);
			} else {
				optionCenterView.setToolState(true, true, currentPageIndex + "/" + offLinePageTotal, true);
			}
		} else {
			optionCenterView.setToolState(false, false, "", false);
		}
		optionCenterView.setViewData(currentViewType, currentShowData, true);
	}

	/** 设置View要显示得数据列表 */
	public void setViewData(OPTION_VIEW_TYPE optionDestinationHistory, Object obj) {
		currentViewType = optionDestinationHistory;
		// The list object is kept as given, not copied, so deletions change the caller's Vector.
		addressList = (Vector<POIObject>) obj;
		if (addressList != null && addressList.size() > 0) {
			if (viewPara.tag != viewPara.srcTag) {
				optionTopView.setTopView(optionDestinationHistory, false);
			}else{
				optionTopView.setTopView(optionDestinationHistory, true);
			}
			offLineTotalCount = addressList.size();
			// More than ten entries start paging at page 1; ten or fewer are shown whole on a
			// single page.
			if (offLineTotalCount > 10) {
				currentPageIndex = 1;
				updateVariable();
				updateViewShow();
			} else {
				isTenMultiple = false;
				offLinePageTotal = 1;
				currentPageIndex = 1;
				currentShowData = (Vector<POIObject>) obj;
				updateViewShow();
			}
		} else {
			// A null or empty list gets the header with a false flag, a hidden pager, and the same
			// object passed through to the list.
			optionTopView.setTopView(optionDestinationHistory, false);
			optionCenterView.setToolState(false, false, "", false);
			optionCenterView.setViewData(optionDestinationHistory, obj, true);
		}

	}

	/** 获取当前页要显示得数据 */
	private Vector<POIObject> getShowDataObject() {
		// After a deletion shrinks the total, an index past the end is pulled back to the last
		// page; it is left alone when the total is 0.
		if (currentPageIndex > offLinePageTotal) {// 当总页数变小得情况
			if (offLinePageTotal > 0) {
				currentPageIndex = offLinePageTotal;
			}
		}
		Vector<POIObject> showBusLineData = new Vector<POIObject>();
		// Example: with 25 entries, page 2 takes indices 10 to 19, and page 3, the partial last
		// page, takes 20 to 24.
		if (isTenMultiple || currentPageIndex != offLinePageTotal) {
			for (int i = (currentPageIndex - 1) * 10; i <= (currentPageIndex - 1) * 10 + 9; i++) {
				showBusLineData.add(addressList.get(i));
			}
		} else {
			for (int i = (currentPageIndex - 1) * 10; i < offLineTotalCount; i++) {
				showBusLineData.add(addressList.get(i));
			}
		}
		return showBusLineData;
	}

	/** 返回按钮事件 */
	@Override
	public boolean keyBack() {
		changeView();
		return true;
	}

	/** 返回*/
	public void changeView() {
		// List types leave the screen, while delete types return to their list type and show the
		// checkboxes cleared with null data.
		if (currentViewType == OPTION_VIEW_TYPE.option_destination_history
				|| currentViewType == OPTION_VIEW_TYPE.option_user_favorite
				|| currentViewType == OPTION_VIEW_TYPE.option_ofen_address) {
			if(viewPara.tag!=viewPara.srcTag){
				// This local variable hides the field, so an empty ViewPara goes back and no entry
				// is returned.
				ViewPara viewPara = new ViewPara();
				goBack(viewPara,false);
			}else{
				goBack();
			}
			MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.HistoryActivity");
		} else if (currentViewType == OPTION_VIEW_TYPE.option_destination_his_delet
				|| currentViewType == OPTION_VIEW_TYPE.option_user_favorite_delete) {// 退出删除状态
			currentViewType = otherMode(currentViewType);
			optionTopView.setTopView(currentViewType, true);
			optionCenterView.setViewData(currentViewType, null, false);
		}
	}

	@Override
	public void doRefreshView(ViewPara viewPara) {
	}

	@Override
	public void ModuleEvent(ActPara actPara) {
	}

	@Override
	public void onClick(View v) {
	}

	/** 历史目的地或收藏：列表与其删除状态互换 */
	private static OPTION_VIEW_TYPE otherMode(OPTION_VIEW_TYPE type) {
		// Any type not listed, including option_user_favorite_delete, maps to
		// option_user_favorite.
		switch (type) {
		case option_destination_history:
			return OPTION_VIEW_TYPE.option_destination_his_delet;
		case option_destination_his_delet:
			return OPTION_VIEW_TYPE.option_destination_history;
		case option_user_favorite:
			return OPTION_VIEW_TYPE.option_user_favorite_delete;
		default:
			return OPTION_VIEW_TYPE.option_user_favorite;
		}
	}

	/** 弹删除对话框 */
	public void deleteDialog(Context context) {

		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// Shown before setContentView so the custom layout replaces the default dialog content.
		dialog.show();
		dialog.setContentView(R.layout.option_dialog_delete);
		dialog.findViewById(R.id.route_dialog_confirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				deleteHistoryData();
				dialog.cancel();
			}
		});
		dialog.findViewById(R.id.route_dialog_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
	}

	/** 删除 */
	private void deleteHistoryData() {
		// Each removal shifts later entries down by one, so the row index is reduced by the number
		// already removed. Example: on page 2 with rows 1 and 3 ticked, index 11 is removed first,
		// then 10+3-1 = 12, which is the entry first at 13.
		int hasdeleteNumber = 0;
		boolean isTotalDelete = false;// 全部删除
		List<Boolean> checkBoxStatus = optionCenterView.getCheckBoxesStatus();
		for (int i = 0; i < checkBoxStatus.size(); i++) {
			if (checkBoxStatus.get(i)) {
				POIObject deletePoi = addressList.get((currentPageIndex - 1) * 10 + (i - hasdeleteNumber));
				addressList.remove((currentPageIndex - 1) * 10 + (i - hasdeleteNumber));
				// Each checked entry is removed from the list and also deleted from the provider
				// under its category (4 history, 1 favourites).
				FavoriteProviderUtil.deleteDataByUniquenessAndCategory(context, deletePoi,
						currentViewType == OPTION_VIEW_TYPE.option_user_favorite_delete ? 1 : 4);
				hasdeleteNumber += 1;
			}
		}
		// Set when every row of the last page was removed, so the view moves to the new last page.
		if (hasdeleteNumber == checkBoxStatus.size() && currentPageIndex == offLinePageTotal) {
			isTotalDelete = true;
		} 
		// When the list is emptied, the screen returns to the non-delete type with a false header
		// flag.
		if (addressList == null || addressList.size() == 0) {
			currentViewType = otherMode(currentViewType);
			optionTopView.setTopView(currentViewType, false);
			optionCenterView.setViewData(currentViewType, addressList, true);
		} else {
			offLineTotalCount = addressList.size();
			if (offLineTotalCount > 10) {
				// Recomputes the page count and current slice from the reduced total.
				updateVariable();
				if (isTotalDelete) {// 全部删除得情况
					currentPageIndex = offLinePageTotal;
				}
				updateViewShow();
			} else {
				// Ten or fewer left collapse to one page showing the whole list.
				isTenMultiple = false;
				offLinePageTotal = 1;
				currentPageIndex = 1;
				currentShowData = addressList;
				optionTopView.setTopView(currentViewType, true);
				updateViewShow();
			}
		}
	}

	@Override
	public void registerListener(Dialog dialog) {
	}

	@Override
	public Object storeUIData() {
		return null;
	}

	@Override
	public void refreshView(int type, Object obj) {
		MapbarExternal.onResume(context, "com.ellaza.android.trybuynavi.HistoryActivity");
		// When the list has header or footer views, its adapter is a HeaderViewListAdapter, so the
		// notification goes to the wrapped BaseAdapter.
		if (optionCenterView.getListView().getAdapter() instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter adapter = (HeaderViewListAdapter) optionCenterView.getListView()
					.getAdapter();
			BaseAdapter listAdpter = (BaseAdapter) adapter.getWrappedAdapter();
			listAdpter.notifyDataSetChanged();
		} else {
			 BaseAdapter adapter = (BaseAdapter) optionCenterView.getListView().getAdapter();
			 adapter.notifyDataSetChanged();
		}
	}
}
