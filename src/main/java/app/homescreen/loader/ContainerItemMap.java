/*
 * Map from container type id to content text, keeping the data source that built it.
 */
package app.homescreen.loader;

import java.util.HashMap;

class ContainerItemMap extends HashMap<Integer, String> {

    final HomeScreenDataSource owner;

    ContainerItemMap(HomeScreenDataSource base) {
        owner = base;
    }

}
