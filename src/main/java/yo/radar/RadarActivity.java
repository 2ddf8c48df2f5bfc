/*
 * Entry activity for the radar screen: stores the app context and tablet flag globally, inflates
 * the layout and adds the radar fragment.
 */
package yo.radar;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import rs.lib.DeviceProfile;
import rs.lib.RsSystem;
import yo.app.R;

public class RadarActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RsSystem.getInstance().setContext(getApplicationContext());
        // A tablet has a smallest screen width of at least 600 dp, which rotation does not change.
        DeviceProfile.isTablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        setContentView(R.layout.radar_activity);
        // The fragment has no view of its own: it works on the views of this layout.
        if (savedInstanceState == null) {
            // On re-creation the fragment manager restores the fragment, so adding it again would
            // duplicate it.
            getSupportFragmentManager().beginTransaction().add(new RadarFragment(), "radar").commit();
        }
    }
}
