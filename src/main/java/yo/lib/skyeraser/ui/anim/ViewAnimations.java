/*
 * Fades a view out over 300 ms, then hides it and restores full alpha, so showing it later needs
 * only a visibility change.
 */
package yo.lib.skyeraser.ui.anim;

import android.view.View;

public class ViewAnimations {
    public static void hide(final View view) {
        view.animate().alpha(0).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                view.setAlpha(1);
            }
        });
    }
}
