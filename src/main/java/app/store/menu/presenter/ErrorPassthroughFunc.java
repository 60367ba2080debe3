package app.store.menu.presenter;

import rx.functions.Func1;

/**
 * Falls back to the given store id when the order type request fails.
 */
public final class ErrorPassthroughFunc implements Func1<Throwable, String> {

    public final String value;

    public ErrorPassthroughFunc(String str) {
        value = str;
    }

    /**
     * Ignores its input and always yields the stored value, so a failed request continues with the
     * same id.
     */
    @Override
    public final String call(Throwable obj) {
        String str = value;
        return str;
    }
}
