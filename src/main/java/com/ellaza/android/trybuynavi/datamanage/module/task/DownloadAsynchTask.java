/*
 * Receives download commands carried in a FuncPara and turns them into calls on a
 * DownloadItemManager, then reports download progress back to other modules as actions. execute
 * first checks SD card presence, free space and network for the start actions, then either starts
 * base data or turns the parameter's object into a package array and dispatches on the action
 * type, keeping the application's auto-download list in step. The constructor registers listeners
 * for package verification, download progress, SD card and network changes. Progress callbacks
 * post action 4001 with the DownloadItem, and all three sendAction overloads drop actions once
 * FrameHelper reports exit. When the network moves to Wi-Fi, the auto-download list resumes; when
 * it moves to another connected type while items are downloading, the user is asked whether to
 * continue.
 */
package com.ellaza.android.trybuynavi.datamanage.module.task;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.DataNotificationManager;
import com.ellaza.android.trybuynavi.datamanage.module.LicenseCheck;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseDataPackage;
import com.ellaza.android.trybuynavi.datamanage.module.task.download.DownloadItem;
import com.ellaza.android.trybuynavi.datamanage.module.task.download.DownloadItemManager;
import com.ellaza.android.trybuynavi.datamanage.module.task.download.IDownItem;
import com.ellaza.android.trybuynavi.datamanage.module.task.download.IDownItemManager;
import com.ellaza.android.trybuynavi.search.module.ManualAsynchTask;
import com.ellaza.android.trybuynavi.util.DialogUtil;
import com.ellaza.android.trybuynavi.util.FrameHelper;
import com.ellaza.android.trybuynavi.util.NetInfoUtil;
import com.ellaza.android.trybuynavi.util.sdcard.SdcardExtendUtil;
import com.ellaza.android.trybuynavi.util.sdcard.SdcardUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * 类说明：下载任务,用于处理文件下载等请求并在完成下载时返回相关消息.
 */
public class DownloadAsynchTask extends ManualAsynchTask {

    /**
     * Free space that must remain after all active and queued downloads finish;
     * isSdcardAvailableSize refuses a start below it, and the toast shows it in megabytes by
     * integer division.
     */
    private static final long MIN_AVAILABLE_SIZE = 31457280L;
    /**
     * Holds the active and waiting download items; every start, stop, remove and delete in this
     * class goes through it, and its progress callbacks come back through
     * OnArrayDownloadChangedResult.
     */
    private DownloadItemManager mDownManager = new DownloadItemManager() ;
    private SdcardUtil mSdcardUtil= SdcardUtil.getInstance() ;
    /**
     * Listener instances are kept in fields so that the objects created in initClass are the ones
     * registered with the singletons.
     */
    private SdcardUtil.OnSdcardChangedListener mOnSdcardListener ;
    private NetInfoUtil.OnNetstateChangedListener mOnNetStateListener;
    private BaseDataPackage.OnStateChangedListener mOnDataStateListener ;
    private NetInfoUtil mNetStateUtil = NetInfoUtil.getInstance();
    /**
     * Time in milliseconds of the last progress refresh that isCanRefresh let through; starting at
     * 0 lets the first call pass.
     */
    private long mLastUpdateTime = 0; // 上一次时间
    
    /**
     * Returns true at most once per 2000 ms and records the time only when it does, so a true
     * result must be acted on. With mLastUpdateTime 10000, a call at 11500 returns false and keeps
     * 10000; a call at 12001 returns true and stores 12001.
     */
    public boolean isCanRefresh(){
        boolean canRefresh = false;
        long currentTime = System.currentTimeMillis();
        if ((currentTime-mLastUpdateTime) > 2000) {
            mLastUpdateTime = currentTime;
            canRefresh = true;
        }
        return canRefresh;
    }

    /**
     * 有参构造方法.
     * @param func
     *            业务类
     * @param context
     *            上下文
     * @param funcPara
     *            参数体
     */
    public DownloadAsynchTask(final ModuleAbs func, final Context context,
            final FuncPara funcPara) {
        // Field initializers have run by the time initClass is called, so mDownManager and the SD
        // card and network singletons already exist when listeners are registered on them.
        super(func, context, funcPara);
        initClass();
    }

    /**
     * Left empty: work arrives through execute and through the listener callbacks, not through
     * this hook.
     */
    @Override
    protected void doTask() {
        
    }
    
    /**
     * Registers with DataManager for package verification, with the manager for download progress,
     * and with the SD card and network singletons; each new task adds its own set of listeners.
     */
    private void initClass() {
        
        mOnSdcardListener = new OnDataSdcardChangedListener() ;
        mOnNetStateListener = new OnDataNetStateChangedListener() ;
        mOnDataStateListener = new OnDatapacakgeStateChanged() ;
        DataManager.addOnDataPackageStateListener(mOnDataStateListener) ;
        mDownManager.setOnDownloadChangedListener(new OnArrayDownloadChangedResult()) ;
        mSdcardUtil.addListener(mOnSdcardListener);
        mNetStateUtil.addListener(mOnNetStateListener);
    }
    
    /**
     * Called by the network listener when a non-Wi-Fi connection appears while items are
     * downloading; the dialog pauses nothing by itself, so downloads continue unless the cancel
     * path runs.
     */
    private void showNetChangeDialog() {
        DialogUtil.DialogOnClickListener onClickListener = new DialogUtil.DialogOnClickListener() {
            
            @Override
            public void onDialogClick(DialogInterface dialog, int whichButton,
                    int source) {
                // Source -7 stops the packages named in the current parameter and then closes the
                // dialog; -5 only closes it and leaves downloads running; any other source does
                // nothing, not even dismiss.
                switch (source) {
                    case -7:
                        // 取消下载：停止当前参数中的下载任务
                        if(getFuncPara() != null){
                            BaseDataPackage[] pkgs = dealParaToPackageArray(getFuncPara());
                            mDownManager.stopLoads(pkgs);
                        }
                        dialog.dismiss() ;                        
                        break;

                    case -5:
                        dialog.dismiss() ;
                        
                        break;

                    default:
                        break;
                }
            }
        };
        View contentView = LayoutInflater.from(context).inflate(R.layout.layer_net_change_tip, null) ;
        TextView textView = (TextView) contentView.findViewById(R.id.wifi_message) ;
        textView.setText("您好，您当前的联网方式为手机网络！");
        Dialog dialog = DialogUtil.dialogCustom(context, "友情提示", contentView, "继续下载", "取消下载", onClickListener, null) ;
        dialog.show() ;
        
    }
    
    /**
     * Adds up the bytes still to fetch (file size minus bytes already stored) for items in
     * progress and for waiting packages, then applies the threshold. On failure it shows its own
     * toast and returns false, so execute stops without a second message.
     */
    private boolean isSdcardAvailableSize() {
        boolean isSize = true;
        long availableSize = SdcardExtendUtil.getSdcardAvailableSize();
        long dSize = 0;
        IDownItem[] dItems = mDownManager.getLoaddings();
        if (dItems != null && dItems.length != 0) {
            int count = dItems.length;
            for (int index = 0; index < count; index++) {
                // Active entries expose their package through getPackage, while waiting entries
                // are packages already, which is why there are two separate loops.
                BaseDataPackage item = dItems[index].getPackage();
                dSize += (item.getFileSize() - item.getLocalFileSize());
            }
        }
        
        long wSize = 0;
        BaseDataPackage[] wItems = mDownManager.getWaittings();
        if (wItems != null && wItems.length != 0) {
            int count = wItems.length;
            for (int index = 0; index < count; index++) {
                BaseDataPackage item = wItems[index];
                wSize += (item.getFileSize() - item.getLocalFileSize());
            }
        }
        // The check subtracts the bytes still to fetch for active and queued packages from free
        // space and compares the rest with 30 MB. For example, 60 MB free minus 25 MB remaining
        // leaves 35 MB, so the download proceeds; 10 MB free with nothing queued gives 10 MB, so it is refused.
        if (availableSize - dSize - wSize < MIN_AVAILABLE_SIZE) {
            isSize = false;
            Toast.makeText(context,
                    "SD卡空间小于"+(MIN_AVAILABLE_SIZE/1024/1024)+"M，不能进行下载\n" +
                    "请更换SD卡或者清理无效数据之后再进行下载数据", Toast.LENGTH_SHORT).show();
        }
        return isSize;
    }

    /**
     * Only 2005 and 2001 go through the card, space and network checks. The checks run in that
     * order and stop at the first failure, each with its own toast; all other action types skip
     * them, so stopping or deleting still runs with a full card or no network.
     */
    public void execute(FuncPara para) {
        int actionID = para.getActionType();
        if (2005 == actionID || 2001 == actionID) {
            if (!SdcardExtendUtil.isExsitsSdcard()) {
                Toast.makeText(context,
                        "SD卡没有装载成功，不能进行下载\n请装载SD卡之后再进行下载数据", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!isSdcardAvailableSize()) {
                return;
            }
            if (!mNetStateUtil.isNetLinked()) {
                Toast.makeText(context,
                        "手机没有联网，不能进行下载\n请联网之后再进行下载数据", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Stored only after the checks pass, so a refused start leaves the previous parameter in
        // place for the dialog's cancel path.
        this.funcPara = para;
        if(para.getActionType() == 2001) {
            startDownloadBase() ;
        } else {
      
            // Null entries are dropped and an unsupported object yields an empty array; in either
            // empty case the switch and the refresh below are skipped.
            BaseDataPackage[] items = dealParaToPackageArray(para);
            if(items != null && items.length != 0) {
                // Every listed action except 2005 removes the packages from the application's
                // auto-download list, and 2005 adds them. The remove and delete actions 2007 to
                // 2012 also close the notification of the first package only, and all but the map
                // actions 2009 and 2011 rerun updateCameraState.
                switch (para.getActionType()) {
                    case 2005:
                        startDownloads(items, para);
                        ((NaviApplication) (context.getApplicationContext()))
                                .addAutoDownList(items);
                        break;
                    case 2006:
                        stopDownloads(items, para);
                        ((NaviApplication) (context.getApplicationContext()))
                                .removeAutoDownList(items);
                        break;
                    case 2007:
                        removeDownloads(items, para);
                        updateCameraState(items);
                        if (items.length>0) {
                            DataNotificationManager
                                    .closeNotify(items[0]);                            
                        }
                        ((NaviApplication) (context.getApplicationContext()))
                                .removeAutoDownList(items);
                        break;
                    case 2008:
                        deleteDownloads(items, para);
                        updateCameraState(items);
                        if (items.length>0) {
                            DataNotificationManager
                                    .closeNotify(items[0]);                            
                        }
                        ((NaviApplication) (context.getApplicationContext()))
                                .removeAutoDownList(items);
                        break;
                    case 2009:
                        removeMapDownloads(items, para);
                        if (items.length>0) {
                            DataNotificationManager
                                    .closeNotify(items[0]);                            
                        }
                        ((NaviApplication) (context.getApplicationContext()))
                                .removeAutoDownList(items);
                        break;
                    case 2010:
                        removeNaviDownloads(items, para);
                        updateCameraState(items);
                        if (items.length>0) {
                            DataNotificationManager
                                    .closeNotify(items[0]);                            
                        }
                        ((NaviApplication) (context.getApplicationContext()))
                                .removeAutoDownList(items);
                        break;
                    case 2011:
                        deleteMapDownloads(items, para);
                        if (items.length>0) {
                            DataNotificationManager
                                    .closeNotify(items[0]);                            
                        }
                        ((NaviApplication) (context.getApplicationContext()))
                                .removeAutoDownList(items);
                        break;
                    case 2012:
                        deleteNaviDownloads(items, para);
                        updateCameraState(items);
                        if (items.length>0) {
                            DataNotificationManager
                                    .closeNotify(items[0]);                            
                        }
                        ((NaviApplication) (context.getApplicationContext()))
                                .removeAutoDownList(items);
                        break;
                    case 4007:
                        stopAllDownloads(items, para);
                        ((NaviApplication) (context.getApplicationContext()))
                                .removeAutoDownList(items);
                        break;
                    default:
                        break;
                }
                // Runs once for any action type, including unrecognised ones, as long as the array
                // was not empty.
                DataManager.refreshDataState();
            }
        }
    }
    
    /**
     * Compares each entry by reference with the object DataManager.getAdvancedCmrData returns; if
     * any matches, LicenseCheck.checkCameraState runs once after the loop. Null or empty input
     * returns without checking.
     */
    public static void updateCameraState(BaseDataPackage[] pkg){
        boolean isUpdate = false;
        if (pkg == null || pkg.length == 0) {
            return ;
        }
        int count = pkg.length ;
        for (int index = 0 ; index < count ; index ++){
            if (pkg[index] == DataManager.getAdvancedCmrData()){
                isUpdate = true;
            }
        }
        if (isUpdate) {
            LicenseCheck.checkCameraState();
        }
    }

    /**
     * 初始化下载引索，开始下载基础数据.
     */
    private void startDownloadBase() {
        // Used for action 2001, the only start path that needs no packages in the parameter.
        mDownManager.startBaseLoadsWithoutNormalData();
    }

    /**
     * 开始下载单个或多个数据包.
     * @param pkg
     *            下载的数据包
     * @param para
     *            参数体
     */
    private void startDownloads(BaseDataPackage[] pkg, FuncPara para) {
        // The para argument is not used here or in the other private wrappers, which is why
        // listener code can pass null.
        mDownManager.startLoads(pkg);
    }

    /**
     * 停止下载单个或多个数据包.
     * @param pkg
     *            要停止的下载的数据包
     * @param para
     *            参数体
     */
    private void stopDownloads(BaseDataPackage[] pkg, FuncPara para) {
        mDownManager.stopLoads(pkg);
    }

    /**
     * 停止所有下载任务.
     * @param pkg
     *            要停止下载的数据包
     * @param para
     *            参数体
     */
    private void stopAllDownloads(BaseDataPackage[] pkg, FuncPara para) {
        mDownManager.stopAllLoads(pkg);
    }

    /**
     * 移除单个或多个下载任务.
     * @param pkg
     *            移除的下载的数据包
     * @param para
     *            参数体
     */
    private void removeDownloads(BaseDataPackage[] pkg, FuncPara para) {
        mDownManager.removeLoads(pkg);
    }

    /**
     * 删除单个或多个下载任务.
     * @param pkg
     *            删除的下载的数据包
     * @param para
     *            参数体
     */
    private void deleteDownloads(BaseDataPackage[] pkg, FuncPara para) {
        mDownManager.deleteLoads(pkg);
    }
    
    /**
     * 删除导航下载任务.
     * @param pkg
     *            删除的下载的数据包
     * @param para
     *            参数体
     */
    private void deleteNaviDownloads(BaseDataPackage[] pkg, FuncPara para) {
        // The navi item of each package is set to state 0 before the manager call; the map and
        // navi remove and delete paths all follow this order.
        updateNaviDataPackageState(pkg,0);
        mDownManager.deleteNaviLoads(pkg);
    }
    
    /**
     * 移除导航下载任务.
     * @param pkg
     *            移除的下载的数据包
     * @param para
     *            参数体
     */
    private void removeNaviDownloads(BaseDataPackage[] pkg, FuncPara para) {
        updateNaviDataPackageState(pkg,0);
        mDownManager.removeNaviLoads(pkg);
    }
    
    /**
     * 移除地图下载任务.
     * @param pkg
     *            移除的下载的数据包
     * @param para
     *            参数体
     */
    private void removeMapDownloads(BaseDataPackage[] pkg, FuncPara para) {
        updateMapDataPackageState(pkg,0);
        mDownManager.removeMapLoads(pkg);
    }
    
    /**
     * 删除地图下载任务.
     * @param pkg
     *            删除的下载的数据包
     * @param para
     *            参数体
     */
    private void deleteMapDownloads(BaseDataPackage[] pkg, FuncPara para) {
        updateMapDataPackageState(pkg,0);
        mDownManager.deleteMapLoads(pkg);
    }
    
    /**
     * 更新地图数据包的状态
     * @param pkg 地图数据包数组 
     * @param state 状态
     */
    private void updateMapDataPackageState(BaseDataPackage[] pkg, int state) {
        // Assumes every entry is non-null and has a map item; execute passes arrays that
        // dealParaToPackageArray has already cleared of nulls.
        if (pkg==null || pkg.length==0) {
            return;
        }
        int count = pkg.length;
        for (int index = 0; index < count; index++) {
            pkg[index].getMapDataItem().setState(state);
        }
    }
    
    /**
     * 更新导航数据包的状态
     * @param pkg 导航数据包数组 
     * @param state 状态
     */
    private void updateNaviDataPackageState(BaseDataPackage[] pkg, int state) {
        // Same contract as the map version but writes to each package's navi item.
        if (pkg==null || pkg.length==0) {
            return;
        }
        int count = pkg.length;
        for (int index = 0; index < count; index++) {
            pkg[index].getNaviDataItem().setState(state);
        }
    }

    /**
     * 将参数转换为指定类型.
     * @param para
     *            参数体
     * @return 返回指定类型的结果
     */
    private BaseDataPackage[] dealParaToPackageArray(FuncPara para) {
        // Accepts either a BaseDataPackage array or a List; any other object, including null,
        // gives an empty array. Nulls are filtered out, so [a, null, b] becomes [a, b] and [null]
        // becomes an empty array. The result is never null and is a new array, not the caller's.
        BaseDataPackage[] pkgs = null;
        if (para.getObj() instanceof BaseDataPackage[]) {
            pkgs = (BaseDataPackage[]) para.getObj();
            pkgs = (BaseDataPackage[]) pkgs;
        }
        if (para.getObj() instanceof List) {
            List<BaseDataPackage> listResult = (List<BaseDataPackage>) para
                    .getObj();
            pkgs = listResult.toArray(new BaseDataPackage[listResult.size()]);
        }
        if (pkgs != null && pkgs.length != 0) {
            // A LinkedList collects the non-null entries because the final count is not known
            // until the loop ends.
            List<BaseDataPackage> list = new LinkedList<BaseDataPackage>();
            int count = pkgs.length;
            for (int index = 0; index < count; index++) {
                if (pkgs[index] != null) {
                    list.add(pkgs[index]);
                }
            }
            pkgs = list.toArray(new BaseDataPackage[0]);
            if (pkgs == null || pkgs.length == 0) {
                pkgs = new BaseDataPackage[0];
            }
        } else {
            pkgs = new BaseDataPackage[0];
        }
        return pkgs;
    }

    /**
     * All three overloads drop the action once FrameHelper.getExit() is true, so callbacks that
     * arrive during exit post nothing.
     */
    @Override
    public void sendAction(ActPara para) {
        if (!FrameHelper.getExit()) {
            super.sendAction(para);
        }
    }
    
    /**
     * 在未退出时将消息发送给指定模块
     * @param para 参数体
     * @param clazz 接收消息的模块类
     */
    @SuppressWarnings("unchecked")
    @Override
    public void sendAction(ActPara para, Class clazz) {
        if (!FrameHelper.getExit()) {
            super.sendAction(para, clazz);
        }
    }

    @Override
    public void sendAction(ActPara para, ModType modType) {
        if (!FrameHelper.getExit()) {
            // A non-zero arg1 replaces the action type before forwarding; with arg1 0 the type set
            // by the sender is kept. Only this overload does the replacement.
            if(para.arg1 != 0) {
                para.setActionType(para.arg1);
            }
            super.sendAction(para, modType);
        }
    }
    
    /**
     * On Wi-Fi, restarts every package in the application's auto-download list and returns. With
     * an empty list it falls through, and the second test fails because the type is Wi-Fi. On any
     * other connected type, the dialog appears only if items are downloading. A disconnect does
     * nothing here.
     */
    private class OnDataNetStateChangedListener implements NetInfoUtil.OnNetstateChangedListener {

        @Override
        public void onNetstateChanged(NetInfoUtil sender) {
            if (sender.isNetLinked() && sender.getNetType() == NetInfoUtil.enumNetType.Wifi) {
                NaviApplication app = (NaviApplication) context.getApplicationContext();
                List<BaseDataPackage> list = app.getAutoDownList();
                if(list != null && list.size() > 0) {
                    FuncPara para = new FuncPara();
                    // Wrapped in a FuncPara so the List handling and null filtering of
                    // dealParaToPackageArray are reused.
                    para.setObj(list);
                    BaseDataPackage[] pkgs = dealParaToPackageArray(para);
                    mDownManager.startLoads(pkgs);
                    return ;
                }
            } 
            if(sender.isNetLinked() && sender.getNetType() != NetInfoUtil.enumNetType.Wifi) {
                IDownItem[] items = mDownManager.getLoaddings() ;
                if (items != null && items.length>0) {
                    showNetChangeDialog();
                }
            }
        }
        
    }

    /**
     * 类说明：下载包中SD卡更改之后的监听，目前不做任何处理.
     */
    private class OnDataSdcardChangedListener implements SdcardUtil.OnSdcardChangedListener {

        @Override
        public void onSdcardChanged(SdcardUtil sender) {
        }
    }
    
    /**
     * 类说明：下载包改变之后监听，验证之后停止对应的下载.
     */
    public class OnDatapacakgeStateChanged implements BaseDataPackage.OnStateChangedListener {

        @Override
        public void onVerifyInited(BaseDataPackage sender,
                boolean isVerify) {
            // isExsit stops packages the manager does not hold from reaching stopLoads; null is
            // passed as para because stopDownloads ignores it.
            if (isVerify && mDownManager.isExsit(sender)){
                stopDownloads(new BaseDataPackage[]{sender}, null) ;
            }
        }

        @Override
        public void onVerifyChanged(BaseDataPackage sender,
                boolean isVerify) {
            if (isVerify && mDownManager.isExsit(sender)){
                stopDownloads(new BaseDataPackage[]{sender}, null) ;
            }
        }
    }
    
    /**
     * 类说明：下载过程中，动态变化反馈.
     */
    public class OnArrayDownloadChangedResult implements IDownItemManager.OnDownloadChangedListener {

        /**
         * Every callback posts a ViewPara with action 4001 carrying the DownloadItem and then
         * refreshes DataManager. Only onChangedDownLoad is throttled through isCanRefresh, so
         * start, completion and kill are reported each time.
         */
        @Override
        public void onStartDownLoad(DownloadItem sender) {
            if (!FrameHelper.getExit()) {
                ViewPara view = new ViewPara() ;
                view.setActionType(4001);
                view.setObj(sender);
                sendAction(view) ;
                DataManager.refreshDataState();
            }
        }

        @Override
        public void onCompeletedDownLoad(DownloadItem sender, boolean is) {
            if (!FrameHelper.getExit()) {
                // Completion may change whether the package returned by getAdvancedCmrData is
                // present, so the camera state is rechecked before the view is notified.
                DownloadAsynchTask.updateCameraState(new BaseDataPackage[]{sender.getPackage()});
                ViewPara view = new ViewPara() ;
                view.setActionType(4001);
                view.setObj(sender);
                sendAction(view) ;
                // The flag from the manager decides whether the package leaves the auto-download
                // list; with false it stays, and the next Wi-Fi connection restarts it through the
                // network listener.
                if(is) {
                    ((NaviApplication) (context.getApplicationContext())).removeAutoDownList(new BaseDataPackage[]{sender.getPackage()});
                }
                DataManager.refreshDataState();
            }
        }

        @Override
        public void onChangedDownLoad(DownloadItem sender) {
            // getExit is tested first, so during exit isCanRefresh is not called and the 2000 ms
            // window is not used up. When a refresh is skipped, no 4001 action is posted; the next
            // change after the window carries the newer item.
            if (!FrameHelper.getExit() && isCanRefresh()) {
                ViewPara view = new ViewPara() ;
                view.setActionType(4001);
                view.setObj(sender);
                sendAction(view) ;
                DataManager.refreshDataState();
            }
        }

        @Override
        public void onUserKillDownLoad(DownloadItem sender) {
            if (!FrameHelper.getExit()) {
                // Rechecks the camera state as completion does, but leaves the auto-download list
                // unchanged, so a killed package can still be restarted by a later Wi-Fi
                // connection.
                DownloadAsynchTask.updateCameraState(new BaseDataPackage[]{sender.getPackage()});
                ViewPara view = new ViewPara() ;
                view.setActionType(4001);
                view.setObj(sender);
                sendAction(view) ;
                DataManager.refreshDataState();
            }
        }
    }
}
