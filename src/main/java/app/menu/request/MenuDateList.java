/*
 * Persists DatedIdentifier entries through SharedPrefsStore under the name "menu_date", passing
 * VERSION, the element class and a list Type.
 */
package app.menu.request;

import app.storage.SharedPrefsStore;
import app.store.model.DatedIdentifier;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class MenuDateList extends SharedPrefsStore<DatedIdentifier> {

    public static final int VERSION = 1;
    /**
     * The anonymous TypeToken subclass keeps the generic List<DatedIdentifier> type that erasure
     * would otherwise drop.
     */
    private final static Type listType2 = new TypeToken<List<DatedIdentifier>>() {
    }.getType();

    public MenuDateList() {
        super("menu_date", VERSION, DatedIdentifier.class, listType2);
    }

}
