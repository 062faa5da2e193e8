/*
 * Builds a panel of a left image and a grid of text cells for one of three groups chosen by an XML
 * attribute, and opens a web page when a cell is tapped. initView inflates the layout and reads
 * the group number (0, 1 or 2). It then fills the grid through TextAdapter with the matching
 * string array and picks the matching left drawable. The click listener takes the URL and label at
 * the tapped position in that group's arrays, logs an analytics event and starts WubaWebKit with
 * both as extras, so cell n's label goes with URL n.
 */
package com.ellaza.android.trybuynavi.nearby.view.custom;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.WubaUrlConfigs;
import com.ellaza.android.trybuynavi.nearby.view.widget.MyGridView;
import com.umeng.analytics.MobclickAgent;

public class CustomWubaLayoutView extends LinearLayout {

	private ImageView img;
	private MyGridView gridView;
	/**
	 * Group chosen by the first attribute of the CustomWubaLayoutView styleable. 0, 1 or 2 selects
	 * a group; the default -1 or any other value leaves the grid with no adapter, and clicks do
	 * nothing.
	 */
	private int type;
	private String[] banjia_text;
	private String[] house_text;
	private String[] zhaopin_text;

	/**
	 * URLs opened for group 0, looked up by grid position; entry n goes with label n of
	 * banjia_text.
	 */
	private String[] familyUrls={	//家政
									WubaUrlConfigs.banjiaUrl,// 搬家
									WubaUrlConfigs.shutongUrl,// 疏通
									WubaUrlConfigs.shipinUrl,//食品
									WubaUrlConfigs.baojieUrl,
									WubaUrlConfigs.zucheUrl,
									WubaUrlConfigs.baomuUrl,
									WubaUrlConfigs.hourUrl,
									WubaUrlConfigs.xiyiUrl,
									WubaUrlConfigs.xianhuaUrl,
									WubaUrlConfigs.dianNaoUrl,
									WubaUrlConfigs.kaiSuoUrl,
									WubaUrlConfigs.kongtiaoweiXiuUrl,};
	
	/**
	 * Group 1 URLs; the position check in the listener lets clicks reach only indices 0 to 10.
	 */
	private String [] house={	//房产
								WubaUrlConfigs.qiuzuUrl,//求租
								WubaUrlConfigs.chuzuUrl,
								WubaUrlConfigs.ershoufangUrl,
								WubaUrlConfigs.shangpuchuzuUrl,//商铺出租
								WubaUrlConfigs.zhengzuUrl,
								WubaUrlConfigs.shangpuChushouUrl,//商铺出售
								WubaUrlConfigs.shengyizhuanrangUrl,
								WubaUrlConfigs.xiezilouzushouUrl,
								WubaUrlConfigs.chefangUrl,//车房
								WubaUrlConfigs.duanzuUrl,//短租
								WubaUrlConfigs.tudiUrl,//土地
								
	};
	/**
	 * Group 2 URLs; the position check in the listener lets clicks reach only indices 0 to 8.
	 */
	private String [] zhaopin={	//招聘
								WubaUrlConfigs.xiaoshouUrl,//销售
								WubaUrlConfigs.kefuURL,//客服
								WubaUrlConfigs.canyinUrl,//餐饮
								WubaUrlConfigs.jiudianluyouUrl,//酒店
								WubaUrlConfigs.meifaURL,//美发
								WubaUrlConfigs.yundongUrl,
								WubaUrlConfigs.renshiUrl,
								WubaUrlConfigs.chaoshiUrl,//超市
								WubaUrlConfigs.shichangUrl,//市场
								WubaUrlConfigs.jisuanjiUrl,//计算机
								
								};
	
	private Context mContext;
	public CustomWubaLayoutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView(attrs, context);
	}

	public CustomWubaLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView(attrs, context);
	}

	

	private void initView(AttributeSet attrs, Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 View view = inflater.inflate(R.layout.layout_wuba, null);
		addView(view);
		img = (ImageView) view.findViewById(R.id.wuba_left);
		gridView = (MyGridView) view.findViewById(R.id.wuba_grid);
		
		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.CustomWubaLayoutView);
		// Index 0 is the first attribute in the styleable; -1 is returned when the attribute is
		// absent from the XML. The TypedArray must be recycled after reading, as done next.
		type = typeArray.getInt(0, -1);
		typeArray.recycle();
		banjia_text= context.getResources().getStringArray(R.array.wuba_banjia);
		house_text= context.getResources().getStringArray(R.array.wuba_house);
		zhaopin_text= context.getResources().getStringArray(R.array.wuba_zhaopin);
		if (type == 0) {// 家政
			gridView.setAdapter(new TextAdapter(mContext,
					banjia_text));
			img.setImageDrawable(context.getResources().getDrawable(
					R.drawable.wuba_jiazheng_left));
		}else if(type == 1){//房产
			gridView.setAdapter(new TextAdapter(mContext,
					house_text));
			img.setImageDrawable(context.getResources().getDrawable(
					R.drawable.wuba_house_left));
		}else if(type == 2){//招聘
			gridView.setAdapter(new TextAdapter(mContext,
					zhaopin_text));
			img.setImageDrawable(context.getResources().getDrawable(
					R.drawable.wuba_zhaopin_left));
		}
		
		// Reads type on each click, so it picks the same group's arrays that were used to fill the
		// grid.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("data", "onItemClick="+type);
				if (type == 0) {
					Intent intent =new Intent();
					// The extra keys "url" and "tittle" are the exact keys WubaWebKit reads, so
					// renaming either here or there loses the page or its title.
					intent.putExtra("url", familyUrls[position]);
					intent.putExtra("tittle",banjia_text[position]);
					intent.setClass(mContext, WubaWebKit.class);
					// The event id is the prefix plus the position, so tapping the fourth cell
					// (position 3) sends "nearby_wuba_jiazheng3" with that cell's label.
					MobclickAgent.onEvent(mContext, "nearby_wuba_jiazheng"+position,
							banjia_text[position]);
					mContext.startActivity(intent);
				}else if(type == 1){
					// Positions 11 and above are ignored; the adapter draws position 11 as a
					// disabled cell for this group.
					if(position<11){
						Intent intent =new Intent();
						intent.putExtra("url", house[position]);
						intent.putExtra("tittle", house_text[position]);
						intent.setClass(mContext, WubaWebKit.class);
						mContext.startActivity(intent);
						MobclickAgent.onEvent(mContext, "nearby_wuba_fangchan"+position,
								house_text[position]);
					}
				}else if(type ==2){
					// Positions 9 and above are ignored, matching the disabled cell the adapter
					// draws at position 9 for this group.
					if(position<9){
						Intent intent =new Intent();
						intent.putExtra("url", zhaopin[position]);
						intent.putExtra("tittle", zhaopin_text[position]);
						intent.setClass(mContext, WubaWebKit.class);
						mContext.startActivity(intent);
						MobclickAgent.onEvent(mContext, "nearby_wuba_zhaopin"+position,
								zhaopin_text[position]);
					}
				}
			}
		});
		
	}
	
	public  void addHeaderView(View view){
		if(type==0){
			
		}
	}

	public void setImageLeftBg(Drawable drawable) {
		img.setBackgroundDrawable(drawable);
	}

	public void setImageLeftSrc(Drawable drawable) {
		img.setImageDrawable(drawable);
	}

	/**
	 * Caches the views of one grid cell on its tag, so a recycled cell skips the findViewById
	 * lookups.
	 */
	class ViewHoler {
		View view_r;
		View view_b;
		TextView btn;
	}

	/**
	 * Inner, non-static class, so getView can read the outer type field; each cell shows
	 * resource[position].
	 */
	private class TextAdapter extends BaseAdapter {

		private String[] resource;
		private Context mContext;

		public TextAdapter(Context context, String[] strings) {
			this.resource = strings;
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return resource.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the string; a caller needing the label must index
			// the label array.
			return position ;
		}

		@Override
		public long getItemId(int position) {
			return position ;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHoler holer;
			// A new cell is inflated only when there is no recycled one; otherwise the holder
			// stored on its tag is reused.
			if (convertView == null) {
				holer = new ViewHoler();
				convertView = View.inflate(mContext, R.layout.layout_wuba_item,
						null);
				holer.btn = (TextView) convertView
						.findViewById(R.id.wuba_item_btn);
				holer.view_b = convertView
						.findViewById(R.id.wb_item_line_bottom);
				holer.view_r = convertView
						.findViewById(R.id.wb_item_line_right);
				convertView.setTag(holer);
			} else {
				holer = (ViewHoler) convertView.getTag();
			}
			holer.btn.setText(resource[position]);

			// Cell 1 gets its own background whatever the group.
			if (position == 1) {
				convertView.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.a_wuba_btn_g_c));
			
			} 
			// Last-cell styling per group: group 0 position 11 only changes background and stays
			// clickable, while group 1 position 11 and group 2 position 9 are disabled and given
			// the disabled background.
			if (type == 0 && position == 11) {
				convertView.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.a_wuba_btn_g_b));
			}else if(type == 1 && position == 11){
				convertView.setEnabled(false);
				convertView.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.wuba_btn_b_n_c));
			}else if(type == 2 && position == 9){
				convertView.setEnabled(false);
				convertView.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.wuba_btn_b_n_c));
			}
			
			return convertView;
		}
	}
}
