/*
 * Gson model of one address component: its full name and the type tags it is classified under.
 */
package com.mirotra.customer.core.common.location.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddressComponent2 {
    @SerializedName("long_name")
    public String longName;

    @SerializedName("types")
    public List<AddressComponentType> types;
}
