/*
 * Gson model of one customer contact: its value, type, confirmation flag and login flag.
 * ContactType maps the JSON values "1" and "2" to EMAIL and PHONE and carries each type's name
 * string, icon and ProfileValueType.
 */
package com.mirotra.customer.core.profile.network.model;

import profile.ui.ProfileValueType;

import com.google.gson.annotations.SerializedName;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public class Contact {

    /**
     * Declaration order counts: Profile.getSortedContacts sorts with compareTo, which puts EMAIL
     * before PHONE.
     */
    public enum ContactType {
        @SerializedName("1")
        EMAIL(R.string.contact_type_email, R.drawable.ic_email, ProfileValueType.EMAIL),
        @SerializedName("2")
        PHONE(R.string.contact_type_phone, R.drawable.ic_phone, ProfileValueType.PHONE);

        public final int typeNameRes;
        public final int iconRes;
        public final ProfileValueType infoType;

        ContactType(int typeNameRes, int iconRes, ProfileValueType infoType) {
            this.typeNameRes = typeNameRes;
            this.iconRes = iconRes;
            this.infoType = infoType;
        }
    }

    @SerializedName("contactValue")
    public String contactValue;
    @SerializedName("contactType")
    public ContactType contactType = ContactType.EMAIL;
    @SerializedName("isConfirmed")
    public Boolean confirmed = false;
    /**
     * Boxed and not defaulted, so it can be null after parsing. Profile's login lookups take null
     * as false.
     */
    @SerializedName("loginUse")
    public Boolean loginUse;
}
