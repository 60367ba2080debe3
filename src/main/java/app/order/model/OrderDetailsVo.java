/*
 * Holds the details of a placed order for display, built once from an OrderDetailsResponse by
 * copying its fields one by one. Lists and objects are the response's own instances rather than
 * copies, so a change made through one is seen through the other. The constructor also orders the
 * status history by creation time, oldest first, and replaces a missing history with an empty
 * list.
 */
package app.order.model;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.network.Table;
import com.mirotra.customer.core.order.network.dto.OrderDetailsResponse;
import com.mirotra.customer.core.order.network.dto.OrderDto.OrderStatus;
import com.mirotra.customer.core.order.network.dto.OrderDto.OrderType;
import com.mirotra.customer.core.order.network.dto.OrderDto.PaymentStatus;
import com.mirotra.customer.core.order.network.dto.OrderDto.PaymentType;
import com.mirotra.customer.core.order.network.dto.OrderFeedback;
import com.mirotra.customer.core.order.network.dto.OrderItemDetails;
import com.mirotra.customer.core.order.network.dto.OrderStatusInfo;
import com.mirotra.customer.core.profile.network.model.Address;
import com.mirotra.customer.core.store.network.model.StoreDetails;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * View model for views displaying order details.
 */
public class OrderDetailsVo extends OrderBase {

    @SerializedName("orderId")
    public String orderId;
    @SerializedName("store")
    public StoreDetails store;
    @SerializedName("amount")
    public BigDecimal amount;
    @SerializedName("subTotal")
    public BigDecimal subTotal;
    @SerializedName("totalTaxes")
    public BigDecimal totalTaxes;
    @SerializedName("totalDiscounts")
    public BigDecimal totalDiscounts;
    @SerializedName("deliveryAddress")
    public Address deliveryAddress;
    /**
     * Final, so it is fixed at construction; it takes the response's deliveryTime value.
     */
    public final Date lastModified;
    @SerializedName("tips")
    public BigDecimal tips;
    @SerializedName("maxPointsUsableForOrder")
    public Integer maxPointsUsableForOrder;
    @SerializedName("pointsEarned")
    public Integer pointsEarned;
    @SerializedName("pointsSpent")
    public Integer pointsSpent;
    @SerializedName("number")
    public Long number;
    @SerializedName("dateCreated")
    public Date dateCreated;
    @SerializedName("orderStatus")
    public OrderStatus orderStatus;
    @SerializedName("orderType")
    public OrderType orderType;
    @SerializedName("note")
    public String note;
    @SerializedName("paymentStatus")
    public PaymentStatus paymentStatus;
    @SerializedName("paymentType")
    public PaymentType paymentType;
    @SerializedName("orderItems")
    public List<OrderItemDetails> orderItems;
    @SerializedName("orderReview")
    public OrderFeedback orderReview;
    @SerializedName("table")
    public Table table;
    @SerializedName("orderStatusHistory")
    public List<OrderStatusInfo> orderStatusHistory;

    /**
     * dto must be non-null, since every field is read from it without a check.
     */
    public OrderDetailsVo(final OrderDetailsResponse dto) {
        orderId = dto.orderId;
        store = dto.store;
        amount = dto.amount;
        subTotal = dto.subTotal;
        totalTaxes = dto.totalTaxes;
        totalDiscounts = dto.totalDiscounts;
        deliveryAddress = dto.deliveryAddress;
        lastModified = dto.deliveryTime;
        tips = dto.tips;
        maxPointsUsableForOrder = dto.maxPointsUsableForOrder;
        pointsEarned = dto.pointsEarned;
        pointsSpent = dto.pointsSpent;
        number = dto.number;
        dateCreated = dto.dateCreated;
        orderStatus = dto.orderStatus;
        orderType = dto.orderType;
        note = dto.note;
        paymentStatus = dto.paymentStatus;
        paymentType = dto.paymentType;
        orderItems = dto.orderItems;
        orderReview = dto.orderReview;
        table = dto.table;
        orderStatusHistory = dto.orderStatusHistory;
        if (orderStatusHistory != null) {
            // Sorts in place, so the response's own list is reordered too. Each entry's created
            // must be non-null, or compareTo throws. Example: entries created at 10:05 and 10:00
            // end up ordered 10:00, 10:05.
            Collections.sort(orderStatusHistory, (o1, o2) -> o1.created.compareTo(o2.created));
        }
        else {
            // A missing history becomes an empty mutable list, so right after construction callers
            // can iterate or add to it without a null check.
            orderStatusHistory = new ArrayList<>();
        }
    }
}
