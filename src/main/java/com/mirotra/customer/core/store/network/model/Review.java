/*
 * Gson reads a store review and its author. getDate returns the created time as parsed, and
 * Reviewer.getName builds a display name from the two name parts.
 */
package com.mirotra.customer.core.store.network.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One customer review of a store. The rating is a fraction of the full score, from 0 to 1.
 */
public class Review {

    @SerializedName("reviewId")
    public String reviewId;

    @SerializedName("title")
    public String title;

    @SerializedName("description")
    public String description;

    @SerializedName("rating")
    public Float rating;

    @SerializedName("user")
    public Reviewer user;

    @SerializedName("created")
    public Date created;

    public Date getDate() {
        return created;
    }

    public static class Reviewer {

        @SerializedName("firstName")
        public String firstName;

        @SerializedName("lastName")
        public String lastName;

        /**
         * First and last name joined by a space, leaving out the empty parts.
         */
        public String getName() {
            // Example: a first name with a null last name gives the first name alone. When both
            // parts are empty, lastName comes back unchanged, so the result can be null or an
            // empty string.
            if (TextUtils.isEmpty(firstName))
                return lastName;
            if (TextUtils.isEmpty(lastName))
                return firstName;
            return firstName + " " + lastName;
        }
    }
}
