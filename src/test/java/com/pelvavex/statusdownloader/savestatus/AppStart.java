/*
 * Walks through the app's screens in a Robolectric run. It resolves the launcher intent and builds
 * that activity through setup. It prints the visible texts of the activity and of any dialog that
 * is showing, and writes a PNG of its decor view to target/screens. It then waits for the activity
 * to start another one and repeats with that intent. The chain ends when an activity starts
 * nothing within five seconds.
 */
package com.pelvavex.statusdownloader.savestatus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host does: the ad-config stand-in running, the launcher activity, then each
 * activity it starts in turn. Prints which screen shows and its texts, and writes a picture of each
 * screen to target/screens. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.resetStorage();
        TestSupport.serveAdConfig(TestSupport.shippedAdConfig());
        Context context = RuntimeEnvironment.getApplication();
        // The first screen is whatever activity the manifest marks as launcher, not a class named
        // in this test.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        File screens = new File("target/screens");
        screens.mkdirs();
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("== Screen: " + type.getSimpleName());
            View root = activity.getWindow().getDecorView();
            // The dialog is read before idling, so a dialog shown only after the idle is missed.
            // isShowing below filters out one left over from an earlier screen.
            Dialog dialog = ShadowDialog.getLatestDialog();
            TestSupport.idle();
            print(root, "  ");
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  [dialog]");
                print(dialog.getWindow().getDecorView(), "    ");
            }
            // The size comes from Robolectric's layout of the decor view. A width or height of
            // zero would make createBitmap throw.
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream(new File(screens, type.getSimpleName() + ".png"))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Polls every 10 ms for up to 5000 ms, idling each round so posted work can start the
            // next activity.
            long deadline = System.currentTimeMillis() + 5000;
            while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
                TestSupport.idle();
                Thread.sleep(10);
            }
            // getNextStartedActivity takes the intent that peek only looked at. A null here ends
            // the loop.
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                System.out.println("  -> starts " + intent.getComponent().getShortClassName());
            }
        }
    }

    private static void print(View view, String indent) {
        // Views that aren't shown are skipped together with their children.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out. Nested ViewGroups are walked depth-first in child order, all
        // at the same indent.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
