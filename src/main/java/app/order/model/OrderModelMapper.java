/*
 * Builds order objects from network DTOs. toOrderDetails wraps a details response in an
 * OrderModel. toOrderVo starts an OrderVo from an OrderDto, then resolves the payment instrument,
 * delivery address id and table id against the given store and profile.
 */
package app.order.model;

import android.text.TextUtils;

import com.mirotra.customer.core.order.network.dto.OrderDetailsResponse;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.profile.network.model.Address;
import com.mirotra.customer.core.profile.network.model.Profile;
import com.mirotra.customer.core.store.network.model.StoreDetails;

public class OrderModelMapper implements OrderVoFactory {

    public OrderModelMapper() {
    }

    @Override
    public OrderModel toOrderDetails(OrderDetailsResponse response) {
        return new OrderModel(response);
    }

    @Override
    public OrderVo toOrderVo(OrderDto orderDto, Profile userProfile, StoreDetails storeDetails) {
        OrderVo vo = new OrderVo(orderDto);
        vo.store = storeDetails;

        // Fall back to the store's configured payment instrument for mobile payments
        if (vo.paymentInstrument == null && storeDetails.supportsPaymentType(OrderDto.PaymentType.MOBILE)) {
            // If findInstrument gives null, paymentType becomes UNKNOWN.
            vo.paymentInstrument = storeDetails.getPaymentProcessor().findInstrument(storeDetails.paymentProcessorHash);
            vo.paymentType = vo.paymentInstrument != null ?
                vo.paymentInstrument.paymentType : OrderDto.PaymentType.UNKNOWN;
        }

        if (!TextUtils.isEmpty(orderDto.deliveryAddress)) {
            // The loop does not stop at a match, so if two addresses share the id the last one
            // wins. An id with no match leaves deliveryAddress as OrderVo's constructor set it.
            // userProfile must be non-null whenever an address id is present.
            for (Address address : userProfile.getAddressesWithLocation()) {
                if (address.addressId.equals(orderDto.deliveryAddress)) {
                    vo.deliveryAddress = address;
                }
            }
        }

        if (!TextUtils.isEmpty(orderDto.tableId)) {
            vo.table = storeDetails.findFloorPlanItem(orderDto.tableId);
        }

        return vo;
    }
}
