/*
 * Shows one list-based option screen at a time: saved addresses, navigation history, favourites
 * and their delete modes, a help menu, or an icon legend. setViewData optionally clears the shared
 * row list optionContentObject, fills it from a Vector of POIObject via setViewShowData or from
 * fixed string and drawable resources, then wraps it in a new OptionContentAdapter, or hides the
 * list and shows an empty message chosen by screen type. The adapter draws every row according to
 * the one screen type it was built with, and keeps one checkbox flag per row for the delete modes.
 * A separately inflated tool view with previous and next buttons and a page label is attached as a
 * list footer through setToolState, and its clicks are forwarded to an OnPageClickListener.
 */
package com.ellaza.android.trybuynavi.option.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.util.widget.FeatureListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * 选项中心界面
 * 
 * 用于展现选项中心用户设置时需要显示和操作的view
 */
public class OptionCenterView extends LinearLayout {
    /**
     * Kept from initView and used for the string, drawable and array lookups in setViewData and
     * setViewShowData, and passed to each new adapter.
     */
    private Context context;
    private ListView contentList;// 选项中心各内容需要加载到此list中
    private View view_line;// listView 下的那条横线
    private TextView noContentText;// 无内容
    private View optionCenterView;
    /**
     * 列表项详情按钮的点击事件监听器
     */
    private View.OnClickListener listener;
    /**
     * Row data for the list. The adapter keeps this same list object rather than a copy, so
     * clearing or appending here changes what the current adapter reports from getCount.
     */
    List<Object> optionContentObject = new ArrayList<Object>();
    List<Object> optionContentObjectDetail = new ArrayList<Object>();
    /**
     * Stays null until setViewData finds at least one row, so getCheckBoxesStatus and
     * setCheckBoxesStatus need such a call first.
     */
    OptionContentAdapter optionContentAdapter = null;
    /**
     * Filled only for the two often-address screen types, and read by row position in getView, so
     * it needs at least one icon for each address row.
     */
    private int[] oftenAddressIcons;
    private int[] iCons;

    /**
     * Pager footer holding the previous and next buttons and the page text; it is inflated without
     * a parent so it can later be attached to the list as a footer.
     */
    private View mToolView;
    /**
     * Read only when a button is clicked, so the listeners bound in setOnPageClickListner always
     * call whichever listener is stored at that time.
     */
    private OnPageClickListener mOnPageListner;

    /**
     * 选项中心列表项详细通用布局构造方法
     * 
     * @param context 上下文对象
     */
    public OptionCenterView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 选项中心列表项详细通用布局构造方法
     * 
     * @param context 上下文对象
     * @param attrs 属性集
     */
    public OptionCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors end here, so views built in code and views inflated from XML get the
        // same children.
        initView(context);
    }

    // 加载选项中心通用布局
    private void initView(Context context) {
        this.context = context;
        // Inflating with this view as the root attaches the layout's children to it, so the
        // lookups below search this view's own children.
        optionCenterView = LayoutInflater.from(context).inflate(R.layout.option_center, this);
        this.contentList = (ListView) optionCenterView.findViewById(R.id.option_center_content_list);
        this.view_line = optionCenterView.findViewById(R.id.listview_last_line);
        this.noContentText = (TextView) optionCenterView.findViewById(R.id.option_listview_no_info);
        // The empty message starts hidden; only setViewData shows it, and only when there are no
        // rows.
        noContentText.setVisibility(View.GONE);

        // Inflated now but attached to the list only when setToolState is called with isAdd true.
        mToolView = LayoutInflater.from(getContext()).inflate(R.layout.option_data_toolview, null,
                false);

        // Copies each resource id out of the typed array; getResourceId yields 0 for an entry that
        // is not a resource. Recycling afterwards releases the array.
        TypedArray iconArray = getResources().obtainTypedArray(R.array.list_item_icon);
        iCons = new int[iconArray.length()];
        for (int i = 0; i < iconArray.length(); i++) {
            iCons[i] = iconArray.getResourceId(i, 0);
        }
        iconArray.recycle();
    }

    /**
     * The same ListView that setViewData fills and that setToolState adds footers to or removes
     * them from.
     */
    public ListView getListView() {
        return contentList;
    }

    /**
     * 给列表项内容中的条目添加点击事件
     * 
     * @param onItemClickListener item点击事件监听器
     */
    public void addOnitemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        // Set on the ListView itself rather than on an adapter, so it still applies after
        // setViewData swaps in a new adapter.
        contentList.setOnItemClickListener(onItemClickListener);
    }

    public void addOnClickListener(OnClickListener listener) {
        // The adapter reads this field each time it binds an often-address row. A listener set
        // after setViewData reaches the detail buttons when rows are next drawn.
        this.listener = listener;
    }

    public List<Boolean> getCheckBoxesStatus() {
        // Returns the adapter's live list: one flag per row in data order, all false when the
        // adapter is created.
        return optionContentAdapter.getCheckBoxesStatus();
    }

    public void setCheckBoxesStatus(List<Boolean> checkBoxesStatus) {
        // The adapter reads these flags by row position for both delete modes, so the list must
        // have at least as many entries as there are rows. Rows already on screen show the new
        // flags only when they are next bound.
        optionContentAdapter.checkBoxesStatus = checkBoxesStatus;
    }

    /**
     * 为列表设置具体数据
     * 
     * @param optionViewType 选项中心需展示的页面类型
     * @param obj 页面类型中对应的数据结构
     * @param isClearDate 是否清空原List中存在的数据， true：是， false：否
     */
    public void setViewData(OPTION_VIEW_TYPE optionViewType, Object obj, boolean isClearDate) {
        // With isClearDate false, new rows are added after the old ones. For example, 10 history
        // rows followed by a call with 10 more gives 20 rows under one new adapter.
        if (isClearDate) {
            if (optionContentObject != null && optionContentObject.size() > 0) {
                optionContentObject.clear();
            }
        }

        // All six POI screen types share setViewShowData; the help and icon screens build fixed
        // rows; any other type adds nothing, so without earlier rows it ends in the empty message.
        switch (optionViewType) {
            case option_ofen_address: // 常用地址
                setViewShowData(optionViewType, obj);
                break;
            case option_ofen_address_nodetail: // 常用地址
                setViewShowData(optionViewType, obj);
                break;
            case option_destination_history: // 导航历史
                setViewShowData(optionViewType, obj);
                break;
            case option_destination_his_delet: // 删除导航历史
                setViewShowData(optionViewType, obj);
                break;
            // 用户收藏
            case option_user_favorite:
                setViewShowData(optionViewType, obj);
                break;
            case option_user_favorite_delete:
                setViewShowData(optionViewType, obj);
                break;
            case option_help_info: // 帮助信息
                // Three help entries, each a map with only the "option_name" key, which is the
                // only key getView reads for this screen type.
                HashMap<String, String> option_name = null;
                option_name = new HashMap<String, String>();
                option_name.put("option_name", context.getString(R.string.option_icon_explain));
                optionContentObject.add(option_name);

                option_name = new HashMap<String, String>();
                option_name.put("option_name", context.getString(R.string.option_voice_command));
                optionContentObject.add(option_name);

                option_name = new HashMap<String, String>();
                option_name.put("option_name", context.getString(R.string.option_disclaimer));
                optionContentObject.add(option_name);
                break;

            // Eighteen legend entries in display order. Each map stores the title and the drawable
            // id as a decimal string, and getView turns that string back into an int with
            // Integer.parseInt.
            case option_icon_explain: // 图标说明
                // 起点Logo
                HashMap<String, String> option_name_icon = new HashMap<String, String>();
                option_name_icon.put("option_name", context.getString(R.string.option_start_logo));
                option_name_icon.put("option_image", Integer.toString(R.drawable.help_list_orig));
                optionContentObject.add(option_name_icon);
                // 终点Logo
                option_name_icon = new HashMap<String, String>();
                option_name_icon.put("option_name", context.getString(R.string.option_end_logo));
                option_name_icon.put("option_image", Integer.toString(R.drawable.help_list_desc));
                optionContentObject.add(option_name_icon);
                // 指南针
                option_name_icon = new HashMap<String, String>();
                option_name_icon.put("option_name", context.getString(R.string.option_compass));
                option_name_icon.put("option_image", Integer.toString(R.drawable.help_list_compass));
                optionContentObject.add(option_name_icon);
                // GPS信息
                option_name_icon = new HashMap<String, String>();
                option_name_icon.put("option_name", context.getString(R.string.option_gps_info));
                option_name_icon.put("option_image", Integer.toString(R.drawable.help_list_gps));
                optionContentObject.add(option_name_icon);
                // 实时交通
                option_name_icon = new HashMap<String, String>();
                option_name_icon.put("option_name",
                        context.getString(R.string.option_real_time_traffic));
                option_name_icon.put("option_image", Integer.toString(R.drawable.help_list_tmc));
                optionContentObject.add(option_name_icon);
                // 语音识别
                option_name_icon = new HashMap<String, String>();
                option_name_icon
                        .put("option_name", context.getString(R.string.option_voice_recognition));
                option_name_icon.put("option_image", Integer.toString(R.drawable.help_list_voice));
                optionContentObject.add(option_name_icon);
                // 我的车辆位置
                option_name_icon = new HashMap<String, String>();
                option_name_icon
                        .put("option_name", context.getString(R.string.option_my_car_location));
                option_name_icon.put("option_image", Integer.toString(R.drawable.help_list_car));
                optionContentObject.add(option_name_icon);
                // 地图放大
                option_name_icon = new HashMap<String, String>();
                option_name_icon.put("option_name", context.getString(R.string.option_map_zoom_up));
                option_name_icon.put("option_image", Integer.toString(R.drawable.help_list_zoomin));
                optionContentObject.add(option_name_icon);
                // 地图缩小
                option_name_icon = new HashMap<String, String>();
                option_name_icon
                        .put("option_name", context.getString(R.string.option_map_zoom_down));
                option_name_icon.put("option_image", Integer.toString(R.drawable.help_list_zoomout));
                optionContentObject.add(option_name_icon);
                // 比例尺
                option_name_icon = new HashMap<String, String>();
                option_name_icon.put("option_name", context.getString(R.string.option_scale));
                option_name_icon.put("option_image", Integer.toString(R.drawable.help_list_scale));
                optionContentObject.add(option_name_icon);
                // 返回提示
                option_name_icon = new HashMap<String, String>();
                option_name_icon
                        .put("option_name", context.getString(R.string.option_return_prompt));
                option_name_icon.put("option_image", Integer.toString(R.drawable.help_list_turn));
                optionContentObject.add(option_name_icon);
                // 电子眼
                option_name_icon = new HashMap<String, String>();
                option_name_icon.put("option_name",
                        context.getString(R.string.option_electronic_eye));
                option_name_icon.put("option_image", Integer.toString(R.drawable.help_list_camera));
                optionContentObject.add(option_name_icon);
                // 限速标志
                option_name_icon = new HashMap<String, String>();
                option_name_icon.put("option_name",
                        context.getString(R.string.option_speed_limit_logo));
                option_name_icon.put("option_image",
                        Integer.toString(R.drawable.help_list_speed19));
                optionContentObject.add(option_name_icon);
                // 交通信号灯
                option_name_icon = new HashMap<String, String>();
                option_name_icon.put("option_name", context.getString(R.string.option_traffic_light));
                option_name_icon.put("option_image",
                        Integer.toString(R.drawable.help_list_speed21));
                optionContentObject.add(option_name_icon);
                // 隧道
                option_name_icon = new HashMap<String, String>();
                option_name_icon.put("option_name", context.getString(R.string.option_tunnel));
                option_name_icon.put("option_image",
                        Integer.toString(R.drawable.help_list_speed25));
                optionContentObject.add(option_name_icon);
                // 测速摄像头
                option_name_icon = new HashMap<String, String>();
                option_name_icon
                        .put("option_name", context.getString(R.string.option_speed_camera));
                option_name_icon.put("option_image",
                        Integer.toString(R.drawable.help_list_speed20));
                optionContentObject.add(option_name_icon);
                // 收费站
                option_name_icon = new HashMap<String, String>();
                option_name_icon.put("option_name", context.getString(R.string.option_toll_station));
                option_name_icon.put("option_image",
                        Integer.toString(R.drawable.help_list_speed23));
                optionContentObject.add(option_name_icon);
                // 服务区
                option_name_icon = new HashMap<String, String>();
                option_name_icon.put("option_name", context.getString(R.string.option_rest_area));
                option_name_icon.put("option_image",
                        Integer.toString(R.drawable.help_list_speed22));
                optionContentObject.add(option_name_icon);
                break;

            default:
                break;
        }

        // A new adapter is built on every call, so every checkbox flag goes back to false,
        // including flags for rows kept because isClearDate was false.
        if (optionContentObject != null && optionContentObject.size() != 0) {
            // 为列表设置自定义分隔线
            contentList.setDivider(context.getResources().getDrawable(R.drawable.listview_div));
            contentList.setVisibility(View.VISIBLE);
            // 列表适配器对象
            optionContentAdapter = new OptionContentAdapter(context, optionContentObject,
                    optionViewType);
            contentList.setAdapter(optionContentAdapter);
            view_line.setVisibility(View.VISIBLE);
            noContentText.setVisibility(View.GONE);
        } else {
            // Dropping the adapter leaves the hidden list empty, so stale rows cannot be clicked
            // while the empty message is shown.
            contentList.setAdapter(null);
            contentList.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
            noContentText.setVisibility(View.VISIBLE);

            // Only the plain favourites and history screens get their own empty text; every other
            // type, the delete modes included, falls back to the generic message.
            if (optionViewType == OPTION_VIEW_TYPE.option_user_favorite) {
                noContentText.setText(R.string.option_no_favorite_data);
            } else if (optionViewType == OPTION_VIEW_TYPE.option_destination_history) {
                noContentText.setText(R.string.option_no_history_data);
            } else {
                noContentText.setText(R.string.option_no_data);
            }
        }
    }

    /**
     * Only adds rows to the shared list and does not touch the ListView; the rows appear once
     * setViewData builds the adapter.
     */
    public void setViewShowData(OPTION_VIEW_TYPE optionViewType, Object obj) {
        // 当前显示常用地址界面 需设置其Icon显示数据
        if (optionViewType == OPTION_VIEW_TYPE.option_ofen_address
                || optionViewType == OPTION_VIEW_TYPE.option_ofen_address_nodetail) {
            // Icon ids are read again on each call, and each one is used for the address row at
            // the same position.
            TypedArray arrIcons = context.getResources().obtainTypedArray(
                    R.array.useful_address_list_icon);
            oftenAddressIcons = new int[arrIcons.length()];
            // 图标区域数据
            for (int i = 0; i < arrIcons.length(); i++) {
                oftenAddressIcons[i] = arrIcons.getResourceId(i, 0);
            }
            arrIcons.recycle();
        }
        // 控件显示数据
        Vector<POIObject> data = (Vector<POIObject>) obj;
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                optionContentObject.add(data.get(i));
            }
        }
    }

    public void setOnPageClickListner(OnPageClickListener listner) {
        // Every call rebinds both buttons, so passing null detaches their click handling and
        // setting a new listener takes effect at once.
        mOnPageListner = listner;
        Button btnLeft = (Button) (mToolView.findViewById(R.id.option_result_prepage_btn));
        Button btnRight = (Button) (mToolView.findViewById(R.id.option_result_nextpage_btn));
        if (mOnPageListner == null) {
            btnLeft.setOnClickListener(null);
            btnRight.setOnClickListener(null);
        } else {
            btnLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons go through the stored field, so neither needs rebinding when
                    // the listener changes.
                    mOnPageListner.onPrePage();
                }
            });
            btnRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnPageListner.onNextPage();
                }
            });
        }

    }

    public void setToolState(boolean isAdd, boolean isPreEnable, String pageText,
            boolean isNextEnable) {
        // Three outcomes: if isAdd is false and the footer is attached, it is only removed. If
        // isAdd is true, the footer is added when missing and then updated. If isAdd is false and
        // no footer is attached, only the label and button states are updated.
        if (isFooterContains(mToolView) && !isAdd) {
            contentList.removeFooterView(mToolView);
        } else {
            if (!isFooterContains(mToolView) && isAdd) {
                contentList.addFooterView(mToolView);
            }

            TextView txt = (TextView) (mToolView.findViewById(R.id.option_result_pagemessage));
            // The page text is set on the tool view even when it is not attached, so it is already
            // current when the footer is added later.
            txt.setText(pageText);

            if (isAdd) {
                // Re-applies the stored listener to the buttons when the footer is shown; a null
                // listener leaves them without click handlers.
                setOnPageClickListner(mOnPageListner);
            }

            Button btnLeft = (Button) (mToolView.findViewById(R.id.option_result_prepage_btn));
            Button btnRight = (Button) (mToolView.findViewById(R.id.option_result_nextpage_btn));
            // Pressed state is cleared before enabling, so a button tapped to change page does not
            // keep its pressed look after the footer is refreshed.
            btnLeft.setPressed(false);
            btnLeft.setEnabled(isPreEnable);
            btnRight.setPressed(false);
            btnRight.setEnabled(isNextEnable);
        }
    }

    /**
     * Walks the footer indexes from last to first and compares views by identity. With no footers
     * the loop does not run, so the adapter is not cast.
     */
    protected boolean isFooterContains(View child) {
        boolean result = false;
        for (int index = contentList.getFooterViewsCount() - 1; index > -1; index--) {
            // Once a ListView has footers it wraps its adapter in a HeaderViewListAdapter, which
            // is why the cast is done only inside the loop.
            HeaderViewListAdapter header = (HeaderViewListAdapter) contentList.getAdapter();
            View v = getFooterView(index, header);
            if (v == child) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Footers come after the headers and data rows in the wrapper, so footer i sits at total count
     * minus footer count plus i. For example, 3 data rows, no headers and 1 footer give a total of
     * 4, and footer 0 is at position 3. An index out of range returns null.
     */
    private View getFooterView(int i, HeaderViewListAdapter header) {
        View view = null;
        int totalCount = header.getCount();
        int footerCount = header.getFootersCount();
        if (i < footerCount && i >= 0) {
            int currentIndex = totalCount - footerCount + i;
            // For footer positions, HeaderViewListAdapter.getView returns the footer view that was
            // added, so the identity check in isFooterContains can match.
            view = header.getView(currentIndex, null, null);
        }

        return view;
    }

    /**
     * Callback for the pager footer's two buttons; setToolState only sets whether each button can
     * be pressed, and this listener handles the page change.
     */
    public interface OnPageClickListener {
        public void onPrePage();

        public void onNextPage();
    }

    /**
     * 选项中心所有通用列表项 显示内容，每项由图标+标题+内容简介+详情箭头组成
     */
    private class OptionContentAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * The same list object as the view's optionContentObject, so later additions to it change
         * getCount without a new adapter.
         */
        private List<Object> allFavoriteData;
        private OPTION_VIEW_TYPE optionViewType;
        /**
         * One flag per row, read only by the two delete modes to set the checkbox state and its
         * drawable.
         */
        private List<Boolean> checkBoxesStatus;

        public List<Boolean> getCheckBoxesStatus() {
            return checkBoxesStatus;
        }

        public OptionContentAdapter(Context context, List<Object> allFavoriteData,
                OPTION_VIEW_TYPE optionViewType) {
            super();
            this.optionViewType = optionViewType;
            this.allFavoriteData = allFavoriteData;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // All flags start false and are sized once here. Rows added to the shared list
            // afterwards get no flag.
            this.checkBoxesStatus = new ArrayList<Boolean>(allFavoriteData.size());
            for (int i = 0; i < allFavoriteData.size(); i++) {
                this.checkBoxesStatus.add(false);
            }
        }

        @Override
        public int getCount() {
            return allFavoriteData.size();
        }

        @Override
        public Object getItem(int position) {
            return allFavoriteData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, so an id is only meaningful for the current order of
            // the list.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 列表项内容展示Viewholder
            ViewHolder holder = null;
            // A recycled row already carries its ViewHolder in its tag, so its child views are
            // looked up only when the row is first inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.option_common_list_item, parent, false);
                holder = new ViewHolder();
                // 设置其中的组件
                holder.imageType = (ImageView) (convertView
                        .findViewById(R.id.option_list_item_left_image));
                holder.text2 = (TextView) (convertView
                        .findViewById(R.id.option_list_item_center_title));
                holder.text3 = (TextView) (convertView
                        .findViewById(R.id.option_list_item_center_content));
                holder.checkBox = (CheckBox) (convertView
                        .findViewById(R.id.option_list_item_checkbox));
                // Fresh rows start with the unchecked drawable; the delete modes replace it each
                // time a row is bound.
                holder.checkBox.setButtonDrawable(R.drawable.item_uncheck);
                holder.imgDetail = (ImageView) (convertView
                        .findViewById(R.id.option_list_item_right_detail));
                holder.imgLayout = convertView
                        .findViewById(R.id.option_list_item_left_layout);
                holder.imgNum = (ImageView) (convertView
                        .findViewById(R.id.option_list_item_num_image));
                holder.imgText = (TextView) (convertView
                        .findViewById(R.id.option_list_item_num_image_txt_id));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 无对应数据时不更新子View
            if (allFavoriteData == null || position >= allFavoriteData.size()) {
                return convertView;
            }
            switch (optionViewType) {
                case option_destination_history: // 导航历史
                    POIObject poiObj = (POIObject) allFavoriteData.get(position);
                    // 隐藏图片控件
                    holder.imageType.setVisibility(View.GONE);
                    holder.imgLayout.setVisibility(View.VISIBLE);
                    holder.imgNum.setImageResource(R.drawable.search_num_bg);
                    holder.imgText.setText(FeatureListView.getNumByPosition(position));
                    // 隐藏checkbox
                    holder.checkBox.setVisibility(View.GONE);

                    // 显示标题
                    holder.text2.setVisibility(View.VISIBLE);
                    holder.text2.setText(poiObj.getName());
                    // 显示地址信息
                    String poioiAddress = poiObj.getAddress();
                    // A null or empty address hides the second text line, so the row shows only
                    // its title.
                    if (poioiAddress == null || poioiAddress.equals("")) {
                        holder.text3.setVisibility(View.GONE);
                    } else {
                        holder.text3.setVisibility(View.VISIBLE);
                        holder.text3.setText(poioiAddress);
                    }
                    break;
                case option_destination_his_delet: // 删除导航历史
                    POIObject poiObj_del = (POIObject) allFavoriteData.get(position);

                    // 隐藏图片控件
                    holder.imageType.setVisibility(View.GONE);
                    holder.imgLayout.setVisibility(View.VISIBLE);
                    holder.imgNum.setImageResource(R.drawable.search_num_bg);
                    holder.imgText.setText(FeatureListView.getNumByPosition(position));
                    holder.checkBox.setVisibility(View.VISIBLE);

                    // The flag at this position sets both the checked state and, below, which of
                    // the two checkbox drawables is used.
                    Boolean checkBoxStatus = checkBoxesStatus.get(position);
                    holder.checkBox.setChecked(checkBoxStatus);

                    // 显示标题
                    holder.text2.setVisibility(View.VISIBLE);
                    holder.text2.setText(poiObj_del.getName());
                    // 显示地址信息
                    String poioiAddress1 = poiObj_del.getAddress();
                    if (poioiAddress1 == null || poioiAddress1.equals("")) {
                        holder.text3.setVisibility(View.GONE);
                    } else {
                        holder.text3.setVisibility(View.VISIBLE);
                        holder.text3.setText(poioiAddress1);
                    }
                    if (checkBoxStatus) {
                        holder.checkBox.setButtonDrawable(R.drawable.item_checked);
                    } else {
                        holder.checkBox.setButtonDrawable(R.drawable.item_uncheck);
                    }

                    break;

                case option_user_favorite:// 用户收藏
                    POIObject poiObj_fav = (POIObject) allFavoriteData.get(position);
                    // 隐藏图片控件
                    holder.imageType.setVisibility(View.GONE);
                    holder.imgLayout.setVisibility(View.VISIBLE);
                    holder.imgNum.setImageResource(R.drawable.search_num_bg);
                    holder.imgText.setText(FeatureListView.getNumByPosition(position));
                    holder.checkBox.setVisibility(View.GONE);

                    // 显示标题
                    holder.text2.setVisibility(View.VISIBLE);
                    // Favourite rows take their title from getOftenAddressName, while history rows
                    // use getName.
                    holder.text2.setText(poiObj_fav.getOftenAddressName());
                    // 显示地址信息
                    String poiAddress = poiObj_fav.getAddress();
                    if (poiAddress == null || poiAddress.equals("")) {
                        holder.text3.setVisibility(View.GONE);
                    } else {
                        holder.text3.setVisibility(View.VISIBLE);
                        holder.text3.setText(poiObj_fav.getAddress());
                    }
                    break;

                case option_user_favorite_delete: // 删除用户收藏
                    POIObject poiObj_favo_del = (POIObject) allFavoriteData.get(position);

                    // 隐藏图片控件
                    holder.imageType.setVisibility(View.GONE);
                    holder.imgLayout.setVisibility(View.VISIBLE);
                    holder.imgNum.setImageResource(R.drawable.search_num_bg);
                    holder.imgText.setText(FeatureListView.getNumByPosition(position));
                    holder.checkBox.setVisibility(View.VISIBLE);

                    Boolean checkBoxStatus_fav = checkBoxesStatus.get(position);
                    holder.checkBox.setChecked(checkBoxStatus_fav);

                    // 显示标题
                    holder.text2.setVisibility(View.VISIBLE);
                    holder.text2.setText(poiObj_favo_del.getOftenAddressName());
                    // 显示地址信息
                    holder.text3.setVisibility(View.VISIBLE);
                    String poiPersonal_fav = poiObj_favo_del.getAddress();
                    if (poiPersonal_fav == null || poiPersonal_fav.equals("")) {
                        holder.text3.setVisibility(View.GONE);
                    } else {
                        holder.text3.setVisibility(View.VISIBLE);
                        holder.text3.setText(poiPersonal_fav);
                    }
                    if (checkBoxStatus_fav) {
                        holder.checkBox.setButtonDrawable(R.drawable.item_checked);
                    } else {
                        holder.checkBox.setButtonDrawable(R.drawable.item_uncheck);
                    }

                    break;

                // 常用地址
                case option_ofen_address:
                    POIObject poiPersonalData = (POIObject) allFavoriteData.get(position);

                    holder.imageType.setVisibility(View.VISIBLE);
                    // The icon is picked by position from oftenAddressIcons, so the first address
                    // row always gets the first icon.
                    holder.imageType.setImageResource(oftenAddressIcons[position]);
                    holder.checkBox.setVisibility(View.GONE);

                    holder.text2.setVisibility(View.VISIBLE);
                    holder.text2.setText(poiPersonalData.getOftenAddressName());

                    // 经度为-1时无具体地址
                    boolean bHavingAddress = true;
                    // A longitude of -1 marks an entry with no stored location; then the second
                    // text line is hidden whatever name or address it holds.
                    if (poiPersonalData == null || poiPersonalData.getLon() == -1
                            || poiPersonalData.getLon() == -1) {
                        bHavingAddress = false;// 无地址信息
                    }
                    poioiAddress = poiPersonalData.getAddress();
                    // 显示名称及地址信息
                    if (bHavingAddress) {
                        holder.text3.setVisibility(View.VISIBLE);
                        // For example, name "A" with address "B" shows "A 地址:B"; with an empty
                        // address it shows just "A".
                        if (StringUtil.isNull(poioiAddress)) {
                            holder.text3.setText(poiPersonalData.getName());
                        } else {
                            holder.text3.setText(poiPersonalData.getName() + " 地址:" + poioiAddress);
                        }
                    } else {
                        holder.text3.setVisibility(View.GONE);
                    }

                    holder.imgDetail.setVisibility(View.VISIBLE);
                    holder.imgDetail.setImageResource(R.drawable.option_listviewitem_right_detail);
                    // 将第position项的详细内容显示框按钮同该项内容绑定 方便点击时获取所点列项
                    final Object[] tag = new Object[] { poiPersonalData, position };
                    holder.imgDetail.setTag(tag);
                    holder.imgDetail.setOnClickListener(listener);
                    // No page sets a listener: then the button leaves the press to its row, which picks the address.
                    holder.imgDetail.setClickable(listener != null);
                    break;

                // 常用地址
                case option_ofen_address_nodetail:
                    poiPersonalData = (POIObject) allFavoriteData.get(position);

                    holder.imageType.setVisibility(View.VISIBLE);
                    holder.imageType.setImageResource(oftenAddressIcons[position]);
                    holder.checkBox.setVisibility(View.GONE);

                    holder.text2.setVisibility(View.VISIBLE);
                    holder.text3.setVisibility(View.VISIBLE);
                    holder.text2.setText(poiPersonalData.getOftenAddressName());

                    // 经度为-1时无具体地址
                    bHavingAddress = true;
                    if (poiPersonalData == null || poiPersonalData.getLon() == -1
                            || poiPersonalData.getLon() == -1) {
                        bHavingAddress = false;// 无地址信息
                    }
                    poioiAddress = poiPersonalData.getAddress();
                    // 显示名称及地址信息
                    if (bHavingAddress
                            && (!StringUtil.isNull(poioiAddress) || !StringUtil.isNull(poiPersonalData
                                    .getName()))) {
                        holder.text3.setVisibility(View.VISIBLE);
                        if (StringUtil.isNull(poioiAddress)) {
                            holder.text3.setText(poiPersonalData.getName());
                        } else {
                            holder.text3.setText(poiPersonalData.getName() + " 地址:" + poioiAddress);
                        }
                    } else {
                        holder.text3.setVisibility(View.GONE);
                    }

                    // INVISIBLE rather than GONE keeps the button's space, so these rows stay
                    // aligned with rows that have a detail arrow.
                    holder.imgDetail.setVisibility(View.INVISIBLE);
                    break;

                case option_icon_explain:// 图标说明
                    // Legend rows use the normal background and no click handler of their own,
                    // since they only explain icons.
                    convertView.setBackgroundResource(R.drawable.listview_bg_normal);
                    // convertView禁用掉点击事件
                    convertView.setOnClickListener(null);

                    HashMap<String, String> optionIcon = (HashMap<String, String>) allFavoriteData
                            .get(position);
                    // 显示图片
                    holder.imageType.setVisibility(View.VISIBLE);
                    // The drawable id stored as text in setViewData is parsed back and applied as
                    // the background of the image view, not as its image.
                    holder.imageType.setBackgroundResource(Integer.parseInt(optionIcon
                            .get("option_image")));
                    // 显示标题
                    holder.text2.setVisibility(View.VISIBLE);
                    holder.text2.setText(optionIcon.get("option_name"));
                    holder.checkBox.setVisibility(View.GONE); // 不显示
                    holder.text3.setVisibility(View.GONE);
                    break;

                case option_help_info:// 帮助信息

                    HashMap<String, String> optionName = (HashMap<String, String>) allFavoriteData
                            .get(position);
                    holder.text2.setVisibility(View.VISIBLE);
                    holder.imageType.setVisibility(View.GONE);
                    holder.checkBox.setVisibility(View.GONE);

                    holder.text2.setText(optionName.get("option_name"));
                    holder.text3.setVisibility(View.GONE);

                    // Help rows show a right arrow in place of the detail button; clicks on them
                    // come from the list's item click listener.
                    holder.imgDetail.setVisibility(View.VISIBLE);
                    holder.imgDetail.setImageResource(R.drawable.horizontal_right_arrowhead);
                    break;

                default:
                    break;
            }
            return convertView;
        }
    }

    /**
     * 代表了列表中的一条item
     */
    class ViewHolder {
        ImageView imageType;
        TextView text1;
        TextView text2;
        TextView text3;
        CheckBox checkBox;
        ImageView imgDetail;
        View imgLayout;
        ImageView imgNum;
        TextView imgText;
        View listViewDiv;
    }

}
