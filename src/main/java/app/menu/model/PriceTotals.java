package app.menu.model;

import java.math.BigDecimal;

/**
 * Price of the chosen modifiers before and after the item's percent discounts.
 */
public class PriceTotals {
    public final BigDecimal priceTotal;
    public final BigDecimal promoTotal;

    public PriceTotals(BigDecimal priceTotal, BigDecimal promoTotal) {
        this.priceTotal = priceTotal;
        this.promoTotal = promoTotal;
    }

    /**
     * What the customer pays for the modifiers.
     */
    public BigDecimal getTotal() {
        return promoTotal;
    }
}
