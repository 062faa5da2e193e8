/*
 * Runs the activation and purchase screen: it shows the device id, takes an activation code, and
 * turns a paid order into a license file saved under Configs.MAPBAR_DATA_PATH. Each server call
 * opens the shared progress dialog, uses a new NaviHttpHandler held in the http field, and its
 * listener posts a numbered Message to mHandler2 or mHandler3, whose cases start the next step on
 * the UI thread. A purchase runs the product list, the full-screen buypageDialog whose page is
 * swapped by setContentView, a payment, an activation query, then the license query and download.
 * The static payIdType records which payment is under way.
 */
package com.ellaza.android.trybuynavi;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.alipay.client.AlipayClient;
import com.ellaza.android.alipay.client.PayResultListener;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import com.ellaza.android.pay.utils.CheckInfo;
import com.ellaza.android.pay.utils.IData;
import com.ellaza.android.pay.utils.Md5Encrypt;
import com.ellaza.android.pay.utils.ResultResumeEntity;
import com.ellaza.android.pay.utils.ResultResumeEntityDecoder;
import com.ellaza.android.pay.utils.UnionPayEntity;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.datamodel.DataAnalysis;
import com.unionpay.mobilepay.mpos.Const.UPOMP;
import com.unionpay.mobilepay.mpos.plugin.Activity.LoadingActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示注册页面。
 */
public class RegisterActivity extends Activity implements View.OnClickListener, PayResultListener, View.OnFocusChangeListener, IData, RadioGroup.OnCheckedChangeListener {
    private static final String PACKAGE = "com.ellaza.android.navigation";
    private static final String APP_PACKAGE = "com.ellaza.android.navigation";
    private static final String TAG = "RegisterActivity";
    
    private TextView tv_deviceId, tv_notice;
    private EditText et_cdkey, et_license, et_prepaidpage_input_content_phonenum,
            et_prepaidpage_input_content_money, et_prepaidpage_input_content_cardnum,
            et_prepaidpage_input_content_password;
    private Button btn_register_go, btn_tomap, btn_pay;
    /**
     * The last four layouts are inflated once in initNewView and are the pages that
     * buypageDialog.setContentView switches between: payment method choice, card input, card
     * review and submission result.
     */
    private LinearLayout ll_cdkey, ll_mobilepay, buyPageView, prepaidpageInputView,
            prepaidpageTypeView, resultPageView;
    private RadioButton radio1, radio3, radio2;
    private RadioGroup radiogroup;
    private LayoutInflater mInflater;
    /**
     * alertDialog holds the product list built by showAlert(Vector) so its item click can dismiss
     * it; buypageDialog is the full-screen, non-cancelable dialog that shows the purchase pages.
     */
    private Dialog alertDialog, buypageDialog;
    /**
     * The product the user picked in the list; its price, name and right_ri are copied into every
     * PayInfoNew entry on selection.
     */
    private PayInfo mInfo;
    private TextView tv_prepaidpage_type_content_password, tv_prepaidpage_type_content_phonenum,
            tv_prepaidpage_type_content_card, tv_prepaidpage_type_content_money,
            tv_resultpage_content_submitresult, tv_resultpage_content_ok;

    private TextView tv_prepaidpage_type_content_havemoney, tv_resultpage_content_result,
            tv_resultpage_content_tip;
    private Spinner parvalue;
    /**
     * Face values per card type: row 0 goes with ISTYPE "SZX", row 1 with "UNICOM", row 2 with
     * "TELECOM", as selected in onCheckedChanged.
     */
    private String[][] parValues = PARVALUES;
    /**
     * Sent as pd_FrpId and included in the signed text of toPayByCard; changed only by
     * onCheckedChanged, so it starts as the type of row 0.
     */
    private String ISTYPE = "SZX";
    private ArrayAdapter<String> adapter2 = null;
    // 充值卡返回支付id 0=支付宝 1=银联，2=易宝充值卡支付
    private static int payIdType = -1;
    /**
     * Static, so it survives a new instance of the activity; set when a product is picked and
     * shown on the card review page, and still null if the review page is reached before any pick.
     */
    private static String RIGHT_PRICE;
    private ImageButton iv_resultpage_title_back;
    /**
     * Empty until a payment succeeds; once set, btn_pay asks for the activation code of this order
     * through getActivation instead of starting a new purchase with toBuy.
     */
    private String paySuccessTradeNo = "";
    /**
     * Created lazily by showCheckDialog and reused for every request; dismissCheckDialog reads its
     * showing state to decide whether a response is still wanted.
     */
    private ProgressDialog checkProgressDialog;
    
    /**
     * The single notification id shared by showNotification and cancelNotify, so a cancel always
     * removes the notification that was posted.
     */
    private static final int NOTIFY_ID = 1001;
    // 银联支付返回结果的解析
    private ResultResumeEntityDecoder decoder;
    /**
     * Filled in onResume from the UnionPay plugin result and read again by mHandler3 case 6, so a
     * later retry queries the same merchant order id.
     */
    private ResultResumeEntity resultEntity;
    /**
     * Visible only after a card payment was accepted; each press repeats the activation query for
     * myTradeNo.
     */
    private Button bt_resultpage_content_reflash;
    /**
     * 输入时文本框每4个字符自动加“-”符号
     */
    private TextWatcher cdkeyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String txt = s.toString();
            // Dashes are stripped first so the grouping is rebuilt from scratch on every edit; for
            // example "ABCDE" gives "ABCD" then a dash before index 4, i.e. "ABCD-E".
            char[] chr = txt.replaceAll("-", "").toCharArray();
            String _txt = "";
            for (int i = 0; i < chr.length; i++) {
                if (i != 0 && i % 4 == 0) {
                    _txt += "-";
                }
                _txt += chr[i];
            }
            
            // setText fires this watcher again; the second pass rebuilds the same text, finds it
            // equal and stops, which ends the recursion. The cursor is moved to the end because
            // replacing the text would otherwise reset it.
            if (!txt.equals(_txt)) {
                et_cdkey.setText(_txt);
                et_cdkey.setSelection(_txt.length());
            }
        }
        
        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Same four-character grouping as cdkeyWatcher but for the license field; letters keep their
     * case here, for example "12a1b" becomes "12a1-b", and format uppercases them later when the
     * code is sent.
     */
    private TextWatcher licenseWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String txt = s.toString();
            // The length of chr counts only real characters, so a dash typed by the user at the
            // wrong place is dropped and re-inserted at a multiple of four.
            char[] chr = txt.replaceAll("-", "").toCharArray();
            String _txt = "";
            for (int i = 0; i < chr.length; i++) {
                if (i != 0 && i % 4 == 0) {
                    _txt += "-";
                }
                _txt += chr[i];
            }
            
            if (!txt.equals(_txt)) {
                // Writing through et_license rather than the Editable keeps the field and the
                // watcher in step; the re-entrant call exits through the equality test above.
                et_license.setText(_txt);
                et_license.setSelection(_txt.length());
            }
        }
        
        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the fixed activation screen, then prepares the purchase dialog pages in
        // initNewView; nothing is requested from the server until a button is pressed.
        super.onCreate(savedInstanceState);
        DebugManager.println(TAG, "====================onCreate");
        setContentView(R.layout.layer_register);
        
        // 银联支付初始化decoder类
        decoder = new ResultResumeEntityDecoder();
        
        tv_deviceId = (TextView) findViewById(R.id.tv_deviceId);
        ll_cdkey = (LinearLayout) findViewById(R.id.ll_cdkey);
        et_cdkey = (EditText) findViewById(R.id.et_cdkey);
        et_license = (EditText) findViewById(R.id.et_license);
        btn_register_go = (Button) findViewById(R.id.btn_register_go);
        
        btn_tomap = (Button) findViewById(R.id.btn_tomap);
        btn_tomap.setOnClickListener(this);
        
        tv_notice = (TextView) findViewById(R.id.tv_notice);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(this);
        ll_mobilepay = (LinearLayout) findViewById(R.id.ll_mobilepay);
        // The notice text depends on whether an earlier license check marked the product as
        // expired in ResultContainer.
        if (ResultContainer.bHaveExpired) {
            tv_notice.setText(getString(R.string.view_text_beexpired));
        } else {
            tv_notice.setText(getString(R.string.view_text_inputactivation));
        }
        
        // The help text is assembled as HTML and rendered in a WebView so the link and the size
        // and color tags take effect; only the first newline of the service phone string becomes a
        // line break.
        StringBuffer sb = new StringBuffer();
        sb.append("<font size='4px'>2. " + getString(R.string.view_text_computeraccess)
                + "</font><br><a href='http://sn.vendor.example'><font color='#2828FF' size='4px'>http://sn.vendor.example</font></a><font size='4px'>"
                + getString(R.string.view_text_buylicense) + "<br/><br/>"
                + getString(R.string.dialog_message_servicephone).replaceFirst("\n", "<br/>")
                + "</font><br/>");
        
        // The WebView is created in code and appended at the end of ll_main, after the views
        // declared in the layout.
        WebView wv = new WebView(RegisterActivity.this);
        wv.setBackgroundColor(Color.parseColor("#DFE7F2"));
        // A null base URL is passed, so the page is loaded from the string alone with the given
        // type and encoding.
        wv.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
        
        ViewGroup vg = (ViewGroup) findViewById(R.id.ll_main);
        vg.addView(wv);
        
        et_cdkey.addTextChangedListener(cdkeyWatcher);
        et_license.addTextChangedListener(licenseWatcher);
        
        btn_register_go.setOnClickListener(this);
        
        // 获取本机的设备码
        String diviceId = MapbarJNI.getInstance(this).getDeviceId();
        tv_deviceId.setText(diviceId);
        
        // When the NaviSwitch flag is off the cdkey row is removed from the layout entirely,
        // leaving only the license field.
        if (!NaviSwitch.isLicense_activatePND) {
            ll_cdkey.setVisibility(View.GONE);
        }
        
        // 初始化付费界面页面
        initNewView();
    }
    
    /**
     * Plain message dialog with one button that only closes it; used when local license
     * registration fails.
     */
    private void showAlert(String word) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(word);
        builder.setNegativeButton(getString(R.string.button_text_ok), null);
        builder.show();
    }
    
    /**
     * Shared by every request; each call replaces it, so the back key in the progress dialog can
     * only cancel the most recent request.
     */
    private NaviHttpHandler http;
    
    /**
     * Inflates and wires all purchase pages once; later steps never inflate again, they only swap
     * these views into buypageDialog, so field values persist until explicitly cleared.
     */
    private void initNewView() {
        mInflater = LayoutInflater.from(this);
        buypageDialog = new Dialog(this, R.style.Dialog_Fullscreen);
        // The dialog cannot be closed with the back key; each page leaves through its own back or
        // cancel control handled in onClick.
        buypageDialog.setCancelable(false);
        // 支付页面整体
        buyPageView = (LinearLayout) mInflater.inflate(R.layout.layout_buypage_type, null);
        ImageButton iv_buypage_type_title_back = (ImageButton) buyPageView
                .findViewById(R.id.iv_buypage_type_title_back);
        TextView tv_buypage_type_content_alipay = (TextView) buyPageView
                .findViewById(R.id.tv_buypage_type_content_alipay);
        TextView tv_buypage_type_content_prepaid = (TextView) buyPageView
                .findViewById(R.id.tv_buypage_type_content_prepaid);
        TextView tv_buypage_type_content_unionpay = (TextView) buyPageView
                .findViewById(R.id.tv_buypage_type_content_unionpay);
        TextView tv_buypage_type_content_huafubao = (TextView) buyPageView
                .findViewById(R.id.tv_buypage_type_content_huafubao);
        iv_buypage_type_title_back.setOnClickListener(this);
        tv_buypage_type_content_alipay.setOnClickListener(this);
        tv_buypage_type_content_prepaid.setOnClickListener(this);
        tv_buypage_type_content_unionpay.setOnClickListener(this);
        tv_buypage_type_content_huafubao.setOnClickListener(this);
        /***********************************************************************/
        // 充值卡信息输入页面
        prepaidpageInputView = (LinearLayout) mInflater.inflate(
                R.layout.layout_prepaidpage_input, null);
        ImageButton iv_prepaidpage_input_title_back = (ImageButton) prepaidpageInputView
                .findViewById(R.id.iv_prepaidpage_input_title_back);
        iv_prepaidpage_input_title_back.setOnClickListener(this);
        TextView tv_prepaidpage_input_content_ok = (TextView) prepaidpageInputView
                .findViewById(R.id.tv_prepaidpage_input_content_ok);
        tv_prepaidpage_input_content_ok.setOnClickListener(this);
        TextView tv_prepaidpage_input_content_cancle = (TextView) prepaidpageInputView
                .findViewById(R.id.tv_prepaidpage_input_content_cancle);
        tv_prepaidpage_input_content_cancle.setOnClickListener(this);
        et_prepaidpage_input_content_phonenum = (EditText) prepaidpageInputView
                .findViewById(R.id.et_prepaidpage_input_content_phonenum);
        et_prepaidpage_input_content_money = (EditText) prepaidpageInputView
                .findViewById(R.id.et_prepaidpage_input_content_money);
        et_prepaidpage_input_content_cardnum = (EditText) prepaidpageInputView
                .findViewById(R.id.et_prepaidpage_input_content_cardnum);
        et_prepaidpage_input_content_password = (EditText) prepaidpageInputView
                .findViewById(R.id.et_prepaidpage_input_content_password);
        et_prepaidpage_input_content_phonenum.setOnFocusChangeListener(this);
        et_prepaidpage_input_content_money.setOnFocusChangeListener(this);
        et_prepaidpage_input_content_cardnum.setOnFocusChangeListener(this);
        et_prepaidpage_input_content_password.setOnFocusChangeListener(this);
        
        radiogroup = (RadioGroup) prepaidpageInputView.findViewById(R.id.radiogroup);
        radio1 = (RadioButton) prepaidpageInputView.findViewById(R.id.radio1);
        
        radio3 = (RadioButton) prepaidpageInputView.findViewById(R.id.radio3);
        radio2 = (RadioButton) prepaidpageInputView.findViewById(R.id.radio2);
        
        parvalue = (Spinner) prepaidpageInputView.findViewById(R.id.parvalue);
        
        // 初始化数据
        adapter2 = new ArrayAdapter<String>(this, R.layout.simple_spinner2, parValues[0]);
        // The spinner starts on row 0 of parValues, which matches the initial ISTYPE value.
        parvalue.setAdapter(adapter2);
        parvalue.setPrompt("选择充值卡面额");
        
        // 为单选按钮添加监听事件
        radiogroup.setOnCheckedChangeListener(this);
        
        /***********************************************************************/
        // 充值卡信息核对界面
        
        prepaidpageTypeView = (LinearLayout) mInflater.inflate(R.layout.layout_prepaidpage_type,
                null);
        ImageButton iv_prepaidpage_type_title_back = (ImageButton) prepaidpageTypeView
                .findViewById(R.id.iv_prepaidpage_type_title_back);
        iv_prepaidpage_type_title_back.setOnClickListener(this);
        TextView tv_prepaidpage_type_content_ok = (TextView) prepaidpageTypeView
                .findViewById(R.id.tv_prepaidpage_type_content_ok);
        tv_prepaidpage_type_content_ok.setOnClickListener(this);
        TextView tv_prepaidpage_type_content_cancle = (TextView) prepaidpageTypeView
                .findViewById(R.id.tv_prepaidpage_type_content_cancle);
        tv_prepaidpage_type_content_cancle.setOnClickListener(this);
        
        tv_prepaidpage_type_content_phonenum = (TextView) prepaidpageTypeView
                .findViewById(R.id.tv_prepaidpage_type_content_phonenum);
        tv_prepaidpage_type_content_card = (TextView) prepaidpageTypeView
                .findViewById(R.id.tv_prepaidpage_type_content_card);
        tv_prepaidpage_type_content_password = (TextView) prepaidpageTypeView
                .findViewById(R.id.tv_prepaidpage_type_content_password);
        tv_prepaidpage_type_content_money = (TextView) prepaidpageTypeView
                .findViewById(R.id.tv_prepaidpage_type_content_money);
        tv_prepaidpage_type_content_havemoney = (TextView) prepaidpageTypeView
                .findViewById(R.id.tv_prepaidpage_type_content_havemoney);
        
        /**********************************************************************/
        // 添加信息显示提交结果
        resultPageView = (LinearLayout) mInflater.inflate(R.layout.layout_resultpage, null);
        
        iv_resultpage_title_back = (ImageButton) resultPageView
                .findViewById(R.id.iv_resultpage_title_back);
        tv_resultpage_content_submitresult = (TextView) resultPageView
                .findViewById(R.id.tv_resultpage_content_submitresult);
        tv_resultpage_content_result = (TextView) resultPageView
                .findViewById(R.id.tv_resultpage_content_result);
        tv_resultpage_content_tip = (TextView) resultPageView
                .findViewById(R.id.tv_resultpage_content_tip);
        tv_resultpage_content_ok = (TextView) resultPageView
                .findViewById(R.id.tv_resultpage_content_ok);
        
        iv_resultpage_title_back.setOnClickListener(this);
        // The tip stays hidden until a card submission is accepted in mHandler3 case 0.
        tv_resultpage_content_tip.setVisibility(View.INVISIBLE);

        bt_resultpage_content_reflash = (Button) resultPageView.findViewById(R.id.bt_resultpage_content_reflash);
        tv_resultpage_content_ok.setOnClickListener(this);
        bt_resultpage_content_reflash.setOnClickListener(this);
        // Resets the static payment type so a value left by an earlier instance does not make
        // onResume or mHandler3 act on a stale payment.
        payIdType = -1;
    }
    
    @Override
    public void onClick(View view) {
        // Every clickable view of the screen and of the four dialog pages routes here; the cases
        // form the page transitions of the purchase flow.
        final int viewID = view.getId();
        switch (viewID) {
            case R.id.btn_register_go:
                register();
                break;
            case R.id.btn_tomap:
                // Marks that the user chose to go on without activating before leaving for the
                // disclaimer screen.
                ResultContainer.bContinueUse = true;
                toDisclaimer();
                break;
            case R.id.btn_pay:
                // Before a successful payment the button fetches the product list; afterwards it
                // retries the activation query for the paid order.
                if (paySuccessTradeNo.length() == 0) {
                    toBuy();
                } else {
                    getActivation(paySuccessTradeNo);
                }
                break;
            case R.id.tv_buypage_type_content_alipay:
                // pay_items are used by position: entry 0 must be named "alipay", entry 1
                // "unionpay" and entry 2 "yeepay"; a missing entry or a different name shows a
                // toast instead of paying.
                if (vPayInfoNew != null && vPayInfoNew.size() > 0 &&
                        vPayInfoNew.get(0).e_name.trim().equalsIgnoreCase("alipay")) {
                    payIdType = -1;
                    toPayByAlipay(vPayInfoNew.get(0));
                } else {
                    Toast.makeText(this, "对不起,返回数据有误,咱不支持支付宝支付！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_buypage_type_content_prepaid:
                // Choosing the card method only opens the input page; no request is sent until the
                // review page is confirmed.
                payIdType = -1;
                if (buypageDialog != null) {
                    buypageDialog.setContentView(prepaidpageInputView);
                }
                break;
            case R.id.tv_buypage_type_content_unionpay:
                if (vPayInfoNew != null && vPayInfoNew.size() > 1 &&
                vPayInfoNew.get(1).e_name.trim().equalsIgnoreCase("unionpay")) {
                payIdType = -1;
                toPayByUnionpay(vPayInfoNew.get(1));
                } else {
                    Toast.makeText(this, "对不起,返回数据有误,咱不支持银联支付！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_buypage_type_title_back:
                if (buypageDialog != null && buypageDialog.isShowing()) {
                    buypageDialog.dismiss();
                }
                break;
            case R.id.tv_prepaidpage_input_content_ok:
                // Input rules: the phone number must have exactly 11 characters, and the card
                // number and password at least 15 each; the empty-string tests are already
                // excluded by those lengths.
                if (et_prepaidpage_input_content_phonenum.getText().toString().length() != 11
                        || et_prepaidpage_input_content_phonenum.getText().toString().equals("")
                        || et_prepaidpage_input_content_password.getText().toString().equals("")
                        || et_prepaidpage_input_content_password.getText().toString().length() < 15
                        || et_prepaidpage_input_content_cardnum.getText().toString().equals("")
                        || et_prepaidpage_input_content_cardnum.getText().toString().length() < 15) {
                    Toast.makeText(this, "请检查您的手机号码,卡号,密码输入是否输入完整!", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    if (buypageDialog != null) {
                        buypageDialog.setContentView(prepaidpageTypeView);
                    }
                    // The review page shows copies of the inputs; toPayByCard later reads the
                    // card, password and face value from these text views, not from the edit
                    // fields.
                    tv_prepaidpage_type_content_phonenum.setText(et_prepaidpage_input_content_phonenum.getText().toString());
                    tv_prepaidpage_type_content_card.setText(et_prepaidpage_input_content_cardnum.getText().toString());
                    tv_prepaidpage_type_content_password.setText(et_prepaidpage_input_content_password.getText().toString());
                    tv_prepaidpage_type_content_money.setText(RIGHT_PRICE + " 元");
                    // The selected spinner item becomes the card amount; it is copied into the
                    // money field and then to the review page, whose text toPayByCard trims.
                    et_prepaidpage_input_content_money.setText(parvalue.getSelectedItem().toString());
                    tv_prepaidpage_type_content_havemoney.setText(et_prepaidpage_input_content_money.getText().toString());
                }
                break;
            case R.id.iv_prepaidpage_input_title_back:
            // Both the title back button and cancel return to the method page and clear all four
            // inputs, so a later card payment starts empty.
            case R.id.tv_prepaidpage_input_content_cancle:
                if (buypageDialog != null) {
                    buypageDialog.setContentView(buyPageView);
                }
                et_prepaidpage_input_content_phonenum.setText("");
                et_prepaidpage_input_content_money.setText("");
                et_prepaidpage_input_content_cardnum.setText("");
                et_prepaidpage_input_content_password.setText("");
                break;

            case R.id.tv_prepaidpage_type_content_ok:
                if (vPayInfoNew != null && vPayInfoNew.size() > 2 &&
                vPayInfoNew.get(2).e_name.trim().equalsIgnoreCase("yeepay")) { 
                    toPayByCard(vPayInfoNew.get(2));
                } else {
                    Toast.makeText(this, "对不起,返回数据有误,咱不支持充值卡支付！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_prepaidpage_type_content_cancle:
            case R.id.iv_prepaidpage_type_title_back:
                if (buypageDialog != null) {
                    buypageDialog.setContentView(prepaidpageInputView);
                }
                break;
            case R.id.bt_resultpage_content_reflash:
                // Repeats the activation query for the order number kept by toPayByCard; the
                // answer arrives in mHandler3.
                getActivationNew(myTradeNo);
            break;
            // Closing the result page marks the payment as done: btn_pay is relabeled and
            // remembers myTradeNo, so its next press calls getActivation for that order.
            case R.id.tv_resultpage_content_ok:
                if (buypageDialog != null && buypageDialog.isShowing()) {
                    buypageDialog.dismiss();
                }
                btn_pay.setText(getString(R.string.btn_paysuccess));
                paySuccessTradeNo = myTradeNo;
                et_prepaidpage_input_content_phonenum.setText("");
                et_prepaidpage_input_content_money.setText("");
                et_prepaidpage_input_content_cardnum.setText("");
                et_prepaidpage_input_content_password.setText("");
                break;
            // Goes back to the review page, whose text views keep the old values even though the
            // input fields are cleared here.
            case R.id.iv_resultpage_title_back:
                if (buypageDialog != null) {
                    buypageDialog.setContentView(prepaidpageTypeView);
                }
                et_prepaidpage_input_content_phonenum.setText("");
                et_prepaidpage_input_content_money.setText("");
                et_prepaidpage_input_content_cardnum.setText("");
                et_prepaidpage_input_content_password.setText("");
                break;
        }
    }
    /**
     * 向服务器请求银联交易订单
     */
    private void toPayByUnionpay(PayInfoNew payinfo) {
        showCheckDialog(getString(R.string.dialog_message77));
        // getTradeNo must run first because it also sets MERCHANTORDERTIME, which both the URL and
        // the signed text read.
        String orderid = getTradeNo();
        String url = "http://manage.pay.vendor.example/mis/req2UnionPay.do?method=req2UnionPayAction" +
                "&merchantOrderId=" + orderid +
                "&merchantOrderTime=" + MERCHANTORDERTIME +
                "&merchantOrderAmt=" + payinfo.right_price +
                "&merchantOrderDesc=&dc=" + MapbarJNI.getInstance(RegisterActivity.this).getIMEI() + "&di=" +
                MapbarJNI.getInstance(RegisterActivity.this).getIMEI() + "&bc=" + ResultContainer.getBrand() + "&mc="
                + ResultContainer.getModel() + "&ri=" + payinfo.right_ri +
                "&mapbarsign=" +
                Md5Encrypt.md5("merchantOrderId=" + orderid + "&merchantOrderTime=" + MERCHANTORDERTIME
                        + "&merchantOrderAmt=" + payinfo.right_price 
                        + "&merchantOrderDesc=&transTimeout=&dc="
                        + MapbarJNI.getInstance(RegisterActivity.this).getIMEI()
                        + "&di=" + MapbarJNI.getInstance(RegisterActivity.this).getIMEI()
                        + "&bc=" + ResultContainer.getBrand() + "&mc=" + ResultContainer.getModel() +
                        "&ri=" + payinfo.right_ri +
                        "<SIGN_SECRET_PLACEHOLDER>");
        http = new NaviHttpHandler(this);
        http.setRequest(url, HttpHandler.HttpRequestType.POST);
        http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
            public void onResponse(int responseCode, String responseStatusLine, byte[] data) {
                UnionPayEntity entity = null;
                // Stays 4 unless the JSON parses; a parse error leaves a partly filled entity in
                // msg.obj, but case 4 of mHandler3 only shows the failure dialog.
                int code = 4; // 4表示失败
                // A false result means the progress dialog was already closed, for example by the
                // back key, so the response is dropped and no message is sent.
                if (dismissCheckDialog()) {
                    if (responseCode == 200 && data != null) {
                        String result = new String(data).trim();
                        try {
                            entity = new UnionPayEntity();
                            JSONObject jsonObject = new JSONObject(result);
                            // Both "result" and "returnValue" must be present; getBoolean and
                            // getString throw JSONException otherwise, which keeps the failure
                            // code.
                            boolean resultValue = jsonObject.getBoolean("result");
                            entity.setResult(resultValue);
                            String returnValue = jsonObject.getString("returnValue");
                            entity.setReturnValue(returnValue);
                            code = 3;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // 服务器失败
                        code = 4;
                    }
                    Message msg = mHandler3.obtainMessage();
                    msg.what = code;
                    msg.obj = entity;
                    mHandler3.sendMessage(msg);
                }
            }
        });
        http.execute(url);
    }
    
    /**
     * 向易宝（充值卡）服务器请求返回订单
     */
    private void toPayByCard(PayInfoNew info) {
        // Set before the request so mHandler3 case 1 treats the later activation answer as a card
        // payment.
        payIdType = 2;
        showCheckDialog(getString(R.string.dialog_message86));
        // Kept in a field because the refresh button and the ok button on the result page reuse
        // this order number.
        myTradeNo = getTradeNo();
        String url = "http://manage.pay.vendor.example/mis/req2YeePay.do?method=req2YeePayAction&p2_Order="
                + myTradeNo
                + "&p3_Amt=" + info.right_price
                + "&p4_verifyAmt=true"
                + "&pd_FrpId="
                + ISTYPE
                + "&pa7_cardAmt="
                + tv_prepaidpage_type_content_havemoney.getText().toString()
                        .substring(0, tv_prepaidpage_type_content_havemoney.getText().toString()
                                .length() - 1).trim()
                + "&pa8_cardNo=" + tv_prepaidpage_type_content_card.getText().toString()
                + "&pa9_cardPwd=" + tv_prepaidpage_type_content_password.getText().toString()
                + "&dc="
                + MapbarJNI.getInstance(RegisterActivity.this).getIMEI()
                + "&di="
                + MapbarJNI.getInstance(RegisterActivity.this).getIMEI()
                + "&bc=" + ResultContainer.getBrand() + "&mc=" + ResultContainer.getModel() + "&ri="+ info.right_ri
                + "&mapbarsign="
                + Md5Encrypt.md5("p2_Order=" + myTradeNo + "&p3_Amt=" + info.right_price
                        + "&p4_verifyAmt=true&p5_Pid=&p6_Pcat=&p7_Pdesc=&pa_MP=" +
                        "&pa7_cardAmt="
                        + tv_prepaidpage_type_content_havemoney.getText().toString()
                                .substring(0,
                                        tv_prepaidpage_type_content_havemoney.getText().toString()
                                                .length() - 1).trim()
                        + "&pa8_cardNo=" + tv_prepaidpage_type_content_card.getText().toString()
                        + "&pa9_cardPwd=" + tv_prepaidpage_type_content_password.getText().toString()
                        + "&pd_FrpId="
                        + ISTYPE
                        + "&dc="
                        + MapbarJNI.getInstance(RegisterActivity.this).getIMEI()
                        + "&di="
                        + MapbarJNI.getInstance(RegisterActivity.this).getIMEI()
                        + "&bc=" + ResultContainer.getBrand() + "&mc=" + ResultContainer.getModel()
                        + "&ri=" + info.right_ri +  "<SIGN_SECRET_PLACEHOLDER>");
        http = new NaviHttpHandler(this);
        http.setRequest(url, HttpHandler.HttpRequestType.POST);
        http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
            public void onResponse(int responseCode, String responseStatusLine, byte[] data) {
                if (dismissCheckDialog()) {
                    // 0 hands the parsed reply to mHandler3 case 0; 4 covers both a non-200 answer
                    // and a reply without the expected JSON fields.
                    int code = 4; // 4表示失败
                    MapbarPayInfo mapbarPayInfo = new MapbarPayInfo();
                    if (responseCode == 200 && data != null) {
                        String result = new String(data).trim();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean resultValue = jsonObject.getBoolean("result");
                            mapbarPayInfo.setResultValue(resultValue);
                            String returnValue = jsonObject.getString("returnValue");
                            mapbarPayInfo.setReturnValue(returnValue);
                            code = 0;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // 服务器失败
                        code = 4;
                    }
                    Message msg = mHandler3.obtainMessage();
                    msg.what = code;
                    msg.obj = mapbarPayInfo;
                    mHandler3.sendMessage(msg);
                }
            }
        });
        http.execute(url);
    }
    
    /**
     * Fetches the products and payment methods for this brand and model; a usable list goes to
     * mHandler2 case 5, which opens the product chooser.
     */
    private void toBuy() {
        showCheckDialog(getString(R.string.dialog_message77));
        String url = "http://home.vendor.example/app/?tp=115&bc=" + ResultContainer.getBrand()
                + "&mc=" + ResultContainer.getModel();
        
        http = new NaviHttpHandler(this);
        http.setRequest(url, HttpHandler.HttpRequestType.POST);
        http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
            public void onResponse(int responseCode, String responseStatusLine, byte[] data) {
                if (dismissCheckDialog()) {
                    Vector<PayInfo> vPayInfo = null;
                    int resultCode;
                    if (responseCode == 200 && data != null) {
                        String result = new String(data).trim();
                        String error_id = "";
                        // Values are cut out by splitting on the quoted key; for a reply
                        // containing "error_id":"000", parts[1] starts with 000 followed by a
                        // quote, and splitting that on the quote leaves "000". A missing key keeps
                        // the empty default.
                        String[] parts = result.split("\"error_id\":\"");
                        if (parts.length > 1) {
                            error_id = parts[1].split("\"")[0];
                        }
                        String map_right_type = "";
                        // Takes the text between the opening bracket of map_right_type and the
                        // first closing bracket, so the product objects must not contain a bracket
                        // themselves.
                        parts = result.split("\"map_right_type\":\\[");
                        if (parts.length > 1) {
                            map_right_type = parts[1].split("\\]")[0];
                        }
                        String notify_url = "";
                        parts = result.split("\"notify_url\":\"");
                        if (parts.length > 1) {
                            notify_url = parts[1].split("\"")[0];
                        }
                        
                        if (error_id.equals("000") && map_right_type.length() > 0) {
                            vPayInfo = new Vector<PayInfo>();
                            // Splitting on "},{" leaves a stray brace on the first and last item,
                            // which is harmless because each field is again found by searching for
                            // its quoted key.
                            String[] info = map_right_type.split("\\},\\{");
                            for (int i = 0; i < info.length; i++) {
                                String right_id = "";
                                String[] itemParts = info[i].split("\"right_id\":\"");
                                if (itemParts.length > 1) {
                                    right_id = itemParts[1].split("\"")[0];
                                }
                                String right_name = "";
                                itemParts = info[i].split("\"right_name\":\"");
                                if (itemParts.length > 1) {
                                    right_name = itemParts[1].split("\"")[0];
                                }
                                String right_price = "";
                                itemParts = info[i].split("\"right_price\":\"");
                                if (itemParts.length > 1) {
                                    right_price = itemParts[1].split("\"")[0];
                                }
                                // 解析各支付方式
                                try {
                                    JSONObject resultJsonArray = new JSONObject(result);
                                    JSONArray jsonarray = resultJsonArray.getJSONArray("pay_items");
                                    // The method list is rebuilt for each product, so after the
                                    // loop every PayInfoNew carries the last product's name, price
                                    // and id; the click handler in showAlert(Vector) later
                                    // rewrites them with the chosen product.
                                    vPayInfoNew = new Vector<RegisterActivity.PayInfoNew>();
                                    for (int j = 0; j < jsonarray.length(); j++) {
                                        JSONObject jsonObject = jsonarray.getJSONObject(j);
                                        String ename = jsonObject.getString("ename");
                                        String cname = jsonObject.getString("cname");
                                        String notify_url_item = jsonObject.getString("notify_url");
                                        // Each method's notify URL gets "ri=" plus the product id
                                        // appended, which showAlert(Vector) relies on when it cuts
                                        // at the last "ri=".
                                        PayInfoNew payInfoNew = new PayInfoNew(right_name, right_price, notify_url_item +"ri="+ right_id,
                                                right_id,ename,cname);
                                        vPayInfoNew.addElement(payInfoNew);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The product entry uses the top-level notify_url, while the
                                // methods use their own per-item notify_url from pay_items.
                                PayInfo payInfo = new PayInfo(right_name, right_price, notify_url
                                        + "ri=" + right_id, right_id);
                                vPayInfo.addElement(payInfo);
                            }
                            
                            // 5 opens the product list, 4 reports a reply with an error id other
                            // than "000" or no products, and 2 below reports a failed HTTP
                            // request.
                            if (vPayInfo.size() > 0) {
                                resultCode = 5;
                            } else {
                                resultCode = 4;
                            }
                        } else {
                            resultCode = 4;
                        }
                    } else {
                        resultCode = 2;
                    }
                    Message msg = mHandler2.obtainMessage();
                    msg.what = resultCode;
                    msg.obj = vPayInfo;
                    mHandler2.sendMessage(msg);
                }
            }
        });
        http.execute(url);
    }
    /**
     * Static and shared with any other instance; filled by toBuy, rewritten on product choice and
     * read by position in onClick.
     */
    public static Vector<PayInfoNew> vPayInfoNew = null;

    /**
     * Callback of the AlipayClient started in toPayByAlipay; result code 9000 is treated as
     * success and the trade number then drives the activation query.
     */
    @Override
    public void onResult(int payResultCode, String payResultMessage, String tradeNo) {
        if (payResultCode == 9000) {
            if (buypageDialog != null && buypageDialog.isShowing()) {
                buypageDialog.dismiss();
            }
            // The activation query starts before paySuccessTradeNo is set; both refer to the same
            // tradeNo, so a later retry through btn_pay asks for the same order.
            getActivation(tradeNo);
            paySuccessTradeNo = tradeNo;
            btn_pay.setText(getString(R.string.btn_paysuccess));
        } else {
            String message = payResultMessage;
            // Any other code shows the message supplied by the payment client with only an ok
            // button.
            showErrorAlert(message, null, getString(R.string.cmd_ok));
        }
    }
    
    /**
     * Asks the server for the activation code of a paid order and reports to mHandler2: 7 carries
     * the code and leads to registration, 6 covers a refused or failed query and offers a retry
     * that presses btn_pay again.
     */
    private void getActivation(String tradeNo) {
        showCheckDialog(getString(R.string.dialog_message_getactivation));
        String url = "http://home.vendor.example/app/?tp=116&no=" + tradeNo;
        
        http = new NaviHttpHandler(this);
        http.setRequest(url, HttpHandler.HttpRequestType.POST);
        http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
            public void onResponse(int responseCode, String responseStatusLine, byte[] data) {
                if (dismissCheckDialog()) {
                    int resultCode;
                    String active_code = "";
                    if (responseCode == 200 && data != null) {
                        String result = new String(data).trim();
                        
                        String error_id = "";
                        String[] parts = result.split("\"error_id\":\"");
                        if (parts.length > 1) {
                            error_id = parts[1].split("\"")[0];
                        }
                        
                        String no_status = "";
                        parts = result.split("\"no_status\":\"");
                        if (parts.length > 1) {
                            no_status = parts[1].split("\"")[0];
                        }
                        
                        parts = result.split("\"active_code\":\"");
                        if (parts.length > 1) {
                            active_code = parts[1].split("\"")[0];
                        }
                        // Success needs all three: error_id "000", no_status "000" and a non-empty
                        // active_code; otherwise the empty or partial code is still sent but
                        // ignored by case 6.
                        if (error_id.equals("000") && no_status.equals("000")
                                && active_code.length() > 0) {
                            resultCode = 7;
                        } else {
                            resultCode = 6;
                        }
                    } else {
                        // 服务器失败
                        resultCode = 6;
                    }
                    Message msg = mHandler2.obtainMessage();
                    msg.what = resultCode;
                    msg.obj = active_code;
                    mHandler2.sendMessage(msg);
                }
            }
        });
        http.execute(url);
    }
    
    /**
     * Same query as getActivation but answered through mHandler3 with its own codes: 1 carries the
     * code, 5 means the server refused, 4 means the HTTP request failed.
     */
    private void getActivationNew(String tradeNo) {
        showCheckDialog(getString(R.string.dialog_message_getactivation));
        String url = "http://home.vendor.example/app/?tp=116&no=" + tradeNo;
        
        http = new NaviHttpHandler(this);
        http.setRequest(url, HttpHandler.HttpRequestType.POST);
        http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
            public void onResponse(int responseCode, String responseStatusLine, byte[] data) {
                if (dismissCheckDialog()) {
                    int resultCode;
                    String active_code = "";
                    if (responseCode == 200 && data != null) {
                        String result = new String(data).trim();
                        
                        String error_id = "";
                        String[] parts = result.split("\"error_id\":\"");
                        if (parts.length > 1) {
                            error_id = parts[1].split("\"")[0];
                        }
                        
                        String no_status = "";
                        parts = result.split("\"no_status\":\"");
                        if (parts.length > 1) {
                            no_status = parts[1].split("\"")[0];
                        }
                        
                        parts = result.split("\"active_code\":\"");
                        if (parts.length > 1) {
                            active_code = parts[1].split("\"")[0];
                        }
                        if (error_id.equals("000") && no_status.equals("000")
                                && active_code.length() > 0) {
                            resultCode = 1;
                        } else {
                            resultCode = 5;
                        }
                    } else {
                        // Unlike getActivation, an HTTP failure here has its own code, so
                        // mHandler3 shows the server error dialog instead of the payment retry
                        // prompt.
                        resultCode = 4;
                    }
                    Message msg = mHandler3.obtainMessage();
                    msg.what = resultCode;
                    msg.obj = active_code;
                    mHandler3.sendMessage(msg);
                }
            }
        });
        http.execute(url);
    }
    
    /**
     * 向服务器请求支付宝订单
     */
    private void toPayByAlipay(PayInfoNew payInfoNew) {
        // 0=支付宝 1=银联，2=易宝充值卡支付
        payIdType = 0;
        AlipayClient client = new AlipayClient(this, getTradeNo(), getString(R.string.app_name), payInfoNew.right_name,
                payInfoNew.right_price, payInfoNew.notify_url);
        client.setListener(this);
        client.pay();
    }
    
    private String HUAFUBAOORDERTIME;// 话付宝当前交易订单支付时间格式为8位
    private String MERCHANTORDERTIME;// 银联支付当前交易订单支付时间格式为14位
    /**
     * Builds an order number from the current milliseconds followed by a 14-character device part,
     * and stores the two order timestamps as a side effect.
     */
    private String getTradeNo() {
        String imei = ResultContainer.mHTTPIMEI;
        // Without a device id from ResultContainer the wifi MAC address is used; wifi is switched
        // on only for the read and switched off again if this method turned it on.
        if (imei == null || imei.trim().length() == 0) {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            boolean bOpenWifi = false;
            int state = wifiManager.getWifiState();
            if (state != WifiManager.WIFI_STATE_ENABLED && state != WifiManager.WIFI_STATE_ENABLING) {
                wifiManager.setWifiEnabled(true);
                bOpenWifi = true;
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                imei = "";
            } else {
                // Colons are removed, so a 17-character MAC becomes 12 characters before padding.
                imei = wifiInfo.getMacAddress().replaceAll(":", "");
            }
            
            if (bOpenWifi) {
                wifiManager.setWifiEnabled(false);
            }
        }
        
        // The device part is forced to exactly 14 characters: longer values are cut, shorter ones
        // are padded with zeros, so a 12-character value gets two zeros appended.
        int len = imei.length();
        if (len > 14) {
            imei = imei.substring(0, 14);
        } else if (len < 14) {
            StringBuffer sb = new StringBuffer(imei);
            for (int i = 0; i < 14 - len; i++) {
                sb.append("0");
            }
            imei = sb.toString();
        }
        
        // One timestamp feeds the order number and both formatted times, so they describe the same
        // moment; with a 13-digit millisecond value the returned order number has 27 characters.
        long now = System.currentTimeMillis();
        /***********************************************************************/
        //添加银联、话付宝订单年月时间
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMddhhmmss");
        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMdd");
        //银联支付所需要的当前请求支付时间
        MERCHANTORDERTIME = formatter1.format(new Date(now));//yyyyMMddhhmmss ,14位
        HUAFUBAOORDERTIME = formatter2.format(new Date(now));//yyyyMMdd,8位
        /***********************************************************************/
        return now + imei;
    }
    
    /**
     * 获得地图数据的类型
     * 
     * @return
     */
    private String getDataType() {
        String dataType = "";
        FileInputStream propsIn = null;
        try {
            propsIn = new FileInputStream(Configs.MAPBAR_DATA_PATH + "other/tag.bin");
            Properties props = new Properties();
            props.load(propsIn);
            dataType = props.getProperty("datatype");
        } catch (Exception e) {
        } finally {
            if (propsIn != null) {
                try {
                    propsIn.close();
                } catch (Exception e) {
                }
            }
        }
        return dataType;
    }
    
    /**
     * 注册 注册时，license内容不可为空。
     */
    private void register() {
        InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding the keyboard needs a view that currently has focus, because the window token
        // comes from getCurrentFocus.
        input.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        
        String license = et_license.getText().toString();
        if (license.trim().length() == 0) {
            Toast.makeText(this, getString(R.string.toast_text_activationnull), 0).show();
        } else {
            // The code is normalized to four dash-separated groups before being URL-encoded into
            // the cn parameter.
            license = format(license);
            
            String deviceId = MapbarJNI.getInstance(this).getIMEI();
            String url = "http://home.vendor.example/app/?tp=113&dc=" + deviceId + "&di="
                    + deviceId + "&cn=" + DataAnalysis.encodeUTF8(license) + "&bc=" + ResultContainer.getBrand() + "&mc=" + ResultContainer.getModel();
            showCheckDialog(getString(R.string.dialog_message_getactivationinformation));
            http = new NaviHttpHandler(this);
            http.setRequest(url, HttpHandler.HttpRequestType.POST);
            http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
                public void onResponse(int responseCode, String responseStatusLine, byte[] data) {
                    if (dismissCheckDialog()) {
                        String license_url = "";
                        int resultCode;
                        if (responseCode == 200 && data != null) {
                            String result = new String(data).trim();
                            
                            String error_id = "";
                            String[] parts = result.split("\"error_id\":\"");
                            if (parts.length > 1) {
                                error_id = parts[1].split("\"")[0];
                            }
                            
                            String card_status = "";
                            parts = result.split("\"card_status\":\"");
                            if (parts.length > 1) {
                                card_status = parts[1].split("\"")[0];
                            }
                            
                            parts = result.split("\"license_url\":\"");
                            if (parts.length > 1) {
                                license_url = parts[1].split("\"")[0];
                            }
                            
                            // Decision table: error_id "000" with card_status "000" or "002" and a
                            // non-empty license_url gives 0 (download), the same status without a
                            // URL gives 8 (code already used), any other status or error id gives
                            // 1; an HTTP failure gives 2.
                            if (error_id.equals("000")) {
                                if ((card_status.equals("000") || card_status.equals("002"))) {
                                    if (license_url.trim().length() > 0) {
                                        resultCode = 0;
                                    } else {
                                        resultCode = 8;
                                    }
                                } else {
                                    resultCode = 1;
                                }
                            } else {
                                resultCode = 1;
                            }
                        } else {
                            // 服务器失败
                            resultCode = 2;
                        }
                        Message msg = mHandler2.obtainMessage();
                        msg.what = resultCode;
                        msg.obj = license_url;
                        mHandler2.sendMessage(msg);
                    }
                }
            });
            
            http.execute(url);
        }
    }
    
    /**
     * 下载授权文件
     */
    private void downLicense(String url) {
        showCheckDialog(getString(R.string.dialog_message_activationcorrect));
        http = new NaviHttpHandler(this);
        http.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);
        http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
            public void onResponse(int responseCode, String responseStatusLine, byte[] data) {
                if (dismissCheckDialog()) {
                    int code;
                    if (responseCode == 200 && data != null) {
                        // The body is stored before the success code is posted, so checkLicense in
                        // case 3 reads the new file.
                        saveLicense(data);
                        code = 3;
                        // Clearing the payment type here keeps onResume and mHandler3 from acting
                        // on the finished payment again.
                        payIdType = -1;
                    } else {
                        // 服务器失败
                        code = 2;
                    }
                    Message msg = mHandler2.obtainMessage();
                    msg.what = code;
                    mHandler2.sendMessage(msg);
                }
            }
        });
        http.execute(url);
    }
    
    /**
     * 保存授权文件，并在设备信息中记录已授权
     */
    public static void saveLicense(Object data) {
        Vector<String> vLine = ResultContainer.getLocalFileContent();
        if (vLine != null) {
            // The device information needs at least 12 lines because index 11 holds the licensed
            // flag; missing lines are padded with single spaces.
            while (vLine.size() < 12) {
                vLine.addElement(" ");
            }
            vLine.set(11, "true");
            ResultContainer.saveDeviceInformation(vLine);
        }
        
        File file = new File(Configs.MAPBAR_DATA_PATH);
        // The data folder is created when missing, because FileOutputStream does not create parent
        // folders.
        if (!file.exists()) {// 目录不存在则创建
            file.mkdirs();
        }
        
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(Configs.MAPBAR_DATA_PATH + "license.dat");
            out.write((byte[]) data);
            // Any write error, including data that is not a byte array, is caught and dropped, so
            // callers get no signal of failure.
            out.flush();
        } catch (Exception e) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }
    
    /**
     * Shows the products as a single-choice list; picking one fixes the price and product id for
     * every payment method and opens the method page.
     */
    private void showAlert(final Vector<PayInfo> vPayInfo) {
        final String[] operates = new String[vPayInfo.size()];
        for (int i = 0; i < vPayInfo.size(); i++) {
            // Each row reads as product name, two spaces, price and the currency string.
            operates[i] = vPayInfo.elementAt(i).right_name + "  " + vPayInfo.elementAt(i).right_price + getString(R.string.view_text_yuan);
        }
        
        ListView view = (ListView) LayoutInflater.from(this).inflate(R.layout.single_choice_list,
                null);
        
        ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(this,
                R.layout.simple_list_item2, operates);
        
        view.setAdapter(adapter1);
        
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // Resets the payment type because a new product starts a new purchase.
                payIdType = -1;
                alertDialog.dismiss();
                mInfo = vPayInfo.elementAt(position);
                RIGHT_PRICE = mInfo.right_price;
                for (int i = 0; vPayInfoNew != null && i < vPayInfoNew.size(); i++) {// 支付方式带上所选的产品
                    PayInfoNew way = vPayInfoNew.get(i);
                    // Replaces the product part of each method's notify URL: everything from the
                    // last "ri=" is cut and the chosen id appended, so a URL ending in ri=7
                    // becomes one ending in ri=9 for product 9. toBuy always appends "ri=", so the
                    // cut point exists.
                    vPayInfoNew.set(i, new PayInfoNew(mInfo.right_name, mInfo.right_price, way.notify_url.substring(0,
                            way.notify_url.lastIndexOf("ri=")) + "ri=" + mInfo.right_ri, mInfo.right_ri, way.e_name, way.c_name));
                }
                if (buypageDialog != null) {
                    buypageDialog.setContentView(buyPageView);
                    buypageDialog.show();
                }
                
            }
        });
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_chose);
        builder.setView(view);
        alertDialog = builder.show();
        
    }
    
    /**
     * Sends the same activation code query as register(), without hiding the keyboard; mHandler3
     * case 1 calls it after writing the received code into et_license.
     */
    protected void down() {
        String license = et_license.getText().toString();
        
        if (license.trim().length() == 0) {
            Toast.makeText(this, getString(R.string.toast_text_activationnull), 0).show();
        } else {
            // 规范许可号的格式（如：12A1-B23C-34D5-67EE）
            license = format(license);
            String deviceId = MapbarJNI.getInstance(this).getIMEI();
            String url = "http://home.vendor.example/app/?tp=113&dc=" + deviceId + "&di="
                    + deviceId + "&cn=" + DataAnalysis.encodeUTF8(license) + "&bc=" + ResultContainer.getBrand() + "&mc=" + ResultContainer.getModel();
            showCheckDialog(getString(R.string.dialog_message_getactivationinformation));
            http = new NaviHttpHandler(this);
            http.setRequest(url, HttpHandler.HttpRequestType.POST);
            http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
                public void onResponse(int responseCode, String responseStatusLine, byte[] data) {
                    if (dismissCheckDialog()) {
                        String license_url = "";
                        int resultCode;// 返回的结果码，0=下载授权文件，1=激活码不正确，2=服务器请求失败，8=激活码已被使用
                        if (responseCode == 200 && data != null) {
                            String result = new String(data).trim();
                            
                            String error_id = "";
                            String[] parts = result.split("\"error_id\":\"");
                            if (parts.length > 1) {
                                error_id = parts[1].split("\"")[0];
                            }
                            
                            String card_status = "";
                            parts = result.split("\"card_status\":\"");
                            if (parts.length > 1) {
                                card_status = parts[1].split("\"")[0];
                            }
                            
                            parts = result.split("\"license_url\":\"");
                            if (parts.length > 1) {
                                license_url = parts[1].split("\"")[0];
                            }
                            
                            if (error_id.equals("000")) {
                                if ((card_status.equals("000") || card_status.equals("002"))) {
                                    if (license_url.trim().length() > 0) {
                                        resultCode = 0;
                                    } else {
                                        resultCode = 8;
                                    }
                                } else {
                                    resultCode = 1;
                                }
                            } else {
                                resultCode = 1;
                            }
                        } else {
                            // 服务器失败
                            resultCode = 2;
                        }
                        Message msg = mHandler2.obtainMessage();
                        msg.what = resultCode;
                        msg.obj = license_url;
                        mHandler2.sendMessage(msg);
                    }
                }
            });
            http.execute(url);// 网络下载授权文件
        }
    }
    
    /**
     * Leaves for the disclaimer screen and closes this one; bNaviRunning is cleared first so the
     * next screen starts from the splash step.
     */
    private void toDisclaimer() {
        // 开启闪屏画面
        ResultContainer.bNaviRunning = false;
        Intent intent = new Intent();
        intent.setClass(this, DisclaimerActivity.class);
        startActivity(intent);
        finish();
    }
    
    /**
     * 显示信息
     * 
     * @param message
     *            信息
     * @param positiveStr
     *            是否显示确认按钮
     * @param negativeStr
     *            是否显示取消按钮
     */
    private void showErrorAlert(String message, final String positiveStr, String negativeStr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_message61);
        builder.setMessage(message);
        
        if (positiveStr != null && positiveStr.length() > 0) {
            builder.setPositiveButton(positiveStr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (positiveStr.equals(getString(R.string.dialog_btn_retry))) {
                        RegisterActivity.this.onClick(btn_pay);
                    } else {
                        toDisclaimer();
                    }
                }
            });
        }
        
        if (negativeStr != null && negativeStr.length() > 0) {
            builder.setNegativeButton(negativeStr, null);
        }
        
        // The dialog ignores every key except the center key, so the back key cannot close it and
        // the user must press one of its buttons.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    return false;// 确认键交给对话框处理
                }
                return true;// 其他按键都被屏蔽
            }
        });
        builder.show();
    }
    
    /**
     * 显示信息
     * 
     * @param message
     *            信息
     * @param positiveStr
     *            是否显示确认按钮
     * @param negativeStr
     *            是否显示取消按钮
     */
    private void showErrorAlertUnionpay(String message, final String positiveStr, String negativeStr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_message61);
        builder.setMessage(message);
        
        if (positiveStr != null && positiveStr.length() > 0) {
            builder.setPositiveButton(positiveStr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (positiveStr.equals(getString(R.string.dialog_btn_retry))) {
                        // A pending message 6 is dropped first, so a retry during the delay after
                        // a payment does not trigger two queries.
                        mHandler3.removeMessages(6);
                        mHandler3.sendEmptyMessage(6);
                    } else {
                        toDisclaimer();
                    }
                }
            });
        }
        
        if (negativeStr != null && negativeStr.length() > 0) {
            builder.setNegativeButton(negativeStr, null);
        }
        
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    return false;// 确认键交给对话框处理
                }
                return true;// 其他按键都被屏蔽
            }
        });
        builder.show();
    }
    
    /**
     * 显示检查的对话框
     * 
     * @param message
     *            信息
     */
    private void showCheckDialog(String message) {
        if (checkProgressDialog == null) {
            checkProgressDialog = new ProgressDialog(this);
        }
        checkProgressDialog.setMessage(message);
        checkProgressDialog.setIndeterminate(true);
        checkProgressDialog.setCancelable(true);
        checkProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent evnet) {
                boolean consumed = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_SEARCH:
                        consumed = true;
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        // After the cancel the dialog closes through its cancelable setting, so
                        // dismissCheckDialog later returns false and the listener drops any late
                        // response.
                        http.cancel(true);
                        break;
                }
                return consumed;
            }
        });
        checkProgressDialog.show();
    }
    
    /**
     * Returns true only when it closed a dialog that was showing; every response listener uses
     * this as the sign that the request is still wanted.
     */
    private boolean dismissCheckDialog() {
        boolean dismissed;
        if (checkProgressDialog != null && checkProgressDialog.isShowing()) {
            checkProgressDialog.dismiss();
            dismissed = true;
        } else {
            dismissed = false;
        }
        return dismissed;
    }
    
    /**
     * 规范许可号的格式（如：12A1-B23C-34D5-67EE）
     * 
     * @param str
     *            许可号
     */
    private String format(String str) {
        try {
            str = str.replaceAll("-", "").toUpperCase();
            int len = str.length();
            if (len > 16) {
                str = str.substring(0, 16);
            } else if (len < 16) {
                StringBuffer sb = new StringBuffer(str);
                for (int i = 0; i < 16 - len; i++) {
                    sb.append("0");
                }
                str = sb.toString();
            }
            // After the length is fixed at 16 every substring is in range, so the catch below is
            // not reached for a non-null input.
            str = str.substring(0, 4) + "-" + str.substring(4, 8) + "-" + str.substring(8, 12)
                    + "-" + str.substring(12);
        } catch (Exception e) {
            // 虽然catch，但确保不会执行到这里。
        }
        return str;
    }
    
    /**
     * Registers codes locally through MapbarJNI; empty inputs are passed unformatted because
     * format would pad them to a string of zeros.
     */
    private void register(String cdkey, String license) {
        String cdkeyFormatted = cdkey.length() > 0 ? format(cdkey) : cdkey;
        String licenseFormatted = license.length() > 0 ? format(license) : license;
        boolean isLicenseAvail = MapbarJNI.getInstance(RegisterActivity.this).registerLicense(
                cdkeyFormatted, licenseFormatted);
        if (isLicenseAvail) {
            // 显示注册成功
            AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
            builder.setMessage(getString(R.string.dialog_message70));
            builder.setNegativeButton(getString(R.string.button_text_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // On success the process is marked for termination, so finishing the
                            // activity makes onDestroy kill it.
                            Configs.PROCESS_IS_KILL = true;
                            finish();
                        }
                    });
            builder.show();
        } else {
            // 注册码无效请查证后重新输入
            String alertStr = getString(R.string.dialog_message69);
            showAlert(alertStr);
        }
        
    }
    
    /**
     * Dialog id 0 is a help message; removeDialog on ok drops the cached dialog so it is built
     * again next time.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.title_help));
                builder.setMessage(getString(R.string.dialog_message71));
                builder.setNegativeButton(getString(R.string.button_text_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(0);
                            }
                        });
                return builder.create();
                
            default:
                return super.onCreateDialog(id);
        }
    }
    
    /**
     * 结束进程
     */
    private void exit() {
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and sets the kill flag, so leaving activation here ends the
        // whole process in onDestroy.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Configs.PROCESS_IS_KILL = true;
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        DebugManager.println(TAG, "====================onStart");
    }
    
    @Override
    public void onStop() {
        super.onStop();
        DebugManager.println(TAG, "====================onStop");
    }
    
    /**
     * Removes the app notification, then, if a UnionPay payment was launched, reads the plugin
     * result and schedules the activation query.
     */
    @Override
    public void onResume() {
        cancelNotify(this);
        super.onResume();
        // 银联支付返回后检查支付结果
        if (payIdType == 1) {
            String result = UPOMP.getPayResult();
            if (decoder != null) {
                resultEntity = decoder.getEntity(result);
            }
            // A response code of "0000" is treated as a paid order; any other result or no decoded
            // entity leaves the purchase dialog open.
            if ((resultEntity != null) && "0000".equals(resultEntity.getRespCode())) {
                //成功,取得交易凭证,请发送请求获取激活码
                if (buypageDialog != null && buypageDialog.isShowing()) {
                    buypageDialog.dismiss();
                }
                showCheckDialog("请稍等...");
                Message msg = mHandler3.obtainMessage();
                msg.what = 6;
                // The merchant order id travels with the message, while mHandler3 case 6 reads it
                // again from resultEntity.
                msg.obj = resultEntity.getMerchantOrderId();
                // 延迟6000毫秒
                mHandler3.sendMessageDelayed(msg, 6000);
            }
        }
        DebugManager.println(TAG, "====================onResume");
    }
    
    @Override
    public void onRestart() {
        super.onRestart();
        DebugManager.println(TAG, "====================onReStart");
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MapbarExternal.onPause(this);
        DebugManager.println(TAG, "====================onPause");
    }
    
    /**
     * The process is ended here, after the normal activity teardown, only when an earlier step set
     * Configs.PROCESS_IS_KILL.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugManager.println(TAG, "====================onDestroy");
        if (Configs.PROCESS_IS_KILL) {
            exit();
        }
    }
    
    /**
     * True when the top activity of the current task belongs to APP_PACKAGE and is not its system
     * error dialog; an empty task list or any other exception gives false.
     */
    private boolean checkAppRuning() {
        boolean running = false;
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.RunningTaskInfo task = activityManager.getRunningTasks(1).get(0);
            String appName = task.topActivity.getClassName();
            if (!appName.equals("com.ellaza.android.navigation.SysErrDialogActivity")
                    && appName.startsWith(APP_PACKAGE)) {
                running = true;
            }
        } catch (Exception e) {
        }
        return running;
    }
    
    /**
     * 停止应用运行
     */
    private void stopApp() {
        if (MapbarJNI.getInstance(this) != null) {
            MapbarJNI.getInstance(this).setRuning(false);
        }
        if (!ResultContainer.isPhoneRuning) {
            SettingsUtils.releaseWakelock();
        }
    }
    
    /**
     * Posts an ongoing notification that reopens the given component as a launcher start, bringing
     * an existing instance to the top; it is posted under NOTIFY_ID.
     */
    private void showNotification(int id, ComponentName component) {
        
        Notification notification = new Notification(R.drawable.mapbar, getResources().getString(
                R.string.app_name), System.currentTimeMillis());
        
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(component);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        
        notification.setLatestEventInfo(this, getString(R.string.app_name),
                getString(R.string.app_running), contentIntent);
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        
        final NotificationManager notifManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notifManager.notify(NOTIFY_ID, notification);
    }
    
    /**
     * Removes the notification posted under NOTIFY_ID; onResume calls it on every return to this
     * screen.
     */
    private void cancelNotify(Context context) {
        final NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFY_ID);
    }
    
    /**
     * Together with mView, records the last focus event so mHandler can decide whether to clear
     * that field's error.
     */
    private boolean mFocused = false;// 标志当前控件是否是焦点
    private View mView;// 用于传递跳转焦点切换监听的回调控件
    /**
     * The only message mHandler handles; posted with a 200 ms delay from onFocusChange.
     */
    private static final int HANDLER_CODE_FOCUSCHANGE_SETERRORNULL = 0;// 发消息根据条件显示错误数据
    
    /**
     * 此处对控件获取焦点和失去焦点处监听回调事件是：
     * 焦点切换发消息，根据焦点处给控件打tag，显示提示；失去焦点处添加错误提示
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        mView = v;
        mFocused = hasFocus;
        if (hasFocus) {
            // The hint must be set in the layout; the tag stored here is what the focus-loss
            // branch reads back, so a field must gain focus before it can lose it.
            String hint = ((EditText) v).getHint().toString();
            ((EditText) v).setTag(hint);
            ((EditText) v).setHint("");
            // A field that gains focus while showing an error gets a delayed request to hide it,
            // unless one is already pending.
            if (((EditText) v).getError() != null && !((EditText) v).getError().equals("")
                    && !mHandler.hasMessages(HANDLER_CODE_FOCUSCHANGE_SETERRORNULL)) {
                mHandler.sendEmptyMessageDelayed(HANDLER_CODE_FOCUSCHANGE_SETERRORNULL, 200);
            }
        } else {
            ((EditText) v).setHint(((EditText) v).getTag().toString());
            boolean setError = CheckInfo.check(v);
            // A true result from CheckInfo.check schedules the clear message if none is pending,
            // and cancels it if one is, so the error set on the field just left stays visible.
            if (setError && !mHandler.hasMessages(HANDLER_CODE_FOCUSCHANGE_SETERRORNULL)) {
                mHandler.sendEmptyMessageDelayed(HANDLER_CODE_FOCUSCHANGE_SETERRORNULL, 200);
            }else if (setError && mHandler.hasMessages(HANDLER_CODE_FOCUSCHANGE_SETERRORNULL)){
            	mHandler.removeMessages(HANDLER_CODE_FOCUSCHANGE_SETERRORNULL);
            }
        }
    }

    
    /**
     * Clears the error only when the last recorded focus event was a gain, and only on that field;
     * the flag is reset so a second message does nothing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_CODE_FOCUSCHANGE_SETERRORNULL:
                    if (mFocused && mView != null) {//激活焦点是显示当前错误隐藏
                        ((EditText) mView).setError(null, null);
                        mFocused = false;
                    }
                    this.removeMessages(HANDLER_CODE_FOCUSCHANGE_SETERRORNULL);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };
    
    /**
     * Each card type button sets the code sent as pd_FrpId and loads its row of face values; any
     * other id leaves ISTYPE unchanged and sets a null adapter.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        ArrayAdapter<String> adapter2 = null;
        if (checkedId == radio1.getId()) {
            ISTYPE = "SZX";
            adapter2 = new ArrayAdapter<String>(this, R.layout.simple_spinner2, parValues[0]);
        }
        if (checkedId == radio2.getId()) {
            ISTYPE = "UNICOM";
            adapter2 = new ArrayAdapter<String>(this, R.layout.simple_spinner2, parValues[1]);
        }
        if (checkedId == radio3.getId()) {
            ISTYPE = "TELECOM";
            adapter2 = new ArrayAdapter<String>(this, R.layout.simple_spinner2, parValues[2]);
        }
        // The local adapter shadows the field of the same name, so the field keeps the adapter
        // created in initNewView.
        parvalue.setAdapter(adapter2);
        parvalue.setPrompt("请选择面值");
    }
    private String huafubaoID = "";
    /**
     * Written by toPayByCard and read by the refresh and ok buttons of the result page.
     */
    private String myTradeNo = "";// 商户订单号
    /**
     * Handles the product list, Alipay and code-entry path: codes 0, 3 and 7 continue the flow, 1,
     * 2, 4, 6 and 8 show dialogs, and 5 opens the product chooser.
     */
    private Handler mHandler2 = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // 下载授权文件
                    downLicense((String) msg.obj);
                    break;
                
                case 1:
                    // 激活码不正确
                    showErrorAlert(getString(R.string.dialog_message_activationincorrect), null,
                            getString(R.string.cmd_ok));
                    break;
                
                case 2:
                    // 服务器请求失败
                    showErrorAlert(getString(R.string.dialog_message79), null,
                            getString(R.string.cmd_ok));
                    break;
                
                case 3:
                    // 授权文件下载成功，检查授权
                    int code = MapbarJNI.getInstance(RegisterActivity.this).checkLicense();
                    // Only these return codes of checkLicense count as activated; then the expired
                    // flag is cleared and the ok button leads to the disclaimer screen, while any
                    // other code shows the failure text with the service phone.
                    if (code == 0 || code == 106 || code == 107 || code == 108 || code == 109
                            || code == 113) {
                        ResultContainer.bHaveExpired = false;
                        String message = getString(R.string.dialog_message_successfulactivation);
                        showErrorAlert(message, getString(R.string.cmd_ok), null);
                        
                    } else {
                        showErrorAlert(getString(R.string.dialog_message_activationfailed)
                                + getString(R.string.dialog_message_servicephone), null,
                                getString(R.string.cmd_ok));
                    }
                    break;
                
                case 4:
                    // HTTP获取服务器信息失败
                    showErrorAlert(getString(R.string.dialog_message_getdataretry), null,
                            getString(R.string.cmd_ok));
                    break;
                
                case 5:
                    // 获取支付包成功
                    Vector<PayInfo> vPayInfo = (Vector<PayInfo>) msg.obj;
                    if (vPayInfo != null && vPayInfo.size() > 0) {
                        // The list is shown only when it holds at least one product; an empty list
                        // is silently ignored.
                        showAlert(vPayInfo);
                    }
                    break;
                
                case 6:
                    // 获取激活码失败
                    showErrorAlert(RegisterActivity.this
                            .getString(R.string.dialog_message_getactivationretry),
                            getString(R.string.dialog_btn_retry),
                            getString(R.string.cmd_cancel));
                    break;
                
                case 7:
                    // 获取激活码成功
                    et_license.setText((String) msg.obj);
                    // Pressing the register button in code starts the same query a user press
                    // would, now with the received code in et_license.
                    onClick(btn_register_go);
                    break;
                
                case 8:
                    // 该激活码已被使用
                    showErrorAlert(getString(R.string.dialog_message_activationused), null,
                            getString(R.string.cmd_ok));
                    break;
            }
        }
    };
    /**
     * 
     * 处理银联、充值卡支付的请求结果及激活码查询
     * 
     */
    private Handler mHandler3 = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                MapbarPayInfo mapbarPayInfo = (MapbarPayInfo) msg.obj;
                // A refused card order shows the result page with only the failure text; the
                // refresh button and result lines stay hidden.
                if (!mapbarPayInfo.isResultValue()) {

                    // 服务器失败,跳转到网络失败页面
                    if (buypageDialog != null) {
                        buypageDialog.setContentView(resultPageView);
                    }
                    tv_resultpage_content_submitresult.setText("信息提交失败:请您检查网络正常后，返回信息页面，确认信息填写无误后重新提交!");
                    tv_resultpage_content_tip.setVisibility(View.INVISIBLE);
                    tv_resultpage_content_result.setVisibility(View.INVISIBLE);
                    bt_resultpage_content_reflash.setVisibility(View.INVISIBLE);
                } else {
                    payIdType = 2;
                    // 请求成功，跳转到提交成功页面，显示返回的商户订单
                    // 提交成功页面
                    tv_resultpage_content_tip.setVisibility(View.VISIBLE);
                    tv_resultpage_content_result.setVisibility(View.VISIBLE);
                    bt_resultpage_content_reflash.setVisibility(View.VISIBLE);
                    if (buypageDialog != null) {
                        buypageDialog.setContentView(resultPageView);
                    }
                    // The activation query uses the order id returned by the server, while the
                    // refresh button later uses myTradeNo.
                    getActivationNew(mapbarPayInfo.getReturnValue());
                }

                break;
            case 1:
                // 获取授权文件
                if (payIdType == 1) {// 银联交易
                    et_license.setText((String) msg.obj);
                    down();
                } else if (payIdType == 2) { // 充值卡支付
                    et_license.setText((String) msg.obj);
                    bt_resultpage_content_reflash.setVisibility(View.GONE);
                    tv_resultpage_content_result.setText("支付已成功");
                    down();
                }

                break;

            case 2:
                // 显示激活码
                et_license.setText((String) msg.obj);
                break;
            case 3://银联
                final UnionPayEntity entity = (UnionPayEntity) msg.obj;
                if (entity != null && entity.isResult()) {
                    // 跳转到银联支付界面
                    Thread t = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            //启动银联支付界面
                            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + entity.getReturnValue();
                            payIdType = 1;
                            Intent intent = new Intent(RegisterActivity.this, LoadingActivity.class);
                            Bundle mBundle = new Bundle();
                            mBundle.putString("xml", xml);
                            intent.putExtras(mBundle);
                            intent.setAction(Intent.ACTION_VIEW);
                            startActivity(intent);
                        }});
                    t.start();
                } else {
                    //接口访问出错
                    Toast.makeText(RegisterActivity.this, "请求服务器信息提交失败,请重新请求!", Toast.LENGTH_LONG).show();
                }
                break;
            case 4:
                // HTTP获取服务器信息失败
                showErrorAlert(getString(R.string.dialog_message79), null,getString(R.string.cmd_ok));
                break;
                
            case 5://银联，点确定提示
                //支付失败,请重新支付
                if (payIdType==1) {
                    showErrorAlertUnionpay(getString(R.string.dialog_message_getactivationretry),
                            getString(R.string.dialog_btn_retry),
                            getString(R.string.cmd_cancel));
                } else {
                	showErrorAlert(getString(R.string.dialog_message119), null,getString(R.string.cmd_ok));
                }
                
                break;
            case 6://银联，刷新查询支付状态
                // resultEntity is set only in onResume after a UnionPay return, so a retry without
                // one reports incomplete payment data instead of querying.
                if (resultEntity!=null) {
                    getActivationNew(resultEntity.getMerchantOrderId());
                } else {
                    //银联返回支付信息不全
                    showErrorAlert(getString(R.string.dialog_message117), null, getString(R.string.cmd_ok));
                }
                
                break;
            }
        }
    };
    /**用于获取充值卡支付请求的返回信息**/
    private class MapbarPayInfo {    
        private boolean resultValue;
        private String returnValue;
        
        public boolean isResultValue() {
            return resultValue;
        }
        public void setResultValue(boolean resultValue) {
            this.resultValue = resultValue;
        }
        public String getReturnValue() {
            return returnValue;
        }
        public void setReturnValue(String returnValue) {
            this.returnValue = returnValue;
        }
    }

    /**
     * One product from the product list; right_ri is the product id used in notify URLs and order
     * requests.
     */
    private class PayInfo {// 内部类，封装支付的信息
        public String right_name;// 产品名称
        public String right_price;// 产品价格
        public String notify_url;// 产品url链接
        public String right_ri;
        
        public PayInfo(String right_name, String right_price, String notify_url, String right_ri) {
            this.right_name = right_name;
            this.right_price = right_price;
            this.notify_url = notify_url;
            this.right_ri = right_ri;
        }
    }
    
    /**
     * One payment method tied to a product; e_name is matched by onClick against the expected
     * method at each list position.
     */
    private class PayInfoNew {// 支付的信息，带支付方式名称
        public String right_name;// 产品名称
        public String right_price;// 产品价格
        public String notify_url;// 产品url链接
        public String right_ri;
        public String e_name;// 英文名
        public String c_name;// 中文名
        
        public PayInfoNew(String right_name, String right_price, String notify_url, String right_ri,
                String e_name, String c_name) {
            this.right_name = right_name;
            this.right_price = right_price;
            this.notify_url = notify_url;
            this.right_ri = right_ri;
            this.e_name = e_name;
            this.c_name = c_name;
        }
    }
    
}
