/*
 * Builds the nearby screen's header from three stacked rows: a title bar with a back action, a row
 * showing the current search center, and a search row with a suggesting input box. User actions go
 * to the registered HeaderCallback: back, center change, keyword search, and restoring the list on
 * touch. The search button has two modes held in isVoice, which the text watcher flips. With blank
 * input the button opens VoiceInput, whose result returns through onGetMessag into the box; with
 * text it hides the keyboard and searches the keyword. register must be called before any user
 * input, because the handlers call the callback directly.
 */
package com.ellaza.android.trybuynavi.nearby.view.custom;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.nearby.view.HeaderCallback;
import com.ellaza.android.trybuynavi.nearby.view.NearbyMoreInfoViewEvent;
import com.ellaza.android.trybuynavi.util.Utility;
import com.ellaza.android.trybuynavi.service.SuggestionProviderUtil;
import com.ellaza.android.trybuynavi.util.widget.TitleBar;
import com.ellaza.android.trybuynavi.util.widget.VoiceInput;
import com.ellaza.android.trybuynavi.util.widget.suggest.SuggestAble;
import com.ellaza.android.trybuynavi.util.widget.suggest.SuggestView;
import com.ellaza.android.trybuynavi.util.widget.suggest.SuggestionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部视图 (包括：取消，选择框，搜索框)
 * 
 */
public class NearbyHeaderView extends LinearLayout implements View.OnClickListener,TitleBar.OnActionListener,VoiceInput.Callback{

    private HeaderCallback callback;
    private SuggestView etKey;

    private View header1, header2, header3,load_poi_view ;
    private TextView tv;
    private View loc_info_view;
	private ImageView nearby_choice;
	/**
	 * True while the input is empty or whitespace; decides whether the search button starts voice
	 * input or submits the keyword.
	 */
	public Boolean isVoice = true;
	/**
	 * context and mContext both hold the constructor's context.
	 */
	private Context context;
	private Context mContext;
	private View deleteText;
	private View img;

    public NearbyHeaderView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }
    
	
	@Override
	public void onGetMessag(String message) {
		etKey.setText(message);
	}
	
    

    public NearbyHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    /**
     * 注册回调函数
     * 
     * @param callback
     */
    public void register(HeaderCallback callback) {
        this.callback = callback;
    }
    /**
     * 显示搜索关键字
     * @param str
     */
    public void setEtText(String str){
        etKey.setText(str);
    }

    private void init(Context context) {
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater linflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each row is inflated with this as parent but not attached, so it gets LinearLayout
        // params before addView, and the addView order is the top-to-bottom order. The header1
        // layout's root must be a TitleBar for the cast on the next line.
        header1 = linflater.inflate(R.layout.nearby_header1, this, false);
        ((TitleBar)header1).setOnActionListener(this);
        addView(header1);
        header2 = linflater.inflate(R.layout.nearby_header2, this, false);  
        load_poi_view = header2.findViewById(R.id.loading_poi);
        loc_info_view = header2.findViewById(R.id.ll_loc);
        nearby_choice=(ImageView)header2.findViewById(R.id.nearby_choice);
        nearby_choice.setOnClickListener(this);
        tv = (TextView)header2.findViewById(R.id.center_context);
        tv.setOnClickListener(this);
        addView(header2);
        header3 = linflater.inflate(R.layout.nearby_header3, this, false);
        header3.findViewById(R.id.search_id).setBackgroundResource(R.drawable.btn_nearby_speak_selector);
        header3.findViewById(R.id.search_id).setOnClickListener(this);
        etKey = (SuggestView)header3.findViewById(R.id.search_input_id);
        deleteText = header3.findViewById(R.id.search_condition_keyword_delete);
        deleteText.setOnClickListener(this);
        addView(header3);

        // 设置下拉列表项布局
        etKey.setDropDownItemResourceId(R.layout.station_spinner_item);
        // 设置数据源
        etKey.setProvider(new SuggestAbleListener());

        
        // Returns false so the touch still reaches the input box for focus and caret placement.
        // The cast requires the registered callback to also implement NearbyMoreInfoViewEvent.
        etKey.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) 
                {
				    /* 恢复列表overLay */
				    ((NearbyMoreInfoViewEvent)callback).restoreList();

                } 
                
            
                return false;
            }
        });

        
        etKey.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER: {
                        // Only the key release triggers a search, so one Enter press searches once
                        // rather than on both down and up.
                        if (event.getAction() != KeyEvent.ACTION_UP) {
                            break;
                        }
                        // The search runs from a message posted to a Handler on this thread, so it
                        // happens after the key event has been handled; the listener still returns
                        // false and lets the input box see the key.
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                InputMethodManager m =(InputMethodManager) etKey
                                        .getContext()
                                        .getSystemService(
                                                Context.INPUT_METHOD_SERVICE);
                                // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS, which hides the
                                // keyboard unless it was shown with SHOW_FORCED.
                                m.hideSoftInputFromWindow(
                                        NearbyHeaderView.this.getWindowToken(), 2); // 软键盘隐藏
                                callback.searchKeyword(etKey.getText().toString());
                                super.handleMessage(msg);
                            }

                        }.sendEmptyMessage(0);

                    }
                }
                return false;
            }
        });
        etKey.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text counts as empty: "  " keeps voice mode and hides the delete
				// button, while "a" switches to search mode and shows it.
				if(s!=null&&s.toString()!=null&&!"".equals(s.toString().trim())){
					isVoice = false;
					header3.findViewById(R.id.search_id).setBackgroundResource(R.drawable.btn_search_edit_search);
					deleteText.setVisibility(View.VISIBLE);
				}else{
					isVoice = true;
					 deleteText.setVisibility(View.GONE);
					header3.findViewById(R.id.search_id).setBackgroundResource(R.drawable.btn_nearby_speak_selector);
				}
			}
		});
        // Needs the constructor's context to be an Activity, because checkCenterPoiLayout casts
        // it.
        checkCenterPoiLayout();
    }
    /**
     * 设置输入框的隐藏或者显示
     * @param hide
     */
    public void hideInputView(Boolean hide){
        // Showing the row also focuses the box and opens its history dropdown.
        if(hide){
            header3.setVisibility(View.GONE);
        }else{
            header3.setVisibility(View.VISIBLE);
            etKey.requestFocus();
            etKey.showDropHistoryList();
        }
    }
    public void  reqFocuse()
    {
    	// Clears focus from the input box; it does not request focus.
    	etKey.clearFocus();
    }

    public void setSelectStatus(String title) {
        ((TitleBar)header1).setTitle(title);
        // Selection mode keeps only the title bar, showing the given title.
        header2.setVisibility(View.GONE);
        header3.setVisibility(View.GONE);
    }

    public void setCenter(String centerText) {
        try{
        // Null or empty text means the center is still being resolved: the loading view shows, and
        // the location row and text hide.
        if (centerText == null || centerText.length() == 0) {
            load_poi_view.setVisibility(View.VISIBLE);
            loc_info_view.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
            
        } else {
            load_poi_view.setVisibility(View.GONE);
            loc_info_view.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            String s = centerText;
            // Any text containing the mypoi string is cut down to just that string, so a center
            // text that embeds it alongside other words shows only the mypoi string.
            if(centerText.contains(context.getResources().getString(R.string.mypoi))){
                s = context.getResources().getString(R.string.mypoi);
            }
            tv.setText(s);
        }
        }catch (Exception e) {
        }
    }
    public void checkCenterPoiLayout() {
        int [] wh = Utility.getScreenWH((Activity)context);
        // Caps the center text at the first value from Utility.getScreenWH minus 120 pixels; a
        // first value of 720 gives a 600-pixel maximum.
        tv.setMaxWidth(wh[0]-120);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the center text and tapping the choice icon do the same thing.
            case R.id.center_context: 
                callback.centerChange();
                break;
                
            case R.id.nearby_choice: 
                callback.centerChange();
                break;
            case R.id.search_id: 
            	// isVoice reflects the current input, as last set by the text watcher.
            	if(isVoice){
            		MapbarExternal.onEvent(context,"nearby_event","点击语言搜索按钮");
            		VoiceInput vi = new VoiceInput(getContext());
            		vi.setCallback(this);
            		vi.show();
            		
            	}else{
	            	InputMethodManager m = (InputMethodManager) etKey.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	                m.hideSoftInputFromWindow(NearbyHeaderView.this.getWindowToken(), 2); // 软键盘隐藏
	                callback.searchKeyword(etKey.getText().toString());
            	}
            break;
        case R.id.search_condition_keyword_delete:
        	// Clearing the box fires the text watcher, which hides the delete button and puts the
        	// search button back in voice mode.
        	etKey.setText("");

        default:
            break;
        }

    }

    @Override
	public void onClickLeft() {
        // Back is reported first, then the keyboard is hidden using this view's window token.
        callback.back();
        // 收起软键盘
        InputMethodManager m =(InputMethodManager) etKey.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(NearbyHeaderView.this.getWindowToken(), 2); // 软键盘隐藏
        
         
    }


	@Override
	public void onClickRight() {
		
	}


   
    

    private class SuggestAbleListener implements SuggestAble {

        @Override
        public List<String[]> getSuggestList(String str) {
            // Local history matches among the search keywords (mark 5). Each row pairs the match
            // with an empty second field.
            List<String> result2 = SuggestionProviderUtil.getAlls(mContext, str, 5);
            List<String[]> result1V = new ArrayList<String[]>();
            for (String s : result2) {
                result1V.add(new String[] {
                    s, ""
                });
            }
            return result1V;
        }

        @Override
        public void getURLSuggestList(String str) {
            // Suggestions are fetched by the input box itself, for keywords, in the city named by
            // the default_city string resource.
            final SuggestionUtil.SuggestType type = SuggestionUtil.SuggestType.TYPE_KEYWORD;// 搜索类型
			final String city = mContext.getString(R.string.default_city);
			etKey.getSuggests(context,type, city, str);
        }
    }
}
