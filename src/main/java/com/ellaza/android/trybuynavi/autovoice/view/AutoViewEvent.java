/*
 * Runs a voice search screen: it records a spoken command, turns it into a map search, a city
 * switch or a menu instruction, shows the hits and lets the user pick one by voice or by touch.
 * Recording starts on a worker thread that waits for navigation speech to finish. The main handler
 * then uses the online SpeechRecognizer when a network is connected and the offline MAitalk
 * grammar otherwise. Online text is parsed in the listener's toSearch and search, which either
 * fill the list locally or send a search task whose reply returns through doRefreshView. Status
 * text, spoken prompts and re-listening for a pick go through setStatusText, uiRefresh and
 * voiceSelectItem, while the hit list and the last keyword sit in static fields shared by every
 * instance.
 */
package com.ellaza.android.trybuynavi.autovoice.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.speech.RecognizerListener;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechRecognizer;
import com.ellaza.android.MediaPlayerHandle;
import com.ellaza.android.aitalk.MAitalkListener;
import com.ellaza.android.aitalk.MAitalkManager;
import com.ellaza.android.aitalk.MAitalkResult;
import com.ellaza.android.aitalk.MAitalkSlot;
import com.ellaza.android.framework.Global;
import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.BackType;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.net.ConnectedReceiver;
import com.ellaza.android.search.poi.InfoTypeObject;
import com.ellaza.android.search.poi.POISearchResult;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.Configs;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.city.util.CityUtil;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.map.action.MapAction;
import com.ellaza.android.trybuynavi.map.view.VoiceInstruction;
import com.ellaza.android.trybuynavi.option.action.OptionAction;
import com.ellaza.android.trybuynavi.pojo.CityInfo;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.util.PoiTransferUtil;
import com.ellaza.android.trybuynavi.util.Utility;
import com.ellaza.android.trybuynavi.util.db.FavoriteProviderUtil;
import com.ellaza.android.trybuynavi.util.sdcard.SdcardExtendUtil;
import com.ellaza.android.trybuynavi.util.widget.BaseAdapterAbs;
import com.ellaza.android.trybuynavi.util.widget.FeatureListAdapter;
import com.ellaza.android.trybuynavi.util.widget.TitleBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

/**
 * Serves as the view event for the screen and as listener for the title bar and the result list;
 * the flags below are written by recognition callbacks and read by the handlers, so they carry the
 * dialogue state from one recording to the next.
 */
public class AutoViewEvent extends ViewEventAbs implements
		TitleBar.OnActionListener, AdapterView.OnItemClickListener {
	public static final String TAG = "AutoViewEvent"; 	
	// 是否在录音
	private boolean bRecording = false;
	/**
	 * Kind of the last search: 0 keyword, 1 nearby, 2 city switch; onItemClick uses it to choose
	 * between showing a POI and moving the map to a city.
	 */
	private int instructionType;
	/**
	 * Keyword of the last search, shown in the no-result message and kept as keywordHistory when
	 * hits arrive.
	 */
	private String tempStr;
	/**
	 * True while the user dictates a home or company address after the alert; the next picked POI
	 * is then saved as that address.
	 */
	private boolean isSetUsefulAddress;
	/**
	 * Holds 家 or 公司, set by showUsefulAlert and checked in toDetail to choose favourite slot 1 or
	 * 2.
	 */
	private String usefulAddressKey;
	/**
	 * True once the list is shown and recording was restarted for a voice pick; startRecording
	 * then keeps the list instead of clearing it.
	 */
	private boolean bSelectItem;
	/**
	 * True once the second pick prompt (status 10) was given or a pick was made, so
	 * voiceSelectItem stops restarting recording.
	 */
	private boolean bSelectAgain;
	// 历史搜索信息---默认为空
	private static List<POIObject> vPois;
	private static String keywordHistory;
	private static String voiceContentHistory;
	/**
	 * -1 means no saved scroll position; initStatic resets it.
	 */
	private static int listViewPosition;

	/**
	 * Rows of scrolling hint words; each inner vector is one row that is animated in an endless
	 * loop.
	 */
	private Vector<Vector<KeyView>> vKeyViews;

	private ViewGroup body;
	private RelativeLayout rl_keywords;
	private TextView tv;
	private ListView result_list;
	private ImageView iv_record_bg;
	private ImageView talk_icon;
	private ImageButton btn_help;
	/**
	 * Matched rule prefix or suffix of the last search; toDetail treats one ending in 去, 到, 上 or
	 * 怎么走 as a request to route there.
	 */
	private String ruleKeyword;
	/**
	 * Set by goBack so the waiting recorder thread returns and voiceSelectItem stops asking again.
	 */
	private boolean isDismiss;

	/**
	 * Words of menu.xml in document order; index i matches item id i + 1 in MAitalk results.
	 */
	private String[] voiceInstructions;

	/**
	 * Locks the orientation while the screen is open; goBack sets it back to sensor. Getting the
	 * MAitalk manager here also builds its grammar files when any of them is missing.
	 */
	public AutoViewEvent(ModType type, ViewPara viewPara, IActivityProxy proxy) {
		super(type, viewPara, proxy);
		((Activity) context)
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		mph = MediaPlayerHandle.getInstance();
		mAitalkManager = getMAitalkManager();
	}
	
	/**
	 * Fills vAllCitys from the city cache, loading the local city data first when the cache is
	 * empty; search and the city-switch match both walk this list.
	 */
	private void setCitys() {
		vAllCitys = CityUtil.getAllNoPCityList();
		if (vAllCitys == null) {
			CityUtil.getDataFromLocal(context, null);
			vAllCitys = CityUtil.getAllNoPCityList();
		}
		Log.d(TAG, "vAllCitys.len:" + vAllCitys.size());
	}
	
	/**
	 * Only code 1 does anything: it repaints the semi-transparent overlay in the same colour
	 * registerListener sets.
	 */
	@Override
	public void refreshView(int arg0, Object arg1) {
		// 刷新背景
		if (arg0==1) {
			parentView.findViewById(R.id.alpha_id).setBackgroundColor(0xaa000000);
		}
	}

	private HashMap<String, String> hmType;
	private List<CityInfo> vAllCitys;

	/**
	 * Maps nearby category names to type codes for the nearby search; when two entries share a
	 * name the first code is kept, and a null list leaves the map unchanged.
	 */
	private void setHashType() {
		if (hmType == null) {
			hmType = new HashMap<String, String>();
		}
		// 设置搜索分类类型
		List<InfoTypeObject> ll = Utility.getNearbyTypeInfo();
		if (ll != null) {
			for (InfoTypeObject info : ll) {
				if (!hmType.containsKey(info.getTypeName())) {
					hmType.put(info.getTypeName(), info.getTypeCode());
				}
			}
		}
	}
	
	@Override
	public void putData(Object data) {
		super.putData(data);
		POIObject centerPOI = ((NaviApplication) context.getApplicationContext())
		.getCenterPoi();
		if (centerPOI != null) {
			if (!"".equals(centerPOI.getCity())) {
				TitleBar voice_title_titleBar = (TitleBar) parentView
						.findViewById(R.id.voice_title_id);
				voice_title_titleBar.setTitle(centerPOI.getCity());
			} else {
				TitleBar voice_title_titleBar = (TitleBar) parentView
						.findViewById(R.id.voice_title_id);
				voice_title_titleBar.setTitle("语音搜索");
			}
		}else{
			TitleBar voice_title_titleBar = (TitleBar) parentView
					.findViewById(R.id.voice_title_id);
			voice_title_titleBar.setTitle("语音搜索");
		}
		setHashType();
		setCitys();
		setVoiceInstruction();
		startKeyAnimation();
		// 调节音量
		((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
		initStatic();
		if (vPois == null || vPois.isEmpty()) {
			startRecording();
		} else {
			showPoiList();
			if (listViewPosition != -1) {
				result_list.setSelection(listViewPosition);
			}
			talk_icon.setImageResource(R.drawable.ic_recorded);
			setStatusText(6, "", false);
		}
	}

	/**
	 * Guarded by bRecording, so a call while already listening does nothing. Outside voice
	 * selection it resets the screen to the prompt state and clears the list; inside it keeps the
	 * list on screen.
	 */
	private void startRecording() {
		if (!bRecording) {
			bRecording = true;
			if (!bSelectItem) {
				setStatusText(1, "", false);
				talk_icon.setImageResource(R.drawable.ic_recording1);
				initStatic();
				showPoiList();
			}
			// Listening must not begin while navigation speech plays, so a worker thread polls
			// every 50 ms and then posts message 0, which starts the recognizer on the handler's
			// thread.
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					while (NaviManager.getNaviManager().getNaviController()
							.isPlaying()) {
						// Returns without starting when the screen was closed during the wait.
						if (isDismiss) {
							return;
						}
						try {
							Thread.sleep(50);
						} catch (Exception e) {
						}
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// intervalTime is stamped when status 6 is shown; while less than 1000 ms have
					// passed since then the whole wait is repeated, so listening for a pick starts
					// at least a second after that stamp.
					if (System.currentTimeMillis() - intervalTime < 1000) {
						run();
					} else {
						mHandler.sendEmptyMessage(0);
					}
				}
			});
			thread.start();
		}
	}

	/**
	 * Decides between online and offline recognition in message 0.
	 */
	private boolean isHaveNetwork() {
		ConnectedReceiver mConnectedReceiver = ConnectedReceiver
				.getInstance(context);
		ConnectivityManager mConnMgr = mConnectedReceiver
				.getConnectivityManager();
		// True only when an active network exists and is connected.
		if (mConnMgr != null) {
			NetworkInfo networkInfo = mConnMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				return true;
			}
		}
		return false;
	}

	private MediaPlayerHandle mph;
	// 语音识别 start===============================================================
	private RecognizerListener mRecoListener = new RecognizerListener() {
		private StringBuffer resultText = new StringBuffer();
		private int privVolume = 0;

		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onBufferReceived(byte[] buffer, int volume) {
			// Shows the louder frame whenever the volume rose since the last buffer, so the icon
			// flickers with the voice.
			if (volume > privVolume) {
				talk_icon.setImageResource(R.drawable.ic_recording2);
			} else {
				talk_icon.setImageResource(R.drawable.ic_recording1);
			}
			privVolume = volume;
			Log.d("voice", "onBufferReceived");
		}

		@Override
		public void onCancel() {
			Log.d("voice", "onCancel");
		}

		@Override
		public void onEndOfSpeech() {
			// Starts the recognising spinner; stopRecording also calls this when the text grows
			// too long.
			startDistinguish();
			Log.d("voice", "onEndOfSpeech");
		}

		@Override
		public void onEnd(SpeechError error) {
			// Caps the text at 15 characters, the same limit at which onResults stops listening,
			// then removes filler words: END_WITH entries anywhere, START_WITH entries only at the
			// start.
			if (resultText.toString().length() > 15) {
				resultText = new StringBuffer(resultText.toString().substring(0,
						15));
			}
			String tmp = resultText.toString();
			for (String key : VoiceInstruction.END_WITH) {
				tmp = tmp.replaceAll(key, "");
			}
			for (String key : VoiceInstruction.START_WITH) {
				if (tmp.startsWith(key)) {
					tmp = tmp.replaceFirst(key, "");
				}
			}
			resultText = new StringBuffer(tmp);
			// With a list on screen the text is a pick: 重新输入 restarts the search, anything else is
			// read as an item number.
			if (isListHasItem()) {
				if (!resultText.toString().equals("重新输入")) {
					// 判断输入的是第几条
					int position = -1;
					// A SELECT_FIRST_KEY phrase picks item 0 directly.
					for (String key : VoiceInstruction.SELECT_FIRST_KEY) {
						if (resultText.toString().toLowerCase().equals(key)) {
							position = 0;
							break;
						}
					}
					if (position < 0) {
						// Otherwise Chinese numerals are mapped to digits and all digits are
						// joined in order, so text mapped to a1b2 gives 12 and position 11. A lone
						// 1 with 十 in the original text becomes 10, and no digit gives -1, which
						// falls outside the range.
						String tmp1 = resultText.toString();
						for (int i = 0; i < VoiceInstruction.CHINESE_NUM.length; i++) {
							tmp1 = tmp1.replaceAll(
									VoiceInstruction.CHINESE_NUM[i],
									VoiceInstruction.ARABIC_NUM[i]);
						}
						String index = "";
						for (int i = 0; i < tmp1.length(); i++) {
							try {
								int num = Integer.parseInt(tmp1.charAt(i) + "");
								index += num + "";
							} catch (Exception e) {
							}
						}
						if (index.equals("1")
								&& resultText.toString().indexOf("十") != -1) {
							index = "10";
						}
						if (index.length() == 0) {
							index = "-1";
						}
						position = Integer.parseInt(index) - 1;
					}
					// A valid position is announced and picked 500 ms later through message 2; an
					// out-of-range one asks for a manual pick, spoken only when bSelectAgain is
					// already set.
					if (position >= 0 && position < vPois.size()) {
						bSelectAgain = true;
						setStatusText(8, position + 1 + "", true);
						Message msg = mHandler.obtainMessage();
						msg.what = 2;
						msg.arg1 = position;
						mHandler.sendMessageDelayed(msg, 500);
					} else {
						setStatusText(9, "", bSelectAgain);
					}
				} else {
					// Message 3 taps the record button 20 ms later; by then endDistinguish below
					// has cleared bRecording, so the tap starts a fresh search with the list
					// cleared.
					bSelectAgain = true;
					mHandler.sendEmptyMessageDelayed(3, 20);
				}
			} else {
				// Without a list the text is a query. A no-speech error or empty text gives the
				// not-heard status; other errors show their description unspoken.
				if (error != null) {
					if (error.getErrorDesc().indexOf("没有说话") != -1) {
						setStatusText(2, "", true);
					}else{
						setStatusText(-1, error.getErrorDesc(), false);
					}
				} else {
					if (resultText.toString().length() == 0) {
						setStatusText(2, "", true);
					} else {
						// toSearch and search end this round on their own paths, so the common
						// ending below is skipped.
						toSearch();
						resultText = new StringBuffer();
						return;
					}
				}
			}
			// Stops the spinner and clears bRecording before voiceSelectItem decides whether to
			// listen again.
			endDistinguish();
			voiceSelectItem();
			resultText = new StringBuffer();
			privVolume = 0;
		}

		@Override
		public void onResults(ArrayList<RecognizerResult> results,
				boolean isLast) {
			// Appends each partial result; past 15 characters listening is stopped early, which
			// leads to onEndOfSpeech and then onEnd.
			for (int i = 0; i < results.size(); i++) {
				RecognizerResult result = results.get(i);
				resultText.append(result.text);
			}
			if (resultText.toString().length() > 15) {
				stopRecording();
			}
		}

		// Tries the text in a fixed order and takes the first match: a menu word (alone or after
		// 打开), a trailing 上机场, SEARCH_KEY, NEARBY_KEY, CHANGECITY_KEY rules, and otherwise a plain
		// keyword search. The raw text is kept as voiceContentHistory.
		private void toSearch() {
			String result = resultText.toString();
			voiceContentHistory = result;
			for (int i = 0; i < voiceInstructions.length; i++) {
				String key = voiceInstructions[i];
				if (result.equals(key) || result.equals("打开" + key)) {
						setStatusText(5, result, false);
						// A menu word is turned into the same one-slot result the offline
						// recognizer gives, with item id i + 1, so both paths end in message 1.
						MAitalkResult mResult = new MAitalkResult(0, 0, 0);
						mResult.AddSlot(1, new int[] { i + 1 },
								new String[] { key });
						aitalkOnResult(mResult);
					endDistinguish();
					voiceSelectItem();
					return;
				}
			}
			if (result.endsWith("上机场")) {
				// Searches for 机场 with the text before it as rule key; when 机场 appears only at the
				// end that key ends in 上, so a picked airport becomes a destination in toDetail.
				search(0, "机场", result.split("机场")[0]);
				return;
			}
			// 搜索关键字
				for (String key : VoiceInstruction.SEARCH_KEY) {
					// Each rule has parts split at +; 地名 marks the side holding the place name, so
					// a rule with 地名 first matches by suffix and one with 地名 second by prefix, and
					// the other part is removed and kept as rule key.
					String[] arr = key.split("\\+");
					if (arr[0].equals("地名") && result.endsWith(arr[1])) {
						search(0, result.replaceFirst(arr[1], ""), arr[1]);
						return;
					}
					if (arr[1].equals("地名") && result.startsWith(arr[0])) {
						search(0, result.replaceFirst(arr[0], ""), arr[0]);
						return;
					}
				}
			// 周边搜索关键字
				for (String key : VoiceInstruction.NEARBY_KEY) {
					// Nearby rules need 类型名 as second part and match by prefix; the rest of the
					// text is the category searched.
					String[] arr = key.split("\\+");
					if (arr[1].equals("类型名") && result.startsWith(arr[0])) {
						search(1, result.replaceFirst(arr[0], ""), arr[0]);
						return;
					}
				}
			// 切换城市关键字
				for (String key : VoiceInstruction.CHANGECITY_KEY) {
					// City-switch rules match by prefix; a third part, when present, is also
					// removed from the remaining text before the city match.
					String[] arr = key.split("\\+");
					if (result.startsWith(arr[0])) {
						if (arr.length > 2) {
							search(2, result.replaceFirst(arr[0], "")
									.replaceFirst(arr[2], ""), arr[0]);
						} else {
							search(2, result.replaceFirst(arr[0], ""), arr[0]);
						}
						return;
					}
				}
			// 全部都不是，当做普通搜索关键字
			search(0, result, "");
		}

		// inType 0 is a keyword search, 1 a nearby search and 2 a local city match. An empty
		// keyword re-announces status 2 and ends the recording.
		private void search(int inType, String keyword, String ruleKey) {
			if (keyword.length() == 0) {
				setStatusText(2, "", true);
				endDistinguish();
			} else {
				// Clears the old hits first; for types 0 and 1 they are refilled later by
				// doRefreshView.
				vPois = null;
				instructionType = inType;
				ruleKeyword = ruleKey;
				String cityName = null;
				if (instructionType == 0) {
					// A leading city is detected by the keyword's first two characters: only the
					// first city whose name contains them is checked. Unless an exception word
					// appears it becomes the search city, and unless a second kind of exception
					// appears its name is cut from the keyword. For 上海的外滩 and city 上海市 the
					// candidates are 上海市的, 上海市, 上海的, 上海, and 上海的 leaves 外滩.
					if (keyword.length() > 2) {
						String city = keyword.substring(0, 2);
						Log.d(TAG, "search vAllCitys.len:" + vAllCitys.size());
						for (CityInfo info : vAllCitys) {
							boolean bExcept = false;
							if (info.getName().toLowerCase()
									.indexOf(city.toLowerCase()) != -1) {
								for (String ext : VoiceInstruction.KEYWORD_EXCEPTION_INDEXOF) {
									if (keyword.indexOf(ext) != -1) {
										bExcept = true;
										break;
									}
								}
								if (!bExcept) {
									// 指定城市
									cityName = info.getName();
									for (String ext : VoiceInstruction.KEYWORD_EXCEPTION_CITYINDEXOF) {
										if (keyword.indexOf(ext) != -1) {
											bExcept = true;
											break;
										}
									}
									if (!bExcept) {
										String names[] = { info.getName() + "的",
												info.getName(),
												info.getName().replaceFirst("市", "") + "的",
												info.getName().replaceFirst("市", "")
										};
										for (String key : names) {
											if (keyword.startsWith(key)) {
												keyword = keyword.replaceFirst(key, "");
												break;
											}
										}
									}
								}
								// 只处理第一个匹配的城市
								break;
							}
						}
					}
					// The city sent with the request is the detected city, else the title bar
					// text, or 北京 when the title is blank.
					cityName = setCity(cityName);
					POIObject poi = ((NaviApplication) context
							.getApplicationContext()).getCenterPoi();
					requestSearchPoi(1,
							keyword, cityName, poi.getLat(), poi.getLon());
				} else if (instructionType == 1) {
					// Type 1 sends a type-3 search around the user's own position when the text is
					// a known category name, otherwise a type-2 search around the map centre.
					boolean searchByType = hmType.containsKey(keyword);
					String typeCode = null;
					if (searchByType) {
						typeCode = hmType.get(keyword);
					}
					NaviApplication app = ((NaviApplication) context
							.getApplicationContext());
					// Point holds lon as x and lat as y, so curPt.y and curPt.x are passed as lat
					// and lon.
					Point curPt = new Point(app.getMyPosPoi().getLon(), app
							.getMyPosPoi().getLat());
					cityName = setCity(cityName);
					if (!searchByType) {
						POIObject poi = ((NaviApplication) context
								.getApplicationContext()).getCenterPoi();
						requestSearchPoi(2,
								keyword, cityName, poi.getLat(), poi.getLon());
					} else {
						requestSearchPoi(3,
								keyword, cityName, curPt.y, curPt.x);
					}
				} else {
					// Type 2 is answered locally: every city whose name contains the keyword
					// becomes a row, with its location string kept as otherInfo for setCity.
					vPois = new Vector<POIObject>();
					for (CityInfo info : vAllCitys) {
						if (info.getName().toLowerCase()
								.indexOf(keyword.toLowerCase()) != -1) {
							POIObject item = new POIObject();
							item.setName(info.getName());
							item.setOtherInfo(info.getLocation());
							vPois.add(item);
						}
					}
				}
				tempStr = keyword;
				// For a city switch a single match is picked at once; no match sends the no-result
				// message 7 and several show the list through message 6.
				if (vPois != null && !vPois.isEmpty()) {
					keywordHistory = keyword;
					if (instructionType == 2 && vPois.size() == 1) {
						onItemClick(null, null, 0, 0);
					}
				}
				if (instructionType == 2) {
					if (vPois.isEmpty()) {
						uiRefresh.sendMessage(uiRefresh.obtainMessage(7, keyword));
					} else if (vPois.size() > 1) {
						uiRefresh.sendEmptyMessage(6);
					}
				}
			}
		}
	};

	// 语音识别 end===============================================================

	// Animate start==================================================
	private void setKeyAnimationVisible(int visibility) {
		rl_keywords.setVisibility(visibility);
	}
	
	/**
	 * Switches between the hit list and the scrolling hint words; 8 and 0 are View.GONE and
	 * View.VISIBLE. A fresh adapter is built from the current vPois on each call.
	 */
	private void showPoiList() {
		if (vPois != null && !vPois.isEmpty()) {
			setKeyAnimationVisible(8);
			result_list.setVisibility(0);
			result_list.setAdapter(getAdatper(result_list));
			result_list.setOnItemClickListener(this);
		} else {
			setKeyAnimationVisible(0);
			result_list.setVisibility(8);
			result_list.setAdapter(null);
			result_list.setOnItemClickListener(null);
		}
	}

	private BaseAdapterAbs getAdatper(ListView lv) {
		BaseAdapterAbs mAdapter = new FeatureListAdapter(context, lv);
		addItem(mAdapter, vPois);
		return mAdapter;
	}

	/**
	 * Each row gets its 1-based number, name, address and a distance after the direction: metres
	 * up to 1000, above that kilometres with one decimal, so 1000 shows as 1000m while 2000
	 * becomes 2.0km and then 2km.
	 */
	private void addItem(BaseAdapterAbs mAdapter, List<POIObject> items) {
		if (items != null && items.size() != 0) {
			for (int i = 0; i < items.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				POIObject item = items.get(i);
				map.put("numImage", R.drawable.ic_list_pop);
				map.put("numImagename", (i + 1) + "");
				map.put("title", item.getName());
				map.put("info", item.getAddress());
				String str = item.getDirection()
						+ (item.getDis() > 1000 ? (item.getDis() / 100 / 10.0)
								+ "km" : item.getDis() + "m");
				str = str.replaceFirst(".0km", "km");
				map.put("distance", str);
				map.put("TAG", item);
				mAdapter.addItem(map);
			}
		}
	}

	/**
	 * Wraps each character of str that occurs anywhere in myText in a coloured font tag, so str ab
	 * with myText b gives a plain a and a coloured b; a null str gives null.
	 */
	private Spanned formatHightLight(String str, String myText) {
		if (str == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		int len = str.length();
		for (int i = 0; i < len; i++) {
			String strTmp = str.substring(i, i + 1);
			if (myText != null && myText.indexOf(strTmp) != -1) {
				sb.append("<font color=\"#6f1c20\">" + strTmp + "</font>");
			} else {
				sb.append(strTmp);
			}
		}
		return Html.fromHtml(sb.toString());
	}

	/**
	 * Collects the text of every word element of the asset menu.xml in order; a read or parse
	 * error is swallowed and keeps the words read before it.
	 */
	private void setVoiceInstruction() {
		StringBuffer str = new StringBuffer();
		try {
			InputStream is = context.getAssets().open("menu.xml");
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {

				switch (event) {
				case XmlPullParser.START_TAG:
					if ("word".equals(parser.getName())) {
						str.append(parser.nextText());
						str.append(",");
					}
					break;
				}
				event = parser.next();
			}
			is.close();
		} catch (Exception e) {
		}
		voiceInstructions = str.toString().split(",");
	}

	/**
	 * Runs only when no hint word is on screen, so calling putData again starts no second set of
	 * loops; each row runs its own loop.
	 */
	private void startKeyAnimation() {
		if (rl_keywords.getChildCount() <= 0) {
			if (vKeyViews == null) {
				initKeyViews();
			}
			for (Vector<KeyView> keyView : vKeyViews) {
				startViewAnimation(0, keyView);
			}
		}
	}

	/**
	 * Slides one word of a row from the right screen edge until its measured width is past the
	 * left edge, so the view is measured before the animation is built. On end it removes the view
	 * and starts the next word, wrapping to 0, so each row scrolls forever.
	 */
	private void startViewAnimation(final int index,
			final Vector<KeyView> keyView) {
		final View view = getTextView(keyView.elementAt(index));
		rl_keywords.addView(view);
		view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int duration = keyView.elementAt(index).duration;
		// 动画开始位置：从屏幕的最右边，移动到屏幕的最左边
		Animation anim = new TranslateAnimation(
				Animation.ABSOLUTE,
				((NaviApplication) context
						.getApplicationContext()).getScreenWidth(),
				Animation.ABSOLUTE, -view.getMeasuredWidth(),
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				0); // 平移动画
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(duration); // 移动时长
		anim.setFillEnabled(true); // 使其可以填充效果从而不回到原地
		anim.setFillAfter(true); // 不回到起始位置
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				rl_keywords.removeView(view);
				if (index + 1 < keyView.size()) {
					startViewAnimation(index + 1, keyView);
				} else {
					startViewAnimation(0, keyView);
				}
			}
		});
		view.startAnimation(anim);
	}

	/**
	 * Style, colour and row offset come from the KeyView; rows are 50 units apart, so row 3 sits
	 * 150 below the top.
	 */
	private TextView getTextView(KeyView view) {
		TextView textView = new TextView(context);
		textView.setText(view.viewText);
		textView.setTextAppearance(context, view.textStyle);
		textView.setTextColor(view.textColor);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 每一行间隔50单位
		params.topMargin = view.viewIndex * 50;
		textView.setLayoutParams(params);
		return textView;
	}

	/**
	 * Splits ANIMATION_KEY into rows that close after indices 6, 12, 18, 26 and the last one,
	 * giving words 0–6, 7–12, 13–18, 19–26 and the rest; each word's row number is the count of
	 * rows closed before it.
	 */
	private void initKeyViews() {
		vKeyViews = new Vector<Vector<KeyView>>();
		Vector<KeyView> views = new Vector<KeyView>();
		for (int i = 0; i < VoiceInstruction.ANIMATION_KEY.length; i++) {
			String text = VoiceInstruction.ANIMATION_KEY[i];
			views.addElement(new KeyView(text, vKeyViews.size()));
			if (i == 6 || i == 12 || i == 18 || i == 26
					|| i == (VoiceInstruction.ANIMATION_KEY.length - 1)) {
				vKeyViews.add(views);
				views = new Vector<KeyView>();
			}
		}
	}

	/**
	 * The row number picks text size, colour and how long one pass across the screen takes; rows
	 * from 4 on share the default.
	 */
	private class KeyView {
		public String viewText;
		public int viewIndex;
		public int textStyle;
		public int duration;
		public int textColor;

		public KeyView(String text, int index) {
			viewText = text;
			viewIndex = index;
			// 设置显示文本和样式
			switch (viewIndex) {
			case 0:
				textStyle = R.style.TextAppearance_dynamicLarge;
				duration = 6000;
				textColor = Color.rgb(0xe0, 0xe0, 0xe0);
				break;
			case 1:
				textStyle = R.style.TextAppearance_dynamicXLarge;
				duration = 12000;
				textColor = Color.WHITE;
				break;
			case 2:
				textStyle = R.style.TextAppearance_textAppearanceMedium;
				duration = 6000;
				textColor = Color.rgb(0xe0, 0xe0, 0xe0);
				break;
			case 3:
				textStyle = R.style.TextAppearance_dynamicLarge;
				duration = 8000;
				textColor = Color.rgb(0xe0, 0xe0, 0xe0);
				break;
			default:
				textStyle = R.style.TextAppearance_textAppearanceLarge;
				duration = 10000;
				textColor = Color.rgb(0xe0, 0xe0, 0xe0);
				break;
			}
		}

	}

	/**
	 * Clears the shared search state that outlives each instance.
	 */
	public void initStatic() {
		vPois = null;
		keywordHistory = null;
		voiceContentHistory = null;
		listViewPosition = -1;
	}

	@SuppressLint("NewApi")
	private void setStatusText(int type, String content, boolean bNaviSpeaker) {
		String shortContent = null;
		String tempStr = null;
		switch (type) {
		case 1:
			tempStr = "有什么可以帮您？";
			// While an address is being set the prompt asks for it and is always spoken.
			if (isSetUsefulAddress) {
				tempStr = "请您说出" + usefulAddressKey + "的地址";
				bNaviSpeaker = true;
			}
			break;
		case 2:
		case 4:
			tempStr = "对不起，没有听清您的指令";
			break;
		case 3:
			tempStr = "正在识别...";
			break;
		case 5:
			tempStr = "已经识别为：" + content + "，开始执行";
			break;
		case 6:
			NaviApplication app = ((NaviApplication) context
					.getApplicationContext());
			// A landscape screen keeps the prompt on one line; a portrait one breaks it.
			if (app.getScreenWidth() > app.getScreenHeight()) {
				tempStr = "为您找到" + vPois.size() + "条记录，请选择。或者“重新输入”";
			} else {
				tempStr = "为您找到" + vPois.size() + "条记录，请选择\n或者“重新输入”";
			}
			shortContent = "请选择第几条";
			// startRecording waits until a second has passed since this stamp before listening for
			// the pick.
			intervalTime = System.currentTimeMillis();
			break;
		case 7:
			if (content == null || content.length() == 0) {
				tempStr = "没有找到相关结果";
			} else {
				tempStr = "没有找到“" + content + "”相关结果";
			}
			break;
		case 8:
			tempStr = "您已经选择第" + content + "条";
			// The spoken form uses 二 for item 2 and keeps digits for the rest.
			shortContent = "您已经选择第"
					+ (content.equals("2") ? "二" : content) + "条";
			break;
		case 9:
			tempStr = "对不起，请您手动选择条目";
			break;
		case 10:
			NaviApplication app1 = ((NaviApplication) context
					.getApplicationContext());
			if (app1.getScreenWidth() > app1.getScreenHeight()) {
				tempStr = "为您找到" + vPois.size() + "条记录，请选择。或者“重新输入”";
			} else {
				tempStr = "为您找到" + vPois.size() + "条记录，请选择\n或者“重新输入”";
			}
			shortContent = "请选择";
			break;
		default:
			tempStr = content;
			break;
		}
		// setText
		tv.setText(tempStr);
		if (bNaviSpeaker) {
			// isActivate comes from the base view event; speech uses the short form when a case
			// set one.
			if (isActivate) {
				if (shortContent != null) {
					tempStr = shortContent;
				}
				NaviManager.getNaviManager().getNaviController()
						.playText(tempStr);
			}
		} else if (type == 1) {
			// The prompt sound is copied once from assets into the app files folder and played
			// from there on each unspoken code 1.
			String path = "/data/data/com.ellaza.android.trybuynavi/files/msg.wav";
			File file = new File(path);
			if (!file.exists()) {
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					is = context.getAssets().open("msg.wav");
					File fileDir = new File(
							"/data/data/com.ellaza.android.trybuynavi/files/");
					if (!fileDir.exists())
						fileDir.mkdir();
					file = new File(path);
					file.createNewFile();

					fos = new FileOutputStream(file);

					byte[] temp = new byte[1024];

					while (true) {
						int i = is.read(temp);
						if (i <= 0) {
							break;
						}
						fos.write(temp, 0, i);
					}
					fos.close();
					is.close();
					// File.setReadable and the related calls exist only from API 9, so they are
					// skipped on SDK 8; elsewhere they open the file to all users.
					if (!Build.VERSION.SDK.equals("8")) {
						file.setWritable(true, false);
						file.setReadable(true, false);
						file.setExecutable(true, false);
					}

				} catch (IOException e) {
					e.printStackTrace();
					// A failed copy deletes the partial file so the next call copies again.
					file.delete();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}
			}
			if (file.exists()) {
				mph.play(path);
			}
		}
	}

	/**
	 * Runs once per recognition round, with the visible spinner as guard; onClick also ignores
	 * taps while it shows. The recognising status is spoken only when no list is on screen.
	 */
	private void startDistinguish() {
		if (iv_record_bg.getVisibility() != View.VISIBLE) {
			if (isListHasItem()) {
				setStatusText(3, "", false);
			} else {
				setStatusText(3, "", true);
			}
			talk_icon.setImageResource(R.drawable.ic_recording);
			iv_record_bg.setVisibility(View.VISIBLE);

			RotateAnimation anim = new RotateAnimation(0, 360,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setInterpolator(new LinearInterpolator());
			anim.setDuration(1000);
			anim.setFillEnabled(true);
			anim.setFillAfter(true);
			anim.setRepeatCount(Animation.INFINITE);
			iv_record_bg.startAnimation(anim);
		}
	}

	private boolean isListHasItem() {
		return vPois != null && !vPois.isEmpty();
	}

	/**
	 * Ends the round; clearing bRecording lets startRecording and the record button begin a new
	 * one.
	 */
	private void endDistinguish() {
		talk_icon.setImageResource(R.drawable.ic_recorded);
		iv_record_bg.clearAnimation();
		iv_record_bg.setVisibility(View.GONE);
		bRecording = false;
	}

	// Settings start=======================================================
	private MAitalkManager mAitalkManager;

	/**
	 * The offline engine and its grammar files live in the asr folder under the app's storage
	 * path.
	 */
	private void initMAitalkManager() {
		String asrPath = SdcardExtendUtil.getSdcardMapbarPath() + "asr/";
		mAitalkManager = MAitalkManager.getInstance(context, asrPath);
		buildAitalkGrammar();
	}

	public MAitalkManager getMAitalkManager() {
		if (mAitalkManager == null) {
			initMAitalkManager();
		}
		return mAitalkManager;
	}

	/**
	 * Builds the grammar from the asset menu.xml only when one of the three grammar files is
	 * missing, deleting the others first so a partial set is replaced; the do-while runs its body
	 * once.
	 */
	public void buildAitalkGrammar() {
		String asrPath = SdcardExtendUtil.getSdcardMapbarPath() + "asr/";

		do {
			String[] arsFile = { asrPath + "map", asrPath + "menus.rsl",
					asrPath + "menus" };

			boolean bAllHave = true;
			for (String file : arsFile) {
				File f = new File(file);
				if (!f.exists()) {
					bAllHave = false;
					break;
				}
			}
			if (bAllHave == false) {
				for (String file : arsFile) {
					File f = new File(file);
					if (f.exists()) {
						f.delete();
					}
				}

				InputStream is = null;
				try {
					is = context.getAssets().open("menu.xml");
					int size = is.available();
					byte[] buffer = new byte[size];
					is.read(buffer);
					mAitalkManager.buildGrammar(buffer);

				} catch (IOException e) {

				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}

			}
		} while (false);
	}

	/**
	 * Makes sure the grammar exists before starting or stopping the offline engine on the map
	 * grammar.
	 */
	private void setRecording(boolean flg) {
		buildAitalkGrammar();
		if (flg)
			mAitalkManager.startAitalk("map");
		else
			mAitalkManager.stopAitalk();
	}

	// Settings end===========================================================

	@Override
	public BackType goBack(ActPara para, boolean backImmediately) {
		((Activity) context)
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		return super.goBack(para, backImmediately);
	}

	@Override
	public BackType goBack() {
		((Activity) context)
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		// isDismiss stops the recorder wait loop and further voice picks; the recognizer is
		// stopped and cancelled on a separate thread.
		isDismiss = true;
		Thread thread = new Thread((new Runnable() {

			@Override
			public void run() {
				SpeechRecognizer recognizer = SpeechRecognizer.getRecognizer();
				if (recognizer != null) {
					recognizer.stopListening();
					recognizer.cancel();
				}
			}
		}));
		thread.start();
		return super.goBack();
	}

	/**
	 * Closes this screen, then asks MapAction to show only the chosen POI, sent as a one-element
	 * list with index 0. A null or empty list only closes the screen.
	 */
	private void locationPoiAtMap(List<POIObject> poi, int position) {
		goBack();
		if (poi == null || poi.size() == 0)
			return;
		List<POIObject> temp = new ArrayList<POIObject>();
		temp.add(poi.get(position));
		ViewPara viewPara = new ViewPara();
		viewPara.actionType = 1073742825;
		viewPara.arg1 = 1004;
		viewPara.obj = new Object[] { poi, position };
		viewPara.obj = new Object[] { temp, 0 };
		sendAction(viewPara, MapAction.class);
	}

	/**
	 * Time status 6 was last shown; read by the recorder thread.
	 */
	private long intervalTime;

	/**
	 * Key of the pending search task; doRefreshView ignores replies with any other key and sets it
	 * to -1 after taking one.
	 */
	private int aTaskKey;

	/**
	 * Ids from 8 up are treated as company, lower ones as home. 现在设置 records again in address
	 * mode; 以后再说 taps the record button, which starts a fresh search.
	 */
	private void showUsefulAlert(int menuId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		usefulAddressKey = menuId >= 8 ? "公司" : "家";
		builder.setMessage("您还没有设置" + usefulAddressKey + "的地址。");
		builder.setPositiveButton("现在设置", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				isSetUsefulAddress = true;
				bSelectItem = false;
				bSelectAgain = false;
				startRecording();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				AutoViewEvent.this.onClick(talk_icon);
			}
		});
		builder.show();
	}

	/**
	 * Offline recognizer callbacks: message 785 starts the spinner, and a result with a positive
	 * first item id is a 1-based index into voiceInstructions.
	 */
	private MAitalkListener mAitalkListener = new MAitalkListener() {

		@Override
		public void onReceiveMessage(int msgCode) {

			switch (msgCode) {
			// 开始识别数据
			case 785:

				startDistinguish();
				break;
			}
		}

		@Override
		public void onResult(MAitalkResult result) {
			endDistinguish();
			// 输出结果
			if (result == null || result.mSlotList.isEmpty()) {
				setStatusText(4, "", true);
			} else {
				MAitalkSlot mas = result.mSlotList.get(0);
				// An id of 0 or less is an unmatched utterance and gives the not-heard status.
				if (mas.mItemIds[0] <= 0) {
					setStatusText(4, "", true);
				} else {
					setStatusText(5, voiceInstructions[mas.mItemIds[0] - 1],
							false);
					aitalkOnResult(result);
				}
			}
		}
	};

	/**
	 * Hands the result to message 1, 500 ms later, on the handler's thread.
	 */
	private void aitalkOnResult(MAitalkResult result) {
		Message msg = mHandler.obtainMessage();
		msg.what = 1;
		msg.obj = result;
		mHandler.sendMessageDelayed(msg, 500);
	}

	// Handler start===================================================================
	Handler mHandler = new Handler() {

		// Built without a looper, so messages run on the thread that created this object. 0 starts
		// listening, 1 acts on a menu result, 2 picks a list row and 3 taps the record button.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// A connected network picks the online recognizer, otherwise the offline engine
				// with the map grammar.
				if (isHaveNetwork()) {
					SpeechRecognizer.createRecognizer(context, "appid="
							+ APP_ID);
					SpeechRecognizer recognizer = SpeechRecognizer
							.getRecognizer();
					if (recognizer != null) {
						recognizer.startListening(mRecoListener, "mapbar", null,
								null);
					}
				} else {
					mAitalkManager.setOnAitalkListener(mAitalkListener);
					mAitalkManager.startAitalk("map");
					setRecording(true);
				}
				break;
			case 1:
				MAitalkResult result = (MAitalkResult) msg.obj;
				// 取第一个识别结果
				MAitalkSlot mas = result.mSlotList.get(0);
				int menuId = mas.mItemIds[0];

				// 回家、去公司等常用地址指令
				if (menuId >= 7
						&& menuId <= 8
						|| menuId >= 36
						&& menuId <= 38) {
					boolean isNoAddr = false;
					POIObject home = FavoriteProviderUtil
							.queryOftenAddressByTrench(context, 1, true);
					POIObject company = FavoriteProviderUtil
							.queryOftenAddressByTrench(context, 2, true);
					if (home == null && company == null) {
						isNoAddr = true;
					} else if (menuId >= 8) {
						if (company == null) {
							isNoAddr = true;
						}
					} else {
						if (home == null) {
							isNoAddr = true;
						}
					}
					if (isNoAddr) {
						showUsefulAlert(menuId);
						break;
					}
				}

				// Any other result closes the screen and hands the recognizer result back as
				// viewPara.obj.
				ViewPara viewPara = new ViewPara();
				// 附加结果
				viewPara.obj = result;
				goBack(viewPara, false);

				break;
			case 2:
				onItemClick(null, null, msg.arg1, 0);
				break;
			case 3:
				onClick(talk_icon);
				break;
			}
		}

	};

	private final String APP_ID = "YOUR_IFLYTEK_APP_ID";

	// 语音界面主线程
	Handler uiRefresh = new Handler() {

		// Every message ends the round and may then restart listening for a pick: 5 picks the
		// single hit, 6 announces and shows the list, 7 reports no hits for the keyword in obj.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 5:
				onItemClick(null, null, 0, 0);
				break;
			case 6:
				setStatusText(6, "", true);
				showPoiList();
				break;
			case 7:
				// no result found
				setStatusText(7, (String) msg.obj, true);
				break;
			}
			endDistinguish();
			voiceSelectItem();
		}
	};

	/**
	 * Drives voice picking while a list shows: the first call marks selection mode and listens
	 * again; the next, if no pick was made, speaks prompt 10 and listens once more; after that it
	 * does nothing.
	 */
	private void voiceSelectItem() {
		if (!isDismiss && isListHasItem()) {
			if (bSelectItem) {
				if (!bSelectAgain) {
					bSelectAgain = true;
					setStatusText(10, "", true);
					startRecording();

				}
			} else {
				bSelectItem = true;
				startRecording();
			}
		}
	}

	/**
	 * Converts search-library POIs to app POIs in order and drops stations; null or empty input
	 * gives an empty list.
	 */
	public List<POIObject> transPoiList(List<com.ellaza.android.search.poi.POIObject> src) {
		List<POIObject> mTarget = null;
		// 当前对象
		if (src == null || src.size() == 0) {
			return new LinkedList<POIObject>();
		}

		int count = src.size();

		mTarget = new LinkedList<POIObject>();
		for (int index = 0; index < count; index++) {
			POIObject f = PoiTransferUtil.transferPOI(src.get(index));
			if (!f.isStation()) {
				mTarget.add(f);
			}
		}

		return mTarget;
	}

	/**
	 * Sends the search as function action 3 with keyword, city and centre in the bundle and
	 * taskType as arg1; the new task key is kept so only this request's reply is used.
	 */
	protected void requestSearchPoi(int taskType, String content,
			String city, int centerLat, int centerLon) {
		Bundle arg = new Bundle();
		arg.putString("kw", content);
		arg.putString("ct", city);
		arg.putInt("lat", centerLat);
		arg.putInt("lon", centerLon);
		// 业务数据处理
		FuncPara fp = new FuncPara();
		fp.obj = arg;
		fp.actionType = 3;
		fp.arg1 = taskType;
		// 创建任务key
		aTaskKey = Global.generateATaskKey();
		fp.setaTask_key(aTaskKey);

		sendAction(fp);
	}

	/**
	 * Ends online listening and runs onEndOfSpeech directly so the spinner starts at once; nothing
	 * happens when no recognizer exists.
	 */
	private void stopRecording() {
		SpeechRecognizer recognizer = SpeechRecognizer.getRecognizer();
		if (recognizer != null) {
			recognizer.stopListening();
			mRecoListener.onEndOfSpeech();
		}
	}

	/**
	 * 刷新数据
	 * 
	 * @param viewPara
	 */
	@Override
	public void doRefreshView(ViewPara viewPara) {
		Object result = viewPara.obj;
		Log.d(TAG, "result:" + (result == null ? "null" : "finded"));
		int searchType = viewPara.arg1;
		// Only the reply to the latest request is used; arg1 echoes the task type, and a type-2
		// search with a single hit picks it at once through message 5.
		if (viewPara.arg2 == aTaskKey) {
			aTaskKey = -1;
			List<com.ellaza.android.search.poi.POIObject> newPOIList = null;
			if (result != null) {

				POISearchResult poiResult = (POISearchResult) result;
				// 搜索结果
				newPOIList = poiResult.getList();
				vPois = transPoiList(newPOIList);
			}

			if (vPois != null && !vPois.isEmpty()) {
				Log.d(TAG, "has more poi");
				keywordHistory = tempStr;
				if (searchType == 2 && vPois.size() == 1) {
					uiRefresh.sendEmptyMessage(5);
				} else {
					uiRefresh.sendEmptyMessage(6);
				}
			} else {
				Log.d(TAG, "note found poi");
				// No hits also end address mode, so the next search is a normal one.
				isSetUsefulAddress = false;
				Message msg = Message.obtain();
				msg.what = 7;
				msg.obj = tempStr;
				uiRefresh.sendMessage(msg);
			}
		}
	}

	@Override
	public void ModuleEvent(ActPara actPara) {

	}

	/**
	 * Binds the views used by the status, list and animation code; the record and help buttons
	 * both go to onClick.
	 */
	@Override
	public void registerListener(View arg0) {
		super.registerListener(arg0);
		arg0.findViewById(R.id.alpha_id).setBackgroundColor(0xaa000000);
		((TitleBar) arg0.findViewById(R.id.voice_title_id)).setOnActionListener(this);

		body = (ViewGroup) arg0.findViewById(R.id.body_id);

		rl_keywords = (RelativeLayout) arg0.findViewById(R.id.rl_keywords);
		tv = (TextView) arg0.findViewById(R.id.lv_status);
		talk_icon = (ImageView) arg0.findViewById(R.id.iv_record);
		talk_icon.setOnClickListener(this);
		result_list = (ListView) arg0.findViewById(R.id.result_id);
		result_list.setCacheColorHint(0);
		iv_record_bg = (ImageView) arg0.findViewById(R.id.iv_record_bg);
		// 点击帮助
		arg0.findViewById(R.id.btn_help).setOnClickListener(this);
	}

	@Override
	public void registerListener(Dialog arg0) {
	}

	@Override
	public Object storeUIData() {
		return null;
	}

	@Override
	public boolean keyBack() {
		goBack();
		return true;
	}

	/**
	 * The record button is ignored while the navigation voice speaks or recognition runs. During
	 * listening it stops early, and in selection mode also sets bSelectAgain so no extra pick
	 * prompt follows; otherwise it clears address and selection mode and starts a new search.
	 */
	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_record:
				if(!NaviManager.getNaviManager().getNaviController()
						.isPlaying()&&iv_record_bg.getVisibility()!=View.VISIBLE){
					if (bRecording) {
						if (bSelectItem) {
							bSelectAgain = true;
						}
						stopRecording();
					} else {
						isSetUsefulAddress = false;
						bSelectItem = false;
						bSelectAgain = false;
						startRecording();
					}
				}
			break;
		// help
		case R.id.btn_help:
			// Help opens an option screen and keeps this one in history.
			MapbarExternal.onPause(context,
					"com.ellaza.android.trybuynavi.AutoVoiceActivity");
			ViewPara viewPara1 = new ViewPara();
			viewPara1.actionType = 82;
			sendActionAndPushHistory(viewPara1, OptionAction.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long row) {
		// Called with a null view from code paths, so only a real tap stops the prompt sound.
		// Keyword and nearby hits go to toDetail; city matches move the map and close the screen.
		POIObject object = vPois.get(position);
		if (instructionType == 0 || instructionType == 1) {
			toDetail(vPois, position);
		} else {
			setCity(object);
			goBack();
		}
		if (view != null) {
			mph.pause();
			mph.stop();
		}
	}

	/**
	 * An address being set is saved first, as slot 1 for home or 2 for company, and then used as
	 * destination; a rule key ending in 去, 到, 上 or 怎么走 also makes the POI a destination; anything
	 * else is shown on the map.
	 */
	private void toDetail(List<POIObject> poi, int position) {
		if (isSetUsefulAddress) {
			isSetUsefulAddress = false;
			int homeOrCompany = usefulAddressKey.equals("家") ? 0 : 1;
			FavoriteProviderUtil.queryOfenAddresses(context, false);
			FavoriteProviderUtil.setupOftenAddress(context, poi.get(position),
					homeOrCompany + 1);
			toSetDecs(poi.get(position));
		} else if (ruleKeyword != null
				&& (ruleKeyword.endsWith("去") || ruleKeyword.endsWith("到")
						|| ruleKeyword.endsWith("上") || ruleKeyword
							.endsWith("怎么走"))) {
			toSetDecs(poi.get(position));
		} else {
			locationPoiAtMap(poi, position);
		}
	}

	/**
	 * Both branches end in setDecs, which closes the screen with the POI as obj and arg1 set to 1.
	 */
	private void toSetDecs(POIObject object) {
		if (Configs.SETTINGS_ROUTE_DEFAULT == 0) {
			showRouteRuleDialog(object);
		} else {
			setDecs(object);
		}
	}

	private void setDecs(POIObject object) {
		ViewPara viewPara = new ViewPara();
		viewPara.obj = object;
		viewPara.arg1 = 1;
		goBack(viewPara, false);
		MapbarExternal.onPause(context,
				"com.ellaza.android.trybuynavi.AutoVoiceActivity");
	}

	private void showRouteRuleDialog(POIObject object) {
		setDecs(object);
	}

	// 切换到所选城市
	private void setCity(POIObject object) {
		// otherInfo holds latitude then longitude separated by a comma, scaled by 100000 to
		// integers: 39.9,116.4 gives lat 3990000 and lon 11640000, with lon as the Point's x. The
		// map zoom is changed to 9, tracking is switched off and the centre POI replaced, which
		// putData reads for the title and search for its centre.
		String str[] = object.getOtherInfo().split(",");
		try {
			Point geoPoint = new Point((int) (Double.parseDouble(str[1]) * 100000), (int) (Double.parseDouble(str[0]) * 100000));
			NaviManager.getNaviManager()
					.getNaviController().setMapOperationType(1);
			NaviManager.getNaviManager().getNaviController().getEngineVersion();
			NaviManager.getNaviManager().onMapZoomChanged(9);
			((NaviApplication) context.getApplicationContext()).setTrackMode(false);
			NaviManager.getNaviManager().animateTo(geoPoint);
			// 手动设置中心点的城市和经纬度
			POIObject poiObject = new POIObject();
			poiObject.setCity(object.getName());
			poiObject.setLon((int) (Double.parseDouble(str[1]) * 100000));
			poiObject.setLat((int) (Double.parseDouble(str[0]) * 100000));
			((NaviApplication) context.getApplicationContext()).setCenterPoi(poiObject);
			NaviManager.getNaviManager().getCenterPoiGenCodeing();
			NaviManager.getNaviManager().reSetCursor();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The title bar's left action closes the screen like Back.
	 */
	@Override
	public void onClickLeft() {
		MapbarExternal.onPause(context,
				"com.ellaza.android.trybuynavi.AutoVoiceActivity");
		goBack();
	}

	@Override
	public void onClickRight() {
	}

	/**
	 * A given city is used as is; otherwise the title bar text, and a blank title gives 北京.
	 */
	private String setCity(String city) {
		if (!StringUtil.isNull(city)) {
			return city;
		}
		// The title was set in putData from the map centre's city.
		TitleBar title = (TitleBar) parentView.findViewById(R.id.voice_title_id);
		String cityName = title.getTitle().trim();
		if (StringUtil.isNull(cityName)) {
			cityName = "北京";
		}
		return cityName;
	}
}
