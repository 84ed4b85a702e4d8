package com.ixvevel.daren;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldarix.upsdk.UpsMainActivity;
import com.ixvevel.daren.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Stands in for the phone: starts the stub server, launches the app under Robolectric, prints each
 * screen reached (activity and visible texts) and saves it as target/screens/n-Activity.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, qualifiers = "w360dp-h720dp")
public class StartApp {
    private final File mScreens = new File("target/screens");
    private int mCount;

    @Test
    public void start() throws Exception {
        File[] old = mScreens.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        mScreens.mkdirs();
        StubServer server = StubServer.startDefault().useAsProxy();
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            show(splash);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            Intent home = null;
            for (int i = 0; i < 200 && home == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                for (Intent next = app.getNextStartedActivity(); next != null; next = app.getNextStartedActivity()) {
                    if (next.getComponent() != null
                            && UpsMainActivity.class.getName().equals(next.getComponent().getClassName())) {
                        home = next;
                    }
                }
                if (home == null) {
                    Thread.sleep(50);
                }
            }
            assertNotNull("home screen not reached; last toast: " + ShadowToast.getTextOfLatestToast(), home);

            Activity main = Robolectric.buildActivity(UpsMainActivity.class, home).setup().get();
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            show(main);
        } finally {
            server.stop();
        }
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        String name = activity.getClass().getSimpleName();
        System.out.println("[" + (++mCount) + "] " + activity.getClass().getName());
        printTexts(root);
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            int w = activity.getResources().getDisplayMetrics().widthPixels;
            int h = activity.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(mScreens, mCount + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("    saved " + png.getPath());
    }

    private void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("    " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
