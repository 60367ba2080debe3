/*
 * Turns order network data into view objects. toOrderDetails wraps the details response as is.
 * toOrderVo builds an OrderVo from the order, then fills in the store, a fallback payment
 * instrument, the matching profile address and the floor-plan table from the given profile and
 * store.
 */
package app.order.model;

import android.text.TextUtils;

import app.payment.model.PaymentInstrument;

import com.mirotra.customer.core.order.network.dto.OrderDetailsResponse;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.profile.network.model.Address;
import com.mirotra.customer.core.profile.network.model.Profile;
import com.mirotra.customer.core.store.network.model.StoreDetails;

public class OrderMapper implements OrderVoFactory {

    public OrderMapper() {

    }

    @Override
    public OrderModel toOrderDetails(OrderDetailsResponse details) {
        return new OrderModel(details);
    }

    @Override
    public OrderVo toOrderVo(OrderDto order, Profile profile, StoreDetails store) {

        OrderVo orderVo = new OrderVo(order);
        orderVo.store = store;

        // Falls back to the store's saved instrument only when the order carries none and the
        // store accepts MOBILE payments. If the processor finds nothing for the hash, the type
        // becomes UNKNOWN and the instrument stays null.
        if (orderVo.paymentInstrument == null && store.supportsPaymentType(OrderDto.PaymentType.MOBILE)) {
            PaymentInstrument instrument = store
                    .getPaymentProcessor()
                    .findInstrument(store.paymentProcessorHash);

            orderVo.paymentInstrument = instrument;
            orderVo.paymentType = instrument != null ? instrument.paymentType : OrderDto.PaymentType.UNKNOWN;
        }

        if (!TextUtils.isEmpty(order.deliveryAddress)) {
            // The loop keeps going after a match, so when several addresses share the id the last
            // one wins.
            for (Address address : profile.getAddressesWithLocation()) {
                if (address.addressId.equals(order.deliveryAddress)) {
                    orderVo.deliveryAddress = address;
                }
            }

        }
        if (!TextUtils.isEmpty(order.tableId)) {
            orderVo.table = store.findFloorPlanItem(order.tableId);

        }
        return orderVo;
    }
}
