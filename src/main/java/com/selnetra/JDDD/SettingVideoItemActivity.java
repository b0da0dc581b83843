/*
 * Lets the user attach a local video to each dish, remove it, or preview it, and filter the dish
 * list by category, then writes the playable flags back to storage. Dishes load once in initData
 * into m_DishList, along with a map from ID to index; the list adapter reads m_FilteredDishList,
 * which filterDishes switches between the full list and a per-category copy. Ticking a row's
 * checkbox records m_SelectedItemId and starts a video chooser whose result comes back in
 * onActivityResult; unticking asks for confirmation and deletes the video files. Both paths change
 * the flag through setVideoPlayable, which marks the data unsaved, and save writes it out from
 * onBackPressed and onStop and then reloads DishInfoManager.
 */
package com.selnetra.JDDD;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.selnetra.bean.DishSupplyObj;
import com.selnetra.bean.JDDD_Dish;
import com.selnetra.bean.RO_CategoryGroup;
import com.selnetra.main.EasyOrder;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.PopupWindowManager;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 产品视频设置界面
 */
public class SettingVideoItemActivity extends JDDDActivity implements
        View.OnClickListener {
    /**
     * Request code that links the video chooser started from a row's checkbox to its result in
     * onActivityResult.
     */
    private static final int REQUEST_PICK_GALLERY_VIDEO = 200;

    /**
     * Filled in initData from m_DishList's order; getDish uses it, so an index here is only valid
     * against that same list.
     */
    private final SparseIntArray DishIdxMap = new SparseIntArray(); // <菜品ID,索引>的映射表

    private LinearLayout m_LayoutMain; // 主Layout
    private RelativeLayout m_LayoutVideoView;
    private TextView m_TextViewTitle; // 标题栏
    private String m_Dir; // 文件路径
    private Button m_ButtonTypeSelect; // 类别选择
    private RO_CategoryGroup m_DishMenuKind; // 类别分组
    private ListView m_CategoryListView; // 类别列表
    private ListView m_DishListView; // 菜品列表
    private DishListViewAdapter m_DishListViewAdapter; // 菜品数据适配器

    /**
     * Set to false whenever a dish's playable flag changes; save writes nothing while it is true.
     */
    private boolean m_IsSaved = true;

    private List<JDDD_Dish> m_DishList; // 加载的所有菜品数据
    /**
     * Either the same list object as m_DishList (category "all") or a new list holding the same
     * dish objects, so a flag changed through getDish shows in both.
     */
    private List<JDDD_Dish> m_FilteredDishList; // 分类过滤后的数据
    /**
     * 0 means all dishes; a value n greater than 0 selects cat_lst entry n-1, matching the row
     * position in the category popup.
     */
    private int m_SelectedCategory = 0;    // 产品分类
    /**
     * ID of the dish whose checkbox was last tapped, kept across the chooser round trip; -1 when
     * nothing is pending.
     */
    private int m_SelectedItemId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_item_video);

        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful copy marks the dish playable; a failed copy, a cancelled chooser or a
        // pending ID not above 0 clears the flag, so the box the user ticked falls back to
        // unchecked when the list redraws.
        if (requestCode == REQUEST_PICK_GALLERY_VIDEO) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                if (m_SelectedItemId > 0 && FileUtils.saveItemVideoToLocal(uri, this, m_SelectedItemId)) {
                    UIUtils.showToast(this, getString(R.string.prompt_file_save_success));
                    setVideoPlayable(m_SelectedItemId, true);
                } else {
                    UIUtils.showConfirmDialog(this, getString(R.string.prompt_file_save_failure));
                    setVideoPlayable(m_SelectedItemId, false);
                }
            }
            else {
                setVideoPlayable(m_SelectedItemId, false);
            }
            // Cleared so a later result cannot apply to this dish; the redraw then makes each
            // checkbox match its dish's flag.
            m_SelectedItemId = -1;
            m_DishListViewAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        m_LayoutMain = (LinearLayout) findViewById(R.id.layout_video_settings);
        m_LayoutVideoView = (RelativeLayout) findViewById(R.id.layout_video_view_container);
        m_TextViewTitle = (TextView) findViewById(R.id.tv_video_settings_title);
        m_DishListView = (ListView) findViewById(R.id.lv_dishes);
        OverScrollDecoratorHelper.setUpOverScroll(m_DishListView);

        // 标题栏设置标题文本
        String titleText = getResources().getString(R.string.setting_video_item_title) + " - " + getResources().getString(R.string.all);
        // The title starts with the "all" label because m_SelectedCategory starts at 0.
        m_TextViewTitle.setText(titleText);

        // Back按钮
        findViewById(R.id.btn_back).setOnClickListener(this);
        // 类别选择按钮
        m_ButtonTypeSelect = (Button) findViewById(R.id.kind_btn);
        // The category popup and its list view are built again on every tap of the button.
        m_ButtonTypeSelect.setOnClickListener(v -> initKindMenu());
    }

    private void initData() {
        // 菜品数据加载
        m_DishList = DishInfoManager.getInstance().getDishList(true);
        m_FilteredDishList = m_DishList;
        // Records each dish's position, e.g. a dish with ID 57 at position 3 gives the entry 57 →
        // 3.
        for (int i = 0; i < m_DishList.size(); ++i) {
            JDDD_Dish dish = m_DishList.get(i);
            DishIdxMap.put(dish.getID(), i);
        }

        // Directory prefix that getView joins with each dish's thumbnail name.
        m_Dir = EasyOrder.getInstance().getItemRscDir();    // 产品资源路径

        // A transparent selector removes the row highlight, and setItemsCanFocus lets the checkbox
        // and preview inside a row receive focus and clicks.
        m_DishListView.setSelector(new ColorDrawable(0));
        m_DishListView.setAdapter(m_DishListViewAdapter = new DishListViewAdapter());
        m_DishListView.setItemsCanFocus(true);

        changeSkin();
    }

    private void initDishKindData() {
        // 菜品分类信息
        String fileName = "category_"
                + EasyOrder.getInstance().m_CategoryGroupInfoArray.get(0)
                .getMg_order() + ".txt";
        // The file name comes from the first category group's mg_order, e.g. 2 gives
        // "category_2.txt" under the resource directory; m_CategoryListView must already be set,
        // as initKindMenu does before calling this.
        m_DishMenuKind = FileUtils.parseCategoryGroup("local",
                SettingVideoItemActivity.this, EasyOrder.getInstance()
                        .getItemRscDir() + fileName);

        // 设置分类列表
        BaseAdapter adpater = new BaseAdapter() {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // No view reuse: a new row is inflated on each call; position 0 is the added "all"
                // row, so category entries are shifted by one.
                view = LayoutInflater.from(SettingVideoItemActivity.this).inflate(
                        R.layout.popup_lv_item_right_category_list, parent, false);
                TextView name = (TextView) view.findViewById(R.id.kind_name);
                ImageView state = (ImageView) view.findViewById(R.id.kind_state);
                if (position == 0)
                    name.setText(getResources().getString(R.string.all));
                else
                    name.setText(m_DishMenuKind.getCat_lst().get(position - 1).getCat_name1());
                if (position == m_SelectedCategory) {
                    state.setVisibility(View.VISIBLE);
                } else {
                    state.setVisibility(View.GONE);
                }
                return view;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return position == 0 ? null : m_DishMenuKind.getCat_lst().get(position - 1);
            }

            @Override
            public int getCount() {
                // One extra row for "all": 5 categories give 6 rows.
                return m_DishMenuKind.getCat_lst().size() + 1;
            }
        };
        // 设置菜品类别
        m_CategoryListView.setAdapter(adpater);
        // 初始化动画
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_right_in_fast);
        LayoutAnimationController controller = new LayoutAnimationController(animation);
        m_CategoryListView.setLayoutAnimation(controller);
        // 设置分类点击事件
        m_CategoryListView.setOnItemClickListener((parent, view, position, id) -> {
            // Stores the choice, redraws to move the marker, refilters the dishes and updates the
            // title; the popup stays open.
            m_SelectedCategory = position;
            adpater.notifyDataSetChanged();
            filterDishes();
            // 标题文本
            String titleText = getResources().getString(R.string.setting_video_item_title) + " - ";
            if (position == 0)
                titleText += getResources().getString(R.string.all);
            else
                titleText += m_DishMenuKind.getCat_lst().get(position - 1).getCat_name1();
            m_TextViewTitle.setText(titleText);
        });
    }

    /**
     * 根据产品分类过滤
     */
    private void filterDishes() {
        if (m_SelectedCategory == 0)
            m_FilteredDishList = m_DishList;
        else {
            // cat_no is held as text and parsed to compare with each dish's integer category ID;
            // non-numeric text would throw NumberFormatException.
            int cat_no = Integer.parseInt(m_DishMenuKind.getCat_lst().get(m_SelectedCategory - 1).getCat_no());
            // A new list on every call, e.g. cat_no 3 keeps only dishes whose category ID is 3, in
            // m_DishList order.
            m_FilteredDishList = new ArrayList<>();
            for (JDDD_Dish dish : m_DishList) {
                if (dish.getCategoryID() == cat_no)
                    m_FilteredDishList.add(dish);
            }
        }
        m_DishListViewAdapter.notifyDataSetChanged();
    }

    /**
     * 皮肤改变
     */
    private void changeSkin() {
        UIUtils.loadSkinImage(m_LayoutMain, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
        // The title image waits for the first layout pass; the listener removes itself so it runs
        // once, using the older removal method below Jelly Bean.
        ViewTreeObserver vto = m_LayoutMain.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    m_LayoutMain.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    m_LayoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                UIUtils.loadSkinImage(m_TextViewTitle, "local_title.png");
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves when leaving by a route other than back as well; save returns at once when nothing
        // changed, so running it again after onBackPressed writes nothing.
        save();
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        if (!UIUtils.allowClick())
            return;

        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Without an SD card, back does nothing beyond the toast: no save, and the activity stays
        // open.
        if (!CommonUtils.hasSDCard()){
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        m_LayoutVideoView.requestFocus();
        save();
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    private void initKindMenu() {
        // The popup is 300 dp wide and full height, shown at the end side relative to the category
        // button.
        int width = UIUtils.dip2px(this, 300);
        View contentView = View.inflate(this, R.layout.popup_right_category_list, null);
        m_CategoryListView = (ListView) contentView.findViewById(R.id.dish_kind_list);
        initDishKindData();

        PopupWindow popup = new PopupWindow(contentView, width, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setFocusable(true);
        // A background drawable together with focusable lets touches outside the popup dismiss it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setAnimationStyle(R.style.PopupWindowAnimStyleRightIn);
        PopupWindowManager.showAtLocation(popup, m_ButtonTypeSelect, Gravity.END, 0, 0);
        UIUtils.dimBackground(popup);

        // 关闭按钮
        Button close = (Button) contentView.findViewById(R.id.dish_kind_break);
        close.setOnClickListener(v -> PopupWindowManager.dismiss(popup));
    }

    /**
     * getItem and getItemId return placeholders; rows are built only from their position in
     * m_FilteredDishList.
     */
    class DishListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_FilteredDishList.size();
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
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled rows keep old listeners and visibilities, so each of them is set again
            // below for the current dish.
            if (view == null) {
                view = LayoutInflater.from(SettingVideoItemActivity.this).inflate(R.layout.activity_setting_item_video_item, parent, false);
            }
            ImageView ivItem = (ImageView) view.findViewById(R.id.iv_item);
            TextView tvItemName = (TextView) view.findViewById(R.id.tv_item_name);
            TextView tvNotAvailable = (TextView) view.findViewById(R.id.tv_not_available);
            RelativeLayout layoutPreview = (RelativeLayout) view.findViewById(R.id.layout_video_preview);
            ImageView ivPreview = (ImageView) view.findViewById(R.id.iv_video_preview);
            CheckBox cbPlayback = (CheckBox) view.findViewById(R.id.checkbox_video_playback);

            JDDD_Dish dish = m_FilteredDishList.get(position);

            FileUtils.loadThumbnailImage(ivItem, m_Dir + dish.getThumbnailName());
            tvItemName.setText(dish.getName());
            cbPlayback.setChecked(dish.isVideoPlayable());
            cbPlayback.setOnCheckedChangeListener((btnView, isChecked) -> {
                // 只处理用户点击引起的变化
                if (!btnView.isPressed()) {
                    return;
                }
                // Kept for onActivityResult, and also used by the removal confirmation below.
                m_SelectedItemId = dish.getID();

                if (isChecked) {
                    Intent intent = new Intent();
                    intent.setType("video/*"); //选择视频
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // The box stays ticked until the result arrives; onActivityResult then sets
                    // the dish's real flag.
                    startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK_GALLERY_VIDEO);
                    return;
                }
                else {
                    AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(SettingVideoItemActivity.this);
                    builder.setMessage(getResources().getString(R.string.prompt_video_remove_confirm));
                    // Confirming deletes the video, preview and thumbnail files and clears the
                    // flag.
                    builder.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
                        String videoPath = DishInfoManager.getVideoPath(dish.getID());
                        String videoPreviewPath = DishInfoManager.getVideoPreviewPath(dish.getID());
                        String videoThumbnailPath = DishInfoManager.getVideoThumbnailPath(dish.getID());
                        FileUtils.delete(videoPath);
                        FileUtils.delete(videoPreviewPath);
                        FileUtils.delete(videoThumbnailPath);
                        setVideoPlayable(m_SelectedItemId, false);
                        cbPlayback.setChecked(false);
                        m_DishListViewAdapter.notifyDataSetChanged();
                    });
                    // Cancelling re-ticks the box; it is not pressed, so the listener ignores
                    // that, and the dish keeps its playable flag. The dialog cannot be dismissed
                    // without one of the two buttons.
                    builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> cbPlayback.setChecked(true));
                    builder.setCancelable(false);
                    UIUtils.decorateAlertDialog(builder.show(), true);
                }
            });
            // Inflates a player into the shared container; playback begins once the video is
            // prepared, and the stop button removes the player and hides the container.
            layoutPreview.setOnClickListener(previewView -> {

                // Set Video Preview View
                View videoView = View.inflate(SettingVideoItemActivity.this, R.layout.layout_video_aspect_fit, null);
                VideoView videoViewer = (VideoView) videoView.findViewById(R.id.videoView);
                videoViewer.setOnPreparedListener( (mp) -> {
                    videoViewer.start();
                });
                Button btnStop = (Button) videoView.findViewById(R.id.btn_videoView_stop);
                btnStop.setOnClickListener((stopView) -> {
                    videoViewer.stopPlayback();
                    m_LayoutVideoView.removeView(videoView);
                    m_LayoutVideoView.setVisibility(View.INVISIBLE);
                });

                videoViewer.requestFocus();
                videoViewer.setVideoPath(DishInfoManager.getVideoPath(dish.getID()));

                m_LayoutVideoView.addView(videoView);
                m_LayoutVideoView.setVisibility(View.VISIBLE);
            });

            // The preview and its thumbnail show only when the dish is flagged playable; otherwise
            // the "not available" label shows.
            if (dish.isVideoPlayable()) {
                layoutPreview.setVisibility(View.VISIBLE);
                tvNotAvailable.setVisibility(View.INVISIBLE);
                FileUtils.loadThumbnailImage(ivPreview, DishInfoManager.getVideoThumbnailPath(dish.getID()));
            }
            else {
                layoutPreview.setVisibility(View.INVISIBLE);
                tvNotAvailable.setVisibility(View.VISIBLE);
            }

            return view;
        }
    }

    /**
     * 设置菜品视频是否可播放
     */
    private void setVideoPlayable(int dishID, boolean playable) {
        JDDD_Dish dish = getDish(dishID);
        // Unknown IDs, including -1, are ignored and leave m_IsSaved unchanged.
        if (dish == null)
            return;
        dish.setVideoPlayable(playable);
        m_IsSaved = false;
    }

    /**
     * 根据菜品ID获取菜品，不存在时返回null
     */
    private JDDD_Dish getDish(int dishID) {
        // 查询是否存在对应ID
        int index = DishIdxMap.get(dishID, -1);
        // DishIdxMap returns -1 for an ID it lacks; the upper-bound check also rejects an index
        // beyond the current list.
        if (index < 0 || index >= this.m_DishList.size())   // 对应索引不存在
            return null;
        return this.m_DishList.get(index);
    }

    /**
     * 保存
     */
    private void save() {
        if (m_IsSaved)
            return;

        // 生成DishSupplyObj列表
        Map<String,DishSupplyObj> DishSupplyObjMap = new HashMap<>();
        // Every dish in m_DishList is written, not only filtered or changed ones, keyed by its
        // decimal ID string.
        for (JDDD_Dish dish : m_DishList) {
            DishSupplyObjMap.put(Integer.toString(dish.getID()), new DishSupplyObj(dish));
        }

        // With no dishes, returns before writing and leaves m_IsSaved false.
        if (DishSupplyObjMap.size() == 0)   // 无数据时不保存
            return;

        // 写文件
        FileUtils.saveDishSupplyObjMap(DishSupplyObjMap);
        m_IsSaved = true;
        // Reloads after writing so DishInfoManager holds the new flags.
        DishInfoManager.getInstance().reload(); // 重新加载至DishInfoManager
    }
}
