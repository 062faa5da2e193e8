/*
 * Drives a screen hosted in MapViewActivity. It loads a set of sound effects once, locks portrait,
 * and wires the title buttons, a Gallery, a god button and a share button. The static mPosition
 * holds the chosen position and randomNum the last used one, and both outlive instances. The god
 * button leaves the screen, vibrates, reveals the sibling map_god_view, plays the sound for
 * mPosition and shows a dialog that fades and cancels itself after about four seconds. The share
 * button captures common_area as a bitmap and sends it with a text to ShareAction.
 */
package com.ellaza.android.trybuynavi.map.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.MapViewActivity;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.route.view.RouteTools;
import com.ellaza.android.trybuynavi.share.ShareAction;
import com.ellaza.android.trybuynavi.share.model.ShareModel;
import com.ellaza.android.trybuynavi.util.Utils;

import java.util.Random;

public class GodViewEvent extends ViewEventAbs {

	public GodViewEvent(ModType tag, ViewPara viewPara, IActivityProxy proxy) {
		super(tag, viewPara, proxy);
	}

	@Override
	public void doRefreshView(ViewPara viewPara) {
	}

	private View mv = null;
	// 随机数
	// 判断上次播放的背景音乐和本次播放的是否一样
	public static int randomNum = -1;
	public static int mPosition = 1;

	@Override
	public void registerListener(View v) {
		// 音频文件加载
		if (Utils.godSoundMap.size() == 0) {
			// 加载音效
			Utils.godSoundMap.put(1, Utils.sp.load(context, R.raw.god_sound_1,
					1));
			Utils.godSoundMap.put(2, Utils.sp.load(context, R.raw.god_sound_2,
					1));
			Utils.godSoundMap.put(4, Utils.sp.load(context, R.raw.god_sound_4,
					1));
			Utils.godSoundMap.put(5, Utils.sp.load(context, R.raw.god_sound_5,
					1));
			Utils.godSoundMap.put(6, Utils.sp.load(context, R.raw.god_sound_6,
					1));
		}
		// Paired with the onPause call in keyBack, which uses the same screen name string.
		MapbarExternal.onResume(context,
				"com.ellaza.android.trybuynavi.GodViewActivity");
		((MapViewActivity) context)
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Stored so that the click listeners can reach the parent layout later.
		mv = v;
		// 标题显示
		((TextView) v.findViewById(R.id.text_title)).setText("一路平安");
		(v.findViewById(R.id.route_btn_right)).setVisibility(View.VISIBLE);
		// 右侧按钮事件注册：隐藏上帝视图并返回
		(v.findViewById(R.id.route_btn_right))
				.setOnClickListener(new View.OnClickListener() {

					// Hides the god image before leaving, so it does not stay over the map.
					@Override
					public void onClick(View v) {
						((ViewGroup) mv.getParent()).findViewById(
								R.id.map_god_view)
								.setVisibility(View.GONE);
						keyBack();
					}

				});
		// 返回按钮事件注册
		(v.findViewById(R.id.route_btn_left))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						keyBack();
					}

				});
		// 滚动控件
		Gallery gv = (Gallery) v.findViewById(R.id.god_gridview);
		gv.setAdapter(new ImageAdapter());
		gv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored statically, so the next registration can restore this selection.
				mPosition = position;
				view.setSelected(true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// randomNum stays -1 until the god button or the random branch sets it, so the first visit
		// selects position 1 and later visits restore mPosition.
		if (randomNum == -1) {
			gv.setSelection(1);
		} else {
			gv.setSelection(mPosition);
		}
		// 上帝按钮事件注册
		v.findViewById(R.id.btn_god).setOnClickListener(this);
		// 分享按钮事件注册
		v.findViewById(R.id.btn_god_share).setOnClickListener(this);
		// 下方上帝上面的view添加点击事件,跳转到地图页面
		((ViewGroup) mv.getParent()).findViewById(R.id.map_god_view)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ViewPara vp = new ViewPara();
						vp.setActionType(32769);
						// 跳转到主导航界面
						NaviManager.getNaviManager().getMapViewEvent()
								.sendActionAndPushHistory(vp);
					}
				});

		// When arg2 is 1000 the gallery is hidden and a random position is used instead of a
		// chosen one.
		if (viewPara.arg2 == 1000) {
			gv.setVisibility(View.GONE);
			Random r = new Random();

			// 随机选取一个与上次不同的位置
			while (randomNum == mPosition) {
				mPosition = r.nextInt(4) + 1;
			}
			// Remembered so the next random pick differs from this one.
			randomNum = mPosition;
		}

		// The superclass registration runs last, after all local listeners are attached.
		super.registerListener(v);
	}

	@Override
	public void registerListener(Dialog dialog) {
	}
	@Override
	public Object storeUIData() {
		return null;
	}

	@Override
	public void ModuleEvent(ActPara actPara) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_god:
			// The screen is left first, so the dialog below appears over the map view.
			keyBack();
			Vibrator myVibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			myVibrator.vibrate(500);
			LayoutInflater factory = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			
			final View view = factory.inflate(R.layout.gallery_item, null);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			view.findViewById(R.id.guide_item_image).setLayoutParams(layoutParams);
			// Recording the shown position makes the next plain visit restore it and the next
			// random pick avoid it.
			randomNum  = mPosition;
			ImageView godView = (ImageView) ((ViewGroup) mv.getParent())
					.findViewById(R.id.map_god_view);
			godView.setVisibility(View.VISIBLE);
			godView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewPara vp = new ViewPara();
					vp.setActionType(32769);
					// 跳转到主导航界面
					NaviManager.getNaviManager().getMapViewEvent()
							.sendActionAndPushHistory(vp);
				}
			});
			final Dialog dialog = new Dialog(context,
					R.style.AHD_Translucent_NoTitle);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
			// 播放语音
			Utils.ahdGodSoundPlayer(context, mPosition);
			dialog.setContentView(view);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});

			// 设置结束监听函数
			Handler mHandler = new Handler() {
				// Runs 2000 ms after the button press. The fade then takes another 2000 ms and
				// cancels the dialog when it ends.
				public void handleMessage(Message msg) {
					// 设置渐变效果
					AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
					aa.setDuration(2000);
					aa.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation anim) {
							dialog.cancel();
						}

						@Override
						public void onAnimationRepeat(Animation anim) {
						}

						@Override
						public void onAnimationStart(Animation anim) {
						}
					});
					view.startAnimation(aa);
				}
			};
			mHandler.sendEmptyMessageDelayed(0, 2000);
			break;

		case R.id.btn_god_share:
			// The progress indicator is hidden again below even when no bitmap is produced.
			RouteTools.isProgressVisible(context, true);
			// 开启View的缓存
			((ViewGroup) mv.getParent()).findViewById(R.id.common_area)
					.setDrawingCacheEnabled(true);
			Bitmap bmp = ((ViewGroup) mv.getParent())
					.findViewById(R.id.common_area).getDrawingCache();
			// When the drawing cache yields no bitmap, nothing is shared.
			if (bmp != null) {
				StringBuffer text = new StringBuffer();
				// Positions 1 and 2 share one line, while 3, 4 and 5 each have their own; any
				// other value gets only the common suffix appended next.
				if (mPosition <= 2) {
					text.append("平等无差，随愿饱满，诸佛护佑。");
				} else if (mPosition == 3) {
					text.append("撸啦啦撸啦啦，撸啊撸撸啊撸啊撸～～～ 美女护航。");
				} else if (mPosition == 4) {// 财神文字
					text.append("向钱进，有钱途，人民币护航。");
				} else if (mPosition == 5) {
					text.append("kukukakaki~，汽车人变形，大黄蜂护航！。");
				}
				text.append("我在 @示例应用 分享一路平安：");
				ViewPara para = new ViewPara();
				// 创建ShareModel对象，用于隔离产生分享内容的模块和分享模块。
				ShareModel item = new ShareModel();
				para.setActionType(1024);
				item.setName(text.toString());
				item.setImage(bmp);
				para.setObj(item);
				sendActionAndPushHistory(para, ShareAction.class);
			}
			RouteTools.isProgressVisible(context, false);
			break;

		default:
			break;
		}
	}

	/**
	 * 自定义GRIDVIEW适配器
	 */
	class ImageAdapter extends BaseAdapter {

		public int getCount() {
			return 0;
		}

		public Object getItem(int position) {
			return 0;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * 必须重写的方法
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is returned as is, since every row uses the same layout.
			if (convertView != null)// 如果缓存中存在
			{
				return convertView;
			} else {
				return ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.god_grid_item, null);
			}
		}

	}

	@Override
	public boolean keyBack() {
		((MapViewActivity) context)
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		setActivate(true);
		goBack();
		MapbarExternal.onPause(context,
				"com.ellaza.android.trybuynavi.GodViewActivity");
		return true;
	}
}
