package com.selnetra.feature.dishList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.feature.dishList.ui.DishListActivity;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.dishList.ui.adapter.CategoryAdapter;
import com.selnetra.feature.dishList.ui.adapter.CategoryCircleAdapter;
import com.selnetra.feature.dishList.ui.adapter.CategoryRoundedAdapter;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.OrderManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.ui.widget.myview.TextureVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
                if (name != null && name.getVisibility() == View.VISIBLE) names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static void saveUnreadOrder(String id) {
        JDDD_Dish tea = new JDDD_Dish(DishInfoManager.getInstance().getDish(201));
        JDDD_Order order = new JDDD_Order();
        order.setID(id);
        order.setTableCode("3");
        order.setOrderTime("2026-12-16 12:00:00");
        order.setDishList(new ArrayList<>(List.of(tea)));
        order.updateTotalPrice();
        order.setUnread(true);
        assertTrue(OrderManager.saveOrder(order));
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** O1: the home screen shows the demo categories as tiles with the cart and unread-order counts; a tile opens its dishes. */
    @Test
    public void homeGridShowsCategoriesAndBadgesAndOpensDishList() {
        Intent intent = FreeTest.start();
        ShoppingCartManager.getInstance().orderDish(new JDDD_Dish(DishInfoManager.getInstance().getDish(201)), 2);
        saveUnreadOrder("U1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView grid = main.findViewById(R.id.recyclerView_category);
        assertTrue(grid.getAdapter() instanceof CategoryAdapter);
        assertEquals(List.of("Mains", "Drinks"), tileNames(grid));
        assertEquals("2", text(main, R.id.dishes_num));
        assertEquals("1", text(main, R.id.tv_unread_num));

        CommonUtils.setNotificationSoundId(1);      // the app's own sound, playable here (no system ringtone)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        saveUnreadOrder("U2");                      // as an order from another tablet arrives
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("event.network.newOrder"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", text(main, R.id.tv_unread_num));

        DishListActivityTest.tap(grid.getChildAt(1));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DishListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("position", -1));
    }

    /** O1: display modes 4-6 give circle tiles, 7 rounded ones; the background video plays in a loop when enabled. */
    @Test
    public void tileStylesAndBackgroundVideo() throws IOException, ReflectiveOperationException {
        Intent intent = FreeTest.start();
        CommonUtils.setCategoryDisplayMode(5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = main.findViewById(R.id.recyclerView_category);
        assertTrue(grid.getAdapter() instanceof CategoryCircleAdapter);
        assertEquals(List.of("Mains", "Drinks"), tileNames(grid));

        CommonUtils.setCategoryDisplayMode(7);
        new File(ConstantsValue.VIDEO_BACKGROUND_PATH).getParentFile().mkdirs();
        new FileOutputStream(ConstantsValue.VIDEO_BACKGROUND_PATH).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ConstantsValue.VIDEO_BACKGROUND_PATH), new ShadowMediaPlayer.MediaInfo(10000, 0));
        CommonUtils.setVideoPlaybackEnabled(true);      // as a licence with video leaves it
        CommonUtils.setMainBGVideoPlaybackEnabled(true);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        FreeTest.waitUntil(() -> false);
        grid = main.findViewById(R.id.recyclerView_category);
        assertTrue(grid.getAdapter() instanceof CategoryRoundedAdapter);
        assertEquals(List.of("Mains", "Drinks"), tileNames(grid));

        View video = ((ViewGroup) main.findViewById(R.id.layout_root)).getChildAt(1);
        assertTrue(video instanceof TextureVideoView);
        java.lang.reflect.Field player = TextureVideoView.class.getDeclaredField("m_MediaPlayer");
        player.setAccessible(true);
        MediaPlayer mp = (MediaPlayer) player.get(video);
        assertTrue(mp.isPlaying() && mp.isLooping());
    }
}
