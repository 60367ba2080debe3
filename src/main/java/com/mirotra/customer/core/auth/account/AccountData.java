/*
 * Immutable holder for an access token and a refresh token, each paired with its expiry date,
 * built either from four explicit values or by copying the matching fields of an AuthTokens
 * response.
 */
package com.mirotra.customer.core.auth.account;

import com.mirotra.customer.core.auth.network.model.AuthTokens;

import java.util.Date;

public class AccountData
{
    public final String accessToken;
    public final Date accessExpiry;
    public final String refreshToken;
    public final Date refreshExpiry;

    public AccountData(String accessToken, Date accessExpiry, String refreshToken, Date refreshExpiry)
    {
        this.accessToken = accessToken;
        this.accessExpiry = accessExpiry;
        this.refreshToken = refreshToken;
        this.refreshExpiry = refreshExpiry;
    }

    /**
     * Copies each token field one to one; a null authTokens throws NullPointerException on the
     * first field read.
     */
    public AccountData(AuthTokens authTokens)
    {
        this.accessToken = authTokens.accessToken;
        this.accessExpiry = authTokens.tokenExpiredDate;
        this.refreshToken = authTokens.refreshToken;
        this.refreshExpiry = authTokens.refreshTokenExpiredDate;
    }
}
