/*
 * Gson-mapped service line on an order, such as delivery or a promo item, with an id, type, name
 * and amount. The enum maps JSON values "1" and "2" to constants that carry a string resource used
 * for display. equals and hashCode identify a service by itemId and type, while
 * isEqualIncludingAmount also requires the same amount.
 */
package com.mirotra.customer.core.order.network.dto;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.math.BigDecimal;

public class OrderService {

    @SerializedName("itemId")
    public String itemId;

    @SerializedName("type")
    public ServiceType type;

    @SerializedName("name")
    public String name;

    @SerializedName("amount")
    public BigDecimal amount;

    public enum ServiceType {
        @SerializedName("1")
        DELIVERY(R.string.service_type_delivery),
        @SerializedName("2")
        PROMO_ITEM(R.string.service_type_promoItem);

        /**
         * Android string resource id with the translated name of the type.
         */
        public final int nameRes;

        ServiceType(int nameRes) {
            this.nameRes = nameRes;
        }
    }

    /**
     * Returns service name from backend if it exists, otherwise the translated name of {@link #type}.
     * Delivery always uses the translated name.
     */
    public String getDisplayName(Context context) {
        // A missing or unmapped type falls back to the server name, and then to the generic
        // unknown-service string.
        if (type == null)
            return TextUtils.isEmpty(name)
                    ? context.getString(R.string.service_type_unknown)
                    : name;

        if (type == ServiceType.DELIVERY)
            return context.getString(type.nameRes);

        // For other types, a non-empty server name takes priority over the translated one.
        return TextUtils.isEmpty(name) ? context.getString(type.nameRes) : name;
    }

    public boolean isEqualIncludingAmount(Object o) {
        if (this == o) return true;
        if (o == null || OrderService.class != o.getClass()) return false;

        OrderService that = (OrderService) o;

        if (itemId != null ? !itemId.equals(that.itemId) : that.itemId != null) return false;
        // BigDecimal.equals is scale-sensitive, so amounts of 5.0 and 5.00 count as different
        // here.
        if (amount != null ? !amount.equals(that.amount) : that.amount != null) return false;
        return type == that.type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || OrderService.class != o.getClass()) return false;

        OrderService that = (OrderService) o;

        if (itemId != null ? !itemId.equals(that.itemId) : that.itemId != null) return false;
        return type == that.type;
    }

    @Override
    public int hashCode() {
        int hashCode = itemId != null ? itemId.hashCode() : 0;
        hashCode = 31 * hashCode + (type != null ? type.hashCode() : 0);
        return hashCode;
    }
}
