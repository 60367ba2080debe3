package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.common.network.misc.JsonUtils;

import app.common.util.AppLogger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Locations the user picked, newest first, kept as JSON in the "preferences" file. Picking the
 * same point again moves it to the front; only the last MAX_ENTRIES are kept.
 */
public class AddressHistory {

    private static final String KEY = "address_history";
    private static final int MAX_ENTRIES = 10;
    private static final Type LIST_TYPE = new TypeToken<List<PosLocation>>() {}.getType();

    public synchronized void add(PosLocation location) {
        List<PosLocation> locations = load();
        Iterator<PosLocation> iterator = locations.iterator();
        while (iterator.hasNext()) {
            PosLocation item = iterator.next();
            if (item.latitude == location.latitude && item.longitude == location.longitude) {
                iterator.remove();
            }
        }
        locations.add(0, location);
        while (locations.size() > MAX_ENTRIES) {
            locations.remove(locations.size() - 1);
        }
        preferences().edit().putString(KEY, JsonUtils.getGson().toJson(locations)).apply();
    }

    private List<PosLocation> load() {
        List<PosLocation> locations = null;
        try {
            locations = JsonUtils.getGson().fromJson(preferences().getString(KEY, ""), LIST_TYPE);
        } catch (JsonSyntaxException e) {
            AppLogger.logException(e);
        }
        return locations != null ? locations : new ArrayList<>();
    }

    private SharedPreferences preferences() {
        return Application.getInstance().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }
}
