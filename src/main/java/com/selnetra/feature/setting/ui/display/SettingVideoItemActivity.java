/*
 * Lets the user choose which dishes may play a video, listing every dish with a checkbox and
 * offering a category filter in a popup that slides in from the right. Checking a box opens a
 * system video picker, and the result comes back through onActivityResultCallback, which copies
 * the video locally and marks the dish playable. Unchecking asks for confirmation, then deletes
 * the dish's video, preview and thumbnail files. Flag changes are kept on the in-memory dish
 * objects and tracked by m_IsSaved, and save() writes them all out on back or onStop. DishIdxMap,
 * built once in initData, lets getDish find a dish by ID without scanning the list.
 */
package com.selnetra.feature.setting.ui.display;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.data.local.DishSetting;
import com.selnetra.data.local.RO_Category;
import com.selnetra.data.local.RO_CategoryGroup;
import com.selnetra.data.local.datasource.LocalDishDataSource;
import com.selnetra.data.local.datasource.LocalDishSettingDataSource;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.manager.PopupWindowManager;
import com.selnetra.ui.base.JDDDActivity;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//设置可播放视频的菜品
public class SettingVideoItemActivity extends JDDDActivity implements View.OnClickListener {
    private static final int REQUEST_PICK_GALLERY_VIDEO = 200;
    private LinearLayout m_LayoutMain;
    private RelativeLayout m_LayoutVideoView;
    private ListView m_DishListView;
    private DishListViewAdapter m_DishListViewAdapter;
    private String m_Dir;
    private Button m_ButtonTypeSelect;
    private ListView m_CategoryListView;
    /**
     * Maps a dish ID to its position in m_DishList; for example, a dish with ID 57 at position 3
     * is stored as 57 -> 3.
     */
    private final SparseIntArray DishIdxMap = new SparseIntArray();
    private RO_CategoryGroup m_DishMenuKind;
    private List<JDDD_Dish> m_DishList;
    /**
     * Either the same list object as m_DishList (category "All") or a new subset built by
     * filterDishes; the dish adapter reads rows only from this list.
     */
    private List<JDDD_Dish> m_FilteredDishList;
    private TextView m_TextViewTitle;
    /**
     * Becomes false whenever setVideoPlayable changes a dish, so save() skips writing when nothing
     * has changed.
     */
    private boolean m_IsSaved = true;
    /**
     * 0 means the "All" row; a value n refers to category cat_lst[n - 1], matching the one-row
     * offset in the category adapter.
     */
    private int m_SelectedCategory = 0;
    /**
     * Dish ID whose checkbox the user last pressed; -1 means no pick or removal is pending.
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
    public void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
        // Clearing m_SelectedItemId and refreshing the list happen for every result with this
        // request code, so a failed or cancelled pick also redraws the row.
        if (requestCode == REQUEST_PICK_GALLERY_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                Uri videoUri = data.getData();
                // The ID check keeps a missing selection (-1) from reaching the file copy; it
                // falls through to the failure dialog instead.
                if (m_SelectedItemId > 0 && FileUtils.saveItemVideoToLocal(videoUri, SettingVideoItemActivity.this, m_SelectedItemId)) {
                    UIUtils.showToast(SettingVideoItemActivity.this, getString(R.string.prompt_file_save_success));
                    setVideoPlayable(m_SelectedItemId, true);
                } else {
                    UIUtils.showConfirmDialog(SettingVideoItemActivity.this, getString(R.string.prompt_file_save_failure));
                    setVideoPlayable(m_SelectedItemId, false);
                }
            } else {
                // A cancelled picker marks the dish not playable, so the checkbox the user ticked
                // is unticked again when the list refreshes.
                setVideoPlayable(m_SelectedItemId, false);
            }
            m_SelectedItemId = -1;
            m_DishListViewAdapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        m_LayoutMain = findViewById(R.id.layout_video_settings);
        m_LayoutVideoView = findViewById(R.id.layout_video_view_container);
        m_TextViewTitle = findViewById(R.id.tv_video_settings_title);
        m_DishListView = findViewById(R.id.lv_dishes);
        OverScrollDecoratorHelper.setUpOverScroll(m_DishListView);
        // The initial title ends in "All" to match m_SelectedCategory starting at 0.
        final String titleStr = getResources().getString(R.string.setting_video_item_title) + " - " + getResources().getString(R.string.all);
        m_TextViewTitle.setText(titleStr);


        findViewById(R.id.btn_back).setOnClickListener(this);
        m_ButtonTypeSelect = findViewById(R.id.kind_btn);
        m_ButtonTypeSelect.setOnClickListener(v -> initDishTypeMenu());

        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.layout_content), 5);
            UIUtils.fitsWindowSize(findViewById(R.id.lv_dishes), 8);
        }
        super.didInitializeView();
    }

    private void initData() {
        // Both fields start out pointing at one list, so an unfiltered view needs no copy.
        m_FilteredDishList = m_DishList = DishInfoManager.getInstance().getDishList(true);
        for (int i = 0; i < m_DishList.size(); i++) {
            JDDD_Dish dish = m_DishList.get(i);
            DishIdxMap.put(dish.getID(), i);
        }
        m_Dir = EasyOrder.getInstance().getItemRscDir();
        m_DishListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapter is stored in a field because the dialog callbacks and
        // onActivityResultCallback refresh it later.
        m_DishListView.setAdapter(m_DishListViewAdapter = new DishListViewAdapter());
        m_DishListView.setItemsCanFocus(true);
        changeSkin();
    }

    @SuppressLint("SetTextI18n")
    private void initDishKindData() {
        // Builds a category file name from the first category group's order, e.g. an order of 1
        // gives "category_1.txt" under the item resource directory.
        String fileName = "category_" + EasyOrder.getInstance().m_CategoryGroupInfoArray.get(0).getMg_order() + ".txt";
        m_DishMenuKind = LocalDishDataSource.parseCategoryGroup(EasyOrder.getInstance().getItemRscDir() + fileName);

        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // One extra row at position 0 stands for "All", so every category row is offset by
                // one.
                return m_DishMenuKind.getCat_lst().size() + 1;
            }

            @Override
            public Object getItem(int position) {
                return position == 0 ? null : m_DishMenuKind.getCat_lst().get(position - 1);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A fresh row is inflated on every call, ignoring convertView, so no listener or
                // state carries over between rows.
                convertView = LayoutInflater.from(SettingVideoItemActivity.this).inflate(R.layout.popup_lv_item_right_category_list, parent, false);
                TextView kindName = convertView.findViewById(R.id.kind_name);
                ImageView kindState = convertView.findViewById(R.id.kind_state);
                if (position == 0) {
                    kindName.setText(getResources().getString(R.string.all));
                } else {
                    RO_Category info = m_DishMenuKind.getCat_lst().get(position - 1);
                    kindName.setText(info.getCat_name1());
                }
                // The check mark follows m_SelectedCategory, which persists across popups, so
                // reopening the menu shows the current filter.
                if (position == m_SelectedCategory) {
                    kindState.setVisibility(View.VISIBLE);
                } else {
                    kindState.setVisibility(View.INVISIBLE);
                }
                return convertView;
            }
        };
        m_CategoryListView.setAdapter(adapter);
        Animation anim_right_in_fast = AnimationUtils.loadAnimation(this, R.anim.anim_right_in_fast);
        LayoutAnimationController controller = new LayoutAnimationController(anim_right_in_fast);
        m_CategoryListView.setLayoutAnimation(controller);
        m_CategoryListView.setOnItemClickListener((parent, view, position, id) -> {
            // The order here matters: the selection is stored first, because filterDishes and the
            // check-mark redraw both read m_SelectedCategory.
            m_SelectedCategory = position;
            adapter.notifyDataSetChanged();
            filterDishes();

            String titleStr = getResources().getString(R.string.setting_video_item_title) + " - ";
            if (position == 0)
                titleStr += getResources().getString(R.string.all);
            else
                titleStr += m_DishMenuKind.getCat_lst().get(position - 1).getCat_name1();
            m_TextViewTitle.setText(titleStr);
        });
    }

    private void filterDishes() {
        if (m_SelectedCategory == 0) {
            m_FilteredDishList = m_DishList;
        } else {
            // cat_no is stored as text and parsed here; a non-numeric value makes Integer.parseInt
            // throw NumberFormatException. For example, selecting row 2 reads cat_lst[1], and if
            // its cat_no is "15", only dishes whose category ID is 15 are kept.
            int catNo = Integer.parseInt(m_DishMenuKind.getCat_lst().get(m_SelectedCategory - 1).getCat_no());
            m_FilteredDishList = new ArrayList<>();
            for (JDDD_Dish dish : m_DishList) {
                if (dish.getCategoryID() == catNo)
                    m_FilteredDishList.add(dish);
            }
        }
        m_DishListViewAdapter.notifyDataSetChanged();
    }

    private void changeSkin() {
        UIUtils.loadSkinImage(m_LayoutMain, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Also saving in onStop means changes persist when the screen is left some other way than
        // the back button.
        save();
    }

    @Override
    public void onClick(View v) {
        if (!UIUtils.allowClick()) return;
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Without an SD card the screen stays open and nothing is saved.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        m_LayoutVideoView.requestFocus();
        save();
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    @SuppressLint("SetTextI18n")
    private void initDishTypeMenu() {
        // The popup is rebuilt on each button press with a fixed width of 300 dp and full height.
        int w = UIUtils.dp2px(this, 300);
        View rootView = View.inflate(this, R.layout.popup_right_category_list, null);
        // Copies the activity header's top padding into the popup header so both title bars line
        // up.
        int rootPT = findViewById(R.id.navigation_bar).getPaddingTop();
        View topLayout = rootView.findViewById(R.id.navigation_bar);
        topLayout.setPadding(topLayout.getPaddingLeft(), rootPT, topLayout.getPaddingRight(), topLayout.getPaddingBottom());
        // Must be assigned before initDishKindData, which attaches its adapter and click handling
        // to this list.
        m_CategoryListView = rootView.findViewById(R.id.dish_kind_list);
        initDishKindData();
        PopupWindow mPopupWindow = new PopupWindow(rootView, w, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setFocusable(true);
        // A background drawable is what lets a focusable PopupWindow close on an outside touch or
        // back press.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimStyleRightIn);
        PopupWindowManager.showAtLocation(mPopupWindow, m_ButtonTypeSelect, Gravity.END, 0, 0);
        UIUtils.hideNavigationBar(mPopupWindow.getContentView());
        UIUtils.dimBackground(mPopupWindow);
        Button breakBtn = rootView.findViewById(R.id.dish_kind_break);
        breakBtn.setOnClickListener(v -> PopupWindowManager.dismiss(mPopupWindow));
    }


    /**
     * Binds rows straight from m_FilteredDishList; getItem and getItemId return placeholders
     * because nothing here looks rows up through them.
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

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(SettingVideoItemActivity.this).inflate(R.layout.activity_setting_item_video_item, parent, false);
            }

            ImageView m_ivItem = convertView.findViewById(R.id.iv_item);
            TextView m_tvItemName = convertView.findViewById(R.id.tv_item_name);
            TextView m_tvNodAvailable = convertView.findViewById(R.id.tv_not_available);
            RelativeLayout m_layoutVideoPreview = convertView.findViewById(R.id.layout_video_preview);
            ImageView m_ivVideoPreview = convertView.findViewById(R.id.iv_video_preview);
            CheckBox m_cbVideoPlayback = convertView.findViewById(R.id.checkbox_video_playback);

            JDDD_Dish dish = m_FilteredDishList.get(position);
            UIUtils.loadThumbnailImage(m_ivItem, m_Dir + dish.getThumbnailName());
            m_tvItemName.setText(StrUtils.removeStringExtraSpace(dish.getName()));
            // Set before the new listener is attached, so on a recycled row the previous dish's
            // listener is the one that fires. It ignores the change because the box is not
            // pressed.
            m_cbVideoPlayback.setChecked(dish.isVideoPlayable());
            m_cbVideoPlayback.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Only a real touch counts. Programmatic setChecked calls from binding, the cancel
                // button or the confirm handler leave isPressed false and are skipped.
                if (buttonView.isPressed()) {
                    m_SelectedItemId = dish.getID();
                    // The box stays ticked while the picker is open; the dish flag is set only
                    // once the result arrives in onActivityResultCallback.
                    if (isChecked) {
                        Intent intent = new Intent();
                        intent.setType("video/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);

                        // The activity is also passed as the callback target, so the result is
                        // delivered to onActivityResultCallback.
                        SettingVideoItemActivity.this.startActivityForResult(
                                Intent.createChooser(intent, null), REQUEST_PICK_GALLERY_VIDEO, SettingVideoItemActivity.this);
                    } else {
                        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(SettingVideoItemActivity.this);
                        builder.setMessage(getResources().getString(R.string.prompt_video_remove_confirm));
                        // On confirm, all three files for the dish are deleted before it is marked
                        // not playable; m_SelectedItemId still holds this dish's ID, set when the
                        // box was pressed.
                        builder.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
                            String videoPath = DishInfoManager.getVideoPath(dish.getID());
                            String previewPath = DishInfoManager.getVideoPreviewPath(dish.getID());
                            String thumbnailPath = DishInfoManager.getVideoThumbnailPath(dish.getID());
                            FileUtils.delete(videoPath);
                            FileUtils.delete(previewPath);
                            FileUtils.delete(thumbnailPath);
                            setVideoPlayable(m_SelectedItemId, false);
                            m_cbVideoPlayback.setChecked(false);
                            m_DishListViewAdapter.notifyDataSetChanged();
                        });
                        // Cancel re-ticks the box, and setCancelable(false) means the dialog can
                        // only close through one of these two buttons.
                        builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> m_cbVideoPlayback.setChecked(true));
                        builder.setCancelable(false);
                        UIUtils.decorateAlertDialog(builder.show(),true);
                    }
                }
            });
            //预览.
            m_layoutVideoPreview.setOnClickListener(v -> {
                // Each preview inflates a new player into the shared overlay container; playback
                // starts only once the video is prepared.
                View container = View.inflate(SettingVideoItemActivity.this, R.layout.layout_video_aspect_fit, null);
                VideoView videoView = container.findViewById(R.id.videoView);
                videoView.setOnPreparedListener(mp -> videoView.start());
                Button btnStop = container.findViewById(R.id.btn_videoView_stop);
                // Stopping removes this player from the overlay and hides the overlay again, so
                // the next preview starts from an empty container.
                btnStop.setOnClickListener(v1 -> {
                    videoView.stopPlayback();
                    m_LayoutVideoView.removeView(container);
                    m_LayoutVideoView.setVisibility(View.INVISIBLE);
                });

                videoView.requestFocus();
                videoView.setVideoPath(DishInfoManager.getVideoPath(dish.getID()));
                m_LayoutVideoView.addView(container);
                m_LayoutVideoView.setVisibility(View.VISIBLE);
            });
            // The preview area and the "not available" text are shown in turn from the dish flag,
            // so a refresh after a pick or removal switches the row between them.
            if (dish.isVideoPlayable()) {
                m_layoutVideoPreview.setVisibility(View.VISIBLE);
                m_tvNodAvailable.setVisibility(View.INVISIBLE);
                UIUtils.loadThumbnailImage(m_ivVideoPreview, DishInfoManager.getVideoThumbnailPath(dish.getID()));
            } else {
                m_layoutVideoPreview.setVisibility(View.INVISIBLE);
                m_tvNodAvailable.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * An unknown ID changes nothing and leaves m_IsSaved as it was.
     */
    private void setVideoPlayable(int itemID, boolean playable) {
        JDDD_Dish dish = getDish(itemID);
        if (dish == null) return;
        dish.setVideoPlayable(playable);
        m_IsSaved = false;
    }

    private JDDD_Dish getDish(int itemID) {
        // A missing ID returns the default -1, which the range check turns into null.
        final int idx = DishIdxMap.get(itemID, -1);
        if (idx < 0 || idx >= m_DishList.size()) return null;
        return m_DishList.get(idx);
    }

    private void save() {
        if (m_IsSaved) return;
        // Every dish is written, not only those that changed, and each is keyed by its ID as a
        // string, e.g. "57".
        Map<String, DishSetting> dishSettingMap = new HashMap<>();
        for (JDDD_Dish dish : m_DishList) {
            DishSetting setting = new DishSetting(dish);
            dishSettingMap.put(Integer.toString(dish.getID()), setting);
        }

        // With no dishes at all, nothing is written and m_IsSaved stays false.
        if (dishSettingMap.isEmpty()) return;
        LocalDishSettingDataSource.saveDishSetting(dishSettingMap);
        m_IsSaved = true;
        // The manager is reloaded after the write so later reads pick up the saved video flags.
        DishInfoManager.getInstance().reload();
    }

    @Override
    protected void onDestroy() {
        // Releases the dish-thumbnail cache entries tied to this activity, which the list rows
        // filled through loadThumbnailImage.
        LruCacheManager.getInstance().releaseCache(LruCacheManager.CACHE_DISH_THUMBNAIL, this);
        super.onDestroy();
    }
}
