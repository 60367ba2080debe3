/*
 * Holds a name, a decimal amount and a code string, each assigned once in the constructor.
 */
package app.menu.model;

import java.math.BigDecimal;

public class PriceInfo {

    public final String name;
    public final BigDecimal amount;
    public final String code;

    public PriceInfo(String name, BigDecimal amount, String code) {
        this.name = name;
        this.amount = amount;
        this.code = code;
    }
}
