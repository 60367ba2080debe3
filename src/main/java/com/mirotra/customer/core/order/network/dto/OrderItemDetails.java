/*
 * Gson model of one line of a detailed order, with its modifiers, unit, weight and prices. It
 * offers two comparisons. matchesContent checks only what describes the item itself, while equals
 * also requires matching prices, quantity, note and name. hashCode mixes the same fields as
 * equals, so it suits hash collections keyed by full equality but not grouping by matchesContent.
 */
package com.mirotra.customer.core.order.network.dto;

import com.mirotra.customer.core.common.network.MeasureUnit;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

public class OrderItemDetails {

    @SerializedName("orderItemId")
    public String orderItemId;

    @SerializedName("name")
    public String name;

    @SerializedName("commonModifiersInfo")
    public List<OrderModifier> commonModifiersInfo;

    @SerializedName("relatedModifiersInfo")
    public List<OrderSummaryItem> relatedModifiersInfo;

    @SerializedName("uom")
    public MeasureUnit uom;

    @SerializedName("weight")
    public BigDecimal weight;

    @SerializedName("price")
    public BigDecimal price;

    @SerializedName("totalPrice")
    public BigDecimal totalPrice;

    @SerializedName("basePrice")
    public BigDecimal basePrice;

    @SerializedName("qty")
    public Integer qty;

    @SerializedName("note")
    public String note;

    // Compares id, modifiers, unit and weight only; prices, quantity, note and name are ignored
    public boolean matchesContent(Object o) {
        if (this == o) return true;
        // Exact class check, so an instance of a subclass never matches.
        if (o == null || OrderItemDetails.class != o.getClass()) return false;

        OrderItemDetails that = (OrderItemDetails) o;
        // Ids must agree, and two null ids count as equal.
        if (orderItemId != null ? !orderItemId.equals(that.orderItemId) : that.orderItemId != null)
            return false;
        // List equality relies on element equals, which OrderModifier and OrderSummaryItem take from
        // their content.
        if (commonModifiersInfo != null ? !commonModifiersInfo.equals(that.commonModifiersInfo) : that.commonModifiersInfo != null)
            return false;
        if (relatedModifiersInfo != null ? !relatedModifiersInfo.equals(that.relatedModifiersInfo) : that.relatedModifiersInfo != null)
            return false;
        // uom is compared by reference with !=, not through equals.
        if (uom != that.uom) return false;
        return weight != null ? weight.equals(that.weight) : that.weight == null;
    }

    /**
     * basePrice is not compared, so lines that differ only in base price are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || OrderItemDetails.class != o.getClass()) return false;

        OrderItemDetails that = (OrderItemDetails) o;
        if (orderItemId != null ? !orderItemId.equals(that.orderItemId) : that.orderItemId != null)
            return false;
        if (commonModifiersInfo != null ? !commonModifiersInfo.equals(that.commonModifiersInfo) : that.commonModifiersInfo != null)
            return false;
        if (relatedModifiersInfo != null ? !relatedModifiersInfo.equals(that.relatedModifiersInfo) : that.relatedModifiersInfo != null)
            return false;
        if (uom != that.uom) return false;
        if (weight != null ? !weight.equals(that.weight) : that.weight != null) return false;
        if (price != null ? !price.equals(that.price) : that.price != null) return false;
        if (totalPrice != null ? !totalPrice.equals(that.totalPrice) : that.totalPrice != null)
            return false;
        // qty is a boxed Integer, so it is compared through equals rather than by reference.
        if (qty != null ? !qty.equals(that.qty) : that.qty != null) return false;
        if(!Objects.equals(note, that.note)) return false;
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        // Folds the fields that equals checks with the usual 31 multiplier, in the same order,
        // with 0 for each null field. Leaving basePrice out keeps hashCode consistent with equals.
        int result = orderItemId != null ? orderItemId.hashCode() : 0;
        result = 31 * result + (commonModifiersInfo != null ? commonModifiersInfo.hashCode() : 0);
        result = 31 * result + (relatedModifiersInfo != null ? relatedModifiersInfo.hashCode() : 0);
        result = 31 * result + (uom != null ? uom.hashCode() : 0);
        result = 31 * result + (weight != null ? weight.hashCode() : 0);
        result = 31 * result + (price != null ? price.hashCode() : 0);
        result = 31 * result + (totalPrice != null ? totalPrice.hashCode() : 0);
        result = 31 * result + (qty != null ? qty.hashCode() : 0);
        result = 31 * result + (note != null ? note.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
