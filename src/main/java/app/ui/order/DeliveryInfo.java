/*
 * Gson-mapped holder for a list of delivery zones and a country code; the serialized names equal
 * the field names.
 */
package app.ui.order;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.store.network.model.DeliveryZone;

import java.util.List;

public class DeliveryInfo {

   @SerializedName("deliveryZones")
   public List<DeliveryZone> deliveryZones;

   @SerializedName("countryCode")
   public String countryCode;
}
