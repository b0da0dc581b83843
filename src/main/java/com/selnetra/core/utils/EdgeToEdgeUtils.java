/*
 * Makes an activity draw behind the system bars, choosing one of five strategies by OS level and
 * applying it to the activity's window and content view. Every strategy above the base first stops
 * the decor from fitting system windows. It then makes the bars transparent or translucent in the
 * way its level supports, and where bar appearance can be set, chooses light icons for dark bars.
 */
package com.selnetra.core.utils;

import android.content.res.Resources;
import android.os.Build;
import android.os.Build.VERSION_CODES;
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

public class EdgeToEdgeUtils {
    /**
     * Strategy interface: the window carries the bar settings, the view supplies resources and
     * insets control, and the theme resolves colors.
     */
    private interface EdgeToEdgeImpl {
        void setUp(Window window, View view, Resources.Theme theme);
    }

    /**
     * Below Lollipop nothing is changed, so the activity keeps its default bars.
     */
    private static class EdgeToEdgeBase implements EdgeToEdgeImpl {
        @Override
        public void setUp(@NonNull Window window, @NonNull View view,
                          @NonNull Resources.Theme theme) {
            // Do nothing!
        }
    }

    @RequiresApi(VERSION_CODES.LOLLIPOP)
    private static class EdgeToEdgeApi21 implements EdgeToEdgeImpl {
        @Override
        public void setUp(@NonNull Window window, @NonNull View view,
                          @NonNull Resources.Theme theme) {
            // Lets content extend under the status and navigation bars; the layout must then apply
            // the insets itself.
            WindowCompat.setDecorFitsSystemWindows(window, false);

            // Before M the system bars can only be made translucent.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @RequiresApi(VERSION_CODES.M)
    private static class EdgeToEdgeApi23 implements EdgeToEdgeImpl {
        @Override
        public void setUp(@NonNull Window window, @NonNull View view,
                          @NonNull Resources.Theme theme) {
            WindowCompat.setDecorFitsSystemWindows(window, false);

            // Only the status bar color can be set at this level; passing false to
            // setAppearanceLightStatusBars keeps its icons light for a dark background.
            int colorTransparent = ResourcesCompat.getColor(view.getResources(),
                    android.R.color.transparent, theme);
            window.setStatusBarColor(colorTransparent);

            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, view);
            controller.setAppearanceLightStatusBars(false);

            // The navigation bar is made translucent instead of setting its color.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @RequiresApi(VERSION_CODES.O)
    private static class EdgeToEdgeApi26 implements EdgeToEdgeImpl {
        @Override
        public void setUp(@NonNull Window window, @NonNull View view,
                          @NonNull Resources.Theme theme) {
            WindowCompat.setDecorFitsSystemWindows(window, false);

            Resources resources = view.getResources();
            int colorTransparent = ResourcesCompat.getColor(resources, android.R.color.transparent,
                    theme);
            // The navigation bar gets a translucent app color rather than full transparency; from
            // this level its icon appearance can also be set.
            int color = ResourcesCompat.getColor(resources, R.color.bg_color_secondary_dark_translucent,
                    theme);
            window.setStatusBarColor(colorTransparent);
            window.setNavigationBarColor(color);

            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, view);
            controller.setAppearanceLightStatusBars(false);
            controller.setAppearanceLightNavigationBars(false);
        }
    }

    @RequiresApi(VERSION_CODES.Q)
    private static class EdgeToEdgeApi29 implements EdgeToEdgeImpl {
        @Override
        public void setUp(@NonNull Window window, @NonNull View view,
                          @NonNull Resources.Theme theme) {
            WindowCompat.setDecorFitsSystemWindows(window, false);

            // Both bars are fully transparent here, with light icons on both.
            int color = ResourcesCompat.getColor(view.getResources(),
                    android.R.color.transparent, theme);
            window.setStatusBarColor(color);
            window.setNavigationBarColor(color);

            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, view);
            controller.setAppearanceLightStatusBars(false);
            controller.setAppearanceLightNavigationBars(false);
        }
    }

    /**
     * Levels are checked from highest down, so e.g. SDK 28 fails the Q check and uses the O
     * strategy.
     */
    public static void setUpEdgeToEdge(@NonNull AppCompatActivity activity) {
        EdgeToEdgeImpl impl;
        if (Build.VERSION.SDK_INT >= VERSION_CODES.Q) {
            impl = new EdgeToEdgeApi29();
        }
        else if (Build.VERSION.SDK_INT >= VERSION_CODES.O) {
            impl = new EdgeToEdgeApi26();
        }
        else if (Build.VERSION.SDK_INT >= VERSION_CODES.M) {
            impl = new EdgeToEdgeApi23();
        }
        else if (Build.VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            impl = new EdgeToEdgeApi21();
        }
        else {
            impl = new EdgeToEdgeBase();
        }
        // The view comes from android.R.id.content and must be non-null, because the strategies
        // call getResources on it.
        impl.setUp(activity.getWindow(), activity.findViewById(android.R.id.content),
                activity.getTheme());
    }

}
