/*
 * A horizontal row of icons, one per weather cell, with the same 16dp side padding as the seek bar
 * below it. Cell width and padding must be set before setWeatherCells, which replaces every icon.
 */
package yo.radar.tile.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import yo.app.R;
import yo.lib.android.display.DisplayUtil;

public class WeatherCellsBar extends LinearLayout {
    private int cellWidth;
    private int cellPadding;

    public WeatherCellsBar(Context context) {
        super(context);
        int padding = DisplayUtil.dpToPxRounded(context, 16);
        setPadding(padding, 0, padding, 0);
    }

    public void setCellWidth(int px) {
        cellWidth = px;
    }

    public void setCellHorizontalPadding(int px) {
        cellPadding = px;
    }

    public void setWeatherCells(List<WeatherCell> cells) {
        removeAllViews();
        for (int i = 0; i < cells.size(); i++) {
            WeatherCell cell = cells.get(i);
            ImageView view = new ImageView(getContext());
            view.setImageResource(cell.iconRes);
            // Only live cells get the rounded background; the others have none.
            if (cell.live) view.setBackgroundResource(R.drawable.ic_round_rect);
            view.setPadding(cellPadding / 2, 0, cellPadding / 2, 0);
            // Each slot is cellWidth + cellPadding wide and cellWidth high; half the padding on
            // each side leaves the icon cellWidth wide, e.g. 40 and 8 give a 48 px slot.
            addView(view, new LayoutParams(cellWidth + cellPadding, cellWidth));
        }
    }
}
