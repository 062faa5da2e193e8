/*
 * Wraps the location-message content provider with static helpers that insert, update, query,
 * count and delete rows under Messages.CONTENT_URI. Every read goes through queryLocSms, which
 * requests the columns in project and maps each row into a LocationMessage, newest first. The
 * filtered queries differ only in their WHERE clause on STATE and TYPE. updateSmsState(context,
 * id) sets STATE 1, which the unread filters exclude. deleteMultiLocSms also removes the file
 * whose path a row keeps in OTHER.
 */
package com.ellaza.sms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.widget.Toast;

import com.ellaza.android.POIObject;
import com.ellaza.android.trybuynavi.Configs;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.Utils;
import com.ellaza.provider.LocationSms;
import com.ellaza.provider.LocationSms.Messages;

import java.io.File;

public class LocationSmsUtil {

	/**
	 * This column order fixes the indexes 0 to 7 that queryLocSms reads by position, so adding or
	 * reordering a column means updating those reads too.
	 */
	private static String[] project = { Messages._ID, Messages.NUM,
			Messages.NAME, Messages.CONTENT, Messages.DATE, Messages.STATE,
			Messages.TYPE, Messages.OTHER };

	public static void insertLocSms(Context context, LocationMessage smsMessage) {
		ContentValues cont = new ContentValues();
		cont.put(Messages.NUM, smsMessage.num);
		cont.put(Messages.NAME, smsMessage.name);
		cont.put(Messages.CONTENT, smsMessage.content);
		cont.put(Messages.STATE, smsMessage.state);
		cont.put(Messages.DATE, smsMessage.date);
		cont.put(Messages.TYPE, smsMessage.type);
		cont.put(Messages.OTHER, smsMessage.other);
		context.getContentResolver().insert(Messages.CONTENT_URI, cont);
	}

	public static void updateSmsState(Context context, int id) {
		ContentValues value = new ContentValues();
		// Sets STATE to 1. The unread queries select STATE 0 and getInBoxNotReadCount counts STATE
		// other than 1, so all of them exclude the row.
		value.put(Messages.STATE, 1);
		// Targets one row by appending the id as a path segment; for example, id 42 gives
		// .../messages/42.
		Uri uri = Uri.withAppendedPath(Messages.CONTENT_URI, id + "");
		context.getContentResolver().update(uri, value, null, null);
	}

	public static void updateSmsState(Context context, int id, int state) {
		ContentValues value = new ContentValues();
		value.put(Messages.STATE, state);
		Uri uri = Uri.withAppendedPath(Messages.CONTENT_URI, id + "");
		context.getContentResolver().update(uri, value, null, null);
	}

	/**
	 * 查询所有短信(包括彩信)
	 * 
	 * @param context
	 * @return
	 */
	public static LocationMessage[] queryAllLocSms(Context context) {
		return queryLocSms(context, null);
	}

	/**
	 * 查询未读短信(不包括彩信)
	 * 
	 * @param context
	 * @return
	 */
	public static LocationMessage[] queryUnreadLocSms(Context context) {
		String where = Messages.STATE + "='0'" + " AND " + Messages.TYPE + "='0'";
		return queryLocSms(context, where);
	}

	/**
	 * 查询未读彩信
	 * 
	 * @param context
	 * @return
	 */
	public static LocationMessage[] queryUnreadLocMms(Context context) {
		String where = Messages.STATE + "='0'" + " AND " + Messages.TYPE + "='2'";
		return queryLocSms(context, where);
	}

	/**
	 * 获取收件箱未读条数
	 * 
	 * @param context
	 * @return
	 */
	public static int getInBoxNotReadCount(Context context) {
		// Unlike queryUnreadLocSms, this counts any STATE other than 1, not only STATE 0.
		String where = Messages.STATE + "<>'1' AND " + Messages.TYPE + "='0'";
		return LocationSmsUtil.getLocSmsCount(context, where);
	}

	/**
	 * 查询所有已发送的短信
	 * 
	 * @param context
	 * @return
	 */
	public static LocationMessage[] queryAllSendLocSms(Context context) {
		String where = Messages.TYPE + "='1'";
		LocationMessage[] messages = queryLocSms(context, where);
		// queryLocSms returns null only when it failed before allocating its array. An empty
		// result is a zero-length array and triggers neither warning.
		if (messages == null) {
			return null;
		} else if (messages.length > Configs.MAX_MESSAGE_COUNT - 5
				&& messages.length < Configs.MAX_MESSAGE_COUNT) {
			// Warns when the count is within five below the limit. With a limit of 100, for
			// example, counts 96 to 99 show the will-be-full toast, exactly 100 shows the full
			// toast, and anything higher shows nothing.
			Toast toast = Toast.makeText(context,
					R.string.loc_message_outbox_will_full, 3000);
			toast.show();
		} else if (messages.length == Configs.MAX_MESSAGE_COUNT) {
			Toast toast = Toast.makeText(context,
					R.string.loc_message_outbox_is_full, 3000);
			toast.show();
		}
		return messages;
	}

	/**
	 * 查询所有收件箱中除彩信以外消息
	 * 
	 * @param context
	 * @return
	 */
	public static LocationMessage[] queryAllInLocSms(Context context) {
		String where = Messages.TYPE + "='0'";
		LocationMessage[] messages = queryLocSms(context, where);
		if (messages == null) {
			return null;
		} else if (messages.length > Configs.MAX_MESSAGE_COUNT - 5
				&& messages.length < Configs.MAX_MESSAGE_COUNT) {
			// Uses the same thresholds as queryAllSendLocSms, but with the inbox toast texts.
			Toast toast = Toast.makeText(context,
					R.string.loc_message_inbox_will_full, 3000);
			toast.show();

		} else if (messages.length == Configs.MAX_MESSAGE_COUNT) {
			Toast toast = Toast.makeText(context,
					R.string.loc_message_inbox_is_full, 3000);
			toast.show();
		}
		return messages;
	}

	/**
	 * ID查询消息
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static LocationMessage querySmsByID(Context context, int id) {
		// With no matching row, queryLocSms returns a zero-length array and this returns null.
		// With several matches, the newest is returned.
		LocationMessage[] smss = queryLocSms(context, Messages._ID + "=" + id);
		if (smss != null && smss.length > 0) {
			return smss[0];
		}
		return null;
	}

	/**
	 * 查询所有收件箱中彩信消息
	 * 
	 * @param context
	 * @return
	 */
	public static LocationMessage[] queryAllInLocMms(Context context) {
		String where = Messages.TYPE + "='2'";
		LocationMessage[] messages = queryLocSms(context, where);
		if (messages == null) {
			return null;
		} else if (messages.length > Configs.MAX_MESSAGE_COUNT - 5
				&& messages.length < Configs.MAX_MESSAGE_COUNT) {
			// Shows the same inbox toasts as queryAllInLocSms, so a count near the limit in either
			// query gives the same message.
			Toast toast = Toast.makeText(context,
					R.string.loc_message_inbox_will_full, 3000);
			toast.show();

		} else if (messages.length == Configs.MAX_MESSAGE_COUNT) {
			Toast toast = Toast.makeText(context,
					R.string.loc_message_inbox_is_full, 3000);
			toast.show();
		}
		return messages;
	}

	/**
	 * 更新消息附加路径
	 * 
	 * @param context
	 * @param id
	 * @param url
	 */
	public static void updateSmsURI(Context context, int id, String url) {
		ContentValues value = new ContentValues();
		value.put(Messages.OTHER, url);
		Uri uri = Uri.withAppendedPath(Messages.CONTENT_URI, id + "");
		context.getContentResolver().update(uri, value, null, null);
	}

	/**
	 * 更新消息内容
	 * 
	 * @param context
	 * @param id
	 * @param content
	 */
	public static void updateSmsContent(Context context, int id, String content) {
		ContentValues value = new ContentValues();
		value.put(Messages.CONTENT, content);
		Uri uri = Uri.withAppendedPath(Messages.CONTENT_URI, id + "");
		context.getContentResolver().update(uri, value, null, null);
	}

	/**
	 * 获取消息条数
	 * 
	 * @param context
	 * @param where
	 * @return
	 */
	public static int getLocSmsCount(Context context, String where) {
		Cursor result = null;
		int nRe = 0;
		try {
			result = context.getContentResolver().query(Messages.CONTENT_URI,
					project, where, null, LocationSms.Messages.DATE);
			if (result != null) {
				nRe = result.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (result != null) {
				result.close();
			}
		}
		return nRe;
	}

	/**
	 * 查询消息
	 * 
	 * @param context
	 * @param where
	 * @return
	 */
	public static LocationMessage[] queryLocSms(Context context, String where) {
		Cursor result = null;
		LocationMessage[] smss = null;
		try {
			// Sorts ascending by DATE, then the loop walks from the last row back to the first, so
			// the array ends up newest first. For example, rows dated 10, 20 and 30 become [30,
			// 20, 10].
			result = context.getContentResolver().query(Messages.CONTENT_URI,
					project, where, null, LocationSms.Messages.DATE);

			if (result != null && result.getCount() > 0) {
				smss = new LocationMessage[result.getCount()];
				int index = 0;
				result.moveToLast();
				do {
					LocationMessage message = new LocationMessage();
					message.id = result.getInt(0);
					message.num = result.getString(1);
					message.name = result.getString(2);
					message.content = result.getString(3);
					message.date = result.getLong(4);
					message.state = result.getInt(5);
					message.type = result.getInt(6);
					message.other = result.getString(7);
					smss[index++] = message;
				} while (result.moveToPrevious());
			} else {
				// No rows gives a zero-length array rather than null, so callers can read length
				// without a null check.
				smss = new LocationMessage[0];
			}
			return smss;
		} catch (Exception e) {
			e.printStackTrace();
			// After an exception this returns whatever smss held: null if the query failed,
			// otherwise the array as filled up to that point.
			return smss;
		} finally {
			if (result != null) {
				result.close();
			}
		}
	}

	/**
	 * 删除消息
	 * 
	 * @param context
	 * @param where
	 */
	public static void deleteSms(Context context, String where) {
		context.getContentResolver().delete(Messages.CONTENT_URI, where, null);
	}

	/**
	 * 删除指定Sms
	 * 
	 * @param context
	 * @param ids
	 */
	public static void deleteSmsByIDS(Context context, int[] ids) {
		StringBuffer str = new StringBuffer();
		for (int i = 0; i < ids.length; i++) {
			// Builds an OR chain with no separator after the last id; for example, ids {3, 7}
			// gives "_id=3 OR _id=7".
			str.append(Messages._ID).append("=").append(ids[i]);
			if (i < ids.length - 1) {
				str.append(" OR ");
			}
		}
		context.getContentResolver().delete(Messages.CONTENT_URI,
				str.toString(), null);
	}

	/**
	 * 根据ID删除Sms
	 * 
	 * @param context
	 * @param id
	 */
	public static void deleteSmsByID(Context context, int id) {
		Uri uri = Uri.withAppendedPath(Messages.CONTENT_URI, id + "");
		context.getContentResolver().delete(uri, null, null);
	}

	/**
	 * delete SOME
	 * 
	 * @param context
	 * @param type
	 * @param n
	 */
	public static void deleteMultiLocSms(Context context, String type, int n) {
		// sqlEscapeString quotes the value, so "1" becomes '1', which matches the quoted TYPE
		// comparisons used by the other queries.
		String where = Messages.TYPE + "="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(type));
		LocationMessage[] messages = queryLocSms(context, where);
		if (messages != null) {
			// Messages are newest first, so counting down from the last index deletes the n
			// oldest. For example, with five messages and n of 2, indexes 4 and 3 are deleted.
			int index = messages.length - 1;
			for (int i = 0; i < n; i++) {
				LocationMessage message = messages[index--];
				deleteSmsByID(context, message.id);
				// When OTHER holds a path to an existing file, that file is deleted after its row.
				if (message.other != null && message.other.length() > 0) {
					File file = new File(message.other);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}
	}

	/**
	 * 从短信中获取POI信息
	 * 
	 * @param message
	 * @return
	 */
	public static POIObject getPOIFromMessage(LocationMessage message) {
		if (message == null) {
			return null;
		}
		String content = message.content;
		POIObject poi = new POIObject();

		// Content is split on commas and fields 1 to 6 are read while field 0 is skipped. For
		// example, "x,116.3,39.9,Name,3,Addr,Tel" gives lon from 116.3 and type 3.
		String[] infos = content.split(",");
		// Any failure, such as too few fields or a non-numeric type, stops parsing and returns the
		// POI with only the fields set so far.
		try {
			poi.setLon(Utils.getLocationNum(infos[1]));
			poi.setLat(Utils.getLocationNum(infos[2]));
			poi.setName(infos[3]);
			poi.setType(Integer.parseInt(infos[4]));
			poi.setAddress(infos[5]);
			poi.setPhone(infos[6]);
		} catch (Exception e) {
		}

		return poi;
	}
}
