/*
 * Common store fields with feature flags packed into bitSettings. Bit 1 marks the store active;
 * the checks for bits 2 and 4 also require it, while bits 8 and 16 are read alone.
 * isStoreSelectionEnabled and isDeliveryStoreAutoAssigned go through those checks, so they follow
 * any isActive override.
 */
package com.mirotra.customer.core.store.network.model;

import app.model.Currency2;

import com.google.gson.annotations.SerializedName;

public class StoreBase {

    @SerializedName("tenantId")
    public String tenantId;

    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;

    @SerializedName("confirmationPhrase")
    public String confirmationPhrase;

    @SerializedName("alias")
    public String alias;

    @SerializedName("currency")
    public Currency2 currency;

    @SerializedName("image")
    public Image image;

    @SerializedName("bitSettings")
    public int bitSettings;

    @SerializedName("regionCode")
    public String regionCode;

    public boolean hasOptionTwo() {
        return isActive()
                && (bitSettings & 2) != 0;
    }

    public boolean hasOptionFour() {
        return isActive()
                && (bitSettings & 4) != 0;
    }

    public boolean hasOptionEight() {
        return (bitSettings & 8) != 0;
    }

    public boolean hasOptionSixteen() {
        return (bitSettings & 16) != 0;
    }

    /**
     * Example: a bitSettings of 5 is active and has option four but not option two.
     */
    public boolean isActive() {
        return (bitSettings & 1) == 1;
    }

    public boolean isStoreSelectionEnabled() {
        return hasOptionTwo();
    }

    public boolean isDeliveryStoreAutoAssigned() {
        return hasOptionFour();
    }
}
