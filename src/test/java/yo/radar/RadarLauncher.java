/*
 * Its static runFor is also how RadarFragmentTest lets time pass. Each extra is put in the intent
 * only when its property is set: the ids, URL and category as strings, extra_api as an int, and
 * the coordinates as doubles.
 */
package yo.radar;

import android.app.Activity;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

import yo.app.R;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the radar screen the way Android does, with an intent built from the -D properties
 * named like its extras, runs it for a few seconds, prints what it shows and saves
 * target/radar.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadarLauncher {

    @Test
    public void run() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RadarActivity.class);
        for (String name : new String[]{"extra_resolved_location_id", "extra_base_url", "extra_network_id",
                "extra_content_provider_id", "extra_loc_cat"}) {
            if (System.getProperty(name) != null) intent.putExtra(name, System.getProperty(name));
        }
        if (System.getProperty("extra_api") != null)
            intent.putExtra("extra_api", Integer.parseInt(System.getProperty("extra_api")));
        for (String name : new String[]{"extra_lat", "extra_long"}) {
            if (System.getProperty(name) != null) intent.putExtra(name, Double.parseDouble(System.getProperty(name)));
        }
        Activity activity = Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
        // Five seconds, longer than the two the tests wait, before anything is read.
        runFor(5000);

        ViewGroup content = activity.findViewById(R.id.content);
        // The progress bar exists under content only on the loading scene, so its absence means
        // the main one.
        System.out.println("Scene: " + (content.findViewById(R.id.progress_bar) != null ? "loading" : "main"));
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        printTexts(activity.getWindow().getDecorView());

        View root = activity.getWindow().getDecorView();
        // The decor view must already have been laid out, since createBitmap throws on a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode is what makes this draw real pixels.
        root.draw(new Canvas(bitmap));
        // target/ is relative to the working directory and must already exist, or FileOutputStream
        // throws.
        try (FileOutputStream out = new FileOutputStream("target/radar.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/radar.png");
    }

    // Lets the main looper run while the background loads come in.
    static void runFor(long millis) throws InterruptedException {
        // Each 50 ms step advances the looper's clock and also sleeps, giving background threads
        // real time to post results that the next idle runs; 1200 ms is 24 steps.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("Text: " + ((TextView) view).getText().toString().replace('\n', ' '));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
