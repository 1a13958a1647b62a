/*
 * Walks a new user's first run under Robolectric. It starts the backend, shows each of the four
 * guide pages, swipes left on the last one and opens the activity that swipe started, saving a PNG
 * of every screen along the way. A shared shot counter numbers the files, so their names sort in
 * the order the screens were visited.
 */
package com.rennovia.collectscrap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the backend stand-in, then the launcher activity under Robolectric, through
 * the guide to the login screen as a new user goes; each screen shown is saved to target/screens/.
 * Run with -Dtest=AppStart; the test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * Counts saved screens; it is incremented before use, so the first file is 01-guide-1.png.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        TestBackend.start();
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
        // After this loop the pager rests on the fourth page, the only one whose left swipe starts
        // the next activity.
        for (int page = 0; page < 4; page++) {
            pager.setCurrentItem(page, false);
            save(guide, "guide-" + (page + 1));
        }
        int width = pager.getWidth();
        long t = SystemClock.uptimeMillis();
        // A drag from 90% to 10% of the width within 100 ms counts as a left fling.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width * 0.9f, 300, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, width * 0.1f, 300, 0));
        Intent next = shadowOf(guide).getNextStartedActivity();
        // Robolectric only records the started intent, so the activity it names is built here by
        // class name, with that intent.
        Activity login = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // An always-true condition makes this a single pass through TestBackend.await before the
        // login screen is drawn.
        TestBackend.await(() -> true);
        save(login, "login");
        System.out.println("screens saved in target/screens/");
    }

    private void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The configured w360dp-h640dp-xhdpi gives a 720x1280 px screen, and the bitmap takes the
        // decor view's laid-out size from it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // GraphicsMode NATIVE on the class makes this draw real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs also returns false when the directory already exists, so its result is not
        // checked; FileOutputStream fails if the directory is still missing.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shot, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
