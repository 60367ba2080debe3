package app.ui.address;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import app.common.util.AppLogger;
import app.common.helpers.DimenUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.LocationBias;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * An adapter that performs address autocomplete queries with the Places API.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    private static final String TAG = "PlaceAutocompleteAdapter";
    private static final CharacterStyle boldStyle = new StyleSpan(Typeface.BOLD);

    public LocationBias locationBias;
    public String country;

    private List<AutocompletePrediction> predictions;
    private AutocompleteSessionToken sessionToken;
    private PlacesClient placesClient;
    // this is one time requirement to find out the length of the primary text
    private int primaryTextLength;

    public PlaceAutocompleteAdapter(Context context, PlacesClient placesClient) {
        super(context, android.R.layout.simple_expandable_list_item_2, android.R.id.text1);
        this.placesClient = placesClient;
        sessionToken = AutocompleteSessionToken.newInstance();
    }

    /**
     * Returns the filter for the current set of autocomplete results.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof AutocompletePrediction) {
                    AutocompletePrediction prediction = (AutocompletePrediction) resultValue;
                    // Get the length of the primary text, we may need it in the adapter
                    PlaceAutocompleteAdapter.this.primaryTextLength = prediction.getPrimaryText(null).length() + 1;
                    // This string is what the text field shows once a suggestion is picked. Its
                    // form is "primary , secondary".
                    return prediction.getPrimaryText(null) + " , " + prediction.getSecondaryText(null);
                } else {
                    return super.convertResultToString(resultValue);
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                List<AutocompletePrediction> filterData = new ArrayList<>();
                if (constraint != null) {
                    // Query the autocomplete API for the entered constraint
                    filterData = fetchPredictions(constraint);
                }

                // Results
                results.values = filterData;
                // fetchPredictions returns null on failure, so a null result must be reported as
                // zero items.
                if (filterData != null) {
                    results.count = filterData.size();
                } else {
                    results.count = 0;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // On failure or an empty result, the previous predictions stay in the field. The
                // list is only invalidated, not cleared.
                if (results != null && results.count > 0) {
                    // want to change predictions of adapter!
                    predictions = (List<AutocompletePrediction>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Submits an autocomplete query to the Places API and waits for the result.
     * Returns null if the query did not complete successfully, after showing the error.
     */
    private List<AutocompletePrediction> fetchPredictions(CharSequence constraint) {
        AppLogger.info(TAG, "Starting autocomplete query for: " + constraint);

        // Submit the query to the autocomplete API and retrieve a Task that will contain the results when the query completes.
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setLocationBias(locationBias)
                .setCountry(country)
                .setTypeFilter(TypeFilter.ADDRESS)
                .setSessionToken(sessionToken)
                .setQuery(constraint.toString())
                .build();

        // Every query in a session reuses the same token. renewSessionToken ends the session.
        Task<FindAutocompletePredictionsResponse> result = placesClient.findAutocompletePredictions(request);

        // block and wait for the Places SDK to return results, for a max duration of 60 seconds.
        Exception exception = null;
        try {
            // The wait is limited to 60 seconds. A timeout or interrupt is kept and reported
            // below, not thrown.
            Tasks.await(result, 60, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            exception = e;
        }

        // The task's own state decides the outcome. An await exception matters only when this
        // branch reports the failure.
        if (result.isSuccessful()) {
            FindAutocompletePredictionsResponse predictionsResponse = result.getResult();

            @SuppressWarnings("ConstantConditions")
            final List<AutocompletePrediction> autocompletePredictions = predictionsResponse != null ? predictionsResponse.getAutocompletePredictions() : null;
            AppLogger.info(TAG, "Query completed. Received " + (autocompletePredictions != null ? autocompletePredictions.size() : 0) + " predictions.");
            return autocompletePredictions;
        } else {
            String message = DimenUtils.getString(R.string.all_error_title_predictions);

            // handle failures and not having success
            Exception taskException = result.getException();
            if (taskException != null) {
                message += "\n" + taskException;
            }
            // The await exception is added only when it is not just a wrapper around the task's
            // exception. This prevents the same cause from being reported twice.
            if (exception != null && (taskException == null || taskException != exception.getCause())) {
                message += "\n" + exception;
            }

            // This runs on the filter thread, not the main thread.
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            AppLogger.error(TAG, message);

            return null;
        }
    }

    /**
     * Returns the token of the session that is ending, and starts a new one. The returned token is
     * meant for the request that completes the session.
     */
    public AutocompleteSessionToken renewSessionToken() {
        // hand out the current token and start a new session with a fresh one
        final AutocompleteSessionToken result = sessionToken;
        sessionToken = AutocompleteSessionToken.newInstance();
        return result;
    }

    /**
     * Returns the autocomplete item at the specified position.
     *
     * @param position the position of the item in the adapter's data set
     * @return the item to display in the suggestions
     */
    @Override
    public AutocompletePrediction getItem(int position) {
        // Out-of-range positions and a missing list return null rather than throwing.
        if (predictions == null || position >= predictions.size() || position < 0) {
            return null;
        }
        return predictions.get(position);
    }

    public int getPrimaryTextLength() {
        return primaryTextLength;
    }

    @Override
    public int getCount() {
        return predictions != null ? predictions.size() : 0;
    }

    /**
     * Returns an item view to display in the suggestions drop down list.
     * <p>
     * The primary and secondary text are placed in separate fields, with the matched parts shown in bold.
     *
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // Get the current item
        AutocompletePrediction item = getItem(position);
        // A null item leaves the row with whatever content super.getView put in it.
        if (item != null) {
            TextView textView1 = view.findViewById(android.R.id.text1);
            TextView textView2 = view.findViewById(android.R.id.text2);

            // show the matched sections in bold
            textView1.setText(item.getPrimaryText(boldStyle));
            textView2.setText(item.getSecondaryText(boldStyle));
        }
        return view;
    }

}
