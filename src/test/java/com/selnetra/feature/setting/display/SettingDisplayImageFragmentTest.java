/*
 * Exercises the image page of the display settings, where HD images and the placeholder sit behind
 * an account gate. The first test leaves free test mode with an active account but no expiry date.
 * Opening the HD screen then needs the cloud, and the cloud's refusal shows as the connect-failure
 * alert while no activity starts. The second test edits the demo menu file so a dish has a picture
 * and sets the scale mode. It then sets an expiry date a day ahead, which opens the gate. Through
 * the gate it stores an HD image that the detail-path lookup finds, and a custom placeholder with
 * its thumbnail.
 */
package com.selnetra.feature.setting.display;

import static com.selnetra.feature.setting.display.DisplayFlow.click;
import static com.selnetra.feature.setting.display.DisplayFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.TestDevice;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DateUtils;
import com.selnetra.core.utils.DownloadUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.feature.setting.ui.display.SettingDisplayActivity;
import com.selnetra.feature.setting.ui.display.SettingImageDefaultActivity;
import com.selnetra.feature.setting.ui.display.SettingImageItemActivity;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DishInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class SettingDisplayImageFragmentTest {

    /** Gate: an account whose expiry is not confirmed asks the cloud, which refuses; the HD screen stays shut. */
    @Test
    public void hdScreensRefusedWithoutCloud() throws Exception {
        TestDevice.prepare();
        // Leaving free test mode is what puts the HD screen behind the account check. Unlike the
        // next test, no expiry date is set here.
        AppInfoManager.getInstance().setTestMode(false);
        DownloadUtils.setAccountActive(true);
        SettingDisplayActivity display = Robolectric.buildActivity(SettingDisplayActivity.class).setup().get();
        View page = DisplayFlow.tab(display, R.id.btn_setting_image);
        tap(page.findViewById(R.id.tBtn_hd_image));
        // The HD switch itself works without the cloud: it is stored at once and hides the
        // blocker, so the refusal below comes from the settings button alone.
        assertTrue(CommonUtils.isHDImageEnabled());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.btn_item_hd_image_blocker).getVisibility());

        click(page.findViewById(R.id.btn_item_hd_image_settings));
        assertEquals(display.getString(R.string.prompt_connect_server_failure), DisplayFlow.awaitAlert());
        // A null next activity proves the refusal also stopped the HD screen from opening, not
        // just that an alert appeared.
        assertNull(shadowOf(display).getNextStartedActivity());
    }

    /** Scale mode; behind the gate an HD image for a dish's picture, read by the detail view, and the placeholder image. */
    @Test
    public void imagesBehindGate() throws Exception {
        SettingDisplayActivity display = DisplayFlow.display();
        // the demo dishes have no pictures: give "Fried rice" one
        String itemDir = EasyOrder.getInstance().getItemRscDir();
        // replaceFirst changes only the first empty mi_bimg field, so exactly one dish gets
        // 101.jpg, a three-byte file written beside it.
        Path menu = new File(itemDir, "1.txt").toPath();
        String text = new String(Files.readAllBytes(menu), StandardCharsets.UTF_8);
        Files.write(menu, text.replaceFirst("\"mi_bimg\": \"\"", "\"mi_bimg\": \"101.jpg\"").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(itemDir, "101.jpg").toPath(), new byte[]{1, 2, 3});
        // The reload makes the manager read the edited file, so the image screens list the dish
        // with its new picture.
        DishInfoManager.getInstance().reload();

        View page = DisplayFlow.tab(display, R.id.btn_setting_image);
        click(page.findViewById(R.id.rdoBtn_image_display_mode_3));
        // The third scale radio stores image mode 2.
        assertEquals(2, CommonUtils.getImageDisplayMode());
        tap(page.findViewById(R.id.tBtn_hd_image));
        // a registered device whose expiry the cloud confirmed until tomorrow
        AppInfoManager.getInstance().setTestMode(false);
        DownloadUtils.setAccountActive(true);
        // A day in milliseconds is 86,400,000. The expiry date is the only setup that differs from
        // the refused case, and with it the HD screen opens without asking the cloud.
        CommonUtils.setExpiryDate(DateUtils.getTime(new Date(System.currentTimeMillis() + 86_400_000L)));

        SettingImageItemActivity items = DisplayFlow.open(display, R.id.btn_item_hd_image_settings, SettingImageItemActivity.class);
        tap(DisplayFlow.row(items, R.id.lv_dishes, 0).findViewById(R.id.checkbox_hd_image));
        DisplayFlow.pick(items, null);
        String hdPath = ConstantsValue.IMAGE_ITEM_DETAIL_DIR_PATH + "101.jpg";
        // The stored HD file must be longer than the three source bytes, so the check passes only
        // when the picked image, not the source file, was written there.
        assertTrue(new File(hdPath).length() > 3);
        // The detail view's lookup maps the dish picture's path in the item directory to the same
        // file name under the HD directory.
        assertEquals(hdPath, UIUtils.getHDImagePath(itemDir + "101.jpg"));

        SettingImageDefaultActivity placeholder = DisplayFlow.open(display, R.id.btn_item_default_image_settings,
                SettingImageDefaultActivity.class);
        tap(DisplayFlow.row(placeholder, R.id.lv_dishes, 0).findViewById(R.id.checkbox_custom_image));
        DisplayFlow.pick(placeholder, null);
        // Both the placeholder and its thumbnail must exist as files after the pick.
        assertTrue(new File(ConstantsValue.IMAGE_ITEM_PLACEHOLDER).isFile());
        assertTrue(new File(ConstantsValue.IMAGE_ITEM_PLACEHOLDER_THUMB).isFile());
    }
}
