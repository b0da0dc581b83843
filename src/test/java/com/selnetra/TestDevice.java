package com.selnetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;

import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.feature.launch.ui.StartPageActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The state a tablet is in before the app starts: storage mounted, its Android/data folder present. */
public final class TestDevice {
    private TestDevice() {
    }

    public static void prepare() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(ConstantsValue.CACHE_SAVE_PATH).getParentFile().mkdirs();
    }

    /** The launcher's free test: agreement ticked, demo menu loaded; returns the start page. */
    public static StartPageActivity freeTest() {
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox agree = dialog.findViewById(R.id.checkbox_agree);
        agree.setPressed(true);
        agree.performClick();
        dialog.findViewById(R.id.btn_free_test).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return start;
    }
}
