/*
 * Gson model: each field is filled from the JSON key in its SerializedName, and a key missing from
 * the JSON leaves its field null.
 */
package com.mirotra.customer.core.common.misc;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * One country of the bundled countries list: its codes, calling codes, flag and translated names.
 */
public class AddressSuggestion {

    @SerializedName("name")
    public String name;

    @SerializedName("code")
    public String code;

    @SerializedName("cca2")
    public String cca2;

    @SerializedName("cca3")
    public String cca3;

    /**
     * A country can have more than one calling code, so they arrive as a list of strings.
     */
    @SerializedName("callingCodes")
    public List<String> callingCodes;

    @SerializedName("flag")
    public String flag;

    /**
     * Names keyed by ISO 3166 alpha-3 country code.
     */
    @SerializedName("translations")
    public Map<String, String> translations;

    /**
     * Names keyed by ISO 639-2 language code.
     */
    @SerializedName("localizedNames")
    public Map<String, String> localizedNames;
}
