/*
 * Lets the user pick phone contacts from a multi-select list filtered by a text field, then sends
 * the chosen numbers back to the screen that opened it. onCreate reads the FROM_WHERE extra, wires
 * the listeners and calls updateList, which loads contactsAll from the contacts provider once
 * through selectFromContacts and rebuilds the filtered contacts list that MyListAdapter draws.
 * onItemClick keeps checkedContacts in step with the list's check marks, and updateList re-inserts
 * checked entries the filter would hide, so selections survive typing. The menu's select item
 * passes checkedContacts to backActivity, which routes by from_where; the back key passes null.
 */
package com.ellaza.android.trybuynavi;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchActivity extends MSubActivity implements AdapterView.OnItemClickListener, View.OnClickListener{

	private ListView lv_contactor_list;
	
	private EditText et_contact_list_input = null;
	
	private ImageButton btn_contact_list_backsingle = null;
	
	/**
	 * Each entry is {name, number}; name is replaced by "" when the provider returns null.
	 */
	private List<String[]> contactsAll;//保存所有的contacts
	
	/**
	 * Rows currently shown; ListView positions index straight into this list, so it must be
	 * replaced before a new adapter is set.
	 */
	private List<String[]> contacts;
	/**
	 * Selected entries, kept across filter changes; entries are the same array objects held in
	 * contacts, which lets remove() in onItemClick match by reference.
	 */
	private List<String[]> checkedContacts;
	
	private TextWatcher tw = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {		
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every edit, including the setText in onClick, refilters the whole list.
			updateList(s.toString());
		}
		
	};
	
	/**
	 * Stays -1 when no usable extra arrives, which makes backActivity fall to its default branch
	 * and leave this screen open.
	 */
	private int from_where = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_contact_list);
		
		getFromWhere();
		
		lv_contactor_list = (ListView)findViewById(R.id.lv_contactor_list);
		et_contact_list_input = (EditText)findViewById(R.id.et_contact_list_input);
		btn_contact_list_backsingle = (ImageButton)findViewById(R.id.btn_contact_list_backsingle);
		
		et_contact_list_input.addTextChangedListener(tw);
		lv_contactor_list.setItemsCanFocus(false);
		lv_contactor_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv_contactor_list.setOnItemClickListener(this);
		
		btn_contact_list_backsingle.setOnClickListener(this);
		
		// The field starts empty here, and indexOf("") is 0, so the first pass shows every
		// contact.
		updateList(et_contact_list_input.getText().toString());
	}
	
	/**
	 * Bundle.getInt returns 0 for a missing key, so 0 is treated as absent and from_where keeps
	 * -1.
	 */
	private void getFromWhere(){
		Intent tmpIntent = getIntent();

		if(tmpIntent != null){
			Bundle tmpBundle = tmpIntent.getExtras();
			if(tmpBundle != null){
				int tmp = tmpBundle.getInt("FROM_WHERE");	
				if(tmp != 0){
					from_where = tmp;
				}
			}
		}
	}
	
	/**
	 * Substring match on name or number: key "13" keeps {"Li", "13800"} and {"A13", "555"}.
	 * Checked entries missing from the result, compared by number only, are then inserted at index
	 * 0 one by one, so hidden checked A then B end up ahead of the matches as B, A.
	 */
	private void updateList(String key){
		if(contactsAll == null){
			contactsAll = new ArrayList<String[]>();			
			selectFromContacts();
		}
		
		if(checkedContacts == null){
			checkedContacts = new ArrayList<String[]>();
		}
		
		contacts = new ArrayList<String[]>();
		
		if(contactsAll != null && !contactsAll.isEmpty()){
			for(String[] contact : contactsAll){
				if(contact != null && contact.length == 2){
					if(contact[0] != null && contact[1] != null){
						if(contact[0].indexOf(key) != -1 || contact[1].indexOf(key) != -1){
							contacts.add(contact);
						}
					}
				}
			}	
			// j reaching contacts.size() means the inner loop found no match for checked entry i.
			int i =0, j =0;//i着重于checkedContacts(选中的联系人),j着重于contacts(显示列表的联系人)
			for(i = 0; i < checkedContacts.size(); i++){
				for(j = 0; j < contacts.size(); j++){
					if(checkedContacts.get(i)[1].equals(contacts.get(j)[1]))
						break;
				}
				if(j == contacts.size())
					contacts.add(0, checkedContacts.get(i));
			}
		}
		
		if(!contacts.isEmpty()){
			lv_contactor_list.setAdapter(new MyListAdapter(this));
		}else{
			lv_contactor_list.setAdapter(null);
			Toast.makeText(this, getString(R.string.toast_text_nocontact), 2000).show();
		}
	}
	
	private String[] projection ={Contacts.Phones._ID, Contacts.Phones.NAME, Contacts.Phones.NUMBER};
	/**
	 * Fills contactsAll once; an exception ends the scan but keeps the pairs read so far.
	 */
	private void selectFromContacts(){
		Cursor contactCursor = null;
		try{
			//旧版联系人接口
			if(ResultContainer.CONTENT_URI == null || ResultContainer.P_CONTENT_URI == null){

				// Legacy Phones table sorted by the name column; startManagingCursor ties the
				// cursor to the activity, and the finally block also closes it.
				contactCursor = this.getContentResolver().query(Contacts.Phones.CONTENT_URI, projection, null, null, "name");
				startManagingCursor(contactCursor);				
				if(contactCursor != null && contactCursor.getCount() > 0){
					contactCursor.moveToFirst();
					
					do{
						String name = contactCursor.getString(contactCursor.getColumnIndex(Contacts.Phones.NAME));
						if(name == null) name = "";
						String number = contactCursor.getString(contactCursor.getColumnIndex(Contacts.Phones.NUMBER));
						
						// Linear scan drops exact name-and-number repeats, so one name with two
						// numbers still yields two entries.
						int i = 0;
						for(i = 0; i < contactsAll.size(); i++){
							if(name.equals(contactsAll.get(i)[0]) && number.equals(contactsAll.get(i)[1]))//排除重复的联系人
								break;
						}
						
						if(i == contactsAll.size()){
							contactsAll.add(new String[]{name,number});						
						}
					}while(contactCursor.moveToNext());				
				}				
			}else{
				//Content:与用户名，手机号有关的部分
				contactCursor = this.getContentResolver().query(ResultContainer.P_CONTENT_URI, null, null, null, ResultContainer.DISPLAY_NAME + " COLLATE LOCALIZED ASC");			
				if(contactCursor != null && contactCursor.getCount() > 0){
					contactCursor.moveToFirst();					
					do{
						String name = contactCursor.getString(contactCursor.getColumnIndex(ResultContainer.DISPLAY_NAME));
						if(name == null) name = "";
						String number = contactCursor.getString(contactCursor.getColumnIndex(ResultContainer.NUMBER));
						int i = 0;
						for(i = 0; i < contactsAll.size(); i++){
							if(name.equals(contactsAll.get(i)[0]) && number.equals(contactsAll.get(i)[1]))//排除重复的联系人
								break;//已有此联系人
						}
						if(i == contactsAll.size()){
							contactsAll.add(new String[]{name, number});
						}
					}while(contactCursor.moveToNext());	
				}
			}
		}catch (Exception e) {
			// 读取失败时保留已读取的联系人
		}finally{
			if(contactCursor != null){
				contactCursor.close();
			}
		}//end try
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the caller with no selection; other keys keep the default handling.
		boolean result = true;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity(null);
		}else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * The list argument is the selection to hand over, or null for none. For SMS, numbers are
	 * joined with commas: {"A","123"},{"B","456"} gives "123,456" in CONTACTS_SELECTED.
	 */
	private void backActivity(List<String[]> contacts){
		Intent intent;
		switch (from_where) {
		case FROMWHAT.GOTO_SMS_SEND:

			StringBuffer tmp_phone = new StringBuffer();					
			intent = new Intent();
			intent.setClass(this, SendSMSActivity.class);
			if(contacts != null){	
				
				for(String[] phone : contacts){
					tmp_phone.append(tmp_phone.length() > 0 ? "," : "").append(phone[1]);
				}
				intent.putExtra("CONTACTS_SELECTED", tmp_phone.toString());
			}
			
			startActivity(intent);
			finish();
			break;

		case FROMWHAT.GOTO_DETAIL_EDIT:
			if(contacts != null){
				
				// The shared list is created on first use and appended to, so entries from earlier
				// calls remain.
				if(ResultContainer.detail_edit_phone == null){
					ResultContainer.detail_edit_phone = new ArrayList<String[]>();
				}
				
				ResultContainer.detail_edit_phone.addAll(contacts);
			}
			
			intent = new Intent();
			intent.setClass(this, DetailEditActivity.class);
			startActivity(intent);
			finish();
			break;
			
		case FROMWHAT.GOTO_DETAIL_EDIT_EX:
			if(contacts != null){
				
				if(ResultContainer.detail_edit_phone == null){
					ResultContainer.detail_edit_phone = new ArrayList<String[]>();
				}
				
				ResultContainer.detail_edit_phone.addAll(contacts);
			}
			
			// Set before starting the next screen so that screen can read it from ResultContainer.
			ResultContainer.detail_edit_option_selected = true;
			
			intent = new Intent();
			intent.setClass(this, DetailEditExActivity.class);
			intent.putExtra("CURRENT_ITEM", 53);	
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		
		MenuInflater inflater = getMenuInflater();		
		inflater.inflate(R.menu.contactor_list_menu, menu);		
		
		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = super.onOptionsItemSelected(item);
		int itemID = item.getItemId();
		switch (itemID) {
		// Requires at least one checked contact; otherwise a toast asks the user to select.
		case R.id.contactor_list_menu_select:
			if(checkedContacts != null && checkedContacts.size() > 0){
				backActivity(checkedContacts);
			}else{
				Toast.makeText(this, getString(R.string.toast_text_selectcontact), 2000).show();
			}
			break;

		default:
			break;
		}
		
		return result;		
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterview, View v, int position,
			long id) {
		
		// In multiple-choice mode the list has already toggled this row before the listener runs,
		// so this reads the new state.
		if(lv_contactor_list.isItemChecked(position) ==  true){
			// The entry added here is found by the loop below, which returns, so it is added only
			// once.
			if(checkedContacts.size() == 0){
				checkedContacts.add(contacts.get(position));			//此条数据尚未选中则添加到选中列表
			}
			
			for(int i = 0; i < checkedContacts.size(); i++){		//改变一项的选中态，先判断这一项的联系人是否已在选中列表checkedContacts，如果有则不添加
				if(contacts.get(position)[0].equals(checkedContacts.get(i)[0]) && contacts.get(position)[1].equals(checkedContacts.get(i)[1])){
					return ;
				}
			}
			checkedContacts.add(contacts.get(position));		
		}else{
			// Matches by reference, which works because rows and checked entries share the same
			// arrays.
			checkedContacts.remove(contacts.get(position));
		}
		
	}
	
	private class MyListAdapter extends BaseAdapter{	
		
		Context mContext = null;
		
		public MyListAdapter(Context _context){
			mContext = _context;
		}
		
		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the contact array.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = null;
			// A fresh row is inflated on each call.
			convertView = inflater.inflate(R.layout.qw_locsms_item_check, parent, false);			
			
			final CheckBox check = (CheckBox) convertView.findViewById(R.id.Text1);
			
			// Starts from the list's check state, then the loop below forces rows in
			// checkedContacts to checked and marks the list item too, because positions change
			// whenever updateList rebuilds the list.
			check.setChecked(lv_contactor_list.isItemChecked(position));
			
			final TextView tv_name = (TextView) convertView.findViewById(R.id.locMeg_name);
			final TextView tv_number = (TextView) convertView.findViewById(R.id.locMeg_time);
			final ImageView iv_statu = (ImageView) convertView.findViewById(R.id.locMeg_statu);
			
			final String[] phone = contacts.get(position);
			
			for(int i = 0; i < checkedContacts.size(); i++){
				if(checkedContacts.get(i)[1].equals(contacts.get(position)[1]) && checkedContacts.get(i)[0].equals(contacts.get(position)[0])){
					check.setChecked(true);
					lv_contactor_list.setItemChecked(position, true);					
				}
			}
			
			if(phone == null){
				convertView = null;
			}else{
				String phone_name = null;
				// An empty name is shown as the stranger string.
				if(phone[0] == null || phone[0].length() == 0){//如果联系人姓名为空
					phone_name = getString(R.string.view_text_stranger);
				}else{
					phone_name = phone[0];
				}
				tv_name.setTextColor(getResources().getColor(R.color.hightlight));
				tv_name.setText(phone_name);
				tv_number.setTextColor(getResources().getColor(R.color.hightlight));
				tv_number.setText(phone[1]);
				iv_statu.setVisibility(View.GONE);
			}			
			return convertView;
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
		
	}
	
	/**
	 * Codes compared with the FROM_WHERE extra in backActivity.
	 */
	private static class FROMWHAT{
		public static final int GOTO_SMS_SEND					=			85;		
		
		public static final int GOTO_DETAIL_EDIT				=			76;
		public static final int GOTO_DETAIL_EDIT_EX				=			98;
	}

	@Override
	public void onClick(View arg0) {
		// Works as a backspace key: "abc" becomes "ab" with the cursor at the end. The setText
		// call already refilters through the TextWatcher, and updateList below runs the filter
		// again.
		String tmp_name = et_contact_list_input.getText().toString();
		
		if("".equals(tmp_name) == true)return;
		
		int ln = tmp_name.length();
		if(ln == 0)return;
		
		tmp_name = tmp_name.substring(0, ln -1);
		
		et_contact_list_input.setText(tmp_name);
		et_contact_list_input.setSelection(tmp_name.length());
		
		updateList(tmp_name);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MapbarExternal.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
	}

}
