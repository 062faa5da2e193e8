/*
 * Result page widget with two lists, online and offline, each backed by its own PoiAdapter. The
 * view event fills or clears them with arrays and switches which one is visible. Taps, long
 * presses and each row's navigate button report to OnActionListener with the adapter's current
 * array and position. showOnline picks the array the map button sends, and gasByPrice tells the
 * sort bar which order to ask for next.
 */
package com.ellaza.android.trybuynavi.search.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.search.module.constants.SearchDataConstants.SCH_RESULT_LIST_TYPE;
import com.ellaza.android.trybuynavi.util.widget.FeatureListView;

/**
 * 搜索结果页面：标题栏（返回、关键字、地图上看），在线/离线两个结果列表与各自的条数，
 * 加油站的距离/价格排序栏，离线无数据提示
 */
public class SCHResultView extends LinearLayout implements ISCHResultView, View.OnClickListener {
	private OnActionListener listener;
	private TextView titleView;
	private ImageButton toMapView;
	private TextView onlineTab;
	private TextView offlineTab;
	private TextView gasView;
	private TextView noDataView;
	private FeatureListView onlineList;
	private FeatureListView offlineList;
	private final PoiAdapter onlineAdapter = new PoiAdapter();
	private final PoiAdapter offlineAdapter = new PoiAdapter();
	/**
	 * Set by setOnlineView and setOFFlineView, the latter also through setNoDataOFFlineView.
	 */
	private boolean showOnline = true;
	/**
	 * Set only by showGasView and showGasViewPrice; hiddlenGasView leaves it as it was.
	 */
	private boolean gasByPrice;

	public SCHResultView(Context context) {
		super(context);
	}

	public SCHResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleView = (TextView) findViewById(R.id.sch_result_title);
		toMapView = (ImageButton) findViewById(R.id.sch_result_tomap);
		onlineTab = (TextView) findViewById(R.id.sch_result_tab_online);
		offlineTab = (TextView) findViewById(R.id.sch_result_tab_offline);
		gasView = (TextView) findViewById(R.id.sch_result_gas);
		noDataView = (TextView) findViewById(R.id.sch_result_nodata);
		onlineList = (FeatureListView) findViewById(R.id.sch_result_online_list);
		offlineList = (FeatureListView) findViewById(R.id.sch_result_offline_list);
		// Each list gets its own adapter, and its click handlers are bound to that same adapter so
		// positions index the right array.
		onlineList.getListView().setAdapter(onlineAdapter);
		offlineList.getListView().setAdapter(offlineAdapter);
		onlineList.getListView().setOnItemClickListener(new ItemClick(onlineAdapter));
		offlineList.getListView().setOnItemClickListener(new ItemClick(offlineAdapter));
		// Separate ItemClick objects handle long presses, each bound to the same adapter as the
		// tap handler.
		onlineList.getListView().setOnItemLongClickListener(new ItemClick(onlineAdapter));
		offlineList.getListView().setOnItemLongClickListener(new ItemClick(offlineAdapter));
		gasView.setOnClickListener(this);
		noDataView.setOnClickListener(this);
		findViewById(R.id.sch_result_back).setOnClickListener(this);
		toMapView.setOnClickListener(this);
		onlineTab.setOnClickListener(this);
		offlineTab.setOnClickListener(this);
	}

	/**
	 * Reads the adapter's array at click time, so it always sees the latest setItems.
	 */
	private class ItemClick implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
		private final PoiAdapter adapter;

		ItemClick(PoiAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions at or past the array length are skipped; for example, position 5 with 5
			// items does nothing.
			if (listener != null && position < adapter.items.length) {
				listener.onItemToMap(adapter.items, position);
			}
		}

		/** 长按：详情 */
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Returning true consumes the long press; with no listener or an out-of-range position
			// it returns false and the list handles it.
			if (listener != null && position < adapter.items.length) {
				listener.onChangToDetail(adapter.items[position], position);
				return true;
			}
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		if (listener == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.sch_result_back) {
			listener.onBack();
		} else if (id == R.id.sch_result_tomap) {
			// Sends the array of the last selected tab; after setNoDataOFFlineView this is the
			// offline array even though its list is hidden.
			listener.onBrowserInMap((showOnline ? onlineAdapter : offlineAdapter).items);
		} else if (id == R.id.sch_result_tab_online) {
			listener.onChangedToOnline();
		} else if (id == R.id.sch_result_tab_offline) {
			listener.onChangedToOffline();
		} else if (id == R.id.sch_result_gas) {
			// the bar offers the other order
			if (gasByPrice) {
				listener.onSearchByDistance();
			} else {
				listener.onSearchByGasPrice();
			}
		} else if (id == R.id.sch_result_nodata) {
			listener.onGoTOBuyData();
		}
	}

	@Override
	public void setOnActionListener(OnActionListener listener) {
		this.listener = listener;
	}

	public FeatureListView getOnlineListView() {
		return onlineList;
	}

	public FeatureListView getOfflineListView() {
		return offlineList;
	}

	public void setKey(String key) {
		titleView.setText(key);
	}

	/** 0：不显示"地图上看"；否则为它的图标 */
	public void setTitlebarShow(int resId) {
		if (resId == 0) {
			toMapView.setVisibility(View.GONE);
		} else {
			toMapView.setImageResource(resId);
			toMapView.setVisibility(View.VISIBLE);
		}
	}

	public void setOnlineText(String count) {
		// count is the first format argument of the sch_result_online string.
		onlineTab.setText(getContext().getString(R.string.sch_result_online, count));
	}

	public void setOfflineText(String count) {
		offlineTab.setText(getContext().getString(R.string.sch_result_offline, count));
	}

	public void setOnlineView() {
		showOnline = true;
		onlineTab.setSelected(true);
		offlineTab.setSelected(false);
		onlineList.setVisibility(View.VISIBLE);
		offlineList.setVisibility(View.GONE);
		// Switching tabs always hides the no-data notice; setNoDataOFFlineView shows it again
		// after calling setOFFlineView.
		noDataView.setVisibility(View.GONE);
	}

	public void setOFFlineView() {
		showOnline = false;
		onlineTab.setSelected(false);
		offlineTab.setSelected(true);
		onlineList.setVisibility(View.GONE);
		offlineList.setVisibility(View.VISIBLE);
		noDataView.setVisibility(View.GONE);
	}

	/** 离线页：没有离线数据 */
	public void setNoDataOFFlineView() {
		// Reuses setOFFlineView for the tab state and showOnline, then swaps the offline list for
		// the notice.
		setOFFlineView();
		offlineList.setVisibility(View.GONE);
		noDataView.setVisibility(View.VISIBLE);
	}

	public void addOnlinePOIItems(POIObject[] items, SCH_RESULT_LIST_TYPE type, String key, boolean otherModel) {
		// The array is stored as given, so later changes to it appear on the next redraw.
		onlineAdapter.setItems(items);
	}

	public void addOfflinePOIItems(POIObject[] items, SCH_RESULT_LIST_TYPE type, String key, boolean otherModel) {
		offlineAdapter.setItems(items);
	}

	public void clearOnlinePOIItems() {
		// An empty array rather than null, because getCount and the click checks read
		// items.length.
		onlineAdapter.setItems(new POIObject[0]);
	}

	public void clearOfflinePOIItems() {
		offlineAdapter.setItems(new POIObject[0]);
	}

	/** 加油站按距离排序 */
	public void showGasView() {
		// With the flag false, a tap on the bar asks for price order next.
		gasByPrice = false;
		gasView.setText(R.string.sch_result_gas_distance);
		gasView.setVisibility(View.VISIBLE);
	}

	/** 加油站按价格排序 */
	public void showGasViewPrice() {
		// With the flag true, a tap on the bar asks for distance order next.
		gasByPrice = true;
		gasView.setText(R.string.sch_result_gas_price);
		gasView.setVisibility(View.VISIBLE);
	}

	public void hiddlenGasView() {
		gasView.setVisibility(View.GONE);
	}

	/** 返回本页时重画列表 */
	public void refresh() {
		// Redraws both lists from their current arrays without changing them.
		onlineAdapter.notifyDataSetChanged();
		offlineAdapter.notifyDataSetChanged();
	}

	private class PoiAdapter extends BaseAdapter {
		/**
		 * Starts empty so getCount and the click range checks work before any results arrive.
		 */
		private POIObject[] items = new POIObject[0];

		void setItems(POIObject[] items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// A row is inflated only when there is none to recycle; a recycled row has its texts
			// and navigate listener replaced.
			if (row == null) {
				row = LayoutInflater.from(getContext()).inflate(R.layout.sch_result_item, parent, false);
			}
			final POIObject poi = items[position];
			// Final copies, so the navigate listener reports the POI and position this row was
			// bound to.
			final int index = position;
			((TextView) row.findViewById(R.id.sch_result_item_num)).setText(FeatureListView
					.getNumByPosition(position));
			((TextView) row.findViewById(R.id.sch_result_item_name)).setText(poi.getName());
			((TextView) row.findViewById(R.id.sch_result_item_addr)).setText(poi.getAddress());
			TextView dis = (TextView) row.findViewById(R.id.sch_result_item_dis);
			// A distance of zero or less shows blank; for example, 350 shows as "350m".
			dis.setText(poi.getDis() > 0 ? poi.getDis() + "m" : "");
			// A new listener is set on each bind, so a recycled row never navigates to its
			// previous POI.
			row.findViewById(R.id.sch_result_item_navi).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onNavi(poi, index);
					}
				}
			});
			return row;
		}
	}
}
