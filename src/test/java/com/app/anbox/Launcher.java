/*
 * Starts the app as a launcher would under Robolectric and holds the helpers the other tests
 * share. start() clears the app's static singletons, builds LoadingActivity, waits for the intent
 * it fires and builds MainActivity from that intent. runUntil is the loop every wait goes through:
 * it advances the main looper's clock in 20 ms steps alongside real time, so background work can
 * post its results. The fragment, view and row helpers read MainActivity's fragment manager, drag
 * and touch feed synthetic motion events, and launch() renders each screen to a PNG.
 */
package com.app.anbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.app.anbox.ad.AdBox;
import com.app.anbox.ad.AdDialog;
import com.app.anbox.ilogic.factory.LogicFactory;
import com.app.anbox.info.Bridge;
import com.melritia.move.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as the launcher does it, with Robolectric as the device: opens LoadingActivity,
 * lets the main looper and its clock run, opens the activity it starts, and saves a picture of
 * each screen under target/screens/. Run by the README's start command; tests start the app
 * through {@link #start()}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        // setup() runs create, start, resume and visible, so the loading screen is laid out and
        // has a size before it is drawn.
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
        save(loading.get());
        MainActivity main = next(loading);
        // Waiting for the chart's first rows makes the saved picture show loaded content. The
        // wait's result is not checked, so a timeout still saves whatever is on screen.
        runUntil(() -> chartRows(main) > 0, 30000);
        save(main);
    }

    /** Starts the app from its launcher activity and gives the main screen once it is up. */
    public static MainActivity start() {
        // The reset comes before any activity is built, so nothing held by the previous test's
        // screens is reused.
        newProcess();
        return next(Robolectric.buildActivity(LoadingActivity.class).setup());
    }

    /** A new process: the app's singletons that hold state (database, screens, ads) start empty. */
    public static void newProcess() {
        // Only a static field whose declared type is exactly the class itself is cleared, the
        // usual holder of a single instance. Other statics, and fields typed as a subclass or
        // interface, keep their values.
        for (Class<?> type : new Class<?>[] {LogicFactory.class, Bridge.class, AdDialog.class, AdBox.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    try {
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        // A reflection failure becomes a test failure instead of a checked
                        // exception every caller would have to declare.
                        throw new AssertionError(e);
                    }
                }
            }
        }
    }

    private static MainActivity next(ActivityController<? extends Activity> from) {
        // The one-element array lets the lambda store the intent it finds, because captured locals
        // must be effectively final.
        Intent[] started = new Intent[1];
        runUntil(() -> (started[0] = shadowOf(from.get()).getNextStartedActivity()) != null, 30000);
        // The outgoing activity pauses before the incoming one is built and stops after it, the
        // same order the platform uses when one activity starts another.
        from.pause();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        from.stop();
        // The loading activity is destroyed only if it finished itself; otherwise it stays stopped
        // behind the main screen.
        if (from.get().isFinishing()) {
            from.destroy();
        }
        return main;
    }

    /** Rows of the music tab's song chart, the first screen MainActivity shows. */
    public static int chartRows(MainActivity main) {
        return rows(main.findViewById(R.id.data_list_01));
    }

    /** A list's rows without its footers. */
    public static int rows(ListView list) {
        // Footer views are counted by the adapter the ListView wraps, so they are subtracted: 20
        // songs plus one footer gives 20. Header views are not subtracted, and a list without an
        // adapter gives 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /**
     * The first fragment that is an instance of the class wins, subclasses included. If none is
     * found, the test fails with the class's name.
     */
    public static <T extends Fragment> T fragment(MainActivity main, Class<T> screen) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (screen.isInstance(f)) {
                return screen.cast(f);
            }
        }
        throw new AssertionError("no " + screen.getSimpleName());
    }

    public static <T extends View> T view(MainActivity main, Class<? extends Fragment> screen, int id) {
        return fragment(main, screen).getView().findViewById(id);
    }

    public static boolean shown(MainActivity main, Class<? extends Fragment> screen) {
        // Only the fragment's hidden state is checked, not the visibility of its views.
        return !fragment(main, screen).isHidden();
    }

    /** Drags a row of a DragListView by its handle and lets it go over another row. */
    public static void drag(ListView list, int from, int to) {
        // from and to are indexes among the children currently laid out, not adapter positions.
        View handle = list.getChildAt(from).findViewById(R.id.dragger);
        Rect rect = new Rect();
        handle.getDrawingRect(rect);
        // The handle's rectangle is moved into the list's coordinates because every event below
        // goes to the list.
        list.offsetDescendantRectToMyCoords(handle, rect);
        View target = list.getChildAt(to);
        touch(list, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        // The move goes 5 px below the target's top, so the dragged row crosses into the target
        // before the release at the target's middle.
        touch(list, MotionEvent.ACTION_MOVE, rect.centerX(), target.getTop() + 5);
        touch(list, MotionEvent.ACTION_UP, rect.centerX(), target.getTop() + target.getHeight() / 2);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal and meta state is 0. Each call builds an event of its
        // own, so a gesture's events do not share a down time.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is handed back to the pool after dispatch, and the looper is idled so work the
        // list posts in response runs before the next event.
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock going with real time, until the condition holds. */
    public static boolean runUntil(java.util.function.BooleanSupplier condition, long millis) {
        // The deadline uses the wall clock, not the looper's clock, which this loop moves forward
        // itself.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Each round moves the looper's clock 20 ms, running the tasks that become due, then
            // sleeps 20 ms so background threads can progress. With 30000 ms, that is at most
            // about 1500 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the caller can still see it, and the wait
                // counts as failed.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    private static void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out; a width or height of 0 would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. Each activity class writes one file named
        // after its simple name, so a later run overwrites it.
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getName() + " -> " + file);
    }
}
