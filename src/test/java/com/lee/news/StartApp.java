package com.lee.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as its users do, in Robolectric: the stand-in feed server, then the manifest's
 * launcher activity through NewsApplication, on a phone-sized screen. Once the first sync has landed it prints the title and
 * the rows of the list on screen and writes the screen to target/start.png. A run, not a test
 * (surefire's default includes leave it out):
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The feed server must be listening before setup() starts the first sync.
        TestSupport.server();
        Context app = RuntimeEnvironment.getApplication();
        // The launcher is resolved from the manifest, so the run follows whichever activity is
        // marked MAIN/LAUNCHER.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo launcher = app.getPackageManager().resolveActivity(main, 0).activityInfo;
        main.setClassName(launcher.packageName, launcher.name);
        // setup() runs create, start, resume and visible, so the window exists and the first sync
        // intent is already queued.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class), main)
                .setup().get();

        // Robolectric does not run started services by itself, so the list stays empty without
        // this call.
        TestSupport.runStartedSyncs();
        final View screen = activity.getWindow().getDecorView();
        // The list may not exist yet on the first check, hence the null test before counting rows.
        TestSupport.waitFor(() -> findList(screen) != null && findList(screen).getChildCount() > 0);
        ListView list = findList(screen);
        // A moment more for the thumbnails to arrive.
        final long end = System.currentTimeMillis() + 1500;
        // waitFor keeps idling the main looper while the time passes, so image responses get
        // delivered. A plain sleep would not deliver them.
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);

        System.out.println(activity.getTitle());
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(list.getChildAt(i), row);
            // A row with no shown TextView is taken to be the ad row.
            System.out.println("  " + (row.length() > 0 ? row.toString() : "[ad]"));
        }

        // Drawn at the decor view's laid-out size. NATIVE graphics mode is what gives the bitmap
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/start.png");
    }

    private static ListView findList(View view) {
        // Only a shown ListView counts, so hidden lists are skipped. The first match in
        // depth-first order wins.
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static void texts(View view, StringBuilder row) {
        // Hidden TextViews are skipped. Shown ones join as "Headline | Prologue".
        if (view instanceof TextView && view.isShown()) {
            row.append(row.length() > 0 ? " | " : "").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
