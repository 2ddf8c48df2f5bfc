/*
 * Process-wide singleton giving access to the one HostModel, created eagerly with the class.
 */
package yo.host;

import yo.host.model.HostModel;

public class Host {
    private static final Host instance = new Host();
    private final HostModel model = new HostModel();

    public static Host getInstance() {
        return instance;
    }

    public HostModel getModel() {
        return model;
    }
}
