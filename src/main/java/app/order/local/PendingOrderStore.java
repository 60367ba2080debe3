package app.order.local;

import java.util.List;

/**
 * Tracks order ids that are waiting for synchronisation.
 */
public interface PendingOrderStore {
    void setPromoCodes(List<String> ids);

    List<String> getPromoCodes();

    void addPromoCode(String orderId);

    void removePromoCode(String id);

    boolean shouldShowPromoCodes();

    boolean canAddPromoCode();

    boolean hasPromoCodes();
}
