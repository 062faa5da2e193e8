/*
 * Shows the navigation settings as a list of rows, each with a title, its current value and a
 * button, and applies the user's choice through dialogs. init builds the rows from string arrays.
 * Entry 0 of each array is the title and the other entries are the values, and each setting's
 * stored index picks the label shown. A button click stores its row position in ResultContainer
 * and idToEnum maps it back to a SettingType. A dialog then saves the chosen index through
 * SettingsUtils and writes the new label into the row.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.CountryContainer;
import com.ellaza.android.CountryInfo;
import com.ellaza.android.LanguageContainer;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.Point;
import com.ellaza.android.navi.activity.MTitleSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

import java.io.File;
import java.util.Vector;

/**
 * 设置
 */
public class ViewActivity extends MTitleSubActivity {
	/**
	 * Row view whose button was last clicked; refreshDetail writes the new value into its second
	 * text view.
	 */
	private View v_current;
	
	private static final String TAG = "ViewActivity";
	
	/**
	 * Numeric code passed to SettingsUtils.updateState for the open dialog, set by getCurrentArrs
	 * (for example 0 route, 5 camera, 22 region, 23 language).
	 */
	private int settingsType;
	/**
	 * Shared single-choice dialog, created once by initDialog and reused for every list-based
	 * setting; onCreateDialog hands it out for id 0.
	 */
	private Dialog mDialog;
	private ListView lv_settings_list;
	private ListView lv_settings_list_tmc;
	private ListView dialogList;
	/**
	 * Country names with a prompt at index 0, so a country's container index is its array index
	 * minus one; stays null when the engine reports no countries.
	 */
	private String[] countries;
	private String[] languages;
	/**
	 * Array behind the open dialog; list position i corresponds to entry i + 1 because entry 0 is
	 * the title.
	 */
	private String[] currentArrs;
	private String[] tmcs;
	private String[] weathers;
	private String[] routes;
	private String[] mapviews;
	private String[] days;
	private String[] cameras;
	private String[] expands;
	private String[] aitalkAlert;
	private String avoidCharges;
	/**
	 * One entry per visible row, in display order; its positions must match the cases in idToEnum.
	 */
	private Vector<DataItem> vDatas;
	private LayoutInflater mInflater;
	private CountryContainer mCountryContainer;
	private LanguageContainer mLanguageContainer;
	/**
	 * Cleared only when init finds at least two countries (and, for the next flag, two languages)
	 * and adds that row.
	 */
	private boolean isOneCountry = true;
	private boolean isOneLanguage = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println("ViewActivity", "====================onCreate");
		
		setContentView(R.layout.layer_settings_list);
		
		setTitle(R.string.title_settings);
		
		setPageTitle();
		getFromWhere();
		mInflater = LayoutInflater.from(this);
		lv_settings_list = (ListView) findViewById(R.id.lv_settings_list);
		init();
	}
	
	/**
	 * Returns the label for a stored index, skipping the title at entry 0. With an array of title,
	 * A, B, position 0 gives A and 1 gives B, while any index past the end falls back to entry 1.
	 * A null array, or one holding only a title, yields an empty string.
	 */
	private String getDefaultDis(String[] arrs,int position){
		if(arrs != null && arrs.length>=2){
			return position<(arrs.length-1)?arrs[position+1]:arrs[1];
		}else
			return "";
	}
	
	/**
	 * Builds the rows in a fixed order. City comes first, then TMC, Weather, AiTalk and Camera
	 * only when bFullFunction is set. Route, DayAndNight, MapShow and ExpandView follow, and
	 * Region and Language come last, only when they offer more than one choice. The adapter is
	 * attached only after every row exists.
	 */
	private void init(){
		vDatas = new Vector<DataItem>();
		int mCityId = -1;

		// The city row shows the name of the city under the engine's cursor point; when there is
		// no point, the name already held in ResultContainer is kept.
		Point mCurCityPoint = MapbarJNI.getInstance(this).getCursorPoint();

		if (mCurCityPoint != null) {
			mCityId = MapbarJNI.getInstance(this).getCityIDByPoint(mCurCityPoint.x, mCurCityPoint.y);
			ResultContainer.default_cityList = MapbarJNI.getInstance(this).getCityNameById(mCityId);
		}
		
		tmcs = getResources().getStringArray(R.array.settings_list_tmcs);
		weathers = getResources().getStringArray(R.array.settings_list_weathers);
		routes = getResources().getStringArray(R.array.settings_list_routes);
		mapviews = getResources().getStringArray(R.array.settings_list_mapviews);
		days = getResources().getStringArray(R.array.settings_list_days);
		cameras = getResources().getStringArray(R.array.settings_list_looks);
		expands= getResources().getStringArray(R.array.settings_list_expand);
		aitalkAlert = getResources().getStringArray(R.array.settings_list_aitalk);
		avoidCharges = getResources().getString(R.string.view_text_avoidcharges);		
		
		mCountryContainer = MapbarJNI.getInstance(this).getCountryContainer();
		// Index 0 holds a prompt, so the array is one longer than the container and names start at
		// index 1.
		if(mCountryContainer!=null && mCountryContainer.getTotalCount()>0 ){
			countries = new String[mCountryContainer.getTotalCount()+1];
			countries[0]= getResources().getString(R.string.view_text_select_country);
			int index = 1;
			for (CountryInfo ci: mCountryContainer.getContainer() ) {
				countries[index++] = ci.mName;
			}
		}
		mLanguageContainer = MapbarJNI.getInstance(this).getLanguage();
		if(mLanguageContainer!=null && mLanguageContainer.getTotalCount()>0){
			languages = new String[mLanguageContainer.getTotalCount()+1];
			languages[0] = getResources().getString(R.string.setting_Language);
			int index = 1;
			for (LanguageContainer.LanguageInfo li : mLanguageContainer.getContainer()) {
				languages[index++] = li.getName();
			}
		}

		
		vDatas.addElement(new DataItem(false, getString(R.string.view_text_currentcity),
				ResultContainer.default_cityList, SettingType.City));
		
		if(ResultContainer.bFullFunction){
			// TMC's stored state is a boolean, mapped to index 0 when open and 1 when closed.
			vDatas.addElement(new DataItem(false, tmcs[0],
					getDefaultDis(tmcs,TMCSettingActivity.isTmcOpen(this)?0:1), SettingType.TMC));
			
			// Weather shows index 0 when SETTINGS_WEATHER is 1 and index 1 for any other value.
			vDatas.addElement(new DataItem(false, weathers[0],
					getDefaultDis(weathers,Configs.SETTINGS_WEATHER==1?0:1), SettingType.Weather));
			
			vDatas.addElement(new DataItem(false, aitalkAlert[0], getDefaultDis(aitalkAlert, Configs.SETTINGS_AITALK),SettingType.AiTalk));
			
			vDatas.addElement(new DataItem(false, cameras[0],
					getDefaultDis(cameras,Configs.SETTINGS_CAMERA), SettingType.Camera));
			
		}

		vDatas.addElement(new DataItem(false, routes[0],
				getRouteDefault(), SettingType.Route));
		
		vDatas.addElement(new DataItem(false, days[0],
				getDefaultDis(days,Configs.SETTINGS_DAYTYPE), SettingType.DayAndNight));
	
		vDatas.addElement(new DataItem(false, mapviews[0],
				getDefaultDis(mapviews,Configs.SETTINGS_MAPTYPE), SettingType.MapShow));
	
		vDatas.addElement(new DataItem(false, expands[0],
				getDefaultDis(expands,Configs.SETTINGS_SHOW_EXPANDVIEW), SettingType.ExpandView));
		
		// Length above 2 means at least two countries besides the prompt; a single country gets no
		// row.
		if(this.countries!=null && countries.length>2){
			isOneCountry = false;
			vDatas.addElement(new DataItem(false, countries[0],
					getDefaultDis(countries,Configs.SETTINGS_COUNTRY), SettingType.Region));
		}
		
		if(this.languages!=null && languages.length>2){
			isOneLanguage = false;
			vDatas.addElement(new DataItem(false, languages[0],
					getDefaultDis(languages,Configs.SETTINGS_LANGUAGE), SettingType.Language));
		}

		lv_settings_list.setAdapter(new DetailAdapter());
		
		// settings_showDialog and settings_parentPosition are static and outlive this instance;
		// when the flag is still set, the dialog list is rebuilt for the saved row, which needs
		// the rows above to exist so idToEnum can resolve it.
		if (ResultContainer.settings_showDialog) {
			initDialog();
			currentArrs = getCurrentArrs(idToEnum(ResultContainer.settings_parentPosition));
			setList(currentArrs);
		}
	}
	
	/**
	 * Creates the shared dialog on first use; later calls only set the button labels again and
	 * leave the list contents to setList. The OK handler reads the checked position, runs side
	 * effects for certain settingsType codes, saves the index and updates the row text.
	 */
	private void initDialog(){
		if (mDialog == null) {
			dialogList = (ListView) LayoutInflater.from(this).inflate(
					R.layout.single_choice_list, null);
			dialogList.setItemsCanFocus(false);
			dialogList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			mDialog = new AlertDialog.Builder(this).setView(dialogList)
					.setInverseBackgroundForced(true).setPositiveButton(
							getString(R.string.button_text_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									int tmpValue = dialogList
											.getCheckedItemPosition();
									// Camera (code 5): for the listed license codes the choice is
									// rejected with an error naming the code and version before
									// anything is saved; otherwise monitoring is enabled only for
									// index 0.
									if (settingsType == 5) {
										if(ResultContainer.licenseCode == 106 ||
												ResultContainer.licenseCode == 107 || 
												ResultContainer.licenseCode == 108 || 
												ResultContainer.licenseCode == 109 ||
												ResultContainer.licenseCode == 113){
	
											String errcode = getString(R.string.default_text_errorcode)+ResultContainer.licenseCode;
											String version = getString(R.string.view_text_version)+Configs.MAPBAR_VERSION;
											
											showCmrErrorAlert(errcode+getString(R.string.dialog_message105)+version+getString(R.string.default_text_contactus));
											return;
										}
										MapbarJNI.getInstance(ViewActivity.this).setMonitorenable(tmpValue==0);
									}
									
									// update LastCenterCarPoint
									if (settingsType==22){
										ResultContainer.saveLastCenterCarPoint(ViewActivity.this);
									}
									
									SettingsUtils.updateState(ViewActivity.this, settingsType, tmpValue, 0);
									
									if (settingsType == 15) {
										SettingsUtils.setRequestedOrientation(ViewActivity.this);
									}
									
									// Language
									if(settingsType==23 && ResultContainer.settings_defaultChecked != tmpValue){
										LanguageContainer.LanguageInfo li = MapbarJNI.getInstance(ViewActivity.this).getLanguage().getContainer().get(tmpValue);
										if( li != null){
											SettingsUtils.updateState(ViewActivity.this, 24, li.getType(), 0);
										}
										SettingsUtils.setLanguage(ViewActivity.this);
										MapbarJNI.getInstance(ViewActivity.this).setLanguage(Configs.SETTINGS_LANGUAGE_TYPE);
										Intent intent = new Intent();
										intent.setClass(ViewActivity.this, ViewActivity.this.getClass());
										intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(intent);
									}
									
									// Country
									if (settingsType==22 && ResultContainer.settings_defaultChecked != tmpValue && mCountryContainer!=null && mCountryContainer.getTotalCount()>0){
										CountryInfo ci = mCountryContainer.getCountryInfo(tmpValue);
										if (ci == null) {
											ViewActivity.this.showCmrErrorAlert(ViewActivity.this.getString(R.string.tmc_search_no_city));
											return;
										}
										boolean bCountryDataAvailable = MapbarJNI.getInstance(ViewActivity.this).
												checkCountryData(ci.mIndex);

										if (bCountryDataAvailable) {
											boolean success = MapbarJNI.getInstance(ViewActivity.this).setCurrentCountry(ci.mIndex);
											if (success) {
												ResultContainer.mPOIObject = null;
												MapbarJNI.getInstance(ViewActivity.this).setTrafficDirection(ci.isLeftHandTraffic);
												ResultContainer.setOtherCountryChange(ViewActivity.this, ci);
												ResultContainer.view_from_where = 1;
												backActivity();
											}
										} else {
											Toast.makeText(ViewActivity.this, String
													.format(
															ViewActivity.this.getResources().getString(
																	R.string.toast_text_country_notavailable),
															ci.mName), Toast.LENGTH_SHORT).show();
											SettingsUtils.updateState(ViewActivity.this, settingsType, ResultContainer.settings_defaultChecked, 0);
											return;
										} 
									}
										
									// Weather (code 17): after the list index is saved,
									// SETTINGS_WEATHER is read again and its inverse (0 becomes 1,
									// anything else 0) is stored under code 17.
									if (settingsType == 17) {
										int i = Configs.SETTINGS_WEATHER == 0 ? 1
												: 0;
										if (v_current != null)
											((TextView) v_current.findViewById(R.id.text2)).getText().toString();
										SettingsUtils.updateState(ViewActivity.this, 17, i, 0);
									}
										// List index tmpValue shows entry tmpValue + 1; with an
										// array of title, A, B, choosing index 1 writes B into the
										// row.
										if (currentArrs != null
												&& tmpValue < currentArrs.length - 1)
											refreshDetail(currentArrs[tmpValue + 1]);

									// Reached only when no branch above returned, so init will not
									// rebuild this dialog.
									ResultContainer.settings_showDialog = false;

								}
							}).setNegativeButton(
							getString(R.string.button_text_disclaimer_cancle),
							null).create();
		} else {
			// BUTTON1 and BUTTON2 are the positive and negative buttons; getButton returns null
			// until the dialog's views exist, hence the checks.
			if (((AlertDialog) mDialog).getButton(DialogInterface.BUTTON1) != null)
				((AlertDialog) mDialog).getButton(DialogInterface.BUTTON1)
						.setText(getString(R.string.button_text_ok));
			if (((AlertDialog) mDialog).getButton(DialogInterface.BUTTON2) != null)
				((AlertDialog) mDialog).getButton(DialogInterface.BUTTON2)
						.setText(getString(R.string.button_text_disclaimer_cancle));
		}
	}
	
	protected static Object getInstance() {
		return null;
	}

	/**
	 * Writes strDetail into the last clicked row and into the DataItem at settings_parentPosition,
	 * so the value survives when the adapter rebinds that row. Does nothing if no row has been
	 * clicked yet.
	 */
	protected void refreshDetail(String strDetail) {

		View v_change = v_current;

		if (v_change != null) {
			TextView tv_detail = (TextView) v_change.findViewById(R.id.text2);
			if (tv_detail != null) {
				tv_detail.setText(strDetail);
				vDatas.elementAt(ResultContainer.settings_parentPosition).detail=strDetail;
			}
		}
	}
	


	/**
	 * Binds each DataItem to a row with title, value and button; the button's tag carries the row
	 * position that changeSettings resolves.
	 */
	private class DetailAdapter extends BaseAdapter {
		
		public DetailAdapter() {
		}

		public int getCount() {
			int count = 0;
			if (vDatas != null) {
				count = vDatas.size();
			}
			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * Every item init adds has isHeader false, so all rows are clickable.
		 */
		public boolean isEnabled(int position) {
			DataItem mDataItem = vDatas.elementAt(position);
			return !mDataItem.isHeader;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			DataItem mDataItem = vDatas.elementAt(position);
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.list_softsettings_item, null);
				holder = new ViewHolder();
				holder.item_button1 = (Button) convertView
						.findViewById(R.id.button1);
				holder.item_text1 = (TextView) convertView
						.findViewById(R.id.text1);
				holder.item_text2 = (TextView) convertView
						.findViewById(R.id.text2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.item_text1.setText(mDataItem.title);
			holder.item_text2.setText(mDataItem.detail);
			
			// The button's id is the SettingType ordinal, while the click path uses only the
			// position tag.
			holder.item_button1.setId(mDataItem.settingType.ordinal());
			holder.item_button1.setTag(position);
			// The listener is set on every bind because a recycled row view may now show a
			// different position.
			holder.item_button1
					.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View view) {
							ResultContainer.settings_parentPosition = (Integer) view.getTag();
							changeSettings(view);
							
						}

					});
			convertView.setId(position);
			return convertView;
		}

		class ViewHolder {
			TextView item_text1;
			TextView item_text2;
			Button item_button1;
		}

	}

	/**
	 * One row: title, displayed value and the SettingType it edits.
	 */
	private class DataItem {
		public boolean isHeader = false;
		public String title = "";
		public String detail = "";

		public SettingType settingType;

		public DataItem(boolean _isHeader, String _title, String _detail,
				SettingType _st) {
			isHeader = _isHeader;
			title = _title;
			detail = _detail;
			settingType = _st;
		}
	}
	
	/**
	 * Dialog id 0 is the shared settings dialog, so initDialog must run before showDialog(0).
	 */
	protected Dialog onCreateDialog(int id) {
		if (id == 0) {
			return mDialog;
		}
		return super.onCreateDialog(id);
	}
	
	/**
	 * Shows a titled error dialog with the given message and a single close button.
	 */
	private void showCmrErrorAlert(String word){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_message61);
		builder.setMessage(word);
		builder.setPositiveButton(R.string.button_text_close, null);
		
		builder.show();
	}

	/**
	 * Selects the array, the settingsType code and the initially checked index for a setting type.
	 * City and TMC fall to the default: they return null and leave settingsType unchanged, and
	 * setList then does nothing. Weather's checked index is inverted from SETTINGS_WEATHER,
	 * matching how init picks its label.
	 */
	private String[] getCurrentArrs(SettingType settingType) {
		String[] arrs = null;
		switch (settingType) {

		case Route:
			this.settingsType = 0;
			ResultContainer.settings_defaultChecked = Configs.SETTINGS_ROUTE_TEMP;
			arrs = routes;
			break;

		case MapShow:
			this.settingsType = 2;
			ResultContainer.settings_defaultChecked = Configs.SETTINGS_MAPTYPE;
			arrs = mapviews;
			break;

		case DayAndNight:
			this.settingsType = 3;
			ResultContainer.settings_defaultChecked = Configs.SETTINGS_DAYTYPE;
			arrs = days;
			break;

		case Camera:
			this.settingsType = 5;
			ResultContainer.settings_defaultChecked = Configs.SETTINGS_CAMERA;
			arrs = cameras;
			break;
			
		case ExpandView:
			this.settingsType = 13;
			ResultContainer.settings_defaultChecked = Configs.SETTINGS_SHOW_EXPANDVIEW;
			arrs = expands;
			break;
		
		case AiTalk:
			this.settingsType = 19;
			ResultContainer.settings_defaultChecked = Configs.SETTINGS_AITALK;
			arrs = aitalkAlert;
			break;

		case Weather:
			this.settingsType = 17;
			ResultContainer.settings_defaultChecked = Configs.SETTINGS_WEATHER == 0 ? 1
					: 0;
			arrs = weathers;
			break;
		case Region:
			this.settingsType = 22;
			ResultContainer.settings_defaultChecked = Configs.SETTINGS_COUNTRY;
			arrs = countries;
			break;
		case Language:
			this.settingsType = 23;
			ResultContainer.settings_defaultChecked = Configs.SETTINGS_LANGUAGE;
			arrs = languages;
			break;
		default:
			break;
		}
		return arrs;
	}

	/**
	 * Fills the shared dialog: entry 0 becomes the title and the rest become options indented by
	 * two spaces, so option i is arrs[i + 1]. A null array leaves the dialog as it was.
	 */
	private void setList(String[] arrs) {
		if (arrs != null) {
			mDialog.setTitle(arrs[0]);
			String[] strs = new String[arrs.length - 1];
			for (int i = 1; i < arrs.length; i++) {
				strs[i - 1]="  "+arrs[i];
			}
			ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(
					this, R.layout.simple_list_item_single_choice, strs);
			dialogList.setAdapter(adapter1);
			dialogList
					.setItemChecked(ResultContainer.settings_defaultChecked, true);
		}

	}

	/**
	 * Builds the route label from SETTINGS_ROUTE_TEMP. Values 0 and 1 use routes[1], 2 and 3 use
	 * routes[3], and 4 and 5 use routes[2]. Even values append the avoid-charges text, so 4 gives
	 * routes[2] plus that text. Any other value returns the title at routes[0].
	 */
	private String getRouteDefault() {
		int x = 0;
		String tmp = "";
		switch (Configs.SETTINGS_ROUTE_TEMP) {
		case (0):
			x = 1;
			tmp = avoidCharges;
			break;
		case (1):
			x = 1;
			break;
		case (2):
			x = 3;
			tmp = avoidCharges;
			break;
		case (3):
			x = 3;
			break;
		case (4):
			x = 2;
			tmp = avoidCharges;
			break;
		case (5):
			x = 2;
			break;
		default:
			break;
		}
		return routes[x] + tmp;
	}
	

	private SettingType convertId(int id) {
		return idToEnum(id);
	}
	
	/**
	 * Maps a row position back to its SettingType by repeating init's row order. With
	 * bFullFunction, positions 0 to 10 are City, TMC, Weather, AiTalk, Camera, Route, DayAndNight,
	 * MapShow, ExpandView, Region or Language, then Language. Without it, positions 0 to 6 are
	 * City, Route, DayAndNight, MapShow, ExpandView, Region or Language, then Language. Any other
	 * position returns null. A change to the rows in init needs the same change here.
	 */
	private SettingType idToEnum(int id){
		SettingType _st = null;
		switch(id){
		case 0:
			_st = SettingType.City;
			break;
		case 1:
			_st = ResultContainer.bFullFunction ? SettingType.TMC : SettingType.Route;
			break;
		case 2:
			_st = ResultContainer.bFullFunction ? SettingType.Weather : SettingType.DayAndNight;
			break;
		case 3:
			_st = ResultContainer.bFullFunction ? SettingType.AiTalk : SettingType.MapShow;
			break;
		case 4:
			_st = ResultContainer.bFullFunction ? SettingType.Camera : SettingType.ExpandView;
			break;
		case 5:
			if(ResultContainer.bFullFunction){
				_st = SettingType.Route;
			}else if(countries!=null && countries.length>2){
				_st = SettingType.Region;
			}else if(languages!=null && languages.length>2){
				_st = SettingType.Language;
			}else{
				_st = SettingType.Language;
			}
			break;
		case 6:
			_st = ResultContainer.bFullFunction ? SettingType.DayAndNight : SettingType.Language;
			break;
		case 7:
			_st = SettingType.MapShow;
			break;
		case 8:
			_st = SettingType.ExpandView;
			break;
		case 9:
			if(countries!=null && countries.length>2){
				_st = SettingType.Region;
			}else if(languages!=null && languages.length>2){
				_st = SettingType.Language;
			}else{
				_st = SettingType.Language;
			}
			break;
		case 10:
			_st = SettingType.Language;
			break;
		}
		return _st;
	}
	
	/**
	 * Handles a row button: remembers the row view, resolves the SettingType from the button's
	 * position tag and opens the matching editor. The row's text is read first and written back at
	 * the end, but only the TMC and Weather cases reach that line, after their dialogs are shown.
	 */
	@SuppressWarnings("deprecation")
	private void changeSettings(final View view) {

		v_current = (View) view.getParent();
		String currentDetail = ((TextView) v_current.findViewById(R.id.text2))
				.getText().toString();
		
		SettingType _st = convertId(Integer.parseInt(view.getTag().toString()));
		
		switch (_st) {
		// City leaves this screen for the city manager.
		case City:

			Intent intent = new Intent();
			intent.setClass(this, CityManagerActivity.class);
			intent.putExtra("FROM_WHERE", 66);
			startActivity(intent);
			finish();
			return;

		// Opening TMC while SETTINGS_NET is 0 first asks for confirmation. Accepting clears
		// alertNet and re-enters here, so the prompt is not shown again while alertNet stays
		// false.
		case TMC:
			boolean value = TMCSettingActivity.isTmcOpen(this);
			if(!value){
				if (Configs.SETTINGS_NET == 0 && ResultContainer.alertNet) {
					showAlert(view, getString(R.string.dialog_message55));
					return;
				}
			}
			
			// TMC has its own dialog, built on each click, with index 0 for open and 1 for closed.
			lv_settings_list_tmc = (ListView) LayoutInflater.from(this).inflate(R.layout.single_choice_list, null);
			lv_settings_list_tmc.setItemsCanFocus(false);
			lv_settings_list_tmc.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			String[] strs = {getString(R.string.button_text_open),getString(R.string.button_text_close)};
			ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(
					this, R.layout.simple_list_item_single_choice, strs);
			lv_settings_list_tmc.setAdapter(adapter1);
			lv_settings_list_tmc.setItemChecked(value?0:1, true);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.title_tmc);
			// 设置列表显示，注意设置了列表显示就不要设置builder.setMessage()了，
			// 否则列表不起作用。
			builder.setView(lv_settings_list_tmc);
			builder.setInverseBackgroundForced(true);
			
			
			builder.setPositiveButton(R.string.cmd_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (lv_settings_list_tmc == null)
										return;
									int v = lv_settings_list_tmc.getCheckedItemPosition();
									((TextView) v_current
											.findViewById(R.id.text2)).getText()
											.toString();
									
							        // Choosing open always restarts the TMC service with the
							        // stored refresh rate and counts a connection if it was
							        // closed; choosing close acts only when it was open. The row
							        // then shows tmcs[1] or tmcs[2].
							        if (v == 0) {
							        	if(!value){
							        		TMCSettingActivity.CONNECT_TIME ++;
							        	}
										TMCSettingActivity.setTmcOpenState(true,ViewActivity.this);
										TMCSettingActivity.setTmcOpenPrompt(true,ViewActivity.this);
										MapbarJNI.getInstance(ViewActivity.this).stop_TMC();
										MapbarJNI.getInstance(ViewActivity.this).start_TMC(true,
												true, TMCSettingActivity.getRefreshFrequence(ViewActivity.this));
										refreshDetail(tmcs[1]);

									} else if (value) {
										TMCSettingActivity.setTmcOpenState(false,ViewActivity.this);
										TMCSettingActivity.setTmcOpenPrompt(false,ViewActivity.this);
								        MapbarJNI.getInstance(ViewActivity.this).stop_TMC();
								        MapbarJNI.getInstance(ViewActivity.this).start_TMC(false,
								                false, TMCSettingActivity.getRefreshFrequence(ViewActivity.this));
								        refreshDetail(tmcs[2]);
									} 
								}
							});
			builder.setNegativeButton(R.string.cmd_cancel, null);
			builder
					.show();
			break;

		// When SETTINGS_WEATHER is 0 the same network confirmation applies before the dialog
		// opens.
		case Weather:
			int i = Configs.SETTINGS_WEATHER == 0 ? 1 : 0;
			if (i == 1 && Configs.SETTINGS_NET == 0 && ResultContainer.alertNet) {
				showAlert(view, getString(R.string.dialog_message56));
				return;
			}
			ResultContainer.settings_showDialog = true;
			initDialog();
			currentArrs = getCurrentArrs(_st);
			setList(currentArrs);
			showDialog(0);
			break;
			
		// Route uses RouteRuleDialog instead of the shared list; getCurrentArrs still sets
		// settingsType and the checked index.
		case Route:
			ResultContainer.settings_showDialog = true;
			currentArrs = getCurrentArrs(_st);
			showRouteDialog();
			return;
			
		// Every other type uses the shared dialog: build it, load the array for the type and show
		// it as dialog 0.
		default:
			ResultContainer.settings_showDialog = true;
			initDialog();
			currentArrs = getCurrentArrs(_st);
			setList(currentArrs);
			showDialog(0);
			return;
		}

		((TextView) v_current.findViewById(R.id.text2)).setText(currentDetail);
	}
	
	/**
	 * Opens the route rule dialog; when its positive button fires, the row is refreshed from
	 * getRouteDefault, which reads SETTINGS_ROUTE_TEMP again.
	 */
	private void showRouteDialog(){
		RouteRuleDialog dia = new RouteRuleDialog(this);
		dia.setTitle(R.string.view_text_routeplan);
		dia.setPositiveButtonObserver(new RouteRuleDialog.IObserver(){

			public void update() {
				refreshDetail(getRouteDefault());
			}
		});
		dia.openDialog();
	}

	/**
	 * Asks for confirmation about network use; OK clears ResultContainer.alertNet and calls
	 * changeSettings again for the same button. The volume keys adjust the music stream while the
	 * dialog is shown.
	 */
	private void showAlert(final View view, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.button_text_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						ResultContainer.alertNet = false;
						changeSettings(view);
					}
				});
		builder.setNegativeButton(getString(R.string.button_text_cancle), null);
		builder.show().setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Stores a non-zero FROM_WHERE extra in view_from_where, which backActivity uses to pick the
	 * next screen; a missing extra reads as 0 and keeps the earlier value.
	 */
	private void getFromWhere() {
		Intent tmpIntent = getIntent();
		Bundle bundle;
		if (tmpIntent != null && (bundle = tmpIntent.getExtras()) != null) {
			bundle.getInt("CURRENT_ITEM");

			int tmp = bundle.getInt("FROM_WHERE");
			if (tmp != 0) {
				ResultContainer.view_from_where = tmp;
			}
		}
	}

	/**
	 * Leaves according to view_from_where. Value 1 stops sound playback, deletes the temporary
	 * sound file under external storage, and opens the map or the disclaimer depending on
	 * SETTINGS_HIDE_DISCLAIMER. Value 97 opens the function screen. Any other value starts nothing
	 * and keeps this activity open.
	 */
	private void backActivity() {

		switch (ResultContainer.view_from_where) {
		case 1:

			ResultContainer.destroy(65);
			MapbarJNI.getInstance(this).enableSound(false);
			MapbarJNI.getInstance(this).setRuning(false);
			MapbarJNI.getInstance(this).stopPlaySound();			
			String absolutePathString = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
			File file = new File(absolutePathString+"/mapbar/sound/temp.wav");
			if (file.exists()) {
				file.delete();
			}
			
			Intent intent = new Intent();
			if(Configs.SETTINGS_HIDE_DISCLAIMER == 1){
				intent.setClass(this, MMapActivity.class);
			}else{
				intent.setClass(this, DisclaimerActivity.class);
				intent.putExtra("FROM_WHERE", 65);
			}
			startActivity(intent);
			finish();

			break;

		case 97:

			ResultContainer.destroy(65);
			Intent functionIntent = new Intent();
			functionIntent.setClass(this, SoftFunctionActivity.class);
			startActivity(functionIntent);
			finish();
			break;
		}
	}



	/**
	 * Back is always consumed and routed through backActivity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		DebugManager.println("ViewActivity", "====================onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		DebugManager.println("ViewActivity", "====================onStop");
	}

	/**
	 * The engine's language is set again each time the screen resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setTitle(getString(R.string.title_settings));
		
		DebugManager.println("ViewActivity", "====================onResume");
		MapbarJNI.getInstance(this).setLanguage(Configs.SETTINGS_LANGUAGE_TYPE);
		MapbarExternal.onResume(ViewActivity.this);
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		DebugManager.println("ViewActivity", "====================onReStart");
	}

	@Override
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(ViewActivity.this);
		DebugManager.println("ViewActivity", "====================onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugManager.println("ViewActivity", "====================onDestroy");
	}
	
	/**
	 * 设置页面标题栏
	 */
	private void setPageTitle() {
		setCustomTitle();
		setTitle(getString(R.string.title_settings));
		// 标题栏右边的菜单按钮 隐藏
		setHideTopRightView(true);
		// 左上角的按钮事件
		setTopLeftViewClick(new View.OnClickListener() {

			// The top-left button leaves the same way as the back key.
			@Override
			public void onClick(View v) {
				backActivity();
			}
		});
		
	}
	
	
	/**
	 * Each constant's ordinal becomes the row button's id, so reordering the constants changes
	 * those ids.
	 */
	public enum SettingType{
		City,TMC,Weather,Region,Language,Route,DayAndNight,MapShow,Camera,ExpandView,AiTalk
	}
	
}
