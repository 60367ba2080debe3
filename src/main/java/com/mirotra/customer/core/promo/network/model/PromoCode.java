/*
 * Models one promo code as it appears in JSON, and fromList turns plain code strings into these
 * objects.
 */
package com.mirotra.customer.core.promo.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PromoCode {
    @SerializedName("promoCode")
    public String promoCode;
    @SerializedName("daysOfValidity")
    public Integer daysOfValidity;

    /**
     * Wraps each code string as a PromoCode; null gives null.
     */
    public static List<PromoCode> fromList(List<String> codes) {
        if (codes == null) {
            return null;
        }
        // Keeps the input order and leaves daysOfValidity null; a null string becomes a PromoCode
        // with a null code.
        List<PromoCode> promoCodes = new ArrayList<>();
        for (String code : codes) {
            PromoCode promoCode = new PromoCode();
            promoCode.promoCode = code;
            promoCodes.add(promoCode);
        }
        return promoCodes;
    }
}
