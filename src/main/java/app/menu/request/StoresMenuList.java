/*
 * Persists StoreMenu entries through SharedPrefsStore under the name "stores_menu", passing
 * VERSION, the element class and a list Type.
 */
package app.menu.request;

import app.storage.SharedPrefsStore;
import app.store.model.StoreMenu;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class StoresMenuList extends SharedPrefsStore<StoreMenu>{

    public static final int VERSION = 1;
    /**
     * The anonymous TypeToken subclass keeps the generic List<StoreMenu> type that erasure would
     * otherwise drop.
     */
    private final static Type listType3 = new TypeToken<List<StoreMenu>>() {
    }.getType();

    public StoresMenuList() {
        super("stores_menu", VERSION, StoreMenu.class, listType3);
    }
}
