/*
 * Plain data holder for one picker entry: every field is public and mutable, and each starts as
 * null.
 */
package com.mirotra.customer.core.common.misc;

/**
 * One calling code of a country, as shown in the country picker.
 */
public class CountryCallingCode {

    public String callingCode;

    public String name;

    public String cca2;

    public String cca3;

    public String flag;
}
