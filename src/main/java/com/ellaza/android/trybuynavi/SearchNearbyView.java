/*
 * Shows a drill-down list of nearby-place categories, then the places found around a centre point,
 * with data from the native MapbarJNI library. Navigation state lives in static ResultContainer
 * fields. searchNearby_state is the current depth, searchNearby_typeIDs holds the parent type ID
 * shown at each depth, and searchNearby_isPoiList switches the one adapter between category rows
 * and place rows. Tapping a category either goes one level deeper or runs a search, and the back
 * key steps the depth down and redraws the stored parent level. Clicks, touches and place taps go
 * to the EventTarget, so setEventTarget must be called before any of them arrive.
 */
package com.ellaza.android.trybuynavi;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.PoiTypeObject;
import com.ellaza.android.SearchResult;
import com.ellaza.android.TermDataInfo;

import java.util.Vector;

public class SearchNearbyView implements View.OnClickListener, View.OnTouchListener,
		AdapterView.OnItemClickListener {

	private Context mContext;
	private View mSearchNearbyView;
	private LayoutInflater mInflater;
	private ListView lv_search_nearby_list;
	private EventTarget mEventTarget;
	/**
	 * Drawable resource IDs indexed by row position; they are used only for the top-level category
	 * rows.
	 */
	private TypedArray icons;
	/**
	 * Places from the last successful search; each is read by row position.
	 */
	private Vector<POIObject> vPois;
	/**
	 * Categories now listed; each is read by row position.
	 */
	private Vector<TermDataInfo> vTypes;

	public SearchNearbyView(Context context, LayoutInflater mMainInflater,
			int orientation, TypedArray ic) {
		mContext = context;
		mInflater = mMainInflater;
		mSearchNearbyView = mMainInflater.inflate(R.layout.layer_search_nearby,
				null);
		lv_search_nearby_list = (ListView) mSearchNearbyView
				.findViewById(R.id.lv_search_nearby_list);
		lv_search_nearby_list.setOnItemClickListener(this);
		icons = ic;
		setListAnimation();
	}

	/**
	 * Each row fades in over 50 ms while sliding down from one row height above over 100 ms. A
	 * delay of 0.5 starts each row half the set's 100 ms duration, about 50 ms, after the previous
	 * row.
	 */
	private void setListAnimation() {
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(50);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(100);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		lv_search_nearby_list.setLayoutAnimation(controller);
	}

	public void startAnimation(Animation animation) {
		// Cancels any running animation so the new one starts from its beginning.
		mSearchNearbyView.clearAnimation();
		mSearchNearbyView.startAnimation(animation);
	}

	public void onConfigurationChanged(int orientation, int _width, int _height) {

	}

	/**
	 * When entering from elsewhere, the search is rerun with the remembered leaf type. Otherwise a
	 * depth of -1, meaning not started, becomes 0, and the top level is listed with parent ID -1.
	 */
	public void init(boolean isFromOther) {
		if (isFromOther) {
			showSearchResult(ResultContainer.searchNearby_type);
		} else {
			if (ResultContainer.searchNearby_state == -1) {
				ResultContainer.searchNearby_state = 0;
			}
			showSmallType(-1, true);
		}
	}

	public void setLayoutParams(RelativeLayout.LayoutParams params) {
		mSearchNearbyView.setLayoutParams(params);
	}

	public void setEventTarget(EventTarget _mEventTarget) {
		mEventTarget = _mEventTarget;
	}

	public View getView() {
		return mSearchNearbyView;
	}

	public void onClick(View view) {
		mEventTarget.onClick(view);
	}

	/**
	 * Returns null for a missing list, for -1 and for positions past the end.
	 */
	public POIObject getPoiAt(int position) {
		if (vPois == null || position == -1 || position >= vPois.size()) {
			return null;
		}
		return vPois.elementAt(position);
	}

	public void setViewAvail(int id, boolean avail) {
		View view = mSearchNearbyView.findViewById(id);
		if (view != null) {
			view.setFocusable(avail);
			view.setEnabled(avail);
		}
	}

	public void showList() {
		lv_search_nearby_list.setAdapter(new FavoriteAdapter());
	}

	public boolean onTouch(View view, MotionEvent event) {
		return mEventTarget.onTouch(view, event);
	}

	/**
	 * Asks the native layer for the children of parentID. On success it records parentID at the
	 * current depth, but only when update is true; back navigation passes false because that entry
	 * is already stored. On empty or null data the depth is decremented, undoing the increment
	 * made by the caller, and the old list stays on screen.
	 */
	private void showSmallType(int parentID, boolean update) {
		boolean bNoResult = true;
		PoiTypeObject mPoiTypeObject = MapbarJNI.getInstance(mContext)
				.getNearByType(parentID);
		Vector<TermDataInfo> vTemp = null;
		if (mPoiTypeObject != null) {
			vTemp = mPoiTypeObject.getTypes();
			if (vTemp != null && !vTemp.isEmpty()) {
				bNoResult = false;
				if (update) {
					ResultContainer.searchNearby_typeIDs[ResultContainer.searchNearby_state] = parentID;
				}
				vTypes = vTemp;
				showList();
				lv_search_nearby_list.startLayoutAnimation();
			}
		}
		if (bNoResult) {
			ResultContainer.searchNearby_state--;
			Toast.makeText(mContext, R.string.toast_text_noresult, 2000).show();
		}
	}

	/**
	 * On success the adapter switches to place mode. On failure the depth is decremented the same
	 * way as in showSmallType.
	 */
	private void showSearchResult(int type) {
		boolean bNoResult = true;
		SearchResult sr = search(type);
		Vector<POIObject> vTmpPois = null;
		if (sr != null) {
			vTmpPois = sr.getPOIs();
			if (vTmpPois != null && !vTmpPois.isEmpty()) {
				bNoResult = false;
				ResultContainer.searchNearby_isPoiList = true;
				vPois = vTmpPois;
				showList();
				lv_search_nearby_list.startLayoutAnimation();
			}
		}
		if (bNoResult) {
			ResultContainer.searchNearby_state--;
			Toast.makeText(mContext, R.string.toast_text_noresult, 2000).show();
		}
	}

	/**
	 * The depth is raised before the call, so the called method records at, or rolls back from,
	 * the new level. Example: tapping a non-leaf at depth 0 sets the depth to 1 and stores that
	 * row's arg1 in typeIDs[1].
	 */
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		if (ResultContainer.searchNearby_isPoiList) {
			mEventTarget.onItemClick(adapter, view, position, id);
		} else {
			ResultContainer.searchNearby_state++;
			TermDataInfo mTermDataInfo = vTypes.elementAt(position);
			// arg2 == 1 marks a leaf category, which is searched instead of expanded.
			if (mTermDataInfo.arg2 == 1) {
				ResultContainer.searchNearby_type = mTermDataInfo.arg1;
				showSearchResult(mTermDataInfo.arg1);
			} else {
				showSmallType(mTermDataInfo.arg1, true);
			}
		}
	}

	private SearchResult search(int type) {
		// The centre is taken from the map cursor only on the first search and reused afterwards.
		// Later searches and the distance column all measure from that same point.
		if (ResultContainer.searchNearby_center == null) {
			ResultContainer.searchNearby_center = MapbarJNI.getInstance(
					mContext).getCursorPoint();
		}
		int cityID = MapbarJNI.getInstance(mContext).getCityIDByPoint(
				ResultContainer.searchNearby_center.x,
				ResultContainer.searchNearby_center.y);
		MapbarJNI.getInstance(mContext).setNearbyPoiType(type, 3);
		return MapbarJNI.getInstance(mContext).searchNearby(cityID, 5000,
				ResultContainer.searchNearby_center.x,
				ResultContainer.searchNearby_center.y, 1, 100);
	}

	/**
	 * Returns true when the depth drops to -1, which tells the caller to leave this view.
	 * Otherwise it leaves place mode and redraws the children of the parent stored at the new
	 * depth. Example: places shown at depth 2, then back: the depth becomes 1 and typeIDs[1] is
	 * listed again.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean exit = false;
		ResultContainer.searchNearby_state--;
		if (ResultContainer.searchNearby_state == -1) {
			exit = true;
		} else {
			if (ResultContainer.searchNearby_isPoiList) {
				ResultContainer.searchNearby_isPoiList = false;
			}
			int typeID = ResultContainer.searchNearby_typeIDs[ResultContainer.searchNearby_state];
			showSmallType(typeID, false);
		}
		return exit;
	}

	/**
	 * Chooses places or categories by checking searchNearby_isPoiList at each call, so that flag
	 * must be set before showList rebuilds the adapter.
	 */
	private class FavoriteAdapter extends BaseAdapter {
		class ViewHolder {

			TextView text1;
			TextView text2;
			TextView text3;

			ImageView icon1;
			ImageView icon2;

		}

		public FavoriteAdapter() {

		}

		public int getCount() {
			int count = 0;
			if (ResultContainer.searchNearby_isPoiList) {
				if (vPois != null) {
					count = vPois.size();
				}
			} else {
				if (vTypes != null) {
					count = vTypes.size();
				}
			}
			return count;
		}

		/**
		 * Returns the position itself rather than the element.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A new row inflates the layout and caches its child views in a tag. Recycled rows
			// reuse that cache and skip the findViewById lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.nearby_list_item, null);
				holder = new ViewHolder();
				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.text2 = (TextView) convertView.findViewById(R.id.text2);
				holder.text3 = (TextView) convertView.findViewById(R.id.text3);

				holder.icon1 = (ImageView) convertView.findViewById(R.id.icon1);
				holder.icon2 = (ImageView) convertView.findViewById(R.id.icon2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			if (ResultContainer.searchNearby_isPoiList) {
				POIObject mPOIObject = vPois.elementAt(position);
				String name = mPOIObject.getName();
				// Numbering starts at 1, so position 0 shows as "1.name".
				holder.text1.setText((position + 1) + "." + name);
				holder.text2.setText(Utils
						.formatStr(mPOIObject.getAddress()));

				holder.icon1.setImageResource(R.drawable.star_on);
				holder.icon1.setVisibility(View.GONE);
				holder.text3.setVisibility(View.VISIBLE);
				holder.text3.setPadding(0, 0, 10, 0);

				// Distance from the fixed search centre to this place, formatted for the
				// right-hand text.
				int dis = MapbarJNI.getInstance(mContext).distance(
						ResultContainer.searchNearby_center.x,
						ResultContainer.searchNearby_center.y,
						mPOIObject.getLon(), mPOIObject.getLat());
				holder.text3.setText(Utils.formatKM(dis));
			} else {
				holder.text2.setVisibility(View.GONE);
				TermDataInfo mTermDataInfo = vTypes.elementAt(position);
				// Depth 0 uses the per-position icon array. Deeper levels show a leaf marker or a
				// next-page arrow, chosen by arg2.
				if (ResultContainer.searchNearby_state != 0) {
					if (mTermDataInfo.arg2 == 1) {
						holder.icon1.setImageResource(R.drawable.ic_no_item);
					} else {
						holder.icon1
								.setImageResource(R.drawable.ic_settings_indicator_next_page);
					}
				} else {
					holder.icon1.setImageResource(icons.getResourceId(position,
							0));
				}
				holder.text1.setText(mTermDataInfo.name);
			}

			// The row's view ID equals its list position.
			convertView.setId(position);
			return convertView;
		}
	}
}
