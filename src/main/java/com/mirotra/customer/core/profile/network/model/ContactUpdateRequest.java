/*
 * Request body that replaces a contact: the old value as given, plus the new contact's value and
 * type.
 */
package com.mirotra.customer.core.profile.network.model;

import com.google.gson.annotations.SerializedName;

public class ContactUpdateRequest {

    public ContactUpdateRequest(String oldContact, Contact contact) {
        this.oldContact = oldContact;
        this.newContact = contact.contactValue;
        this.type = contact.contactType;

    }

    @SerializedName("oldContact")
    String oldContact;

    @SerializedName("newContact")
    String newContact;

    @SerializedName("type")
    Contact.ContactType type;
}
