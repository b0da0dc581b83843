/*
 * Picks one of five window setups by the running SDK version and applies it to the activity's
 * window, content view and theme. Each setup except the base one first turns off fitting the decor
 * to system windows, so content extends behind the status and navigation bars. It then styles the
 * bars. On 21 and 22 both bars get translucent flags. On 23 to 25 the status bar is transparent
 * and the navigation bar keeps a translucent flag. From 26 on, both bars get colors and light
 * icons. Below 21 nothing changes.
 */
package com.selnetra.utils;

import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.selnetra.JDDD.R;

/**
 * Sets up an activity's window to draw edge-to-edge, choosing the implementation by API level.
 */
public class EdgeToEdgeUtils {

    public static void setUpEdgeToEdge(@NonNull final AppCompatActivity activity) {
        // Versions are tested from highest down, so each device gets the newest setup its SDK
        // allows; SDK 27 fails the 29 test and takes the API 26 setup.
        final EdgeToEdgeImpl impl = Build.VERSION.SDK_INT >= 29 ? new EdgeToEdgeApi29()
                : Build.VERSION.SDK_INT >= 26 ? new EdgeToEdgeApi26()
                : Build.VERSION.SDK_INT >= 23 ? new EdgeToEdgeApi23()
                : Build.VERSION.SDK_INT >= 21 ? new EdgeToEdgeApi21()
                : new EdgeToEdgeBase();

        // The content view is used only for resource lookup and to build the insets controller,
        // and the theme resolves the color resources.
        impl.setUp(activity.getWindow(), activity.findViewById(android.R.id.content), activity.getTheme());
    }

    private interface EdgeToEdgeImpl {
        void setUp(Window window, View view, Resources.Theme theme);
    }

    /**
     * Fallback for SDKs below 21, where the window is left untouched.
     */
    private static class EdgeToEdgeBase implements EdgeToEdgeImpl {

        @Override
        public void setUp(Window window, View view, Resources.Theme theme) {

        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private static class EdgeToEdgeApi21 implements EdgeToEdgeImpl {

        @Override
        public void setUp(Window window, View view, Resources.Theme theme) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
            // Both bars are made translucent through window flags rather than given a color.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private static class EdgeToEdgeApi23 implements EdgeToEdgeImpl {

        @Override
        public void setUp(Window window, View view, Resources.Theme theme) {
            WindowCompat.setDecorFitsSystemWindows(window, false);

            // The status bar becomes fully transparent, and passing false to the controller
            // requests light status bar icons.
            window.setStatusBarColor(ResourcesCompat.getColor(view.getResources(), android.R.color.transparent, theme));
            new WindowInsetsControllerCompat(window, view).setAppearanceLightStatusBars(false);

            // The navigation bar still relies on the translucent flag here, unlike the color that
            // is set from 26 on.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private static class EdgeToEdgeApi26 implements EdgeToEdgeImpl {

        @Override
        public void setUp(Window window, View view, Resources.Theme theme) {
            WindowCompat.setDecorFitsSystemWindows(window, false);

            // apply edge-to-edge
            final Resources resources = view.getResources();
            final int transparentColor = ResourcesCompat.getColor(resources, android.R.color.transparent, theme);
            // The navigation bar gets an app-defined color resource instead of full transparency,
            // which is where this setup differs from the API 29 one.
            final int transparentDarkColor = ResourcesCompat.getColor(resources, R.color.bg_color_secondary_dark_translucent, theme);
            window.setStatusBarColor(transparentColor);
            window.setNavigationBarColor(transparentDarkColor);

            // light icons on the status bar and the navigation bar
            final WindowInsetsControllerCompat windowInsetsControllerCompat = new WindowInsetsControllerCompat(window, view);
            windowInsetsControllerCompat.setAppearanceLightStatusBars(false);
            windowInsetsControllerCompat.setAppearanceLightNavigationBars(false);
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private static class EdgeToEdgeApi29 implements EdgeToEdgeImpl {

        @Override
        public void setUp(Window window, View view, Resources.Theme theme) {
            // Same steps as the API 26 setup, except that both bars are set to fully transparent.
            WindowCompat.setDecorFitsSystemWindows(window, false);

            int transparentColor = ResourcesCompat.getColor(view.getResources(), android.R.color.transparent, theme);
            window.setStatusBarColor(transparentColor);
            window.setNavigationBarColor(transparentColor);

            // light icons on the status bar and the navigation bar
            final WindowInsetsControllerCompat windowInsetsControllerCompat = new WindowInsetsControllerCompat(window, view);
            windowInsetsControllerCompat.setAppearanceLightStatusBars(false);
            windowInsetsControllerCompat.setAppearanceLightNavigationBars(false);
        }
    }

}
