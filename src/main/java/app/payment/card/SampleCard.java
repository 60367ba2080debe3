/*
 * Holds card display data and renders the number in a masked form.
 */
package app.payment.card;

public class SampleCard {
    public final String     holderName;
    public final String     number;
    public final int        expiryMonth;
    public final String     brand;

    public SampleCard(int month, String number, String holderName, String brand) {
        this.expiryMonth = month;
        this.number = number;
        this.holderName = holderName;
        this.brand = brand;
    }

    /** Replaces the characters at positions 4..11 with 'X' and groups the result into blocks of four. */
    public String masked() {
        String maskedBlock = number;

        // Needs at least 12 characters, or substring throws; "1234567890123456" becomes
        // "1234XXXXXXXX3456".
        for (int i = 4; i < 12; i++) {
            String a = maskedBlock.substring(0, i);
            String b = maskedBlock.substring(i + 1);
            maskedBlock = a + 'X' + b;
        }

        StringBuilder stringBuilder = new StringBuilder(maskedBlock);
        // Spaces are inserted from the end backwards: 16 characters give "1234 XXXX XXXX 3456",
        // and 15 give "123 4XXX XXXX X345".
        for (int i = maskedBlock.length() - 4; i > 0; i = i - 4) {
            stringBuilder.insert(i, " ");
        }

        return stringBuilder.toString();
    }
}
