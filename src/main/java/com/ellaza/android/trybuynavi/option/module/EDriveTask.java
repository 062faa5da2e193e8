/*
 * Fetches one page of channel points of interest around a given position over HTTP and reports
 * them back to the requesting view as an EDriverResult. doTask builds the request from the
 * latitude and longitude in the FuncPara bundle. The response listener either schedules a delayed
 * retry through the handler, while the server reports that data is still being generated, or
 * parses the JSON and sends the result as action 19. Each retry calls doTask again and replaces
 * the HTTP handler.
 */
package com.ellaza.android.trybuynavi.option.module;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ellaza.android.framework.core.module.AsynchTask;
import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.trybuynavi.option.bean.EDriveItemInfo;
import com.ellaza.android.trybuynavi.option.bean.EDriverResult;
import com.ellaza.android.trybuynavi.util.MapHttpHandler;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * e行道请求
 * 
 */
public class EDriveTask extends AsynchTask {

    /**
     * Coordinates are integers in units of 1/100000 degree; for example, 3990000 is sent as 39.9.
     */
    private int mLatitude;
    private int mLongtitude;
    private FuncPara mRequestPara;
    private HttpHandler mHttp;
    private static final int MSG_FLAG_RESEARCHDATA = 30;
    private int pageNum = 1;
    private Context mContext;
    /**
     * Counts requests made so far. It starts at 1 and only checkResearch raises it, which bounds
     * the retries.
     */
    private int searchTimes;

    public EDriveTask(ModuleAbs func, Context context, FuncPara funcPara) {
        super(func, context, funcPara);
        mContext = context;
        searchTimes = 1;
    }

    @Override
    public void start() {
        // The task is registered under its task key before the request goes out, so the module can
        // find it while the request is in flight.
        func.putAsynTask(funcPara.getaTask_key(), this);
        doTask();
    }

    @Override
    protected void doTask() {

        mRequestPara = funcPara;// 请求对象
        Bundle bundle = (Bundle) funcPara.getObj();
        // Missing keys leave the coordinate at 0. The longitude key is read as spelled here,
        // "lontitude".
        mLatitude = bundle.containsKey("latitude") ? bundle.getInt("latitude", 0) : 0;
        mLongtitude = bundle.containsKey("lontitude") ? bundle.getInt("lontitude") : 0;
        StringBuffer url = new StringBuffer("http://channels.example/api/channels/data?");
        url.append("lng=" + mLongtitude / 100000d)// 经度
                .append("&lat=" + mLatitude / 100000d)// 纬度
                .append("&channel=502232422a37b61f0c000000")// 频道
                .append("&pageSize=" + 10)
                .append("&pageNum=" + pageNum)
                .append("&resize=true");// 过滤多余属性
        if (mHttp != null) {
            // Detaching the old listener keeps a late response from a superseded request from
            // triggering a second retry or delivery.
            mHttp.setHttpHandlerListener(null);// 消除之前的回调
        }
        mHttp = new MapHttpHandler(mContext);
        mHttp.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);
        mHttp.setCache(HttpHandler.CacheType.NOCACHE);// 不缓存该请求
        mHttp.setGzip(false); // 不使用gzip
        mHttp.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
            @Override
            public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
                // A non-200 status or an undecodable body sends nothing, so the requester gets no
                // action for that attempt.
                if (responseCode == 200) {
                    String data = null;
                    try {
                        data = new String(result, "utf-8");
                    } catch (Exception e) {
                        data = null;
                    }
                    if (data != null) {
                        boolean research = checkResearch(data);
                        if (research) {
                            Message msg = new Message();
                            msg.what = MSG_FLAG_RESEARCHDATA;
                            // The retry runs doTask after 2000 ms on the handler's thread, reusing
                            // the same coordinates and pageNum.
                            handler.sendMessageDelayed(msg, 2000);
                        } else {
                            ViewPara para = new ViewPara();
                            para.arg1 = funcPara.arg1;
                            para.arg2 = mRequestPara.getaTask_key();// 任务ID
                            para.arg3 = funcPara.arg3;
                            // arg2 carries the task key so the receiver can match the result to
                            // its request.
                            para.setObj(parseChannelPoisJson(data));
                            para.setActionType(19);
                            sendAction(para, mRequestPara.getSrcTag());
                        }
                    }
                }
            }

        });
        mHttp.execute();
    }

    /**
     * 检查数据是否正在生成中
     */

    private boolean checkResearch(String data) {
        EDriverResult sr = new EDriverResult();
        try {
            org.json.JSONObject json = new org.json.JSONObject(data);
            // 如果正在出数据，则在2s后在此请求该数据，只请求3次
            if (searchTimes < 3) {
                if (json.has("result")
                        && json.getInt("result") == 3) {
                    searchTimes++;
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the task, so
     * retries run doTask on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_FLAG_RESEARCHDATA:
                doTask();
                break;
            default:
                break;
            }
        };
    };

    /**
     * 解析数据
     */
    private EDriverResult parseChannelPoisJson(String data) {
        EDriverResult sr = new EDriverResult();
        try {
            org.json.JSONObject json = new org.json.JSONObject(data);
            if (json.has("result")) {
                sr.setResult(json.getInt("result"));
            }
            if (json.has("total")) {
                sr.setTotal(json.getInt("total"));
            }
            if (json.has("rangeMore")) {
                sr.setRangeMore(json.getBoolean("rangeMore"));
            }
            if (json.has("currentRange")) {
                sr.setCurrentRange(json.getInt("currentRange"));
            }
            if (json.has("answerRange")) {
                sr.setAnswerRange(json.getInt("answerRange"));
            }
            // The pois array is read only when total is non-zero. If it is absent, getJSONArray
            // throws, and the result keeps the header fields with no results list set.
            if (sr.getTotal() != 0) {
                Vector<EDriveItemInfo> vInfos = new Vector<EDriveItemInfo>();
                JSONArray arrays = json.getJSONArray("pois");
                int len = arrays.length();
                for (int i = 0; i < len; i++) {
                    json = arrays.getJSONObject(i);
                    // Entries lacking id, name, lng or lat are skipped. Any other missing field
                    // is left at its empty or zero default.
                    if (json.has("id") && json.has("name")
                            && json.has("lng") && json.has("lat")) {
                        EDriveItemInfo info = new EDriveItemInfo();
                        info.setArea(json.optString("area"));
                        info.setCorrect(json.optBoolean("correct"));// 是否有效
                        info.setDistance(json.optInt("distance"));// 距离
                        info.setEattype(json.optString("eattype"));// 美食分类
                        info.setId(json.getString("id"));// 商户/商品
                                                                  // id
                        info.setImage(json.optString("image"));// 详情页图片
                        // The degrees are scaled back to 1/100000 units by a truncating cast; for
                        // example, 39.912345 gives 3991234.
                        info.setLat((int) (json.getDouble("lat") * 100000));// 纬度
                        info.setLng((int) (json.getDouble("lng") * 100000));// 经度
                        // The same image field fills both the detail image and the map image.
                        info.setMapViewImage(json.optString("image"));// 地图图片
                        info.setName(json.getString("name"));// 名称
                        info.setRating(json.optInt("rating"));// 评级
                        info.setSnippet(json.optString("snippet"));// 描述
                        vInfos.add(info);
                    }
                }
                sr.setResults(vInfos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sr;
    }
}
