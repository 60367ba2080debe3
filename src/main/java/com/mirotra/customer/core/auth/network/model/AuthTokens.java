/*
 * Gson model of the token pair the server returns: an access token and a refresh token, each with
 * its expiry read into a Date.
 */
package com.mirotra.customer.core.auth.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class AuthTokens {
    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("tokenExpired")
    public Date tokenExpiredDate;

    @SerializedName("refresh_token")
    public String refreshToken;

    @SerializedName("refreshTokenExpired")
    public Date refreshTokenExpiredDate;

}
