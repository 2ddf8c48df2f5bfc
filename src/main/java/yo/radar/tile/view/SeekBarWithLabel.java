/*
 * Stacks a text label over a seek bar and, on every layout, slides the label sideways so it is
 * centred above the thumb but kept inside the view. setLabel changes the text and requests a
 * layout, so the position follows both text and progress.
 */
package yo.radar.tile.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import yo.lib.android.display.DisplayUtil;

public class SeekBarWithLabel extends LinearLayout {
    private final TextView label;
    private final SeekBar seekBar;

    public SeekBarWithLabel(Context context) {
        super(context);
        setOrientation(VERTICAL);
        label = new TextView(context);
        label.setTextColor(0xFFF0F0F0);
        label.setBackgroundColor(0x99000000);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        seekBar = new SeekBar(context);
        int padding = DisplayUtil.dpToPxRounded(context, 16);
        // The 16dp side padding keeps the thumb off the edges; getAxisWidth subtracts it to get
        // the track length.
        seekBar.setPadding(padding, seekBar.getPaddingTop(), padding, seekBar.getPaddingBottom());
        addView(seekBar);
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public int getAxisWidth() {
        return seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
    }

    void setLabel(String text) {
        label.setText(text);
        // The new text can change the label's width, and onLayout needs that width to centre it.
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Thumb centre minus half the label; e.g. padding 40, axis 400, progress 6 of max 12 and a
        // 60 px label give 40 + 200 - 30 = 210.
        float x = seekBar.getPaddingLeft() + getAxisWidth() * seekBar.getProgress() / (float) seekBar.getMax()
                - label.getWidth() / 2f;
        label.setTranslationX(Math.max(0, Math.min(getWidth() - label.getWidth(), x)));
    }
}
