package app.payment.model;

import java.io.Serializable;

/**
 * Card details as the customer entered them, handed to a payment processor to bind the card. It
 * travels between screens as an intent extra.
 */
public class CardInfo implements Serializable {

    public final String number;
    public final String expiryMonth;
    public final String expiryYear;
    public final String cardholderName;
    public final String title;
    public final String address;
    public final String postalCode;
    public final String cvn;

    /**
     * Whether the bound card becomes the customer's default payment instrument.
     */
    public boolean isDefault;

    public CardInfo(String number, String expiryMonth, String expiryYear, String cardholderName, String title, String address, String postalCode, String cvn) {
        this.number = number;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.cardholderName = cardholderName;
        this.title = title;
        this.address = address;
        this.postalCode = postalCode;
        this.cvn = cvn;
    }

    /**
     * The card number with every digit but the last four masked, e.g. "************1111".
     */
    public String getMaskedPan() {
        if (number == null) {
            return null;
        }
        String digits = number.replaceAll("\\D", "");
        int visible = Math.min(4, digits.length());
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < digits.length() - visible; i++) {
            masked.append('*');
        }
        return masked.append(digits.substring(digits.length() - visible)).toString();
    }
}
