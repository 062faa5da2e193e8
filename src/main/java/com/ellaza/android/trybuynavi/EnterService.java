/*
 * Starts, binds and stops the SMS attention service reached through the
 * "com.ellaza.sms.SmsAttentionService" action. All state is static and shared: the singleton, the
 * context used to bind, the service proxy and one callback stub. The callback is registered in
 * onServiceConnected once a bind completes, or directly in setAttention when already connected.
 * getInstance must run before startService, because startService binds with the stored context.
 */
package com.ellaza.android.trybuynavi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.ellaza.sms.ISmsAttention;
import com.ellaza.sms.ISmsAttentionService;

//启动、绑定和停止短信服务


public class EnterService {
	private static EnterService mEnterService = null;//EnterService类的对象
	private static Context mContext;//初始化传来的上下文
	/**
	 * Non-null only between a completed connection and stopService. Each bind and unregister
	 * decision checks it.
	 */
	private static ISmsAttentionService mService;//服务接口的对象
	/**
	 * The one callback kept by the service; it is unregistered before being replaced or cleared.
	 */
	private static ISmsAttention.Stub mAttention;//向服务注册的回调对象
	    
	private static ServiceConnection mConnection = new ServiceConnection() {//用于服务连接的对象
	    public void onServiceConnected(ComponentName className, IBinder iservice) {//服务连接成功
	    	// Registers whatever callback is stored at connect time, which is why callers set
	    	// mAttention before binding.
	    	mService = ISmsAttentionService.Stub.asInterface(iservice);
	    	try {
	    		mService.registerAttention(mAttention);//向服务注册回调
	        } catch (RemoteException e) {
	   
	        }
	    }
	
	    public void onServiceDisconnected(ComponentName className) {//服务断开连接
	    }
	};
	
	private EnterService(Context context){
        Intent intent = new Intent();
        intent.setAction("com.ellaza.sms.SmsAttentionService");
        context.startService(intent);//启动短信服务
	}
		    
	/**
	 * When an instance exists, the private stopService unregisters and unbinds but keeps
	 * mEnterService. The constructor then does not run again, so startService is sent only on the
	 * first call or after stopService(Context).
	 */
	public static EnterService getInstance(Context context, ISmsAttention.Stub attention){//传入短信通知的回调
		if(EnterService.mEnterService != null){//已有实例时先解绑
			stopService();//解绑服务
		}
		if(EnterService.mEnterService == null){//保证对象全局唯一
			EnterService.mEnterService = new EnterService(context);//初始化
		}
		EnterService.mContext = context;
		// Stored before binding so onServiceConnected registers this callback.
		EnterService.mAttention = attention;
        try{
        	context.bindService(new Intent("com.ellaza.sms.SmsAttentionService"), mConnection, Context.BIND_AUTO_CREATE);//绑定服务
        } catch (Exception e) {
			e.printStackTrace();
		}
		return EnterService.mEnterService;
	}  
	public void startService(){//未连接且有回调时绑定服务
    	// Binds only when not connected and a callback is waiting. This avoids a second bind while
    	// the connection is live.
    	if(mService == null && mAttention != null){
            try{
            	mContext.bindService(new Intent("com.ellaza.sms.SmsAttentionService"), mConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
	}
	/**
	 * When connected, swaps callbacks in place: unregister the old one, then register the new one.
	 * When not connected, it stores the callback and context and binds, leaving registration to
	 * onServiceConnected.
	 */
	public static void setAttention(Context context, ISmsAttention.Stub attention){
		if(mService != null){
	        if(mAttention != null){
	    		try {
	        		mService.unRegisterAttention(mAttention);
	            } catch (RemoteException e) {
	            	e.printStackTrace();
	            }
	        }
	        mAttention = attention;
    		try {
        		mService.registerAttention(mAttention);
            } catch (RemoteException e) {
            	e.printStackTrace();
            }
		}else{
			mAttention = attention;
			mContext = context;
			context.bindService(new Intent("com.ellaza.sms.SmsAttentionService"), mConnection, Context.BIND_AUTO_CREATE);//绑定服务
		}
	}
	
	/**
	 * Acts only when connected. It unregisters the callback, unbinds with the stored context and
	 * clears the proxy, so a later startService or setAttention will bind again.
	 */
	private static void stopService(){//解绑服务 
		if(mService != null){
	        if(mAttention != null){
	    		try {
	        		mService.unRegisterAttention(mAttention);
	            } catch (RemoteException e) {
	            	e.printStackTrace();
	            }
	        }
	        mAttention = null;
	        try{
	    		mContext.unbindService(mConnection);
	        } catch (Exception e) {
				e.printStackTrace();
			}
	        mService = null;
		}
	}
	
	public static void stopService(Context context){//解绑并停止服务 
		stopService();
		// Clearing the singleton makes the next getInstance build a new instance and send
		// startService again.
		EnterService.mEnterService = null;
        Intent intent = new Intent();
        intent.setAction("com.ellaza.sms.SmsAttentionService");
	    context.stopService(intent);//停止短信服务
	}
}
