/*
 * Horizontal bar with a fixed-width play/pause button and a seek bar that takes the remaining
 * width. The button label follows the state, 0 showing Play and any other value Pause, and each
 * click flips the state and reports the old one to the listener.
 */
package yo.radar.tile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import rs.lib.locale.RsLocale;
import yo.lib.android.display.DisplayUtil;

public class RadarTimeControlBar extends LinearLayout {
    private final Button button;
    private final TimeLineSeekBar seekBar;
    private ControlActionListener listener;
    private int state;

    public RadarTimeControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        button = new Button(context);
        button.setPadding(0, 0, 0, 0);
        button.setTextSize(11);
        // 48 dp wide with a 10 dp start margin; at density 2 that is 96 and 20 pixels.
        LayoutParams params = new LayoutParams(DisplayUtil.dpToPxRounded(context, 48), LayoutParams.WRAP_CONTENT);
        params.setMarginStart(DisplayUtil.dpToPxRounded(context, 10));
        addView(button, params);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old state is the action the user asked for: 0 means play was pressed, and 1
                // - state turns 0 into 1 and 1 into 0.
                int action = state;
                // Flipped first, as the listener may set it back.
                setActionState(1 - state);
                listener.onControlAction(action);
            }
        });
        FrameLayout section = new FrameLayout(context);
        int padding = DisplayUtil.dpToPxRounded(context, 9.5f);
        section.setPadding(padding, 0, padding, 0);
        seekBar = new TimeLineSeekBar(context);
        section.addView(seekBar);
        // Width 0 with weight 1 gives the section all the space left after the button.
        addView(section, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        setActionState(0);
    }

    public TimeLineSeekBar getSeekBar() {
        return seekBar;
    }

    public ViewGroup getSeekBarSection() {
        // The section is the seek bar's parent, the padded frame built in the constructor.
        return (ViewGroup) seekBar.getParent();
    }

    public void setPlayVisible(boolean visible) {
        // INVISIBLE keeps the button's space, so the seek bar does not shift.
        button.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setControlActionListener(ControlActionListener listener) {
        this.listener = listener;
    }

    public void setActionState(int state) {
        this.state = state;
        button.setText(RsLocale.get(state == 0 ? "Play" : "Pause"));
    }
}
