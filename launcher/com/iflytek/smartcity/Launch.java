/*
 * Drives the app inside one Robolectric test, once per launch. It keeps a stack of activity
 * controllers, with the request code of each kept at the same index in a parallel list. Each pass
 * of the timed loop runs the main looper, runs queued services, pushes newly started activities,
 * pops finished ones and sends their results down, and may tap a view. screenshot writes a frame
 * only when it differs from the last one saved, and after each launch the leftover activities are
 * torn down from the top.
 */
package com.iflytek.smartcity;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does, under Robolectric: the Application from the manifest, then
 * its launcher activity; runs the main looper, starts what the app starts (activities, services),
 * prints each activity started and saves a PNG of each screen it shows in target/screens.
 * Settings (-D): taps=id1,id2 (views tapped in turn, each on the first screen that has it),
 * grant=permission,... (granted before the start), launches=N (starts again, same device state),
 * seconds=S (how long each launch runs, 10 by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    /**
     * Controllers of live activities, bottom first; the last entry is the activity on top.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Request code for the stack entry at the same index, or -1 when no result was asked for; both
     * lists are always added to and removed from together.
     */
    private final List<Integer> requestCodes = new ArrayList<>();
    /**
     * Count of saved frames, used as a two-digit prefix, e.g. the third save is
     * "03-MainActivity.png".
     */
    private int shot;
    /**
     * Last frame saved, across every activity and launch; an identical new frame is not written
     * again.
     */
    private Bitmap last;
    /**
     * Advanced only on passes that have an activity on top; every fifth such pass takes a periodic
     * frame.
     */
    private int tick;

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String grant = System.getProperty("grant", "");
        if (!grant.isEmpty()) {
            shadowOf(app).grantPermissions(grant.split(","));
        }
        // split turns an unset property into [""], and remove("") drops that one empty entry.
        List<String> taps = new ArrayList<>(Arrays.asList(System.getProperty("taps", "").split(",")));
        taps.remove("");
        // getInteger falls back to the default when the property is missing or not a number;
        // seconds is a long so seconds * 1000 is computed without int overflow.
        int launches = Integer.getInteger("launches", 1);
        long seconds = Integer.getInteger("seconds", 10);
        for (int n = 1; n <= launches; n++) {
            System.out.println("== launch " + n);
            // The manifest must declare a launcher activity, because start reads this intent's
            // component.
            Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            start(main, -1);
            long end = System.currentTimeMillis() + seconds * 1000;
            while (System.currentTimeMillis() < end) {
                // Advances the main looper's clock by 200 ms and runs what is due; the real sleep
                // lets background threads move on.
                shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
                startServices(app);
                ShadowActivity.IntentForResult next;
                // Each start moves the new activity to the top, so the loop then reads that
                // activity's starts; intents still queued on a lower activity wait until it is on
                // top again.
                while (!stack.isEmpty() && (next = shadowOf(stack.get(stack.size() - 1).get()).getNextStartedActivityForResult()) != null) {
                    start(next.intent, next.requestCode);
                }
                Intent intent;
                // Starts made through the application context are taken only when no activity is
                // open.
                while (stack.isEmpty() && (intent = shadowOf(app).getNextStartedActivity()) != null) {
                    start(intent, -1);
                }
                // Runs after the starts so that an activity finished in this pass is removed and
                // its result is delivered before the screenshot and the tap.
                finishDone();
                if (!stack.isEmpty() && ++tick % 5 == 0) screenshot(stack.get(stack.size() - 1).get());
                if (!taps.isEmpty() && !stack.isEmpty()) {
                    Activity top = stack.get(stack.size() - 1).get();
                    // getIdentifier returns 0 for an unknown name; the first tap then stays at the
                    // head of the list, and the later ones wait behind it.
                    int id = top.getResources().getIdentifier(taps.get(0), "id", top.getPackageName());
                    View v = id == 0 ? null : top.findViewById(id);
                    if (v != null) {
                        System.out.println("tap " + taps.remove(0) + " on " + top.getClass().getSimpleName());
                        v.performClick();
                    }
                }
            }
            // Tears down from the top; the application and its state carry over into the next
            // launch.
            while (!stack.isEmpty()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
            }
        }
    }

    private void start(Intent intent, int requestCode) throws Exception {
        // The intent must name its component explicitly, and asSubclass throws if that class is
        // not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("activity started: " + cls.getName() + (requestCode >= 0 ? " (for result " + requestCode + ")" : ""));
        // The old top is only paused; finishDone resumes it when it is back on top.
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
        // setup drives create, start, resume and visible in turn.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        stack.add(c);
        requestCodes.add(requestCode);
        // Lets work posted during creation run before the first frame is taken.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        screenshot(c.get());
    }

    private void finishDone() {
        // Goes from the top down, so removing index i never shifts an index still to be visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing()) continue;
            // The shadow is taken before destroy so that the result set through setResult can
            // still be read.
            ShadowActivity s = shadowOf(a);
            ActivityController<? extends Activity> c = stack.remove(i);
            int code = requestCodes.remove(i);
            System.out.println("activity finished: " + a.getClass().getName());
            c.pause().stop().destroy();
            // The result goes to the entry now just below, e.g. stack [A, B] with B started for
            // code 7 finishing gives A onActivityResult(7, ...); the bottom entry has no one to
            // receive it.
            if (code >= 0 && i > 0) {
                shadowOf(stack.get(i - 1).get()).callOnActivityResult(code, s.getResultCode(), s.getResultIntent());
            }
            // True only when the removed entry was the top: with [A, B, C], C finishing leaves
            // size 2 == i, so B resumes; B finishing instead leaves C on top and nothing resumes.
            if (i == stack.size() && i > 0) {
                stack.get(i - 1).resume();
                screenshot(stack.get(i - 1).get());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startServices(Application app) throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            System.out.println("service started: " + cls.getName());
            // An IntentService runs onHandleIntent right here, on this thread; any other service
            // gets onStartCommand with flags 0 and startId 1.
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create().handleIntent();
            } else {
                Robolectric.buildService((Class<? extends Service>) cls, intent).create().startCommand(0, 1);
            }
        }
    }

    private void screenshot(Activity activity) {
        try {
            View root = activity.getWindow().getDecorView();
            // Before layout the size is 0, and createBitmap rejects a zero width or height, so
            // each side is at least 1.
            int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            if (last != null && last.sameAs(bitmap)) return;
            last = bitmap;
            File dir = new File("target/screens");
            dir.mkdirs();
            File file = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + file);
        } catch (Exception e) {
            System.out.println("no screen of " + activity.getClass().getSimpleName() + ": " + e);
        }
    }
}
