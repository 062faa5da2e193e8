/*
 * A dialog-style confirmation for a pending POST request, whose URL, request id and body arrive as
 * intent extras. OK posts the body through NaviHttpHandler. NetStateListener then reports numbered
 * progress states for that request id through MapbarJNI.requestStateChanged. Cancel and Back turn
 * the TMC setting off, stop TMC, and start it again using the stored settings. Every path finishes
 * the activity immediately; the HTTP result is delivered only through the listener.
 */
package com.ellaza.android.trybuynavi;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;

public class DialogActivity extends Activity implements View.OnClickListener{

	String url = null;
	/**
	 * The id stays -1 when there are no extras; a bundle without an "id" key gives 0.
	 */
	int id = -1;
	String method = null;
	byte[] bytes = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.layer_dialog_tmc);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                android.R.drawable.ic_dialog_alert);
        
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
        	url = bundle.getString("url");
        	id = bundle.getInt("id");
        	method = bundle.getString("method");
        	bytes = bundle.getByteArray("postData");
        }
        
         
        final Button ok_cmd = (Button) findViewById(R.id.btn_ok);
        final Button cancel_cmd = (Button) findViewById(R.id.btn_cancel);
        ok_cmd.setOnClickListener(this);
        cancel_cmd.setOnClickListener(this);
       
    }
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back performs the same TMC shutdown and restart as Cancel, and that routine finishes
			// the activity.
			cancle();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	



	/**
	 * Turns HTTP callbacks into state codes for one request id. A success sends 1, 3 and 4 in that
	 * order; a failed status sends 1 then 2.
	 */
	class NetStateListener implements HttpHandler.HttpHandlerListener{

		private static final int HTTP_CONNECT_SUC = 1; //http 连接成功
		private static final int HTTP_SEND_FAILED = 2; //http 请求单包失败
		private static final int HTTP_READ = 3; //http 读取响应数据
		private static final int	HTTP_READ_FINISH = 4;//http 读取数据完毕
		
		private int id;
		
		public NetStateListener(int id) {
			this.id = id;
			// State 1 is reported as soon as the listener is constructed, which happens before the
			// request is executed.
			onStart();
		}

		private void onStart(){
			MapbarJNI.getInstance(DialogActivity.this).requestStateChanged(id, HTTP_CONNECT_SUC, null, 0);
		}

		@Override
		public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
			// Any status outside 200-299 counts as failure. For example, 204/100 is 2 and passes,
			// while 301/100 is 3 and fails with no finish state sent.
			if(responseCode / 100 != 2){
				MapbarJNI.getInstance(DialogActivity.this).requestStateChanged(id, HTTP_SEND_FAILED, null, 0);
				return;
			}
			if(result == null){
				// A null body becomes an empty array, so state 3 is still sent with length 0.
				result = new byte[0];
			}
			MapbarJNI.getInstance(DialogActivity.this).requestStateChanged(id, HTTP_READ, result, result.length);
			onEnded();
		}
		private void onEnded(){
			MapbarJNI.getInstance(DialogActivity.this).requestStateChanged(id, HTTP_READ_FINISH, null, 0);
		}
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if(id == R.id.btn_ok){
			// CONNECT_TIME goes up by one for each press of OK.
			TMCSettingActivity.CONNECT_TIME++;
			
			NaviHttpHandler http = new NaviHttpHandler(this);
			http.setRequest(url, HttpHandler.HttpRequestType.POST);
			http.setPostData(bytes);
			http.setHttpHandlerListener(new NetStateListener(this.id));
			http.execute(url);
			// The activity closes right after the request starts; the outcome arrives later
			// through NetStateListener.
			finish();
		}else if(id == R.id.btn_cancel){
			cancle();
			finish();
		}
		
		
		
	}
	
	
	/**
	 * The order matters: isTmcOpen is read after setTmcOpenState(false) has stored the off state.
	 */
	private void cancle(){
		//关闭实时路况
		TMCSettingActivity.setTmcOpenState(false, this);
		//停止实时路况
		MapbarJNI.getInstance(DialogActivity.this).stop_TMC();
		//按当前设置重新启动实时路况
		MapbarJNI.getInstance(DialogActivity.this).start_TMC( TMCSettingActivity.isTmcOpen(this) , true, TMCSettingActivity.getRefreshFrequence(this));
		finish();
	}
	
	
	
}
