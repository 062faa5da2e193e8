/*
 * Brings up a simulated device and launches one app activity under Robolectric, then records what
 * it shows. A local server, a mounted storage card with free-space figures and an enabled GPS
 * provider are all set before the activity is built, so its startup code sees them. The activity
 * comes from a system property or from a scan of the manifest. Clicks named by id are replayed,
 * the window is rendered to a PNG, and the content tree is printed, followed by any dialog still
 * showing.
 */
package com.ellaza.android.trybuynavi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test (name does not match surefire's includes): starts a launcher activity under
 * Robolectric (-Dlaunch.activity=class name; default the manifest's first launcher), optionally
 * clicks views by id name (-Dlaunch.click=a,b), writes target/screenshots/launch.png and prints
 * the view tree.
 * Run: mvn test -Dtest=LaunchApp [-Dlaunch.activity=...] [-Dlaunch.click=button]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        // the app's servers: the stand-in on a loopback port (sets trybuynavi.server)
        com.ellaza.stubs.server.StandInServer.start();
        // a device with its storage card in
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        java.io.File card = android.os.Environment.getExternalStorageDirectory();
        // The three figures are total, free and available block counts. A second entry covers the
        // mapbar folder under the card, so a StatFs built on that path also gets figures.
        org.robolectric.shadows.ShadowStatFs.registerStats(card, 100000, 50000, 50000);
        org.robolectric.shadows.ShadowStatFs.registerStats(new java.io.File(card, "mapbar"), 100000, 50000, 50000);
        // and its GPS switched on
        android.provider.Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.System.LOCATION_PROVIDERS_ALLOWED, "gps");
        org.robolectric.Shadows.shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        String name = System.getProperty("launch.activity", "");
        // If the manifest scan also yields an empty name, the package manager's launch intent is
        // used instead.
        if (name.isEmpty()) name = firstLauncher(pkg);
        Intent intent = name.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg)
                : new Intent(Intent.ACTION_MAIN).setClassName(pkg, name);
        // getLaunchIntentForPackage returns null when the package has no launcher activity.
        if (intent == null) throw new IllegalStateException("no launcher activity for " + pkg);
        Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and visible, so the decor view
        // is laid out and has a size to draw at.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        String clicks = System.getProperty("launch.click", "");
        // Splitting an empty property gives one empty string, and the continue skips it; stray
        // commas as in "a,,b" are skipped the same way.
        for (String click : clicks.split(",")) {
            if (click.isEmpty()) continue;
            // getIdentifier returns 0 when no id resource has that name.
            int id = activity.getResources().getIdentifier(click, "id", pkg);
            // an ActivityGroup shows its screen inside itself
            Activity shown = activity instanceof android.app.ActivityGroup
                    ? ((android.app.ActivityGroup) activity).getLocalActivityManager().getCurrentActivity() : activity;
            shown.findViewById(id).performClick();
            // what the click starts may work on a thread and post its answer
            Thread.sleep(1000);
            // The real sleep gives worker threads time to finish. Idling the paused main looper
            // then runs their posted messages, including any delayed up to two simulated seconds.
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        }
        View root = activity.getWindow().getDecorView();
        // The size follows the w360dp-h640dp qualifier, and at mdpi one dp is one pixel.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("launch.out", "target/screenshots/launch.png"));
        // getAbsoluteFile gives a bare relative file name a parent directory to create.
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("launched " + cls.getName() + " -> " + out.getAbsolutePath());
        // Starts at the content frame, so the window decor around it is left out of the printout.
        dump(activity.findViewById(android.R.id.content), "");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The latest dialog may already have been dismissed, hence the isShowing check.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog over it:");
            dump(dialog.getWindow().getDecorView(), "  ");
        }
    }

    /** the manifest's first MAIN/LAUNCHER activity (the package manager's order is not the manifest's) */
    private static String firstLauncher(String pkg) throws java.io.IOException {
        String xml = new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
        // Captures the name of an activity tag when category.LAUNCHER appears before the next
        // activity open or close tag, so the match cannot run on into a later activity. DOTALL
        // lets the dot cross line breaks.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(
                "<activity[^>]*android:name=\"([^\"]+)\"(?:(?!</activity>|<activity).)*category.LAUNCHER",
                java.util.regex.Pattern.DOTALL).matcher(xml);
        if (!m.find()) return "";
        // A relative name such as ".Main" in package "com.x" becomes "com.x.Main".
        return m.group(1).startsWith(".") ? pkg + m.group(1) : m.group(1);
    }

    private static void dump(View v, String indent) {
        // Views without an id carry View.NO_ID, which is -1, so only positive ids are looked up.
        String id = v.getId() > 0 ? safeName(v) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Bounds are window coordinates plus size. Hidden views print their state instead.
        String where = v.getVisibility() == View.GONE ? " (gone)"
                : v.getVisibility() == View.INVISIBLE ? " (invisible)"
                : " [" + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight() + "]";
        System.out.println(indent + v.getClass().getSimpleName() + id + text + where);
        // A GONE group's children are not listed, but an invisible group is still descended into.
        if (v instanceof ViewGroup && v.getVisibility() != View.GONE)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    private static String safeName(View v) {
        // getResourceEntryName throws Resources.NotFoundException, a RuntimeException, for ids
        // that have no resource entry, such as those from View.generateViewId.
        try { return " #" + v.getResources().getResourceEntryName(v.getId()); }
        catch (RuntimeException e) { return ""; }
    }
}
