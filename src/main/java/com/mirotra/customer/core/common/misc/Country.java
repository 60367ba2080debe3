/*
 * Maps each configured country to its two-letter code, which the constructor stores in the public,
 * unchanging code field.
 */
package com.mirotra.customer.core.common.misc;

/**
 * Countries the app is configured for, with their ISO 3166 alpha-2 codes.
 */
public enum Country {
    AUSTRALIA("AU"),
    GREAT_BRITAIN("GB"),
    INDIA("IN"),
    IRELAND("IE"),
    RUSSIA("RU"),
    USA("US"),
    UZBEKISTAN("UZ");

    public final String code;

    Country(String code) {
        this.code = code;
    }
}
