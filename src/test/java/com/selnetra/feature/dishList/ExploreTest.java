package com.selnetra.feature.dishList;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.data.local.DishSetting;
import com.selnetra.data.local.datasource.LocalDishSettingDataSource;
import com.selnetra.feature.dishList.ui.DishListActivity;
import com.selnetra.manager.DishInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class ExploreTest {
    static void png(String path) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
    @Test
    public void explore() throws Exception {
        FreeTest.start();
        String dir = EasyOrder.getInstance().getItemRscDir();
        try (FileWriter w = new FileWriter(dir + "2.txt")) {
            w.write("{\"cat_no\":\"2\",\"cat_name1\":\"Drinks\",\"menu_items\":[{\"mi_no\":\"201\",\"cat_no\":\"2\",\"mi_name1\":\"Green tea\",\"price1\":3.0,"
                + "\"mi_bimg\":\"tea.png\",\"mi_simg\":\"tea_s.png\",\"mi_bimg1\":\"tea1.png\",\"mi_simg1\":\"tea1_s.png\",\"mi_descript\":\"Hot green tea\"},"
                + "{\"mi_no\":\"202\",\"cat_no\":\"2\",\"mi_name1\":\"Orange juice\",\"price1\":5.0,\"mi_bimg\":\"\",\"mi_simg\":\"\",\"mi_descript\":\"\"}]}");
        }
        for (String f : new String[] {"tea.png", "tea_s.png", "tea1.png", "tea1_s.png"}) png(dir + f);
        png(ConstantsValue.VIDEO_DIR_PATH + "201.prv");
        png(ConstantsValue.VIDEO_DIR_PATH + "201.thn");
        new FileOutputStream(ConstantsValue.VIDEO_DIR_PATH + "201.vdo").close();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        CommonUtils.setVideoPlaybackEnabled(true);
        CommonUtils.setSwipeNextImageEnabled(true);
        Map<String, DishSetting> settings = new HashMap<>();
        DishInfoManager.getInstance().reload();
        DishSetting tea = new DishSetting(DishInfoManager.getInstance().getDish(201));
        tea.m_VideoPlayable = true;
        settings.put("201", tea);
        LocalDishSettingDataSource.saveDishSetting(settings);
        DishInfoManager.getInstance().reload();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DishListActivity.class).putExtra("position", 1);
        DishListActivity l = Robolectric.buildActivity(DishListActivity.class, intent).setup().get();
        FreeTest.waitUntil(() -> !DishListActivityTest.shownDishes(l).isEmpty());
        View cell = DishListActivityTest.cell(l, "Green tea");
        cell.findViewById(R.id.dish_pic_iv).performClick();
        FreeTest.waitUntil(() -> false);
        Dialog d = ShadowDialog.getLatestDialog();
        androidx.viewpager.widget.ViewPager pager = d.findViewById(R.id.vPager_detail_dialog);
        System.out.println("pages " + pager.getAdapter().getCount() + " current " + pager.getCurrentItem());
        for (int i = 1; i <= 6; i++) {
            int id = d.getContext().getResources().getIdentifier("layout_item_thumbnail" + i, "id", d.getContext().getPackageName());
            View t = d.findViewById(id);
            System.out.println("thumb " + i + " vis " + t.getVisibility() + " sel " + t.isSelected());
        }
        System.out.println("video container " + d.findViewById(R.id.videoView));
        View v = d.findViewById(R.id.videoView);
        if (v != null) {
            java.lang.reflect.Field player = com.selnetra.ui.widget.myview.TextureVideoView.class.getDeclaredField("m_MediaPlayer");
            player.setAccessible(true);
            android.media.MediaPlayer mp = (android.media.MediaPlayer) player.get(v);
            System.out.println("player " + mp + (mp != null ? " playing " + mp.isPlaying() : ""));
        }
        d.findViewById(R.id.layout_item_thumbnail3).performClick();
        FreeTest.waitUntil(() -> false);
        System.out.println("after thumb3 current " + pager.getCurrentItem() + " video " + d.findViewById(R.id.videoView));
        pager.setCurrentItem(3, false);
        FreeTest.waitUntil(() -> false);
        System.out.println("page 3 name " + ((android.widget.TextView) d.findViewById(R.id.tv_dish_name)).getText() + " thumbs " + d.findViewById(R.id.sv_thumbnails).getVisibility());
    }
}
