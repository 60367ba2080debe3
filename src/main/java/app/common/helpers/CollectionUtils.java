/*
 * Static helpers that share no state apart from constants. They cover null-tolerant emptiness and
 * equality checks under several alias names, and conversion of PromoCode lists to their code
 * strings. They also cover SHA-256 hashing with lowercase hex encoding, where the 32 bytes from
 * digest passed to encodeBytes give 64 hex characters.
 */
package app.common.helpers;

import com.mirotra.customer.core.promo.network.model.PromoCode;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * Null-safe checks for collections and strings, promo code lists, and the hashing used for the
 * passcode.
 */
public class CollectionUtils {

    /**
     * Placeholder value for sources whose callers only learn that something ran.
     */
    public static final Object NOTHING = new Object();
    /**
     * The same object as NOTHING, so an identity check against either name matches.
     */
    public static final Object EMPTY_VALUE = NOTHING;

    public static final SecureRandom random = new SecureRandom();

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * This and the isEmptyString and isNullOrEmpty methods below only delegate; the overload is
     * chosen by the argument's static type.
     */
    public static boolean isEmptyList(List<?> list) {
        return isEmpty(list);
    }

    public static boolean isEmptyString(String text) {
        return isEmpty(text);
    }

    public static boolean isNullOrEmpty(String text) {
        return isEmpty(text);
    }

    /**
     * True for null, empty and whitespace-only text.
     */
    public static boolean isBlank(String text) {
        // trim drops every leading and trailing char at or below U+0020, so tabs and newlines
        // count as blank too.
        return text == null || text.trim().isEmpty();
    }

    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static <T> T orDefault(T value, T defaultValue) {
        // defaultValue may itself be null, and then null comes back.
        return value != null ? value : defaultValue;
    }

    public static <T> T valueOrDefault(T value, T defaultValue) {
        return orDefault(value, defaultValue);
    }

    /**
     * The code strings of the promo codes, or null when there are none, so Gson leaves the key out.
     */
    public static List<String> toCodes(List<PromoCode> promoCodes) {
        // Only a null list gives null; an empty list, or one whose entries are all null or lack a
        // code, gives an empty list.
        if (promoCodes == null) {
            return null;
        }
        List<String> codes = new ArrayList<>();
        for (PromoCode promoCode : promoCodes) {
            // Null entries and entries without a code are skipped, so the result can be shorter
            // than the input.
            if (promoCode != null && promoCode.promoCode != null) {
                codes.add(promoCode.promoCode);
            }
        }
        return codes;
    }

    /**
     * A new list of the code strings that the caller may change, or null when there are none.
     */
    public static List<String> toMutableList(List<PromoCode> promoCodes) {
        // toCodes builds a new ArrayList on each call, so the result shares no storage with the
        // input list.
        return toCodes(promoCodes);
    }

    /**
     * The code strings of the promo codes; an empty list instead of null.
     */
    public static List<String> nullToEmpty(List<PromoCode> promoCodes) {
        List<String> codes = toCodes(promoCodes);
        return codes != null ? codes : new ArrayList<>();
    }

    /**
     * SHA-256 of length bytes of data from offset.
     */
    public static byte[] digest(byte[] data, int offset, int length) {
        try {
            // A new MessageDigest on each call, so concurrent callers share no digest state.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(data, offset, length);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            // The Java platform must provide SHA-256, so the checked exception is rethrown
            // unchecked instead of being passed to callers.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lowercase hex text of the bytes.
     */
    public static String encodeBytes(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask after the shift strips the sign extension of negative bytes. Byte 0xAF is
            // -81, and -81 >> 4 is -6, whose low four bits are 0xA, giving "a". The low nibble 0xF
            // gives "f", so the pair is "af".
            chars[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(chars);
    }
}
