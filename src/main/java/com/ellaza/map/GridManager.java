/*
 * Keeps a per-grid-cell cache of coupon POIs and answers nearby-coupon queries from it. getGrids
 * turns a centre and range into grid cell ids through getGridID. getRoundCoupons serves the cells
 * that are already in mGridContainer and sends one POST for the missing ones. The response reaches
 * mListener, which hands it to analysisInputStream; that parses each grid block with
 * analysisGridData, stores it in memory and appends it to coupon.din through saveGridDataToFile.
 * initCouponData opens that file once, reloads it into mGridContainer if it is less than a day
 * old, and otherwise resets it.
 */
package com.ellaza.map;

import android.content.Context;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import com.ellaza.android.tools.ByteArrayUtil;
import com.ellaza.android.trybuynavi.Configs;
import com.ellaza.android.trybuynavi.ResultContainer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class GridManager
{
	/**
	 * Lazily created single instance; see getInstance.
	 */
	private static GridManager mGridManager;
	private static Context 	   mContext;
	private static String 	   COUPON_URL;
	/**
	 * Cell edge lengths in map coordinate units, indexed by the gridSign argument of getGridID.
	 */
	private static final int[] GRID_SIZES = 
	{
			500, 1000, 2000, 3000
	};
	/**
	 * Row multipliers matched index for index with GRID_SIZES; getGridID uses them to pack a
	 * cell's row and column into one int.
	 */
	private static final int[] SCALE_FACTORS = 
	{
			100, 1000, 1000, 1000
	};
	/**
	 * Fixed index into GRID_SIZES and SCALE_FACTORS, so every cell is 1000 units wide and uses a
	 * factor of 1000.
	 */
	private final static int zmLevel = 1;
	private int 			 couponNum   = 10;
	private int 			 couponRange = 1000;
	/**
	 * Comma-separated type names. Null or empty means no type filter in getRoundCoupons.
	 */
	private String 			 couponType  = null;
	private boolean			 isShowCoupon = false;
	/**
	 * Open handle on coupon.din. Null until initCouponData succeeds, and null again after destroy
	 * or a failed open.
	 */
	private RandomAccessFile gridRandomFile; 
	private boolean 		 isShowDetail = true;	
	/**
	 * Grid ids that have already been requested, so a later query does not ask for them again
	 * while the reply is pending.
	 */
	private Hashtable<String, String>      ht_urlContainer = new Hashtable<String, String>();
	/**
	 * Gets the raw server reply for the request built in getRoundCoupons. A null body is ignored,
	 * so those grids stay uncached.
	 */
	private HttpHandler.HttpHandlerListener mListener = new HttpHandler.HttpHandlerListener()
	{
		
		@Override
		public void onResponse(int responseCode, String responseStatusLine, byte[] result)
		{
			if(result != null)
			{
				analysisInputStream(new BufferedInputStream(new ByteArrayInputStream(result)));				
			}
		}
	};
	
	/**
	 * Pairs the POIs parsed from one grid block with that block's grid id.
	 */
	private class GridData
	{
		Vector<POIObject> mPois;
		int 			  mGridId;		
		
		public GridData(Vector<POIObject> vPois, int gridId)
		{
			mPois = vPois;
			mGridId = gridId;		
		}		
	}	
	
	/**
	 * Maps a grid id string to its POIs. An empty vector means the grid was loaded and holds no
	 * coupons, so checkGridData still counts it as present.
	 */
	private Hashtable<String, Vector<POIObject>> mGridContainer = new Hashtable<String, Vector<POIObject>>();
	
    /**
     * Builds the request URL once, when the class loads. The field list depends on
     * ResultContainer.mobileOperatorID, and the URL ends with "gridid=" so the caller can append
     * the comma-joined ids.
     */
    static
    {
    	COUPON_URL = "http://wireless.mapservice.example/search/?gb=02&&ch=utf-16le&gridsign=1&tp=17_7&subtype=0&field=";
    	if(ResultContainer.mobileOperatorID == 0)
    	{
    		COUPON_URL += "0,1,2,3,5,8,9,10,11,12,13,14&gridid=";
    	}
    	else if(ResultContainer.mobileOperatorID == 1)
    	{
    		COUPON_URL += "0,1,2,3,5,8,9,10,11,15,16,14&gridid=";
    	}
    	else
    	{
    		COUPON_URL += "0,1,2,3,5,8,9,10,11,17,18,14&gridid=";
    	}
    }

	/**
	 * The constructor stores the context in the static field that is later used for MapbarJNI and
	 * NaviHttpHandler.
	 */
	private GridManager(Context context)
	{
		mContext = context;
	}
	
	public void setCouponShow(int number, int range, String typeID)
	{
		couponNum   = number;
		couponRange = range;
		couponType  = typeID;		
	}
	
	public void showCoupon(boolean bShow)
	{
		isShowCoupon = bShow;
	}
	
	public void setCouponNum(int number)
	{
		couponNum   = number;		
	}
	
	public void setCouponRange(int range)
	{
		couponRange  = range;
	}
	
	public void setCouponType(String typeID)
	{
		couponType  = typeID;		
	}
	
	/**
	 * Removes only the first id equal to typeID and rejoins the rest, so removing "3" from "3,5,3"
	 * gives "5,3". The trims afterwards clean up a leading or trailing comma and one doubled
	 * comma.
	 */
	public void delCouponType(String typeID)
	{
		if (typeID != null && couponType != null)
		{
			String[] ids = couponType.split(",");
			StringBuffer sbType = new StringBuffer();
			boolean removed = false;
			for (String id : ids)
			{
				if (!removed && id.equals(typeID))
				{
					removed = true;
					continue;
				}
				if (sbType.length() > 0)
				{
					sbType.append(",");
				}
				sbType.append(id);
			}
			couponType = sbType.toString();
			
			if(couponType.startsWith(","))
			{
				couponType= couponType.substring(1, couponType.length());
			}
			if(couponType.endsWith(","))
			{
				couponType= couponType.substring(0, couponType.length() - 1);
			}
			
			if(couponType.indexOf(",,") != -1)
			{
				couponType = couponType.replaceFirst(",,", ",");
			}
		}	
	}
	
	/**
	 * Appends without checking for duplicates. A null or empty list becomes the bare id.
	 */
	public void addCouponType(String typeID)
	{
		if (couponType == null || couponType.length() == 0)
		{
			couponType = typeID;
		}
		else
		{
			couponType  += ("," + typeID);
		}
	}
	
	
	/**
	 * Type 0 turns the detail tip off and any other value turns it on.
	 */
	public void setShowType(int type)
	{
		if(type == 0)
		{
			isShowDetail = false;
		}
		else
		{
			isShowDetail = true;
		}
	}
	
	public boolean isShowDetail()
	{
		return isShowDetail;
	}
	
	/**
	 * Only the first call creates the instance; later calls return it and ignore their context.
	 */
	public static GridManager getInstance(Context context)
	{
		if(mGridManager == null)
		{
			mGridManager = new GridManager(context);		
		}
		
		return mGridManager;
	}
	
	/**
	 * Samples points a step of one cell apart across the square [c-rang, c+rang], with the last
	 * step clamped to the edge, and collects the distinct cell ids. For example, rang 1000 gives
	 * ix = iy = 2, so the points are at offsets -1000, 0 and +1000 on each axis, a 3x3 sample.
	 */
	public Vector<String> getGrids(int cLon, int cLat, int rang)
	{
		Vector<String> vRe = new Vector<String>();
		Hashtable<String, String> ht = new Hashtable<String, String>();
		
		int maxLon = cLon + rang;
		int maxLat = cLat + rang;
		int minLon = cLon - rang;
		int minLat = cLat - rang;
		
		int ix = ceil(rang * 2, GRID_SIZES[zmLevel]);
		int iy = ceil(rang * 2, GRID_SIZES[zmLevel]);
		
		for(int i = 0; i <= ix; i++)
		{
			int lon = minLon + GRID_SIZES[zmLevel] * i;
			
			if(lon > maxLon)
			{
				lon = maxLon;
			}
			
			for(int j = 0; j <= iy; j++)
			{
				int lat = minLat + GRID_SIZES[zmLevel] * j;
				
				if(lat > maxLat)
				{
					lat = maxLat;
				}
				
				String gridID = getMapPath(lon, lat, zmLevel);
				
				// Neighbouring samples can fall into the same cell, so the hashtable keeps each id
				// once and in first-seen order.
				if(!ht.containsKey(gridID))
				{
					vRe.addElement(gridID);	
					ht.put(gridID, "0");
				}			
			}			
		}	
		
		return vRe;
	}
	
    /**
     * Packs the cell's row and column into one id. For example, lon 11639000 and lat 3990000 with
     * gridSign 1 give column 11639 and row 3990, so the id is 1000/10*1000 + 3990*1000 + 11639 =
     * 4101639. A southern row negates the whole sum.
     */
    private int getGridID(int iLon, int iLat, int gridSign)
    {
        if (iLon < 0)
        {
            // A negative longitude is shifted by 36000000 so the column index stays non-negative.
            iLon += 36000000;
        }

        iLon /= GRID_SIZES[gridSign];
        iLat /= GRID_SIZES[gridSign];

        int sign = (iLat >= 0 ? 1 : -1);
        iLat = Math.abs(iLat);

        return new Long(
                sign * (SCALE_FACTORS[gridSign] / 10L * SCALE_FACTORS[gridSign]
                        + (long) iLat * SCALE_FACTORS[gridSign] + iLon)).intValue();
    }

    private String getMapPath(int dLon, int dLat, int zm)
    {
        return String.valueOf(getGridID(dLon, dLat, zm));
    }
    
	/**
	 * Integer ceiling division for positive inputs. For example, ceil(2000, 1000) = 2 and
	 * ceil(2500, 1000) = 3.
	 */
	private int ceil(int source, int factor)
	{
		int tmp = source % factor;
		
		return (tmp != 0) ? source / factor + 1 : source / factor;
	}
	
	/**
	 * Reads the server reply in this layout: the header, a 1-byte count of field types, one byte
	 * per type, a 4-byte grid count, and then for each grid a 2-byte length followed by that many
	 * bytes of grid data. A short read stops the loop, and the grids already parsed are kept.
	 */
	public void analysisInputStream(InputStream fisCoupon)
    {
    	if (fisCoupon != null)
		{
    		try
			{
				byte[] buffer = new byte[4];				
				fisCoupon.skip(60);										// 文件头
				
				int nVerNum = fisCoupon.read();
				// verTypes gives the meaning of each successive text field inside every POI, in
				// order; analysisGridData and saveGridDataToFile rely on it.
				int[] verTypes = new int[nVerNum];
				for (int i = 0; i < nVerNum; ++i)
				{
					int verType = fisCoupon.read();
					verTypes[i] = verType;
				}				
			
				fisCoupon.read(buffer);
				int gridNum = ByteArrayUtil.byte2Int(buffer);
				
				for (int i = 0; i < gridNum; ++i)
				{
					byte[] tmpBytes = new byte[2];
					if (fisCoupon.read(tmpBytes) != tmpBytes.length)
					{
						break;
					}
					int gridBufSize = ByteArrayUtil.byte2Int(tmpBytes);
				
					byte[] gridBytes = new byte[gridBufSize];
					if (fisCoupon.read(gridBytes) != gridBufSize)
					{
						break;
					}
				
					GridData mGridData = analysisGridData(gridBytes, verTypes);
					
					if (mGridData != null)
					{
						// Storing the grid, even with no POIs, makes checkGridData treat it as
						// loaded.
						mGridContainer.put(String.valueOf(mGridData.mGridId), mGridData.mPois);
						
						ht_urlContainer.remove(mGridData.mGridId);
						// Also appends the block to coupon.din so the next session can reuse it
						// within a day.
						saveGridDataToFile(mGridData.mGridId, gridBytes, verTypes);
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// The stream is closed on every path, including a parse failure.
				if(fisCoupon != null)
				{
					try
					{
						fisCoupon.close();
					}
					catch(IOException e)
					{}
				}
			}
		}
    }
    
    /**
     * Runs its body only while no file is open, so repeated calls are cheap. The file is an 8-byte
     * creation time followed by records. Each record is a 4-byte grid id, a 4-byte size and, when
     * the size is above 0, a 1-byte type count, the type bytes and the grid data.
     */
    private void initCouponData()
{
	if (gridRandomFile == null)
	{
		String file = Configs.MAPBAR_DATA_PATH + "userdata/";
		File fl = new File(file);

		try
		{
			if (!fl.exists() || !fl.isDirectory())
			{
				fl.mkdir();
			}
			file = Configs.MAPBAR_DATA_PATH + "userdata/coupon.din";
			fl = new File(file);

			if (!fl.exists() || fl.isDirectory())
			{
				fl.createNewFile();
			}

			gridRandomFile = new RandomAccessFile(file, "rw");
			long fileLength = gridRandomFile.length();
			
			// A new file gets only the timestamp. The file pointer then sits at the end, so later
			// saves append.
			if(fileLength == 0)
			{
				long lt = System.currentTimeMillis();
				System.out.println("=========create new file time => " + lt);
				gridRandomFile.writeLong(lt);
			}
			else
			{
				long lt = gridRandomFile.readLong();
				System.out.println("=========the old file time => " + lt);
				
				long tmpLT = System.currentTimeMillis() - lt;
				
				// A file older than 24 hours, or with a time in the future, is emptied and
				// restamped, which drops all cached grids.
				if(tmpLT > (24 * 60 * 60 * 1000) || tmpLT < 0)
				{
					long updateTime = System.currentTimeMillis();
					System.out.println("=========update old file time => " + updateTime);
					gridRandomFile.setLength(0);
					gridRandomFile.writeLong(updateTime);
				}
				else
				{
					int offset = 8;
					// Walks the records until the tracked offset reaches the file length. The
					// pointer ends at the end of the file, so saveGridDataToFile appends after the
					// existing records.
					while(offset < fileLength)
					{	
						byte[] tmpByte4 = new byte[4];
						gridRandomFile.read(tmpByte4);
						offset += 4;
						int gridId = ByteArrayUtil.byte2Int(tmpByte4);	
						
						gridRandomFile.read(tmpByte4);
						offset += 4;
						int size = ByteArrayUtil.byte2Int(tmpByte4);
						int[] verTypes = null;
						byte[] gridBytes = null;
						
						if(size > 0)
						{
							int len = gridRandomFile.readByte();
							verTypes = new int[len];
							for(int i = 0; i < len; i ++)
							{
								verTypes[i] = gridRandomFile.readByte();
							}						
							// The grid data length is the record size minus the type bytes and
							// their 1-byte count, the inverse of saveGridDataToFile.
							gridBytes = new byte[size - len - 1];						
							gridRandomFile.read(gridBytes);
						}
						offset += size;
						
						String key = String.valueOf(gridId);
						// Grids already in memory, such as ones fetched earlier this session, are
						// not overwritten by the disk copy.
						if(!mGridContainer.containsKey(key))
						{
							GridData mGridData = analysisGridData(gridBytes, verTypes);
							
							if (mGridData != null)
							{
								mGridContainer.put(key, mGridData.mPois);								
							}
							else
							{
								// A zero-size marker record (gridBytes null) ends up here as an
								// empty vector, so the grid is not requested again.
								mGridContainer.put(key, new Vector<POIObject>());	
							}
						}
					}					
				}
			}			
		} catch (IOException e)
		{
			try
			{
				// On any I/O error the cache file is closed and deleted, and the handle cleared,
				// so the next call starts a new file.
				if (fl.exists() && !fl.isDirectory())
				{
					if (gridRandomFile != null)
					{
						gridRandomFile.close();
					}
					fl.delete();
					gridRandomFile = null;
				}
			} catch (Exception e1)
			{
			}
			e.printStackTrace();	
		}
	}
}

/**
 * Closes the cache file. The next call to initCouponData reopens it and reloads any grids not
 * already in memory.
 */
public void destroy()
{
	if(gridRandomFile != null)
	{
		try 
		{
			gridRandomFile.close();
			gridRandomFile = null;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
}

/**
 * Stores nothing unless there are more than two field types. Grid data of 24 bytes or less holds
 * only the header that analysisGridData reads (id, count, first lon/lat and 8 skipped bytes), so
 * only a zero-size marker is written for it.
 */
private void saveGridDataToFile(int gridId, byte[] gridBytes, int[] verTypes)
{
	initCouponData();
	
	if (gridRandomFile != null)
	{
		try 
		{	
			if(gridBytes != null && verTypes != null && verTypes.length > 2)
			{
				if(gridBytes.length > 24)												
				{										
					int len = verTypes.length;
					int size = len + 1 + gridBytes.length;
					
					gridRandomFile.write(ByteArrayUtil.to4bytes((gridId)));
					gridRandomFile.write(ByteArrayUtil.to4bytes(size));	
					
					gridRandomFile.write((byte)len);
					
					for(int i = 0; i < len; i ++)
					{
						gridRandomFile.write((byte)(verTypes[i]));
					}
								
					gridRandomFile.write(gridBytes);	
				}	
				else
				{
					gridRandomFile.write(ByteArrayUtil.to4bytes((gridId)));	
					gridRandomFile.write(ByteArrayUtil.to4bytes(0));
				}
			}		
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}		
	}
}

/**
 * Returns null on null input or on any exception, such as a copy past the end of truncated data.
 * Otherwise it returns the grid, with an empty vector when there are no POIs.
 */
private GridData analysisGridData(byte[] gridBytes, int[] verTypes)
{
	GridData mGridData = null;
	
	if(gridBytes != null && verTypes != null)
	{
		try
		{
			byte[] buffer = new byte[4];
			byte[] tmpBytes = new byte[2];
			int offset = 0;
		
			System.arraycopy(gridBytes, offset, buffer, 0, 4);
			int gridId = ByteArrayUtil.byte2Int(buffer);
			offset += 4;
			
			System.arraycopy(gridBytes, offset, buffer, 0, 4);
			int poiCount = ByteArrayUtil.byte2Int(buffer);
			offset += 4;			
			
			System.arraycopy(gridBytes, offset, buffer, 0, 4);
			int firstLon = ByteArrayUtil.byte2Int(buffer);
			offset += 4;			
			
			System.arraycopy(gridBytes, offset, buffer, 0, 4);
			int firstLat = ByteArrayUtil.byte2Int(buffer);
			offset += 4;
			
			// Skips 8 header bytes that this parser does not use.
			offset += 8;
			Vector<POIObject> vPois = new Vector<POIObject>();
			int lon, lat;
			lon = firstLon;
			lat = firstLat;
			
			for (int j = 0; j < poiCount; ++j)
			{		
				System.arraycopy(gridBytes, offset, tmpBytes, 0, 2);
				int poiBufSize = ByteArrayUtil.byte2Int(tmpBytes);
				offset += 2;
			
				byte[] poiBytes = new byte[poiBufSize];
				System.arraycopy(gridBytes, offset, poiBytes, 0, poiBufSize);			
				offset += poiBufSize;
			
				int poiOffset = 0;				
				System.arraycopy(poiBytes, poiOffset, tmpBytes, 0, 2);
				int lonDx = ByteArrayUtil.byte2Int(tmpBytes);				
				poiOffset += 2;
					
				System.arraycopy(poiBytes, poiOffset, tmpBytes, 0, 2);
				int latDy = ByteArrayUtil.byte2Int(tmpBytes);
				poiOffset += 2;
				
				// The offsets build up from one POI to the next rather than from the first point.
				// For example, a first lon of 11639000 with dx values 100 and then 50 gives
				// 11639100 and then 11639150.
				lon += lonDx;
				lat += latDy;
				
				POIObject mPoi = new POIObject();
				mPoi.setLon(lon);
				mPoi.setLat(lat);
			
				int tmpVerType = 0;
			
				// Each remaining field is a 2-byte length plus UTF-16LE text, and the n-th field
				// takes its meaning from verTypes[n]. Codes not listed here are read and then
				// ignored.
				while (poiOffset < poiBytes.length )
				{			
					System.arraycopy(poiBytes, poiOffset, tmpBytes, 0, 2);
					int verSize = ByteArrayUtil.byte2Int(tmpBytes);
					
					poiOffset += 2;					
					byte[] verBytes = new byte[verSize];
					
					System.arraycopy(poiBytes, poiOffset, verBytes, 0, verSize);
					String strVer = new String(verBytes, "UTF-16LE");
					
					poiOffset += verSize;
			
					if (verTypes[tmpVerType] == 0)
					{
						mPoi.setName(strVer);
			
					}
					else if (verTypes[tmpVerType] == 1)
					{
						mPoi.setTypeName(strVer);
					}
					else if (verTypes[tmpVerType] == 2)
					{
						mPoi.setAddress(strVer);
					}
					else if (verTypes[tmpVerType] == 3)
					{
						mPoi.setPhone(strVer);
					}
					else if (verTypes[tmpVerType] == 8)
					{					
						// A code 8 field fills both the coupon title and the detail text.
						mPoi.couponTitle = strVer;
						mPoi.setDetail(strVer);
					}
					else if (verTypes[tmpVerType] == 10)
					{
						mPoi.couponStart = strVer;
					}
					else if (verTypes[tmpVerType] == 11)
					{
						mPoi.couponEnd = strVer;
					}
					else if (verTypes[tmpVerType] == 12)
					{
						mPoi.couponContent = strVer;
					}
					else if (verTypes[tmpVerType] == 13)
					{
						mPoi.couponPhone = strVer;
					}
					else if (verTypes[tmpVerType] == 14)
					{
						mPoi.validInterval = strVer;
					}
			
					tmpVerType++;
				}
			
				vPois.addElement(mPoi);
			}				
			
			if(!vPois.isEmpty())
			{
				mGridData = new GridData(vPois, gridId);				
			}
			else
			{
				mGridData = new GridData(new Vector<POIObject>(), gridId);	
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	return mGridData;
}

	/**
	 * Returns null while coupons are hidden. Otherwise it opens the disk cache first, then
	 * searches couponRange around the point.
	 */
	public Vector<POIObject> getRoundCoupons(Point ctrPt, int carOri)
	{
		Vector<POIObject> tmp=null;
		if(!isShowCoupon)
		{
			return null;
		}
		else
		{
			initCouponData();
			tmp = getRoundCoupons(ctrPt.x, ctrPt.y, couponRange, carOri);
		}
		
		return tmp;
	}

	/**
	 * Answers only from cached grids and requests the missing ones in the background, so the first
	 * call for a new area may return nothing. Accepted POIs are sorted nearest first and cut to
	 * couponNum. The nearest one in front of the car, within the ±90° window around carOri, gets
	 * the tip flag when details are on, even if it falls outside the cut.
	 */
	public Vector<POIObject> getRoundCoupons(int cLon, int cLat, int rang, int carOri)
	{
		Vector<String> vGridIds = getGrids(cLon, cLat, rang);
		
		if(vGridIds != null)
		{
			// Builds the front window. For carOri 30 this gives ori1 = 300 and ori2 = 120, so the
			// wrapping branch of the test below accepts an angle above 300 or below 120.
			int ori1 = carOri - 90;
			
			if(ori1 < 0)
			{
				ori1 += 360;
			}
			
			int ori2 = carOri + 90;
			
			if(ori2 > 360)
			{
				ori2 -= 360;
			}
			
			int minOri = Math.min(ori1, ori2);
			int maxOri = Math.max(ori1, ori2);
				
			int size = vGridIds.size();
			int comDis = rang;
			int avPoiIndex = -1;
			int tmp = -1;

			Vector<POIObject> vector  = null;
			ArrayList<SortObject> list = new ArrayList<SortObject>();
			
			StringBuffer sb = new StringBuffer();
			
			for (int i = 0; i < size; i++)
			{
				String gridId = vGridIds.elementAt(i);
								
				if(!checkGridData(gridId))
				{					
					if(!ht_urlContainer.containsKey(gridId))
					{
						ht_urlContainer.put(gridId, "0");		
						
						// Builds the comma-joined id list appended to COUPON_URL.
						if(!"".equals(sb.toString()))
						{
							sb.append(",");
						}				
						sb.append(gridId);	
					}	
				}
				else
				{					
					Vector<POIObject> vPois = getCoupons(gridId);
					
					int count = 0;					
					if(vPois != null) count = vPois.size();
					
					for(int j = 0; j < count; j++)
					{
						POIObject mPoi = vPois.elementAt(j);
											
						int dis = MapbarJNI.getInstance(mContext).distance(cLon, cLat, mPoi.getLon(), mPoi.getLat());
						double ori = toAngle(cLon, cLat, mPoi.getLon(), mPoi.getLat());		
						
						// The type check is a substring test of the POI's type name against the
						// whole couponType string.
						if(couponType != null && couponType.length() > 0)
						{
							String typeName = mPoi.getTypeName();	
							
							if(typeName == null || (couponType.indexOf(typeName) == -1))
							{
								continue;
							}
						}
						
						if(dis <= rang)
						{			
							// The cached POI objects themselves get the running index, distance
							// and a cleared tip flag, so those values reflect the latest query.
							tmp ++;		
							mPoi.setDis(dis);
							mPoi.setFavID(tmp);
							mPoi.isShowTip = false;
							SortObject mSo = new SortObject(dis, mPoi);
							int index = sortIndex(list, dis);
							list.add(index, mSo);
							
							if(ori1 < ori2 ? (ori > ori1 && ori < ori2) : (ori > ori1 || ori < ori2))
							{
								// Only a front POI strictly closer than the best so far, starting
								// from rang, becomes the tip candidate.
								if(dis < comDis)
								{
									comDis = dis;
									avPoiIndex = tmp;
								}
							}
						}
					}			
				}
			}
						
			if(!list.isEmpty())
			{				
				vector = new Vector<POIObject>();
				
				int count = Math.min(list.size(), couponNum);
				
				boolean haveShowTipPoi = false;
				for(int i = 0; i < count; i ++)
				{
					SortObject mSo = list.get(i);
					POIObject mPoi = mSo.mPoi;
								
					if(!haveShowTipPoi)
					{
						if(mPoi.getFavID() == avPoiIndex)
						{
							haveShowTipPoi = true;
							
							if(isShowDetail == true)
							{
								mPoi.isShowTip = true;
							}													
						}
					}
					
					vector.addElement(mPoi);
				}
				
				// A tip POI ranked beyond couponNum is appended at the end, so the result can hold
				// couponNum + 1 entries.
				if(avPoiIndex != -1)
				{
					if(haveShowTipPoi == false)
					{
						// the list is sorted by distance, so look the POI up by its favID
						for(int i = 0; i < list.size(); i ++)
						{
							SortObject mSo = list.get(i);
							POIObject mPoi = mSo.mPoi;
							
							if(mPoi.getFavID() == avPoiIndex)
							{
								if(isShowDetail == true)
								{
									mPoi.isShowTip = true;
								}				
								
								vector.addElement(mPoi);
								break;
							}
						}
					}
				}
			}
			
			// One POST covers all the missing grids. Its reply is handled asynchronously by
			// mListener.
			if(!"".equals(sb.toString()))
			{
				NaviHttpHandler http = new NaviHttpHandler(mContext);
				
				String url = COUPON_URL + sb.toString();			
				
				http.setRequest(url, HttpHandler.HttpRequestType.POST);
				http.setCache(false, HttpHandler.CacheType.NOCACHE);
				http.setHttpHandlerListener(mListener);
				http.execute(url);			
			}	
			
			return vector;
		}		
		
		return null;
	}
	
	/**
	 * Finds the first index with a strictly larger distance, so equal distances keep their arrival
	 * order and the list stays sorted.
	 */
	private int sortIndex(ArrayList<SortObject> list, int dis)
	{
		for(int i = 0, size = list.size(); i < size; i ++)
		{
			SortObject mSo = list.get(i);
			
			if(dis < mSo.mDis)
			{
				return i;
			}			
		}
		
		return list.size();
	}
	
	/**
	 * Reads only cached grids, with no disk load or request. Until a front POI is found it tracks
	 * the nearest POI strictly within rang. The first front POI replaces that choice, even a
	 * nearer one, and after that only nearer front POIs count.
	 */
	public POIObject getRoundCoupon(int cLon, int cLat, int rang, int carOri)
	{
		Vector<String> vGridIds = getGrids(cLon, cLat, rang);
		
		if(vGridIds != null)
		{
			int ori1 = carOri - 90;
			
			if(ori1 < 0)
			{
				ori1 += 360;
			}
			
			int ori2 = carOri + 90;
			
			if(ori2 > 360)
			{
				ori2 -= 360;
			}
			
			int minOri = Math.min(ori1, ori2);
			int maxOri = Math.max(ori1, ori2);
				
			int size = vGridIds.size();
			int comDis = rang;
			POIObject object = null;
			boolean isOriRight = false;
			
			for(int i = 0; i < size; i ++)
			{
				String gridId = vGridIds.elementAt(i);
				Vector<POIObject> vPois = getCoupons(gridId);
				int count = 0;
				if(vPois != null) count = vPois.size();
				
				for(int j = 0; j < count; j ++)
				{
					POIObject mPoi = vPois.elementAt(j);
					int dis = MapbarJNI.getInstance(mContext).distance(cLon, cLat, mPoi.getLon(), mPoi.getLat());
					double ori = toAngle(cLon, cLat, mPoi.getLon(), mPoi.getLat());					
					
					if(dis <= rang)
					{						
						if(ori1 < ori2 ? (ori > ori1 && ori < ori2) : (ori > ori1 || ori < ori2))
						{
							if(!isOriRight)
							{
								isOriRight = true;
								
								comDis = dis;
								object = mPoi;
							}
							else if(dis < comDis)
							{
								comDis = dis;
								object = mPoi;
							}
						}
						
						if(!isOriRight)
						{
							if(dis < comDis)
							{
								comDis = dis;
								object = mPoi;
							}
						}
					}
				}							
			}
			
			return object;
		}
		
		return null;
	}
	
	/**
	 * 计算角度(地图平面坐标系)
	 */
	public static double toAngle(int x1, int y1, int x2, int y2)
	{
		double x=0;
		double y=0;
		double ori=0;
		// Returns degrees in [0, 360), measured counter-clockwise from the +x axis. For example,
		// (0,0) to (1,1) gives 45 and (0,0) to (-1,-1) gives 225. Identical points give 90.
		if(x1==x2)
		{
			if(y2 >= y1)
			{
				ori=90;
			}
			else
			{
				ori=270;
			}
		}
		else
		{
			x=Math.abs(x1-x2);
			y=Math.abs(y1-y2);
			if(x2>=x1)
			{
				if(y2>=y1)
				{
					ori=(Math.atan(y/x)/Math.PI)*180;
				}
				else
				{
					ori=360-(Math.atan(y/x)/Math.PI)*180;
				}
			}
			else
			{
				if(y2>=y1)
				{
					ori=180-(Math.atan(y/x)/Math.PI)*180;
				}
				else
				{
					ori=180+(Math.atan(y/x)/Math.PI)*180;
				}
			}
		}
		return ori;
	}
    
    private boolean checkGridData(String gridId)
    {
    	return mGridContainer.containsKey(gridId);
    }
    
    /**
     * Returns null for a grid that was never loaded, and an empty vector for a grid loaded with no
     * coupons.
     */
    public Vector<POIObject> getCoupons(String gridId)
    {
    	if(mGridContainer.containsKey(gridId))
    	{
    		return mGridContainer.get(gridId);
    	}
    	
    	return null;
    }
    
}
