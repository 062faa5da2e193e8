/*
 * Hosts the plugin's main screen: a tab container with three embedded screens for user login, card
 * management and transactions, driven by four radio buttons, the fourth of which opens a
 * payment-cancel prompt instead of a tab. All coordination goes through static string fields on
 * AppState, which other screens set before this activity resumes. onResume reads those fields in a
 * fixed priority order, clears and re-adds the three tabs, picks the visible one and only then
 * attaches the radio listeners. onCheckedChanged answers taps by switching tabs, showing a dialog,
 * or starting ManageLoginActivity when no login is recorded, and the show*Tab helpers keep the
 * radio bar in step with the visible tab.
 */
package com.unionpay.mobilepay.mpos.plugin.Activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.Toast;

import com.unionpay.mobilepay.mpos.Const.ActivityRegistry;
import com.unionpay.mobilepay.mpos.Const.AppState;
import com.unionpay.mobilepay.mpos.util.ResourceUtil;

/**
 * Tabs are always added in the order login, card, transaction, so the indices 0, 1 and 2 passed to
 * setCurrentTab mean those tabs, and the tags used with setCurrentTabByTag must match the ones
 * given to newTabSpec.
 */
public class MainActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * The transaction, user, card and cancel buttons, looked up in onCreate from radio_button0 to
	 * radio_button3; each show helper disables the checked button so it cannot be tapped again
	 * while its tab is showing.
	 */
	private RadioButton transactionRadio;
	private RadioButton userRadio;
	private RadioButton cardRadio;
	private RadioButton cancelRadio;
	/**
	 * Obtained once in onCreate; its tabs are cleared and re-added on each resume that reaches a
	 * tab-building branch.
	 */
	public TabHost tabHost;

	/**
	 * Content intents for the three tabs, replaced on every rebuild, so extras from a previous
	 * resume never carry over.
	 */
	private Intent transactionIntent;
	private Intent userIntent;
	private Intent cardIntent;
	/**
	 * Created once in onCreate with empty text and reused, so a new message replaces the old one
	 * instead of stacking up.
	 */
	Toast toast;
	// 返回的数据
	String result = "";
	// 验签
	String sign = "";
	/**
	 * Copied from the launching intent's repeatLogin extra and may be null when that extra is
	 * absent; onResume compares it with the literal on the left, so null simply fails to match.
	 */
	String repeatLogin = "";
	/**
	 * The intent that started this activity, saved in onCreate; local variables named intent in
	 * the other methods shadow it.
	 */
	Intent intent;

	// 提示无交易信息
	private void showNoTransactionDialog() {
		// The dialog has an empty message and a single button, whose click handling is done by
		// NoTransactionDialogListener, built with this activity.
		final AlertDialog showDia = new AlertDialog.Builder(this).create();
		showDia.setTitle(getResources().getText(
				ResourceUtil.getInstance().getId("string", "noTransactionInfo")));
		showDia.setMessage("");
		NoTransactionDialogListener listener = new NoTransactionDialogListener(this);
		showDia.setButton(getResources().getText(
				ResourceUtil.getInstance().getId("string", "unionpay_affirm")), listener);
		showDia.show();
	}

	/**
	 * Switches to the transaction tab by tag, marks its button checked and disabled, and enables
	 * the other three.
	 */
	final void showManageTransactionTab() {
		tabHost.setCurrentTabByTag("manageTransaction_tab");
		transactionRadio.setChecked(true);
		transactionRadio.setEnabled(false);
		userRadio.setEnabled(true);
		cardRadio.setEnabled(true);
		cancelRadio.setEnabled(true);
	}

	/**
	 * Same pattern as the transaction helper, for the login tab and the user button.
	 */
	final void showLoginTab() {
		tabHost.setCurrentTabByTag("login_tab");
		userRadio.setChecked(true);
		userRadio.setEnabled(false);
		transactionRadio.setEnabled(true);
		cardRadio.setEnabled(true);
		cancelRadio.setEnabled(true);
	}

	/**
	 * Same pattern for the card tab and the card button.
	 */
	final void showManageCardTab() {
		tabHost.setCurrentTabByTag("manageCard_tab");
		cardRadio.setChecked(true);
		transactionRadio.setEnabled(true);
		userRadio.setEnabled(true);
		cardRadio.setEnabled(false);
		cancelRadio.setEnabled(true);
	}

	/**
	 * Records the cancel request in AppState.payCancelFlag before asking, then shows a two-button
	 * confirm dialog; both buttons share one PayCancelDialogListener, which is given this activity
	 * and the dialog.
	 */
	private void showPayCancelDialog() {
		AppState.payCancelFlag = "1";
		// 选中撤销按钮并禁用它，启用其余三个按钮
		cancelRadio.setChecked(true);
		transactionRadio.setEnabled(true);
		userRadio.setEnabled(true);
		cardRadio.setEnabled(true);
		cancelRadio.setEnabled(false);
		final AlertDialog showDia = new AlertDialog.Builder(this).create();
		showDia.setTitle(getResources().getString(ResourceUtil.getInstance().getId("string", "unionpay_payCancle")));
		showDia.setMessage(getResources().getString(
				ResourceUtil.getInstance().getId("string", "unionpay_wetherPayCancle")));
		PayCancelDialogListener listener = new PayCancelDialogListener(this, showDia);
		showDia.setButton(
				getResources().getString(ResourceUtil.getInstance().getId("string", "unionpay_affirm")),
				listener);
		showDia.setButton2(getResources().getString(ResourceUtil.getInstance().getId("string", "unionpay_cancle")),
				listener);
		showDia.show();
	}

	/**
	 * Only the newly checked button is handled; the event for a button becoming unchecked
	 * (isChecked false) is ignored. Which button fired is found by looking up the resource ids by
	 * name on each call.
	 */
	@Override
	// 点击单选按钮切换界面
	public void onCheckedChanged(CompoundButton fId, boolean isChecked) {
		if (isChecked) {
			if (fId.getId() == ResourceUtil.getInstance().getId("id", "radio_button0")) {
				// transactionFlag must be "1". Otherwise currentTab is cleared and a dialog is
				// shown without switching tabs; for example, with transactionFlag "" a tap on
				// radio_button0 leaves the visible tab as it was.
				if ("1".equals(AppState.transactionFlag)) {
					AppState.currentTab = "transaction";
					AppState.currentOperation = (String) getResources().getText(
							ResourceUtil.getInstance().getId("string", "unionpay_op_transaction"));
					transactionRadio.setChecked(true);
					tabHost.setCurrentTabByTag("manageTransaction_tab");
					showManageTransactionTab();
				} else {
					// 弹框提示未查询到交易记录
					AppState.currentTab = "";
					showNoTransactionDialog();
				}
			} else if (fId.getId() == ResourceUtil.getInstance().getId("id", "radio_button1")) {
				// currentOperation is set before the login check so that, when ManageLoginActivity
				// finishes and this activity resumes, onResume takes its user-operation branch.
				AppState.currentOperation = (String) getResources().getText(
						ResourceUtil.getInstance().getId("string", "unionpay_op_user"));
				// loginFlag "1" shows the login tab, "" starts ManageLoginActivity with result and
				// sign, and any other value changes nothing beyond currentOperation.
				if ("1".equals(AppState.loginFlag)) {
					tabHost.setCurrentTabByTag("login_tab");
					showLoginTab();
					AppState.currentTab = "login";
				} else if ("".equals(AppState.loginFlag)) {
					AppState.currentTab = "";
					Intent intent = new Intent(MainActivity.this,
							ManageLoginActivity.class);
					intent.putExtra("result", result);
					intent.putExtra("sign", sign);
					startActivity(intent);
				}

			} else if (fId.getId() == ResourceUtil.getInstance().getId("id", "radio_button2")) {
				AppState.currentOperation = (String) getResources().getText(
						ResourceUtil.getInstance().getId("string", "unionpay_op_card"));
				// Same login gate as the user button, but a logged-in user lands on the card tab.
				if ("1".equals(AppState.loginFlag)) {
					tabHost.setCurrentTabByTag("manageCard_tab");
					showManageCardTab();
					AppState.currentTab = "managecard";
				} else if ("".equals(AppState.loginFlag)) {
					AppState.currentTab = "";
					Intent intent = new Intent(MainActivity.this,
							ManageLoginActivity.class);
					intent.putExtra("result", result);
					intent.putExtra("sign", sign);
					startActivity(intent);
				}

			} else if (fId.getId() == ResourceUtil.getInstance().getId("id", "radio_button3")) {
				// The cancel button opens a dialog instead of switching tabs.
				showPayCancelDialog();
			}
		}
	}

	/**
	 * requestWindowFeature must come before setContentView, because Android rejects feature
	 * requests once content is set; the buttons and tab host are looked up only after the layout
	 * is inflated. Listeners are not attached here but at the end of onResume.
	 */
	@Override
	// 创建UI
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.activities.add(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getInstance().getId("layout", "unionpay_main"));
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		intent = getIntent();
		// Both extras come from the launching intent, and sign is later forwarded to the tab and
		// login intents.
		repeatLogin = intent.getStringExtra("repeatLogin");
		sign = intent.getStringExtra("sign");
		transactionRadio = (RadioButton) this.findViewById(ResourceUtil.getInstance().getId(
				"id", "radio_button0"));
		userRadio = (RadioButton) this.findViewById(ResourceUtil.getInstance().getId("id",
				"radio_button1"));
		cardRadio = (RadioButton) this.findViewById(ResourceUtil.getInstance().getId("id",
				"radio_button2"));
		cancelRadio = (RadioButton) this.findViewById(ResourceUtil.getInstance().getId("id",
				"radio_button3"));
		// getTabHost depends on the layout set above containing the tab host this activity
		// expects.
		tabHost = this.getTabHost();
	}

	/**
	 * Rebuilds the tabs from AppState on every resume, and the first matching test wins, in this
	 * order: currentOperation (user, transaction, card), returnAction, cardAction, repeatLogin,
	 * cardManageFlag, backAction, targetPage, then a default transaction tab. For example, with no
	 * operation matched, returnAction "", cardAction "", repeatLogin null, cardManageFlag "",
	 * backAction "" and targetPage "managecard", every earlier test fails, so the card tab at
	 * index 1 is shown and targetPage is cleared.
	 */
	@SuppressWarnings("deprecation")
	@Override
	// 更新UI及控制交易流程的各个界面的显示
	protected void onResume() {
		// needReset clears six navigation fields once and then clears itself, so none of the
		// returnAction, cardAction, cardManageFlag, backAction or targetPage branches can match on
		// this resume.
		if (AppState.needReset) {
			AppState.currentOperation = "";
			AppState.returnAction = "";
			AppState.cardAction = "";
			AppState.cardManageFlag = "";
			AppState.backAction = "";
			AppState.targetPage = "";
			AppState.needReset = false;
		}
		// 当前操作为用户信息
		if (getResources()
				.getText(ResourceUtil.getInstance().getId("string", "unionpay_op_user"))
				.equals(AppState.currentOperation)) {
			// Not logged in: the login screen is started and the existing tabs are left untouched.
			if ("".equals(AppState.loginFlag)) {
				Intent intent = new Intent(this, ManageLoginActivity.class);
				intent.putExtra("result", result);
				intent.putExtra("sign", sign);
				startActivity(intent);
			} else if ("managecard".equals(AppState.targetPage)) {

				// Logged in and heading for card management: unlike the plain login case, the user
				// tab intent also carries result and sign, and targetPage is cleared so the next
				// resume does not repeat this jump.
				tabHost.clearAllTabs();
				userIntent = new Intent(this, ManageUserActivity.class);
				userIntent.putExtra("result", result);
				userIntent.putExtra("sign", sign);
				transactionIntent = new Intent(this,
						ManageTransactionActivity.class);
				transactionIntent.putExtra("result", result);
				transactionIntent.putExtra("sign", sign);
				cardIntent = new Intent(this, ManageCardActivity.class);
				tabHost.addTab(tabHost.newTabSpec("login_tab")
						.setIndicator("").setContent(userIntent));
				tabHost.addTab(tabHost.newTabSpec("manageCard_tab")
						.setIndicator("").setContent(cardIntent));
				tabHost.addTab(tabHost.newTabSpec("manageTransaction_tab")
						.setIndicator("").setContent(transactionIntent));
				// Index 1 is manageCard_tab because of the add order above.
				tabHost.setCurrentTab(1);
				showManageCardTab();
				AppState.currentTab = "managecard";
				AppState.targetPage = "";
			} else {
				// Logged in with no target page: show the login tab at index 0.
				tabHost.clearAllTabs();
				userIntent = new Intent(this, ManageUserActivity.class);
				transactionIntent = new Intent(this,
						ManageTransactionActivity.class);
				transactionIntent.putExtra("result", result);
				transactionIntent.putExtra("sign", sign);
				cardIntent = new Intent(this, ManageCardActivity.class);
				tabHost.addTab(tabHost.newTabSpec("login_tab")
						.setIndicator("").setContent(userIntent));
				tabHost.addTab(tabHost.newTabSpec("manageCard_tab")
						.setIndicator("").setContent(cardIntent));
				tabHost.addTab(tabHost.newTabSpec("manageTransaction_tab")
						.setIndicator("").setContent(transactionIntent));
				tabHost.setCurrentTab(0);
				AppState.currentTab = "login";
				showLoginTab();
			}

		} else if (getResources()
				.getText(ResourceUtil.getInstance().getId("string", "unionpay_op_transaction"))
				.equals(AppState.currentOperation)) {
			// Without a recorded transaction, only a long toast is shown and the tabs are not
			// rebuilt.
			if (!"1".equals(AppState.transactionFlag)) {
				// Cancelling first hides any message from an earlier resume that may still be on
				// screen.
				toast.cancel();
				toast.setText(getResources().getText(
						ResourceUtil.getInstance().getId("string", "noTransactionInfo")));
				toast.setDuration(Toast.LENGTH_LONG);
				toast.show();
			} else {
				tabHost.clearAllTabs();
				userIntent = new Intent(this, ManageUserActivity.class);
				transactionIntent = new Intent(this,
						ManageTransactionActivity.class);
				transactionIntent.putExtra("result", result);
				transactionIntent.putExtra("sign", sign);
				cardIntent = new Intent(this, ManageCardActivity.class);
				tabHost.addTab(tabHost.newTabSpec("login_tab")
						.setIndicator("").setContent(userIntent));
				tabHost.addTab(tabHost.newTabSpec("manageCard_tab")
						.setIndicator("").setContent(cardIntent));
				tabHost.addTab(tabHost.newTabSpec("manageTransaction_tab")
						.setIndicator("").setContent(transactionIntent));
				tabHost.setCurrentTab(2);
				// Only this branch stores the currentTab value spelled this way; the other
				// transaction branches store "transaction".
				AppState.currentTab = "transacion";
				showManageTransactionTab();
			}

		} else if (getResources()
				.getText(ResourceUtil.getInstance().getId("string", "unionpay_op_card"))
				.equals(AppState.currentOperation)) {
			// Card management needs loginFlag "1"; any other value starts ManageLoginActivity
			// instead of building tabs.
			if ("1".equals(AppState.loginFlag)) {
				tabHost.clearAllTabs();
				userIntent = new Intent(this, ManageUserActivity.class);
				userIntent.putExtra("result", result);
				userIntent.putExtra("sign", sign);
				transactionIntent = new Intent(this,
						ManageTransactionActivity.class);
				transactionIntent.putExtra("result", result);
				transactionIntent.putExtra("sign", sign);
				cardIntent = new Intent(this, ManageCardActivity.class);
				tabHost.addTab(tabHost.newTabSpec("login_tab")
						.setIndicator("").setContent(userIntent));
				tabHost.addTab(tabHost.newTabSpec("manageCard_tab")
						.setIndicator("").setContent(cardIntent));
				tabHost.addTab(tabHost.newTabSpec("manageTransaction_tab")
						.setIndicator("").setContent(transactionIntent));
				tabHost.setCurrentTab(1);
				showManageCardTab();
				AppState.currentTab = "managecard";
			} else {
				Intent intent = new Intent(MainActivity.this,
						ManageLoginActivity.class);
				intent.putExtra("result", result);
				intent.putExtra("sign", sign);
				startActivity(intent);
			}

		} else if ("forget".equals(AppState.returnAction)) {
			tabHost.clearAllTabs();
			userIntent = new Intent(this, ManageUserActivity.class);
			transactionIntent = new Intent(this,
					ManageTransactionActivity.class);
			transactionIntent.putExtra("result", result);
			transactionIntent.putExtra("sign", sign);
			cardIntent = new Intent(this, ManageCardActivity.class);
			tabHost.addTab(tabHost.newTabSpec("login_tab").setIndicator("")
					.setContent(userIntent));
			tabHost.addTab(tabHost.newTabSpec("manageCard_tab")
					.setIndicator("").setContent(cardIntent));
			tabHost.addTab(tabHost.newTabSpec("manageTransaction_tab")
					.setIndicator("").setContent(transactionIntent));
			tabHost.setCurrentTab(0);
			AppState.currentTab = "login";
			showLoginTab();
		} else if ("return_tran".equals(AppState.returnAction)) {
			tabHost.clearAllTabs();
			// Marks a transaction as present so that a later tap on the transaction button passes
			// the check in onCheckedChanged.
			AppState.transactionFlag = "1";
			userIntent = new Intent(this, ManageUserActivity.class);
			transactionIntent = new Intent(this,
					ManageTransactionActivity.class);
			transactionIntent.putExtra("result", result);
			transactionIntent.putExtra("sign", sign);
			cardIntent = new Intent(this, ManageCardActivity.class);
			tabHost.addTab(tabHost.newTabSpec("login_tab").setIndicator("")
					.setContent(userIntent));
			tabHost.addTab(tabHost.newTabSpec("manageCard_tab")
					.setIndicator("").setContent(cardIntent));
			tabHost.addTab(tabHost.newTabSpec("manageTransaction_tab")
					.setIndicator("").setContent(transactionIntent));
			tabHost.setCurrentTab(2);
			AppState.currentTab = "transaction";
			showManageTransactionTab();
		} else if ("loginforget".equals(AppState.returnAction)) {
			tabHost.clearAllTabs();
			userIntent = new Intent(this, ManageUserActivity.class);
			transactionIntent = new Intent(this,
					ManageTransactionActivity.class);
			transactionIntent.putExtra("result", result);
			transactionIntent.putExtra("sign", sign);
			cardIntent = new Intent(this, ManageCardActivity.class);
			tabHost.addTab(tabHost.newTabSpec("login_tab").setIndicator("")
					.setContent(userIntent));
			tabHost.addTab(tabHost.newTabSpec("manageCard_tab")
					.setIndicator("").setContent(cardIntent));
			tabHost.addTab(tabHost.newTabSpec("manageTransaction_tab")
					.setIndicator("").setContent(transactionIntent));
			tabHost.setCurrentTab(0);
			AppState.currentTab = "login";
			showLoginTab();

		} else if ("addcard".equals(AppState.cardAction)) {
			tabHost.clearAllTabs();

			userIntent = new Intent(this, ManageUserActivity.class);
			transactionIntent = new Intent(this,
					ManageTransactionActivity.class);
			transactionIntent.putExtra("result", result);
			transactionIntent.putExtra("sign", sign);
			cardIntent = new Intent(this, ManageCardActivity.class);
			cardIntent.putExtra("result", result);
			tabHost.addTab(tabHost.newTabSpec("login_tab").setIndicator("")
					.setContent(userIntent));
			tabHost.addTab(tabHost.newTabSpec("manageCard_tab")
					.setIndicator("").setContent(cardIntent));
			tabHost.addTab(tabHost.newTabSpec("manageTransaction_tab")
					.setIndicator("").setContent(transactionIntent));
			tabHost.setCurrentTab(1);
			AppState.currentTab = "managecard";
			showManageCardTab();
		} else if ("managecard".equals(repeatLogin)) {
			AppState.currentOperation = (String) getResources().getText(
					ResourceUtil.getInstance().getId("string", "unionpay_op_user"));
			Intent intent = new Intent(this, ManageLoginActivity.class);
			intent.putExtra("result", result);
			intent.putExtra("sign", sign);
			startActivity(intent);
		} else if ("true".equals(AppState.cardManageFlag)) {
			tabHost.clearAllTabs();
			userIntent = new Intent(this, ManageUserActivity.class);
			userIntent.putExtra("result", result);
			userIntent.putExtra("sign", sign);
			transactionIntent = new Intent(this,
					ManageTransactionActivity.class);
			transactionIntent.putExtra("result", result);
			transactionIntent.putExtra("sign", sign);
			cardIntent = new Intent(this, ManageCardActivity.class);
			tabHost.addTab(tabHost.newTabSpec("login_tab").setIndicator("")
					.setContent(userIntent));
			tabHost.addTab(tabHost.newTabSpec("manageCard_tab")
					.setIndicator("").setContent(cardIntent));
			tabHost.addTab(tabHost.newTabSpec("manageTransaction_tab")
					.setIndicator("").setContent(transactionIntent));
			tabHost.setCurrentTab(1);
			showManageCardTab();
			AppState.currentTab = "managecard";
			AppState.targetPage = "";
			AppState.cardManageFlag = "";

		} else if ("back".equals(AppState.backAction)) {
			tabHost.clearAllTabs();
			userIntent = new Intent(this, ManageUserActivity.class);
			transactionIntent = new Intent(this,
					ManageTransactionActivity.class);
			transactionIntent.putExtra("result", result);
			cardIntent = new Intent(this, ManageCardActivity.class);
			tabHost.addTab(tabHost.newTabSpec("login_tab").setIndicator("")
					.setContent(userIntent));
			tabHost.addTab(tabHost.newTabSpec("manageCard_tab")
					.setIndicator("").setContent(cardIntent));
			tabHost.addTab(tabHost.newTabSpec("manageTransaction_tab")
					.setIndicator("").setContent(transactionIntent));
			tabHost.setCurrentTab(2);
			AppState.currentTab = "transaction";
			showManageTransactionTab();
			AppState.backAction = "";
			AppState.cardAction = "";
		} else if ("manageuser".equals(AppState.targetPage)) {
			tabHost.clearAllTabs();
			userIntent = new Intent(this, ManageUserActivity.class);
			transactionIntent = new Intent(this,
					ManageTransactionActivity.class);
			transactionIntent.putExtra("result", result);
			transactionIntent.putExtra("sign", sign);
			cardIntent = new Intent(this, ManageCardActivity.class);
			tabHost.addTab(tabHost.newTabSpec("login_tab").setIndicator("")
					.setContent(userIntent));
			tabHost.addTab(tabHost.newTabSpec("manageCard_tab")
					.setIndicator("").setContent(cardIntent));
			tabHost.addTab(tabHost.newTabSpec("manageTransaction_tab")
					.setIndicator("").setContent(transactionIntent));
			tabHost.setCurrentTab(0);
			AppState.currentTab = "login";
			showLoginTab();
			AppState.targetPage = "";
		} else if ("managecard".equals(AppState.targetPage)) {
			tabHost.clearAllTabs();
			userIntent = new Intent(this, ManageUserActivity.class);
			userIntent.putExtra("result", result);
			userIntent.putExtra("sign", sign);
			transactionIntent = new Intent(this,
					ManageTransactionActivity.class);
			transactionIntent.putExtra("result", result);
			transactionIntent.putExtra("sign", sign);
			cardIntent = new Intent(this, ManageCardActivity.class);
			tabHost.addTab(tabHost.newTabSpec("login_tab").setIndicator("")
					.setContent(userIntent));
			tabHost.addTab(tabHost.newTabSpec("manageCard_tab")
					.setIndicator("").setContent(cardIntent));
			tabHost.addTab(tabHost.newTabSpec("manageTransaction_tab")
					.setIndicator("").setContent(transactionIntent));
			tabHost.setCurrentTab(1);
			showManageCardTab();
			AppState.currentTab = "managecard";
			AppState.targetPage = "";

		} else if ("managetransation".equals(AppState.targetPage)) {
			tabHost.clearAllTabs();
			// Like return_tran, this marks a transaction as present before showing the transaction
			// tab.
			AppState.transactionFlag = "1";
			userIntent = new Intent(this, ManageUserActivity.class);
			transactionIntent = new Intent(this,
					ManageTransactionActivity.class);
			transactionIntent.putExtra("result", result);
			transactionIntent.putExtra("sign", sign);
			cardIntent = new Intent(this, ManageCardActivity.class);
			tabHost.addTab(tabHost.newTabSpec("login_tab").setIndicator("")
					.setContent(userIntent));
			tabHost.addTab(tabHost.newTabSpec("manageCard_tab")
					.setIndicator("").setContent(cardIntent));
			tabHost.addTab(tabHost.newTabSpec("manageTransaction_tab")
					.setIndicator("").setContent(transactionIntent));
			tabHost.setCurrentTab(2);
			AppState.currentTab = "transaction";
			AppState.targetPage = "";
			showManageTransactionTab();

		} else {
			// Default view when nothing in AppState points elsewhere: the transaction tab at index
			// 2.
			tabHost.clearAllTabs();
			userIntent = new Intent(this, ManageUserActivity.class);
			transactionIntent = new Intent(this,
					ManageTransactionActivity.class);
			transactionIntent.putExtra("result", result);
			transactionIntent.putExtra("sign", sign);
			cardIntent = new Intent(this, ManageCardActivity.class);
			tabHost.addTab(tabHost.newTabSpec("login_tab").setIndicator("")
					.setContent(userIntent));
			tabHost.addTab(tabHost.newTabSpec("manageCard_tab")
					.setIndicator("").setContent(cardIntent));
			tabHost.addTab(tabHost.newTabSpec("manageTransaction_tab")
					.setIndicator("").setContent(transactionIntent));
			tabHost.setCurrentTab(2);
			AppState.currentTab = "transaction";
			showManageTransactionTab();
		}
		// Listeners are attached only after the tab and button state is set, so on the first
		// resume the setChecked calls above do not reach onCheckedChanged; on later resumes this
		// just sets the same listener again.
		transactionRadio.setOnCheckedChangeListener(this);
		userRadio.setOnCheckedChangeListener(this);
		cardRadio.setOnCheckedChangeListener(this);
		cancelRadio.setOnCheckedChangeListener(this);
		super.onResume();
	}
}
