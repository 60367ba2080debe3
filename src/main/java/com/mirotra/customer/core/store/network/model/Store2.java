/*
 * Store with optional regions, whose availability depends on the base flags, an app-wide token and
 * the chosen region. selectRegion sets selectedRegion, and isActive, getConfirmationPhrase and
 * needsRegionSelection read it, so their answers change once a region is chosen. getText exposes
 * tenantId as the label.
 */
package com.mirotra.customer.core.store.network.model;

import android.location.Location;
import android.text.TextUtils;

import app.config.AppConfig;
import app.model.Labeled;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class Store2 extends StoreBase implements Labeled {

    @SerializedName(value = "mainStoreId")
    public String mainStoreId;

    @SerializedName(value = "regions")
    public List<Region> regions;

    @SerializedName(value = "selectedRegion")
    private Region selectedRegion;

    @Override
    public String getText() {
        return tenantId;
    }

    /**
     * Same test as the base: bit 8 alone, regardless of the active bit.
     */
    @Override
    public boolean hasOptionEight() {
        return (bitSettings & 8) != 0;
    }

    /**
     * Requires the base active bit first. A non-empty OPTIONAL_TOKEN then makes the store active
     * outright. A store with regions but none selected also counts as active, which lets
     * isRegionSelectable report true before a choice. Otherwise the selected region needs a
     * non-empty confirmation phrase, so a store without regions or a token is inactive.
     */
    @Override
    public boolean isActive() {
        if (!super.isActive()) {
            return false;
        }
        if (!TextUtils.isEmpty(AppConfig.OPTIONAL_TOKEN)) {
            return true;
        }
        if (hasRegions() && selectedRegion == null) {
            return true;
        }
        return selectedRegion != null && !TextUtils.isEmpty(selectedRegion.confirmationPhrase);
    }

    /**
     * The token takes precedence over the region phrase; with regions but none selected it returns
     * null even though isActive is true.
     */
    public String getConfirmationPhrase() {
        if (isActive() == false) {
            return null;
        } else if (!TextUtils.isEmpty(AppConfig.OPTIONAL_TOKEN)) {
            return AppConfig.OPTIONAL_TOKEN;
        } else {
            return selectedRegion != null ? selectedRegion.confirmationPhrase : null;
        }
    }

    public String getMainStoreId() {
        return mainStoreId;
    }

    public Region getSelectedRegion() {
        return selectedRegion;
    }

    public String getSelectedRegionId() {
        return selectedRegion != null ? selectedRegion.id : null;
    }

    /**
     * Returns the stored list itself when location is null, otherwise a sorted copy; regions
     * without a location go last.
     */
    public List<Region> getRegionsSortedByDistance(Location location) {
        if (regions == null || regions.isEmpty()) {
            return null;
        }
        if (location == null) {
            return regions;
        }

        ArrayList<Region> regionsCopy = new ArrayList<>(regions);
        Collections.sort(regionsCopy, (r1, r2) -> {
            Location l1 = r1.getLocation();
            Location l2 = r2.getLocation();
            if (l1 != null && l2 != null) {
                float distance = l1.distanceTo(location);
                float distance2 = l2.distanceTo(location);
                // distanceTo gives metres, and the int cast truncates, so distances under one
                // metre apart compare equal, e.g. 120.4 and 120.9 give 0.
                return (int) (distance - distance2);
            } else {
                if (l1 == null && l2 == null) {
                    return 0;
                } else if (l1 == null) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
        return regionsCopy;
    }

    public boolean hasMultipleRegions() {
        return this.regions != null && this.regions.size() > 1;
    }

    public boolean hasRegions() {
        return this.regions != null && this.regions.size() > 0;
    }

    public boolean isRegionSelectable() {
        return isActive() && hasMultipleRegions();
    }

    /**
     * Picks the region whose id matches. If none matches, it falls back to the first region when
     * there is only one or when a non-empty id was given. An empty id with several regions clears
     * the selection, as does a store with no regions. Example: regions [a, b] with id "x" select
     * a, while id null selects nothing.
     */
    public void selectRegion(String regionId) {
        Region selectedRegion = null;
        if (regions != null && !regions.isEmpty()) {
            if (!TextUtils.isEmpty(regionId)) {
                for (Region region1 : regions) {
                    if (Objects.equals(region1.id, regionId)) {
                        selectedRegion = region1;
                        break;
                    }
                }
            }
            if (selectedRegion == null && (regions.size() == 1 || !TextUtils.isEmpty(regionId))) {
                selectedRegion = regions.get(0);
            }
        }
        this.selectedRegion = selectedRegion;
    }

    /**
     * True only when the store is active, has two or more regions and none is selected.
     */
    public boolean needsRegionSelection() {
        return isRegionSelectable() && this.selectedRegion == null;
    }
}
