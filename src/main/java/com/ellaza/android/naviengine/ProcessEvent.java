/*
 * Carries one integer error code and declares three families of codes used around route
 * calculation and guidance: ERRORCODE values 0 to 16, PROCESSCODE values 0 to 19 plus one much
 * larger value, and FLAG values counted up from ENGINE_FLAG. The families overlap in value, so a
 * number has meaning only together with the family the caller expects. An event takes its code in
 * the constructor and has no setter, so the code stays fixed after construction.
 */
package com.ellaza.android.naviengine;

public class ProcessEvent {
    
    public static final int ERRORCODE_NONE = 0;
    public static final int ERRORCODE_TOO_NEARLY = 1;
    public static final int ERRORCODE_ROUTE_CALCULATE_FAILED = 2;
    public static final int ERRORCODE_ROUTE_THESAME_POINT = 3;
    public static final int ERRORCODE_NET_UNAVAILABLE = 4; //网络不通（需要联网算路时）
    public static final int ERRORCODE_NOT_START_OR_DEST = 5; //未设起点或终点
    public static final int ERRORCODE_ISROUTING = 6;   //算路中
    public static final int ERRORCODE_NOT_EXIST_FILE = 7;   //文件不存在
    public static final int ERRORCODE_NOT_VALID_FILE = 8;   //文件无效
    public static final int ERRORCODE_NOT_MATCH_DATA_VENDOR = 9;   //数据库不匹配
    public static final int ERRORCODE_NOT_MATCH_DATA_VERSION = 10;   //数据库版本不匹配
    public static final int ERRORCODE_NOT_MATCH_DISTRICT_AUTH = 11;   //所选行政区域无权访问
    public static final int ERRORCODE_SET_ORI_FAILED = 12;   //设置起点坐标失败
    public static final int ERRORCODE_SET_DEST_FAILED = 13;  //设置目的地坐标失败
    public static final int ERRORCODE_COMPUTE_FAILED = 14;  //算路失败
    public static final int ERRORCODE_MISSING_SUBFILES = 15;//缺少分区数据
    public static final int ERRORCODE_NOT_ENOUGH_MEMORY = 16;//内存不够
    
    public static final int PROCESSCODE_DEST_ARRIVED = 0;  //抵达目的地
    public static final int PROCESSCODE_REROUTE_FAILED = 1;
    public static final int PROCESSCODE_ROUTE_FAILED = 2;
    public static final int PROCESSCODE_ROUTE_STARTED = 3;  //开始算路
    public static final int PROCESSCODE_REROUTE_STARTED = 4; //开始重算路
    public static final int PROCESSCODE_ROUTE_COMPLETE = 5; //算路完成
    public static final int PROCESSCODE_REROUTE_COMPLETE = 6;
    public static final int PROCESSCODE_REFRESH_MAP = 7; //刷新地图
    public static final int PROCESSCODE_OUT_OF_BUFFER = 8;
    public static final int PROCESSCODE_ABERRANT = 9;
    public static final int PROCESSCODE_ROUTECANCELLED = 10;
    public static final int PROCESSCODE_REROUTECANCELLED = 11;
    public static final int PROCESSCODE_GPS_CONNECT = 12;
    public static final int PROCESSCODE_GPS_LOSE = 13;
    public static final int PROCESSCODE_SIM_STARTED = 14;
    public static final int PROCESSCODE_SIM_COMPLETE = 15; //模拟导航完成
    public static final int PROCESSCODE_INIT_ROUTE = 16;
    public static final int PROCESSCODE_SOUND_END = 17;  //语音播报结束
    public static final int PROCESSCODE_SOUND_BEGIN = 18;  //语音播报开始
    public static final int PROCESSCODE_NEW_TMCROUTE = 19;
    
    /**
     * Lies far outside 0 to 19, so it cannot be confused with the other process codes.
     */
    public static final int PROCESSCODE_TMC_UPDATED = 1312171418;
    
    /**
     * These are static but not final. Each FLAG value is computed once at class load from
     * ENGINE_FLAG, giving FLAG_SUCCEED 1001 up to FLAG_UNAVAILABLE_INDEX_FOR_INIT_ROUTE 1007. A
     * later change to ENGINE_FLAG leaves them unchanged.
     */
    public static int ENGINE_FLAG = 1000;
    public static int FLAG_SUCCEED = ENGINE_FLAG + 1;
    public static int FLAG_FAILED = ENGINE_FLAG + 2;
    public static int FLAG_INIT_ROUTE_FROM_FILE_ROUTE_NOT_EXIST = ENGINE_FLAG + 3;
    public static int FLAG_FILE_PATH_NOT_EXIST = ENGINE_FLAG + 4;
    public static int FLAG_UNAVAILABLE_INDEX_FOR_SAVE_ROUTE = ENGINE_FLAG + 5;
    public static int FLAG_UNAVAILABLE_INDEX_FOR_GET_ROUTE = ENGINE_FLAG + 6;
    public static int FLAG_UNAVAILABLE_INDEX_FOR_INIT_ROUTE = ENGINE_FLAG + 7;
    
    private int mErrorCode = ERRORCODE_NONE;
    
    public int getErrorCode() {
        return mErrorCode;
    }
    
    /**
     * Takes any int without checking it; the ERRORCODE_NONE initializer on the field is
     * overwritten here.
     */
    public ProcessEvent(int errCode) {
        this.mErrorCode = errCode;
    }

}
