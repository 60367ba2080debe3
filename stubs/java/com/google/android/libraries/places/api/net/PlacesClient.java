// Stand-in for the Google Places SDK here: the SDK is not served, so this answers from a small built-in place list.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

/**
 * The SDK client's fetchPhoto and findCurrentPlace are missing here.
 */
public interface PlacesClient {

    Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request);

    Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request);
}
