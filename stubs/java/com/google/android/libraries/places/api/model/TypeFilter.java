// Stand-in for the Google Places SDK here: the SDK is not served, so this answers from a small built-in place list.
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    /**
     * Only ADDRESS here; the SDK also has CITIES, ESTABLISHMENT, GEOCODE and REGIONS.
     */
    ADDRESS
}
