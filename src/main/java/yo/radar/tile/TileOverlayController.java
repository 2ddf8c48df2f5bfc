/*
 * Drives an animated radar layer on a Google map. start fetches the frame list on a background
 * thread and hands it to onFramesLoaded on the main thread, which stores it, announces it and
 * shows the live frame, or else the last one. The overlay's tile provider, called on the map's own
 * threads, reads shownTile and downloads each tile for that frame's time; showTile swaps the frame
 * and clears the tile cache so the map asks again. play and pause drive a Handler loop that
 * advances one frame every FRAME_DELAY_MS and holds still while the map is touched.
 */
package yo.radar.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import rs.lib.array.ArrayUtil;
import rs.lib.event.Event;
import rs.lib.event.Signal;
import yo.radar.tile.utils.WeatherServiceUtils;
import yo.radar.tile.view.MapTouchInterceptView;

public class TileOverlayController {
    private static final int FRAME_DELAY_MS = 500;

    /**
     * Dispatched in this order: loading started, then either error or loading finished followed by
     * tiles ready; frame changed and playback finished come from the playback loop.
     */
    public final Signal onLoadingStarted = new Signal();
    public final Signal onLoadingFinished = new Signal();
    public final Signal onError = new Signal();
    public final Signal onTilesReady = new Signal();
    public final Signal onFrameChanged = new Signal();
    public final Signal onPlaybackFinished = new Signal();

    private final GoogleMap map;
    private final TileOverlayListener listener;
    private final WeatherServiceUtils.LocationCategory category;
    private final RequestApi requestApi;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts tile requests made while a frame is shown, failed ones included; incremented on tile
     * threads, hence atomic.
     */
    private final AtomicInteger requestCount = new AtomicInteger();
    private final TileOverlay overlay;
    private TileOverlay debugOverlay;
    /**
     * Replaced as a whole when frames load; starts empty, so getTileCount is 0 before loading.
     */
    private List<Tile> tiles = new ArrayList<>();
    // Read by the map's tile threads.
    private volatile Tile shownTile;
    private boolean playing;
    private boolean touching;
    private boolean disposed;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Posted first, so that pause() called from the listeners below cancels it.
            handler.postDelayed(this, FRAME_DELAY_MS);
            // While touched, the loop keeps ticking without advancing, so playback resumes on its
            // own once the touch ends.
            if (touching) return;
            // With no frame shown the index is -1 and the next frame is 0; with no frames at all,
            // -1 equals size - 1 and playback just stops.
            int index = tiles.indexOf(shownTile);
            // Reaching the last frame stops playback instead of wrapping; play then restarts from
            // the first frame.
            if (index == tiles.size() - 1) {
                pause();
                onPlaybackFinished.dispatch(new Event());
            } else {
                showTile(tiles.get(index + 1));
                onFrameChanged.dispatch(new Event());
            }
        }
    };

    public TileOverlayController(Context context, GoogleMap map, TileOverlayListener listener,
            WeatherServiceUtils.LocationCategory category, int api) {
        this.map = map;
        this.listener = listener;
        this.category = category;
        // Only an api value of 2 selects the precipitation forecast API; every other value falls
        // back to the radar API.
        requestApi = api == 2 ? RequestApi.FORECA_PRECIP_FORECAST : RequestApi.NWS_RADAR;
        // The overlay is added at construction, before any frames exist; its provider answers
        // NO_TILE until a frame is shown.
        overlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(new TileProvider() {
            @Override
            public com.google.android.gms.maps.model.Tile getTile(int x, int y, int zoom) {
                // Read once into a local, so one tile uses one frame even if playback switches
                // frames meanwhile.
                Tile tile = shownTile;
                if (tile == null) return NO_TILE;
                requestCount.incrementAndGet();
                try {
                    // Map tiles are 256 pixels square; the URL carries the frame time and the
                    // tile's zoom, x and y.
                    return new com.google.android.gms.maps.model.Tile(256, 256, download(
                            TileServerConfig.getInstance().getTileUrl(requestApi, tile.getTime(), zoom, x, y)));
                } catch (IOException e) {
                    // A failed download becomes NO_TILE, so the map draws nothing at that
                    // position.
                    return NO_TILE;
                }
            }
        }));
    }

    /**
     * Reads the whole response into memory; any status but 200 becomes an IOException, and the
     * connection is disconnected on every path through the finally block.
     */
    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != 200) throw new IOException();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    public void start() {
        // Dispatched on the calling thread before the fetch begins.
        onLoadingStarted.dispatch(new Event());
        final String url = TileServerConfig.getInstance().getFramesUrl(requestApi, category);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Tile> result = new ArrayList<>();
                try {
                    // Expects a JSON object with a frames array; each frame needs a numeric time,
                    // and live is false when absent.
                    JSONArray frames = new JSONObject(new String(download(url), "UTF-8")).getJSONArray("frames");
                    for (int i = 0; i < frames.length(); i++) {
                        JSONObject frame = frames.getJSONObject(i);
                        result.add(new Tile(frame.getLong("time"), frame.optBoolean("live")));
                    }
                } catch (Exception e) {
                    // null marks any failure, network or parsing, and becomes onError on the main
                    // thread.
                    result = null;
                }
                final List<Tile> loaded = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onFramesLoaded(loaded);
                    }
                });
            }
        }).start();
    }

    private void onFramesLoaded(List<Tile> loaded) {
        // A result arriving after dispose is dropped, so no signal fires and the removed overlay
        // is not touched.
        if (disposed) return;
        if (loaded == null) {
            onError.dispatch(new Event());
            return;
        }
        tiles = loaded;
        // Listeners hear, in order, loading finished, the tile listener and tiles ready, all
        // before the first frame is shown.
        onLoadingFinished.dispatch(new Event());
        listener.onTilesChanged();
        onTilesReady.dispatch(new Event());
        int index = ArrayUtil.findIndex(tiles, new ArrayUtil.Predicate<Tile>() {
            @Override
            protected boolean test() {
                return item.live;
            }
        });
        // Shows the first live frame, else the last; with frames t1, t2 (live), t3 that is t2,
        // with none live t3, and with an empty list nothing.
        if (index == -1) index = tiles.size() - 1;
        if (index >= 0) showTile(tiles.get(index));
    }

    public void showTile(Tile tile) {
        shownTile = tile;
        overlay.clearTileCache();
        // A tile not in the list gives -1; the listener receives the position twice, as index and
        // as progress.
        int index = tiles.indexOf(tile);
        listener.onTileSelected(tile, index, index);
    }

    public void play() {
        playing = true;
        // Starting on the last frame rewinds to the first, so play after playback has finished
        // replays the sequence.
        if (tiles.indexOf(shownTile) == tiles.size() - 1) showTile(tiles.get(0));
        // Removing first keeps a repeated play from running two loops; the first step comes after
        // one full delay.
        handler.removeCallbacks(step);
        handler.postDelayed(step, FRAME_DELAY_MS);
    }

    public void pause() {
        playing = false;
        // Only cancels the pending step; the shown frame stays.
        handler.removeCallbacks(step);
    }

    public boolean isPlaying() {
        return playing;
    }

    public List<Tile> getTiles() {
        return tiles;
    }

    public RequestApi getRequestApi() {
        return requestApi;
    }

    public int getTileCount() {
        return tiles.size();
    }

    public int getRequestCount() {
        return requestCount.get();
    }

    public MapTouchInterceptView.MapTouchInterceptionListener getMapTouchInterceptionListener() {
        return new MapTouchInterceptView.MapTouchInterceptionListener() {
            @Override
            public void onMapTouch(MotionEvent event) {
                int action = event.getActionMasked();
                // The masked action separates extra fingers as pointer events, so only the first
                // finger down and the last finger up change touching.
                if (action == MotionEvent.ACTION_DOWN) touching = true;
                else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) touching = false;
            }
        };
    }

    public void resetTiles() {
        overlay.clearTileCache();
    }

    public void showDebugTiles() {
        // A call while the debug overlay exists removes it, so repeated calls toggle it on and
        // off.
        if (debugOverlay != null) {
            debugOverlay.remove();
            debugOverlay = null;
            return;
        }
        debugOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(new TileProvider() {
            @Override
            public com.google.android.gms.maps.model.Tile getTile(int x, int y, int zoom) {
                Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setColor(Color.RED);
                paint.setStyle(Paint.Style.STROKE);
                // 255 keeps the right and bottom edges inside the 256-pixel bitmap, outlining each
                // tile in red.
                canvas.drawRect(0, 0, 255, 255, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(24);
                // Labels each tile with its zoom/x/y coordinates near the left middle.
                canvas.drawText(zoom + "/" + x + "/" + y, 10, 128, paint);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                // The PNG bytes are already in the stream when recycle frees the bitmap.
                bitmap.recycle();
                return new com.google.android.gms.maps.model.Tile(256, 256, out.toByteArray());
            }
        }));
    }

    public void zoomIn() {
        // Moves the camera at once, without animation.
        map.moveCamera(CameraUpdateFactory.zoomIn());
    }

    public void zoomOut() {
        map.moveCamera(CameraUpdateFactory.zoomOut());
    }

    public void dispose() {
        // Stops playback and removes both overlays; the flag makes a frame list still in flight be
        // ignored when it arrives.
        disposed = true;
        pause();
        overlay.remove();
        if (debugOverlay != null) debugOverlay.remove();
    }
}
