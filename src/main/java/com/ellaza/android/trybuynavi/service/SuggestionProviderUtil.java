/*
 * Stores and reads search history and visited-city rows through the app's suggestion content
 * provider, with each row filed under a numeric mark that separates categories. Keyword lookups
 * return plain strings, either newest-inserted first or most-used first, while the city list turns
 * rows into CityInfo objects. Inserting a keyword that already exists raises its use count instead
 * of adding a duplicate. Mark 5 rows also carry a server id and a sync state: querySearchKeywords
 * gathers them, synchroData writes back each result, and userChange resets every row to unsynced.
 */
package com.ellaza.android.trybuynavi.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ellaza.android.trybuynavi.pojo.CityInfo;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.service.SuggestionProviderConfigs.Suggestion;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史搜索关键字工具类
 * 
 */
public class SuggestionProviderUtil {

	/**
	 * 获取历史记录
	 * 
	 * @param content
	 * @param keyword
	 * @param mark
	 * @return ArrayList<String>
	 */
	public static ArrayList<String> getAlls(Context content, String keyword, int mark) {
		// mark is an int, so it is concatenated as is; only the keyword text needs quoting.
		String selection = "mark = " + mark;
		if (keyword != null)
			// 转义单引号，避免拼接的 SQL 被关键字破坏
			selection = selection + " AND keyword like '%"
					+ keyword.replace("'", "''") + "%'";
		Cursor cursor = null;
		ArrayList<String> arrs = new ArrayList<String>();
		try {
			cursor = content.getContentResolver().query(
					SuggestionProviderConfigs.Suggestion.CONTENT_URI,
					SuggestionProviderConfigs.Suggestion.project, selection,
					null, null);
			// An empty result skips the loop, so the caller gets an empty list, not null; a
			// failure is printed and the entries read so far are returned.
			if (cursor != null && cursor.getCount() > 0) {
				int i = 0;
				// 从最后一条向前读取，最新的记录在前
				cursor.moveToLast();
				do {
					// Column index 2 of Suggestion.project is the value returned; null entries are
					// skipped and not counted.
					String str = cursor.getString(2);
					if (str != null) {
						arrs.add(str);
						i++;
					}
				} while (cursor.moveToPrevious());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return arrs;
	}
	
	/**
	 * 历史记录加入
	 * 
	 * @param content
	 * @param keyword
	 * @param mark
	 * @param Location
	 */
	public static void insertSuggestion(Context content, String keyword,
			int mark, String Location) {
		// With a null keyword the filter narrows by mark only.
		String selection = "mark = " + mark;
		if (keyword != null)
			// 转义单引号，避免拼接的 SQL 被关键字破坏
			selection = selection + " AND keyword = '"
					+ keyword.replace("'", "''") + "'";
		Cursor cursor = null;
		try {
			cursor = content.getContentResolver().query(
					SuggestionProviderConfigs.Suggestion.CONTENT_URI,
					SuggestionProviderConfigs.Suggestion.project, selection,
					null, null);
			if (cursor != null && cursor.getCount() > 0) {
				// 已存在则累加使用次数
				if (cursor.moveToFirst()) {
					// Column 0 is appended to CONTENT_URI as the row id and column 3 is the
					// current count, so a count of 2 is written back as 3.
					int id = cursor.getInt(0);
					int num = cursor.getInt(3);
					ContentValues cont = new ContentValues();
					cont.put("num", (num + 1));
					content.getContentResolver().update(
							Uri.withAppendedPath(
									SuggestionProviderConfigs.Suggestion.CONTENT_URI,
									"" + id), cont, null, null);
				}
			} else {
				// An unseen keyword is stored with a count of 1 and the given location.
				ContentValues cont = new ContentValues();
				cont.put("mark", mark);
				cont.put("keyword", keyword);
				cont.put("num", 1);
				cont.put("location", Location);
				content.getContentResolver().insert(
						SuggestionProviderConfigs.Suggestion.CONTENT_URI, cont);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 历史记录删除
	 * 
	 * @param content
	 * @param keyword
	 * @param mark
	 * @param Location
	 */
	public static void deleteSuggestion(Context content, String keyword,
			int mark, String Location) {
		String selection = "mark = " + mark;
		if (keyword != null)
			// 转义单引号，避免拼接的 SQL 被关键字破坏
			selection = selection + " AND keyword = '"
					+ keyword.replace("'", "''") + "'";

		// Location is not part of the filter, so every row with this mark and keyword is removed;
		// a null keyword clears the whole mark.
		content.getContentResolver().delete(
				SuggestionProviderConfigs.Suggestion.CONTENT_URI,
				selection, null);
	}

	/**
	 * 历史记录删除（无地址）
	 * 
	 * @param content
	 * @param keyword
	 * @param mark
	 */
	public static void deleteSuggestion(Context content, String keyword, int mark) {
		// Bound arguments leave quoting to the provider, so no manual escaping is needed here.
		content.getContentResolver().delete(
				SuggestionProviderConfigs.Suggestion.CONTENT_URI,
				"mark = ? AND keyword = ?",
				new String[] { String.valueOf(mark), keyword });
	}

	/**
	 * 按关键字片段查找某类历史记录，使用次数多的在前
	 * 
	 * @param content
	 * @param keyword
	 * @param mark
	 * @return List<String>
	 */
	public static List<String> findAlls(Context content, String keyword, int mark) {
		List<String> arrs = new ArrayList<String>();
		Cursor cursor = null;
		try {
			// A null keyword becomes "%%", which matches every row of the mark; ties in use count
			// fall back to the most recently updated row.
			cursor = content.getContentResolver().query(
					SuggestionProviderConfigs.Suggestion.CONTENT_URI,
					SuggestionProviderConfigs.Suggestion.project,
					"mark = ? AND keyword like ?",
					new String[] { String.valueOf(mark),
							"%" + (keyword == null ? "" : keyword) + "%" },
					"num DESC, updatetime DESC");
			while (cursor != null && cursor.moveToNext()) {
				if (cursor.getString(2) != null) {
					arrs.add(cursor.getString(2));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return arrs;
	}

	/**
	 * 历史城市列表：weather_flag 为天气地点（mark 6），其他为选过的城市（mark 1），最新的在前
	 * 
	 * @param content
	 * @param flag
	 * @return List<CityInfo>
	 */
	public static List<CityInfo> getHistoryCityList(Context content, String flag) {
		// Calling equals on the literal means a null flag simply falls through to mark 1.
		int mark = "weather_flag".equals(flag) ? 6 : 1;
		List<CityInfo> list = new ArrayList<CityInfo>();
		Cursor cursor = null;
		try {
			cursor = content.getContentResolver().query(
					SuggestionProviderConfigs.Suggestion.CONTENT_URI,
					SuggestionProviderConfigs.Suggestion.project, "mark = ?",
					new String[] { String.valueOf(mark) }, "updatetime DESC");
			while (cursor != null && cursor.moveToNext()) {
				if (cursor.getString(2) != null) {
					// Column 4 supplies CityInfo's second argument, next to the name from column
					// 2.
					list.add(new CityInfo(cursor.getString(2), cursor.getString(4)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}


	/** 同步的搜索关键字所在的类型 */
	private static final int SYNCHRO_MARK = 5;

	/**
	 * 取得要同步的搜索关键字：名称、最后使用时间、服务器编号和同步状态（未同步过为add）
	 */
	public static List<POIObject> querySearchKeywords(Context content) {
		List<POIObject> result = new ArrayList<POIObject>();
		Cursor cursor = null;
		try {
			// Only rows in the sync mark are read, and the four-column projection fixes the
			// meaning of indexes 0 to 3 below.
			cursor = content.getContentResolver().query(Suggestion.CONTENT_URI,
					new String[] { Suggestion.KEYWORD, Suggestion.UPDATE_TIME, Suggestion.SERVER_ID,
							Suggestion.SYNCHRO_STATE }, Suggestion.INDEX + " = ?",
					new String[] { String.valueOf(SYNCHRO_MARK) }, null);
			while (cursor != null && cursor.moveToNext()) {
				if (cursor.getString(0) == null) {
					continue;
				}
				POIObject poi = new POIObject();
				poi.setName(cursor.getString(0));
				poi.setUpdateTime(cursor.getLong(1));
				// A missing server id becomes "", and an empty or missing state becomes "add", so
				// a keyword that was never synced is reported as new.
				poi.setServerId(cursor.getString(2) == null ? "" : cursor.getString(2));
				String state = cursor.getString(3);
				poi.setSynchroState(state == null || state.length() == 0 ? "add" : state);
				result.add(poi);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 保存同步结果：none、delete删除该关键字，其余写入服务器编号和同步状态，没有时新增
	 */
	public static void synchroData(Context content, POIObject poi, int mark) {
		String where = Suggestion.INDEX + " = ? AND " + Suggestion.KEYWORD + " = ?";
		String[] args = new String[] { String.valueOf(mark), poi.getName() };
		String state = poi.getSynchroState();
		// Rows are matched by mark and name; the states "none" and "delete" remove the local row
		// and end the method.
		if ("none".equals(state) || "delete".equals(state)) {
			content.getContentResolver().delete(Suggestion.CONTENT_URI, where, args);
			return;
		}
		ContentValues cont = new ContentValues();
		cont.put(Suggestion.SERVER_ID, poi.getServerId());
		cont.put(Suggestion.SYNCHRO_STATE, state);
		// A zero or negative time leaves the stored update time unchanged.
		if (poi.getUpdateTime() > 0) {
			cont.put(Suggestion.UPDATE_TIME, poi.getUpdateTime());
		}
		// update returns the number of rows changed, and zero means no row matched, so the mark
		// and keyword are added to the same values and the row is inserted instead.
		if (content.getContentResolver().update(Suggestion.CONTENT_URI, cont, where, args) == 0) {
			cont.put(Suggestion.INDEX, mark);
			cont.put(Suggestion.KEYWORD, poi.getName());
			content.getContentResolver().insert(Suggestion.CONTENT_URI, cont);
		}
	}

	/**
	 * 换用户后所有关键字都作为未同步的新数据
	 */
	public static void userChange(Context content) {
		ContentValues cont = new ContentValues();
		cont.put(Suggestion.SERVER_ID, "");
		cont.put(Suggestion.SYNCHRO_STATE, "add");
		// With a null selection, every row of any mark has its server id cleared and its state set
		// to "add".
		content.getContentResolver().update(Suggestion.CONTENT_URI, cont, null, null);
	}
}
