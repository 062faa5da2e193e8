/*
 * Shows the traffic (TMC) preference screen, with an on/off switch, a connection-prompt switch and
 * a refresh-frequency list, stored in default shared preferences under the three public keys. A
 * change to any of them restarts the native TMC service with stop_TMC then start_TMC, except that
 * switching TMC on first shows a confirmation dialog whose buttons set both switches and restart
 * the service themselves. The static helpers let other screens read and write the same keys
 * without this activity running. CONNECT_TIME counts confirmations in this process, so
 * getConnectPrompt reports a prompt only until the first confirmation, or again after TMC is
 * switched off.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.statistics.MapbarExternal;

public class TMCSettingActivity extends PreferenceActivity {

	public static final String KEY_CONN_PROMPT = "check_box_connect_prompt";
	public static final String KEY_TMC_TOGGLE = "check_box_tmc_toggler";
	public static final String KEY_CONN_FREQUENCE = "list_connect_frequency";

	CheckBoxPreference check_box_toggle;
	CheckBoxPreference check_box_toggle_connectTip;
	ListPreference list_connect_frequenc;
	CheckBoxPreference togglePref;
	CheckBoxPreference toggleconn;
	
	/**
	 * Static, so shared by every caller in the process; raised on each confirmation and reset to 0
	 * by setTmcOpenState(false).
	 */
	public static int CONNECT_TIME = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rewrites the frequency as the string of its parsed value, so a missing entry becomes "5"
		// before the list preference reads it.
		setRefreshFrequence(this, getRefreshFrequence(this));
		setPreferenceScreen(createPreferenceHierarchy());
	}

	private PreferenceScreen createPreferenceHierarchy() {
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(
				this);

		// These keyed preferences persist to the same default shared preferences that the static
		// helpers read.
		togglePref = new CheckBoxPreference(this);
		togglePref.setKey(KEY_TMC_TOGGLE);
		togglePref.setTitle(R.string.preference_tmc_toggle_title);
		togglePref.setSummary(R.string.preference_tmc_toggle_summary);
		togglePref.setOnPreferenceChangeListener(preferenceChangeListener);
		root.addPreference(togglePref);

		toggleconn = new CheckBoxPreference(this);
		toggleconn.setKey(KEY_CONN_PROMPT);
		toggleconn.setTitle(R.string.preference_tmc_connect_prompt_title);
		toggleconn.setSummary(R.string.preference_tmc_connect_prompt_summary);
		toggleconn.setOnPreferenceChangeListener(preferenceChangeListener);
		root.addPreference(toggleconn);

		ListPreference listPref = new ListPreference(this);
		// Entry values must be integer strings because the change listener and getRefreshFrequence
		// parse them with Integer.parseInt.
		listPref.setEntries(R.array.entries_list_preference);
		listPref.setEntryValues(R.array.entryvalues_list_preference);
		listPref.setDialogTitle(R.string.preference_tmc_connect_frequency_title);
		listPref.setKey(KEY_CONN_FREQUENCE);
		listPref.setTitle(R.string.preference_tmc_connect_frequency_title);
		listPref.setSummary(R.string.preference_tmc_connect_frequency_summary);
		listPref.setOnPreferenceChangeListener(preferenceChangeListener);
		root.addPreference(listPref);
		return root;
	}

	Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
		// Runs before the new value is saved, so stored values are read first and only the changed
		// one is taken from newValue. Example: frequency set to "10" with TMC on gives
		// start_TMC(true, true, 10).
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			String key = preference.getKey();
			boolean toggle = TMCSettingActivity.isTmcOpen(TMCSettingActivity.this);
			int frequence = TMCSettingActivity.getRefreshFrequence(TMCSettingActivity.this);
			if (key.equals(KEY_TMC_TOGGLE)) {
				toggle = (Boolean) newValue;
				// Returning true saves the checked state before the user answers; Cancel then
				// writes false and unchecks both switches.
				if(toggle){
					showTmcConnectDialog();
					return true;
				}
			}else if (key.equals(KEY_CONN_FREQUENCE)) {
				frequence = Integer.parseInt((String) newValue);
			}
			else if (key.equals(KEY_CONN_PROMPT)) {
				// 连接提示的变化不改变 toggle 和 frequence
			}
			// Switching TMC off, changing the frequency or changing the prompt all reach here and
			// restart the service with the resulting toggle and frequency.
			MapbarJNI.getInstance(TMCSettingActivity.this).stop_TMC();
			MapbarJNI.getInstance(TMCSettingActivity.this).start_TMC(toggle, toggle, frequence);
			return true;
		}

	};

	Preference.OnPreferenceClickListener clickLis = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			return true;
		}
	};

	/**
	 * 当在Activity中按下回退键的时候，回到具体的地图界面。
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent IntentMap = new Intent();
			IntentMap.setClass(this, MMapActivity.class);
			startActivity(IntentMap);
			ResultContainer.destroy(52);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static boolean isTmcOpen(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// TMC counts as off until the switch is saved.
		return sp.getBoolean(KEY_TMC_TOGGLE, false);
	}

	public static int getRefreshFrequence(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Stored as a string; a stored value that is not an integer makes parseInt throw
		// NumberFormatException.
		String frequence = sp.getString(KEY_CONN_FREQUENCE,"5");
		return Integer.parseInt(frequence);
	}
	
	public static void setRefreshFrequence(Context context,int frequence) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sp.edit();
		// Written as a string to match what the list preference stores under the same key.
		edit.putString(KEY_CONN_FREQUENCE, frequence+"");
		edit.commit();
	}

	public static void setTmcOpenState(boolean open, Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(KEY_TMC_TOGGLE, open).commit();
		// Turning TMC off resets the count, so getConnectPrompt can report true again once TMC and
		// the prompt are back on.
		if(!open){
			CONNECT_TIME = 0;
		}
	}

	public static void setTmcOpenPrompt(boolean open, Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(KEY_CONN_PROMPT, open).commit();
	}

	public static boolean getConnectPrompt(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		boolean isOpen = sp.getBoolean(KEY_TMC_TOGGLE, false);
		boolean isPrompt = sp.getBoolean(KEY_CONN_PROMPT, false);
		// Example: TMC on and prompt on give true while CONNECT_TIME is 0 and false after one
		// confirmation.
		return isOpen && isPrompt && CONNECT_TIME == 0;
	}

	public void showTmcConnectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.tmc_connect_prompt));
		builder.setPositiveButton(getString(R.string.button_text_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The count rises before the switches are written, so getConnectPrompt
						// returns false from this point on.
						CONNECT_TIME++;
						setTmcOpenState(true, TMCSettingActivity.this);
						setTmcOpenPrompt(true, TMCSettingActivity.this);
						MapbarJNI.getInstance(TMCSettingActivity.this).stop_TMC();
						MapbarJNI.getInstance(TMCSettingActivity.this).start_TMC(true, true, getRefreshFrequence(TMCSettingActivity.this));
						// setChecked keeps the visible switches in step with the values just
						// written.
						togglePref.setChecked(true);
						toggleconn.setChecked(true);
					}
				});
		builder.setNegativeButton(getString(R.string.cmd_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						setTmcOpenState(false, TMCSettingActivity.this);
						setTmcOpenPrompt(false, TMCSettingActivity.this);
						togglePref.setChecked(false);
						toggleconn.setChecked(false);
						MapbarJNI.getInstance(TMCSettingActivity.this).stop_TMC();
						MapbarJNI.getInstance(TMCSettingActivity.this).start_TMC(false, false, getRefreshFrequence(TMCSettingActivity.this));
					}
				});
		builder.create().show();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MapbarExternal.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
	}

}
