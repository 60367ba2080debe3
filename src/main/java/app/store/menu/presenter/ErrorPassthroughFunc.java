package app.store.menu.presenter;

import i.n.g_2;

/**
 * Falls back to the given store id when the order type request fails.
 */
public final class ErrorPassthroughFunc implements g_2 {

    public final String value;

    public ErrorPassthroughFunc(String str) {
        value = str;
    }

    /**
     * Ignores its input and always yields the stored value, so a failed request continues with the
     * same id.
     */
    @Override
    public final Object b(Object obj) {
        String str = value;
        return str;
    }
}
