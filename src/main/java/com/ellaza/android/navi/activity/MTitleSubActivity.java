/*
 * Gives a sub screen a custom title bar with a left button, a right button and a two-line title.
 * By default, the left button opens the map screen and finishes this one. onCreate requests the
 * custom title feature and theme before the parent's onCreate. A subclass then calls
 * setCustomTitle, which installs the title layout and looks up the views kept in the fields. In a
 * top-level window the layout goes into the window's title area; when this activity is embedded in
 * a parent, it goes in as a view stacked above the content. The setters and onConfigurationChanged
 * all work on those fields, so they are meant to run after setCustomTitle; until then setTitle
 * falls back to the platform title.
 */
package com.ellaza.android.navi.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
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
 * 该activity 用于带标题栏的 MSubActivity类子界面 
 * 点击左上角的按钮返回到地图界面
 *
 */
public class MTitleSubActivity extends MSubActivity {
	private static final String TAG = "MTitleSubActivity";
	private View topLeftView;
	private View topRightView;
	private View middleView, middleSecondView;
	private RelativeLayout rl_title_layout;
	private LinearLayout ll_main_title;

	/**
	 * Unlike the tab screen, onCreate never installs the title; the subclass must call
	 * setCustomTitle itself, otherwise every title field stays null.
	 */
	@Override 
	public void onCreate(Bundle savedInstanceState){
		this.setPreCustomTitle();//必须在super.onCreate():之前调用
		super.onCreate(savedInstanceState);//每个Activity的onCreate()方法中都要先调用setTheme()之后再调用super.onCreate()与setCustomTitle();
		DebugManager.println(TAG,"====================onCreate");//调试
	}
	/**
	 * 自定义Title事必须预先调用的方法。<br>
	 * 在super.onCreate(savedInstanceState)之前调用
	 */
	private void setPreCustomTitle() {
		// a screen shown in a tab has an embedded window, which takes no title feature
		if (!isChild()) {
			// requestWindowFeature is only allowed before content is added, which is why this
			// method must run ahead of super.onCreate.
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
		setTheme(R.style.XWindowTitle);
	}
	/**
	 * 将Title设定为自定义内容。
	 */
	protected void setCustomTitle() {
		if (!isChild()) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.main_title_layout);//获取标题区域的控件
		} else {
			// in a tab the title bar goes above the content, as high as XWindowTitle's title
			ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
			// If the style sets no windowTitleSize, the default of 0 passed to
			// getDimensionPixelSize gives a bar of zero height.
			TypedArray size = obtainStyledAttributes(R.style.XWindowTitle, new int[] { android.R.attr.windowTitleSize });
			((ViewGroup) content.getParent()).addView(getLayoutInflater().inflate(R.layout.main_title_layout, null), 0,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size.getDimensionPixelSize(0, 0)));
			size.recycle();
		}
		// The lookups search the whole window, so they find the title views in either branch, but
		// only once the layout above has been installed.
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
		// Needs setCustomTitle to have run first, since topLeftView is null until then.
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
		// Before setCustomTitle, or for a null title, the platform title is set instead. The
		// second line decides the size: without it the main title is medium, with it both lines
		// are small.
		if (middleView != null && title != null) {
			((TextView) middleView).setText(title);
			if (((TextView) middleSecondView).getVisibility() == View.GONE || ((TextView) middleSecondView).getText().length() == 0) {
				((TextView) middleView).setTextAppearance(this, R.style.XTitleText_Medium);
				((TextView) middleSecondView).setVisibility(View.GONE);
			}else{
				((TextView) middleView).setTextAppearance(this, R.style.XTitleText_Small);
				((TextView) middleSecondView).setTextAppearance(this, R.style.XTitleText_Small); 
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
		if (middleView != null) {
			((TextView) middleView).setText(getString(titleId));
			if (((TextView) middleSecondView).getVisibility() == View.GONE || ((TextView) middleSecondView).getText().length() == 0) {
				((TextView) middleView).setTextAppearance(this, R.style.XTitleText_Medium);
				((TextView) middleSecondView).setVisibility(View.GONE);
			}else{
				((TextView) middleView).setTextAppearance(this, R.style.XTitleText_Small);
				((TextView) middleSecondView).setTextAppearance(this, R.style.XTitleText_Small); 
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
			// An empty string hides the second line and restores the medium main title; null
			// changes nothing. The old second text stays in the view, but setTitle's visibility
			// check treats the hidden line as absent.
			if (title.length() == 0) {
				// 恢复默认文字大小
				((TextView) middleView).setTextAppearance(this,R.style.XTitleText_Medium);
				((TextView) middleSecondView).setVisibility(View.GONE);
			} else {
				((TextView) middleView).setTextAppearance(this,R.style.XTitleText_Small);
				((TextView) middleSecondView).setTextAppearance(this, R.style.XTitleText_Small);
				((TextView) middleSecondView).setVisibility(View.VISIBLE);
				((TextView) middleSecondView).setText(title);
			}
		}
	}
	/**
	 * <p>设置第二标题。</p> 
	 */
	protected void setSecondTitle(int titleId) {
		// Unlike the String version, this always shows the second line; an empty resource string
		// still leaves it visible.
		if (middleView != null) {
			((TextView) middleView).setTextAppearance(this, R.style.XTitleText_Small);
			((TextView) middleSecondView).setTextAppearance(this,R.style.XTitleText_Small);
			((TextView) middleSecondView).setVisibility(View.VISIBLE);
			((TextView) middleSecondView).setText(getString(titleId));
		}
	}
	/**
	 * <p>设置右按钮的文字，为null时清空</p> 
	 */
	protected void setTopRightViewTitle(String title) {
		// topRightView must be a Button; null clears the text rather than keeping the old one.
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
			// INVISIBLE keeps the button's space in the layout, and onConfigurationChanged sizes
			// the title the same way for INVISIBLE and GONE.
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
				intent.setClass(MTitleSubActivity.this, MMapActivity.class);
				// The map screen is opened with an explicit intent and this screen is finished, so
				// it does not stay on the stack beneath the map.
				startActivity(intent);
				MTitleSubActivity.this.finish();
			}
		});
	}
	/**
	 * (非 Javadoc) 
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Recomputes the pixel width of both title lines from the current display size and from
		// whether the right button is shown.
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) middleView.getLayoutParams();
		LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) middleSecondView.getLayoutParams();
		// Only width less than height counts as portrait, so a square display takes the landscape
		// branch.
		if (screenWidth < screenHeight) {
			// 竖屏
			if (!(topRightView.getVisibility() == View.GONE || 
					topRightView.getVisibility() == View.INVISIBLE)) {
				// Widths are in pixels. For example, a 480-pixel-wide portrait screen with the
				// right button shown gives 480 - 190 = 290, the least width used when the button
				// is hidden.
				p1.width = screenWidth - 190;
				p2.width = screenWidth - 190;
			} else {
				// With the button hidden, at least 290 pixels are kept: a 400-pixel-wide screen
				// gives max(290, 210) = 290.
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
				// In landscape a hidden button frees 70 pixels: an 800-pixel-wide screen gives 680
				// instead of 610.
				p1.width = screenWidth - 120;
				p2.width = screenWidth - 120;
			}
		}
		// The parent's handler runs after the widths are changed.
		super.onConfigurationChanged(newConfig);
	}
}
