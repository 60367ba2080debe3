/*
 * Message categories as Gson reads them from the string codes "4", "5", "6" and "15". Each carries
 * the same number as its filterValue, plus a display-name string resource.
 */
package com.mirotra.customer.core.messages.network.model;

import com.google.gson.annotations.SerializedName;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public enum MessageType
{
    @SerializedName("4")SYSTEM (4, R.string.message_type_system),
    @SerializedName("5")PROMO (5, R.string.message_type_promo),
    @SerializedName("6")INFORMATIVE (6, R.string.message_type_informative),
    @SerializedName("15")PROMOCODE (15, R.string.message_type_promocode);

    public final int filterValue;
    public final int nameRes;

    MessageType(int filterValue, int nameRes)
    {
        this.filterValue = filterValue;
        this.nameRes = nameRes;
    }

    /**
     * Gives the numeric code as text, so PROMOCODE yields "15", which matches its serialized name.
     */
    public String getCode()
    {
        return String.valueOf(filterValue);
    }
}
