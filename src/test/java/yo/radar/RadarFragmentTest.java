/*
 * Drives the radar activity under Robolectric against a local HTTP server run as a separate Java
 * process on port 8089. The tests check the map camera, the timeline and weather cells, playback,
 * touch seeking, the debug panel, layouts and error cases. Each test builds the activity from an
 * intent naming the server and place, then lets the main looper and the background loads run for a
 * set time through RadarLauncher.runFor before it reads any view. reset puts the license flag and
 * the debug switch back after every test.
 */
package yo.radar;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Socket;

import rs.lib.RsDebug;
import yo.app.R;
import yo.host.Host;
import yo.radar.tile.view.RadarTimeControlBar;
import yo.radar.tile.view.WeatherCellsBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the radar screen against the stand-in server, started the way the README starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class RadarFragmentTest {
    /**
     * Must match the port that startServer polls.
     */
    private static final String SERVER = "http://127.0.0.1:8089";
    private static Process server;
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // The path is relative, so the tests must run from the directory that holds stubs/;
        // inheritIO puts the server's output in the test log.
        server = new ProcessBuilder("java", "stubs/server/RadarServer.java").inheritIO().start();
        // Polls up to 200 times, 100 ms apart, about 20 s in all; if no connection ever succeeds
        // the loop just ends and the tests fail on their own.
        for (int i = 0; i < 200; i++) {
            try (Socket socket = new Socket("127.0.0.1", 8089)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @After
    public void reset() {
        // Some tests turn these on, so this keeps them from carrying into the next test.
        Host.getInstance().getModel().getLicenseInfo().setFullVersion(false);
        RsDebug.enabled = false;
    }

    private void start(String baseUrl, String place) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RadarActivity.class)
                .putExtra("extra_base_url", baseUrl).putExtra("extra_resolved_location_id", place)
                .putExtra("extra_api", 2).putExtra("extra_loc_cat", "world")
                .putExtra("extra_lat", 51.5).putExtra("extra_long", -0.12);
        activity = Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
        // Two seconds of looper and wall time let the loads from the server arrive.
        RadarLauncher.runFor(2000);
    }

    private CameraPosition camera() {
        // A one-element array lets the anonymous callback hand the map out.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((RadarActivity) activity).getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        // getMapAsync posts its callback, so the main looper is idled to run it before map[0] is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return map[0].getCameraPosition();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private RadarTimeControlBar controlBar() {
        return (RadarTimeControlBar) view(R.id.control_bar);
    }

    private SeekBar seekBar() {
        // TimeLineSeekBar.getSeekBar gives the SeekBarWithLabel, whose getSeekBar gives the
        // Android bar.
        return controlBar().getSeekBar().getSeekBar().getSeekBar();
    }

    private int icon(int cell) {
        ImageView image = (ImageView) controlBar().getSeekBar().getWeatherCellsBar().getChildAt(cell);
        // Robolectric's shadow keeps the resource id the drawable was made from, so it compares to
        // R.drawable ids.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensOnThePlaceWithCellsTimelineAndBuyButton() throws Exception {
        start(SERVER, "london");
        CameraPosition camera = camera();
        assertEquals(51.5, camera.target.latitude, 0);
        assertEquals(-0.12, camera.target.longitude, 0);
        assertEquals(6, camera.zoom, 0);
        // No progress bar in the tree means the loading scene has given way to the main one.
        assertNull(view(R.id.progress_bar));
        assertEquals(View.VISIBLE, view(R.id.control_section).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.control_bar_legend).getVisibility());
        // 13 frames, one a step, starting on the live frame in the middle.
        assertEquals(12, seekBar().getMax());
        assertEquals(6, seekBar().getProgress());
        // Child 0 is the play button, as playWalksTheFramesToTheEndAndStops shows; it stays hidden
        // without the full version.
        assertEquals(View.INVISIBLE, controlBar().getChildAt(0).getVisibility());

        // Four cells, each half an hour: the most precipitation wins, and in the live cell a
        // forecast of more precipitation than the current weather wins over it.
        WeatherCellsBar cells = controlBar().getSeekBar().getWeatherCellsBar();
        assertEquals(4, cells.getChildCount());
        assertEquals(R.drawable.weather_shape_3, icon(0));
        assertNull(cells.getChildAt(1).getBackground());
        // Only the live cell, index 2, gets WeatherCellsBar's rounded background.
        assertNotNull(cells.getChildAt(2).getBackground());
        assertEquals(R.drawable.weather_shape_3, icon(2));
        assertEquals(R.drawable.weather_shape_0, icon(3));

        TextView buy = (TextView) view(R.id.buy_button);
        assertEquals(View.VISIBLE, buy.getVisibility());
        buy.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=yo.app", store.getDataString());
    }

    @Test
    public void aRecreatedViewPreparesItsCellsAndControlsAgain() throws Exception {
        start(SERVER, "london");
        assertEquals(View.INVISIBLE, controlBar().getChildAt(0).getVisibility());
        // Turned on only after start, so the play button appears only if the recreated view reads
        // the license again.
        Host.getInstance().getModel().getLicenseInfo().setFullVersion(true);
        android.support.v4.app.FragmentManager fragments = ((RadarActivity) activity).getSupportFragmentManager();
        android.support.v4.app.Fragment radar = fragments.findFragmentByTag("radar");
        // Detaching and attaching again destroys and rebuilds the fragment's view while the
        // fragment itself is kept.
        fragments.beginTransaction().detach(radar).commitNow();
        fragments.beginTransaction().attach(radar).commitNow();
        RadarLauncher.runFor(2000);
        assertEquals(View.VISIBLE, controlBar().getChildAt(0).getVisibility());
    }

    @Test
    @Config(qualifiers = "w445dp-h800dp")
    public void aDisplayOfSevenCellsFillsThemAll() throws Exception {
        start(SERVER, "london");
        assertEquals(7, controlBar().getSeekBar().getWeatherCellsBar().getChildCount());
    }

    @Test
    public void playWalksTheFramesToTheEndAndStops() throws Exception {
        Host.getInstance().getModel().getLicenseInfo().setFullVersion(true);
        start(SERVER, "london");
        TextView play = (TextView) controlBar().getChildAt(0);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        // 1.2 s of playback moves from the live frame 6 to frame 8.
        RadarLauncher.runFor(1200);
        assertEquals(8, seekBar().getProgress());
        assertEquals(View.VISIBLE, view(R.id.time_badge).getVisibility());
        // Three more seconds reach the last frame, 12, where playback stops, the button reads Play
        // again and the badge is gone.
        RadarLauncher.runFor(3000);
        assertEquals(12, seekBar().getProgress());
        assertEquals("Play", play.getText().toString());
        assertEquals(View.GONE, view(R.id.time_badge).getVisibility());
    }

    @Test
    public void touchingTheTimelinePausesAndShowsThatFrame() throws Exception {
        Host.getInstance().getModel().getLicenseInfo().setFullVersion(true);
        start(SERVER, "london");
        // Starts playback, so the touch has to pause it.
        controlBar().getChildAt(0).performClick();
        int[] bar = new int[2];
        seekBar().getLocationOnScreen(bar);
        int[] section = new int[2];
        view(R.id.control_section).getLocationOnScreen(section);
        // Just above the seek bar, a quarter along its axis: frame 3 of 0..12.
        float x = bar[0] + seekBar().getPaddingLeft()
                + (seekBar().getWidth() - seekBar().getPaddingLeft() - seekBar().getPaddingRight()) / 4f;
        long now = SystemClock.uptimeMillis();
        // Sent to the touch interceptor 2 px below the control section's top, not to the bar
        // itself.
        view(R.id.touch_interceptor).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, section[1] + 2, 0));
        RadarLauncher.runFor(1500);
        assertEquals(3, seekBar().getProgress());
        assertEquals("Play", ((TextView) controlBar().getChildAt(0)).getText().toString());
        // The label is child 0 of SeekBarWithLabel, added before the bar.
        TextView label = (TextView) controlBar().getSeekBar().getSeekBar().getChildAt(0);
        TextView badge = (TextView) view(R.id.time_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertTrue(badge.getText().toString().matches("\\d\\d:\\d\\d"));
        assertEquals(label.getText().toString(), badge.getText().toString());
    }

    @Test
    public void debugPanelCountsTilesAndZoomMovesTheCamera() throws Exception {
        RsDebug.enabled = true;
        start(SERVER, "london");
        assertEquals(View.VISIBLE, view(R.id.debug_info).getVisibility());
        assertTrue(((TextView) view(R.id.tv_meminfo)).getText().toString().contains("Total: "));
        String tiles = ((TextView) view(R.id.tv_tile_info)).getText().toString();
        // The text is also the assertion message, so a failure prints it; 13 tiles, one per frame.
        assertTrue(tiles, tiles.contains("total count: 13"));
        view(R.id.reset_tiles).performClick();
        RadarLauncher.runFor(1500);
        // The reset makes the panel text differ from the copy saved before it.
        assertNotEquals(tiles, ((TextView) view(R.id.tv_tile_info)).getText().toString());

        view(R.id.zoom_in).performClick();
        // Zoom buttons step the camera by one from 6: in to 7, then out twice to 5.
        assertEquals(7, camera().zoom, 0);
        view(R.id.zoom_out).performClick();
        view(R.id.zoom_out).performClick();
        assertEquals(5, camera().zoom, 0);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsTheLandscapeLegend() throws Exception {
        start(SERVER, "london");
        assertEquals(View.VISIBLE, view(R.id.landscape_mode_legend).getVisibility());
        assertEquals(View.GONE, view(R.id.control_bar_legend).getVisibility());
    }

    @Test
    public void unreachableTileServerGivesTheErrorToast() throws Exception {
        // Port 9 instead of the server, so tile requests fail, yet the progress bar is still
        // removed.
        start("http://127.0.0.1:9", "london");
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertNull(view(R.id.progress_bar));
    }

    @Test
    public void unknownPlaceLeavesTheMainSceneWithoutControls() throws Exception {
        // A place id the server does not know: loading ends but the controls stay invisible.
        start(SERVER, "atlantis");
        assertNull(view(R.id.progress_bar));
        assertEquals(View.INVISIBLE, view(R.id.control_section).getVisibility());
    }
}
