/*
 * Request body for confirming a contact: the value, the code it received and the type, which Gson
 * writes as "1" or "2".
 */
package com.mirotra.customer.core.profile.network.model;

import com.google.gson.annotations.SerializedName;

public class ConfirmContactRequest {
    public ConfirmContactRequest(String contact, String code, Contact.ContactType type) {
        this.contact = contact;
        this.code = code;
        this.type = type;
    }

    @SerializedName("contact")
    String contact;
    @SerializedName("code")
    String code;
    @SerializedName("type")
    Contact.ContactType type;
}
