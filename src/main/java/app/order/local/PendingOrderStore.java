package app.order.local;

import java.util.List;

/**
 * The promo codes of an order: reading, replacing, adding and removing them.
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
