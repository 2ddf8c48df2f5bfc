/*
 * Receives a control's action id; the time bar sends the button state it had when clicked.
 */
package yo.radar.tile.view;

public interface ControlActionListener {
    void onControlAction(int actionId);
}
