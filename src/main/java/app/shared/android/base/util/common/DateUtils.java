package app.shared.android.base.util.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Parses a card expiration given as "month/year", with a two- or four-digit year ("7/27" or
     * "07/2027"), into the first day of that month. Returns null when the text does not parse.
     */
    public static Date parseCardExpirationDate(String monthYear) {
        if (monthYear == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("M/yy", Locale.US);
        format.setLenient(false);
        try {
            return format.parse(monthYear.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
