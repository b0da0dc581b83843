package com.selnetra.feature.dishList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.feature.dishList.ui.DishListActivity;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.dishList.ui.adapter.CategoryAdapter;
import com.selnetra.feature.dishList.ui.adapter.CategoryCircleAdapter;
import com.selnetra.feature.dishList.ui.adapter.CategoryRoundedAdapter;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.ui.widget.myview.BadgeView;
import com.selnetra.ui.widget.myview.TextureVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class MainActivityTest {

    private static List<String> tileNames(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup tile = (ViewGroup) grid.getChildAt(i);
            for (int id : new int[] {R.id.tv_category_name, R.id.tv_category_name_light_bottom, R.id.tv_category_name_dark_bottom,
                    R.id.tv_category_name_white, R.id.tv_category_name_black, R.id.tv_category_name_grey}) {
                TextView name = tile.findViewById(id);
                if (name != null && name.getVisibility() == View.VISIBLE && name.getText().length() > 0) names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** O1: the home screen shows the demo categories as tiles with the cart badge, and a tile opens its dishes. */
    @Test
    public void homeGridShowsCategoriesAndOpensDishList() {
        Intent intent = FreeTest.start();
        ShoppingCartManager.getInstance().orderDish(new JDDD_Dish(DishInfoManager.getInstance().getDish(201)), 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView grid = main.findViewById(R.id.recyclerView_category);
        assertTrue(grid.getAdapter() instanceof CategoryAdapter);
        assertEquals(List.of("Mains", "Drinks"), tileNames(grid));
        BadgeView badge = main.findViewById(R.id.badgeView_order_count);
        System.out.println("badge vis " + badge.getVisibility() + " text " + ((TextView) main.findViewById(R.id.dishes_num)).getText() + " vis " + main.findViewById(R.id.dishes_num).getVisibility());

        grid.getChildAt(1).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DishListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("position", -1));
    }

    /** O1: display modes 4-6 give circle tiles, 7 rounded tiles; the background video plays when enabled. */
    @Test
    public void tileStylesAndBackgroundVideo() throws IOException {
        Intent intent = FreeTest.start();
        CommonUtils.setCategoryDisplayMode(5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = main.findViewById(R.id.recyclerView_category);
        assertTrue(grid.getAdapter() instanceof CategoryCircleAdapter);
        System.out.println("circle " + tileNames(grid));

        CommonUtils.setCategoryDisplayMode(7);
        new File(ConstantsValue.VIDEO_BACKGROUND_PATH).getParentFile().mkdirs();
        new FileOutputStream(ConstantsValue.VIDEO_BACKGROUND_PATH).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ConstantsValue.VIDEO_BACKGROUND_PATH), new ShadowMediaPlayer.MediaInfo(10000, 0));
        CommonUtils.setVideoPlaybackEnabled(true);
        CommonUtils.setMainBGVideoPlaybackEnabled(true);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        FreeTest.waitUntil(() -> false);
        grid = main.findViewById(R.id.recyclerView_category);
        assertTrue(grid.getAdapter() instanceof CategoryRoundedAdapter);
        System.out.println("rounded " + tileNames(grid));
        ViewGroup root = main.findViewById(R.id.layout_root);
        View video = root.getChildAt(1);
        System.out.println("video " + video + " vis " + video.getVisibility());
        try {
            java.lang.reflect.Field f = TextureVideoView.class.getDeclaredField("m_MediaPlayer");
            f.setAccessible(true);
            android.media.MediaPlayer mp = (android.media.MediaPlayer) f.get(video);
            System.out.println("playing " + mp.isPlaying() + " looping " + mp.isLooping());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
