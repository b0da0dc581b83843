/*
 * Exercises the display settings screen, which swaps each tab's fragment into one container. It
 * checks the values stored through CommonUtils and how newly built main and dish list screens lay
 * themselves out. DisplayFlow supplies the gestures: click moves the shadow clock on until
 * UIUtils.allowClick passes, tap marks a toggle pressed because only pressed toggles are saved,
 * and pickRow chooses a row in the list dialog on screen. Each test reaches the screen through a
 * new free test on the same landscape tablet configuration. The colour tests find the picker's hex
 * field by walking its views.
 */
package com.selnetra.feature.setting.display;

import static com.selnetra.feature.setting.display.DisplayFlow.click;
import static com.selnetra.feature.setting.display.DisplayFlow.pickRow;
import static com.selnetra.feature.setting.display.DisplayFlow.tab;
import static com.selnetra.feature.setting.display.DisplayFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.feature.dishList.ui.DishListActivity;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.dishList.ui.adapter.CategoryCircleAdapter;
import com.selnetra.feature.setting.ui.display.SettingDisplayActivity;
import com.selnetra.manager.AppInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class SettingDisplayActivityTest {

    /** Price, category page and orientation are stored; the home screen and the screen orientation follow. */
    @Test
    public void generalLook() {
        SettingDisplayActivity display = DisplayFlow.display();
        // tab clicks the tab button and returns the fragment container, so the lookups below
        // search only the page now shown.
        View page = tab(display, R.id.btn_setting_display_general);
        tap(page.findViewById(R.id.tBtn_dish_price));
        tap(page.findViewById(R.id.tBtn_display_category_select_page));
        click(page.findViewById(R.id.rdoBtn_screen_orientation_portrait));

        // The price toggle is read through both AppInfoManager and CommonUtils, and the two
        // getters must agree.
        assertFalse(AppInfoManager.getInstance().isDishPriceDisplayed());
        assertFalse(CommonUtils.isDishPriceDisplayed());
        // The portrait button stores 1, and the open display screen changes its requested
        // orientation at once.
        assertEquals(1, CommonUtils.getScreenOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, display.getRequestedOrientation());
        // the category page is skipped: the home screen goes straight on to the dish list
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(DishListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A colour typed into the picker is stored as hex and read by the colour getters; off resets it. */
    @Test
    public void colours() {
        SettingDisplayActivity display = DisplayFlow.display();
        View page = tab(display, R.id.btn_setting_display_color_adjust);
        // The picker takes the hex with a leading hash and the stored value drops it; UIUtils adds
        // full alpha, so FF8800 becomes 0xFFFF8800.
        pickColour(page, R.id.tBtn_custom_color_price, "#FF8800");
        assertEquals("FF8800", CommonUtils.getPriceTextColor());
        assertEquals(0xFFFF8800, UIUtils.getPriceTextColor());
        // Once a custom price colour is on, the button that edits it becomes visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_custom_color_price).getVisibility());

        pickColour(page, R.id.tBtn_display_color_theme, "#123456");
        assertEquals(0xFF123456, UIUtils.getThemeColor());
        // A second tap turns the theme toggle off, which stores an empty string; the theme getter
        // then falls back to the system_blue resource.
        tap(page.findViewById(R.id.tBtn_display_color_theme));
        assertEquals("", CommonUtils.getThemeColor());
        assertEquals(display.getResources().getColor(R.color.system_blue), UIUtils.getThemeColor());
    }

    /** A picker closed without OK keeps the stored colour, and a toggle that opened it goes off. */
    @Test
    public void cancelledPickerKeepsColour() {
        SettingDisplayActivity display = DisplayFlow.display();
        View page = tab(display, R.id.btn_setting_display_color_adjust);
        tap(page.findViewById(R.id.tBtn_custom_color_price));
        // Cancelling the dialog, without pressing any button, is the path that must turn the
        // toggle back off.
        ShadowDialog.getLatestDialog().cancel();
        DisplayFlow.idle();
        assertFalse(((ToggleButton) page.findViewById(R.id.tBtn_custom_color_price)).isChecked());

        page = tab(display, R.id.btn_display_mode_category);
        pickColour(page, R.id.tBtn_custom_color, "#FF8800");
        // Reopening the picker from the category colour button and pressing Cancel must leave the
        // value that pickColour stored.
        click(page.findViewById(R.id.btn_custom_color));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("FF8800", CommonUtils.getCategoryTextColor());
    }

    /**
     * Tapping the toggle opens the picker as the latest dialog, and only the positive button
     * commits the typed hex.
     */
    private static void pickColour(View page, int toggleId, String hex) {
        tap(page.findViewById(toggleId));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        hexBox(picker.getWindow().getDecorView()).setText(hex);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * A depth-first search that returns the first EditText in view order, or null if there is
     * none; the picker's hex field must be its first text box.
     */
    private static EditText hexBox(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = hexBox(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The category tile style and items per row shape the home grid. */
    @Test
    public void mainPageCategories() {
        SettingDisplayActivity display = DisplayFlow.display();
        View page = tab(display, R.id.btn_display_mode_category);
        // The mode_5 button stores 4, and a main screen built afterwards gives its grid a
        // CategoryCircleAdapter.
        click(page.findViewById(R.id.rdoBtn_category_mode_5));
        click(page.findViewById(R.id.btn_num_items_per_row));
        // Row 0 of the items-per-row dialog stores 3, which the text beside the button also shows.
        pickRow(0);

        assertEquals(4, CommonUtils.getCategoryDisplayMode());
        assertEquals(3, CommonUtils.getCategoryNumItemsPerRow());
        assertEquals("3", ((TextView) page.findViewById(R.id.tv_num_items_per_row)).getText().toString());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.recyclerView_category);
        assertTrue(grid.getAdapter() instanceof CategoryCircleAdapter);
    }

    /** List style and a vertical category list on the right (its sub-page); the dish list follows. */
    @Test
    public void menuPage() {
        SettingDisplayActivity display = DisplayFlow.display();
        View page = tab(display, R.id.btn_display_mode_menu);
        // List mode stores 1 and the vertical category list stores 2; the right-hand position,
        // chosen on a sub-page that tab opens, stores 1.
        click(page.findViewById(R.id.rdoBtn_menu_display_mode_list));
        click(page.findViewById(R.id.rdoBtn_menu_category_mode_vertical));
        View sub = tab(display, R.id.btn_vertical_list_pos);
        click(sub.findViewById(R.id.rdoBtn_pos_right));
        // The sub-page's back button returns to the menu page, after which the position label on
        // the display screen shows the right-hand text.
        click(sub.findViewById(R.id.btn_back));

        assertEquals(1, CommonUtils.getMenuDisplayMode());
        assertEquals(2, CommonUtils.getMenuCategoryListDisplayMode());
        assertEquals(1, CommonUtils.getCategoryVerticalListPos());
        assertEquals(display.getString(R.string.setting_display_vertical_category_list_right),
                ((TextView) display.findViewById(R.id.tv_vertical_list_pos)).getText().toString());
        // A dish list built afterwards fills only the right-hand vertical container, and the left
        // one stays empty.
        DishListActivity list = Robolectric.buildActivity(DishListActivity.class).setup().get();
        assertTrue(((ViewGroup) list.findViewById(R.id.layout_vertical_category_right)).getChildCount() > 0);
        assertEquals(0, ((ViewGroup) list.findViewById(R.id.layout_vertical_category_left)).getChildCount());
    }

    /** Detail layout, name and swipe animation are stored; the animation dialog ticks the stored one. */
    @Test
    public void itemDetail() {
        SettingDisplayActivity display = DisplayFlow.display();
        View page = tab(display, R.id.btn_display_mode_item);
        // The second layout button stores 1; the name toggle, tapped from its starting state,
        // stores false.
        click(page.findViewById(R.id.rdoBtn_display_mode_2));
        tap(page.findViewById(R.id.tBtn_display_name));
        click(page.findViewById(R.id.btn_item_swipe_anim));
        // Row 4 of the animation dialog stores 4, whose label is the page-flip text.
        pickRow(4);

        assertEquals(1, CommonUtils.getItemDisplayMode());
        assertFalse(CommonUtils.isDetailNameDisplayed());
        assertEquals(4, CommonUtils.getItemSwipeAnim());
        assertEquals(display.getString(R.string.setting_display_item_swipe_anim_page_flip),
                ((TextView) page.findViewById(R.id.tv_item_swipe_anim)).getText().toString());
        // Reopening the dialog and building row 4's view checks that its kind_state marker is
        // visible, so the dialog marks the stored choice.
        click(page.findViewById(R.id.btn_item_swipe_anim));
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.lv_display_style);
        assertEquals(View.VISIBLE, rows.getAdapter().getView(4, null, rows).findViewById(R.id.kind_state).getVisibility());
    }
}
