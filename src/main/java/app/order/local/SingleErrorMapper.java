package app.order.local;

import i.i_2;
import i.n.g_2;

/**
 * Function that hands the error to OrderRepository and then returns the wrapped single unchanged.
 */
public final class SingleErrorMapper implements g_2 {

    public final i_2 single;

    public SingleErrorMapper(i_2 single) {
        this.single = single;
    }

    @Override
    public final Object b(Object obj) {
        i_2 single2 = this.single;
        // Called for its side effect only; its result is not used.
        OrderRepository.access$2800(single2, (Throwable) obj);
        return single2;
    }
}
