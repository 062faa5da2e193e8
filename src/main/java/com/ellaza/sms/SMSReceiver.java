/*
 * Handles two kinds of broadcast. After boot, it posts a notification when unread location
 * messages are stored and no task of the app package has its top activity showing. For any other
 * action, it joins the message bodies from the "pdus" extra. If the joined text carries a fixed
 * bracketed prefix and is either a link or passes MUtils.checkCRC, it plays a sound, stores the
 * text as a LocationMessage and trims old entries. It then brings the user to the app through an
 * in-app alert or a notification. onReceive sets mContext and isChecked, and the notification
 * builders and exit read them, so onReceive must run first.
 */
package com.ellaza.sms;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.Contacts;

import com.ellaza.android.MUtils;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.trybuynavi.Configs;
import com.ellaza.android.trybuynavi.DisclaimerActivity;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.ResultContainer;

import java.util.HashMap;
import java.util.List;

public class SMSReceiver extends BroadcastReceiver 
{
	/**
	 * Reset on every onReceive; both notification builders read their strings through it, and exit
	 * uses it to reach the ActivityManager.
	 */
	private Context mContext = null;
	/**
	 * Forwarded broadcasts use the NAVI_TO_MAP action; a broadcast arriving with MAP_TO_NAVI is
	 * neither aborted nor forwarded again.
	 */
	public final static String MAPBAR_SMS_SERVICE_NAVI = "mapbar.sms.intent.NAVI_TO_MAP";
	public final static String MAPBAR_SMS_SERVICE_MAP = "mapbar.sms.intent.MAP_TO_NAVI";
	
	/**
	 * Shared by both notification builders and cancelSMSNotify, so each new notification replaces
	 * the previous one.
	 */
	public final static int NOTIFY_ID = 1001;
	private static final String PACKAGE = "com.ellaza.android.trybuynavi";
	/**
	 * When true, exit skips its own task scan and kills the process at once; the SMS branch sets
	 * it to true only when isAppRuning finds no task of the package.
	 */
	private boolean isChecked = false;
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		mContext = context;
		
		if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
		{
			try
			{
				// Only notifies when the app is not on top of any task; any exception from the
				// query is swallowed and the method falls through to exit.
				if(!isAppRuning(context))
				{
					LocationMessage[] mLsms =  LocationSmsUtil.queryUnreadLocSms(context);
					if(mLsms != null && mLsms.length > 0)
					{
						LocSMSNotified(context,DisclaimerActivity.class);
					}
				}
			}
			catch (Exception e) 
			{}
		}
		else
		{
			boolean mapbarSms = false;
			// Defaults for a broadcast without extras: sb stays empty, the prefix check fails and
			// only exit runs.
			Object[] pduses = new Object[0];
			StringBuffer sb = new StringBuffer();
			String orig = "";
			Long date = 0L;
			//接收短信
			Bundle bundle = intent.getExtras();
			
			if (bundle != null) 
			{
		        pduses = (Object[]) bundle.get("pdus");
		        if(pduses != null)
		        {
			        // A long message arrives as several pdus; their bodies are appended in order,
			        // while date and orig keep the values from the last pdu.
			        for (int i = 0; i < pduses.length; i++) 
			        {
			        	@SuppressWarnings("unchecked")
						HashMap<String, String> hm  = ResultContainer.createFromPdu((byte[])pduses[i]);
						String timeStamp = hm.get("timestampMillis");
						String address = hm.get("originatingAddress");
						String body = hm.get("messageBody");
						// One pdu with a missing field discards the whole text, so a partly
						// decoded message is ignored entirely.
						if(timeStamp == null || address == null || body == null)
						{
							sb = new StringBuffer();
							break;
						}
						// abortBroadcast stops an ordered SMS broadcast from reaching
						// lower-priority receivers; it is skipped for the MAP_TO_NAVI action.
						if(body.startsWith("[\u56fe\u5427\u670d\u52a1]") && !intent.getAction().equals(MAPBAR_SMS_SERVICE_MAP))
						{
							this.abortBroadcast();
						}
						date = Long.parseLong(timeStamp);
						orig = address;
						sb.append(body);
			        }
		        }
			}
			if(sb.toString().startsWith("[\u56fe\u5427\u670d\u52a1]"))
			{
				if(sb.toString().startsWith("[\u56fe\u5427\u670d\u52a1]" + "http://"))
				{
					mapbarSms = true;
				}
				else
				{
					String[] sms = sb.toString().split("\\|");
					if(sms.length > 1)
					{
						 mapbarSms = MUtils.checkCRC(sms[0],sms[1]);
					}
				}
				
				if(mapbarSms)
				{
					if(!intent.getAction().equals(MAPBAR_SMS_SERVICE_MAP))
					{
						sendBroadcastToMap(context,pduses);
					}
					try 
					{
						// The player releases itself in the completion listener; if setup fails,
						// the stack trace is printed and storing the message continues.
						final MediaPlayer mClickSound = new MediaPlayer();
						AssetFileDescriptor afd = context.getResources(
								).openRawResourceFd(R.raw.sms_receiver);
						mClickSound.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(), afd.getLength());
						afd.close();
						mClickSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
						{
							public void onCompletion(MediaPlayer mp)
							{
								mp.release();
							}
						});
			    		mClickSound.setAudioStreamType(AudioManager.STREAM_SYSTEM);
			    		mClickSound.prepare();
			    		mClickSound.seekTo(0);
			    		mClickSound.start();
					} 
					catch (Exception e) { e.printStackTrace();}
					LocationMessage locMessage = new LocationMessage();
					
					String tmpNum =  orig;
					// Drops the first three characters, e.g. "+8613800000000" becomes
					// "13800000000", so the contact lookup uses the local form.
					if(tmpNum.indexOf("+86") != -1)
						locMessage.num = tmpNum.substring(3);
					else
						locMessage.num = tmpNum;
					
					locMessage.name = getContactName(context,locMessage.num);
					locMessage.content = sb.toString();
					locMessage.date = date;
					// Link messages get state 0 and checked ones state 2; only state 0 with type 0
					// is counted for trimming below.
					if(sb.toString().startsWith("[\u56fe\u5427\u670d\u52a1]" + "http://"))
					{
						locMessage.state = 0;
					}
					else
					{
						locMessage.state = 2;
					}
					locMessage.type = 0;
					
					LocationSmsUtil.insertLocSms(context, locMessage);
					mapbarSms = true;
					
				}
			}
			if(mapbarSms)
			{
				// Keeps at most Configs.MAX_MESSAGE_COUNT unread incoming entries, e.g. a maximum
				// of 50 and a count of 53 asks deleteMultiLocSms to remove 3.
				String where = "state='0' AND type='0'";
				int cnt = LocationSmsUtil.getLocSmsCount(context,where);
				if(cnt > Configs.MAX_MESSAGE_COUNT)
				{
					LocationSmsUtil.deleteMultiLocSms(context,"0",(cnt - Configs.MAX_MESSAGE_COUNT));
				}
				isChecked = !isAppRuning(context);
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				// The first of up to 10 tasks whose top activity is in the app while bNaviRunning
				// is set decides the route: index 0 (foreground) shows the native alert, any other
				// index gets a notification reopening that activity. The return skips exit on this
				// path.
				List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);
				if(taskInfo != null && taskInfo.size() > 0)
				{
					for(int i = 0;i<taskInfo.size();i++)
					{
						ActivityManager.RunningTaskInfo ti = taskInfo.get(i);
						if(ti.topActivity.getClassName().startsWith("com.ellaza.android.trybuynavi") && ResultContainer.bNaviRunning)
						{
							if(i == 0)
							{
								MapbarJNI.getInstance(context).showSMSAlert();
							}
							else
							{
								LocSMSNotified(context,ti.topActivity);
							}
							return;
						}
					}
				}
			
				// Fallback when navigation is not showing: a notification that opens
				// DisclaimerActivity.
				LocSMSNotified(context,DisclaimerActivity.class);
			}
		}
		// Reached after the boot branch, a non-matching message, or the DisclaimerActivity
		// notification.
		exit();
	}
    /**
     * True when any of up to 10 running tasks has a top activity whose class name starts with
     * PACKAGE.
     */
    private boolean isAppRuning(Context context)
    {
    	ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);
		if(taskInfo != null && taskInfo.size() > 0)
		{
			for(int i = 0;i<taskInfo.size();i++)
			{
				ActivityManager.RunningTaskInfo ti = taskInfo.get(i);
				if(ti.topActivity.getClassName().startsWith(PACKAGE))
				{
					return true;
				}
			}
		}
    	return false;
    }
    /**
     * Builds an ACTION_VIEW intent for the given component with the "showSmsList" extra and posts
     * an ongoing, auto-cancel notification after cancelling the old one.
     */
    private void LocSMSNotified(Context context, ComponentName component)
    {
    	Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(component);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("showSmsList", true);
		String nod = Context.NOTIFICATION_SERVICE; 
		NotificationManager mManager = (NotificationManager)context.getSystemService(nod);
		mManager.cancel(NOTIFY_ID);
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
		Notification notification = new Notification(R.drawable.ic_sms_reply, mContext.getResources().getString(R.string.get_new_loc_message), System.currentTimeMillis());
		notification.setLatestEventInfo(context, mContext.getResources().getString(R.string.app_name),
                mContext.getResources().getString(R.string.get_new_loc_message), pIntent);
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The pattern waits 100 ms, vibrates 250 ms, pauses 100 ms, then vibrates 500 ms.
        notification.vibrate = new long[]
        		{
        			100,250,100,500
        		};
		mManager.notify(NOTIFY_ID, notification);
    }
	/**
	 * Launcher-style ACTION_MAIN intent for the given class with the "sms" extra; flags are
	 * assigned rather than OR-ed, so only FLAG_AUTO_CANCEL is set.
	 */
	private void LocSMSNotified(Context context, Class mClass)
	{
		Intent intent = new Intent(context, mClass);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("sms", true);
		String nod = Context.NOTIFICATION_SERVICE; 
		NotificationManager mManager = (NotificationManager)context.getSystemService(nod);
		mManager.cancel(NOTIFY_ID);
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
		Notification notification = new Notification(R.drawable.ic_sms_reply, mContext.getResources().getString(R.string.get_new_loc_message), System.currentTimeMillis());
		notification.setLatestEventInfo(context, mContext.getResources().getString(R.string.app_name),
                mContext.getResources().getString(R.string.get_new_loc_message), pIntent);
		notification.flags = Notification.FLAG_AUTO_CANCEL; 
        notification.vibrate = new long[]
        		{
        			100,250,100,500
        		};
		mManager.notify(NOTIFY_ID, notification);
	}
	/**
	 * Removes whichever notification either builder posted, since both use NOTIFY_ID.
	 */
	public static void cancelSMSNotify(Context context)
	{
		String nod = Context.NOTIFICATION_SERVICE; 
		NotificationManager mManager = (NotificationManager)context.getSystemService(nod);
		mManager.cancel(NOTIFY_ID);
	}
	/**
	 * Looks up a display name for a number and takes the first row. It uses the ResultContainer
	 * URIs when both are non-null, and otherwise the legacy Contacts.Phones table sorted by name.
	 * It returns null on no match or on any exception, and the cursor is closed in every case.
	 */
	public static String getContactName(Context context,String phNum)
	{
		String areaContact = null;
		Cursor phoneCur = null;
		try
		{
			if (ResultContainer.CONTENT_URI != null && ResultContainer.P_CONTENT_URI != null) 
			{
				String where = ResultContainer.NUMBER + " = ?";
				ContentResolver cr1 = context.getContentResolver();
				phoneCur = cr1.query(ResultContainer.P_CONTENT_URI, null, where,new String[]{phNum}, null);
				if (phoneCur != null && phoneCur.getCount() > 0) 
				{
					phoneCur.moveToFirst();
					areaContact = phoneCur.getString(phoneCur.getColumnIndex(ResultContainer.DISPLAY_NAME));
				}
			}
			else
			{
				phoneCur = context.getContentResolver().query(Contacts.Phones.CONTENT_URI,new String[]{Contacts.Phones.NAME},
						Contacts.Phones.NUMBER+"=?",new String[]{phNum},Contacts.Phones.NAME);
				if(phoneCur != null && phoneCur.getCount() > 0)
				{
					phoneCur.moveToFirst();
					areaContact = phoneCur.getString(0);
				}
			}
		}
		catch (Exception e) {
			return areaContact;
		}
		finally
		{
			if(phoneCur != null)
			{
				phoneCur.close();
			}
		}
		return areaContact;
	}
	
	/**
	 * Rebroadcasts the raw pdu array unchanged under the NAVI_TO_MAP action.
	 */
	private void sendBroadcastToMap(Context context, Object[] pduses)
	{
		Intent sendtomap = new Intent(MAPBAR_SMS_SERVICE_NAVI);
		sendtomap.putExtra("pdus", pduses);
		context.sendBroadcast(sendtomap);
	}
	/**
	 * Unless isChecked is already true, it scans up to 10 tasks by base activity and returns,
	 * leaving the process alive, if any belongs to PACKAGE; otherwise it kills its own process
	 * from a new thread.
	 */
	private void exit()
	{
		if(!isChecked)
		{
			ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);
			isChecked = true;
			if(taskInfo != null && taskInfo.size() > 0)
			{
				for(int i = 0;i<taskInfo.size();i++)
				{
					ActivityManager.RunningTaskInfo ti = taskInfo.get(i);
					if(ti.baseActivity.getClassName().startsWith(PACKAGE))
					{
						return;
					}
				}
			}
		}
		
		new Thread()
		{
			public void run()
			{
				try
				{
					int pid = android.os.Process.myPid();
					android.os.Process.killProcess(pid);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}
}
