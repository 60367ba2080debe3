/*
 * Gson model of the customer profile: name, addresses, contacts, card number, image and birth
 * date. Its helper methods derive views from the parsed lists without changing them.
 * getSortedAddresses converts each address to app.model.Address and sorts a new list.
 * getSortedContacts sorts a copy of the contacts. The login and email helpers return the first
 * match in list order. Several helpers return null where nothing matches or the list is missing or
 * empty, so callers must check for null.
 */
package com.mirotra.customer.core.profile.network.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.store.network.model.Image;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Profile {
    @SerializedName("customerId")
    public String customerId;

    @SerializedName("firstName")
    public String firstName;
    @SerializedName("lastName")
    public String lastName;

    @SerializedName("addresses")
    public List<Address> addresses;
    @SerializedName("contacts")
    public List<Contact> contacts;
    @SerializedName("cardNo")
    public String cardNo;
    @SerializedName("image")
    public Image image;
    @SerializedName("birthDate")
    public Date birthDate;



    /**
     * Returns null for a null or empty list, not an empty list, and the result is in
     * FULL_ADDRESS_ORDER.
     */
    public List<app.model.Address> getSortedAddresses() {
        if (addresses != null && !addresses.isEmpty()) {
            final List<app.model.Address> result = new ArrayList<>(addresses.size());
            for (Address address : addresses) {
                result.add(new app.model.Address(address));
            }
            Collections.sort(result, app.model.Address.FULL_ADDRESS_ORDER);
            return result;
        }
        return null;
    }

    /**
     * addresses must not be null. An address lacking either coordinate is skipped, and if none
     * qualify the result is an empty list.
     */
    public List<Address> getAddressesWithLocation() {
        List<Address> result = new ArrayList<>();
        for (Address address : addresses) {
            if (address.latitude != null && address.longitude != null) {
                result.add(address);
            }
        }

        return result;
    }

    /**
     * Returns the first contact flagged for login. A contact whose loginUse is null is skipped.
     */
    public Contact getLoginContact() {
        if (contacts != null) {
            for (Contact contact : contacts) {
                if (Boolean.TRUE.equals(contact.loginUse)) {
                    return contact;
                }
            }
        }

        return null;
    }

    /**
     * The PHONE check comes first, so loginUse is read only for phone contacts.
     */
    public String getLoginPhone() {
        if (contacts != null) {
            for (Contact contact : contacts) {
                // Each contact's contactType must be non-null, because equals is called on it.
                if (contact.contactType.equals(Contact.ContactType.PHONE) && Boolean.TRUE.equals(contact.loginUse)) {
                    return contact.contactValue;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first EMAIL contact in list order, whether or not it is confirmed or used for
     * login.
     */
    public String getEmail() {
        if (contacts != null) {
            for (Contact contact : contacts) {
                if (contact.contactType.equals(Contact.ContactType.EMAIL)) {
                    return contact.contactValue;
                }
            }
        }

        return null;
    }

    /**
     * Joins the non-null parts with one space: "Ann" and null give "Ann", both null give null, and
     * an empty first name with "Lee" gives " Lee".
     */
    public String getFullName() {
        List<String> names = new ArrayList<>();
        if (firstName != null) {
            names.add(firstName);
        }
        if (lastName != null) {
            names.add(lastName);
        }
        return names.isEmpty() ? null : TextUtils.join(" ", names);
    }

    /**
     * Returns null for a null or empty list. Otherwise it sorts a copy by type, EMAIL first, then
     * puts login contacts first within a type. For example, [PHONE false, EMAIL null, PHONE true]
     * becomes [EMAIL null, PHONE true, PHONE false].
     */
    public List<Contact> getSortedContacts() {
        if (contacts == null || contacts.size() == 0) {
            return null;
        }
        ArrayList<Contact> res = new ArrayList<>(contacts);
        Collections.sort(res, (lhs, rhs) -> {
            int compareResult = lhs.contactType.compareTo(rhs.contactType);
            if (compareResult != 0) {
                return compareResult;
            }
            if (lhs.loginUse != null && rhs.loginUse != null) {
                // Comparing rhs to lhs reverses Boolean order, so true comes before false.
                return rhs.loginUse.compareTo(lhs.loginUse);
            }
            // When either loginUse is null the pair ranks equal, and Collections.sort, being
            // stable, keeps their original order.
            return 0;
        });
        return res;
    }
}
