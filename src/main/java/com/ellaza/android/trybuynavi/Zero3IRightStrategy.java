/*
 * Fetches the purchase options for the road-camera data from a remote service and shows them in a
 * single-choice pay dialog. doRight stores the Context, builds the request URL from the data GUID
 * that the native layer reports, and posts it over HTTP. The response listener parses the JSON
 * into a PayCMR and passes it to CmrPayHandler as message 0, or sends -1 when the status code is
 * not 200. The handler closes the activity's loading dialog, builds the pay dialog and wires its
 * button so payment starts through the parent tab activity. Every callback casts the stored
 * Context to RoadCameraActivity, so the caller must pass one.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ellaza.android.CmrVersionInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.alipay.client.PayResultListener;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Zero3IRightStrategy implements IRightStrategy {

    /**
     * Set by doRight and read by every later callback, so doRight must run before any response is
     * handled.
     */
    private Context mContext;
    /**
     * Format pattern whose %1$s placeholder receives the data GUID in buildUrl.
     */
    private String cmrUrl = "http://203.0.113.10:9084/app/?tp=120&gc=%1$s&rt=1";
    /**
     * Index of the row drawn as checked; it starts at 0, so the first option appears preselected.
     */
    private int whichItemSelected = 0;
    /**
     * Holds the dialog built from the latest successful response, so dismissDialog can close it.
     */
    private Dialog payDialog;

    public Zero3IRightStrategy() {}

    /**
     * Only stores the context and starts the asynchronous request; the result arrives later
     * through CmrPayHandler.
     */
    @Override
    public void doRight(CMRRight right, Context context) {
        mContext = context;
        requestCMRData(buildUrl());
    }

    /**
     * The null and isShowing checks let this run safely before any response has built payDialog.
     */
    @Override
    public void dismissDialog(Context context) {
        RoadCameraActivity activity = (RoadCameraActivity) context;
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
        if (((RoadCameraActivity) activity).payOrLicenseDialog != null
                && ((RoadCameraActivity) activity).payOrLicenseDialog.isShowing()) {
            ((RoadCameraActivity) activity).payOrLicenseDialog.dismiss();
        }
    }

    /**
     * Substitutes the GUID of the native road-camera data version into cmrUrl, e.g. GUID "abc"
     * yields a query ending in gc=abc&rt=1.
     */
    private String buildUrl() {
        CmrVersionInfo cmrvi = MapbarJNI.getInstance(mContext).getCmrDataVersionInfo();//获取电子狗的后台版本。
        String url = String.format(cmrUrl, cmrvi.cmrGUID);
        return url;
    }
     
    private void requestCMRData(String url) {//获取电子狗的 购买信息。
        NaviHttpHandler http = new NaviHttpHandler(mContext);
        http.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);
        http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
            
            @Override
            public void onResponse(int responseCode, String responseStatusLine, byte[] data) {
                // Any status other than 200 becomes message -1, which makes the activity show its
                // dialog with id -1.
                if (responseCode != 200) {
                    CmrPayHandler.sendEmptyMessage(-1);
                    return;
                } else {
                    // A 200 response with null data sends no message, so the loading dialog stays
                    // open.
                    if (data != null) {
                        PayCMR cp = new PayCMR();
                        try {
                            JSONObject obj = new JSONObject(new String(data).toString());
                            // Each key is read only if present, so absent keys leave the PayCMR
                            // defaults in place.
                            if(obj.has("description")){
                                cp.description=obj.getString("description");
                            }
                            if(obj.has("map_right_type")){
                                JSONArray map_arr=obj.getJSONArray("map_right_type");
                                // An empty array leaves the field unassigned; otherwise each
                                // element is cast to String.
                                if(map_arr.length()>0){
                                    cp.map_right_type=new String[map_arr.length()];
                                    for(int k=0;k<map_arr.length();k++){
                                        cp.map_right_type[k]=(String)map_arr.get(k);
                                    }
                                }
                            }
                            if(obj.has("error_id")){
                                cp.error_id=obj.getString("error_id");
                            }
                            if(obj.has("notify_url")){
                                cp.notify_url=obj.getString("notify_url");
                            }
                            if(obj.has("cmr_right_type")){
                                JSONArray arr = obj.getJSONArray("cmr_right_type");
                                if(arr.length()>0){
                                    
                                    // Builds one CMRRigthType per element, e.g.
                                    // [{"right_id":"7","right_name":"A","right_price":"10"}] gives
                                    // one entry holding those three strings.
                                    cp.cmr_right_type = new CMRRigthType[arr.length()];
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject tmp = arr.getJSONObject(i);
                                        CMRRigthType crt = new CMRRigthType();
                                        if(tmp.has("right_id")){
                                            crt.right_id = tmp.getString("right_id");
                                        }
                                        if(tmp.has("right_name")){
                                            crt.right_name = tmp.getString("right_name");
                                        }
                                        if(tmp.has("right_price")){
                                            crt.right_price = tmp.getString("right_price");
                                        }
                                        cp.cmr_right_type[i] = crt;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // The exception is only printed; the partly filled PayCMR still falls
                            // through and is sent as message 0.
                            e.printStackTrace();
                        }
                        // The handler was built with the no-argument constructor, so it runs on
                        // the looper of the thread that created this strategy, where the UI code
                        // below can touch views.
                        Message m = CmrPayHandler.obtainMessage();
                        m.what = 0;
                        m.obj = cp;
                        CmrPayHandler.sendMessage(m);
                    }
                }
            }
        });
        http.execute(url.toString());
    }

    private Handler CmrPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case 0:
                // Closes the activity's loading dialog before the pay dialog appears.
                if (((RoadCameraActivity) mContext).flashDialog != null
                        && ((RoadCameraActivity) mContext).flashDialog.isShowing()) {
                    ((RoadCameraActivity) mContext).flashDialog.cancel();
                }
                // buildDialog has already shown the dialog, so its content exists and findViewById
                // can find the button.
                payDialog = buildDialog((PayCMR) msg.obj);

                Button btn_rc_down = (Button) payDialog.findViewById(R.id.btn_rc_down);
                // Attaches the parsed PayCMR to the button, so the click listener reads it from
                // the view.
                btn_rc_down.setTag(msg.obj);

                btn_rc_down.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PayCMR cmr_pay = (PayCMR) v.getTag();
                        // Appends query parameters to the PayCMR's notify_url in place, taking
                        // entries 2, 4 and 5 of inform_Ok_bin and the id of the first right type.
                        // It needs that list to hold at least six entries and cmr_right_type to
                        // have an entry 0.
                        cmr_pay.notify_url += "&dc="+((RoadCameraActivity) mContext).inform_Ok_bin.get(2) +"&di="+((RoadCameraActivity) mContext).inform_Ok_bin.get(2)
                                +"&mrti=&crti="+cmr_pay.cmr_right_type[0].right_id+"&bc="+((RoadCameraActivity) mContext).inform_Ok_bin.get(4)
                                +"&mc="+((RoadCameraActivity) mContext).inform_Ok_bin.get(5)+"&rt=1";
                        // Payment runs in the parent LoadDataTabActivity. The RoadCameraActivity
                        // is passed as the PayResultListener, so it must implement that interface.
                        LoadDataTabActivity ac =  ((LoadDataTabActivity)((RoadCameraActivity) mContext).getParent());
                        ac.toPay(cmr_pay.cmr_right_type[0].right_name,cmr_pay.cmr_right_type[0].right_price,cmr_pay.notify_url,(PayResultListener)mContext);
                    }
                });
                // Drops any pending message 0 that carries the same PayCMR.
                CmrPayHandler.removeMessages(0, msg.obj);
                break;
            case -1:
                ((RoadCameraActivity)mContext).showDialog(-1);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Builds and shows the single-choice list. cmr.cmr_right_type must not be null, because the
     * adapter reads its length.
     */
    private Dialog buildDialog(PayCMR cmr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(true);
        builder.setTitle(mContext.getString(R.string.dialog_message61));
        ScrollView ll = (ScrollView) View.inflate(mContext, R.layout.layout_road_camera_pay_info,
                null);

        ListView payList = (ListView) ll.findViewById(R.id.lv_rc_pay_list);
        SimpleArrayAdapter payListAdapter = new SimpleArrayAdapter(cmr.cmr_right_type, payList);
        payList.setAdapter(payListAdapter);
        payList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        payList.setItemsCanFocus(true);
        TextView pay_money = (TextView) ll.findViewById(R.id.tv_rc_pay_money);
        String pay_money_text = mContext.getString(R.string.enhance_road_camera_pay_money);
        // 支付金额
        pay_money.setText(pay_money_text);
        builder.setView(ll);
        builder.setInverseBackgroundForced(true);
        // show() creates and displays the dialog in one step and returns it.
        return builder.show();
    }

    /**
     * Adapter that backs the pay list with one radio button per right type.
     */
    private class SimpleArrayAdapter extends BaseAdapter {
        private String[] mStrArr;
        private CMRRigthType[] rigth_types;

        private ListView mLv;

        /**
         * Precomputes each label as name plus space plus price, e.g. "A" and "10" give "A 10";
         * getView then appends " 元".
         */
        public SimpleArrayAdapter(CMRRigthType[] types, ListView lv) {
            rigth_types=types;
            mStrArr = new String[rigth_types.length];
            for(int i=0;i<rigth_types.length;i++){
                mStrArr[i] = rigth_types[i].right_name+" "+rigth_types[i].right_price;
            }
            mLv = lv;
        }

        @Override
        public int getCount() {
            return mStrArr != null ? mStrArr.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return mStrArr != null ? mStrArr[position] : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewTag holder;
            // Inflates a new row only when there is no recycled view; a recycled row reuses its
            // ViewTag and click listener.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_pay_list_item,
                        null);
                holder = new ViewTag();
                holder.tv1 = (RadioButton) convertView
                        .findViewById(R.id.tv_simple_list_choice_text1);
                holder.tv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int cnt = mLv.getChildCount();
                        for (int i = 0; i < cnt; i++) {
                            ((RadioButton) v).setChecked(false);
                            if (((RadioButton) v).getText() == mStrArr[i]) {
                                whichItemSelected = i;
                            }
                        }
                        mLv.setSelection(whichItemSelected);
                        ((RadioButton) v).setChecked(true);
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewTag) convertView.getTag();
            }
            // Checked state is reset on every bind, because a recycled row keeps whatever state it
            // had before.
            if (whichItemSelected == position) {
                holder.tv1.setChecked(true);
            } else {
                holder.tv1.setChecked(false);
            }
            holder.tv1.setText(mStrArr[position]+" 元");
            // Uses right_id parsed as an integer for the button's view id; a non-numeric right_id
            // throws NumberFormatException.
            holder.tv1.setId(Integer.parseInt(rigth_types[position].right_id));
            return convertView;
        }

        class ViewTag {
            public RadioButton tv1;
        }
    }

}
