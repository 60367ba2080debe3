/*
 * Lightweight zone record whose polygons arrive as encoded polyline strings. toDeliveryZones maps
 * each DTO through toDeliveryZone, which decodes the strings with PolyUtil straight into
 * castedPolygons. DeliveryZone's own Polygon-to-LatLng conversion is therefore never needed for
 * these zones.
 */
package com.mirotra.customer.core.store.network.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;

public class DeliveryZoneDto {

    @SerializedName(value = "deliveryZoneId")
    public String zoneId;
    @SerializedName(value = "polygons")
    public List<String> polygons;
    @SerializedName(value = "color")
    public int color;

    /**
     * A null or empty input yields an empty list, or, when fallbackToTrue is set, a single world
     * zone with no prices that matches every location.
     */
    public static List<DeliveryZone> toDeliveryZones(List<DeliveryZoneDto> dtoList, boolean fallbackToTrue) {
        int size = dtoList != null ? dtoList.size() : 0;
        List<DeliveryZone> zoneList = new ArrayList<>(size);

        if (size > 0) {
            for (DeliveryZoneDto dto : dtoList) {
                DeliveryZone zone = dto.toDeliveryZone();
                zoneList.add(zone);
            }
        } else if (fallbackToTrue) {
            DeliveryZone worldZone = DeliveryZone.createWorldZone(null, null, null);
            zoneList.add(worldZone);
        }
        return zoneList;
    }

    /**
     * Returns null when there are no strings; otherwise returns the decoded shapes with any under
     * three points dropped, which may leave the list empty.
     */
    public List<List<LatLng>> castPolygons() {
        if (polygons != null && !polygons.isEmpty()) {
            List<List<LatLng>> result = new ArrayList<>();
            for (String polygon : polygons) {
                List<LatLng> vertices = PolyUtil.decode(polygon);
                //Ignore not 'polygon' that looks like straight line (has less than 3 vertices)
                if (vertices.size() > 2) {
                    result.add(vertices);
                }
            }
            return result;
        }
        return null;
    }

    /**
     * The price fields stay null, so the zone's getters report them as zero.
     */
    public DeliveryZone toDeliveryZone() {
        DeliveryZone zone = new DeliveryZone();
        zone.zoneId = this.zoneId;
        zone.castedPolygons = castPolygons();
        zone.color = color;
        return zone;
    }
}
