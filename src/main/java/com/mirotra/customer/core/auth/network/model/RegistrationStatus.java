/*
 * Gson model saying whether a customer exists, whether registration is complete, and which fields
 * the server lists for registration.
 */
package com.mirotra.customer.core.auth.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RegistrationStatus {

    @SerializedName("isExisting")
    public boolean existing;

    @SerializedName("isRegistrationComplete")
    public boolean registrationComplete;

    @SerializedName("fields")
    public List<RegistrationField> fields;
}
