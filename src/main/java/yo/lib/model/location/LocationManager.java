/*
 * Keeps one LocationInfo per id, creating an empty one the first time an id is asked for.
 */
package yo.lib.model.location;

import java.util.HashMap;
import java.util.Map;

public class LocationManager {
    private final Map<String, LocationInfo> infos = new HashMap<>();

    LocationInfo getInfo(String id) {
        if (!infos.containsKey(id)) infos.put(id, new LocationInfo());
        return infos.get(id);
    }
}
