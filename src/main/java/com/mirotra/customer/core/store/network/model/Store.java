/*
 * Gson model of a store as listed by the server, plus the rules the app derives from it: whether
 * ordering is allowed, which payment and service types are on, when the store is open, and how far
 * it is from the user. Most flags arrive as nullable Booleans and are read through helpers that
 * turn null into false. Opening checks merge general and per-service-type hours and evaluate them
 * in the store's own time zone, which is built from a numeric offset. Equality and hashing use
 * storeId alone.
 */
package com.mirotra.customer.core.store.network.model;

import android.location.Location;

import app.config.AppConfig;
import app.common.util.FormatUtils;
import app.model.PaymentProcessorType;
import app.payment.processor.BasePaymentProcessor;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.order.network.dto.OrderDto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

public class Store {

    @SerializedName("id")
    public String storeId;

    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;

    @SerializedName("type")
    public StoreType type;

    @SerializedName("rating")
    public Float rating;

    @SerializedName("image")
    public Image image;

    @SerializedName("phone")
    public String phone;

    @SerializedName("email")
    public String email;

    @SerializedName("url")
    public String url;

    @SerializedName("address")
    public Address address;

    @SerializedName("minAverageReceipt")
    public BigDecimal minAverageReceipt;

    @SerializedName("maxAverageReceipt")
    public BigDecimal maxAverageReceipt;

    @SerializedName("paymentProcessorType")
    public PaymentProcessorType paymentProcessorType;

    @SerializedName("supportedPaymentTypes")
    public List<PaymentTypeSetting> supportedPaymentTypes;

    @SerializedName("openHours")
    public List<DateRange> openHours;

    @SerializedName("openHoursByServiceType")
    public List<DateRange> openHoursByServiceType;

    @SerializedName("serviceTypes")
    public List<ServiceType> serviceTypes;

    @SerializedName("prohibitOrderCreation")
    public Boolean prohibitOrderCreation;

    /**
     * Read only through getTimeZone.
     */
    @SerializedName("timeZone")
    public Integer timeZone;

    @SerializedName("tenant")
    public StoreBase tenant;

    @SerializedName("orderNotesDisabled")
    public Boolean orderNotesDisabled;

    @SerializedName("onlyAsapOrderTime")
    public Boolean onlyAsapOrderTime;

    @SerializedName("partySizeEnabled")
    public Boolean partySizeEnabled;

    @SerializedName("deliveryMoneyChangeEnabled")
    public Boolean deliveryMoneyChangeEnabled;

    @SerializedName("showPromoCampaigns")
    public Boolean showPromoCampaigns;

    @SerializedName("showFutureMenu")
    public Boolean showFutureMenu;

    @SerializedName("isFavorite")
    public Boolean isFavorite;

    @SerializedName("subCategoriesEnabled")
    public Boolean subCategoriesEnabled;

    @SerializedName("skipCategories")
    public Boolean skipCategories;

    @SerializedName("itemSelfScanEnabled")
    public Boolean itemSelfScanEnabled;

    @SerializedName("scanButtonEnabled")
    public Boolean scanButtonEnabled;

    @SerializedName("showPopularItems")
    public Boolean showPopularItems;

    @SerializedName("showNewItems")
    public Boolean showNewItems;

    /**
     * Trace: prohibitOrderCreation = false with one enabled DELIVERY service type gives true. If
     * the server omits the flag, AppConfig.DEBUG_CONFIG takes its place, so a true debug value
     * blocks ordering. Without an enabled service type that has a non-null orderType, the result
     * is always false.
     */
    public boolean isOrderingAllowed() {
        boolean result = AppConfig.DEBUG_CONFIG;
        if (this.prohibitOrderCreation != null)
            result = this.prohibitOrderCreation;

        return !result && hasEnabledServiceType();
    }

    public boolean isAsapOnly() {
        return onlyAsapOrderTime != null ? onlyAsapOrderTime : false;
    }

    public boolean isOpenNow(Date utcDate) {
        // Both open checks pass the merged hours from getOpenHours and the store's time zone to
        // FormatUtils.isOpenAt. This one passes true and no order type; isOpenForServiceType
        // passes false and the given type.
        return FormatUtils.isOpenAt(utcDate, getTimeZone(), getOpenHours(), true, null);
    }

    public boolean isOpenForServiceType(Date utcDate, OrderDto.OrderType orderType) {
        return FormatUtils.isOpenAt(utcDate, getTimeZone(), getOpenHours(), false, orderType);
    }

    /**
     * Returns a new list of the general hours followed by the per-service-type hours. When neither
     * has entries it returns null, not an empty list, so isOpenAt then receives null.
     */
    public List<DateRange> getOpenHours() {
        List<DateRange> dateRange = new ArrayList<>();
        if (this.openHours != null && !this.openHours.isEmpty()) {
            dateRange.addAll(this.openHours);
        }
        if (this.openHoursByServiceType != null && !this.openHoursByServiceType.isEmpty()) {
            dateRange.addAll(this.openHoursByServiceType);
        }
        return dateRange.size() <= 0 ? null : dateRange;
    }

    public boolean areOrderNotesDisabled() {
        return orderNotesDisabled != null ? orderNotesDisabled : false;
    }

    public boolean areCategoriesSkipped() {
        return skipCategories != null ? skipCategories : false;
    }

    public boolean isItemSelfScanEnabled() {
        return itemSelfScanEnabled != null ? itemSelfScanEnabled : false;
    }

    public boolean isScanButtonEnabled() {
        return scanButtonEnabled != null ? scanButtonEnabled : false;
    }

    /**
     * The first enabled entry whose enum value matches wins; a null list means the payment type is
     * unsupported.
     */
    public boolean supportsPaymentType(OrderDto.PaymentType paymentType) {
        if (this.supportedPaymentTypes != null) {
            for (PaymentTypeSetting supported : this.supportedPaymentTypes) {
                // supported.enabled is a Boolean; a null value counts as false.
                if (Boolean.TRUE.equals(supported.enabled) && supported.paymentType == paymentType) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true at the first entry that is enabled and has the given order type; a null list
     * gives false.
     */
    public boolean supportsServiceType(OrderDto.OrderType orderType) {
        if (this.serviceTypes != null) {
            for (ServiceType supported : this.serviceTypes) {
                if (supported.enabled && supported.orderType == orderType) {
                    return true;
                }
            }
        }
        return false;
    }

    public ServiceType getServiceType(OrderDto.OrderType orderType) {
        // Like supportsServiceType, a null serviceTypes is treated as empty, but this also
        // returns disabled entries.
        for (int i = 0; this.serviceTypes != null && i < this.serviceTypes.size(); i++) {
            ServiceType item = this.serviceTypes.get(i);
            // Entries with a null orderType are skipped, so a null argument never matches.
            if (item.orderType != null && item.orderType.equals(orderType))
                return item;
        }
        return null;
    }

    /**
     * Returns the order type of the first enabled entry, in server order, whose hours are open at
     * utcTime, and TAKE_OUT when there is no such entry. For example, a store whose only open type
     * is a disabled DELIVERY entry yields TAKE_OUT.
     */
    public OrderDto.OrderType getServiceTypeAt(Date utcTime) {
        final OrderDto.OrderType defaultServiceType = OrderDto.OrderType.TAKE_OUT;
        List<ServiceType> serviceTypes = getServiceTypesAt(utcTime);

        if (serviceTypes == null)
            return defaultServiceType;

        for (ServiceType serviceType : serviceTypes) {
            if (!serviceType.enabled)
                continue;

            if (serviceType.orderType != null) {
                return serviceType.orderType;
            }
        }
        return defaultServiceType;
    }

    /**
     * Keeps, in their original order, the entries whose order type is open at utcTime according to
     * isOpenForServiceType; the returned list is never null.
     */
    private List<ServiceType> getServiceTypesAt(Date utcTime) {
        List<ServiceType> serviceTypes = new ArrayList<>();

        // A null serviceTypes is treated as empty.
        if (this.serviceTypes == null)
            return serviceTypes;
        for (ServiceType type : this.serviceTypes) {
            if (isOpenForServiceType(utcTime, type.orderType))
                serviceTypes.add(type);
        }
        return serviceTypes;
    }

    /**
     * True as soon as one entry is enabled and names a payment type; a null list or all-disabled
     * entries give false.
     */
    public boolean hasEnabledPaymentTypes() {
        if (this.supportedPaymentTypes != null) {
            for (PaymentTypeSetting setting : this.supportedPaymentTypes) {
                if (Boolean.TRUE.equals(setting.enabled) && setting.paymentType != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gate for isOrderingAllowed: true when at least one entry is enabled and has a non-null
     * orderType.
     */
    public boolean hasEnabledServiceType() {
        if (this.serviceTypes != null) {
            for (ServiceType setting : this.serviceTypes) {
                if (setting.enabled && setting.orderType != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param posLocation - User's location, can be <code>null</code>.
     */
    public Float getDistanceTo(PosLocation posLocation) {
        if (posLocation != null && this.address.hasCoordinates()) {
            Location src = new Location("");
            src.setLatitude(posLocation.getLatitude());
            src.setLongitude(posLocation.getLongitude());

            Location dest = new Location("");
            dest.setLatitude(this.address.latitude);
            dest.setLongitude(this.address.longitude);
            return src.distanceTo(dest);
        }
        return null;
    }

    public BasePaymentProcessor getPaymentProcessor() {
        // A store without a processor type falls back to DISABLED_PROCESSOR, so the lookup never
        // runs on a null type.
        PaymentProcessorType type = this.paymentProcessorType;
        if (type == null)
            type = PaymentProcessorType.DISABLED_PROCESSOR;
        return type.getPaymentProcessor();
    }

    public TimeZone getTimeZone() {
        // timeZone may be null; FormatUtils.formatGmtOffset turns it into a zone id.
        return TimeZone.getTimeZone(FormatUtils.formatGmtOffset(this.timeZone));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Store store = (Store) o;
        return Objects.equals(this.storeId, store.storeId);
    }

    @Override
    public int hashCode() {
        return storeId != null ? storeId.hashCode() : 0;
    }

    public String getIdForUrl() {
        // Derived from storeId through FormatUtils.takeDatePrefix.
        return FormatUtils.takeDatePrefix(this.storeId);
    }
}
