// The start: runs hexin in its host, Robolectric (the host's part, not a test). README: `mvn -B -ntp test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false`.
package com.solrovo.hexin.host;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrovo.hexin.MainActivity;
import com.solrovo.hexin.server.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        Server.start();
        // The server and the two location properties are set before the activity is built, because
        // LocationClient.start reads hexin.city when it is called and reports no fix if it is
        // unset.
        System.setProperty("hexin.city", "深圳市");
        System.setProperty("hexin.district", "南山区");
        // Granted ahead of time, these make ContextCompat.checkSelfPermission report them as
        // granted, so a PermissionGen request for them finds none denied and runs its
        // @PermissionSuccess method at once, with no dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CONTROL_LOCATION_UPDATES,
                Manifest.permission.LOCATION_HARDWARE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Forty rounds of a 100 ms sleep followed by idle give about four seconds for background
        // threads, such as SMSSDK's deliver, to post to the main looper; each idle then runs what
        // has been posted by that point.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The decor view is measured and laid out at exactly 1080 by 1920, the bitmap's size, so
        // the drawn screenshot covers the whole window.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    /**
     * A depth-first walk that prints the text of each non-empty TextView, buttons included. It
     * returns at any view that is not VISIBLE, so a hidden subtree prints nothing even when its
     * children are visible.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
