/*
 * Shows the user's saved favorite places as a list and lets them open, check and delete entries. A
 * team-level view groups favorites by team name and can add, rename and delete teams. Favorites
 * are read from the native MapbarJNI store into hmPois, and vPois holds the vector currently on
 * screen; bChild, bManager and operator decide what each click does. Team names persist through
 * ResultContainer as one comma-joined string, so each team edit rewrites it through
 * setFavoriteTeam and rebuilds the list with init. Navigation state is shared through static
 * ResultContainer fields: the selected POI, the current team and the screen that opened this one.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.SearchResult;
import com.ellaza.android.navi.activity.MTitleSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Acts as its own list click and long-click listener; which branch runs depends on bManager and
 * bChild.
 */
public class MyFavoriteActivity extends MTitleSubActivity implements OnItemClickListener,OnItemLongClickListener{
	
	private final static String TAG = "MyFavoriteActivity";
	private ListView lv_favorite_manager_list;
	private TextView tv_favorite_manager_text;
	private LayoutInflater mInflater;
    private LayoutInflater mMainInflater;
    /** 下一层挂载的POI信息 */
    private HashMap<String,Vector<POIObject>> hmPois;
    /**
     * The favorites shown by FavoriteAdapter; list positions, checkbox ids and selectItems all
     * index into this vector.
     */
    private Vector<POIObject> vPois;
    /** false 最上层(团队)*/
    private boolean bChild=false;
    /**
     * When true, team rows show rename and delete buttons, and the team list may get an extra add
     * row.
     */
    private boolean bManager=false;
    /** 团队列表数组 */
    private List<String> teams;
    /** 操作菜单的数组*/
    private String[] operates;
    /** 菜单弹出框*/
    private Dialog alertDialog;
    /**
     * Label for the extra row that FavoriteTeamAdapter appends after the last team.
     */
    private String addTeams;
    private int operator=0; //0无操作 1,删除
    /**
     * Holds list positions of checked rows, not favorite ids, so entries only make sense until
     * vPois is reloaded.
     */
    private List<Integer> selectItems;// 勾选情况
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG,"====================onCreate");
		mInflater = LayoutInflater.from(this);
	    setContentView(R.layout.layer_favorite_manager);
	    this.lv_favorite_manager_list=(ListView)findViewById(R.id.lv_favorite_manager_list);
	    this.tv_favorite_manager_text=(TextView)findViewById(R.id.tv_favorite_manager_text);
	    this.addTeams=this.getResources().getString(R.string.view_text_favoriteaddteams).toString();
		mMainInflater = LayoutInflater.from(this);

	    teams=new ArrayList<String>();
		// The stored team list is one comma-separated string; an empty stored string still splits
		// into one element, giving a single empty-named team.
		String[] tmp=ResultContainer.getFavoriteTeam(this).split(",");
		for(int i=0;i<tmp.length;i++){
			teams.add(tmp[i]);
		}
	    // Must run before the branch below, which reads hmPois.
	    this.initHashPoi();
	    selectItems = new ArrayList<Integer>();
	    selectItems.clear();
	    //显示title
	    this.setMyTitle();
	    //获取从哪里跳转过来
	    this.getFromWhere();
	    // Starts in the default team each time; since initHashPoi files every favorite under that
	    // team, vPois becomes the full favorite list, or null when there are none, which initChild
	    // shows as the empty message.
	    ResultContainer.useful_myfavorite_team=ResultContainer.default_useful_favoriteTeam;
	    // The team list through init is reached only when the default team name is null.
	    if(ResultContainer.useful_myfavorite_team == null ){
	    	this.init();
	    }
	    else{
	    	vPois = hmPois.get(ResultContainer.useful_myfavorite_team);
	    	this.initChild();
	    }
	}
	/**
	 * 设置自定义的title显示
	 */
	private void setMyTitle() {
		super.setCustomTitle();
		super.setTopRightViewTitle(this.getResources().getString(R.string.button_text_edit));
		super.setTitle(this.getResources().getString(R.string.title_myfavorite));
		// The top-right button has two roles keyed on operator: in normal mode it enters edit
		// mode, retitles itself as delete and reloads favorites so rows redraw with checkboxes; in
		// edit mode it deletes the checked rows.
		super.setTopRightViewClick(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	if(operator==0){
		    		MyFavoriteActivity.this.setTopRightViewTitle(MyFavoriteActivity.this.getResources().getString(R.string.button_text_delete));
		    		operator=1;
		    		initHashPoi();
		    		vPois = hmPois.get(ResultContainer.useful_myfavorite_team);
		    		initChild();
		    	}
		    	else{ 
		        //删除勾选的收藏
		        	MyFavoriteActivity.this.delete();
		    	}
		    }
		});
		// Shares backActivity with the Back key, so edit mode is left before the screen is.
		super.setTopLeftViewClick(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	backActivity();
		    }
		});
	}
	
	/**
	 * Rebuilds hmPois from scratch out of the native favorites store; with no result or a zero
	 * total count the map stays empty, so any hmPois.get returns null.
	 */
	private void initHashPoi(){
		this.hmPois=new HashMap<String,Vector<POIObject>>();
    	SearchResult mSearchResult = MapbarJNI.getInstance(this).getFavorite();
    	if(mSearchResult != null){
    		if( mSearchResult.getTotalCount()!= 0 ){
		    	Vector<POIObject> vPois=mSearchResult.getPOIs();
		    	if(vPois!=null&&!vPois.isEmpty()){
		    		for(int i=0;i<vPois.size();i++){ 
		    			POIObject poi=vPois.elementAt(i);
		    			String team=poi.getTeamName();
		    			//所有收藏都归入默认团队
		    			team=ResultContainer.default_useful_favoriteTeam;
		    			Vector<POIObject> tmp=new Vector<POIObject>();
		    			// Appends to the team's existing vector when there is one, otherwise
		    			// starts a new one.
		    			if(this.hmPois.containsKey(team)){
		    				tmp=hmPois.get(team);
		    			}
		    			tmp.addElement(poi) ;
		    			this.hmPois.put(team, tmp);
		    		}
		    	}
		    }
    	} 
	}
	
	
	/**
	 * 初始化团队
	 */
	private void init(){
		// Each call builds a fresh adapter, which is how team add, rename and delete refresh the
		// visible list.
		lv_favorite_manager_list.setAdapter(new FavoriteTeamAdapter());
		lv_favorite_manager_list.setOnItemLongClickListener(this);
		lv_favorite_manager_list.setOnItemClickListener(this);
		// Team-level menu labels; doAction compares the chosen label against the first three
		// entries.
		operates=this.getResources().getStringArray(R.array.myfavorite_list_manager);		
	}
	
	/**
	 * 初始化子
	 */
	private void initChild(){
		// bChild is set even when the list turns out empty, so later taps are handled as favorite
		// taps.
		this.bChild=true;
		if(vPois!=null&&vPois.size()>0){
			lv_favorite_manager_list.setAdapter(new FavoriteAdapter());
			lv_favorite_manager_list.setOnItemClickListener(this);						
			lv_favorite_manager_list.setOnItemLongClickListener(this);
			// Swaps in the favorite-level menu labels, which changes what doAction's three
			// branches do.
			operates=this.getResources().getStringArray(R.array.poi_list_longclick_menu);
		}else{
			//显示没有收藏
			this.operator=0;
			super.setHideTopRightView(true);
			lv_favorite_manager_list.setVisibility(View.GONE);			
			tv_favorite_manager_text.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,long id) {
		if(this.bManager){
			// In manager mode only the trailing add row reacts to a tap; team rows act through
			// their own buttons.
			if(position==teams.size()){
				this.showEditDialog(position);
			}
		}else if(this.bChild){
			// The detail screen gets the chosen favorite through the static
			// ResultContainer.mPOIObject, not the intent, so it must be set before startActivity.
			ResultContainer.mPOIObject=vPois.elementAt(position);
			Intent intentDetail = new Intent();
			intentDetail.setClass(MyFavoriteActivity.this, DetailAddressActivity.class);
			intentDetail.putExtra("FROM_WHERE", 28);
			startActivity(intentDetail);
			finish();
		}else{
			this.enterChild(position);
		}
	}
	private void enterChild(int position){
		String team=teams.get(position);
		// A team with no favorites has no hmPois entry, so the user gets a toast and stays on the
		// team list.
		if(!hmPois.containsKey(team)){
			//显示没有收藏
			Toast.makeText(MyFavoriteActivity.this, this.getString(R.string.toast_text_favorite_noresult), Toast.LENGTH_SHORT).show();
		}
		else{
			vPois=hmPois.get(team);
			// Recording the team lets later reloads (edit toggle, delete, leaving edit mode) fetch
			// the same vector again.
			ResultContainer.useful_myfavorite_team=team;
			this.initChild();
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View view,
			int position, long id) {
		// Returning false leaves the long press unconsumed, so no long-click action is taken here.
		return false;
	}
	/**
	 * Shows operates as a list in a dialog; alertDialog is kept in a field so the item listener
	 * can dismiss it, then the row index and chosen label go to doAction.
	 */
	private void showAlert(final int itemId){
		final ListView view = (ListView)mMainInflater.inflate(R.layout.single_choice_list, null);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(MyFavoriteActivity.this,R.layout.simple_list_item,operates);
		view.setAdapter(adapter);		
		view.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, final int which,long id) {	
				alertDialog.dismiss();
				MyFavoriteActivity.this.doAction(itemId,operates[which]);
			}
		});
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_chose);
	    builder.setView(view);
		alertDialog=builder.show();
	}
	/**
	 * Dispatches by comparing the chosen label with operates, whose meaning depends on the level:
	 * for favorites the three entries open the map with ACTION_FLAG 1, the map with ACTION_FLAG 3,
	 * or the detail screen; for teams they rename, delete or open the team.
	 */
	private void doAction(final int id,String s){
		if(this.bChild){
			// The map and detail screens read the selected favorite from this static field.
			ResultContainer.mPOIObject=vPois.elementAt(id);
		}
		if(s.equals(operates[0])){
			if(bChild){
				Intent intentMap = new Intent();
				intentMap.setClass(this, MMapActivity.class);
				intentMap.putExtra("ACTION_FLAG", 1);
				startActivity(intentMap);
				ResultContainer.destroy(74);
				finish();
			}else{
				this.showEditDialog(id);
			}
		}
		else if(s.equals(operates[1])){
			if(bChild){
				//地图查看
				Intent intentMap = new Intent();
				intentMap.setClass(this, MMapActivity.class);
				intentMap.putExtra("FROM_WHERE", 28);
				intentMap.putExtra("ACTION_FLAG", 3);
				startActivity(intentMap);
				finish();
			}else{
				showDelDialog(id);
			}
			}
		else if(s.equals(operates[2])){
			if(this.bChild){
				//详细信息
				Intent intentDetail = new Intent();
				intentDetail.setClass(this, DetailAddressActivity.class);
				intentDetail.putExtra("FROM_WHERE", 28);
				startActivity(intentDetail);
				finish();
			}else{
				this.enterChild(id);					
			}
			}
	}
	/**
	 * 删除团队
	 * @param position
	 */
	private void showDelDialog(final int position) {
    	// The team is deleted only after the user confirms; Cancel does nothing.
    	AlertDialog.Builder builder = new AlertDialog.Builder(MyFavoriteActivity.this);
		builder.setMessage(this.getString(R.string.dialog_message49));
		builder.setPositiveButton(this.getString(R.string.button_text_ok),
			new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
					delTeam(position);
			    }
			});
		builder.setNegativeButton(this.getString(R.string.button_text_cancle), null);
		builder.show();
	}
	/**
	 * 增加或重命名团队
	 * @param position
	 */
	private void showEditDialog(final int position){
		View ll;

		AlertDialog.Builder builder= new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.dialog_message30));

		ll = mInflater.inflate(R.layout.alert_input_text, null);
		builder.setView(ll);
		final EditText etTmp = (EditText) ll.findViewById(R.id.tv_alert_text);
		// A position equal to teams.size() is the add row, so the field starts empty; any other
		// position is a rename and is prefilled with the current name.
		if(position!=teams.size()){
			etTmp.setText(teams.get(position));
		}
		
		builder.setPositiveButton(this.getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The same test decides on OK whether to add a team or rename the one at position.
				if(position==teams.size()){
					addTeam(etTmp.getText().toString());
				}
				else{
					renameTeam(position,etTmp.getText().toString());
				}
			}
		});

		builder.setNegativeButton(this.getString(R.string.button_text_disclaimer_cancle), null);
		builder.create().show();
	}
	/**
	 * 增加团队
	 * @param _team
	 */
	private void addTeam(String _team){
		// Commas are stripped because teams are saved as one comma-joined string; a name like
		// "a,b" becomes "ab" instead of splitting into two teams on the next load.
		String s = _team.replaceAll(",","");
		// A name that is blank after stripping, such as " , ", is rejected; the duplicate check
		// and the stored name use the stripped but untrimmed text.
		if(s.trim().length()==0){
			Toast.makeText(MyFavoriteActivity.this, this.getString(R.string.toast_text_favorite_team_null), Toast.LENGTH_SHORT).show();
		}else if(teams.contains(s)){
			Toast.makeText(MyFavoriteActivity.this, this.getString(R.string.toast_text_favorite_team_have), Toast.LENGTH_SHORT).show();
		}
		else{
			// Persists before rebuilding so the saved string and the shown list agree.
			teams.add(s);
			this.setFavoriteTeam();
			this.init();
		}
	}
	/**
	 * 删除团队
	 * @param index
	 */
	private void delTeam(int index){
		String team=teams.get(index);
		// Every favorite of the team is removed from the native store before the team itself is
		// dropped.
		if(hmPois.containsKey(team)){
			Vector<POIObject> tmp=hmPois.get(team);
			for( POIObject poi:tmp){
				MapbarJNI.getInstance(this).removeFavItem(poi.getFavID());
			}
		}
		hmPois.remove(team);
		// Removes by name, so the first entry equal to team goes.
		teams.remove(team);
		// Keeps at least one team: deleting the last one restores the default team name.
		if(teams.size()==0){
			teams.add(ResultContainer.default_useful_favoriteTeam);
		}
		this.setFavoriteTeam();
		this.init();
	}
	/**
	 * 重命名团队
	 * @param position  0 开始
	 * @param _team
	 */
	private void renameTeam(int position,String _team){
		String s = _team.replaceAll(",","");
		if(s.trim().length()==0){
			Toast.makeText(MyFavoriteActivity.this, this.getString(R.string.toast_text_favorite_team_null), Toast.LENGTH_SHORT).show();
		}else if(teams.contains(s)){
			Toast.makeText(MyFavoriteActivity.this, this.getString(R.string.toast_text_favorite_team_have), Toast.LENGTH_SHORT).show();
		}
		else{
			String team=teams.get(position);
			// The new name is written into each favorite of the old team in the native store,
			// passing every other field back as read, and the map entry then moves to the new key.
			if(hmPois.containsKey(team)){
				Vector<POIObject> tmp=hmPois.get(team);
				for( POIObject poi:tmp){
					MapbarJNI.getInstance(this).updateFavorite(poi.getFavID(), poi.getLon(), poi.getLat(), poi.getNaviLon(),poi.getNaviLat(), poi.getType(), poi.getName(),poi.getAddress(), poi.getPhone(), poi.getRegionName(), poi.getDetail(), s,poi.getPhotoPath());
				}
				hmPois.put(s, hmPois.get(team));
				hmPois.remove(team);
			}
			// Replacing at the same index keeps the team's place both in the list and in the saved
			// string.
			teams.remove(position);
			teams.add(position, s);
			this.setFavoriteTeam();
			this.init();
		}
	}
	/**
	 * Joins the teams with commas and drops the trailing one: ["A","B"] builds "A,B," and saves
	 * "A,B"; an empty list saves an empty string.
	 */
	private void setFavoriteTeam(){
		String tmp="";
		for(String team:teams){
			tmp+=(team+",");
		}
		if(tmp.endsWith(",")){
			tmp=tmp.substring(0, tmp.length()-1);
		}
		ResultContainer.setFavoriteTeam(tmp,this);
	}
	/**
	 * 删除
	 */
	private void delete() {
		// Nothing happens without at least one checked row and a loaded list, so no empty confirm
		// dialog appears.
		if(selectItems == null || selectItems.size() == 0 || vPois==null || vPois.size()==0){
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(MyFavoriteActivity.this);
		builder.setMessage(this.getString(R.string.dialog_message21));
		builder.setPositiveButton(this.getString(R.string.button_text_ok),
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {	
					for( int i = 0; i< selectItems.size() ; i++){ 
						// selectItems holds positions, so each is looked up in vPois before the
						// reload below replaces that vector.
						POIObject mPoi = vPois.elementAt(selectItems.get(i));
						MapbarJNI.getInstance(MyFavoriteActivity.this).removeFavItem(mPoi.getFavID());
					}
					// Favorites are reloaded from the native store, the current team's list
					// redrawn and the selection cleared, since the old positions no longer match.
					initHashPoi();
					vPois = hmPois.get(ResultContainer.useful_myfavorite_team);
					initChild();
					selectItems.clear();
				}
		});
		
		builder.setNegativeButton(this.getString(R.string.button_text_cancle), null);
		builder.show();
		
	}
	/**
	 * 获取跳转
	 */
	private void getFromWhere() {
		Intent tmpIntent = this.getIntent();
		if(tmpIntent!=null){
			Bundle extras =tmpIntent.getExtras();
			if(extras!=null){
				// Bundle.getInt gives 0 when FROM_WHERE is absent, which backActivity treats as
				// the default case with no extra navigation.
				ResultContainer.useful_from_where=extras.getInt("FROM_WHERE");
			}
		}
	}
	/**
	 * Lists team names with favorite counts; in manager mode each row also gets rename and delete
	 * buttons.
	 */
	private class FavoriteTeamAdapter extends BaseAdapter{ 
		@Override   
	    public int getCount() {    
			int count=teams.size();
			// The add row appears only in manager mode and only while there are fewer than 10
			// teams: 9 teams give a count of 10, while 10 teams stay at 10 with no add row.
			if(bManager&&count<10){
				count+=1;
			}
			return count;    
		} 
 
		@Override    
		public Object getItem(int position) {    
			return position;    
		} 
 
	    @Override    
	    public long getItemId(int position) {    
	        return position;    
	    } 
 
		@Override  
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			
			// Rows are recycled through ViewHolder, so each property set below is set on both
			// branches, as gravity and button visibility are.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.list_spinner_item_fav,null);
				holder = new ViewHolder();
				holder.item_tv_title=(TextView)convertView.findViewById(R.id.text1);
				holder.item_bt_rename=(Button)convertView.findViewById(R.id.button1);
				holder.item_bt_delete=(Button)convertView.findViewById(R.id.button2);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// The row just after the last team is the add row.
			if(position==teams.size()){
				holder.item_bt_rename.setVisibility(View.GONE);	
				holder.item_bt_delete.setVisibility(View.GONE);	
				holder.item_tv_title.setText(addTeams);
				holder.item_tv_title.setGravity(Gravity.CENTER);
			}
	    	else{
	    		String team = teams.get(position);
	    		int count=0;
	    		if(hmPois.containsKey(team)){
	    			count=hmPois.get(team).size();
	    		}
	    		holder.item_tv_title.setGravity(Gravity.LEFT);
	    		// Shows the team, its favorite count and a fixed 256; a team "Home" with 3
	    		// favorites reads "Home(3/256)".
	    		holder.item_tv_title.setText(team+"("+count+"/"+256+")");
				if(bManager){
					holder.item_bt_rename.setVisibility(View.VISIBLE);	
					holder.item_bt_delete.setVisibility(View.VISIBLE);	
					// position is final so each listener captures this row's index; they are
					// rebound on every getView, so a recycled row never acts on its old team.
					holder.item_bt_rename.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MyFavoriteActivity.this.showEditDialog(position);
						}
					});
					holder.item_bt_delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MyFavoriteActivity.this.showDelDialog(position);
						}
					});
					
				}
				else{
					holder.item_bt_rename.setVisibility(View.GONE);	
					holder.item_bt_delete.setVisibility(View.GONE);	
				}
			}
			convertView.setId(position);
			return convertView;	
		}
	    class ViewHolder{
    		TextView item_tv_title;
    		Button item_bt_delete;
    		Button item_bt_rename;
		}
	}

	/**
	 * Lists the favorites in vPois with a checkbox per row, and as the checkbox listener keeps
	 * selectItems in step with what is checked.
	 */
	private class FavoriteAdapter extends BaseAdapter implements OnCheckedChangeListener{
		@Override   
	    public int getCount() {    
			// Zero when vPois is null, so a team with no vector shows no rows.
			int count=0;
			if(vPois != null){
				count = vPois.size();
			}
			return count;    
		} 
 
		@Override    
		public Object getItem(int position) {    
			return position;    
		} 
 
	    @Override    
	    public long getItemId(int position) {    
	        return position;    
	    } 
	    
		@Override  
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			POIObject mPOIObject = vPois.elementAt(position);
			
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.list_spinner_item,null);
				holder = new ViewHolder();
				holder.item_ic = (ImageView)convertView.findViewById(R.id.icon1);
				holder.item_title = (TextView)convertView.findViewById(R.id.text1);
				holder.item_description = (TextView)convertView.findViewById(R.id.text2);
				holder.item_ck = (CheckBox)convertView.findViewById(R.id.checkbox1);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			String name = mPOIObject.getName();
			holder.item_ic.setVisibility(View.GONE);
			// Numbers rows from 1 for display while ids stay 0-based.
			holder.item_title.setText((position+1)+"."+name);
			holder.item_description.setText(mPOIObject.getAddress());
			// The listener and id are set before setChecked below, so a recycled checkbox that
			// changes state reports this row's position, and it only ever takes the state already
			// in selectItems, so rebinding leaves the selection as it was.
			holder.item_ck.setOnCheckedChangeListener(this);
			holder.item_ck.setId(position);
			// Checkbox visibility and state are set only in edit mode.
			if(operator == 1){ 
				holder.item_ck.setVisibility(View.VISIBLE);
				if(selectItems.contains(holder.item_ck.getId())){
					holder.item_ck.setChecked(true);
				}
				else{
					holder.item_ck.setChecked(false);
				}
			}
			convertView.setId(position);
			return convertView;
		}
		
		class ViewHolder{
			ImageView item_ic;
			TextView item_title, item_description;
			CheckBox item_ck;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			CheckBox ck = (CheckBox)buttonView;
			if(isChecked){
				// A position is recorded at most once.
				if(selectItems != null && !selectItems.contains(ck.getId())){
					selectItems.add(Integer.valueOf(ck.getId()));
				}
			}
			else{
				if(selectItems != null && selectItems.size() > 0){
					// Removes every entry equal to this position; i-- keeps the loop from skipping
					// the element that shifts into the removed slot, and the compare unboxes the
					// stored Integer.
					for(int i = 0 ; i < selectItems.size(); i++){
						if(ck.getId() == selectItems.get(i)){
							selectItems.remove(i);
							i--;
						}
					}
				}
			}
		}
	}
	/**
	 * 返回上一层目录或者上次activity
	 */
	private void backActivity(){
		// Back first leaves edit mode: the selection is cleared, the button title returns to edit
		// and the list is rebuilt with a fresh adapter.
		if(this.operator==1){
			this.operator=0;
			selectItems.clear();
			this.setTopRightViewTitle(this.getResources().getString(R.string.button_text_edit));
    		this.initHashPoi();
    		vPois = hmPois.get(ResultContainer.useful_myfavorite_team);
    		this.initChild();
		}else{
			// Otherwise the shared selected POI is cleared and the screen recorded by getFromWhere
			// is started; any other origin, including 0 when none was passed, just closes this
			// screen.
			ResultContainer.mPOIObject=null;
			switch(ResultContainer.useful_from_where){
				case 1:
					Intent intentMap = new Intent();
					intentMap.setClass(this, MMapActivity.class);
					startActivity(intentMap);
					break;
				case 5:				
					Intent intentSearchKeyword = new Intent();
					intentSearchKeyword.setClass(this,SearchActivity.class);
					intentSearchKeyword.putExtra("CURRENT_ITEM", 5);
					startActivity(intentSearchKeyword);
					break;
				case 15:
					Intent intentFunction = new Intent();
					intentFunction.setClass(this,FunctionActivity.class);
					startActivity(intentFunction);
					break;
				case 97:
					Intent functionIntent = new Intent();
					functionIntent.setClass(MyFavoriteActivity.this, SoftFunctionActivity.class);
					startActivity(functionIntent);
					finish();
					break;
				case 14:
					Intent tIntent = new Intent();
					tIntent.setClass(this, SearchNearbyAroundActivity.class);
					startActivity(tIntent);
					break;
				default:
					break;
			}
			// Runs on every exit from this branch, after any navigation intent has been started.
			ResultContainer.destroy(74);
			finish();
		}
	}
	/**
	 * back键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode== KeyEvent.KEYCODE_BACK){	
			this.backActivity();
			// Returning true stops the default Back handling, so backActivity alone decides
			// whether to leave.
			return true;
		}			
		// Only Back is consumed here. Other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onStart() {
		super.onStart();
		DebugManager.println(TAG,"====================onStart");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		DebugManager.println(TAG,"====================onStop");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// MapbarExternal.onResume here and MapbarExternal.onPause in onPause are called from
		// matching lifecycle callbacks so they stay paired.
		MapbarExternal.onResume(this);
		DebugManager.println(TAG,"====================onResume");
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
		DebugManager.println(TAG,"====================onReStart");
	}

	@Override
	public void onPause(){
		super.onPause();
		MapbarExternal.onPause(this);
		DebugManager.println(TAG,"====================onPause");
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		DebugManager.println(TAG,"====================onDestroy");
	}
}
