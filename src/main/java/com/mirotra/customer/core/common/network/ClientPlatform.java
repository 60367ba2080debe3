/*
 * Platform codes; each typeValue matches its Gson serialized code: "1" iOS, "2" Android, "3" web.
 */
package com.mirotra.customer.core.common.network;

import com.google.gson.annotations.SerializedName;

public enum ClientPlatform {
    @SerializedName("1") IOS("1"),
    @SerializedName("2") ANDROID("2"),
    @SerializedName("3") WEB("3");
    public final String typeValue;

    ClientPlatform(String typeValue) {
        this.typeValue = typeValue;
    }

}
