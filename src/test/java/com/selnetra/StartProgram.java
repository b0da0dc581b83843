/*
 * Resolves the launcher activity through the package manager, starts it and drains the main
 * looper. It then gathers every window root that has a size and orders them by window type. Each
 * root's visible texts are printed and the root is drawn onto one shared bitmap. The first root
 * sets the bitmap's size on a white background, and each later root is drawn over a
 * half-transparent black wash of what came before.
 */
package com.selnetra;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program under Robolectric from the manifest's launcher activity, prints the texts that the
 * start screen shows and saves a PNG of it (target/start-screen.png). Run by the README's start command:
 * mvn -B -q test -Dtest=StartProgram
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class StartProgram {

    @Test
    public void start() throws Exception {
        // Storage must read as mounted, and the cache folder's parent must exist, before the
        // activity starts.
        TestDevice.prepare();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Needs a launcher activity in this package; with none, info is null and the next line
        // throws.
        ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
        System.out.println("Application: " + context.getClass().getName());
        System.out.println("Launcher:    " + info.activityInfo.name);
        launch.setClassName(context, info.activityInfo.name);
        // setup takes the activity through create, start and resume and makes it visible;
        // asSubclass throws unless the class is an Activity.
        Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(android.app.Activity.class), launch).setup();
        // Runs the tasks that start-up posted to the main thread, so dialogs shown that way are
        // windows by now.
        shadowOf(Looper.getMainLooper()).idle();

        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        Bitmap screen = null;
        Canvas canvas = null;
        List<View> roots = new ArrayList<>();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            // Roots not yet laid out are skipped; a zero width or height would also make
            // createBitmap throw.
            if (root != null && root.getWidth() > 0 && root.getHeight() > 0) {
                roots.add(root);
            }
        }
        // the activity's window first, the dialogs over it
        roots.sort(Comparator.comparingInt(root -> ((WindowManager.LayoutParams) root.getLayoutParams()).type));
        for (View root : roots) {
            System.out.println("Window " + ((WindowManager.LayoutParams) root.getLayoutParams()).getTitle() + ":");
            printTexts(root);
            if (screen == null) {
                screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(screen);
                canvas.drawColor(Color.WHITE);
            } else {
                // Alpha 0x80, about half, darkens the windows already drawn, the way a dialog's
                // dim would.
                canvas.drawColor(0x80000000);
            }
            root.draw(canvas);
        }
        if (screen != null) {
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/start-screen.png");
        }
    }

    /**
     * Walks the tree depth-first. Any TextView subclass, buttons included, prints under its simple
     * class name when its text is non-empty.
     */
    private static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree, so none of its children print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  [" + view.getClass().getSimpleName() + "] " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
