/*
 * Gson request body for setting a new password: the contact string, the confirmation code and the
 * new password, each stored exactly as passed in.
 */
package com.mirotra.customer.core.auth.network.model;

import com.google.gson.annotations.SerializedName;

public class PasswordResetRequest {

    @SerializedName("contact")
    public String contact;

    @SerializedName("confirmationCode")
    public String confirmationCode;

    @SerializedName("newPassword")
    public String newPassword;

    public PasswordResetRequest(String contact, String confirmationCode, String newPassword) {
        this.contact = contact;
        this.confirmationCode = confirmationCode;
        this.newPassword = newPassword;
    }
}
