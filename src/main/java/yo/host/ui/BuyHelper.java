/*
 * Opens the store details page for this app's own package with a view intent.
 */
package yo.host.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BuyHelper {
    public static void showBuyScreen(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())));
    }
}
