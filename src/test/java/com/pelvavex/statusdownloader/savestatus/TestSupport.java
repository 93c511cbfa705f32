/*
 * Holds static helpers shared by the three test classes: a fixed external storage root that is
 * wiped per test, a local ad-config server fed from a JSON file, fake installed apps with launcher
 * activities, small PNG files with chosen modification times, main-looper idling, forced layout
 * for RecyclerView items, and a text search over a view tree. The storage root and the server are
 * process-wide statics, so every test in one JVM shares them. resetStorage must run before a test
 * writes files, and serveAdConfig before a launch that fetches the config.
 */
package com.pelvavex.statusdownloader.savestatus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import adconfig.AdConfigServer;

/** Shared set-up of the tests: storage, other apps, the ad-config stand-in, the main looper. */
final class TestSupport {

    /** One fixed external storage folder: the FileProvider keeps the root it first sees. */
    static final File STORAGE = new File("target/test-storage").getAbsoluteFile();
    /**
     * The server reads this file on each request; serveAdConfig rewrites it, and SplashTest
     * overwrites it to make the server fail.
     */
    static final File AD_CONFIG = new File("target/test-ad-config.json").getAbsoluteFile();
    /**
     * Started lazily on first use and kept for the rest of the JVM.
     */
    private static AdConfigServer server;

    private TestSupport() {
    }

    /**
     * Deletes the whole tree, recreates it, and points the shadow environment's external storage
     * at it; the test fails if mkdirs returns false.
     */
    static File resetStorage() throws IOException {
        delete(STORAGE);
        assertTrue(STORAGE.mkdirs());
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        return STORAGE;
    }

    /**
     * Depth-first: listFiles returns null for plain files and missing paths, which ends the
     * recursion, and the ignored delete result lets a missing root pass.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Starts the stand-in once, at the URL the native library names, answering from AD_CONFIG. */
    static void serveAdConfig(JSONObject config) throws IOException {
        // The file is written on every call before the server check, so later calls change the
        // answers without a restart.
        Files.write(AD_CONFIG.toPath(), config.toString().getBytes("UTF-8"));
        if (server == null) {
            server = AdConfigServer.start(new SplshActivity().stringFromJNI(), AD_CONFIG);
        }
    }

    static JSONObject shippedAdConfig() throws Exception {
        // Resolved against the working directory in which the tests run.
        return new JSONObject(new String(Files.readAllBytes(new File("stubs/ad-config.json").toPath()), "UTF-8"));
    }

    /** Installs another app with a launcher activity. */
    static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Registering the package makes the package manager report it as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = packageName + ".Main";
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        // The launcher entry lets a query for the package's main launcher intent resolve to
        // packageName + ".Main".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, resolve);
    }

    static File image(File dir, String name, long lastModified) throws IOException {
        // The mkdirs result is ignored because the folder may already exist.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Asserted because the ordering and age tests depend on these timestamps.
        assertTrue(file.setLastModified(lastModified));
        return file;
    }

    static void idle() {
        // Runs posted and delayed main-looper tasks that fall due within 20 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Idles the main looper until the condition holds, for real threads such as AsyncTask's. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // A 10 s wall-clock deadline; each pass idles 20 ms of looper time and then sleeps 10 ms
        // of real time so other threads can progress.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle();
            Thread.sleep(10);
        }
    }

    static void layout(View root) {
        // Exact 1080 × 1920 specs give the tree a real size, so a RecyclerView lays out and binds
        // its visible holders.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    static View item(RecyclerView recycler, int position) {
        layout(recycler.getRootView());
        // Without that layout pass, findViewHolderForAdapterPosition returns null; positions past
        // the first screen still have no holder.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** True when a visible TextView under root shows text, such as a Snackbar's. */
    static boolean shows(View root, String text) {
        // isShown also requires every ancestor to be visible, so hidden text does not count.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static ComponentName component(Class<?> activity) {
        // Builds the component of one of this app's activities, for comparison with started
        // intents.
        return new ComponentName(RuntimeEnvironment.getApplication(), activity);
    }
}
