package com.selnetra;

import android.os.Environment;

import com.selnetra.constant.ConstantsValue;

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
}
