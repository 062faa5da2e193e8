/*
 * An ImageView that registers itself with the NaviManager singleton in every constructor and
 * reacts to numbered navigation view events. Most events pick one of four status values, several
 * of them by screen orientation, and pass it to switchViewStatus; event 20 hides the view when the
 * new view type is ar. Every visibility change is reported back to NaviManager as an event.
 * getGodView finds or creates the sibling image with id map_god_view.
 */
package com.ellaza.android.trybuynavi.map.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.map.NaviManager;

public class GodImageView extends ImageView implements NaviViewEvents {

	public GodImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		NaviManager.getNaviManager().addNaviViewControllers(this);
	}

	public GodImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		NaviManager.getNaviManager().addNaviViewControllers(this);
	}

	public GodImageView(Context context) {
		super(context);
		NaviManager.getNaviManager().addNaviViewControllers(this);
	}

	private enum Status {
		status1, status2, status3, status4
	}

	public void switchViewStatus(Status tag) {

	}

	@Override
	public void onNaviViewChangeEvent(int event, Object params) {
		switch (event) {
		case 1:
			switchViewStatus(Status.status2);

			break;

		case 4:
			Configuration conf = getContext().getResources().getConfiguration();
			if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				switchViewStatus(Status.status1);
			} else {
				switchViewStatus(Status.status3);
			}
			break;

		case 5:
			switchViewStatus(Status.status1);

			break;

		case 27:
			// params must be a Boolean for this event; unboxing a null value throws
			// NullPointerException.
			if (((Boolean) params)) {
				switchViewStatus(Status.status1);
			} else {
				Configuration conf2 = getContext().getResources()
						.getConfiguration();
				if (conf2.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					switchViewStatus(Status.status1);
				} else {
					switchViewStatus(Status.status3);
				}
			}
			break;
		case 43:
			Configuration conf3 = getContext().getResources().getConfiguration();
			if (conf3.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				switchViewStatus(Status.status1);
			} else {
				switchViewStatus(Status.status3);
			}

			break;
		case 20:
			// params must be a NaviViewType here, and any value other than ar leaves visibility
			// unchanged.
			NaviManager.NaviViewType type = (NaviManager.NaviViewType) params;
			if (type == NaviManager.NaviViewType.ar) {
				setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			NaviManager.getNaviManager().sendNaviViewEvents(42);
		} else {
			NaviManager.getNaviManager().sendNaviViewEvents(19,
					getContext().getResources().getConfiguration());
		}
	}

	/**
	 * 获取截屏时的上帝视图背景图
	 * 
	 * @param context
	 * @return
	 */
	public View getGodView(Context context) {
		// The parent must be a ViewGroup. On the first call, when no map_god_view exists, a hidden
		// ImageView is added to the parent, so later calls find and return that same view.
		View img = null;
		// 获取父宿主中的上帝视图,如果不存在,则重新添加一个
		if (((ViewGroup) this.getParent()).findViewById(R.id.map_god_view) != null) {
			img = ((ViewGroup) this.getParent())
					.findViewById(R.id.map_god_view);
		} else {
			img = new ImageView(context);
			img.setId(R.id.map_god_view);
			((ViewGroup) this.getParent()).addView(img);
			img.setVisibility(GONE);
		}
		return img;
	}

}
