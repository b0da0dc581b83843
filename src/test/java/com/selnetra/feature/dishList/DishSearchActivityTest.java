/*
 * Tests the search screen reached from the home screen's search button, matching by typed text and
 * by preset keyword chips, adding a result to the cart and the screen's buttons. search types a
 * query, touches the search button and waits until results or a toast appear, so both hits and
 * misses finish promptly. results reads the dish names in the result list.
 */
package com.selnetra.feature.dishList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.feature.dishList.ui.DishSearchActivity;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.dishList.ui.ShoppingCartActivity;
import com.selnetra.feature.launch.Waits;
import com.selnetra.manager.ShoppingCartManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Same landscape tablet configuration as the other screen tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class DishSearchActivityTest {

    private static List<String> search(DishSearchActivity search, String text) {
        // Clearing earlier toasts keeps a previous miss's toast from ending this wait early.
        ShadowToast.reset();
        ((EditText) search.findViewById(R.id.et_search)).setText(text);
        Waits.touch(search.findViewById(R.id.btn_search));
        FreeTest.waitUntil(() -> ShadowToast.getLatestToast() != null || !results(search).isEmpty());
        return results(search);
    }

    private static List<String> results(DishSearchActivity search) {
        return FreeTest.texts(search.findViewById(R.id.layout_dish_list), R.id.dish_name_tv);
    }

    /**
     * The home screen's search finds dishes by name in any case and by a preset keyword; a result adds to the cart;
     * a finger on the cart button opens the cart, on back leaves.
     */
    @Test
    public void searchByNameAndKeyword() {
        Intent intent = FreeTest.start();
        TestMenu.install();
        CommonUtils.setSearchItemEnabled(true);
        // The saved keywords become chips on the search screen, in order, so chip 0 is "noodles".
        FileUtils.saveDefaultSearchKeywords(new ArrayList<>(List.of("noodles", "tea")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        FreeTest.settle();
        Waits.touch(main.findViewById(R.id.btn_dish_search));
        // The search screen is built from the intent the home button recorded, since Robolectric
        // does not launch it.
        DishSearchActivity search = Robolectric.buildActivity(DishSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        FreeTest.settle();

        // Upper-case "RICE" still finds Fried rice.
        assertEquals(List.of("Fried rice"), search(search, "RICE"));
        ViewGroup keywords = search.findViewById(R.id.tfl_keyword);
        // A keyword chip fills the search field with its word and runs the search.
        keywords.getChildAt(0).performClick();
        FreeTest.waitUntil(() -> results(search).contains("Beef noodles"));
        assertEquals("noodles", ((EditText) search.findViewById(R.id.et_search)).getText().toString());
        assertEquals(List.of("Beef noodles"), results(search));
        // A miss returns no results and shows the has_no_find_dish toast.
        assertEquals(List.of(), search(search, "pizza"));
        assertEquals(search.getString(R.string.has_no_find_dish), ShadowToast.getTextOfLatestToast());

        search(search, "tea");
        // findViewById returns the first add button in the tree, which belongs to Green tea (201)
        // here.
        Waits.touch(search.findViewById(R.id.btn_add));
        assertEquals(1, ShoppingCartManager.getInstance().getItemCount(201));
        assertEquals("1", FreeTest.text(search.getWindow().getDecorView(), R.id.tv_dishes_count));

        Waits.touch(search.findViewById(R.id.btn_dish_list_shopping_cart));
        assertEquals(ShoppingCartActivity.class.getName(), FreeTest.started(search));
        Waits.touch(search.findViewById(R.id.btn_back));
        assertTrue(search.isFinishing());
    }
}
