/*
 * Models a delivery area and decides whether a map point falls inside it. Zone shapes come either
 * as Gson-parsed Polygon objects, which getCastedPolygons converts into LatLng lists and caches in
 * castedPolygons, or as lists already placed in castedPolygons. findZoneContaining walks zones in
 * order and returns the first whose containsLocation passes. A world zone, marked by its fixed id,
 * matches every point without any polygon test. The price getters turn null or zero values into
 * BigDecimal.ZERO, so callers can compare against zero directly.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.PolyUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DeliveryZone {

    private static final String worldZoneId = "WORLD_ZONE_ID";

    @SerializedName(value = "deliveryZoneId")
    public String zoneId;

    @SerializedName(value = "name")
    public String name;

    @SerializedName(value = "minimumSumForDelivery")
    public BigDecimal minimumSumForDelivery;
    @SerializedName(value = "minimumSumForFreeDelivery")
    public BigDecimal minimumSumForFreeDelivery;

    @SerializedName(value = "deliveryPrice")
    public BigDecimal deliveryPrice;

    @SerializedName(value = "color")
    public int color;

    @SerializedName(value = "polygons")
    public List<Polygon> polygons;

    @SerializedName(value = "castedPolygons")
    public List<List<LatLng>> castedPolygons;

    private static int[] sortedIndexes;
    private static int[] reverseIndexes;

    /**
     * Returns the first zone in list order that contains the point, so overlapping zones resolve
     * to the earlier one; a null location, a null or empty list, or no match gives null.
     */
    public static DeliveryZone findZoneContaining(LatLng location, List<DeliveryZone> zones) {

        if (location != null && zones != null && zones.isEmpty() == false) {
            for (DeliveryZone zone : zones) {
                if (zone.containsLocation(location)) {
                    return zone;
                }
            }
        }
        return null;
    }

    /**
     * A vertex list with fewer than three points never contains anything. PolyUtil is called with
     * geodesic true, so edges follow great-circle arcs rather than straight lines on the map
     * projection.
     */
    public static boolean containsPoint(LatLng point, List<LatLng> vertexList) {
        boolean contains = false;
        if (vertexList != null && vertexList.size() > 2) {
            contains = PolyUtil.containsLocation(point, vertexList, true);
        }

        return contains;
    }

    /**
     * Stops at the first polygon that contains the point; a null or empty polygon list yields
     * false.
     */
    public static boolean containsPointInAny(LatLng point, List<List<LatLng>> polygons) {
        boolean containsPoint = false;

        if (polygons != null && polygons.isEmpty() == false) {
            for (List<LatLng> vertexList : polygons) {
                if (containsPoint(point, vertexList)) {
                    return true;
                }
            }
        }
        return containsPoint;
    }

    /**
     * Builds a zone with no polygons whose id is the world marker, so containsLocation accepts
     * every point for it; passing null prices makes all three getters report zero.
     */
    public static DeliveryZone createWorldZone(BigDecimal deliveryPrice, BigDecimal minimumSumForDelivery, BigDecimal minimumSumForFreeDelivery) {
        DeliveryZone zone = new DeliveryZone();
        zone.zoneId = worldZoneId;
        zone.name = "World";
        zone.deliveryPrice = deliveryPrice;
        zone.minimumSumForDelivery = minimumSumForDelivery;
        zone.minimumSumForFreeDelivery = minimumSumForFreeDelivery;
        return zone;
    }

    /**
     * Drops vertices whose toLatLng is null and skips any polygon left with under three points.
     * The result is cached in castedPolygons, so later edits to polygons are not seen; a nonempty
     * polygons list whose shapes are all skipped caches an empty list. When both fields are null,
     * or polygons is empty, it returns null and caches nothing, so the next call tries again.
     */
    public List<List<LatLng>> getCastedPolygons() {

        List<List<LatLng>> result = null;
        if (castedPolygons != null) {
            return castedPolygons;

        } else if (polygons != null && !polygons.isEmpty()) {
            result = new ArrayList<>();

            for (Polygon polygon : polygons) {
                final List<Vertex> vertices = polygon.points;
                if (vertices != null && !vertices.isEmpty()) {
                    List<LatLng> convertedVertices = new ArrayList<>();
                    for (Vertex vertex : polygon.points) {
                        LatLng latLng = vertex.toLatLng();
                        if (latLng != null) {
                            convertedVertices.add(latLng);
                        }
                    }
                    //Ignore not 'polygon' that looks like straight line (has less than 3 vertices)
                    if (convertedVertices.size() > 2) {
                        result.add(convertedVertices);
                    }
                }
            }
            castedPolygons = result;
        }
        return result;
    }

    public int getColor() {
        return this.color;
    }

    /**
     * A free-delivery threshold of exactly zero means delivery is always free, so the price is
     * reported as zero; a null price is also zero. Example: price 5 with threshold 0 gives 0, and
     * price 5 with threshold null gives 5.
     */
    public BigDecimal getDeliveryPrice() {
        if (deliveryPrice == null || (minimumSumForFreeDelivery != null && minimumSumForFreeDelivery.compareTo(BigDecimal.ZERO) == 0)) {
            return BigDecimal.ZERO;
        }
        return deliveryPrice;
    }
    /**
     * The threshold only counts when the price is nonzero: with a null or zero price it returns
     * zero, otherwise the raw threshold, which may be null.
     */
    public BigDecimal getMinimumSumForFreeDelivery() {
        if (deliveryPrice != null && deliveryPrice.compareTo(BigDecimal.ZERO) != 0) {
            return minimumSumForFreeDelivery;
        }
        return BigDecimal.ZERO;
    }

    public BigDecimal getMinimumSumForDelivery() {
        if (minimumSumForDelivery == null) {
            return BigDecimal.ZERO;
        }
        return minimumSumForDelivery;
    }

    /**
     * True when the normalised price is zero or the threshold is zero. A zone with price 5 and
     * threshold 30 is not free here, because that threshold depends on the order sum.
     */
    public boolean isFreeDelivery() {
        return (getDeliveryPrice().compareTo(BigDecimal.ZERO) == 0
                || ((getMinimumSumForFreeDelivery() != null && getMinimumSumForFreeDelivery().compareTo(BigDecimal.ZERO) == 0)));
    }

    /**
     * True for a nonzero price with no threshold, e.g. price 5 and threshold null;
     * getMinimumSumForFreeDelivery returns null only in that case.
     */
    public boolean hasDeliveryPriceWithoutThreshold() {
        return getDeliveryPrice().compareTo(BigDecimal.ZERO) != 0 && getMinimumSumForFreeDelivery() == null;
    }
    /**
     * World zones skip the polygon test; other zones check every casted polygon, building the
     * cache on first use.
     */
    public boolean containsLocation(LatLng currentLocation) {
        return isWorldZone() || containsPointInAny(currentLocation, getCastedPolygons());
    }

    public boolean isWorldZone() {
        return Objects.equals(zoneId, worldZoneId);
    }
}
