/*
 * Declares conversions from network DTOs to view models: an OrderDto with profile and store to
 * OrderVo, and a details response to OrderModel.
 */
package app.order.model;

import com.mirotra.customer.core.order.network.dto.OrderDetailsResponse;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.profile.network.model.Profile;
import com.mirotra.customer.core.store.network.model.StoreDetails;

public interface OrderVoFactory {
    OrderVo toOrderVo(OrderDto dto, Profile profile, StoreDetails store);
    OrderModel toOrderDetails(OrderDetailsResponse response);
}
