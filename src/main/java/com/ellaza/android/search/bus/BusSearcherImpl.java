/*
 * Builds bus-search query URLs on Configs.SERVER_ADDRESS and sends each one through a new
 * HttpGetResult that reports to the registered SearcherListener. Each search method encodes its
 * inputs, appends a tp value for the query kind, logs the URL when Configs.isPrintLog is set and
 * starts the request with its own request code. It then stores a CancelListener that wraps just
 * that request, so cancel() stops only the latest search. setOnResultListener should be called
 * first, because each request is built with the listener current when the search is made.
 * Exceptions while building or sending are printed and swallowed, so callers get no error signal
 * from these methods.
 */
package com.ellaza.android.search.bus;

import android.content.Context;
import android.util.Log;

import com.ellaza.android.search.CancelListener;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.net.HttpGetResult;
import com.ellaza.android.search.util.Configs;
import com.ellaza.android.search.util.Tools;

import java.net.URLEncoder;

/**
 * 公交搜索类
 * 
 */
public class BusSearcherImpl implements BusSearcher {


    /** 用户最省时间 */
    public static final int TYPE_LESSTIME = 3;
    /** 用户最少换乘 */
    public static final int TYPE_LESSCHANGE = 2;
    /** 用户最少步行 */
    public static final int TYPE_LESSWARK = 0;

    /** 结果监听器 */
    protected SearcherListener  searcherListener;
    /** 取消接口 */
    private CancelListener      cancelListener;


    /** 上下文 */
    private Context             context;


    /**
     * 构造函数
     * 
     * @param context 上下文
     * 
     */
    public BusSearcherImpl(Context context) {
        // The context is kept and handed to every HttpGetResult created by the search methods.
        this.context = context;
    	
    }


    /**
     * 注册结果监听器
     * 
     * @param searcherListener 结果监听器
     * 
     */
    @Override
    public void setOnResultListener(SearcherListener searcherListener) {
        // Requests already started keep the listener they were built with, so a new listener
        // affects only later searches.
        this.searcherListener = searcherListener;
    }

    // 换乘
    @Override
    public void searchTransfer(String city, int slatitude, int slongitude, int elatitude, int elongitude, int tag) {
        try {
            StringBuilder sb = new StringBuilder();
            // Coordinates go into q as longitude,latitude for the start, then ';', then
            // longitude,latitude for the end, each passed through Tools.getEncryptNum. For a start
            // (lat 10, lon 20) and an end (lat 30, lon 40), q holds
            // enc(20),enc(10);enc(40),enc(30). The tag value goes into ltp.
            sb.append(Configs.SERVER_ADDRESS).append("bus/?gb=02")
                    .append("&ltp=").append(tag)
                    .append("&ct=").append(Tools.encodeUTF8(city))
                    .append("&q=").append(Tools.getEncryptNum(slongitude)).append(",")
                    .append(Tools.getEncryptNum(slatitude)).append(";")
                    .append(Tools.getEncryptNum(elongitude)).append(",")
                    .append(Tools.getEncryptNum(elatitude))
                    .append("&tp=7_1&mapbar=3.6T&ch=UTF-8&st=1");
            if (Configs.isPrintLog) {
                Log.i("searchTransfer", sb.toString());
            }
            // Request code 100 is passed with null extras. The URL is built with its string, not
            // kept.
            final HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
            httpGet.getDataFromNet(sb.toString(), 100, null, null);
            // The anonymous listener captures this httpGet, so a later cancel() targets this
            // request.
            CancelListener thisCancel = new CancelListener() {
				
				@Override
				public void cancel() {
					 httpGet.cancel();
					
				}
			};
			setCancel(thisCancel);
           
        } catch (Exception e) {
            // On failure setCancel is not reached, so cancel() still targets the previous search's
            // request.
            e.printStackTrace();
        }
    }

    // 按线路名获取路线详情
    @Override
    public void searchLineDetailByLine(String linename, String city, int mapHieght, int mapWidth) {
        try {
            // The line name goes through Tools.characterFilter and then standard UTF-8 URL
            // encoding, while the city goes through Tools.encodeUTF8 instead.
            linename = URLEncoder.encode(Tools.characterFilter(linename), "utf-8");
            StringBuilder sb = new StringBuilder();
            // The map height and width are sent as he and wi, and the request uses code 102.
            sb.append(Configs.SERVER_ADDRESS).append("bus/?gb=02")
                    .append("&q=").append(linename)
                    .append("&ct=").append(Tools.encodeUTF8(city))
                    .append("&he=").append(mapHieght)
                    .append("&wi=").append(mapWidth)
                    .append("&tp=7_5&mapbar=3.6T&ch=UTF-8&st=1");

            if (Configs.isPrintLog) {
                Log.i("searchLineDetailByLine", sb.toString());
            }
            final HttpGetResult httpGet  =new HttpGetResult(searcherListener, context);
            httpGet.getDataFromNet(sb.toString(), 102, null, null);
            CancelListener thisCancel = new CancelListener() {
				
				@Override
				public void cancel() {
					 httpGet.cancel();
				}
			};
			setCancel(thisCancel);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 按线路名模糊查询
    @Override
    public void searchLineByKeyword(String city, String keyword) {
        try {

            keyword = URLEncoder.encode(Tools.characterFilter(keyword), "utf-8");
            StringBuilder sb = new StringBuilder();
            // Unlike the other queries, this URL starts straight with q and carries no gb=02
            // parameter. Its request code is 101.
            sb.append(Configs.SERVER_ADDRESS).append("bus/?q=")
                    .append(keyword)
                    .append("&ct=").append(Tools.encodeUTF8(city))
                    .append("&tp=7_4&st=1&ch=UTF-8");

            if (Configs.isPrintLog) {
                Log.i("searchLineByKeyword", sb.toString());
            }
           final HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
            httpGet.getDataFromNet(sb.toString(), 101, null, null);
            CancelListener thisCancel = new CancelListener() {
				
				@Override
				public void cancel() {
					 httpGet.cancel();
				}
			};
			setCancel(thisCancel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 换乘路线详情
    @Override
    public void searchTransferDetail(String link, String origname, String destname, int mapHieght, int mapWidth) {
        try {
            StringBuilder sb = new StringBuilder();
            // The encoded link is appended right after the wi value with no parameter name of its
            // own. origname and destname do not go into the URL; they are passed to getDataFromNet
            // with code 104.
            sb.append(Configs.SERVER_ADDRESS).append("bus/?gb=02")
                    .append("&itl=1")
                    .append("&he=").append(mapHieght)
                    .append("&wi=").append(mapWidth)
                    .append(Tools.encodeUTF8(link))
                    .append("&tp=7_2&mapbar=3.6T&ch=UTF-8");

            if (Configs.isPrintLog) {
                Log.i("searchTransferDetail", sb.toString());
            }
            final HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
            httpGet.getDataFromNet(sb.toString(), 104, origname, destname);
            CancelListener thisCancel = new CancelListener() {
				
				@Override
				public void cancel() {
					 httpGet.cancel();
				}
			};
			setCancel(thisCancel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 按站点模糊查询
    @Override
    public void searchStationByKeyword(final String city, String keyword, final int pageNumber, final int pageSize,
            final int showPoi) {
        try {
            keyword = URLEncoder.encode(Tools.characterFilter(keyword), "utf-8");
            StringBuilder sb = new StringBuilder();
            // pageNumber and pageSize appear twice: in the URL as pn and rn, and as the last two
            // arguments of getDataFromNet with code 103.
            sb.append(Configs.SERVER_ADDRESS).append("bus/?gb=02&pn=")
                    .append(pageNumber)
                    .append("&rn=").append(pageSize)
                    .append("&ct=").append(Tools.encodeUTF8(city))
                    .append("&q=").append(keyword)
                    .append("&type=").append(showPoi)
                    .append("&tp=1_12&ch=UTF-8&fd=2");

            if (Configs.isPrintLog) {
                Log.i("searchStationByKeyword", sb.toString());
            }
            final HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
            httpGet.getDataFromNet(sb.toString(), 103, pageNumber, pageSize);
            CancelListener thisCancel = new CancelListener() {
				
				@Override
				public void cancel() {
					 httpGet.cancel();
					
				}
			};
			setCancel(thisCancel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // * 在路线中，输入站点所在路线都有哪些公交车
    @Override
    public void searchLineByStation(String city, String keyword) {
        try {
            keyword = URLEncoder.encode(Tools.characterFilter(keyword), "utf-8");
            StringBuilder sb = new StringBuilder();
            // The station name is sent as q with tp=7_8, and the request uses code 207 with null
            // extras.
            sb.append(Configs.SERVER_ADDRESS).append("bus/?gb=02")
                    .append("&ct=").append(Tools.encodeUTF8(city))
                    .append("&q=").append(keyword)
                    .append("&tp=7_8&ch=UTF-8");
            if (Configs.isPrintLog) {
                Log.i("searchLineByStation", sb.toString());
            }
            final HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
            httpGet.getDataFromNet(sb.toString(), 207, null, null);
            CancelListener thisCancel = new CancelListener() {
				
				@Override
				public void cancel() {
					 httpGet.cancel();
					
				}
			};
			setCancel(thisCancel);
          
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // * 在查线中检索出站点
    @Override
    public void searchStationByLine(String city, String keyword) {
        try {
            keyword = URLEncoder.encode(Tools.characterFilter(keyword), "utf-8");
            StringBuilder sb = new StringBuilder();
            sb.append(Configs.SERVER_ADDRESS).append("bus/?gb=02")
                    .append("&ct=").append(Tools.encodeUTF8(city))
                    .append("&q=").append(keyword)
                    .append("&tp=7_3&ch=UTF-8");
            if (Configs.isPrintLog) {
                Log.i("searchStationByLine", sb.toString());
            }
           final HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
            // Unlike the paged station search, this passes the fixed values 0 and 100 instead of
            // caller values.
            httpGet.getDataFromNet(sb.toString(), 208, 0, 100);
            CancelListener thisCancel = new CancelListener() {
				
				@Override
				public void cancel() {
					 httpGet.cancel();
					
				}
			};
			setCancel(thisCancel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // *根据关键字搜索公交站详情
    @Override
	public void searchStationByKeyword(final String city, String keyword) {
		// This overload of searchStationByKeyword takes no paging arguments. It uses tp=7_7,
		// request code 206 and the fixed values 1 and 100.
		try {
			keyword = URLEncoder.encode(Tools.characterFilter(keyword), "utf-8");
			StringBuilder sb = new StringBuilder();
			sb.append(Configs.SERVER_ADDRESS).append("bus/?gb=02")
					.append("&ct=").append(Tools.encodeUTF8(city))
					.append("&q=").append(keyword)
					.append("&tp=7_7&ch=UTF-8");
			if (Configs.isPrintLog) {
				Log.i("searchStationByKeyword", sb.toString());
			}
            final HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
			httpGet.getDataFromNet(sb.toString(), 206, 1,100);
			CancelListener thisCancel = new CancelListener() {
				
				@Override
				public void cancel() {
					 httpGet.cancel();
				}
			};
			setCancel(thisCancel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private void setCancel(CancelListener cancel){

    	  // Each new search replaces the stored listener, so an earlier request that was
    	  // overwritten can no longer be cancelled through this object.
    	  cancelListener = cancel;
    }
    @Override
	public void cancel() {
		// nothing to cancel before the first search
		if (cancelListener != null) {
			 // The listener is not cleared after use, so calling cancel() again calls cancel on
			 // the same request once more.
			 cancelListener.cancel();
		}
	}

}
