/*
 * Runs a single JUnit test that drives the app's activities in one chain. start launches the
 * launcher activity, keeps launching whatever activity the current one starts until none follows
 * within the wait, and then exercises Home. Every screen passes through launch, settle and show in
 * that order. screenCount, the only state, numbers the output files in the same order. Waiting
 * combines Robolectric looper time with real sleeps, so background threads get wall-clock time to
 * finish.
 */
package com.sytanor.radio.hotmixradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's start (README "Start"), not a test of CI: Robolectric launches the manifest's
 * launcher activity with the launcher intent against the radio stand-in, follows each activity
 * the app starts, and for each screen writes target/screens/NN-name.png and prints the visible
 * texts. On Home it opens the drawer, then taps the first station of the grid as a user would and
 * shows the player in portrait and landscape.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost extends RadioTestCase {
    /**
     * show increments it before use, so the first launched activity's file is 01-<its simple
     * name>.png.
     */
    private int screenCount;

    @Test
    public void start() throws Exception {
        // The launcher intent carries an explicit component, which launch needs in order to find
        // the activity class.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<? extends Activity> controller = launch(launcher);
        Intent next;
        // Each step replaces the controller, so only the last activity in the chain is inspected
        // below; earlier controllers are left as they are.
        while ((next = waitForNextActivity(controller.get())) != null) {
            controller = launch(next);
        }
        Activity current = controller.get();
        // The drawer and player steps run only when the chain ends on HomeActivity; any other
        // final screen is captured by launch alone.
        if (current instanceof HomeActivity) {
            DrawerLayout drawer = current.findViewById(R.id.drawer_layout);
            drawer.openDrawer(Gravity.LEFT);
            // The drawer is opened in code, and settle gives its slide time to finish before the
            // capture.
            settle(1000);
            show(current, "drawer");
            drawer.closeDrawer(Gravity.LEFT);
            GridView grid = current.findViewById(R.id.gridview_stations_home);
            // This needs the grid to be laid out with at least one child after the earlier
            // settles; performItemClick goes through the grid's item click listener just as a tap
            // would.
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            settle(4000);
            show(current, "player");
            // "+land" adds the orientation to the w360dp-h640dp-xhdpi qualifiers. recreate then
            // rebuilds the activity under the new configuration, and controller.get() returns the
            // new instance.
            RuntimeEnvironment.setQualifiers("+land");
            controller.recreate();
            settle(4000);
            show(controller.get(), "player-land");
        }
    }

    private ActivityController<? extends Activity> launch(Intent intent) throws Exception {
        // Class.forName uses the component's class name, so an intent without a component would
        // throw here; waitForNextActivity filters those out.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, post-create, resume and visible, so
        // the window has a laid-out decor view for show.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        settle(5000);
        show(controller.get(), type.getSimpleName());
        return controller;
    }

    private Intent waitForNextActivity(Activity activity) throws Exception {
        // Polls up to 100 times with settle(100) between tries, which gives an activity about 10
        // seconds to start the next one; null ends the chain.
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // getNextStartedActivity removes each intent it returns, so started intents without a
            // component, such as implicit ones, are consumed and skipped.
            if (next != null && next.getComponent() != null) {
                return next;
            }
            settle(100);
        }
        return null;
    }

    /**
     * Lets real and Robolectric time run for a while, so answers arrive and animations end.
     */
    private void settle(long millis) throws Exception {
        // The loop runs in steps of 50 ms, so settle(1000) makes 20 rounds. A value that is not a
        // multiple of 50 rounds up; for example, 120 gives 3 rounds.
        for (long i = 0; i < millis; i += 50) {
            // idleFor advances the main looper's clock and runs tasks that fall due within it,
            // while the sleep gives real threads the same amount of time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap is sized from the decor view's laid-out size; a width or height of 0 would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Cross-fades start on the first draw: draw once, let them run, then draw the screen
        root.draw(new Canvas(bitmap));
        settle(600);
        // Clearing to transparent drops the first frame, so the second draw is not composited over
        // it.
        bitmap.eraseColor(0);
        root.draw(new Canvas(bitmap));
        File file = new File(String.format("target/screens/%02d-%s.png", ++screenCount, name));
        // mkdirs creates target/screens relative to the working directory on first use; its result
        // is ignored once the folder exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("SCREEN " + file + ":" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown checks the view and all its ancestors, so a hidden parent cuts off its whole
        // subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty TextViews are left out. The texts are listed depth-first, one per indented line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
