/*
 * Turns prices, weights, dates, phone numbers, coordinates, addresses, card numbers and promotion
 * data into display strings, and parses a few text formats back into dates. All methods are static
 * and hold no per-call state. Two things are shared across calls: the fixed date formatters, and a
 * map of currency formatters that is filled the first time each currency is used. Opening hours
 * are kept as DateRange values whose dates carry only weekday and clock time in GMT or UTC.
 * Several methods reduce those dates to minutes within a week with toWeekMinutes, which lets
 * isOpenAt and findNextOpening compare them with the current moment. For the weekly schedule,
 * mergeIntervals runs first, then splitOvernightIntervals, and the result is formatted per day by
 * buildWeekSchedule.
 */
package app.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;

import com.google.maps.android.PolyUtil;
import app.common.helpers.CollectionUtils;

import app.model.Address;
import app.model.Currency2;
import app.model.TimestampedFlag;
import app.network.model.ItemRestrictions;
import app.network.model.NamedItem;
import app.network.model.QuantifiedItem;

import com.google.android.gms.maps.model.LatLng;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.MeasureUnit;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.order.network.dto.OrderItemDetails;
import com.mirotra.customer.core.order.network.dto.OrderModifier;
import com.mirotra.customer.core.order.network.dto.OrderSummaryItem;
import com.mirotra.customer.core.promo.network.model.PromoAward;
import com.mirotra.customer.core.store.network.model.DateRange;
import com.mirotra.customer.core.store.network.model.Store;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import androidx.collection.SparseArrayCompat;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class FormatUtils {
    /**
     * Built once when the class loads from the default locale of that moment, so later locale
     * changes do not reach this formatter or the three below it; the lint warning for that is
     * suppressed on purpose.
     */
    @SuppressLint("ConstantLocale")
    private static final DateFormat DAY_MONTH_YEAR_FORMAT = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
    @SuppressLint("ConstantLocale")
    private static final DateFormat DATE_TIME_FORMAT = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
    @SuppressLint("ConstantLocale")
    private static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
    @SuppressLint("ConstantLocale")
    private static final DateFormat TIME_FORMAT = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());

    /**
     * Cache key for the format that prints amounts with an empty currency symbol;
     * formatPriceNoSymbol and formatPriceWithOptions both use this entry and set it up the same
     * way, so whichever runs first creates it.
     */
    private static final String NO_CURRENCY_KEY = "noCurrencyFormatName";
    public static final String ISO_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    /**
     * Maps a currency name, or NO_CURRENCY_KEY, to its configured NumberFormat so each one is
     * built only once; entries are never removed.
     */
    private static final Map<String, NumberFormat> CURRENCY_FORMATS = new HashMap<>();
    public static final BigDecimal ONE_HUNDRED = BigDecimal.valueOf(100);
    public static final BigDecimal ONE_THOUSAND = BigDecimal.valueOf(1000);
    /**
     * Reads and writes the ISO_PATTERN text as UTC; the 'Z' in the pattern is a quoted literal, so
     * no offset is parsed from the input and the zone set in the static block decides the instant.
     */
    private static final SimpleDateFormat ISO_UTC_FORMAT;

    static {
        ISO_UTC_FORMAT = new SimpleDateFormat(ISO_PATTERN, Locale.US);
        ISO_UTC_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Chooses kilograms or grams so the number stays readable, and returns an empty string for
     * null or zero. Gram input above 1000 is shown in kilograms: 1500 g becomes "1.5" with the kg
     * abbreviation, while exactly 1000 g stays "1000" g. Kilogram input, and any other non-null
     * unit, whose integer part is 0 is multiplied by 1000, so 0.25 becomes "250" g. A null unit
     * counts as kilograms and is never converted.
     */
    public static String formatWeight(Context context, BigDecimal amount, MeasureUnit measureUnit) {
        if (amount == null || amount.compareTo(BigDecimal.ZERO) == 0) return "";
        if (measureUnit == null ||
            measureUnit == MeasureUnit.KG_KILOGRAM || measureUnit == MeasureUnit.GRM_GRAM) {
            // The null test is redundant with the identity check, but this branch only ever runs
            // for grams.
            if (measureUnit != null && measureUnit == MeasureUnit.GRM_GRAM) {
                if (amount.compareTo(ONE_THOUSAND) > 0) {
                    return String.format("%s %s", stripZeros(amount.divide(ONE_THOUSAND)),
                                         context.getString(MeasureUnit.KG_KILOGRAM.abbreviationRes));
                }
                return String.format("%s %s", stripZeros(amount),
                                     context.getString(MeasureUnit.GRM_GRAM.abbreviationRes));
            }
            // intValue truncates, so 0.999 kg still counts as under 1 and is shown as 999 g.
            if (amount.intValue() < 1 && measureUnit != null && measureUnit == MeasureUnit.KG_KILOGRAM) {
                return String.format("%s %s", stripZeros(amount.multiply(ONE_THOUSAND)),
                                     context.getString(MeasureUnit.GRM_GRAM.abbreviationRes));
            }
            return String.format("%s %s", stripZeros(amount),
                                 context.getString(MeasureUnit.KG_KILOGRAM.abbreviationRes));
        }
        // Reached only for non-null units other than kg and gram; the value is still shown as
        // grams or kilograms, not in its own unit.
        if (amount.intValue() < 1) {
            return String.format("%s %s", stripZeros(amount.multiply(ONE_THOUSAND)),
                                 context.getString(MeasureUnit.GRM_GRAM.abbreviationRes));
        }
        return String.format("%s %s", stripZeros(amount),
                             context.getString(MeasureUnit.KG_KILOGRAM.abbreviationRes));
    }

    public static String formatDateTime(Date dateTime) {
        return dateTime == null ? "" : DATE_TIME_FORMAT.format(dateTime);
    }

    /**
     * Reads the device's 12/24-hour setting on every call, so the pattern follows the setting
     * live, unlike TIME_FORMAT. A null time throws because getTime is called without a check.
     */
    public static String formatTimeOfDay(Date time) {
        String pattern;
        if (android.text.format.DateFormat.is24HourFormat(Application.getInstance())) {
            pattern = "H:mm";
        } else {
            pattern = "h:mm a";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time.getTime()));
    }

    /**
     * Unlike formatDateTime, this passes null straight to the formatter, so callers must supply a
     * date.
     */
    public static String formatDateTimeStrict(Date dateTime) {
        return DATE_TIME_FORMAT.format(dateTime);
    }

    public static String formatDate(Date date) {
        return formatMediumDate(date);
    }

    public static String formatTime(Date time) {
        return formatTimeOfDay(time);
    }

    public static String formatDateOnly(Date date) {
        return DATE_FORMAT.format(date);
    }

    public static String formatDateLocal(Date date) {
        return DATE_FORMAT.format(date);
    }

    public static String formatMediumDate(Date date) {
        return DATE_FORMAT.format(date);
    }

    public static String formatDateTimeLocal(Date date) {
        return DATE_TIME_FORMAT.format(date);
    }

    /**
     * Compares era, year and day-of-year in each calendar's own time zone, so two instants are
     * only judged the same day if both calendars use the zone the caller intends.
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The date must not be null");
        }
        return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
               && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
               && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    public static String formatTimeOnly(Date date) {
        return TIME_FORMAT.format(date);
    }

    /**
     * Joins a short date in the device zone with the time window, for example a date followed by
     * "18:00-18:30" for a 30-minute slot.
     */
    public static String formatDateWithRange(Date time, Integer duration) {
        return String.format("%s %s", formatDateOptionalUtc(time, false), formatTimeWindow(time, duration));
    }

    /**
     * Adds duration minutes to a copy held in a Calendar, so a window that runs past midnight
     * simply shows the later clock time. The Integer is unboxed, so duration must not be null.
     */
    public static String formatTimeWindow(Date time, Integer duration) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        cal.add(Calendar.MINUTE, duration);
        Date anotherTime = cal.getTime();
        return formatTimeOnly(time) + "-" + formatTimeOnly(anotherTime);
    }

    /**
     * Locale.US keeps the digits ASCII; a null quantity is printed as "xnull" rather than
     * throwing.
     */
    public static String formatQuantity(Integer quantity) {
        //eg. x2
        return String.format(Locale.US, "x%d", quantity);
    }

    /**
     * Without a store the amount is printed with no currency symbol; with a store the tenant's
     * currency is used. Both paths drop a ".00" or ",00" fraction.
     */
    public static String formatPriceForStore(BigDecimal amount, Store store) {
        if (store == null) {
            return formatPriceWithOptions(amount, null, null, true);
        }
        return formatPriceWithOptions(amount, store.tenant.currency, null, true);
    }

    /**
     * Uses the default locale's grouping and decimal marks. A null amount becomes 0 only when
     * treatNullAsZero is set, and otherwise returns null instead of a string.
     */
    public static String formatNumber(BigDecimal amount, String prefix, boolean treatNullAsZero) {
        if (amount == null && treatNullAsZero) {
            amount = BigDecimal.ZERO;
        }
        if (amount == null) return null;
        if (prefix == null) {
            prefix = "";
        }
        return prefix + NumberFormat.getNumberInstance().format(amount);
    }

    /**
     * Shares one SimpleDateFormat instance with formatIso.
     */
    public static Date parseIsoDate(String date) throws ParseException {
        return ISO_UTC_FORMAT.parse(date);
    }

    /**
     * The "#" pattern rounds half-even to a whole number, so 2.5 gives "2" and 3.5 gives "4". Null
     * and zero both give "0".
     */
    public static String formatIntegerPlain(BigDecimal value) {
        if (value != null && value.compareTo(BigDecimal.ZERO) != 0) {
            return new DecimalFormat("#").format(value);
        }
        return "0";
    }

    /**
     * Returns the first eight characters; input shorter than that throws
     * StringIndexOutOfBoundsException.
     */
    public static String takeDatePrefix(String date) {
        return date.substring(0, 8);
    }

    /**
     * Parses in the device's default zone, not UTC. When parsing fails, the error is logged and
     * the current time is used, so bad input shows today's date instead of failing.
     */
    public static String formatIsoAsDate(String dateTime) {
        final Date date;
        Date realDate = new Date();
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        try {
            realDate = isoFormat.parse(dateTime);
        } catch (ParseException e) {
            AppLogger.logException(e);
        }
        date = realDate;
        return formatMediumDate(date);
    }

    public static String formatIso(Date date) {
        if (date == null) return null;
        return ISO_UTC_FORMAT.format(date);
    }

    /**
     * stripTrailingZeros alone could give exponent form such as 1E+3 for 1000; toPlainString
     * prints "1000". Null and zero return an empty string rather than "0".
     */
    public static String stripZeros(BigDecimal value) {
        if (value == null || value.compareTo(BigDecimal.ZERO) == 0) return "";
        return value.stripTrailingZeros().toPlainString();
    }

    /**
     * Formatter rounds half-up to a whole number, so 12.5 gives "13%"; the doubled percent sign
     * prints a literal "%".
     */
    public static String formatPercent(Float value) {
        return String.format(Locale.US, "%.0f%%", value);
    }

    public static String formatPercentInt(Integer value) {
        return String.format(Locale.US, "%d%%", value);
    }

    public static String formatPercentDecimal(BigDecimal value) {
        return String.format(Locale.US, "%.0f%%", value);
    }

    /**
     * The region for numbers without a country code comes from the app's region settings. If
     * parsing fails, the exception is logged and the input is returned unchanged.
     */
    public static String formatPhoneInternational(String phoneNumber) {
        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        final String defaultRegion = Application.getComponent().getRegionSettings().getCountryCode();
        String result = phoneNumber;
        try {
            final Phonenumber.PhoneNumber phoneProto = phoneUtil.parse(phoneNumber, defaultRegion);
            result = phoneUtil.format(phoneProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (NumberParseException e) {
            AppLogger.logException(e);
        }
        return result;
    }

    /**
     * Only positive numbers get an explicit plus sign: 5 gives "+5", while 0 gives "0" and -3
     * gives "-3".
     */
    public static String formatSignedInt(Integer num) {
        if (num == null) return "";
        if (num > 0) {
            return String.format(Locale.US, "+%d", num);
        }
        return num.toString();
    }

    /**
     * Uses the locale's currency layout with the symbol blanked and exactly two fraction digits,
     * so 3.5 prints as "3.50" with the locale's decimal mark. The format is cached under
     * NO_CURRENCY_KEY at first use.
     */
    public static String formatPriceNoSymbol(BigDecimal amount) {
        if (amount == null) amount = BigDecimal.ZERO;
        NumberFormat noCurrencyFormat = CURRENCY_FORMATS.get(NO_CURRENCY_KEY);
        if (noCurrencyFormat == null) {
            noCurrencyFormat = NumberFormat.getCurrencyInstance();

            // The cast relies on getCurrencyInstance returning a DecimalFormat, which is needed to
            // reach and replace the symbols.
            DecimalFormat decimalFormat = (DecimalFormat) noCurrencyFormat;
            DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols();

            symbols.setCurrencySymbol("");
            noCurrencyFormat.setMaximumFractionDigits(2);
            noCurrencyFormat.setMinimumFractionDigits(2);

            // getDecimalFormatSymbols hands back a copy, so the blanked symbol only takes effect
            // once the copy is set back here.
            decimalFormat.setDecimalFormatSymbols(symbols);

            CURRENCY_FORMATS.put(NO_CURRENCY_KEY, noCurrencyFormat);
        }
        return noCurrencyFormat.format(amount);
    }

    /**
     * @param amount           amount
     * @param currency18n      currency
     * @param suffix           suffix eg. 'unit', 'g'
     * @param omitTrailingZero omit if xx.00
     */
    public static String formatPriceWithOptions(BigDecimal amount, Currency2 currency18n,
                                                String suffix, boolean omitTrailingZero) {
        // Null is printed as zero, so callers always get a string.
        if (amount == null) amount = BigDecimal.ZERO;

        NumberFormat currencyFormat;
        if (currency18n == null) {
            currencyFormat = CURRENCY_FORMATS.get(NO_CURRENCY_KEY);
            if (currencyFormat == null) {
                currencyFormat = NumberFormat.getCurrencyInstance();

                DecimalFormat decimalFormat = (DecimalFormat) currencyFormat;
                DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols();

                symbols.setCurrencySymbol("");
                currencyFormat.setMaximumFractionDigits(2);
                currencyFormat.setMinimumFractionDigits(2);

                decimalFormat.setDecimalFormatSymbols(symbols);

                CURRENCY_FORMATS.put(NO_CURRENCY_KEY, currencyFormat);
            }
        } else {
            // Cached per currency name; Currency.getInstance throws IllegalArgumentException if
            // the name is not an ISO 4217 code.
            currencyFormat = CURRENCY_FORMATS.get(currency18n.name());
            if (currencyFormat == null) {
                currencyFormat = NumberFormat.getCurrencyInstance();

                Currency currency = Currency.getInstance(currency18n.name());
                currencyFormat.setCurrency(currency);
                // Fraction digits follow the currency's own default, so a two-digit currency shows
                // "5.00" and a currency with none shows "5".
                currencyFormat.setMaximumFractionDigits(currency.getDefaultFractionDigits());
                currencyFormat.setMinimumFractionDigits(currency.getDefaultFractionDigits());

                CURRENCY_FORMATS.put(currency18n.name(), currencyFormat);
            }
        }

        String formattedAmount = currencyFormat.format(amount);
        // This is a plain text check: ".00" is tried first and ",00" only if it is absent, and
        // every occurrence of the matched text is removed. For example "5.00" with a symbol
        // becomes "5" with that symbol.
        if (omitTrailingZero) {
            if (formattedAmount.contains(".00")) {
                formattedAmount = formattedAmount.replace(".00", "");
            } else if (formattedAmount.contains(",00")) {
                formattedAmount = formattedAmount.replace(",00", "");
            }
        }
        if (TextUtils.isEmpty(suffix)) return formattedAmount;
        // The suffix follows a slash with no spaces, so "5.50" with suffix "unit" becomes
        // "5.50/unit".
        return formattedAmount + "/" + suffix;
    }

    public static String formatPriceWithCurrency(BigDecimal amount, Currency2 currency18n,
                                                 boolean omitTrailingZero) {
        return formatPriceWithOptions(amount, currency18n, null, omitTrailingZero);
    }

    /**
     * 4 to 10<br/>
     * 4-10
     */
    private static String formatRange(BigDecimal from, BigDecimal to) {
        // Both ends are rounded half-up to whole numbers; Locale.US fixes the digits and the
        // hyphen separator.
        return String.format(Locale.US, "%.0f-%.0f", from, to);
    }

    /**
     * formats the amount and suffixes it with its unit
     *
     * @param context context
     * @param count   the amount
     * @param unit    its unit
     */
    public static String formatAmountWithUnit(Context context, BigDecimal count, MeasureUnit unit) {
        // Uses the default locale's number pattern, so grouping separators and fraction limits
        // follow the locale; setting the minimum fraction digits to 0 keeps whole numbers free of
        // a decimal part.
        DecimalFormat decFormat = new DecimalFormat();
        decFormat.setMinimumFractionDigits(0);
        String str = decFormat.format(count == null ? BigDecimal.ZERO : count);
        if (unit != null) {
            str = String.format(Locale.US, "%s %s",
                                str, context.getString(unit.abbreviationRes));
        }
        return str;
    }

    /**
     * formats and remove zeros after separator
     *
     * @param count    amount to format
     * @param isCutDot should round the amount before formatting
     * @return formatted string
     */
    public static String formatDecimalTrimmed(BigDecimal count, boolean isCutDot) {
        // With rounding on, anything whose integer part is below 1, negatives included, keeps two
        // decimals half-even (0.456 gives "0.46"), and larger values go to a whole number (12.5
        // gives "12", 13.5 gives "14"). Trailing zeros are stripped afterwards, so 0.50 prints as
        // "0.5".
        if (isCutDot && count != null) {
            if (count.intValue() < 1) {
                count = count.setScale(2, BigDecimal.ROUND_HALF_EVEN);
            } else {
                count = count.setScale(0, BigDecimal.ROUND_HALF_EVEN);
            }
        }
        return CollectionUtils.valueOrDefault(count, BigDecimal.ZERO).stripTrailingZeros().toPlainString();
    }

    /**
     * 4 to 10<br/>
     * 4-10 followed by the currency symbol
     */
    private static String formatRangeWithCurrency(BigDecimal from, BigDecimal to, Currency2 currency18n) {
        // Without a currency this falls back to the plain range; with one, the symbol comes from
        // Currency.getSymbol for the default locale and follows after a space.
        if (currency18n == null) return formatRange(from, to);
        Currency currency = Currency.getInstance(currency18n.name());
        return String.format(Locale.US, "%.0f-%.0f %s", from, to, currency.getSymbol());
    }

    /**
     * Picks a logo drawable from the leading digits of a partly or fully typed card number. Fewer
     * than two characters, or a first pair that is not all digits, gives the generic card icon.
     */
    public static int getCardLogoResource(String cardNumber) {
        if (TextUtils.isEmpty(cardNumber) || cardNumber.length() < 2) {
            return defaultLogo();
        }

        String firstTwo = cardNumber.substring(0, 2);
        if (!firstTwo.matches("\\d+")) {
            return defaultLogo();
        }

        // A leading 4 is enough on its own, even when only two characters are typed; every other
        // prefix needs at least three characters, so "51" still returns the generic icon while
        // "512" returns the master logo.
        if (cardNumber.startsWith("4")) {
            return R.drawable.logo_card_visa;
        } else if (cardNumber.length() <= 2) {
            return defaultLogo();
        }

        // The first pair is already known to be digits, so this parse cannot fail.
        int twoDigits = Integer.valueOf(firstTwo);
        int result;
        if (twoDigits >= 51 && twoDigits <= 55) {
            result = R.drawable.logo_card_master;
        } else if (twoDigits == 36 || twoDigits == 38) {
            result = R.drawable.ic_card_dinners_club;
        } else if (twoDigits == 65) {
            result = R.drawable.logo_card_discover;
        } else if (twoDigits == 35) {
            result = R.drawable.logo_card_jcb;
        } else if (twoDigits == 34 || twoDigits == 37) {
            result = R.drawable.logo_card_amex;
        } else if (cardNumber.startsWith("6011")) {
            result = R.drawable.logo_card_discover;
        } else {
            result = defaultLogo();
        }
        return result;
    }

    private static int defaultLogo() {
        return R.drawable.ic_payment_card;
    }

    /**
     * Fills the award type's string template with a value that depends on the type. POINTS appends
     * the rate instead of filling the template. When no value is produced, the template is
     * returned as is. Returns null when the context, promo or type is missing or the template is
     * empty.
     */
    public static String describePromo(final PromoAward promo, Context ctx) {
        if (ctx == null || promo == null || promo.awardType == null) return null;

        String description = ctx.getString(promo.awardType.templateRes);
        if (TextUtils.isEmpty(description)) return null;

        String promoAwardDescription = null;
        switch (promo.awardType) {
            case POINTS:
                if (promo.awardValue != null) {
                    DecimalFormat format = new DecimalFormat();
                    format.setMinimumFractionDigits(0);
                    // The points template shows the rate of one currency unit, such as "$1 = 10".
                    // It reads tenant without a null check.
                    description += String.format(": %s = %s", formatPriceWithCurrency(BigDecimal.ONE, promo.tenant.currency, true),
                                                 format.format(promo.awardValue));
                }
                break;
            case PERCENT_REDUCTION:
                // A null award value is not checked here; Formatter prints it as "null%".
                promoAwardDescription = formatPercentDecimal(promo.awardValue);
                break;
            case PRICE_REDUCTION:
                promoAwardDescription = formatPriceWithCurrency(promo.awardValue, promo.tenant.currency, true);
                break;
            case FREE_ITEMS:
                List<QuantifiedItem> freeItems = promo.getFreeItems();
                promoAwardDescription = TextUtils.join(", ", describeItems(ctx, freeItems, false));
                break;
            case FREE_ITEMS_TO_CHOOSE:
                List<QuantifiedItem> freeItemsToChoose = promo.getFreeItems();
                if (freeItemsToChoose != null && freeItemsToChoose.size() > 0) {
                    // The "choose up to" count is taken from the first free item's qty only, and
                    // the names follow without quantities.
                    promoAwardDescription =
                            ctx.getString(R.string.promo_chooseUpTo, freeItemsToChoose.get(0).qty,
                                          TextUtils.join(
                                                  ", ",
                                                  describeItems(ctx, freeItemsToChoose, true)));
                }
                // An empty string still fills the template's placeholder, so the raw format
                // specifier never reaches the user when there are no items.
                if (promoAwardDescription == null) {
                    promoAwardDescription = "";
                }
                break;

        }
        if (promoAwardDescription == null) {
            return description;
        }
        // Each non-POINTS template is expected to have exactly one placeholder for this value.
        return String.format(description, promoAwardDescription);
    }

    /**
     * Builds newline-separated lines that start with the "applies on" header. When the
     * common-quantity restriction exists, only its category and item lines are added, so the
     * all-items, excluded-items and minimum-total lines appear only in the other branch.
     */
    public static String describePromoApplicability(final PromoAward promo, Context ctx) {
        if (ctx == null || promo == null || promo.awardType == null) return null;

        List<String> descriptionLines = new ArrayList<>();

        String appliesOnTo = ctx.getString(R.string.promo_applies_on);

        descriptionLines.add(appliesOnTo);

        ItemRestrictions itemRestrictions = promo.relevantSetItemsWithCommonQuantity;
        if (itemRestrictions != null) {
            if (!CollectionUtils.isEmpty(itemRestrictions.relevantMenuCategories)) {
                // skipCounter is true here, so quantities and the "already purchased" note are
                // left out and only names appear.
                String categoriesList = TextUtils.join(", ", describeItems(ctx,
                                                                           promo.relevantSetItemsWithCommonQuantity.relevantMenuCategories,
                                                                           true));
                descriptionLines.add(ctx.getString(R.string.promo_relevant_categories, categoriesList));
            }
            if (!CollectionUtils.isEmpty(promo.relevantSetItemsWithCommonQuantity.relevantMenuItems)) {
                String itemsList = TextUtils.join(", ", describeItems(ctx,
                                                                      promo.relevantSetItemsWithCommonQuantity.relevantMenuItems,
                                                                      true));
                descriptionLines.add(ctx.getString(R.string.promo_relevant_items, itemsList));
            }
        } else {
            //show the included set of categories and items
            if ((promo.relevantSetCategories != null && !promo.relevantSetCategories.isEmpty()) || (promo.relevantSetItems != null && !promo.relevantSetItems.isEmpty())) {
                // Set categories and set items are merged into one comma-separated line and shown
                // with their quantities.
                List<String> included = new ArrayList<>();
                included.addAll(describeItems(ctx, promo.relevantSetCategories, false));
                included.addAll(describeItems(ctx, promo.relevantSetItems, false));
                descriptionLines.add(ctx.getString(R.string.promo_relevant_set, TextUtils.join(", ", included)));
            }
            if (promo.relevantMenuCategories != null && !promo.relevantMenuCategories.isEmpty()) {
                List<String> categoryNames = new ArrayList<>();
                for (final NamedItem namedItem : promo.relevantMenuCategories) {
                    categoryNames.add(namedItem.name);
                }
                descriptionLines.add(ctx.getString(R.string.promo_relevant_categories, TextUtils.join(", ", categoryNames)));
            }
            if (promo.relevantMenuItems != null && !promo.relevantMenuItems.isEmpty()) {
                List<String> itemNames = new ArrayList<>();
                for (final NamedItem namedItem : promo.relevantMenuItems) {
                    itemNames.add(namedItem.name);
                }
                descriptionLines.add(ctx.getString(R.string.promo_relevant_items, TextUtils.join(", ", itemNames)));
            }

            //check whether we should add All items string
            if ((promo.relevantMenuCategories == null || promo.relevantMenuCategories.isEmpty())
                && (promo.relevantMenuItems == null || promo.relevantMenuItems.isEmpty())
                && (promo.relevantSetCategories == null || promo.relevantSetCategories.isEmpty())
                && (promo.relevantSetItems == null || promo.relevantSetItems.isEmpty())) {

                //no included categories and item means all items
                descriptionLines.add(ctx.getString(R.string.promo_relevant_all_items));
            }

            if (promo.relevantExcludedMenuItems != null && !promo.relevantExcludedMenuItems.isEmpty()) {
                List<String> excludedNames = new ArrayList<>();
                for (final NamedItem namedItem : promo.relevantExcludedMenuItems) {
                    excludedNames.add(namedItem.name);
                }
                descriptionLines.add(ctx.getString(R.string.promo_relevant_excluded_items, TextUtils.join(", ", excludedNames)));
            }

            // A minimum receipt total of zero is treated the same as none; tenant is read without
            // a null check.
            if (promo.receiptTermTotalCost != null && promo.receiptTermTotalCost.compareTo(BigDecimal.ZERO) != 0) {
                String sumString = ctx.getString(R.string.promo_from_sum, formatPriceWithCurrency(promo.receiptTermTotalCost,
                                                                                                  promo.tenant.currency,
                                                                                                  true));
                descriptionLines.add(sumString);
            }
        }

        return TextUtils.join("\n", descriptionLines);
    }


    /**
     * Entries without a name are skipped. With skipCounter false, a missing qty is written back
     * into the item as 1, so the caller's list is modified, and each entry reads "name x2".
     */
    public static List<String> describeItems(Context ctx, List<QuantifiedItem> items, boolean skipCounter) {
        if (items == null || items.isEmpty()) {
            return new ArrayList<>();
        }

        List<String> itemsDescription = new ArrayList<>();
        for (final QuantifiedItem freeItem : items) {
            String itemDescription = freeItem.name;
            if (TextUtils.isEmpty(itemDescription)) continue;

            if (skipCounter) {
                itemDescription = freeItem.name;
            } else {
                if (freeItem.qty == null) freeItem.qty = 1;
                itemDescription = String.format(Locale.getDefault(), "%s x%d", freeItem.name,
                                                freeItem.qty);
            }

            if (!skipCounter && freeItem.boughtQty != null) {
                // The "already purchased" text is appended directly with no separator, so the
                // string resource must supply its own spacing.
                itemDescription += ctx.getString(R.string.promo_alreadyPurchased, freeItem.boughtQty);
            }
            itemsDescription.add(itemDescription);
        }
        return itemsDescription;
    }

    /**
     * Writes one line per modifier, related ones first and then common ones, in the form "name (2
     * x 1.50)". The quantity is shown only above 1, and prices have no currency symbol. Both lists
     * must be non-null.
     */
    public static String formatOrderSummary(OrderItemDetails info, Context context) {
        final StringBuilder detailsBuilder = new StringBuilder();
        String nextMessage = "";
        for (OrderSummaryItem relatedModifier : info.relatedModifiersInfo) {
            detailsBuilder.append(nextMessage)
                          .append(relatedModifier.name)
                          .append(" (");
            if (relatedModifier.qty > 1) {
                detailsBuilder.append(relatedModifier.qty).append(" x ");
            }
            detailsBuilder.append(formatPriceNoSymbol(relatedModifier.price)).append(")");
            // The separator is empty before the first line and a newline after it, so no line
            // starts or ends with a stray newline.
            nextMessage = "\n";
        }
        for (OrderModifier commonModifier : info.commonModifiersInfo) {
            detailsBuilder.append(nextMessage).append(commonModifier.name).append(" (");
            if (commonModifier.qty > 1) {
                // For common modifiers an extra space is written before the quantity, giving "name
                // ( 2 x 1.50)".
                detailsBuilder.append(" ").append(commonModifier.qty).append(" x ");
            }
            detailsBuilder.append(formatPriceNoSymbol(commonModifier.price)).append(")");
            nextMessage = "\n";
        }
        String modifiers = detailsBuilder.toString();
        // The base-price line is added only when at least one modifier line exists; otherwise the
        // empty string is returned as is.
        if (!TextUtils.isEmpty(modifiers)) {
            return context.getString(R.string.base_price, formatPriceNoSymbol(info.basePrice)) + "\n" +
                   modifiers;
        } else {
            return modifiers;
        }
    }

    /**
     * A null coordinate yields an empty part, so the single space is always present between the
     * two halves.
     */
    public static String formatLatLng(Double latitude, Double longitude) {
        return formatLatitude(latitude) + " " + formatLongitude(longitude);
    }

    /**
     * Converts unsigned decimal degrees to degrees, minutes and rounded seconds; the hemisphere
     * letter is added by the caller. For 50.5125 the whole degrees are 50, then 0.5125 × 60 =
     * 30.75 gives 30 minutes, then 0.75 × 60 = 45 gives 45 seconds, so the result is 50°30'45".
     */
    private static String formatDegreesMinutes(Double dd) {
        dd = Math.abs(dd);

        String result;
        Integer intPart = dd.intValue();
        result = intPart + "°";

        dd = (dd - intPart) * 60;
        intPart = dd.intValue();
        result += intPart + "\'";

        dd = (dd - intPart) * 60;
        result += Math.round(dd) + "\"";

        return result;
    }

    /**
     * @param cal           calendar to be converted to week minutes
     * @param storeGmtShift utc offset in minutes
     * @param openBounds    the hour ranges
     * @return the nearest upcoming opening or closing, or null if there is none
     */
    public static TimestampedFlag findNextOpening(Calendar cal, int storeGmtShift, List<DateRange> openBounds) {
        // Changes the time zone of the caller's calendar in place, so now is read as the store's
        // wall-clock time while the range bounds are read in UTC.
        cal.setTimeZone(TimeZone.getTimeZone(formatGmtOffset(storeGmtShift)));
        // Both sides are week minutes, so only positions later in the same Sunday-to-Saturday week
        // count; a range earlier in the week gives a negative gap and is skipped.
        final long nowMins = FormatUtils.toWeekMinutes(cal);
        TimestampedFlag nextOpenInfo = null;
        Calendar itemStartCal = Calendar.getInstance();
        itemStartCal.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar itemEndCal = Calendar.getInstance();
        itemEndCal.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (openBounds != null) {
            for (DateRange item : openBounds) {
                itemStartCal.setTime(item.startDate);
                itemEndCal.setTime(item.endDate);
                long itemStartMins = FormatUtils.toWeekMinutes(itemStartCal);
                long itemEndMins = FormatUtils.toWeekMinutes(itemEndCal);
                final TimestampedFlag startFlag;
                // Example: now is Monday 10:00, which is 2 × 1440 + 600 = 3480, and a range starts
                // Monday 12:00 at 3600, so the opening is 120 minutes away.
                long timeToStart = itemStartMins - nowMins;
                // The start is tested before the end of the same range, and the strict less-than
                // keeps the earlier candidate on ties.
                if (timeToStart > 0 && (nextOpenInfo == null || timeToStart < nextOpenInfo.getTimestamp())) {
                    // false marks an upcoming opening; the timestamp is the gap in minutes, which
                    // the comparisons above read back.
                    startFlag = new TimestampedFlag(false, timeToStart, itemStartCal.getTime());
                    nextOpenInfo = startFlag;
                }
                final TimestampedFlag endFlag;
                long timeToEnd = itemEndMins - nowMins;
                if (timeToEnd > 0 && (nextOpenInfo == null || timeToEnd < nextOpenInfo.getTimestamp())) {
                    // true marks an upcoming closing, for when a range that is already open ends
                    // sooner than any other range starts.
                    endFlag = new TimestampedFlag(true, timeToEnd, itemEndCal.getTime());
                    nextOpenInfo = endFlag;
                }
            }
        }
        return nextOpenInfo;
    }

    /**
     * The sign picks N or S, while the degrees themselves are printed unsigned.
     */
    public static String formatLatitude(Double dd) {
        String result = "";
        if (dd != null) {
            String ns = "N";
            if (dd < 0) {
                ns = "S";
            }
            result = formatDegreesMinutes(dd) + ns;
        }
        return result;
    }

    /**
     * Same as formatLatitude but with E or W.
     */
    public static String formatLongitude(Double dd) {
        String result = "";
        if (dd != null) {
            String we = "E";
            if (dd < 0) {
                we = "W";
            }
            result = formatDegreesMinutes(dd) + we;
        }
        return result;
    }


    /**
     * Splits groups of hours ranges(monthday+time) into days and return formated hours sorted by day of week starting from sunday.
     */
    public static SparseArrayCompat<List<String>> buildWeekSchedule(List<DateRange> ranges, boolean is24HoursFormat) {
        // The ranges are merged before being split, so overlapping ranges do not print twice and a
        // range that crosses midnight is shown on each day it covers. Keys are
        // Calendar.DAY_OF_WEEK values from 1 (Sunday) to 7.
        List<DateRange> splittedRanges = splitOvernightIntervals(mergeIntervals(ranges));
        SparseArrayCompat<List<String>> days = new SparseArrayCompat<>();
        if (splittedRanges != null) {
            for (DateRange range : splittedRanges) {
                Calendar cal = Calendar.getInstance();
                // GMT is used because the stored dates carry wall-clock time in that zone; reading
                // them in the device zone would shift hours and sometimes the weekday.
                cal.setTimeZone(TimeZone.getTimeZone("GMT"));
                cal.setTime(range.startDate);
                if (days.get(cal.get(Calendar.DAY_OF_WEEK)) == null) {
                    days.put(cal.get(Calendar.DAY_OF_WEEK), new ArrayList<String>());
                }
                days.get(cal.get(Calendar.DAY_OF_WEEK)).add(formatHoursRange(range, is24HoursFormat));
            }
        }
        return days;
    }

    //splits ranges that cross midnight into per-day ranges
    public static List<DateRange> splitOvernightIntervals(List<DateRange> ranges) {
        Calendar startcal = Calendar.getInstance();
        startcal.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));

        List<DateRange> splittedRanges = new ArrayList<>();

        for (DateRange range : ranges) {
            startcal.setTime(range.startDate);
            endCal.setTime(range.endDate);

            // A range that starts and ends on the same day and starts before it ends is kept as it
            // is; anything else goes to the split branch.
            if (startcal.get(Calendar.DAY_OF_YEAR) == endCal.get(Calendar.DAY_OF_YEAR) && startcal.before(endCal)) {
                splittedRanges.add(range);
            } else {
                DateRange range1 = new DateRange();
                range1.startDate = startcal.getTime();

                cal.setTime(new Date(0L));
                // Midnight of the next day minus one minute gives 23:59, so the first piece ends
                // inside its own day.
                cal.set(Calendar.DAY_OF_YEAR, startcal.get(Calendar.DAY_OF_YEAR) + 1);//last day minute
                cal.add(Calendar.MINUTE, -1);
                range1.endDate = cal.getTime();

                DateRange range2 = new DateRange();

                cal.setTime(new Date(0L));
                cal.set(Calendar.DAY_OF_YEAR, endCal.get(Calendar.DAY_OF_YEAR));//first day minute
                range2.startDate = cal.getTime();
                range2.endDate = endCal.getTime();

                splittedRanges.add(range1);
                // A range ending exactly at midnight would leave an empty second piece, so that
                // piece is dropped.
                if (!range2.startDate.equals(range2.endDate)) {
                    splittedRanges.add(range2);
                }
                // Days fully covered between the first and last day each get a whole 00:00–23:59
                // range. They are added after the last-day piece, so the output is not in time
                // order.
                for (int dayNum = startcal.get(Calendar.DAY_OF_YEAR) + 1; dayNum < endCal.get(Calendar.DAY_OF_YEAR); dayNum++) {
                    DateRange rangeDay = new DateRange();
                    cal.setTime(new Date(0L));
                    cal.set(Calendar.DAY_OF_YEAR, dayNum);//first day minute
                    rangeDay.startDate = cal.getTime();
                    cal.setTime(new Date(0L));
                    cal.set(Calendar.DAY_OF_YEAR, dayNum + 1);//last day minute
                    cal.add(Calendar.MINUTE, -1);
                    rangeDay.endDate = cal.getTime();
                    splittedRanges.add(rangeDay);
                }
            }
        }
        return splittedRanges;
    }

    /**
     * Either end may be missing: with only a start, the "from" text keeps its trailing space; with
     * only an end, just the "to" text is returned; with neither, an empty string is returned.
     */
    public static String formatDateRange(Date from, Date to, Context context) {
        String result = "";
        if (from != null) {
            result = context.getString(R.string.from_date_range, DAY_MONTH_YEAR_FORMAT.format(from)) + " ";
        }
        return to != null ? result + context.getString(R.string.to_date_range, DAY_MONTH_YEAR_FORMAT.format(to)) : result;
    }

    /**
     * With isUtc, the UTC calendar date is shown, so a value stored as midnight UTC keeps its day
     * in zones behind UTC. A new formatter is created per call, so the zone change does not leak
     * into shared state.
     */
    public static String formatDateOptionalUtc(Date date, boolean isUtc) {
        if (date == null) return null;
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        if (isUtc) {
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return dateFormat.format(date);
    }

    public static String formatDateTimeOptionalUtc(Date date, boolean isUtc) {
        if (date == null) return null;
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
        if (isUtc) {
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return dateFormat.format(date);
    }

    /**
     * An empty or null list means the store is closed, shown with the day-off string; otherwise
     * one formatted range per line.
     */
    public static String formatAllHours(List<DateRange> ranges) {
        if (ranges == null || ranges.isEmpty()) {
            return Application.getInstance().getString(R.string.day_off);
        }

        boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(Application.getInstance());
        List<String> formattedHours = new ArrayList<>();
        for (DateRange range : ranges) {
            formattedHours.add(formatHoursRange(range, is24HourFormat));
        }
        return TextUtils.join("\n", formattedHours);
    }

    /**
     * The hours are read in GMT to match how ranges are stored, and Locale.US keeps AM/PM in Latin
     * letters; a 12-hour range prints like "09:00 AM - 05:30 PM".
     */
    private static String formatHoursRange(DateRange range, boolean is24HourFormat) {
        if (range == null) return null;

        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        cal.setTime(range.startDate);

        Calendar calLast = Calendar.getInstance();
        calLast.setTimeZone(TimeZone.getTimeZone("GMT"));
        calLast.setTime(range.endDate);

        String formatStr = "hh:mm a";
        if (is24HourFormat) {
            formatStr = "HH:mm";
        }
        SimpleDateFormat fmt = new SimpleDateFormat(formatStr, Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        String start = fmt.format(cal.getTime());
        String end = fmt.format(calLast.getTime());
        return start + " - " + end;
    }

    /**
     * Checks list of ranges whether we are open within any of the ranges in utc tz and order type
     */
    public static boolean isOpenAt(Date nowDate, TimeZone storeTz, List<DateRange> openBounds, boolean anyOrderType, OrderDto.OrderType orderType) {
        // Returns true only when the current week minute lies strictly inside a range of the
        // requested order type. No ranges means closed, a null time means now, and a null store
        // zone means UTC.
        if (openBounds == null || openBounds.isEmpty()) return false;

        if (nowDate == null) nowDate = new Date();
        if (storeTz == null) storeTz = TimeZone.getTimeZone("UTC");
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeZone(storeTz);
        nowCalendar.setTime(nowDate);
        final long nowMins = toWeekMinutes(nowCalendar);
        Calendar itemStartCal = Calendar.getInstance();
        itemStartCal.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar itemEndCal = Calendar.getInstance();
        itemEndCal.setTimeZone(TimeZone.getTimeZone("UTC"));

        for (DateRange item : openBounds) {
            // Ranges are filtered by service type unless anyOrderType is set; the enum is compared
            // by identity.
            if (anyOrderType || orderType == item.serviceType) {
                itemStartCal.setTime(item.startDate);
                itemEndCal.setTime(item.endDate);
                long itemStartMins = FormatUtils.toWeekMinutes(itemStartCal);
                long itemEndMins = FormatUtils.toWeekMinutes(itemEndCal);

                // Strict comparisons mean the exact start minute and the exact end minute both
                // count as closed.
                if (nowMins > itemStartMins && nowMins < itemEndMins) return true;
            }
        }
        return false;
    }

    /**
     * Tries the structured address first, then the full address text, then coordinates, and
     * finally the unknown-address string, so the result is never empty.
     */
    public static String formatAddress(Address address) {
        if (address == null) {
            return Application.getInstance().getString(R.string.address_title_unknownAddress);
        }
        String title = address.formatAddress();
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        if (!TextUtils.isEmpty(address.fullAddress)) {
            return address.fullAddress;
        }
        if (address.hasCoordinates()) {
            return formatLatLng(address.latitude, address.longitude);
        }
        return Application.getInstance().getString(R.string.address_title_unknownAddress);
    }

    public static String formatStoreAddress(com.mirotra.customer.core.store.network.model.Address address) {
        if (address == null) {
            return Application.getInstance().getString(R.string.address_title_unknownAddress);
        }
        // Street and city carry their own trailing commas, and empty parts leave only spaces,
        // which trim removes from the ends.
        return String.format("%s %s %s",
                             address.street == null ? "" : address.street + ",",
                             address.city == null ? "" : address.city + ", ",
                             address.country == null || address.country.isEmpty() ? "" : address.country)
                           .trim();
    }

    /**
     * Joins the apartment line (from its template) and the comment with ", "; returns null rather
     * than an empty string when both are missing.
     */
    public static String formatAddressLines(Address address) {
        if (address == null) return null;
        List<String> addressLines = new ArrayList<>();

        if (!TextUtils.isEmpty(address.apartment)) {
            String apt = String.format(Application.getInstance().getString(R.string.address_template_apt), address.apartment);
            addressLines.add(apt);
        }

        if (!TextUtils.isEmpty(address.comment)) {
            addressLines.add(address.comment);
        }

        return addressLines.size() > 0 ? TextUtils.join(", ", addressLines) : null;
    }

    /**
     * Looks up the short points phrase inside the long plural sentence and marks it bold with a
     * translucent accent background. The count is unboxed, so it must not be null.
     */
    public static Spannable formatPointsSpan(Integer points, Context context) {
        String longPluralDescription = context.getResources().getQuantityString(R.plurals.you_have_points, points, points);
        Spannable spannable = new SpannableString(longPluralDescription);

        String shortPluralDescription = context.getResources().getQuantityString(R.plurals.point_with_digit, points, points);
        int shortPluralStartIndex = longPluralDescription.indexOf(shortPluralDescription);
        // A match at index 0 is treated the same as no match, so the spans are only applied when
        // the phrase sits after some leading text.
        if (shortPluralStartIndex > 0) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), shortPluralStartIndex, shortPluralStartIndex + shortPluralDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.accent_disabled_translucent)), shortPluralStartIndex, shortPluralStartIndex + shortPluralDescription.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            AppLogger.error("spanning points failed");
        }
        return spannable;
    }

    /**
     * Parses the locale's short date form; empty text and unparsable text both return null, and
     * the exception is dropped.
     */
    public static Date parseDate(String date, boolean isUtc) {
        if (TextUtils.isEmpty(date)) return null;
        Date dateResult = null;
        try {
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
            if (isUtc) {
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            dateResult = dateFormat.parse(date);
        } catch (ParseException e) {
        }
        return dateResult;
    }

    /**
     * Expects "month/year" with a two-digit year: the month minus one becomes the zero-based
     * Calendar month and the year number is added to 2000. Non-numeric parts throw
     * NumberFormatException.
     */
    public static Date parseExpiry(String text) {
        if (!TextUtils.isEmpty(text)) {
            String[] parts = text.split("/");
            if (parts.length == 2) {
                String monthStr = parts[0];
                String yearStr = parts[1];
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date(0));
                cal.set(Calendar.YEAR, 2000);
                cal.set(Calendar.MONTH, Integer.valueOf(monthStr) - 1);
                cal.add(Calendar.YEAR, Integer.valueOf(yearStr));
                return cal.getTime();
            }
        }
        return null;
    }

    public static String formatDayMonth(Date date) {
        if (date == null) return null;

        SimpleDateFormat simpleDateFormat =
                (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        simpleDateFormat.toLocalizedPattern();
        String pattern = simpleDateFormat.toPattern();
        // Removes the year fields and the separators next to them from the locale's medium
        // pattern, so "MMM d, y" is reduced to "MMM d" and only day and month are formatted.
        pattern = pattern.replaceAll("\\W?[.,Yyг]+\\W?", "");

        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(date);
    }

    /**
     * The offset in minutes is first cut down to a multiple of ten: 185 gives "GMT+03:00" and -330
     * gives "GMT-05:30". Zero prints "GMT+00:00", while null gives a bare "GMT".
     */
    public static String formatGmtOffset(Integer utcOffset) {
        String formattedOffset;
        if (utcOffset == null) {
            formattedOffset = "GMT";
        } else {
            long offset = Math.abs(utcOffset) / 10 * 10;
            long offsetHrs = TimeUnit.MINUTES.toHours(offset);
            long offsetMins = offset - TimeUnit.HOURS.toMinutes(offsetHrs);

            formattedOffset = String.format(Locale.US, "GMT%s%02d:%02d", utcOffset < 0 ? "-" : "+",
                                            offsetHrs, offsetMins);
        }
        return formattedOffset;
    }

    /**
     * Division by 100 always ends in a finite decimal, so it cannot throw for lack of a rounding
     * mode. For example, 200 at 15 percent gives 30.00. Neither argument may be null.
     */
    public static BigDecimal applyPercent(BigDecimal base, BigDecimal percent) {
        return base.multiply(percent.divide(ONE_HUNDRED));
    }

    /**
     * Converts calendar into minutes counted from its day of week, hour and minute.
     *
     * @param cal calendar
     * @return total minutes within the week
     */
    public static long toWeekMinutes(Calendar cal) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so values go from 1440 for Sunday 00:00 up to 7 ×
        // 1440 + 1439 = 11519 for Saturday 23:59. Values from one week compare correctly, but
        // nothing wraps from Saturday back to Sunday.
        return TimeUnit.DAYS.toMinutes(cal.get(Calendar.DAY_OF_WEEK))
               + TimeUnit.HOURS.toMinutes(cal.get(Calendar.HOUR_OF_DAY))
               + cal.get(Calendar.MINUTE);
    }

    /**
     * Converts the profile address to the app Address so the same fallback chain as formatAddress
     * applies.
     */
    public static String formatProfileAddress(com.mirotra.customer.core.profile.network.model.Address address) {
        if (address == null) {
            return Application.getInstance().getString(R.string.address_title_unknownAddress);
        }
        return FormatUtils.formatAddress(new Address(address));
    }

    /**
     * Formats uses 'GMT' time zone to retrieve hours and minutes only.(no year and so on)
     */
    public static SparseArrayCompat<List<String>> getWeekHours(List<DateRange> ranges) {
        // Reads the device's 24-hour setting and passes it on, so callers do not need a Context.
        boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(Application.getInstance());
        return FormatUtils.buildWeekSchedule(ranges, is24HourFormat);
    }

    /**
     * Groups ranges by their GMT start weekday (1 to 7) without merging or splitting, so a range
     * that crosses midnight is listed only under its start day.
     */
    public static SparseArrayCompat<List<DateRange>> groupByWeekday(List<DateRange> ranges) {
        SparseArrayCompat<List<DateRange>> days = new SparseArrayCompat<>();
        if (ranges != null) {
            for (DateRange range : ranges) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeZone(TimeZone.getTimeZone("GMT"));
                cal.setTime(range.startDate);
                List<DateRange> bounds = days.get(cal.get(Calendar.DAY_OF_WEEK));
                if (bounds == null) {
                    bounds = new ArrayList<>();
                    days.put(cal.get(Calendar.DAY_OF_WEEK), bounds);
                }
                bounds.add(range);
            }
        }
        return days;
    }

    /**
     * Merges overlapping or adjacent ranges.
     */
    public static List<DateRange> mergeIntervals(List<DateRange> intervals) {
        // Works on a copy of the list, but the DateRange objects are shared with the caller and
        // their dates are widened in place.
        if (intervals == null) return null;
        // Create a new list of intervals.
        List<DateRange> run = new ArrayList<>();
        List<DateRange> itvcpy = new ArrayList<>(intervals);
        // Used to shift dates by two seconds so that touching ranges also merge: a range starting
        // at 12:00:00 right after one ending at 12:00:00 moves back to 11:59:58, which lies inside
        // the earlier range.
        Calendar cal = Calendar.getInstance();
        //  Select the current interval from the list.
        for (int i = 0; i < itvcpy.size(); i++) {
            DateRange curr = itvcpy.get(i);
            //  Iterate over the other (remaining) intervals.
            for (Iterator<DateRange> it = itvcpy.iterator(); it.hasNext(); ) {
                DateRange dr = it.next();
                //  If the select interval intersects another interval in the list,
                //  remove the second interval from the list.
                //  Update the selected interval by setting the start and end times to represent the
                //  union.
                if (dr.startDate.after(curr.startDate) && dr.startDate.before(curr.endDate)) {
                    if (dr.endDate.after(curr.endDate)) {
                        curr.endDate = dr.endDate;
                    }
                    it.remove();
                } else if (dr.endDate.after(curr.startDate) && dr.endDate.before(curr.endDate)) {
                    if (dr.startDate.before(curr.startDate)) {
                        curr.startDate = dr.startDate;
                    }
                    it.remove();
                } else {
                    cal.setTime(dr.startDate);
                    cal.add(Calendar.SECOND, -2);
                    if (cal.getTime().after(curr.startDate) && cal.getTime().before(curr.endDate)) {
                        if (dr.endDate.after(curr.endDate)) {
                            curr.endDate = dr.endDate;
                        }
                        it.remove();
                    } else {
                        // This is the mirror case. The end is moved 2 seconds forward, so a range
                        // ending at or just before curr.startDate is joined on the left.
                        cal.setTime(dr.endDate);
                        cal.add(Calendar.SECOND, 2);
                        if (cal.getTime().after(curr.startDate) && cal.getTime().before(curr.endDate)) {
                            if (dr.startDate.before(curr.startDate)) {
                                curr.startDate = dr.startDate;
                            }
                            it.remove();
                        }
                    }
                }
            }
            //  Add the selected interval to the merged run list.
            run.add(curr);
        }
        return run;
    }

    /**
     * Encodes the points with the polyline algorithm from the Maps utility library.
     */
    public static String encodePath(List<LatLng> pathList) {
        return PolyUtil.encode(pathList);
    }

    /**
     * Only paid decides which string is returned; success and failure each map to a fixed string
     * resource.
     */
    public static String getPaymentStatusText(boolean paid, String text, Context context) {
        if (paid) {
            return context.getString(R.string.status_success_payment);
        }
        return context.getString(R.string.status_failed_payment);
    }
}
