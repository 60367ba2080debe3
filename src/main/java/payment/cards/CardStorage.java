/*
 * Keeps saved payment instruments per order id as one JSON map of id to instrument list, stored
 * under a single key in the account's user data through PosAccount. Every public method reads and
 * parses the whole map, changes one entry and writes the whole map back, so nothing is cached
 * between calls. Changing methods run the affected list through updateDefault before writing.
 * Blank ids or tokens make each public method return early with null, an empty list or no change.
 */
package payment.cards;

import android.text.TextUtils;

import app.common.util.AppLogger;
import app.payment.model.PaymentInstrument;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.auth.PosAccountNotExistsException;
import com.mirotra.customer.core.common.network.misc.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardStorage {

    private static final String TAG = "CardsLocalStorage";
    private static final String CARDS_KEY = "modern_payment_instruments";
    /**
     * Captured through an anonymous TypeToken subclass so Gson keeps the generic map and list
     * types when parsing.
     */
    private static final Type instrumentsType = new TypeToken<Map<String, List<PaymentInstrument>>>() { }.getType();

    // Marks the instrument with the given id as default; without an id the first existing
    // default is kept, and the first instrument becomes default if none is marked.
    private void updateDefault(List<PaymentInstrument> instruments, String defaultId) {
        if (instruments == null || instruments.isEmpty()) {
            return;
        }

        // A given id clears every other instrument; with no id, the flag instead turns true at the
        // first instrument already marked default and clears later ones. Example: A(default),
        // B(default), C with no id leaves only A default; with id "C" only C is default.
        boolean hasDefault = !TextUtils.isEmpty(defaultId);
        for (PaymentInstrument i : instruments) {
            if (i.getText().equals(defaultId)) {
                i.isDefault = true;
                continue;
            }
            if (hasDefault) {
                i.isDefault = false;
            } else if (i.isDefault) {
                hasDefault = true;
            }
        }
        // Reached only when no id was given and nothing was flagged, e.g. [A, B] becomes
        // [A(default), B].
        if (!hasDefault) {
            instruments.get(0).isDefault = true;
        }
    }

    private Map<String, List<PaymentInstrument>> readStorage() {
        String json = null;
        try {
            // A missing account is logged and treated the same as no stored data.
            json = PosAccount.getUserData(CARDS_KEY);
        } catch (PosAccountNotExistsException error) {
            AppLogger.info(TAG, "No account");
        }
        if (TextUtils.isEmpty(json)) {
            return new HashMap<>();
        }
        try {
            return JsonUtils.getGson().fromJson(json, instrumentsType);
        } catch (JsonSyntaxException e) {
            AppLogger.logException(e);
            // Corrupt JSON is logged and the stored value cleared, so the next read starts from an
            // empty map instead of failing again.
            writeStorage(null);
            return new HashMap<>();
        }
    }

    private void writeStorage(Map<String, List<PaymentInstrument>> storage) {
        String json = null;
        // A null or empty map is never serialized; it clears the stored key by writing null.
        if (storage != null && !storage.isEmpty()) {
            try {
                json = JsonUtils.getGson().toJson(storage);
            } catch (JsonSyntaxException e) {
                AppLogger.logException(e);
                return;
            }
        }
        try {
            if (TextUtils.isEmpty(json)) {
                PosAccount.setUserData(CARDS_KEY, null);
            } else {
                PosAccount.setUserData(CARDS_KEY, json);
            }
        } catch (PosAccountNotExistsException error) {
            // Without an account the write is logged and dropped, so the change is lost.
            AppLogger.logException(error);
        }
    }

    public void removeInstrument(String paymentToken, String orderId) {
        if (TextUtils.isEmpty(paymentToken) || TextUtils.isEmpty(orderId))
            return;

        Map<String, List<PaymentInstrument>> storage = readStorage();
        List<PaymentInstrument> instruments = storage.get(orderId);
        if (instruments == null || instruments.isEmpty())
            return;
        // Every entry whose text equals the token is dropped, not only the first, and the
        // survivors go into a new list.
        List<PaymentInstrument> modified = new ArrayList<>();
        for (PaymentInstrument instrument : instruments) {
            if (!instrument.getText().equals(paymentToken))
                modified.add(instrument);
        }
        // If no survivor is flagged default, the first survivor becomes default; otherwise the
        // first flagged one stays.
        updateDefault(modified, null);
        // An emptied list removes the order's key, so no empty list is persisted.
        if (modified.isEmpty()) {
            storage.remove(orderId);
        } else {
            storage.put(orderId, modified);
        }
        writeStorage(storage);
    }

    public PaymentInstrument getDefaultInstrument(String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return null;
        }
        final List<PaymentInstrument> instruments = getInstruments(orderId);
        if (instruments.isEmpty()) {
            return null;
        }
        for (PaymentInstrument instrument : instruments) {
            if (instrument.isDefault)
                return instrument;
        }
        // Fallback for a stored list with no flagged instrument.
        return instruments.get(0);
    }

    public PaymentInstrument findInstrument(String orderId, String text) {
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(text)) {
            return null;
        }
        final List<PaymentInstrument> cards = getInstruments(orderId);
        for (PaymentInstrument i : cards) {
            if (text.equals(i.getText()))
                return i;
        }
        return null;
    }

    public List<PaymentInstrument> getInstruments(String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return new ArrayList<>();
        }
        // The list is freshly parsed on each call, so changing it or its instruments affects
        // storage only when it is passed back to a save method.
        final List<PaymentInstrument> instruments = readStorage().get(orderId);
        return instruments == null ? new ArrayList<>() : instruments;
    }

    public void setDefaultInstrument(String text, String orderId) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(orderId))
            return;
        Map<String, List<PaymentInstrument>> store = readStorage();
        List<PaymentInstrument> instruments = store.get(orderId);
        // If the order has no list, updateDefault returns at once and the map is rewritten
        // unchanged.
        updateDefault(instruments, text);
        writeStorage(store);
    }

    public void saveInstrument(PaymentInstrument instrument, String orderId) {
        if (instrument == null || TextUtils.isEmpty(orderId))
            return;
        AppLogger.info(TAG, "persistInstrument " + instrument);
        Map<String, List<PaymentInstrument>> store = readStorage();
        List<PaymentInstrument> instruments = store.get(orderId);
        if (instruments == null || instruments.isEmpty()) {
            instruments = new ArrayList<>();
            instruments.add(instrument);
            store.put(orderId, instruments);
        } else {
            boolean added = false;
            List<PaymentInstrument> tmp = new ArrayList<>();
            // An instrument with the same text is replaced in its position; otherwise the new one
            // is appended.
            for (PaymentInstrument i : instruments) {
                if (i.getText().equals(instrument.getText())) {
                    tmp.add(instrument);
                    added = true;
                    continue;
                }
                tmp.add(i);
            }
            if (!added) {
                tmp.add(instrument);
            }
            instruments = tmp;
            store.put(orderId, instruments);
        }
        // A default save becomes the only default, e.g. saving B(default) into [A(default), B]
        // yields [A, B(default)]; a non-default save keeps the existing default.
        String defaultPt = instrument.isDefault ? instrument.getText() : null;
        updateDefault(instruments, defaultPt);
        writeStorage(store);
    }

    public void saveInstruments(List<PaymentInstrument> instruments, String orderId) {
        if (TextUtils.isEmpty(orderId))
            return;
        Map<String, List<PaymentInstrument>> store = readStorage();
        store.put(orderId, instruments);
        String defaultPt = null;
        // With no id the first flagged instrument stays default, or the first becomes default; the
        // caller's list objects are changed too.
        updateDefault(instruments, defaultPt);
        writeStorage(store);
    }
}
