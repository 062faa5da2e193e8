/*
 * Stores favorites (poiflag 1), often-used address slots (3), history (4) and saved short-route
 * entries (5) as rows of one content-provider table. Calls NaviManager to add or remove POIs as
 * entries change. Each row carries a synchrostate of "add", "modify" or "delete" plus a serverid.
 * Rows never seen by the server are deleted outright, while rows the server knows are marked
 * "delete" so a later sync can report them. Reads map rows through data2POIObject and writes build
 * ContentValues with convertUniquenessData and convertGeneralData. synchroData merges one server
 * record into the table, judged against SynchroCenter's sync start time.
 */
package com.ellaza.android.trybuynavi.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.search.util.Tools;
import com.ellaza.android.tools.Utils;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.user.synchro.SynchroCenter;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 收藏,常用地址存储
 */
public class FavoriteProviderUtil {
	
	/**
	 * 查询所有信息(只查询有效数据)
	 */
	public static Vector<POIObject> queryDatasByCategory(Context context,int flag) {
		// Defaults isEffectiveData to true, so only POIs that report isAvailable are returned, and
		// the next overload also excludes rows marked "delete".
		return queryDatasByCategory(context, flag, true);
	}
	
	/**
	 * 查询所有信息--满足不同的查询
	 * @param isEffectiveData 是否是有效数据,定位信息不可用
	 */
	public static Vector<POIObject> queryDatasByCategory(Context context,int flag, boolean isEffectiveData) {
		// isNeedDeleteState is the inverse of isEffectiveData. For example, isEffectiveData=false
		// gives isNeedDeleteState=true, so a raw listing also returns soft-deleted rows that still
		// have to be synced.
		return queryDatasByCategory(context, flag, isEffectiveData, !isEffectiveData);
	}
	
	/**
	 * 查询所有信息--满足不同的查询
	 * @param isEffectiveData 是否是有效数据,定位信息不可用
	 * @param isNeedDeleteState 是否需要查询标记删除状态的数据(查询本地缓存数据 NO， 查询与服务器同步数据 YES)
	 */
	public static Vector<POIObject> queryDatasByCategory(Context context,int flag, boolean isEffectiveData , boolean isNeedDeleteState) {
		// Orders the rows newest first by updatetime.
		return queryDatasByCategory(context , flag, "updatetime desc" , isEffectiveData , isNeedDeleteState);
	}

	public static Vector<POIObject> queryOfenAddresses(Context context , boolean isEffectiveData) {
		// Uses the same inverse derivation as the category overload: asking for all data also
		// includes rows marked "delete".
		return queryOfenAddresses(context, isEffectiveData , !isEffectiveData);
	}
	
	/**
	 * 查询所有信息--满足不同的查询
	 * @param isEffectiveData 是否是有效数据,定位信息不可用
	 * @param isNeedDeleteState 是否需要查询标记删除状态的数据(查询本地缓存数据 NO， 查询与服务器同步数据 YES)
	 */
	public static Vector<POIObject> queryOfenAddresses(Context context, boolean isEffectiveData , boolean isNeedDeleteState) {
		// Often addresses are category 3 and are ordered by the state column, which holds the slot
		// (trench) number, rather than by update time.
		return queryDatasByCategory(context , 3 , "state" , isEffectiveData , isNeedDeleteState);
	}
	
	/**
	 * 查询所有信息--满足不同的需求
	 * @param isEffectiveData 是否是有效数据,定位信息不可用
	 * @param isNeedDeleteState 是否需要查询标记删除状态的数据(查询本地缓存数据 NO， 查询与服务器同步数据 YES)
	 */
	private static Vector<POIObject> queryDatasByCategory(Context context, int flag, String order , boolean isEffectiveData , boolean isNeedDeleteState) {
		// The selection is built by concatenation; flag is an int, so no escaping is involved.
		StringBuilder sql = new StringBuilder();
		sql.append("poiflag").append(" = ")
			.append(flag);
		if(!isNeedDeleteState) {
			// Leaves out soft-deleted rows unless the caller needs them for syncing.
			sql.append(" AND ").append("synchrostate").append(" != '").append("delete").append("'");
		}
		Vector<POIObject> list = new Vector<POIObject>();
		Cursor result = null;
		try {
			result = context.getContentResolver().query(FavoriteProviderConfigs.Favorite.CONTENT_URI,
					FavoriteProviderConfigs.Favorite.project, sql.toString(), null, order);
			// The do/while maps a row before it calls moveToNext, so an empty cursor has to be
			// skipped here or the first mapping would read a row that does not exist.
			if (result != null && result.getCount() > 0) {
				result.moveToFirst();
				do {
					POIObject p = new POIObject();
					data2POIObject(p, result);
					// Availability is checked in Java after mapping, because isAvailable is
					// decided by POIObject and not by a column.
					if(!isEffectiveData || p.isAvailable()) {
						list.add(p);
					}
				} while (result.moveToNext());
			}
		} finally {
			// There is no catch, so query or mapping exceptions reach the caller; the finally
			// block still closes the cursor.
			if (result != null) {
				result.close();
			}
		}
		return list;
	}
	
	/**
	 * 从数据库删除一组数据
	 */
	public static void deleteAlls(Context context,int flag, int naviFlag) {
		// Deletion happens in two steps. Rows with an empty serverid were never uploaded and are
		// removed outright. Rows that have a serverid are only marked "delete" so the server can
		// be told later.
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("poiflag").append(" = ")
				.append(flag)
				.append(" AND ").append("serverid").append(" = ''");
			context.getContentResolver().delete(FavoriteProviderConfigs.Favorite.CONTENT_URI, sql.toString(), null);
		} catch(Exception e) {
			// Each step has its own try, so a failed delete still lets the soft-delete update run.
			e.printStackTrace();
		}
		
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("poiflag").append(" = ")
				.append(flag)
				.append(" AND ").append("serverid").append(" != ''");
			ContentValues cont = new ContentValues();
			cont.put("synchrostate", "delete");
			context.getContentResolver().update(FavoriteProviderConfigs.Favorite.CONTENT_URI, cont, sql.toString(), null);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// The whole category is cleared from NaviManager whether or not either database step
		// succeeded.
		NaviManager.getNaviManager().removeAllPoiByCategory(flag);
	}

	/**
	 * 获取数据条数
	 * @param flag 类型收藏，历史，po查寻
	 * @param naviFlag 名称，电话
	 */
	public static int getCount(Context context,int flag, int naviFlag , int offAddressTrench) {
		// A value of -1 for naviFlag or offAddressTrench drops that filter. For example,
		// getCount(ctx, 3, -1, 0) selects "poiflag = 3 AND state = 0". No synchrostate filter is
		// applied, so rows marked "delete" are counted too.
		String selection = "poiflag = " + flag;
		if(naviFlag != -1)
			selection += " AND poimark = " + naviFlag;
		if(offAddressTrench != -1)
			selection += " AND state = " + offAddressTrench;
		Cursor result = null;
		try {
			result = context.getContentResolver().query(FavoriteProviderConfigs.Favorite.CONTENT_URI, FavoriteProviderConfigs.Favorite.project,
					selection, null, null);
			// Returns 0 when the provider returns no cursor, and also when any exception is
			// caught.
			if (result == null) return 0;
			return result.getCount();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(result != null)
				result.close();
		}
		return 0;
	}
	
	/**
	 * 查询这个地址是否已被收藏
	 */
	public static boolean isFavorite(Context context,POIObject poi) {
		boolean isFavorite = false;
		if (poi != null) {
			POIObject favorite = null;
			try {
				// A lookup failure is logged and handled as "not found".
				favorite = queryFavoriteByUniqueness(context,poi);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (favorite != null) {
				// A match that is soft-deleted (marked "delete") does not count as a favorite.
				if(!"delete".equals(favorite.getSynchroState())) {
					isFavorite = true;
				}
			}
		}
		return isFavorite;
	}
	
	/**
	 * 查询这个地址是否已被设置成常用地址--地址标记被删除
	 */
	public static boolean isOftenAddress(Context context,POIObject poi) {
		boolean isOftenAddress = false;
		if (poi != null) {
			POIObject favorite = null;
			try {
				favorite = queryOftenAddressByUniqueness(context,poi);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (favorite != null) {
				// Returns true only when a matching often-address row exists and its synchrostate
				// is "delete".
				if("delete".equals(favorite.getSynchroState())) {
					isOftenAddress = true;
				}
			}
		}
		return isOftenAddress;
	}
	
	/**
	 * 查询收藏夹数据库数据
	 */
	private static Vector<POIObject> queryFavoritesByUniqueness(Context context,POIObject poi) {
		// Category 1 is the one that addFavorite writes.
		return queryDatasByUniquenessAndCategory(context, poi, 1);
	}
	
    /**
     * 查询数据库一条收藏夹数据
     */
    private static POIObject queryFavoriteByUniqueness(Context context,POIObject poi) {
        POIObject p = null;
        Vector<POIObject> list = queryFavoritesByUniqueness(context,poi);
        // Returns only the first match. The query passes no sort order, so which duplicate comes
        // first is up to the provider.
        if(list.size()>0) {
            p = list.get(0);
        }
        return p;
    }
	
	/**
	 * 根据唯一性信息查询所有历史信息
	 */
	private static Vector<POIObject> queryHistorysByUniqueness(Context context,POIObject poi) {
		// Category 4 is the one that recordHistory writes.
		return queryDatasByUniquenessAndCategory(context, poi, 4);
	}

	/**
	 * 根据唯一性信息查询一条历史查询信息
	 */
	private static POIObject queryHistoryByUniqueness(Context context,POIObject poi) {
		POIObject p = null;
		Vector<POIObject> list = queryHistorysByUniqueness(context,poi);
		if(list.size()>0) {
			p = list.get(0);
		}
		return p;
	}
	
	/**
	 * 根据唯一性信息查询所有常用地址信息
	 */
	private static Vector<POIObject> queryOftenAddressesByUniqueness(Context context,POIObject poi) {
		// Category 3 is the often-address slot category.
		return queryDatasByUniquenessAndCategory(context, poi, 3);
	}

	/**
	 * 根据唯一性信息查询一条常用地址信息
	 */
	public static POIObject queryOftenAddressByUniqueness(Context context,POIObject poi) {
		POIObject p = null;
		Vector<POIObject> list = queryOftenAddressesByUniqueness(context,poi);
		if(list.size()>0) {
			p = list.get(0);
		}
		return p;
	}

	/**
	 * 根据唯一性信息和类型查询数据
	 */
	private static Vector<POIObject> queryDatasByUniquenessAndCategory(Context context,POIObject poi , int category) {
		Vector<POIObject> list = new Vector<POIObject>();
		// 拼接查询语句
		StringBuilder sql = new StringBuilder();
		ArrayList<String> args = new ArrayList<String>();
		// uniquenessWhere fills both the clause and its bound arguments. The category test is
		// appended after it with " AND ", so it always follows whatever clause uniquenessWhere
		// wrote.
		POIObject.uniquenessWhere(poi, sql, args);
		sql.append(" AND ").append("poiflag").append(" = ")
			.append(category);
		
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(FavoriteProviderConfigs.Favorite.CONTENT_URI, FavoriteProviderConfigs.Favorite.project,
					sql.toString(), toStrings(args), null);

			// Guarded for the same reason as the category query: the loop reads a row before it
			// tests moveToNext.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					POIObject p = new POIObject();
					data2POIObject(p, cursor);
					// Rows are not filtered by availability or delete state, so callers see
					// soft-deleted matches and decide for themselves, as isFavorite and
					// addFavorite do.
					list.add(p);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * 查询是否已经存在该历史
	 * 存在：更新同步状态
	 * 不存在：插入新数据
	 */
	public static void recordHistory(Context context,POIObject poi) {
		// 构建数据对象
		if (poi != null) {
			// The category is set before the lookup so that both the match and any insert use
			// history category 4.
			poi.setCategory(4);
			POIObject p;
			try {
				p = queryHistoryByUniqueness(context,poi);
			} catch (Exception e) {
				e.printStackTrace();
				// If the lookup fails, nothing is inserted and NaviManager is not touched.
				return;
			}
			// An existing history row only has its sync state refreshed; its content is not
			// rewritten and NaviManager is not called. A new row is inserted and then added to
			// NaviManager.
			if(p != null) {
				// 更新
				updateHistoryById(context, p);
			} else {
				// 插入
				insertHistory(context, poi);
				NaviManager.getNaviManager().addPoi(poi);
			}
		}
	}

	/**
	 * 增加到收藏夹
	 * 
	 * @return 0：合并数据成功  1：重复插入  2：详情不全
	 */
	public static int addFavorite(Context context, POIObject poi) {
		// Stays 0 unless a duplicate (1) or a failure (2) changes it.
		int returnCode = 0;
		if(poi == null) {
			return 2;
		} else {
			// The category is set before the lookup so that the match and the insert use favorites
			// category 1.
			poi.setCategory(1);
			// 如果没有设置收藏地址名称则将poi点名称赋值
			if(StringUtil.isNull(poi.getOftenAddressName())) {
				// When the often-address name is empty, the POI's own name is used as its custom
				// name.
				poi.setCustomName(poi.getName());
			}
			// 查询数据库中是否已存在
			POIObject p;
			try {
				p = queryFavoriteByUniqueness(context,poi);
			} catch (Exception e) {
				e.printStackTrace();
				// A lookup failure returns 2 before NaviManager is called.
				return 2;
			}
			if (p != null) {
				// A match that has a serverid and is marked "delete" is revived in place under its
				// existing _id. Any other match returns 1 as a duplicate.
				if(!StringUtil.isNull(p.getServerId()) && "delete".equals(p.getSynchroState())) {
					// 恢复当做插入处理
					poi.setFavID(p.getFavID());
					returnCode = revertFavortite(context, poi);
				} else {
					// 存在，重复插入
					returnCode = 1;
				}
			} else {
				// 不存在，合并数据
				returnCode = insertFavorite(context, poi);
			}
			// Reached for the revert, duplicate and insert outcomes alike, including an insert
			// that failed with 2.
			NaviManager.getNaviManager().addPoi(poi);
			return returnCode;
		}
	}

	/**
	 * Inserts a row under a caller-chosen poiflag and takes its state column from the POI's slot.
	 * Returns 0 on success, and 2 for a null POI or any exception.
	 */
	public static int insertPoiData(Context context, POIObject mPoi, int flag , int hideFlag) {
		if (mPoi != null) {
			try {
				ContentValues cont = new ContentValues();
				convertUniquenessData(cont, mPoi);
				convertGeneralData(cont, mPoi);
				cont.put("poiflag" , flag);
				cont.put("state", mPoi.getOftenAddressTrench());
				context.getContentResolver().insert(FavoriteProviderConfigs.Favorite.CONTENT_URI, cont);
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return 2;
			}
		}
		return 2;
	}

	/**
	 * 插入收藏夹
	 */
	private static int insertFavorite(Context context, POIObject poi) {
		ContentValues cont = new ContentValues();
		convertUniquenessData(cont, poi);
		convertGeneralData(cont, poi);
		// Favorites are tagged with poiflag 1 so that category queries and uniqueness lookups find
		// them.
		cont.put("poiflag", 1);
		try {
			context.getContentResolver().insert(FavoriteProviderConfigs.Favorite.CONTENT_URI, cont);
		} catch (Exception e) {
			e.printStackTrace();
			return 2;
		}
		return 0;
	}

	/**
	 * 插入一条历史
	 */
	private static void insertHistory(Context context, POIObject poi) {
		ContentValues cont = new ContentValues();
		convertUniquenessData(cont, poi);
		convertGeneralData(cont, poi);
		cont.put("poiflag", 4);
		try {
			context.getContentResolver().insert(FavoriteProviderConfigs.Favorite.CONTENT_URI, cont);
		} catch (Exception e) {
			// A failure is only logged; recordHistory still adds the POI to NaviManager
			// afterwards.
			e.printStackTrace();
		}
	}
	
	/**
	 * 恢复收藏数据
	 * @return 0：成功  2：详情不全
	 */
	public static int revertFavortite(Context context, POIObject poi) {
		int returnCode = 0;
		ContentValues cont = new ContentValues();
		convertUniquenessData(cont, poi);
		convertGeneralData(cont, poi);
		// Marking the row "modify" means the next sync sends the restored favorite as a change to
		// the existing server record.
		cont.put("synchrostate", "modify");
		try {
			// Appending the favID to the content URI limits the update to that single row.
			context.getContentResolver().update(Uri.withAppendedPath(FavoriteProviderConfigs.Favorite.CONTENT_URI, "" + poi.getFavID()), cont, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			returnCode = 2;
		}
		return returnCode;
	}

	/**
	 * 更新历史的同步状态
	 */
	public static void updateHistoryById(Context context, POIObject poi) {
		ContentValues cont = new ContentValues();
		// A history row with no serverid stays "add" because the server has never seen it;
		// otherwise it becomes "modify".
		if(StringUtil.isNull(poi.getServerId())) {
			cont.put("synchrostate", "add");
		} else {
			cont.put("synchrostate", "modify");
		}
		try {
			context.getContentResolver().update(Uri.withAppendedPath(FavoriteProviderConfigs.Favorite.CONTENT_URI, "" + poi.getFavID()), cont, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 设置常用地址
	 * @return 0：成功  2：详情不全
	 */
	public static int setupOftenAddress(Context context, POIObject poi, int trench) {
		int returnCode = 0;
		// The category is set before the POI is written and passed to NaviManager.
		poi.setCategory(3);
		POIObject p;
		POIObject.Key removeKey;
		try {
			// Reads the slot row including soft-deleted ones. If the slot has no row, p is null,
			// generateKey throws, and the method returns 2. It only ever updates an existing slot
			// row and never inserts one.
			p = queryOftenAddressByTrench(context, trench ,false);
			// The key is taken before the row is overwritten, so the old POI can still be removed
			// from NaviManager afterwards.
			removeKey = p.generateKey();
		} catch (Exception e) {
			e.printStackTrace();
			return 2;
		}
		StringBuilder sql = new StringBuilder();
		sql.append("poiflag").append(" = ")
			.append(3)
			.append(" AND ").append("state").append(" = ")
			.append(trench);
		
		// The new POI takes over the slot's existing name instead of keeping its own.
		poi.setCustomName(p.getOftenAddressName());
		ContentValues cont = new ContentValues();
		convertUniquenessData(cont, poi);
		convertGeneralData(cont, poi);
		// The sync state depends on whether the old slot row was already on the server: with no
		// serverid it stays "add", otherwise it becomes "modify".
		if(StringUtil.isNull(p.getServerId())) {
			cont.put("synchrostate", "add");
			poi.setSynchroState("add");
		} else {
			cont.put("synchrostate", "modify");
			poi.setSynchroState("modify");
		}
		try {
			// The update selects by poiflag and slot, not by _id, so every row stored in that slot
			// is overwritten.
			context.getContentResolver().update(FavoriteProviderConfigs.Favorite.CONTENT_URI, cont, sql.toString(), null);
		} catch (Exception e) {
			e.printStackTrace();
			return 2;
		}
		// The old POI is removed only if it was available and not marked "delete". The new POI is
		// always added.
		if(p.isAvailable() && !"delete".equals(p.getSynchroState())) {
			NaviManager.getNaviManager().removePoi(removeKey);
		}
		NaviManager.getNaviManager().addPoi(poi);
		return returnCode;
	}
	
	/**
	 * 清除常用地址
	 * @return 0：成功  2：详情不全
	 */
	public static int erasureOftenAddress(Context context, int trench) {
		int returnCode = 0;
		// A blank POIObject that carries only the slot number is written over the slot. This
		// clears the location and detail columns but keeps the slot row itself.
		POIObject poi = new POIObject();
		poi.setOftenAddressTrench(trench);
		POIObject p;
		POIObject.Key removeKey;
		try {
			p = queryOftenAddressByTrench(context, trench ,false);
			// Same precondition as setupOftenAddress: with no slot row, p is null and the method
			// returns 2.
			removeKey = p.generateKey();
		} catch (Exception e) {
			e.printStackTrace();
			return 2;
		}
		StringBuilder sql = new StringBuilder();
		sql.append("poiflag").append(" = ")
			.append(3)
			.append(" AND ").append("state").append(" = ")
			.append(trench);
		// The name written comes from revertCustomName on the blank object, not from the old slot
		// row.
		poi.revertCustomName();
		ContentValues cont = new ContentValues();
		convertUniquenessData(cont, poi);
		convertGeneralData(cont, poi);
		// An unsynced slot simply stays "add". A slot the server knows is marked "delete" so that
		// the erasure is reported.
		if(StringUtil.isNull(p.getServerId())) {
			cont.put("synchrostate", "add");
			poi.setSynchroState("add");
		} else {
			cont.put("synchrostate", "delete");
			poi.setSynchroState("delete");
		}
		try {
			context.getContentResolver().update(FavoriteProviderConfigs.Favorite.CONTENT_URI, cont, sql.toString(), null);
		} catch (Exception e) {
			e.printStackTrace();
			return 2;
		}
		// Removal from NaviManager happens only after the update has succeeded.
		NaviManager.getNaviManager().removePoi(removeKey);
		return returnCode;
	}
	
	/**
	 * 清除常用地址，用于同步
	 * @return 0：成功  2：详情不全
	 */
	public static int erasureOftenAddressForSynchro(Context context, POIObject oldPoi) {
		// Resets a slot from sync data in the same way erasureOftenAddress does. It always writes
		// "add" and an empty serverid, so the slot looks as if it was never synced, and it does
		// not call NaviManager.
		int returnCode = 0;
		POIObject poi = new POIObject();
		poi.setOftenAddressTrench(oldPoi.getOftenAddressTrench());
		StringBuilder sql = new StringBuilder();
		sql.append("poiflag").append(" = ")
			.append(3)
			.append(" AND ").append("state").append(" = ")
			.append(oldPoi.getOftenAddressTrench());
		poi.revertCustomName();
		ContentValues cont = new ContentValues();
		convertUniquenessData(cont, poi);
		convertGeneralData(cont, poi);
		cont.put("synchrostate", "add");
		poi.setSynchroState("add");
		cont.put("serverid", "");
		poi.setServerId("");
		try {
			context.getContentResolver().update(FavoriteProviderConfigs.Favorite.CONTENT_URI, cont, sql.toString(), null);
		} catch (Exception e) {
			e.printStackTrace();
			return 2;
		}
		return returnCode;
	}
	
	/**
	 * 修改常用地址名称
	 * @return 0：成功  2：详情不全
	 */
	public static int renameOftenAddress(Context context, int trench, String addressName) {
		int returnCode = 0;
		POIObject p;
		POIObject.Key removeKey;
		try {
			p = queryOftenAddressByTrench(context, trench ,false);
			// The key is taken before the name changes, so the entry under its old key can be
			// removed.
			removeKey = p.generateKey();
		} catch (Exception e) {
			e.printStackTrace();
			return 2;
		}
		StringBuilder sql = new StringBuilder();
		sql.append("poiflag").append(" = ")
			.append(3)
			.append(" AND ").append("state").append(" = ")
			.append(trench);
		ContentValues cont = new ContentValues();
		// Only the name and sync state columns are written; location and detail columns keep their
		// values.
		cont.put("oftenaddressname", addressName);
		p.setCustomName(addressName);
		if(StringUtil.isNull(p.getServerId())) {
			cont.put("synchrostate", "add");
			p.setSynchroState("add");
		} else {
			cont.put("synchrostate", "modify");
			p.setSynchroState("modify");
		}
		try {
			context.getContentResolver().update(FavoriteProviderConfigs.Favorite.CONTENT_URI, cont, sql.toString(), null);
		} catch (Exception e) {
			e.printStackTrace();
			return 2;
		}
		// Removes the entry under the key computed before the rename, then re-adds the renamed
		// object.
		NaviManager.getNaviManager().removePoi(removeKey);
		NaviManager.getNaviManager().addPoi(p);
		return returnCode;
	}
	
	/**
     * 删除数据
     */
    public static void deleteDataByUniquenessAndCategory(Context context, POIObject poi, int flag) {
    	Vector<POIObject> poiList;
    	try {
    		// If the lookup fails, the method returns without changing anything.
    		poiList = queryDatasByUniquenessAndCategory(context, poi, flag);
    	} catch (Exception e) {
    		e.printStackTrace();
    		return;
    	}
        if(poiList != null && poiList.size() > 0) {
        	// Only the first match is handled; any further duplicates are left in place.
        	POIObject p = poiList.get(0);
        	POIObject.Key removeKey = p.generateKey();
        	if(p != null) {
        		// A row with no serverid is deleted by _id. A row with a serverid is only marked
        		// "delete" so the next sync can report the deletion.
        		if(StringUtil.isNull(p.getServerId())) {
        			try {
        				context.getContentResolver().delete(Uri.withAppendedPath(FavoriteProviderConfigs.Favorite.CONTENT_URI, "" + p.getFavID()), null, null);
        			} catch (Exception e) {
        				e.printStackTrace();
        			}
        		} else {
        			ContentValues values = new ContentValues();
        			values.put("synchrostate", "delete");
        			p.setSynchroState("delete");
        			try {
        				context.getContentResolver().update(Uri.withAppendedPath(FavoriteProviderConfigs.Favorite.CONTENT_URI, "" + p.getFavID()), values, null, null);
        			} catch (Exception e) {
        				e.printStackTrace();
        			}
        		}
        	}
        	// Removal from NaviManager happens whatever the outcome of the delete or update, since
        	// their exceptions are only logged.
        	NaviManager.getNaviManager().removePoi(removeKey);
        }
    }
	
	/**
	 * 数据同步
	 */
	public static void synchroData(Context context, POIObject poi, int category) {
		// poi is the incoming server record and selectPoi is the matching local row, if there is
		// one. Categories other than 1, 3 and 4 find no match and fall to the insert branch.
		POIObject selectPoi = null;
		switch(category) {
		case 1:
			selectPoi = queryFavoriteByUniqueness(context, poi);
			break;
		case 4:
			selectPoi = queryHistoryByUniqueness(context, poi);
			break;
		case 3:
			// Often addresses are matched by slot number rather than by uniqueness fields, and
			// rows marked "delete" are included.
			selectPoi = queryOftenAddressByTrench(context, poi.getOftenAddressTrench(), false);
			break;
		default:
			break;
		}
		if(selectPoi != null) {
			// 同步开关开启后的数据
			if(selectPoi.getUpdateTime() > SynchroCenter.getInstance().getSynchroStartTime() && selectPoi.getUpdateTime() < System.currentTimeMillis()) {
				// Local pending additions and modifications are handled here; local deletions are
				// handled by the else-if below.
				if("modify".equals(selectPoi.getSynchroState()) || "add".equals(selectPoi.getSynchroState())) {
					// When the server record has no id, the local row is kept pending as "add".
					if(StringUtil.isNull(poi.getServerId())) {
						try {
							ContentValues values = new ContentValues();
							values.put("synchrostate", "add");
							context.getContentResolver().update(FavoriteProviderConfigs.Favorite.CONTENT_URI, values, "_id = " + selectPoi.getFavID(), null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// 用户新添加的一条数据
						try {
							// The local slot is not available but the server has content for it.
							// The row takes the server's content and serverid, is marked "delete",
							// and keeps its local updatetime.
							if(category == 3 && !selectPoi.isAvailable()) {
								// 新添加的常用地址与本地不可用，更新数据
								try {
									ContentValues values = new ContentValues();
									convertUniquenessData(values, poi);
									convertGeneralData(values, poi);
									values.put("synchrostate", "delete");
									values.put("serverid", poi.getServerId());
									values.put("updatetime", "" + selectPoi.getUpdateTime());
									context.getContentResolver().update(FavoriteProviderConfigs.Favorite.CONTENT_URI, values, "_id = " + selectPoi.getFavID(), null);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								// Otherwise the local row keeps its content, gains the server's id
								// and becomes "modify".
								ContentValues values = new ContentValues();
								values.put("synchrostate", "modify");
								values.put("serverid", poi.getServerId());
								context.getContentResolver().update(FavoriteProviderConfigs.Favorite.CONTENT_URI, values, "_id = " + selectPoi.getFavID(), null);
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				} else if("delete".equals(selectPoi.getSynchroState())) {
					// For a pending local deletion: if the server record has no id, the row is
					// dropped locally, except that slots are reset rather than deleted. Otherwise
					// only the serverid is stored, so the deletion can be reported against it.
					if(StringUtil.isNull(poi.getServerId())) {
						try {
							if(category == 3) {
								erasureOftenAddressForSynchro(context, poi);
							} else {
								context.getContentResolver().delete(FavoriteProviderConfigs.Favorite.CONTENT_URI, "_id = " + selectPoi.getFavID(), null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							ContentValues values = new ContentValues();
							values.put("serverid", poi.getServerId());
							context.getContentResolver().update(FavoriteProviderConfigs.Favorite.CONTENT_URI, values, "_id = " + selectPoi.getFavID(), null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				// 同步开关开启的第一次同步(以服务器的数据为默认)
				if("none".equals(poi.getSynchroState())) {
					// 未知数据状态下将本地数据删除
					try {
						// A server record with state "none" removes the local row; for often
						// addresses, the slot is reset instead.
						if(category == 3) {
							erasureOftenAddressForSynchro(context, poi);
						} else {
							context.getContentResolver().delete(FavoriteProviderConfigs.Favorite.CONTENT_URI, "_id = " + selectPoi.getFavID(), null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// 根据服务器同步类型更新本地数据
					try {
						// Any other server state overwrites the local row with the server's
						// content, state, id and time.
						ContentValues values = new ContentValues();
						convertUniquenessData(values, poi);
						convertGeneralData(values, poi);
						values.put("synchrostate", poi.getSynchroState());
						values.put("serverid", poi.getServerId());
						values.put("updatetime", "" + poi.getUpdateTime());
						context.getContentResolver().update(FavoriteProviderConfigs.Favorite.CONTENT_URI, values, "_id = " + selectPoi.getFavID(), null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// 同步开关开启后新增或者同步类型为未知类型
			// 服务器新加的数据在本地插入一条新数据
			if(poi.isServerToClient()) {
				// The local table has no match and the record comes from the server, so it is
				// inserted with the server's state, id, time and category.
				try {
					ContentValues values = new ContentValues();
					convertUniquenessData(values, poi);
					convertGeneralData(values, poi);
					values.put("synchrostate", poi.getSynchroState());
					values.put("serverid", poi.getServerId());
					values.put("updatetime", "" + poi.getUpdateTime());
					values.put("poiflag", category);
					context.getContentResolver().insert(FavoriteProviderConfigs.Favorite.CONTENT_URI, values);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// A record that is not server-to-client but does have a serverid is inserted
				// already marked "delete". Records without a serverid are ignored.
				if(!StringUtil.isNull(poi.getServerId())) {
					// 本地有数据和服务器新添加的一条数据重复
					try {
						ContentValues values = new ContentValues();
						convertUniquenessData(values, poi);
						convertGeneralData(values, poi);
						values.put("synchrostate", "delete");
						values.put("serverid", poi.getServerId());
						values.put("updatetime", "" + poi.getUpdateTime());
						values.put("poiflag", category);
						context.getContentResolver().insert(FavoriteProviderConfigs.Favorite.CONTENT_URI, values);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * 根据tench查询常用地址信息
	 */
	public static POIObject queryOftenAddressByTrench(Context context, int trench, boolean isEffectiveData) {
		// Returns only the first row stored in the slot, or null if the slot has none.
		POIObject p = null;
		Vector<POIObject> list = queryOftenAddressesByTrench(context, trench, isEffectiveData);
		if(list.size()>0) {
			p = list.get(0);
		}
		return p;
	}
	
	/**
	 * 根据tench查询常用地址信息--有效的常用地址
	 */
	public static Vector<POIObject> queryOftenAddressesByTrench(Context context, int trench, boolean isEffectiveData) {
		// isNeedDeleteState is again the inverse, so isEffectiveData=false also returns slot rows
		// marked "delete".
		return queryOftenAddressesByTrench(context, trench, isEffectiveData, !isEffectiveData);
	}
	

	/**
	 * 根据tench查询常用地址信息--满足不同需求的地址
	 */
	public static Vector<POIObject> queryOftenAddressesByTrench(Context context, int trench, boolean isEffectiveData, boolean isNeedDeleteState) {
		Vector<POIObject> list = new Vector<POIObject>();
		StringBuilder sql = new StringBuilder();
		// Selects all category 3 rows whose state column equals the slot number.
		sql.append("poiflag").append(" = ")
			.append(3)
			.append(" AND ").append("state").append(" = ")
			.append(trench);
		
		if(!isNeedDeleteState) {
			sql.append(" AND ").append("synchrostate").append(" != '").append("delete").append("'");
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(FavoriteProviderConfigs.Favorite.CONTENT_URI, FavoriteProviderConfigs.Favorite.project,
					sql.toString(), null, null);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					POIObject p = new POIObject();
					data2POIObject(p, cursor);
					// Like the category query, availability is filtered after mapping.
					if(!isEffectiveData || p.isAvailable()) {
						list.add(p);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * 获取常用地址数据
	 * 
	 * @param strname 常用地址名称(常用地址)或poi名称(其它类型)
	 * @param totalFlag 数据类型
	 * @param mainFlag 号码和时间所在的列
	 */
	public static POIObject getOffenAddress(Context context, String strname,
			int totalFlag, int mainFlag) {
		// Category 3 is matched on oftenaddressname, and any other category on poiname. The value
		// is escaped with sqlEscapeString; String.valueOf turns a null name into the text "null".
		String where = "poiflag = " + totalFlag;
		if (totalFlag == 3) {
			where += " AND oftenaddressname = " + DatabaseUtils.sqlEscapeString(String.valueOf(strname));
		} else {
			where += " AND poiname = " + DatabaseUtils.sqlEscapeString(String.valueOf(strname));
		}
		Cursor result = null;
		try {
			result = context.getContentResolver().query(
					FavoriteProviderConfigs.Favorite.CONTENT_URI,
					FavoriteProviderConfigs.Favorite.project, where, null, null);
			if (result != null && result.getCount() > 0) {
				// When several rows match, the last one in cursor order is used.
				result.moveToLast();
				POIObject p = new POIObject();
				try {
					// Columns are read by position, so these indexes depend on the order of
					// Favorite.project, unlike data2POIObject, which looks columns up by name.
					int lat = Tools.getLocationNum(result.getString(1));
					int lon = Tools.getLocationNum(result.getString(2));
					// 坐标无效时不返回数据
					if (lat == -1 || lon == -1) {
						return null;
					}
					int naviLat = -1;
					int naviLon = -1;
					// The navigation coordinates are read only when the projection has more than
					// 22 columns; otherwise they stay -1.
					if (result.getColumnCount() > 22) {
						naviLat = Tools.getLocationNum(result.getString(21));
						naviLon = Tools.getLocationNum(result.getString(22));
					}
					String name = result.getString(3);
					String address = result.getString(4);
					String tel = result.getString(5);
					String detail = result.getString(6);
					String regionName = result.getString(7);
					String linkUrl = result.getString(8);
					String typeName = result.getString(9);
					p.setFavID(result.getInt(0));
					p.setLat(lat);
					p.setLon(lon);
					p.setNaviLat(naviLat);
					p.setNaviLon(naviLon);
					p.setName(name);
					p.setAddress(address);
					p.setPhone(tel);
					p.setDetail(detail);
					p.setRegionName(regionName);
					p.setLink(linkUrl);
					p.setTypeName(typeName);
					// mainFlag chooses the columns. With 1, number comes from 13 and date from 14.
					// With 2, number comes from 12 and date from 15. With any other value, number
					// is left unset and date comes from 17.
					if (mainFlag == 1) {
						p.number = result.getString(13);
					} else if (mainFlag == 2) {
						p.number = result.getString(12);
					}
					if (mainFlag == 1) {
						p.date = result.getLong(14);
					} else if (mainFlag == 2) {
						p.date = result.getLong(15);
					} else {
						p.date = result.getLong(17);
					}
					p.oftenAddressTrench = result.getInt(16);

					// The custom name is set only for category 3.
					if (totalFlag == 3) {
						String offAddressName = result.getString(18);
						p.setCustomName(offAddressName);
					}
					p.setNid(result.getString(19));
					return p;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (result != null)
				result.close();
		}
		return null;
	}

	/**
	 * 查询是否已保存该短途路线名称
	 */
	public static boolean getSaveShortNaviName(Context context, POIObject mPoi) {
		// Category 5 holds saved short-route names.
		String where = "poiflag = 5";

		where += " AND poiname = " + DatabaseUtils.sqlEscapeString(String.valueOf(mPoi.getName()));
		Cursor result = null;
		try {
			// An empty name returns false without running the query.
			if (StringUtil.isNull(mPoi.getName()))
				return false;
			result = context.getContentResolver().query(
					FavoriteProviderConfigs.Favorite.CONTENT_URI,
					FavoriteProviderConfigs.Favorite.project, where, null, null);
			// Any matching row means the name is already saved.
			if (result != null && result.getCount() > 0) {
				result.moveToFirst();
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (result != null)
				result.close();
		}
		return false;
	}

	/**
	 * Overwrites every category-5 row that has the POI's name. flag picks whether number is
	 * written to touser (1) or fromuser (2). Returns 0 on success and 2 on any exception.
	 */
	public static int updateShortCutData(Context context, POIObject mPoi,
			int flag) {

		String where = "poiflag = 5";

		where += " AND poiname = " + DatabaseUtils.sqlEscapeString(String.valueOf(mPoi.getName()));
		try {
			String lat = Tools.getEncryptNum(mPoi.getLat());
			String lon = Tools.getEncryptNum(mPoi.getLon());
			String naviLat = Tools.getEncryptNum(mPoi.getNaviLat());
			String naviLon = Tools.getEncryptNum(mPoi.getNaviLon());
			String address = Utils.formatStr(mPoi.getAddress());
			String phone = Utils.formatStr(mPoi.getPhone());
			String detail = Utils.formatStr(mPoi.getDetail());
			String regionName = Utils.formatStr(mPoi.getRegionName());
			String linkUrl = Utils.formatStr(mPoi.getLink());
			String typeName = Utils.formatStr(mPoi.getTypeName());
			String name = Utils.formatStr(mPoi.getName());

			ContentValues cont = new ContentValues();
			cont.put("latitude", lat);
			cont.put("longitude", lon);
			cont.put("navilatitude", naviLat);
			cont.put("navilonitude", naviLon);
			cont.put("poiname", name);
			cont.put("poiaddress", address);
			cont.put("poiphone", phone);
			cont.put("poidetail", detail);
			cont.put("poicity", regionName);
			cont.put("poilink", linkUrl);
			cont.put("poitype", typeName);
			if (flag == 1) {
				cont.put("touser", mPoi.number);
			} else if (flag == 2) {
				cont.put("fromuser", mPoi.number);
			}
			cont.put("nid", mPoi.getNid());
			context.getContentResolver().update(FavoriteProviderConfigs.Favorite.CONTENT_URI,
					cont, where, null);
		} catch (Exception e) {
			e.printStackTrace();
			return 2;
		}
		return 0;
	}

	/**
	 * With no selection, every row in the table is reset to "add" with an empty serverid, so all
	 * local data looks as if it was never synced.
	 */
	public static void userChange(Context context) {
		try {
			ContentValues cont = new ContentValues();
			cont.put("synchrostate", "add");
			cont.put("serverid", "");
			context.getContentResolver().update(FavoriteProviderConfigs.Favorite.CONTENT_URI, cont, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 转换数据库存储的数据
	 */
	public static void convertGeneralData(ContentValues cont, POIObject mPoi) {
		// Writes the fields that are not part of the uniqueness check: coordinates are encoded
		// with getEncryptNum, text is passed through formatStr, and isstation is stored as 1 or 0.
		cont.put("navilatitude", Tools.getEncryptNum(mPoi.getNaviLat()));
		cont.put("navilonitude", Tools.getEncryptNum(mPoi.getNaviLon()));

		cont.put("poiaddress", Utils.formatStr(mPoi.getAddress()));
		cont.put("poiphone", Utils.formatStr(mPoi.getPhone()));
		cont.put("poidetail", Utils.formatStr(mPoi.getDetail()));
		cont.put("poicity", Utils.formatStr(mPoi.getRegionName()));
		cont.put("poilink", Utils.formatStr(mPoi.getLink()));
		cont.put("poitype", Utils.formatStr(mPoi.getTypeName()));
		cont.put("oftenaddressname", mPoi.getOftenAddressName());
		cont.put("isstation", mPoi.isStation() ? 1 : 0);
	}

	/**
	 * 转换数据库存储的唯一性数据
	 */
	public static void convertUniquenessData(ContentValues cont, POIObject mPoi) {
		// Writes the identifying fields: latitude and longitude encoded with getEncryptNum, plus
		// the raw name and nid.
		cont.put("latitude", Tools.getEncryptNum(mPoi.getLat()));
		cont.put("longitude", Tools.getEncryptNum(mPoi.getLon()));
		cont.put("poiname", mPoi.getName());
		cont.put("nid", mPoi.getNid());
	}
	
	/**
	 * 将数据库数据转换成对象数据
	 */
	public static void data2POIObject(POIObject mPoi, Cursor result) {
		int naviLat = -1;
		int naviLon = -1;
		// The navigation columns are read only from projections with more than 22 columns, and the
		// sync columns only from those with more than 24. Otherwise the defaults of -1 and "" are
		// kept.
		if (result.getColumnCount() > 22) {
			naviLat = Tools.getLocationNum(result.getString(result.getColumnIndex("navilatitude")));
			naviLon = Tools.getLocationNum(result.getString(result.getColumnIndex("navilonitude")));
		}
		String synchroState = "";
		String serverId = "";
		if (result.getColumnCount() > 24) {
			synchroState = result.getString(result.getColumnIndex("synchrostate"));
			serverId = result.getString(result.getColumnIndex("serverid"));
		}
		mPoi.setNid(result.getString(result.getColumnIndex("nid")));
		mPoi.setName(result.getString(result.getColumnIndex("poiname")));
		mPoi.setLat(Tools.getLocationNum(result.getString(result.getColumnIndex("latitude"))));
		mPoi.setLon(Tools.getLocationNum(result.getString(result.getColumnIndex("longitude"))));
		mPoi.setNaviLat(naviLat);
		mPoi.setNaviLon(naviLon);
		mPoi.setAddress(result.getString(result.getColumnIndex("poiaddress")));
		mPoi.setPhone(result.getString(result.getColumnIndex("poiphone")));
		mPoi.setDetail(result.getString(result.getColumnIndex("poidetail")));
		mPoi.setRegionName(result.getString(result.getColumnIndex("poicity")));
		mPoi.setLink(result.getString(result.getColumnIndex("poilink")));
		mPoi.setTypeName(result.getString(result.getColumnIndex("poitype")));
		mPoi.setCustomName(result.getString(result.getColumnIndex("oftenaddressname")));
		mPoi.setStation(result.getInt(result.getColumnIndex("isstation")) == 1);
		mPoi.setFavID(result.getInt(result.getColumnIndex("_id")));
		mPoi.setOftenAddressTrench(result.getInt(result.getColumnIndex("state")));
		// Set to "" when the cursor has no sync columns, so a "delete" check on such a row is
		// false.
		mPoi.setSynchroState(synchroState);
		mPoi.setServerId(serverId);
		mPoi.setUpdateTime(result.getLong(result.getColumnIndex("updatetime")));
		mPoi.setCategory(result.getInt(result.getColumnIndex("poiflag")));
	}
	
	/**
	 * Copies the bound arguments into the array form that selectionArgs expects; an empty list
	 * gives a zero-length array.
	 */
	public static String[] toStrings(ArrayList<String> strList) {
		String[] strings = new String[strList.size()];
		for(int i = 0; i < strList.size(); i++) {
			strings[i] = strList.get(i) ;
		}
		return strings;
	}
}
