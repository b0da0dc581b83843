/*
 * Robolectric tests of the launcher screen. Each test builds StartPageActivity through its
 * lifecycle and drains the main looper. It then inspects the newest dialog and the activity's own
 * views. The second test uses the dialog shown at launch: it taps its free-test button before and
 * after ticking the agreement box, reads the categories held by the DishInfoManager singleton, and
 * then checks which activity the logo starts.
 */
package com.selnetra.feature.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.TestDevice;
import com.selnetra.domain.model.JDDD_Category;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.launch.ui.StartPageActivity;
import com.selnetra.manager.DishInfoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartPageActivityTest {

    @Before
    public void setUp() {
        // Runs before every test in this class, so each Robolectric.buildActivity call starts from
        // whatever TestDevice.prepare sets up.
        TestDevice.prepare();
    }

    /** The launcher starts the Application and, on a device that is not active, shows the activation dialog. */
    @Test
    public void startShowsActivationDialogWhenNotActive() {
        // setup() drives the activity through create, start and resume and makes it visible, so
        // its views and startup dialog exist before the asserts.
        StartPageActivity activity = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        // The dialog is read only after the queue drains, so work the activity posts to the main
        // thread during startup has already run.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getApplication() instanceof EasyOrder);
        // getLatestDialog gives the most recently created dialog or null, which the next assert
        // turns into a clear failure.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The account field is what marks this dialog as the activation one rather than any other
        // dialog.
        assertNotNull(dialog.findViewById(R.id.et_account));
        // While activation is pending, the logo must not respond, so it can't lead past the
        // dialog.
        assertFalse(activity.findViewById(R.id.logo_iv).isClickable());
    }

    /** Agreement ticked, free test loads the bundled demo menu and the logo opens the main screen. */
    @Test
    public void freeTestLoadsDemoMenu() {
        StartPageActivity activity = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.btn_free_test).performClick();
        // The first tap comes before the agreement box is ticked, so the dialog has to stay up.
        assertTrue("free test needs the agreement", dialog.isShowing());

        CheckBox agree = dialog.findViewById(R.id.checkbox_agree);
        agree.setPressed(true);
        agree.performClick();
        dialog.findViewById(R.id.btn_free_test).performClick();
        // Drains the work that dismisses the dialog and loads the demo menu before either is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        List<String> names = new ArrayList<>();
        for (JDDD_Category category : DishInfoManager.getInstance().getCategoryList()) {
            names.add(category.getName());
        }
        // List equality demands both names in this exact order and nothing else.
        assertEquals(List.of("Mains", "Drinks"), names);

        activity.findViewById(R.id.logo_iv).performClick();
        // getNextStartedActivity returns null if the logo started nothing, in which case the next
        // line fails with an exception.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
