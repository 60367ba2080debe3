/*
 * Mutable pair of a country and the rest of a phone number; the two-argument constructor stores
 * remainder in number.
 */
package com.mirotra.customer.core.auth.model;

public class PhoneEntry
{
    public PhoneEntry()
    {
    }

    public PhoneEntry(String country, String remainder)
    {
        this.country = country;
        this.number = remainder;
    }

    public String country;
    public String number;
}
