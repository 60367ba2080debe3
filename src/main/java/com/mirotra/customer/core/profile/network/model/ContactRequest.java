/*
 * Request body that carries a contact's value and type under the keys contact and type.
 */
package com.mirotra.customer.core.profile.network.model;

import com.google.gson.annotations.SerializedName;

public class ContactRequest {
    @SerializedName("contact")
    public String contact;
    @SerializedName("type")
    public Contact.ContactType type;

    /**
     * Only the value and type are copied, so confirmed and loginUse are never sent, and contact
     * must not be null.
     */
    public ContactRequest(Contact contact) {
        this.contact = contact.contactValue;
        this.type = contact.contactType;
    }
}
