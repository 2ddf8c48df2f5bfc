/*
 * Builds the radar timeline: a row of weather cells above a labelled seek bar whose progress is an
 * index into the timeline entries. Every progress change rewrites the label from that entry and
 * goes to the single listener. Touches forwarded from another view go through startTouch,
 * handleTouch and endTouch, in that order, and reach the listener as the same start, progress and
 * stop events a drag on the bar gives.
 */
package yo.radar.tile.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.util.List;
import java.util.Locale;

import rs.lib.time.TimeUtil;

public class TimeLineSeekBar extends LinearLayout {
    private final SeekBarWithLabel seekBar;
    private final SeekBar bar;
    private List<TimelineEntry> values;
    private float timeZone;
    /**
     * 0 shows each entry's own label; any other value shows its time rounded to five minutes,
     * except on live entries.
     */
    private int roundingMode = 1;
    private ProgressChangeListener listener;

    public TimeLineSeekBar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Added first, so getWeatherCellsBar finds it as child 0.
        addView(new WeatherCellsBar(context));
        seekBar = new SeekBarWithLabel(context);
        addView(seekBar);
        bar = seekBar.getSeekBar();
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                updateLabel();
                if (listener != null) listener.onSeekProgress(s, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
                listener.onSeekStart(s);
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
                listener.onSeekStop(s);
            }
        });
    }

    public static String formatTime(long localMillis) {
        long minutes = localMillis / 60000;
        // Hours wrap at 24: 90,060,000 ms is 1,501 minutes and prints 01:01.
        return String.format(Locale.US, "%02d:%02d", minutes / 60 % 24, minutes % 60);
    }

    public WeatherCellsBar getWeatherCellsBar() {
        return (WeatherCellsBar) getChildAt(0);
    }

    public SeekBarWithLabel getSeekBar() {
        return seekBar;
    }

    public void setMax(int max) {
        bar.setMax(max);
    }

    public void setProgress(int progress) {
        bar.setProgress(progress);
    }

    public void setValues(List<TimelineEntry> values) {
        this.values = values;
        updateLabel();
    }

    public void setTimeZone(float hours) {
        timeZone = hours;
    }

    public void setRoundingMode(int mode) {
        roundingMode = mode;
    }

    public void setProgressChangeListener(ProgressChangeListener listener) {
        this.listener = listener;
    }

    public void startTouch() {
        listener.onSeekStart(bar);
    }

    public void handleTouch(MotionEvent event) {
        int[] location = new int[2];
        bar.getLocationOnScreen(location);
        // Screen x less the bar's screen left and left padding, over the track width; e.g. x 150,
        // bar at 10, padding 40, track 400 gives 0.25.
        float fraction = (event.getRawX() - location[0] - bar.getPaddingLeft()) / seekBar.getAxisWidth();
        // Rounded to the nearest step and clamped, so touches past either end pick the first or
        // last frame; 0.25 of max 12 gives 3.
        int progress = Math.max(0, Math.min(bar.getMax(), Math.round(fraction * bar.getMax())));
        bar.setProgress(progress);
        listener.onSeekProgress(bar, progress, true);
    }

    public void endTouch() {
        listener.onSeekStop(bar);
    }

    private void updateLabel() {
        // Playback may move the progress before the entries come.
        if (values == null) return;
        // The progress is the index, so values needs an entry for every step up to the max.
        TimelineEntry entry = values.get(seekBar.getProgress());
        // Adding half of 300,000 ms before the integer division rounds to the nearest five
        // minutes: 7:29.999 past the hour gives 5, 7:30 gives 10; then timeZone is applied.
        seekBar.setLabel(roundingMode == 0 || entry.live ? entry.label
                : formatTime(TimeUtil.toLocalTime((entry.time + 150000) / 300000 * 300000, timeZone)));
    }

    public interface ProgressChangeListener {
        void onSeekStart(SeekBar seekBar);
        void onSeekProgress(SeekBar seekBar, int progress, boolean fromUser);
        void onSeekStop(SeekBar seekBar);
    }
}
