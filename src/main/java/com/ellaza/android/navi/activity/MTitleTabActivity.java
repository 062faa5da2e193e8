/*
 * Gives a tab container screen a custom title bar with a left button, a right button and a
 * two-line title. By default, the left button opens the map screen and finishes this one. onCreate
 * requests the custom title feature and theme before the parent's onCreate and installs the title
 * layout right after it, so the view fields are filled by the time onCreate returns. The title
 * setters switch between the platform's medium and small text appearances depending on whether a
 * second line is shown. onConfigurationChanged resizes both lines for the display and the right
 * button.
 */
package com.ellaza.android.navi.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.android.trybuynavi.DebugManager;
import com.ellaza.android.trybuynavi.MMapActivity;
import com.ellaza.android.trybuynavi.R;

/**
 * 
 * <br><b>类描述:</b> 
 * 				 
 * 该activity 用于带标题栏的 MTabActivity类界面 
 * 点击左上角的按钮返回到地图界面
 *
 */
public class MTitleTabActivity extends MTabActivity {
	private static final String TAG = "MTitleTabActivity";
	private View topLeftView;
	private View topRightView;
	private View middleView, middleSecondView;
	private RelativeLayout rl_title_layout;
	private LinearLayout ll_main_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setPreCustomTitle();//必须在super.onCreate();之前调用
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG,"====================onCreate");//调试
		// Running here means a subclass can use the title setters as soon as super.onCreate
		// returns in its own onCreate.
		this.setCustomTitle();
	}
	/**
	 * 自定义Title事必须预先调用的方法。<br>
	 * 在super.onCreate(savedInstanceState)之前调用
	 */
	private void setPreCustomTitle() {
		// Unlike the sub screen there is no isChild check, so the feature is always requested; it
		// must still come before any content is added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setTheme(R.style.XWindowTitle);
	}
	/**
	 * 将Title设定为自定义内容。
	 */
	private void setCustomTitle() {
		// Fills the title area reserved by the feature requested in setPreCustomTitle; the lookups
		// below depend on this layout being installed.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.main_title_layout);//标题修改处
		topLeftView = findViewById(R.id.iv_top_left);
		topRightView = findViewById(R.id.btn_top_right);
		middleView = findViewById(R.id.tv_main_title);
		middleSecondView = findViewById(R.id.tv_main_title2);
		rl_title_layout = (RelativeLayout) findViewById(R.id.rl_title_layout);
		ll_main_title = (LinearLayout) findViewById(R.id.ll_main_title);
		setDefaultBackClick();//设置无Parent时的默认返回动作
	}

	/**
	 * <p>左按钮点击后需要做不同的事情时，重新设定具体的listener</p> 
	 */
	protected final void setTopLeftViewClick(View.OnClickListener listener) {
		// topLeftView is set in onCreate, so this works any time after super.onCreate has returned
		// in a subclass.
		topLeftView.setOnClickListener(listener);
	}

	/**
	 * <p>右按钮如果为不透明按钮，点击后需要做不同的事情，重新设定具体的listener</p> 
	 */
	protected final void setTopRightViewClick(View.OnClickListener listener) {
		topRightView.setOnClickListener(listener);
	}

	/**
	 * (非 Javadoc) 
	 * <p>标题设定为具体文字，再不改变标题之前显示不会改变</p> 
	 * @see android.app.Activity#setTitle(java.lang.CharSequence)
	 */
	@Override
	public void setTitle(CharSequence title) {
		// A null title, or one set before the views exist, goes to the platform title. The text
		// appearance depends only on the second line: hidden or empty gives medium, otherwise both
		// lines are small.
		if (middleView != null && title != null) {
			((TextView) middleView).setText(title);
			if (((TextView) middleSecondView).getVisibility() == View.GONE || ((TextView) middleSecondView).getText().length() == 0) {
				((TextView) middleView).setTextAppearance(this, android.R.style.TextAppearance_Medium);
				((TextView) middleSecondView).setVisibility(View.GONE);
			}else{
				((TextView) middleView).setTextAppearance(this, android.R.style.TextAppearance_Small);
				((TextView) middleSecondView).setTextAppearance(this, android.R.style.TextAppearance_Small); 
			}
		} else {
			super.setTitle(title);
		}
	}

	/**
	 * (非 Javadoc) 
	 * <p>标题设定为具体文字，再不改变标题之前显示不会改变</p> 
	 * @see android.app.Activity#setTitle(int)
	 */
	@Override
	public void setTitle(int titleId) {
		// Resolves the id with getString; otherwise it matches the CharSequence version, except
		// that there is no null check on the text.
		if (middleView != null) {
			((TextView) middleView).setText(getString(titleId));
			if (((TextView) middleSecondView).getVisibility() == View.GONE || ((TextView) middleSecondView).getText().length() == 0) {
				((TextView) middleView).setTextAppearance(this, android.R.style.TextAppearance_Medium);
				((TextView) middleSecondView).setVisibility(View.GONE);
			}else{
				((TextView) middleView).setTextAppearance(this, android.R.style.TextAppearance_Small);
				((TextView) middleSecondView).setTextAppearance(this, android.R.style.TextAppearance_Small); 
			}
		} else {
			super.setTitle(titleId);
		}
	}
	/**
	 * <p>设置第二标题。</p> 
	 */
	protected void setSecondTitle(String title) {
		if (middleView != null && title != null) {
			// Passing an empty string is the only way to hide the second line again; for example,
			// after setSecondTitle(id), setSecondTitle("") returns the main title to medium.
			if (title.length() == 0) {
				// 恢复默认文字大小
				((TextView) middleView).setTextAppearance(this,android.R.style.TextAppearance_Medium);
				((TextView) middleSecondView).setVisibility(View.GONE);
			} else {
				((TextView) middleView).setTextAppearance(this,android.R.style.TextAppearance_Small);
				((TextView) middleSecondView).setTextAppearance(this, android.R.style.TextAppearance_Small);
				((TextView) middleSecondView).setVisibility(View.VISIBLE);
				((TextView) middleSecondView).setText(title);
			}
		}
	}
	/**
	 * <p>设置第二标题。</p> 
	 */
	protected void setSecondTitle(int titleId) {
		if (middleView != null) {
			((TextView) middleView).setTextAppearance(this, android.R.style.TextAppearance_Small);
			((TextView) middleSecondView).setTextAppearance(this,android.R.style.TextAppearance_Small);
			((TextView) middleSecondView).setVisibility(View.VISIBLE);
			((TextView) middleSecondView).setText(getString(titleId));
		}
	}
	/**
	 * <p>设置右按钮的文字，为null时清空</p> 
	 */
	protected void setTopRightViewTitle(String title) {
		// Null is stored as an empty label, and the cast requires the right view to be a Button.
		if (title != null) {
			((Button) topRightView).setText(title);
		}else{
			((Button) topRightView).setText("");
		}
	}

	/**
	 * <p>设置右按钮的文字，为null时清空</p> 
	 */
	protected void setTopRightViewTitle(int titleId) {
		if (getString(titleId) != null) {
			((Button) topRightView).setText(getString(titleId));
		}else{
			((Button) topRightView).setText("");
		}
	}
	/**
	 * <p>在setCustomTitle();之后调用可有效</p> 
	 */
	protected void setHideTopRightView(boolean isInvisible) {
		if(isInvisible){
			// Hiding uses INVISIBLE, so the button still takes its space; the width logic below
			// treats it like GONE.
			topRightView.setVisibility(View.INVISIBLE);
		}else{
			topRightView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * <p>在setCustomTitle();之后调用可有效</p> 
	 */
	protected void setTopRightViewEnable(boolean isEnabled) {
		topRightView.setEnabled(isEnabled);
	}
	
	/**
	 * <p>默认左侧按钮为默认返回(返回地图界面)功能。</p> 
	 */
	private void setDefaultBackClick() {
		topLeftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MTitleTabActivity.this, MMapActivity.class);
				startActivity(intent);
				// Finishing after startActivity takes this screen off the stack once the map
				// screen opens.
				MTitleTabActivity.this.finish();
			}
		});
	}
	/**
	 * (非 Javadoc) 
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) middleView.getLayoutParams();
		LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) middleSecondView.getLayoutParams();
		// Widths are recalculated in pixels on every configuration change; a square display falls
		// into the landscape branch.
		if (screenWidth < screenHeight) {
			// 竖屏
			if (!(topRightView.getVisibility() == View.GONE || 
					topRightView.getVisibility() == View.INVISIBLE)) {
				// Widths are in pixels. On a 480-pixel-wide portrait screen with the button shown,
				// this gives 480 - 190 = 290, the least width a hidden button leaves.
				p1.width = screenWidth - 190;
				p2.width = screenWidth - 190;
			} else {
				// A hidden button keeps the title at least 290 pixels wide, so a 360-pixel-wide
				// screen gives max(290, 170) = 290.
				p1.width = Math.max(290, screenWidth - 190);
				p2.width = Math.max(290, screenWidth - 190);
			}

		} else {
			// 横屏
			if (!(topRightView.getVisibility() == View.GONE || 
					topRightView.getVisibility() == View.INVISIBLE)) {
				p1.width = screenWidth - 190;
				p2.width = screenWidth - 190;
			} else {
				// Landscape without the button gives 70 more pixels than with it, for example 1280
				// - 120 = 1160.
				p1.width = screenWidth - 120;
				p2.width = screenWidth - 120;
			}
		}
		// The parent's handler is called last, after both widths are set.
		super.onConfigurationChanged(newConfig);
	}
}
