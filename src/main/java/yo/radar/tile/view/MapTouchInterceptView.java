/*
 * Frame layout that reports every touch event passing down to its children to a listener, without
 * consuming or changing it.
 */
package yo.radar.tile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapTouchInterceptView extends FrameLayout {
    private MapTouchInterceptionListener listener;

    public MapTouchInterceptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMapTouchInterceptionListener(MapTouchInterceptionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The listener sees each event before the children, the map included, and normal dispatch
        // then continues, so the map still pans and zooms.
        if (listener != null) listener.onMapTouch(event);
        return super.dispatchTouchEvent(event);
    }

    public interface MapTouchInterceptionListener {
        void onMapTouch(MotionEvent event);
    }
}
