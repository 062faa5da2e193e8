/*
 * Builds the favorites-manager panel. It inflates its layout, loads either favorites or history
 * from MapbarJNI according to ResultContainer.favoriteManager_type, and lists them through an
 * inner adapter. The owner places the panel through getView and setLayoutParams and must call
 * setEventTarget before any item is tapped, because clicks are passed on to that target. When no
 * result is loaded, the list is hidden and a text view is shown instead.
 */
package com.ellaza.android.trybuynavi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.SearchResult;

import java.util.Vector;

public class FavoriteListView implements AdapterView.OnItemClickListener {

	private EventTarget mEventTarget = null;
	private LayoutInflater mInflater;
	private View mFavoriteListView = null;
	private SearchResult mSearchResult;
	private Context mContext;
	private TextView tv_favorite_manager_text;
	private ListView lv_favorite_manager_list;

	public FavoriteListView(Context context, LayoutInflater mMainInflater,
			int orientation) {
		mContext = context;
		mInflater = mMainInflater;
		mFavoriteListView = mMainInflater.inflate(
				R.layout.layer_favorite_manager, null);
		tv_favorite_manager_text = (TextView) mFavoriteListView
				.findViewById(R.id.tv_favorite_manager_text);
		lv_favorite_manager_list = (ListView) mFavoriteListView
				.findViewById(R.id.lv_favorite_manager_list);
		init();
	}

	public void init() {
		// Only types 7 and 21 load data; any other type leaves mSearchResult unchanged, which on a
		// new instance means the empty text is shown.
		switch (ResultContainer.favoriteManager_type) {
		case 7:
			mSearchResult = MapbarJNI.getInstance(mContext).getFavorite();
			break;
		case 21:
			mSearchResult = MapbarJNI.getInstance(mContext).getHistory();
			break;
		}
		if (mSearchResult != null) {
			lv_favorite_manager_list.setAdapter(new FavoriteAdapter());
			lv_favorite_manager_list.setOnItemClickListener(this);
		} else {
			lv_favorite_manager_list.setVisibility(View.GONE);
			tv_favorite_manager_text.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True only when a result exists and holds at least one entry, whereas init shows the list for
	 * an empty non-null result too.
	 */
	public boolean checkResult() {
		return mSearchResult != null && mSearchResult.getTotalCount() > 0;
	}

	public void setLayoutParams(RelativeLayout.LayoutParams params) {
		mFavoriteListView.setLayoutParams(params);
	}

	public void setEventTarget(EventTarget _mEventTarget) {
		this.mEventTarget = _mEventTarget;
	}

	public View getView() {
		return mFavoriteListView;
	}

	private class FavoriteAdapter extends BaseAdapter {

		private Vector<POIObject> vPois;

		public FavoriteAdapter() {
			if (mSearchResult != null)
				vPois = mSearchResult.getPOIs();
		}

		@Override
		public int getCount() {
			int count = 0;
			if (vPois != null) {
				count = vPois.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// position stays below getCount, which is the vector's size, so this lookup is in
			// range.
			POIObject mPOIObject = vPois.elementAt(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_spinner_item,
						null);
				holder = new ViewHolder();
				holder.item_title = (TextView) convertView
						.findViewById(R.id.text1);
				holder.item_description = (TextView) convertView
						.findViewById(R.id.text2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String name = mPOIObject.getName();
			// History rows get their region name in brackets before the name; for example, region
			// Downtown and name Station become [Downtown]Station.
			if (ResultContainer.favoriteManager_type == 21) {
				String regionName = mPOIObject.getRegionName();
				if (regionName != null && !"".equals(regionName.trim())) {
					name = "[" + regionName + "]" + name;
				}
			}
			holder.item_title.setText(name);
			holder.item_description.setText(mPOIObject.getAddress());
			// The row's view ID is set to its position in the list.
			convertView.setId(position);
			return convertView;
		}

		class ViewHolder {
			TextView item_title;
			TextView item_description;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// Passes the click on unchanged; mEventTarget stays null until setEventTarget runs.
		mEventTarget.onItemClick(adapter, view, position, id);
	}

}
