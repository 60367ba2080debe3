/*
 * Turns a distance into a short localized label, choosing metric or imperial units from the
 * default locale. formatDistance takes meters and converts them to miles first for imperial
 * output. Both formatters clamp very small values to a fixed "10" label and cap large ones at
 * "+999".
 */
package app.common.util;

import android.content.Context;

import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Objects;

public class DistanceFormatter {
    private static DecimalFormat decimalFormat = new DecimalFormat("#.#");

    public static boolean usesMetric() {
        // Only a default locale equal to Locale.US selects imperial; any other, including another
        // language paired with the US, gives metric.
        return !Objects.equals(Locale.getDefault(), Locale.US);
    }

    public static float kilometersToMeters(Float kilometers) {
        // Null and zero both return 0, so callers need no null check.
        return kilometers != null && kilometers != 0 ? kilometers * 1000 : 0;
    }

    public static float metersToMiles(Float meters) {
        return meters != null && meters != 0 ? meters / 1609.344f : 0;
    }

    public static float milesToMeters(Float miles) {
        return miles != null && miles != 0 ? miles * 1609.344f : 0;
    }

    /**
     * @param distanceM apply meters value here
     */
    public static String formatDistance(Float distanceM, Context context) {
        return usesMetric() ? formatMetric(distanceM, context) : formatImperial(metersToMiles(distanceM), context);
    }

    public static String formatMetric(Float distanceM, Context context) {
        if (distanceM == null) {
            distanceM = 0f;
        }

        // Without a context the labels fall back to plain "km" and "m"; each label carries a
        // leading space.
        String kmLabel = String.format(" %s", context != null ? context.getString(R.string.kilometers) : "km");
        String mLabel = String.format(" %s", context != null ? context.getString(R.string.meters) : "m");

        // Worked cases: 5 gives "10 m", 523.6 gives "524 m", 1234 gives "1.2 km" through the "#.#"
        // pattern, and 999000 or more gives "+999 km".
        if (distanceM < 10) {
            return String.format("10%s", mLabel);
        }
        else if (distanceM < 1000) {
            return Math.round(distanceM) + mLabel;
        }
        else if (distanceM < 999000) {
            return decimalFormat.format(distanceM / 1000) + kmLabel;
        }
        else {
            return "+999" + kmLabel;
        }
    }

    public static String formatImperial(Float distanceMiles, Context context) {
        if (distanceMiles == null) {
            distanceMiles = 0f;
        }

        String miLabel = String.format(" %s", context != null ? context.getString(R.string.miles) : "mi");
        String ftLabel = String.format(" %s", context != null ? context.getString(R.string.feet) : "ft");

        // Below 0.001 mile the label is "10 ft"; 0.5 mile becomes "2640 ft" at 5280 feet per mile,
        // and 12.34 miles becomes "12.3 mi".
        if (distanceMiles < 0.001) {
            return String.format("10%s", ftLabel);
        }
        else if (distanceMiles < 1) {
            return Math.round(distanceMiles * 5280.0) + ftLabel;
        }
        else if (distanceMiles < 999) {
            return decimalFormat.format(distanceMiles) + miLabel;
        }
        else {
            return "+999" + miLabel;
        }
    }

}
