/*
 * Requests a phone verification code for an insurance type through an uncached GET request, then
 * reports the outcome as a toast. The constructor takes the insurance type from funcPara.arg3 and
 * the phone number from funcPara.getObj(), and doTask builds the request URL from them. The HTTP
 * listener turns the response into a message code and posts it to mHandler, which shows the
 * matching toast. Code 1 means a transport or parse failure, code 2 means the status was 1, and
 * code 3 means any other status and carries the server's errorInfo text.
 */
package com.ellaza.android.trybuynavi.ad.module;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ellaza.android.framework.core.module.AsynchTask;
import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.trybuynavi.util.MapHttpHandler;

import org.json.JSONObject;

public class AdInsuranceGetAuthCodeTask extends AsynchTask {


	private String authcodeurl = "http://uc.navi-service.example/insurance/authcode/";
	private String mPhoneNumber = "10000000000";
	private String mInsuranceType;
	private Context mContext;

	public AdInsuranceGetAuthCodeTask(ModuleAbs func, Context context,
			FuncPara funcPara) {
		super(func, context, funcPara);
		mInsuranceType = funcPara.arg3;
		// The object must be a String, or this cast throws ClassCastException while the task is
		// being constructed.
		mPhoneNumber = (String) funcPara.getObj();
		mContext =  context;
	}

	@Override
	protected void doTask() {
		// Example: type "car" and number "123" give authcodeurl + "car/mapbarnavi/123". Neither
		// part is URL-encoded before it is joined.
		String url = authcodeurl + mInsuranceType + "/mapbarnavi/" + mPhoneNumber;
		HttpHandler http = new MapHttpHandler(mContext);
		http.setCache(HttpHandler.CacheType.NOCACHE);
		http.setRequest(url, HttpHandler.HttpRequestType.GET);
		http.setGzip(false);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

			@Override
			public void onResponse(int arg0, String arg1, byte[] arg2) {
				if ( 200 == arg0) {
					try {
						String jsonstr = new String(arg2, "UTF-8");
						JSONObject json = new JSONObject(jsonstr);
						// A missing status key leaves -1, which takes the error branch. That toast
						// is empty unless the reply also has errorInfo.
						int status = -1;
						if (json.has("status")) {
							status = json.getInt("status");
						}
						if (1 == status) {
							
							// Results go through mHandler rather than straight to Toast, so they
							// are shown on the looper of the thread that built this task.
							mHandler.sendEmptyMessage(2);
						} else {
							String errorinfo = "";
							if (json.has("errorInfo")) {
								errorinfo = json.getString("errorInfo");
							}
							Message msg = new Message();
							msg.what = 3;
							msg.obj = errorinfo;
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						
						// Bytes that cannot be decoded and malformed JSON both count as the same
						// failure as a non-200 reply.
						mHandler.sendEmptyMessage(1);
						e.printStackTrace();
					}
				} else {

					mHandler.sendEmptyMessage(1);
				}
			}
		});
		http.execute();
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(mContext,"网络连接不稳定, 请稍候再试！", Toast.LENGTH_LONG).show();
				break;			
			case 2:
				Toast.makeText(mContext,"手机验证码获取成功，请注意查收", Toast.LENGTH_LONG).show();
				break;	
			case 3:
				String str = (String) msg.obj;
				Toast.makeText(mContext,str, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
}
