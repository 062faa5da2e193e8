/*
 * Backs the offline data list. Each entry in mItems is either a group header or one data or zone
 * package row, and getView builds a new horizontal row for it on each call. Clicks are passed to
 * the single OnActionListener, with the adapter as sender. Callers fill the list with addItems and
 * later read the packages still in transfer through getLoadingItems.
 */
package com.ellaza.android.trybuynavi.datamanage.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseDataPackage;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseZonePackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 离线数据列表：分组标题（下载中、已下载、未下载）和数据包行。下载中的标题带“全部停止”“全部开始”
 */
public class DataListViewAdapter extends BaseAdapter {

	/**
	 * getView gives only downloading headers the stop-all and start-all buttons; init and any
	 * other value get the not-downloaded title.
	 */
	public enum enumListViewType {
		downloading, downloaded, init
	}

	public interface OnActionListener {
		void onClickItem(DataListViewAdapter sender, int position);

		void onClickStop(DataListViewAdapter sender);

		void onClickStart(DataListViewAdapter sender);
	}

	/** 一行：分组标题（isType）或一个数据包 / 全国包 */
	public static class ListViewItemEntity {
		private boolean mIsType;
		private enumListViewType mType;
		private BaseDataPackage mDataPackage;
		private BaseZonePackage mZonePackage;

		public void setIsType(boolean isType) {
			mIsType = isType;
		}

		public boolean isType() {
			return mIsType;
		}

		public void setType(enumListViewType type) {
			mType = type;
		}

		public enumListViewType getType() {
			return mType;
		}

		public void setDataPackage(BaseDataPackage pkg) {
			mDataPackage = pkg;
		}

		public BaseDataPackage getDataPackage() {
			return mDataPackage;
		}

		public void setZonePackage(BaseZonePackage pkg) {
			mZonePackage = pkg;
		}

		public BaseZonePackage getZonePackage() {
			return mZonePackage;
		}
	}

	private final Context mContext;
	/**
	 * Row order here is the list order, and position indexes straight into it, so getItemId is
	 * just the position.
	 */
	private final List<ListViewItemEntity> mItems = new ArrayList<ListViewItemEntity>();
	private OnActionListener mActionListener;

	public DataListViewAdapter(Context context) {
		mContext = context;
	}

	public void setOnActionListener(OnActionListener listener) {
		mActionListener = listener;
	}

	/**
	 * Appends after the existing rows; it neither clears the list nor calls notifyDataSetChanged.
	 */
	public void addItems(ListViewItemEntity[] items) {
		mItems.addAll(Arrays.asList(items));
	}

	/** 列表里正在下载、等待或暂停的数据包 */
	public List<BaseDataPackage> getLoadingItems() {
		List<BaseDataPackage> list = new ArrayList<BaseDataPackage>();
		for (ListViewItemEntity item : mItems) {
			BaseDataPackage pkg = item.getDataPackage();
			// States 1, 2 and 3 are the ones stateText shows as paused, downloading and waiting.
			// Header rows and zone-only rows have no data package and are skipped.
			if (!item.isType() && pkg != null
					&& (pkg.getState() == 1 || pkg.getState() == 2 || pkg.getState() == 3)) {
				list.add(pkg);
			}
		}
		return list;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static String stateText(BaseDataPackage pkg) {
		// An available update outranks the state, so a downloaded package with an update reads as
		// having one rather than as downloaded.
		if (pkg.isUpdate()) {
			return "有更新";
		}
		switch (pkg.getState()) {
		case 1:
			return "已暂停";
		case 2:
			// The percent is local size times 100 over file size, so 512 of 2048 reads as 25; a
			// zero file size shows 0 instead of dividing by zero.
			return "下载中 " + (pkg.getFileSize() == 0 ? 0 : pkg.getLocalFileSize() * 100 / pkg.getFileSize()) + "%";
		case 3:
			return "等待中";
		case 4:
			return "已下载";
		case 5:
		case 6:
			return "无权限";
		default:
			return "未下载";
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListViewItemEntity item = mItems.get(position);
		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(LinearLayout.HORIZONTAL);
		TextView name = new TextView(mContext);
		row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		if (item.isType()) {
			switch (item.getType()) {
			case downloading:
				name.setText("正在下载");
				Button stop = new Button(mContext);
				stop.setText("全部停止");
				stop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mActionListener != null) {
							mActionListener.onClickStop(DataListViewAdapter.this);
						}
					}
				});
				Button start = new Button(mContext);
				start.setText("全部开始");
				start.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mActionListener != null) {
							mActionListener.onClickStart(DataListViewAdapter.this);
						}
					}
				});
				row.addView(stop);
				row.addView(start);
				break;
			case downloaded:
				name.setText("已下载");
				break;
			default:
				name.setText("未下载");
				break;
			}
			// Header rows return here with no row click listener, so only their buttons call back.
			return row;
		}
		TextView state = new TextView(mContext);
		row.addView(state);
		if (item.getDataPackage() != null) {
			name.setText(item.getDataPackage().getProvinceName());
			state.setText(stateText(item.getDataPackage()));
		} else if (item.getZonePackage() != null) {
			name.setText(item.getZonePackage().getZoneName());
			// A verified zone package shows an empty state; otherwise its price follows the yuan
			// sign.
			state.setText(item.getZonePackage().isVerify() ? "" : "￥" + item.getZonePackage().getZonePrice());
		}
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActionListener != null) {
					// position is captured when the row is built, so the callback names the row as
					// it stood at that time.
					mActionListener.onClickItem(DataListViewAdapter.this, position);
				}
			}
		});
		return row;
	}
}
