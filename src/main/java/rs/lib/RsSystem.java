/*
 * Process-wide singleton holding an Android Context for code that has none of its own; getContext
 * returns null until setContext has been called.
 */
package rs.lib;

import android.content.Context;

public class RsSystem {
    private static final RsSystem instance = new RsSystem();
    private Context context;

    public static RsSystem getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
