/*
 * Gson maps the server strings "GRM" and "KG" to these constants through the annotations. Each
 * constant carries two Android string resource ids, an abbreviation and a full name, to pass to
 * getString.
 */
package com.mirotra.customer.core.common.network;

import com.google.gson.annotations.SerializedName;
import com.yumasoft.ypos.pizzeriyka.customer.R;

/**
 * Unit of measure of a weighed item, with its short and long names.
 */
public enum MeasureUnit {
    @SerializedName("GRM") GRM_GRAM(R.string.uom_gram_abbreviation, R.string.uom_gram_measurement),
    @SerializedName("KG") KG_KILOGRAM(R.string.uom_kilogram_abbreviation, R.string.uom_kilogram_measurement);

    public final int abbreviationRes;
    public final int measurmentRes;

    MeasureUnit(int abbreviationRes, int measurmentRes) {
        this.abbreviationRes = abbreviationRes;
        this.measurmentRes = measurmentRes;
    }
}
