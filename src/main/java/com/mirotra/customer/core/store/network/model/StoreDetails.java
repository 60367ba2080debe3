/*
 * Extends the store model with the detail-only fields the server returns for a single store, such
 * as delivery pricing, floor plans, tips and payment processor data. Its helpers build on the
 * Store rules. Availability combines isOrderingAllowed with the opening hours at the current
 * moment. Online payment needs ordering allowed, a processor hash, an enabled MOBILE payment type
 * and a non-disabled processor. Delivery zones fall back to one world zone built from the flat
 * delivery prices.
 */
package com.mirotra.customer.core.store.network.model;

import android.text.TextUtils;

import app.model.PaymentProcessorType;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.order.network.dto.TipRequest;
import com.mirotra.customer.core.payment.network.dto.TipsDto;
import com.mirotra.customer.core.promo.network.model.PromoItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StoreDetails extends Store {

    @SerializedName("minimumSumForDelivery")
    public BigDecimal minimumSumForDelivery;

    @SerializedName("minimumSumForFreeDelivery")
    public BigDecimal minimumSumForFreeDelivery;

    @SerializedName("deliveryPrice")
    public BigDecimal deliveryPrice;

    @SerializedName("reservationIntervalInSeconds")
    public Integer reservationIntervalInSeconds;

    @SerializedName("imageCount")
    public Integer imageCount;

    @SerializedName("floorPlans")
    public List<com.mirotra.customer.core.common.network.Floorplan> floorPlans;

    @SerializedName("deliveryZones")
    public List<DeliveryZone> deliveryZones;

    @SerializedName("relatedImages")
    public List<Image> relatedImages;

    @SerializedName("tenantPoints")
    public Integer tenantPoints;

    @SerializedName("promotionalCampaigns")
    public List<PromoItem> promotionalCampaigns;

    @SerializedName("paymentProcessorHash")
    public String paymentProcessorHash;

    @SerializedName("tipSetting")
    public TipsDto tipSetting;

    @SerializedName("legalName")
    public String legalName;

    @SerializedName("menuId")
    public String menuId;

    @SerializedName("deliveryTimeRequired")
    public Boolean deliveryTimeRequired;

    @SerializedName("orderSettings")
    public OrderSettings orderSettings;

    /**
     * Ordering options shown at checkout.
     */
    public static class OrderSettings {

        @SerializedName("timeCustomText")
        public String timeCustomText;
    }

    public boolean isDeliveryTimeRequired() {
        return deliveryTimeRequired != null ? deliveryTimeRequired : false;
    }

    /**
     * Checks the current moment through new Date(), so repeated calls can give different results
     * as time passes.
     */
    public boolean isOpen() {
        return isOpenNow(new Date());
    }

    public boolean isAvailableNow() {
        return isOrderingAllowed() && isOpen();
    }

    /**
     * True when any floor plan has at least one table; plans with null or empty tables are passed
     * over.
     */
    public boolean hasFloorTables() {
        if (this.floorPlans == null || this.floorPlans.isEmpty()) return false;

        for (com.mirotra.customer.core.common.network.Floorplan floorplan : this.floorPlans) {
            if (floorplan.tables != null && !floorplan.tables.isEmpty())
                return true;
        }
        return false;
    }

    public boolean canPayOnline() {
        return isPaymentProcessorUsable(this.paymentProcessorType);
    }

    /**
     * Example: with ordering allowed, a non-empty paymentProcessorHash and MOBILE enabled, passing
     * the store's own non-disabled type returns true. Passing any other type, DISABLED_PROCESSOR
     * or null returns false.
     */
    public boolean isPaymentProcessorUsable(PaymentProcessorType type) {
        if (type == null) {
            return false;
        }

        return isOrderingAllowed()
                && !TextUtils.isEmpty(this.paymentProcessorHash)
                && supportsPaymentType(OrderDto.PaymentType.MOBILE)
                && this.paymentProcessorType == type && type!= PaymentProcessorType.DISABLED_PROCESSOR;
    }

    /**
     * Zones from the server take precedence when present. Otherwise a store that supports DELIVERY
     * gets one world zone built from its flat price and minimum sums, and a store with neither
     * gets null.
     */
    public List<DeliveryZone> getDeliveryZones() {
        if (deliveryZones != null && !deliveryZones.isEmpty()) {
            return deliveryZones;
        }

        if (supportsServiceType(OrderDto.OrderType.DELIVERY)) {
            List<DeliveryZone> zones = new ArrayList<>(1);
            zones.add(DeliveryZone.createWorldZone(this.deliveryPrice, this.minimumSumForDelivery, this.minimumSumForFreeDelivery));
            return zones;
        }

        return null;
    }

    /**
     * The server value is in seconds; for example, 1800 becomes 1,800,000 ms. With no value, the
     * default is 4 h = 14,400,000 ms.
     */
    public long getReservationIntervalMillis() {
        if (this.reservationIntervalInSeconds == null) {
            final int DEFAULT_RESERVATIONS_INTERVAL = 4 * 60 * 60 * 1000; // 4h
            return DEFAULT_RESERVATIONS_INTERVAL;
        }

        return this.reservationIntervalInSeconds * 1000;
    }

    /**
     * Searches every floor plan in order and returns the first table whose id equals the given id.
     * Returns null for an empty id or when nothing matches.
     */
    public com.mirotra.customer.core.common.network.Table findFloorPlanItem(String floorPlanItemId) {
        if (this.floorPlans == null || this.floorPlans.isEmpty() || TextUtils.isEmpty(floorPlanItemId)) return null;

        for (com.mirotra.customer.core.common.network.Floorplan floorPlan : this.floorPlans) {
            if (floorPlan.tables == null || floorPlan.tables.isEmpty()) continue;
            for (com.mirotra.customer.core.common.network.Table table : floorPlan.tables) {
                if (table.id.equals(floorPlanItemId))
                    return table;
            }
        }
        return null;
    }

    /*
     * Actual tips settings.
     * TIPS 0% is always inserted first.
     */
    public TipsDto getTipSettingsWithZero() {
        // Returns null when there are no tip values. Otherwise it builds a new TipsDto, leaving
        // the server list untouched; two server entries give three, the first being new
        // TipRequest(0). Only tipsValues is set on the returned object.
        if (tipSetting == null || tipSetting.tipsValues == null || tipSetting.tipsValues.isEmpty()) {
            return null;
        }
        TipsDto tipSettings = new TipsDto();
        tipSettings.tipsValues = new ArrayList<>();
        tipSettings.tipsValues.add(new TipRequest(0));
        tipSettings.tipsValues.addAll(tipSetting.tipsValues);
        return tipSettings;
    }
}
