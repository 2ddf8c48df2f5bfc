/*
 * Shows an animated precipitation radar over a Google map, with a strip of weather cells and a
 * time seek bar below it. doCreateView reads the intent extras that configure the tile server,
 * location category and request api. onStart asks for the map asynchronously, and setupMap builds
 * a TileOverlayController whose events switch between the loading and main scenes. On the first
 * tiles-ready event, loadWeather fetches current and forecast weather and then builds one
 * WeatherCell per slot of the bar by mapping each slot's share of the timeline onto tile times.
 * When that task finishes, the cells, timeline entries and controls are applied; user seeks show
 * the chosen tile, and controller frame changes move the seek bar.
 */
package yo.radar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.transitionseverywhere.Scene;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import rs.lib.DeviceProfile;
import rs.lib.RsDebug;
import rs.lib.RsSystem;
import rs.lib.array.ArrayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;
import rs.lib.task.CompositeTask;
import rs.lib.task.CustomTask;
import rs.lib.task.TaskEvent;
import rs.lib.time.TimeUtil;
import rs.lib.util.DisplayMetricsUtil;
import rs.lib.util.StringUtil;
import rs.lib.util.SystemBarUtil;

import yo.app.R;
import yo.host.Host;
import yo.host.model.LicenseInfo;
import yo.host.ui.BuyHelper;
import yo.lib.android.BaseFragment;
import yo.lib.android.display.DisplayUtil;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.weather.CurrentWeather;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.LocationWeather;
import yo.lib.model.location.weather.WeatherPoint;
import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.cwf.Cwf;
import yo.lib.model.weather.model.Weather;
import yo.lib.skyeraser.ui.anim.ViewAnimations;
import yo.lib.ui.weather.WeatherIconPicker;
import yo.radar.log.RadarLog;
import yo.radar.log.RadarTags;
import yo.radar.tile.RequestApi;
import yo.radar.tile.Tile;
import yo.radar.tile.TileOverlayController;
import yo.radar.tile.TileOverlayListener;
import yo.radar.tile.TileServerConfig;
import yo.radar.tile.utils.WeatherServiceUtils;
import yo.radar.tile.view.ControlActionListener;
import yo.radar.tile.view.MapTouchInterceptView;
import yo.radar.tile.view.RadarTimeControlBar;
import yo.radar.tile.view.SeekBarWithLabel;
import yo.radar.tile.view.TimeLineSeekBar;
import yo.radar.tile.view.TimelineEntry;
import yo.radar.tile.view.WeatherCell;
import yo.radar.tile.view.WeatherCellsBar;
import yo.widget.WeatherIconResources;

public class RadarFragment extends BaseFragment {

    private static final String LOG_TAG = RadarTags.PREFIX + "::RadarFragment";
    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;
    private TileOverlayController tileController;
    /**
     * Non-null only while the weather loads and the cells are prepared; the finish handler clears
     * it, and onDestroyView cancels it.
     */
    private CompositeTask prepareTask;
    /**
     * Until this is true, onLoadingFinished leaves the loading scene up, so the main scene does
     * not appear before the cells exist.
     */
    private boolean preparingFinished;
    /**
     * Written by the cell preparation task and read by applyCellsToBar once the whole prepare task
     * has finished.
     */
    private List<WeatherCell> weatherCells;
    private WeatherIconPicker iconPicker = new WeatherIconPicker();
    private ViewGroup contentView;
    /**
     * Checked by delayed runnables and task callbacks that can still run after onDestroyView.
     */
    private boolean destroyed;
    /**
     * Stops onStart from requesting a second map while one is set up; onDestroyView resets it so a
     * new view gets its own map.
     */
    private boolean mapReady;
    private String locationId;
    private Location location;
    private Button buyButton;
    private View legendView;
    /**
     * May be null in callbacks that outlive the view, such as onStop and controller events, so
     * those calls check it first.
     */
    @Nullable private RadarTimeControlBar controlBar;
    private SeekBar seekBar;
    private View controlSection;
    private TextView timeBadge;
    private View touchInterceptor;
    private MapTouchInterceptView mapTouchInterceptView;
    private TextView memInfoView;
    private TextView tileInfoView;
    private String baseUrl = null;
    private String networkId = null;
    private String contentProviderId = null;

    /**
     * Upper bound on the number of cells across the bar; the available width divided by it also
     * gives the base cell size in computeCellLayout.
     */
    private final int maxCells;
    /**
     * -1 matches no scene, so the first switchScene call always enters one. Ids in use are 1
     * (main), 3 (loading) and 4.
     */
    private int currentSceneId = -1;
    /**
     * Runs the once-a-second debug refresh loops; onDestroyView clears every pending message on
     * it.
     */
    private Handler handler = new Handler();
    private int startIndex = 0;
    private int endIndex = startIndex;
    private int defaultCellCount = 9;
    private int defaultMode = 1;
    private boolean userSeeking = false;
    /**
     * Read from the "extra_api" intent extra, default 1, and passed unchanged to
     * TileOverlayController.
     */
    private int api = 1;
    private WeatherServiceUtils.LocationCategory locationCategory = WeatherServiceUtils.LocationCategory.UNITED_STATES;


    public RadarFragment() {
        this.maxCells = 10;
        // With retain-instance off, the fragment is rebuilt along with its activity, so
        // orientation-based layout choices below are made again after a rotation.
        this.setRetainInstance(false);

    }

    @Override
    public View doCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view recreated on the same fragment prepares its weather cells again.
        destroyed = false;
        preparingFinished = false;
        // Every setting is read from the activity intent; api and the location category have
        // defaults, the other extras may be null.
        api = getIntent().getIntExtra("extra_api", 1);
        locationId = getIntent().getStringExtra("extra_resolved_location_id");

        baseUrl = getIntent().getStringExtra("extra_base_url");
        networkId = getIntent().getStringExtra("extra_network_id");
        contentProviderId = getIntent().getStringExtra("extra_content_provider_id");
        // TileServerConfig is a shared singleton, and it is initialised here, before setupMap
        // creates the tile controller.
        TileServerConfig.getInstance().init(baseUrl, networkId, contentProviderId);

        String locationCat;
        // A missing category falls back to the United States id, which fromId turns back into the
        // enum value.
        if(getIntent().hasExtra("extra_loc_cat")){
            locationCat = getIntent().getStringExtra("extra_loc_cat");
        } else locationCat = WeatherServiceUtils.LocationCategory.UNITED_STATES.getId();
        locationCategory = WeatherServiceUtils.LocationCategory.fromId(locationCat);

        RsDebug.log(StringUtil.concat("radarApi=", Integer.toString(api), "locationCat=", locationCat, "locationId=", locationId));

        buyButton = (Button) findView(R.id.buy_button);
        // The buy button is configured only for non-full licenses; for full ones it keeps the
        // visibility set by the layout.
        if (!Host.getInstance().getModel().getLicenseInfo().isFullVersion()) {
            buyButton.setText(RsLocale.get("Get Full Version"));
            buyButton.setVisibility(View.VISIBLE);
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BuyHelper.showBuyScreen(getActivity());
                }
            });
        }


        this.mapFragment = (SupportMapFragment) this.getFragmentManager().findFragmentById(R.id.map);
        contentView = (ViewGroup) findView(R.id.content);
        mapTouchInterceptView = (MapTouchInterceptView) findView(R.id.map_toch_intercept_view);


        // Mirrors the global debug flag into the radar log before the first radar log call.
        RadarLog.enabled = RsDebug.enabled;
        RadarLog.debug(LOG_TAG, "onCreate: base url: %s", baseUrl);
        // In debug mode two stat panels are shown and each starts its own one-second refresh loop
        // on the handler.
        if (RsDebug.enabled) {
            findView(R.id.debug_info).setVisibility(View.VISIBLE);
            memInfoView = (TextView) findView(R.id.tv_meminfo);
            updateMemoryStats();

            tileInfoView = (TextView) findView(R.id.tv_tile_info);
            updateTileStats();
        }
        // Enters the main scene before the legend, control bar and badge are looked up.
        switchScene(1);

        legendView = findView(R.id.control_bar_legend);
        // Landscape uses a different legend view; showControls later tells the two apart by this
        // view's id.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            legendView = findView(R.id.landscape_mode_legend);
        }

        ((TextView) legendView.findViewById(R.id.left_legend_title)).setText(RsLocale.get("Rain"));
        ((TextView) legendView.findViewById(R.id.right_legend_title)).setText(RsLocale.get("Snow"));

        controlBar = (RadarTimeControlBar) findView(R.id.control_bar);

        controlSection = findView(R.id.control_section);
        // Unwraps the timeline bar, then the labelled bar, down to the platform SeekBar whose
        // position and padding isInsideSeekArea measures.
        seekBar = controlBar.getSeekBar().getSeekBar().getSeekBar();
        timeBadge = (TextView) findView(R.id.time_badge);
        tintBackground(timeBadge, ContextCompat.getDrawable(getActivity(), R.drawable.ic_round_rect),
                ContextCompat.getColor(getActivity(), R.color.radar_grey_transparent));

        final TimeLineSeekBar timeLine = controlBar.getSeekBar();
        // This overlay lets touches near the seek bar, not only on it, drive the timeline;
        // showControls sets its height to the control section's.
        View touchInterceptor = findView(R.id.touch_interceptor);
        touchInterceptor.setOnTouchListener(new View.OnTouchListener() {
            private boolean touchActive;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Once a DOWN has been accepted, every later event is consumed until UP or CANCEL. A DOWN
                // outside the seek area returns false so the views below get the gesture.
                if(event.getAction()!= MotionEvent.ACTION_DOWN && !touchActive) return false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(!RadarFragment.this.isInsideSeekArea(event)) return false;
                        touchActive = true;
                        timeLine.startTouch();
                        timeLine.handleTouch(event);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        touchActive = false;
                        timeLine.endTouch();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        timeLine.handleTouch(event);
                        break;
                }

                return true;
            }
        });
        // Kept in the field so showControls can resize the overlay when the controls appear.
        this.touchInterceptor = touchInterceptor;

        return null;
    }

    @Override
    public void onDestroyView() {
        // Setting this flag stops the cell preparation step and the prepare finish handler from
        // running after the view is gone. The once-a-second debug refresh loops are removed, so a
        // recreated view starts its own.
        destroyed = true;
        // A null token removes every pending runnable, ending both debug refresh loops.
        handler.removeCallbacksAndMessages(null);
        if (prepareTask != null) {
            prepareTask.cancel();
            this.prepareTask = null;
        }
        if (tileController != null) {
            tileController.dispose();
            tileController = null;
        }

        // Detaches the listener taken from the controller that was just disposed.
        mapTouchInterceptView.setMapTouchInterceptionListener(null);
        if (googleMap != null) {
            googleMap.clear();
        }

        // Clearing mapReady makes the next onStart request the map again for the new view.
        this.googleMap = null;
        this.mapReady = false;
        // Only loadWeather creates the location, so it is null when the tiles never reached the
        // weather step.
        if(location!=null){
            location.dispose();
            location = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        boolean ready = this.checkPlayServices();
        // The map is requested only when none is set up yet; setupMap is the callback and sets
        // mapReady.
        if (!this.mapReady && ready)
            this.mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    RadarFragment.this.setupMap(googleMap);
                }
            });
    }

    @Override
    public void onStop() {
        // Pauses playback and sets action state 0 while the fragment is not visible; the control
        // bar may already be gone.
        if(tileController!=null) tileController.pause();
        if (controlBar != null) {
            controlBar.setActionState(0);
        }

        super.onStop();
    }

    private static void tintBackground(View view, Drawable background, int color) {
        // Works on a mutated copy from the constant state so the shared drawable is not
        // recoloured; backgrounds that are not GradientDrawable leave the view unchanged.
        Drawable newBackground = background.getConstantState().newDrawable().mutate();
        if (newBackground instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) newBackground;
            gradientDrawable.setColor(color);
            view.setBackground(gradientDrawable);
        }
    }

    // Checks whether a touch falls into the area around the seek bar that should drive the timeline.
    private boolean isInsideSeekArea(MotionEvent event) {
        // Mixes screen coordinates from getLocationOnScreen with the event's raw coordinates, so
        // all the regions below are measured in screen pixels except withinAxisX.
        boolean result = false;

        SeekBarWithLabel seekBarWithLabel = controlBar.getSeekBar().getSeekBar();

        int[] controlSectionOnScreen = new int[2];
        controlSection.getLocationOnScreen(controlSectionOnScreen);

        int[] seekBarOnScreen = new int[2];
        seekBar.getLocationOnScreen(seekBarOnScreen);

        // leftX and topY mark the start of the track inside the seek bar's padding. With the bar
        // at screen x 100 and left padding 20, leftX is 120.
        float leftX = seekBarOnScreen[0] + seekBar.getPaddingLeft();
        float topY = seekBarOnScreen[1] + seekBar.getPaddingTop();

        // The band above the track runs from the top of the control section down to the track's
        // top edge.
        boolean aboveSeekBar = event.getRawY() < topY && event.getRawY() > controlSectionOnScreen[1];
        boolean withinAxisX = event.getX() > leftX && event.getX() < leftX + seekBarWithLabel.getAxisWidth();

        // The band below runs from the track's bottom to topY plus the whole section height.
        boolean belowSeekBar = event.getRawY() > topY + seekBar.getHeight() && event.getRawY() < topY + controlSection.getHeight();

        ViewGroup seekBarSection = controlBar.getSeekBarSection();

        int[] seekBarSectionOnScreen = new int[2];
        seekBarSection.getLocationOnScreen(seekBarSectionOnScreen);
        // Side bands fill the gap between the seek bar section's edges and the axis ends; with the
        // section starting at x 50 and leftX 120, a raw x of 110 is left of the axis.
        boolean leftOfAxis = event.getRawX() <= leftX && event.getRawX() >= seekBarSectionOnScreen[0];
        boolean rightOfAxis = event.getRawX() >= (leftX + seekBarWithLabel.getAxisWidth()) &&
                event.getRawX() <= (seekBarSectionOnScreen[0] + seekBarSection.getWidth());

        boolean withinSeekBarSectionY = event.getRawY() >= seekBarSectionOnScreen[1] && event.getRawY() <= (seekBarSectionOnScreen[1] + seekBarSection.getHeight());

        // Any one of the four regions accepts the touch; the side bands also need the touch within
        // the section's vertical extent.
        if (aboveSeekBar && withinAxisX) {
            result = true;
        } else if ((belowSeekBar && withinAxisX) ||
                (leftOfAxis && withinSeekBarSectionY) || (rightOfAxis && withinSeekBarSectionY)) {
            result = true;
        }

        return result;
    }

    private void switchScene(int sceneId) {
        // Re-requesting the current scene is a no-op, so repeated loading or error events do not
        // re-inflate the layout.
        if (sceneId == this.currentSceneId) return;
        this.currentSceneId = sceneId;
        int layoutId = this.sceneLayoutFor(sceneId);
        // enter() replaces contentView's children with this layout and then runs the enter action.
        Scene scene = Scene.getSceneForLayout(this.contentView, layoutId, this.getActivity());
        this.enterScene(sceneId, scene);
    }

    private void enterScene(final int sceneId, Scene scene) {
        // Hooks are bound to the scene id so the callbacks know which scene they belong to.
        scene.setExitAction(new Runnable() {
            @Override
            public void run() {
                RadarFragment.this.onSceneExit(sceneId);
            }
        });
        scene.setEnterAction(new Runnable() {
            @Override
            public void run() {
                RadarFragment.this.handleSceneEnter(sceneId);
            }
        });
        scene.enter();
    }

    private void handleSceneEnter(int sceneId) {
        // Only ids 1, 3 and 4 have enter actions; the loading scene's progress bar is tinted after
        // its layout is in place.
        switch (sceneId) {
            case 1:
                this.onMainSceneEntered();
                break;
            case 4:
                this.unsupportedScene();
                break;
            case 3:
                this.tintProgressBar();
        }

    }

    private void unsupportedScene() {
        throw new Error("NOT implemented");
    }

    private void tintProgressBar() {
        ProgressBar progressBar = (ProgressBar) findView(R.id.progress_bar);
        int color = ContextCompat.getColor(getActivity(), R.color.radar_progress_color);
        // SRC_IN keeps the drawables' shapes and replaces their colour, for both the spinner and
        // the bar forms.
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        progressBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    private void updateMemoryStats() {
        // maxMemory is the heap limit and totalMemory the heap currently held, both turned into
        // whole megabytes by integer division; 268435456 bytes shows as 256.
        String statsText = "Memmory stats.\n" +
                "Total: " + (Runtime.getRuntime().maxMemory() / (1024 * 1024)) + "MB" + "\n" +
                "Consumed: " + (Runtime.getRuntime().totalMemory() / (1024 * 1024)) + "MB" + "\n" +
                "Acme support team.";

        memInfoView.setText(statsText);
        // Reschedules itself every 1000 ms; the loop ends once destroyed is set or the handler is
        // cleared.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                updateMemoryStats();
            }
        }, 1000);
    }

    private void updateTileStats() {
        // Shows zeros until setupMap creates the controller, because this loop starts before the
        // map is ready.
        String statsText = "Tiles stats.\n" +
                "total count: " + (tileController == null ? 0 : tileController.getTileCount()) + "\n" +
                "request count: " + (tileController == null ? 0 : tileController.getRequestCount());

        tileInfoView.setText(statsText);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                updateTileStats();
            }
        }, 1000);
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this.getActivity());
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            // On any result other than success the Play services error dialog is shown with
            // request code 11, and cancelling it does nothing here.
            googleApiAvailability.showErrorDialogFragment(this.getActivity(), resultCode,
                    11,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
            return true;
        }
    }

    public void setupMap(GoogleMap googleMap) {
        // Zoom controls are turned off first, even when the intent is missing and nothing else
        // gets set up.
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setZoomControlsEnabled(false);

        if (getIntent() == null) return;

        // The camera centres on the intent's coordinates when present, otherwise on the built-in
        // defaults, at zoom 6.
        LatLng center = new LatLng(getIntent().getDoubleExtra("extra_lat", 40.705311),
                getIntent().getDoubleExtra("extra_long", -74.2581954));
        CameraPosition cameraPosition = new CameraPosition.Builder().target(center).zoom(6.0F).build();
        this.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        RadarLog.debug(LOG_TAG , "onMapReady: locationCat=%s", locationCategory);

        // Set before the controller exists, so later onStart calls do not request the map again.
        this.mapReady = true;
        // A single marker at the camera centre, slightly transparent.
        BitmapDescriptor defaultMarker = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_blue);
        MarkerOptions options = new MarkerOptions();
        options.alpha(0.9F);
        options.position(new LatLng(center.latitude, center.longitude));
        options.icon(defaultMarker);

        this.googleMap.addMarker(options);
        // Tile selection from the controller moves the seek bar; tile list changes are forwarded
        // to an empty handler.
        TileOverlayListener overlayListener = new TileOverlayListener() {
            @Override
            public void onTilesChanged() {
                RadarFragment.this.onTilesChanged();
            }

            @Override
            public void onTileSelected(Tile tile, int index, int progress) {
                RadarFragment.this.updateSeekProgress(tile, index, progress);
            }
        };
        // Every listener below is attached before start() at the end, so no controller event fires
        // before its handler is in place.
        tileController = new TileOverlayController(getActivity(), this.googleMap, overlayListener,
                locationCategory, api);
        // When playback ends, the badge is hidden and the control bar returns to action state 0.
        tileController.onPlaybackFinished.add(new EventListener() {
            @Override
            public void onEvent(Event e) {
                hideBadge();
                if(controlBar!=null)
                    controlBar.setActionState(0);
            }
        });
        tileController.onFrameChanged.add(new EventListener() {
            @Override
            public void onEvent(Event e) {
                // Updates the badge from the seek bar's current progress.
                updateBadge(controlBar.getSeekBar().getSeekBar().getProgress());
            }
        });

        mapTouchInterceptView.setMapTouchInterceptionListener(tileController.getMapTouchInterceptionListener());

        tileController.onError.add(new EventListener() {
            @Override
            public void onEvent(Event e) {

                // On error the main scene replaces the loading one and a long toast shows the
                // localised error text.
                switchScene(1);
                Toast.makeText(RadarFragment.this.getActivity(), RsLocale.get("Error"), Toast.LENGTH_LONG).show();
            }
        });
        tileController.onLoadingStarted.add(new EventListener() {
            @Override
            public void onEvent(Event e) {
                RadarLog.debug(LOG_TAG, "onLoadingStarted");
                RadarFragment.this.switchScene(3);
            }
        });

        tileController.onLoadingFinished.add(new EventListener() {
            @Override
            public void onEvent(Event e) {
                RadarLog.debug(LOG_TAG, "onLoadingFinished");
                // During the first load the loading scene stays until weather preparation sets
                // preparingFinished.
                if (!preparingFinished) return;

                RadarFragment.this.switchScene(1);
            }
        });


        // addOnce means later tile reloads never load weather or rebuild the cells again.
        tileController.onTilesReady.addOnce(new EventListener() {
            @Override
            public void onEvent(Event e) {
                // Weather is loaded only on the first tiles-ready event, and only with two or more
                // tiles, because both the cell spans and the seek bar positions divide by
                // tiles.size() - 1. With fewer, the main scene shows without cells or controls.
                if(tileController.getTiles().size() > 1) loadWeather();
                else {
                    preparingFinished = true;
                    switchScene(1);
                }
            }
        });

        findView(R.id.reset_tiles).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The debug and zoom buttons below forward straight to the controller.
                tileController.resetTiles();
            }
        });

        findView(R.id.show_debug_tiles).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tileController.showDebugTiles();
            }
        });

        findView(R.id.zoom_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tileController.zoomIn();
            }
        });

        findView(R.id.zoom_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tileController.zoomOut();
            }
        });

        tileController.start();
    }

    private void loadWeather() {
        RadarLog.debug(LOG_TAG, "loadWeather: %s", this.locationId);
        LocationManager locationMan = Host.getInstance().getModel().getLocationManager();
        // A separate Location named "radar" with the resolved id; onDestroyView disposes it.
        location = new Location(locationMan, "radar");
        location.setId(locationId);
        CurrentWeather current = location.weather.current;
        ForecastWeather forecast = location.weather.forecast;

        // Current weather and forecast get fixed provider ids before their requests are created.
        current.setProviderId("foreca-nowcasting");
        forecast.setProviderId("foreca");

        prepareTask = new CompositeTask();
        WeatherLoadTask loadTask = new WeatherLoadTask(current.createRequest());

        // The two weather loads are added as parallel, and the cell preparation as successive; the
        // cells read the weather those loads fill in.
        prepareTask.add(loadTask, false, "parallel");
        loadTask = new WeatherLoadTask(forecast.createRequest());
        prepareTask.add(loadTask, false, "parallel");
        // The tile list is captured now, and the cells are built from this same list.
        final List<Tile> tiles = tileController.getTiles();
        CustomTask prepareCellsTask = new CustomTask<Object>() {
            @Override
            protected void doRun() {
                RadarLog.debug("Task", "prepareWeatherCellsData: doRun");
                if (destroyed) return;
                RadarFragment.this.prepareWeatherCells(tiles);
            }
        };
        this.prepareTask.add(prepareCellsTask, false, "successive");

        this.prepareTask.onFinishSignal.add(new EventListener() {
            @Override
            public void onEvent(Event e) {
                // A cancelled task does nothing more, and a destroyed fragment stops right after
                // prepareTask is cleared.
                if ((RadarFragment.this.prepareTask.isCancelled())) {
                    return;
                }
                RadarFragment.this.prepareTask = null;
                RadarLog.debug(LOG_TAG, "preparing data finished");
                if (destroyed) {
                    return;
                }

                // The main scene is shown even when loading failed, but cells, seek bar and
                // controls are set up only on success, so a failure leaves the map without
                // controls.
                preparingFinished = true;
                switchScene(1);
                boolean success = ((TaskEvent) e).getTask().isSuccess();
                if (!success) {
                    RadarLog.error(LOG_TAG, "error loading weather");
                    return;
                }
                applyCellsToBar();
                setupSeekBar();
                showControls();
            }
        });

        this.prepareTask.start();
    }

    private void showControls() {

        LicenseInfo purchaseInfo = Host.getInstance().getModel().getLicenseInfo();
        // Play is offered only in debug mode or with a full license.
        controlBar.setPlayVisible(RsDebug.enabled || purchaseInfo.isFullVersion());

        // Landscape is recognised by which legend view doCreateView picked.
        final boolean landscape = legendView.getId() == R.id.landscape_mode_legend;
        // In portrait the legend shows at once; in landscape it appears only when the slide-up
        // animation ends.
        if (!landscape) {
            legendView.setVisibility(View.VISIBLE);
        }

        controlSection.setVisibility(View.VISIBLE);


        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.radar_botton_up_animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ViewGroup.LayoutParams params = touchInterceptor.getLayoutParams();
                // At animation start the touch overlay takes the control section's height, so
                // touches over the whole section reach isInsideSeekArea.
                params.height = controlSection.getHeight();
                touchInterceptor.setLayoutParams(params);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(landscape) legendView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        controlSection.startAnimation(animation);
    }

    private void setupSeekBar() {
        TimeLineSeekBar timeSeekBar = controlBar.getSeekBar();
        // Labels use the location's time zone, so times read as local to the radar location.
        timeSeekBar.setTimeZone(location.getInfo().getTimeZone());
        // Every request api other than the Foreca precipitation forecast gets rounding mode 0.
        if (tileController.getRequestApi() != RequestApi.FORECA_PRECIP_FORECAST)
            timeSeekBar.setRoundingMode(0);

        final List<Tile> tiles = tileController.getTiles();
        // Returns early on an empty list, before max and entries would use tiles.size() - 1.
        if (tiles.isEmpty()) return;

        final String live = RsLocale.get("LIVE");

        int liveIndex = ArrayUtil.findIndex(tiles, new ArrayUtil.Predicate<Tile>() {
            @Override
            protected boolean test() {
                return getItem().live;
            }
        });
        // Max is size - 1, so progress values equal tile indexes, which onSeekProgress and
        // updateBadge rely on.
        timeSeekBar.setMax(tiles.size() - 1);
        final List<TimelineEntry> entries = new ArrayList<>();

        ArrayUtil.forEach(tiles, new ArrayUtil.Each<Tile>() {
            @Override
            public void run() {
                // The live tile is labelled with the localised "LIVE" text, every other tile with
                // its local time.
                String label = item.live ? live :
                        TimeLineSeekBar.formatTime(TimeUtil.toLocalTime(item.getTime(), RadarFragment.this.location.getInfo().getTimeZone()));
                // Spreads entries evenly from 0 to 1; with 5 tiles, index 2 sits at 0.5.
                float position = (float) index / (tiles.size() - 1);
                entries.add(new TimelineEntry(label, item.live, item.getTime(), position));

            }
        });
        timeSeekBar.setValues(entries);
        // The timeline starts on the first live tile found.
        timeSeekBar.setProgress(liveIndex);

        controlBar.setControlActionListener(new ControlActionListener() {
            @Override
            public void onControlAction(int actionId) {
                RadarFragment.this.onControlAction(actionId);
            }
        });
        timeSeekBar.setProgressChangeListener(new TimeLineSeekBar.ProgressChangeListener() {
            @Override
            public void onSeekStart(SeekBar seekBar) {
                RadarFragment.this.onSeekStart(seekBar);
            }

            @Override
            public void onSeekProgress(SeekBar seekBar, int progress, boolean fromUser) {
                RadarFragment.this.onSeekProgress(seekBar, progress, fromUser);
            }

            @Override
            public void onSeekStop(SeekBar seekBar) {
                RadarFragment.this.onSeekStop(seekBar);
            }
        });
    }


    private void prepareWeatherCells(final List<Tile> tiles) {
        RadarLog.debug(LOG_TAG, "prepareWeatherCellsData");
        // The cell count comes from the available width divided by one cell plus its padding.
        int cellCount = this.computeCellCount();
        List<WeatherCell> cells = new ArrayList<>(cellCount);

        List<TimelineEntry> entries = new ArrayList<>();
        // Each cell covers an equal share of the 0..1 timeline; with 9 cells the share is about
        // 0.111.
        float step = 1f / cellCount;
        final Tile liveTile = ArrayUtil.find(tiles, new ArrayUtil.Predicate<Tile>() {
            @Override
            protected boolean test() {
                return item.live;
            }
        });
        LocationWeather weather = location.weather;
        CurrentWeather currentWeather = weather.current;
        List<WeatherPoint> points = weather.forecast.forecastPoints;
        List<TileSpan> spans = buildSpans(tiles);
        for (int i = 0; i < cellCount; i++) {
            float start = i * step;
            // Clamps the last cell's end to 1 in case the float sum overshoots.
            float end = Math.min(start + step, 1f);
            TileSpanList spanList = collectSpans(start, end, spans);
            // Cell boundaries are converted to times by interpolating inside the span that
            // contains each boundary.
            long cellStart = spanList.timeAt(start);
            long cellEnd = spanList.timeAt(end);
            WeatherCell cell = new WeatherCell();

            // A cell is live when the live tile's time falls in its half-open range [cellStart,
            // cellEnd).
            boolean isLive = liveTile.getTime() >= cellStart && liveTile.getTime() < cellEnd;

            // Forecast points that overlap the cell's time range, with both ends inclusive.
            List<WeatherPoint> filteredPoints = filterPointsInRange(cellStart, cellEnd, points);


            // The icon comes from the point with the strongest precipitation; without any points
            // the cell keeps no icon.
            WeatherPoint mostPrecipPoint = pickMostPrecipPoint(filteredPoints);
            if (mostPrecipPoint != null) {
                cell.iconRes = getWeatherIconRes(mostPrecipPoint.getWeather());
            }
            cell.live = isLive;
            // In the live cell current weather wins unless a forecast point has a higher
            // precipitation priority; with equal priority current weather is shown.
            if (isLive) {
                boolean showCurrent = true;
                Weather current = currentWeather.weather;
                if (mostPrecipPoint != null) {
                    int priority = Cwf.getPrecipPriority(mostPrecipPoint.getWeather().sky.precipitation.mode);

                    int priorityLive = Cwf.getPrecipPriority(current.sky.precipitation.mode);
                    showCurrent = priority <= priorityLive;
                }

                if (showCurrent) {
                    cell.iconRes = getWeatherIconRes(current);
                }
            }

            cells.add(cell);
        }

        // The finished list is assigned only at the end and applied to the bar later by
        // applyCellsToBar.
        weatherCells = cells;
    }

    @NonNull
    private TileSpanList collectSpans(float start, float end, List<TileSpan> spans) {
        TileSpanList spanList = new TileSpanList();
        for (int i = 0; i < spans.size(); i++) {
            TileSpan span = spans.get(i);
            if (span.overlaps(start, end))
                spanList.add(span);
        }
        return spanList;
    }

    @NonNull
    private List<TileSpan> buildSpans(List<Tile> tiles) {
        List<TileSpan> spans = new ArrayList<>();
        float step = 1f / (tiles.size() - 1);
        for (int i = 0; i <= tiles.size() - 2; i++) {
            TileSpan span = new TileSpan();
            span.startTile = tiles.get(i);
            span.endTile = tiles.get(i + 1);
            span.start = i * step;
            span.end = span.start + step;
            spans.add(span);
        }
        return spans;
    }

    private int computeCellCount() {
        CellLayout cellLayout = computeCellLayout();
        float width = computeAvailableWidth(false);
        // Rounds width over step; a width of 900 px with a 90 px step gives 10 cells.
        return Math.round(width / cellLayout.getStep());
    }

    private void applyCellsToBar() {
        CellLayout cellLayout = computeCellLayout();
        WeatherCellsBar weatherCellsBar = controlBar.getSeekBar().getWeatherCellsBar();
        // Width and padding are truncated to whole pixels when handed to the bar.
        weatherCellsBar.setCellWidth((int) cellLayout.cellWidth);
        weatherCellsBar.setCellHorizontalPadding((int) cellLayout.cellPadding);
        weatherCellsBar.setWeatherCells(weatherCells);
    }

    // Picks cell width and padding so that the cells fill the available width.
    private CellLayout computeCellLayout() {
        // Starts from the width split into maxCells cells with no padding, which tablets in
        // portrait use unchanged.
        float width = computeAvailableWidth(false);
        float cellSize = width / maxCells;
        CellLayout result = new CellLayout(cellSize, 0);

        int orientation = getResources().getConfiguration().orientation;
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        if (DeviceProfile.isTablet && isPortrait) return result;

        // Other devices use a minimum cell width of 48 dp; tablets in landscape use the base size
        // as the minimum instead.
        float minCellWidth = DisplayUtil.dpToPxRounded(getActivity(), 48);
        if (DeviceProfile.isTablet && !isPortrait) minCellWidth = cellSize;

        // If at most maxCells minimum cells fit, the leftover is shared as padding. Width 1000 px
        // with 144 px cells gives 7 cells and padding 136 / 7, about 19.4 px.
        int minCount = Math.round(width / minCellWidth);
        float minCalcDiff = (width % minCellWidth) / minCount;
        if (minCount <= maxCells) {
            result = new CellLayout(minCellWidth, minCalcDiff);
        } else {
            // Otherwise the width is split into exactly maxCells cells; that padding is kept if it
            // stays within 30% of the cell width.
            float maxCalcDiff = (width - (minCellWidth * maxCells)) / maxCells;
            if (maxCalcDiff / minCellWidth <= 0.3f) {
                result = new CellLayout(minCellWidth, maxCalcDiff);
            } else {
                // Beyond that, padding starts at 20% of the cell and the leftover is shared on
                // top. Width 2000 px, 144 px cells: step 172.8, 12 cells, leftover 99.2, padding
                // about 37.1 px.
                float defaultDiff = minCellWidth * 0.2f;
                float step = defaultDiff + minCellWidth;
                int count = Math.round(width / step);
                float calculatedDiff = width % step;
                float calcMin = calculatedDiff / count;

                result = new CellLayout(minCellWidth, defaultDiff + calcMin);
            }

        }


        return result;
    }

    private float computeAvailableWidth(boolean screenWidth) {
        Context context = RsSystem.getInstance().getContext();
        int[] displaySize = DisplayMetricsUtil.getScreenSize(context);
        float width = displaySize[0];
        // With screenWidth set, the shorter display side is used; otherwise the first screen size
        // element is used, minus a side navigation bar in landscape.
        if (screenWidth) {
            width = Math.min(displaySize[0], displaySize[1]);
        } else {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int navigationBarMode = getLayoutMode(getActivity());
                if (navigationBarMode == 2)
                    width -= SystemBarUtil.getNavigationBarWidth(getActivity());
            }
        }

        // Subtracts fixed margins totalling 109 dp from both sides of the bar; at density 3 that
        // is about 327 px.
        return width - DisplayUtil.dpToPx(context, 10f) - DisplayUtil.dpToPx(context, 48f)
                - (DisplayUtil.dpToPx(context, 9.5f) + DisplayUtil.dpToPx(context, 16f)) * 2;
    }

    // 2: system bar takes part of the width, 1: it takes part of the height, 0: full screen.
    public static int getLayoutMode(Context context) {
        // Compares the usable display size with the real size; landscape at 1794x1080 against a
        // real 1920x1080 gives 2.
        Point displaySize = getDisplaySize(context);
        Point realDisplaySize = getRealDisplaySize(context);

        int layoutCase;
        if (displaySize.x < realDisplaySize.x) {
            layoutCase = 2;
        } else if (displaySize.y < realDisplaySize.y) {
            layoutCase = 1;
        } else {
            layoutCase = 0;
        }
        return layoutCase;
    }

    public static Point getDisplaySize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point displaySize = new Point();
        // getSize reports the area left for the app, without system decorations.
        display.getSize(displaySize);
        return displaySize;
    }

    public static Point getRealDisplaySize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point displaySize = new Point();
        // API 17 and above use getRealSize; 14 to 16 call the raw size methods by reflection.
        // Older versions or a failed call leave 0x0, which makes getLayoutMode return 0.
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(displaySize);
        } else if (Build.VERSION.SDK_INT >= 14) {
            try {
                Method getWidth = Display.class.getMethod("getRawWidth");
                Method getHeight = Display.class.getMethod("getRawHeight");
                displaySize.x = (Integer) getWidth.invoke(display);
                displaySize.y = (Integer) getHeight.invoke(display);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException ignored) {
            }
        }
        return displaySize;
    }

    @DrawableRes
    private int getWeatherIconRes(Weather weather) {
        // Adds the picker's index to the first id of the "shape" icon set, so the result is valid
        // only while that set's ids follow the picker's order.
        return WeatherIconResources.getFirstIconId("shape") + this.iconPicker.pickForDayTime(weather, false);
    }

    @Nullable
    private static WeatherPoint pickMostPrecipPoint(List<WeatherPoint> points) {
        // Returns null for an empty list; otherwise starts from the first point, and only a
        // strictly higher priority replaces it, so ties keep the earlier point.
        WeatherPoint result = null;
        if (!points.isEmpty()) {
            result = points.get(0);
        }
        if (points.size() == 0) return result;

        for (int i = 0; i < points.size(); i++) {
            WeatherPoint point = points.get(i);
            Weather weather = point.getWeather();

            int priority = Cwf.getPrecipPriority(weather.sky.precipitation.mode);
            Weather selected = result.getWeather();
            int priorityMax = Cwf.getPrecipPriority(selected.sky.precipitation.mode);
            if (priority > priorityMax) result = point;
        }

        return result;
    }

    @NonNull
    private static List<WeatherPoint> filterPointsInRange(final long start, final long end, List<WeatherPoint> points) {
        return ArrayUtil.filter(points, new ArrayUtil.Predicate<WeatherPoint>() {
            @Override
            protected boolean test() {
                // Both bounds are inclusive, so a point that touches a cell boundary belongs to
                // both neighbouring cells.
                return item.getEnd() >= start &&
                        item.getStart() <= end;
            }
        });
    }

    public void updateSeekProgress(Tile tile, int index, int progress) {
        if (controlBar != null) {
            // Progress set here is not from the user, so onSeekProgress only refreshes the badge
            // during playback and does not show the tile again.
            controlBar.getSeekBar().setProgress(progress);
        }
    }

    public void onSeekStart(SeekBar seekBar) {
        RadarLog.debug(LOG_TAG, "onStartTackingTouch");
    }

    public void onSeekProgress(SeekBar seekBar, int progress, boolean fromUser) {
        RadarLog.debug(LOG_TAG, "onProgressChanged: progress=%d, fromUser=%b", progress, fromUser);
        // A user move pauses playback, shows the tile at the progress index and resets the play
        // button's action state.
        if(fromUser) {
            userSeeking = false;
            tileController.pause();
            List<Tile> tiles = tileController.getTiles();
            Tile tile = tiles.get(progress);
            tileController.showTile(tile);
            controlBar.setActionState(0);
        }

        if (RsDebug.strict && tileController == null) {
            throw new RuntimeException(String.format("TileOverlayController null!, %s",
                    "myIsDestroyed=" + destroyed + ",myIsPreparingFinished=" + preparingFinished + ",myPrepareTask=" + prepareTask));
        }
        if (tileController == null) return;
        // The badge follows the seek bar while playing or while the user drags it.
        boolean showBadge = tileController.isPlaying() || fromUser;
        if (showBadge) {
            updateBadge(progress);
        }
    }

    public void onSeekStop(SeekBar seekBar) {
        RadarLog.debug(LOG_TAG, "onStopTrackingTouch");
        this.hideBadge();
    }

    private void hideBadge() {
        // Only a visible badge is animated out, so repeated calls do not restart the hide
        // animation.
        if (timeBadge.getVisibility() == View.VISIBLE)
            ViewAnimations.hide(timeBadge);
    }

    private void updateBadge(int progress) {
        List<Tile> tiles = tileController.getTiles();
        Tile tile = tiles.get(progress);
        String time = TimeLineSeekBar.formatTime(TimeUtil.toLocalTime(tile.getTime(), location.getInfo().getTimeZone()));

        String badgeText = time;
        // The live tile's time is replaced by the localised "LIVE" text, except with the NWS radar
        // api.
        if (tileController.getRequestApi() != RequestApi.NWS_RADAR && tile.live)
            badgeText = RsLocale.get("LIVE");

        timeBadge.setText(badgeText);
        timeBadge.setVisibility(View.VISIBLE);
    }

    public void onTilesChanged() {

    }

    public void onControlAction(int id) {
        RadarLog.debug(LOG_TAG, "onControlAction: action=%d", id);
        // Action 0 starts playback and 1 pauses it; other ids are ignored.
        switch (id) {
            case 0:
                tileController.play();
                break;
            case 1:
                tileController.pause();
        }

    }

    private void onSceneExit(int sceneId) {
    }

    private int sceneLayoutFor(int sceneId) {
        switch (sceneId) {
            case 1:
                return R.layout.scene_map_main;
            case 4:
                return R.layout.scene_demo;
            case 3:
                return R.layout.scene_map_loading;
        }
        // Unknown ids fall through to layout id 0.
        return 0;
    }

    private void onMainSceneEntered() {
    }

    /**
     * Holds the spans that overlap one cell, so timeAt converts that cell's start and end
     * positions to times.
     */
    private static class TileSpanList {
        private List<TileSpan> spans = new ArrayList<>();

        public void add(TileSpan span) {
            spans.add(span);
        }

        public long timeAt(float position) {
            // Uses the first span whose inclusive range contains the position.
            TileSpan span = findSpan(position, spans);
            return span.timeAt(position);
        }

        @Nullable
        public static TileSpan findSpan(float position, List<TileSpan> spans) {
            TileSpan result = null;
            for (int i = 0; i < spans.size(); i++) {
                TileSpan span = spans.get(i);
                if (TileSpan.inRange(position, span.start, span.end)) {
                    result = span;
                    break;
                }
            }
            return result;
        }
    }

    private static class TileSpan {
        public float start;
        public float end;
        public Tile startTile;
        public Tile endTile;

        // Interpolates the time between the two tiles for a position inside this span.
        public long timeAt(float arg) {
            // The position is rounded to a whole percent of the span before scaling the tile
            // interval; in span [0.25, 0.5] with tiles at 1000 and 2000 ms, 0.3 is 20% and gives
            // 1200.
            float length = end - start;
            float scaledArg = arg - start;
            int argInPercent = Math.round(scaledArg / length * 100);
            long timeLength = endTile.getTime() - startTile.getTime();
            long timeArg = (timeLength * argInPercent) / 100;
            return startTile.getTime() + timeArg;
        }

        public boolean overlaps(float start, float end) {
            // True when either end of the given range lies inside this span, ends included.
            return inRange(start, this.start, this.end) || inRange(end, this.start, this.end);
        }

        public final static boolean inRange(float arg, float start, float end) {
            return arg >= start && arg <= end;
        }
    }

    /**
     * Cell width and the padding added to it; getStep is the distance from one cell to the next,
     * which computeCellCount divides into the width.
     */
    private class CellLayout {

        private final float cellWidth;
        private final float cellPadding;

        public CellLayout(float cellWidth, float cellPadding) {
            this.cellWidth = cellWidth;
            this.cellPadding = cellPadding;
        }

        public float getStep() {
            return this.cellWidth + this.cellPadding;
        }
    }
}
