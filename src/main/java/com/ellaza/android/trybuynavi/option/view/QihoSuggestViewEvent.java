/*
 * Checks this phone against a remote theft registry and shows the verdict in a text view. When the
 * view is registered, the code tests connectivity and hashes the IMEI joined with the CPU serial
 * (or the MAC address) into an upper-case MD5 hex string. It DES-encrypts that string, and the
 * token itself, with the token as key, and keeps both Base64 results in static fields. A worker
 * thread posts them as form fields and reports back through a Handler using message codes; these
 * show or dismiss dialogs, set the verdict text or raise a retry alert. A ten-second timer raises
 * the same alert if the progress dialog is still up.
 */
package com.ellaza.android.trybuynavi.option.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.util.AndroidUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * 奇虎ViewEvent层
 */
public class QihoSuggestViewEvent extends ViewEventAbs {
	
	/**
	 * Raw device id read in getPhoneState; it is joined with the CPU serial or MAC address before
	 * hashing.
	 */
	private String imei;
	
	private String HIMEI;//HIMEI=MD5(IMEI+CPUID)
	
	// 奇虎token
	private String Token = "YOUR_TOKEN";

	/**
	 * Request address, passed through HttpHandler.serverUrl before each post.
	 */
	private String url="https://fd.shouji.360.cn/query/theft?id=YOUR_APP_ID";
	
	// 加密Imei
	private static String encryptedImei;

	// 加密Token
	private static String encryptedToken;

	// ProgressDialog
	private ProgressDialog checkProgressDialog;

	/**
	 * Top bar found in registerListener; its back button is wired to keyBack.
	 */
	private OptionTopView optionTopView;

	/**
	 * Receives the verdict sentence chosen by the Handler.
	 */
	private TextView textView;
	
	/**
	 * Retry alert built by showErrorAlert; DIS_DIALOG closes it only while it is showing.
	 */
	private AlertDialog dialog;

	// Timer
	private Timer timer;
	
	
	public QihoSuggestViewEvent(ModType tag, ViewPara viewPara, IActivityProxy proxy) {
		super(tag, viewPara, proxy);
	}

	@Override
	public void doRefreshView(ViewPara viewPara) {
		
	}

	@Override
	public void registerListener(Dialog dialog) {
		
	}

	@Override
	public void registerListener(View v) {
		// context must be set before getPhoneState runs, since isConn and both dialogs read it.
		parentView=v;
		context=v.getContext();
		optionTopView=(OptionTopView) v.findViewById(R.id.option_top_qihoo_layout);
		textView=(TextView) v.findViewById(R.id.qihoo_text_state);
		optionTopView.addBackBtnListener(BtnBackListener);
		// Starts the check as soon as the layout is bound, so a query begins whenever the view is
		// registered while online.
		getPhoneState();
	}
	
	
	private void getPhoneState() {
		// 首先进行网络判断
		if (isConn(context)) {
			// 优先使用Cpuid，为空则获取mac地址
			String tempStr = AndroidUtil.getCPUSerial();
			// A null CPU serial falls back to the MAC address, so the hash input is the IMEI plus
			// whichever of the two was found.
			if (tempStr == null) {
				tempStr = AndroidUtil.getMACSource();
			}
			imei = AndroidUtil.getIMEI();
			// md5 yields 32 lower-case hex digits; they are upper-cased before encryption, so the
			// server receives, for example, 0A1B... rather than 0a1b....
			HIMEI = md5(imei + tempStr).toUpperCase(); // 进行md5加密获取HIMEI
			// Both encrypted values are written to static fields before the worker thread starts,
			// and sendPostRequest2 reads them from there, so this order must hold.
			encryptedImei = encryptdata(HIMEI, Token);
			encryptedToken = encryptdata(Token, Token);
			// 创建线程开始联网
			new Thread(new downloadThread()).start();
			// 开启定时器10秒后执行
			if (timer == null) {
				// The timer is created once and reused on retry, where another ConTask is simply
				// scheduled on it.
				timer = new Timer();
			}
			// This 10000 ms task is the only route to the failure alert when the request throws,
			// because the worker thread swallows its exceptions without sending any message.
			timer.schedule(new ConTask(), 10000);
		} else {
			// Offline: no thread or timer is started and the retry alert is shown directly.
			mHandler.sendEmptyMessage(GET_FAIL);
		}
	}
	/**
	 * Message codes posted by the worker thread, the timer task and getPhoneState; handleMessage
	 * runs them on the thread that created mHandler, so all dialog and text changes happen there.
	 */
	private static final int DIS_DIALOG = 101;
	private static final int SHOW_DIALOG = 102;
	private static final int GET_SUCCESS_LOST = 103;
	private static final int GET_SUCCESS_SAVE = 104;
	private static final int GET_FAIL = 105;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages are handled in the order sent, so a verdict text from 103 or 104 is set
			// before the DIS_DIALOG that sendPostRequest2 sends after it.
			switch (msg.what) {
			case DIS_DIALOG:
				// 消除加载dialog和提示dialog
				if (checkProgressDialog != null) {
					checkProgressDialog.dismiss();
				}
				// isShowing guards against dismissing an alert that its own buttons already
				// closed.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				break;
			case SHOW_DIALOG:
				// 显示ProgressDialog
				showDialog();
				break;
			case GET_SUCCESS_LOST:
				// 如果偷抢标识为1
				textView.setText("经鉴定，您的手机曾被人标记为被盗手机，您可以尝试联系卖家进行咨询，谢谢。");
				break;
			case GET_SUCCESS_SAVE:
				// 如果偷抢标识为0，安全使用
				textView.setText("经鉴定，您的手机未被人标记为被盗手机，请安心使用，谢谢。");
				break;
			case GET_FAIL:
				// 检测失败，显示错误提示
				showErrorAlert();
				break;
			default:
				break;
			}

		}
	};
	/**
	 * Runs the POST off the main thread; SHOW_DIALOG is queued first, so the progress dialog is up
	 * before any result message is handled.
	 */
	private class downloadThread implements Runnable {
		
		@Override
		public void run() {
			// 显示ProgressDialog
			mHandler.sendEmptyMessage(SHOW_DIALOG);
			// 进行网络请求
			try {
				// Exceptions are only printed; ConTask then reports the failure if the progress
				// dialog is still showing.
				sendPostRequest2(com.ellaza.android.net.HttpHandler.serverUrl(url));
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	private void showDialog() {

		// A new ProgressDialog is built on each call and replaces the field, so ConTask and
		// DIS_DIALOG act on the most recent one.
		checkProgressDialog = new ProgressDialog(context);
		checkProgressDialog.setMessage("联网查询中请稍后.......");
		checkProgressDialog.setCancelable(false);
		checkProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
				// Back dismisses the dialog even though it is not cancelable, and returning true
				// consumes every key. After Back, ConTask sees no showing dialog and raises no
				// alert.
				if(keyCode==KeyEvent.KEYCODE_BACK){
					checkProgressDialog.dismiss();
				}
				return true;
			}
		});
		if (!checkProgressDialog.isShowing()) {
			checkProgressDialog.show();
		}
	}
	@Override
	public void ModuleEvent(ActPara actPara) {
		
	}

	private View.OnClickListener BtnBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			keyBack();
		}
	};
	@Override
	public boolean keyBack() {
		// goBack runs before the base class handles the key, and the caller gets the base class
		// result.
		goBack();
		return super.keyBack();
	}
	@Override
	public Object storeUIData() {
		return null;
	}
	@Override
	public void onClick(View v) {
		
	}
	public void setQhData(OPTION_VIEW_TYPE optionQihuFun, Object obj) {
		// Sets the top bar title from a string resource, with 0 as the second argument.
		optionTopView.setTopView(
				R.string.option_qihu_tittle, 0);
	}
	
	/**
	 * 加密方法
	 * 
	 * @param data
	 *            待加密的字符串
	 * @param key
	 *            加密秘钥
	 * @return 加密后的base64可显示字符串
	 */
	public static String encryptdata(String data, String key) {
		// Both strings are turned into bytes with the platform default charset, and Base64.DEFAULT
		// ends its text with a newline, which is sent as part of the form value.
		return new String(Base64.encode(des_encrypt(data.getBytes(),
				key.getBytes()), Base64.DEFAULT));
	}

	/**
	 * DES加密，参数为空或加密失败时返回null
	 */
	public static byte[] des_encrypt(byte[] src, byte[] key) {
		try {
			if (key == null || src == null) {
				return null;
			}
			SecureRandom sr = new SecureRandom();
			// 从原始密匙数据创建DESKeySpec对象
			DESKeySpec dks = new DESKeySpec(key);
			String algorithm = "DES";
			// 创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey对象
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
			SecretKey securekey = keyFactory.generateSecret(dks);
			// Cipher对象实际完成加密操作
			Cipher cipher = Cipher.getInstance(algorithm);
			// 用密匙初始化Cipher对象
			cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
			// 正式执行加密操作
			byte[] result = cipher.doFinal(src);

			return result;
		} catch (Throwable t) {

		}
		// Reached after any caught Throwable, such as a short key or a missing provider.
		return null;
	}
	
	/**
	 * 进行字符MD5加密
	 */
	public static String md5(String string) {
		byte[] hash;
		try {
			// UTF-8 bytes are hashed here, unlike the default-charset bytes that encryptdata
			// passes to des_encrypt.
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Each byte becomes two hex digits: values below 0x10 get a leading zero, so 0x0A
			// gives "0a" and not "a", and a 16-byte digest always yields 32 characters.
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}
	/**
	 * 判断网络是否连接
	 */
	public boolean isConn(Context context) {
		boolean bisConnFlag = false;
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = conManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, which leaves the
		// result false.
		if (network != null) {
			bisConnFlag = conManager.getActiveNetworkInfo().isAvailable();
		}
		return bisConnFlag;
	}
	
	public static HttpClient getNewHttpClient() {
		DefaultHttpClient client;
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			// 5000 ms each for waiting on a pooled connection, for connecting and for reading.
			ConnManagerParams.setTimeout(params, 5000);  
	        HttpConnectionParams.setConnectionTimeout(params, 5000);  
	        HttpConnectionParams.setSoTimeout(params, 5000); //设置连接超时和 Socket 超时  
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			// ThreadSafeClientConnManager allows use from several threads; sendPostRequest2 shuts
			// it down once the response is read.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			client = new DefaultHttpClient(ccm, params);
			return client;
		} catch (Exception e) {
		}
		// Any setup failure falls back to a client with library defaults and none of the timeouts
		// above.
		return new DefaultHttpClient();
	}
	/**
	 * Timeout check run on the Timer thread. It reports failure only while the progress dialog is
	 * still showing, so a finished request, or one dismissed with Back, produces no alert.
	 */
	private class ConTask extends TimerTask {

		@Override
		public void run() {
			// 检测失败,提示用户检测失败
			if (checkProgressDialog != null && checkProgressDialog.isShowing()) {
				checkProgressDialog.dismiss();
				mHandler.sendEmptyMessage(GET_FAIL);
			}
		}
	}
	/**
	 * 网络请求
	 * 
	 * @return 返回内容，请求失败时为null
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 * @throws HttpHostConnectException 
	 */
	public String sendPostRequest2(String url) throws ClientProtocolException, IOException, JSONException, HttpHostConnectException {
		String str = null;
		HttpClient client = getNewHttpClient();
		HttpPost post = new HttpPost(url);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// Form fields m and a carry the encrypted hash and the encrypted token from the static
		// fields.
		nvps.add(new BasicNameValuePair("m", encryptedImei));
		nvps.add(new BasicNameValuePair("a", encryptedToken));
		UrlEncodedFormEntity encode = new UrlEncodedFormEntity(nvps, "UTF-8");
		post.setEntity(encode);
		HttpResponse response = client.execute(post);
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			String result = EntityUtils.toString(entity);
			// The verdict is the first character after the first colon: for a body {"k":1} the
			// second piece is 1}, and its first character 1 selects GET_SUCCESS_LOST.
			String[] split = result.split(":");
			// With no colon the piece is empty, so neither verdict is sent, though the dialog is
			// still dismissed below.
			String substring = split.length > 1 ? split[1].substring(0, 1) : "";
			if (substring.equals("0")) {
				mHandler.sendEmptyMessage(GET_SUCCESS_SAVE);
			} else if (substring.equals("1")) {
				mHandler.sendEmptyMessage(GET_SUCCESS_LOST);
			}
			Log.e("data", result.toString());
			// 释放连接
			client.getConnectionManager().shutdown();
			// 一切完成消除dialog
			mHandler.sendEmptyMessage(DIS_DIALOG);
			// The raw body is returned to the caller; the worker thread does not read it.
			str = result;
		} else {
			// 释放连接
			client.getConnectionManager().shutdown();
			// 消除dialog,网络请求失败,提示用户
			mHandler.sendEmptyMessage(DIS_DIALOG);
			// DIS_DIALOG is queued first, so the progress dialog closes before the alert opens.
			mHandler.sendEmptyMessage(GET_FAIL);
		}
		return str;
	}
	
	/**
	 * 联网请求失败提示用户
	 */
	protected void showErrorAlert() {
		// show() comes before setContentView because AlertDialog installs its own layout when
		// first shown, which would replace a layout set earlier.
		dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.navi_dialog_delete);
		((TextView) dialog.findViewById(R.id.route_dialog_title)).setText(R.string.mapbar_prompt);
		((TextView) dialog.findViewById(R.id.tv_txt1)).setText(R.string.dialog_message100);
		TextView btn_retry = (TextView) dialog.findViewById(R.id.route_dialog_confirm);
		btn_retry.setText(R.string.dialog_btn_retry);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					android.view.KeyEvent event) {
				// Returning false lets keys through, but setCancelable(false) still keeps Back
				// from closing the alert.
				return false;
			}
		});
		TextView btn_cacel = (TextView) dialog.findViewById(R.id.route_dialog_cancel);
		btn_cacel.setText(R.string.button_text_exit_dis);
		btn_retry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry reruns the whole check, including the connectivity test and a new timeout
				// task.
				getPhoneState();
				dialog.dismiss();
			}
		});
		btn_cacel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * Builds a POST that carries its own connect and read timeouts, in milliseconds, in its
	 * request params.
	 */
	public HttpPost getHttpPost(String url, int timeout) {
		HttpPost http = new HttpPost(url);
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
		HttpConnectionParams.setSoTimeout(httpParameters, timeout);
		http.setParams(httpParameters);
		return http;
	}
}
