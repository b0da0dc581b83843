/*
 * Shows a ranked list of dishes from DBManager's hot-sale query, filtered by a date range. The
 * range comes either from radio buttons (all, today, last 7 days, last 30 days) or from two date
 * pickers plus a filter button. Both paths set m_FilterType; getStartDate and getEndDate turn that
 * type into the dates passed to reloadDishList. reloadDishList queries on a background thread and
 * posts the result through m_Handler to replace m_DishList and refresh OrderListAdapter.
 * updateDateSelection copies preset ranges back onto the picker buttons.
 */
package com.selnetra.app.history;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.app.EasyOrder;
import com.selnetra.app.common.JDDDActivity;
import com.selnetra.bean.JDDD_Dish;
import com.selnetra.db.DBManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.DateUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.UIUtils;

import java.util.Calendar;
import java.util.List;

public class HotSaleItemActivity extends JDDDActivity implements View.OnClickListener {

    /**
     * Possible values of m_FilterType; getStartDate, getEndDate and updateDateSelection each
     * switch on them.
     */
    private final static int FILTER_DATE_ALL = 0;
    private final static int FILTER_DATE_TODAY = 1;
    private final static int FILTER_DATE_LAST_7_DAYS = 2;
    private final static int FILTER_DATE_LAST_30_DAYS = 3;
    private final static int FILTER_DATE_USER_DEFINE = 4;

    private ImageView m_ImageViewBG;
    private Button m_MenuBtn;
    private OrderListAdapter m_OrderListAdapter;
    private Button m_DateStartBtn;
    private Button m_DateEndBtn;
    private Button m_FilterBtn;
    private RadioGroup m_FilterGroup;
    private List<JDDD_Dish> m_DishList;
    private Dialog m_DialogLoading;
    /**
     * Set only around the programmatic clearing of the radio group in onClick, so the
     * checked-change listener returns at once during that call.
     */
    private boolean m_IgnoreCheck = false;
    /**
     * Created with the activity on the main thread, so the runnables posted from the query thread
     * update the list on the UI thread.
     */
    private final Handler m_Handler = new Handler();
    /**
     * Date strings as produced by DateUtils.getDateStr or getNowDateTimeStr; updateDateSelection
     * sets them to empty strings for the "all" filter.
     */
    private String m_DateStart;
    private String m_DateEnd;
    /**
     * Starts as "all", matching the first reloadDishList() call in initView, which passes no
     * dates.
     */
    private int m_FilterType = FILTER_DATE_ALL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_sale);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initView() {

        m_DialogLoading = UIUtils.createLoadingDialog(this);

        m_ImageViewBG = findViewById(R.id.iv_bg);
        m_MenuBtn = findViewById(R.id.btn_back);
        ListView lv_order_his = findViewById(R.id.lv_order_history);
        OverScrollDecoratorHelper.setUpOverScroll(lv_order_his);

        // Tapping the title scrolls the list back to its first row.
        findViewById(R.id.tv_order_history_title).
                setOnClickListener(v->lv_order_his.smoothScrollToPosition(0));

        m_FilterGroup = findViewById(R.id.rdoGrp_filter);
        m_DateStartBtn = findViewById(R.id.date_start_btn);
        m_DateEndBtn = findViewById(R.id.date_end_btn);
        m_FilterBtn = findViewById(R.id.btn_date_filter);

        // A fully transparent selector, so tapped rows show no highlight.
        lv_order_his.setSelector(new ColorDrawable(0));
        lv_order_his.setAdapter(m_OrderListAdapter = new OrderListAdapter());

        m_MenuBtn.setOnClickListener(this);

        changeSkin();

        m_FilterBtn.setOnClickListener(this);
        m_DateStartBtn.setOnClickListener(this);
        m_DateEndBtn.setOnClickListener(this);

        // Each preset branch reloads only when the type actually changes, so re-checking the
        // current button does not query again. updateDateSelection runs on every callback.
        m_FilterGroup.setOnCheckedChangeListener((group,checkedId)->{

            if(m_IgnoreCheck){
                return;
            }

            // A checked id of 0, from clearing the group, matches no branch, so only
            // updateDateSelection runs; it has no case for the user-defined type.
            if(checkedId == R.id.rdoBtn_date_all) {
                if (m_FilterType != FILTER_DATE_ALL) {
                    m_FilterType = FILTER_DATE_ALL;
                    reloadDishList();
                }
            }else if(checkedId == R.id.rdoBtn_date_today){
                if(m_FilterType != FILTER_DATE_TODAY) {
                    m_FilterType = FILTER_DATE_TODAY;
                    reloadDishList(getStartDate(),getEndDate());
                }
            }else if(checkedId == R.id.rdoBtn_date_last7){
                if(m_FilterType != FILTER_DATE_LAST_7_DAYS){
                    m_FilterType = FILTER_DATE_LAST_7_DAYS;
                    reloadDishList(getStartDate(),getEndDate());
                }
            }else if(checkedId == R.id.rdoBtn_date_last30){
                if(m_FilterType != FILTER_DATE_LAST_30_DAYS){
                    m_FilterType = FILTER_DATE_LAST_30_DAYS;
                    reloadDishList(getStartDate(),getEndDate());
                }
            }

            updateDateSelection();
        });

        // Initial load with both dates null, meaning no date range.
        reloadDishList();

        UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
        UIUtils.fitsWindowSize(findViewById(R.id.lv_order_history), 13);
    }

    private void changeSkin() {
        if(CommonUtils.stretchBGImageEnabled()){
            m_ImageViewBG.setScaleType(ImageView.ScaleType.FIT_XY);
        }else {
            m_ImageViewBG.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        UIUtils.loadSkinImage(m_ImageViewBG,"local_caidanditu_1.png",
                800,600,R.drawable.bg);
    }

    @Override
    public void onClick(View v) {

        // Clicks are dropped whenever UIUtils.allowClick returns false.
        if(!UIUtils.allowClick()){
            return;
        }

        if(v.getId() == R.id.btn_back) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_date_filter) {

            // Both dates must be picked. After the "all" preset clears them to empty strings, the
            // user must choose both again.
            if(m_DateStart == null || m_DateStart.isEmpty()
                    || m_DateEnd == null || m_DateEnd.isEmpty() ) {
                UIUtils.showToast(this, R.string.select_date);
                return;
            }

            // A start date later than the end date is refused with a toast, and nothing is
            // reloaded.
            if(DateUtils.compareDate(m_DateStart,m_DateEnd) > 0){
                UIUtils.showToast(this,R.string.date_limit);
                return;
            }

            // When the chosen end is today, day differences of 1, 7 or 30 select the matching
            // preset button instead. The radio listener then sets the type, reloads and refreshes
            // the buttons.
            if(m_DateEnd.equals(DateUtils.getNowDateTimeStr())) {
                int diff = DateUtils.getDayDiff(m_DateStart, m_DateEnd);

                if (diff == 1) {
                    m_FilterGroup.check(R.id.rdoBtn_date_today);
                    return;
                } else if (diff == 7) {
                    m_FilterGroup.check(R.id.rdoBtn_date_last7);
                    return;
                } else if (diff == 30) {
                    m_FilterGroup.check(R.id.rdoBtn_date_last30);
                    return;
                }
            }

            // Any other range becomes a custom filter. The group is cleared while the listener is
            // suppressed, then the list reloads with m_DateStart and the day after m_DateEnd.
            m_FilterType = FILTER_DATE_USER_DEFINE;
            m_IgnoreCheck = true;
            m_FilterGroup.check(0);
            m_IgnoreCheck = false;
            reloadDishList(getStartDate(),getEndDate());

        } else if (v.getId() == R.id.date_start_btn) {
            showDateStartPicker();
        } else if (v.getId() == R.id.date_end_btn) {
            showDateEndPicker();
        }
    }

    /**
     * Opens on the stored start date, or today if none is stored. The pick is only stored and
     * shown on the button; nothing reloads until the filter button is pressed.
     */
    private void showDateStartPicker(){

        Calendar calendar = Calendar.getInstance();

        if(!StrUtils.isEmptyStr(m_DateStart)){
            calendar.setTime(DateUtils.getDate(m_DateStart));
        }

        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, (view, year, month, dayOfMonth)->{
            Calendar date = Calendar.getInstance();
            date.set(year,month,dayOfMonth);
            m_DateStart = DateUtils.getDateStr(date);
            m_DateStartBtn.setText(m_DateStart);
        }, mYear, mMonth, mDay);
        try{
            // Dates after the moment the dialog opens cannot be picked. If setMaxDate is missing
            // at runtime, the error is logged and the dialog is not shown.
            dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
            dialog.show();
        }catch (java.lang.NoSuchMethodError e){
            Log.d("NoSuchMethodError",e.getMessage());
        }
    }

    /**
     * Mirrors showDateStartPicker for the end date, with the same limit of today.
     */
    private void showDateEndPicker(){

        Calendar calendar = Calendar.getInstance();

        if(!StrUtils.isEmptyStr(m_DateEnd)){
            calendar.setTime(DateUtils.getDate(m_DateEnd));
        }

        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, (view, year, month, dayOfMonth)->{
            Calendar date = Calendar.getInstance();
            date.set(year,month,dayOfMonth);
            m_DateEnd = DateUtils.getDateStr(date);
            m_DateEndBtn.setText(m_DateEnd);
        }, mYear, mMonth, mDay);
        try{
            dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
            dialog.show();
        }catch (java.lang.NoSuchMethodError e){
            Log.d("NoSuchMethodError",e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {

        // Leaving the screen is blocked with a toast while CommonUtils.hasSDCard reports no card.
        if(!CommonUtils.hasSDCard()){
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }

        super.onBackPressed();

        // Plays a slide-out animation for the finishing activity.
        super.overridePendingTransition(R.anim.anim_enter_from_left,
                R.anim.anim_exit_2_right);
    }

    /**
     * Null bounds are what getStartDate and getEndDate return for the "all" filter.
     */
    private void reloadDishList(){
        reloadDishList(null,null);
    }

    /**
     * The loading dialog is shown on the calling UI thread and dismissed in the posted runnable.
     * m_DishList is therefore only assigned on the main thread, where the adapter reads it.
     */
    private void reloadDishList(String startDate,String endDate){

        DialogManager.show(m_DialogLoading);

        new Thread(()->{

            // Unless the sync-all setting is enabled, the query asks for unsynced dishes only.
            boolean unSyncedOnly = !CommonUtils.isSyncAllEnabled();

            List<JDDD_Dish> dishList =
                    DBManager.getInstance().getHotSaleDishList(startDate,endDate,unSyncedOnly);

            m_Handler.post(()->{

                DialogManager.dismiss(m_DialogLoading);

                m_DishList = dishList;
                m_OrderListAdapter.notifyDataSetChanged();
            });

        }).start();
    }

    /**
     * Presets count back from today inclusively. For "last 7 days", today minus 6 days is the
     * start, so seven calendar days are covered; "last 30" subtracts 29.
     */
    private String getStartDate(){

        String nowDate = DateUtils.getNowDateTimeStr();

        switch (m_FilterType){

            case FILTER_DATE_ALL:{
                return null;
            }
            case FILTER_DATE_TODAY:{
                return nowDate;
            }
            case FILTER_DATE_LAST_7_DAYS:{
                return DateUtils.getBeforeDate(nowDate,6);
            }
            case FILTER_DATE_LAST_30_DAYS:{
                return DateUtils.getBeforeDate(nowDate,29);
            }
            case FILTER_DATE_USER_DEFINE:{
                return m_DateStart;
            }
        }

        return null;
    }

    /**
     * An offset of -1 moves forward one day. The presets therefore end at tomorrow, and a custom
     * range ends one day after m_DateEnd.
     */
    private String getEndDate(){

        String nowDate = DateUtils.getNowDateTimeStr();

        switch (m_FilterType){

            case FILTER_DATE_ALL:{
                return null;
            }
            case FILTER_DATE_TODAY:
            case FILTER_DATE_LAST_7_DAYS:
            case FILTER_DATE_LAST_30_DAYS:{
                //the day after the end date
                return DateUtils.getBeforeDate(nowDate,-1);
            }
            case FILTER_DATE_USER_DEFINE:{
                return DateUtils.getBeforeDate(m_DateEnd,-1);
            }
        }

        return null;
    }

    /**
     * Fills the picker buttons from the preset so a later filter press starts from visible values.
     * The user-defined type has no case, which leaves the picked dates untouched.
     */
    private void updateDateSelection(){

        String nowDate = DateUtils.getNowDateTimeStr();

        switch (m_FilterType){

            case FILTER_DATE_ALL:{
                m_DateStart = "";
                m_DateEnd = "";
                m_DateStartBtn.setText("");
                m_DateEndBtn.setText(m_DateEnd);
                break;
            }
            case FILTER_DATE_TODAY:{
                m_DateStart = nowDate;
                m_DateEnd = nowDate;
                m_DateStartBtn.setText(nowDate);
                m_DateEndBtn.setText(m_DateEnd);
                break;
            }
            case FILTER_DATE_LAST_7_DAYS:{

                m_DateStart = DateUtils.getBeforeDate(nowDate,6);
                m_DateEnd = nowDate;

                m_DateStartBtn.setText(m_DateStart);
                m_DateEndBtn.setText(m_DateEnd);
                break;
            }
            case FILTER_DATE_LAST_30_DAYS:{

                m_DateStart = DateUtils.getBeforeDate(nowDate,29);
                m_DateEnd = nowDate;

                m_DateStartBtn.setText(m_DateStart);
                m_DateEndBtn.setText(m_DateEnd);
                break;
            }
        }
    }

    /**
     * Reads m_DishList directly from the activity. getItem and getItemId return null and 0 rather
     * than list data.
     */
    class OrderListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null or empty list both give zero rows.
            return m_DishList == null || m_DishList.isEmpty() ? 0: m_DishList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused, but their child views are looked up again for every row.
            if (convertView == null) {
                convertView = LayoutInflater.from(HotSaleItemActivity.this).inflate(
                        R.layout.activity_hot_sale_list_item, parent, false);
            }

            ImageView img_top = convertView.findViewById(R.id.top_iv);
            TextView tv_index = convertView.findViewById(R.id.sort_tv);
            TextView tv_dish_name = convertView.findViewById(R.id.dish_name_tv);
            ImageView iv_dish_image = convertView.findViewById(R.id.dish_iv);
            TextView tv_dish_count = convertView.findViewById(R.id.quantity_tv);

            if (m_DishList == null) {
                return convertView;
            }

            // The position is assumed to be within the current m_DishList, which getCount sizes.
            final JDDD_Dish dish = m_DishList.get(position);

            // Ranks are one-based: position 0 shows "No.1".
            tv_index.setText("No."+(position+1));
            tv_dish_name.setText(dish.getName());
            tv_dish_count.setText(String.valueOf(dish.getCount()));

            // The first three rows get medal images. Other rows clear the image, because a
            // recycled view may still hold one.
            if (position == 0) {
                img_top.setImageResource(R.drawable.top1);
            } else if (position == 1) {
                img_top.setImageResource(R.drawable.top2);
            } else if (position == 2) {
                img_top.setImageResource(R.drawable.top3);
            } else {
                img_top.setImageDrawable(null);
            }

            // The thumbnail path is the item resource directory concatenated directly with the
            // dish's thumbnail name.
            FileUtils.loadThumbnailImage(iv_dish_image,
                    EasyOrder.getInstance().getItemRscDir()+dish.getThumbnailName());

            return convertView;
        }
    }

}
