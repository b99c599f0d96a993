/*
 * Walks the launch flow as a user would see it, printing instead of asserting. It opens
 * SplashActivity from a launcher intent, then repeatedly advances the main looper, prints a shown
 * dialog's visible texts or a countdown change, and opens each newly started activity in turn. It
 * stops at a showing dialog, on reaching ElfinFreeActivity, or after 300 steps.
 */
package com.zalrezo.elfin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrezo.elfin.activity.ElfinFreeActivity;
import com.zalrezo.elfin.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.TimeUnit;

import vendor.VendorServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (start.sh runs it; the plain test run leaves it out): opens SplashActivity as Android's launcher
 * would, then each activity that the app starts, lets time pass and prints what the user would see.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The returned server is not kept; only the proxy and trust settings it installs matter,
        // and replies come from the checked-in properties file.
        VendorServer.proxy(new File("stubs/vendor.properties"));
        Activity activity = open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        String countdown = "";
        // 300 steps of 100 ms give 30 s of looper time, which covers the 5 s ad countdown.
        for (int step = 0; step < 300 && !(activity instanceof ElfinFreeActivity); step++) {
            // A short real sleep lets request threads make progress between looper steps.
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                // Ends the run here because a dialog goes away only on a tap, and this run never
                // taps.
                System.out.println("dialog:" + texts(dialog.getWindow().getDecorView()) + " (waits for a tap)");
                return;
            }
            TextView time = activity.findViewById(R.id.id_countdown_time);
            // The label is null on screens without a countdown; only changes are printed, so each
            // value appears once.
            if (time != null && !countdown.equals(time.getText().toString())) {
                countdown = time.getText().toString();
                System.out.println("countdown: " + countdown);
            }
            // One started intent is taken per step; any further one is picked up on a later step.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                activity = open(next);
            }
        }
        System.out.println(activity instanceof ElfinFreeActivity ? "done" : "nothing more happens");
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        System.out.println("activity: " + intent);
        // Loads the target class from the intent's component, so every intent opened here must be
        // explicit.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String texts(View view) {
        // Hidden subtrees contribute nothing, so only what the user can see is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return " [" + ((TextView) view).getText() + "]";
        }
        String texts = "";
        // Recurses only into ViewGroups, so other views without text add an empty string; a
        // message with two buttons prints something like " [message] [a] [b]".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }
}
