/*
 * Mutable pair of first-name and last-name strings.
 */
package com.mirotra.customer.core.auth.account;

public class FullName
{
    public FullName( String firstName, String lastName )
    {
        this.lastName = lastName;
        this.firstName = firstName;
    }

    /**
     * Joins first name and then last name with no separator, treating null as empty: "Ann" and
     * "Lee" give "AnnLee", and two nulls give an empty string.
     */
    public String getFullName()
    {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder
                .append( firstName != null ? firstName : "" )
                .append( lastName != null ? lastName : "" );

        return stringBuilder.toString();
    }

    /**
     * Puts the whole text into lastName and leaves firstName null, so getFullName returns the text
     * alone.
     */
    public FullName( String text )
    {
        this.lastName = text;
    }

    public String lastName;
    public String firstName;
}
